// Stand-in for JEI's plugin loader and runtime: finds the @JeiPlugin classes, calls them in JEI's order and records what they register.
package mezz.jei.library;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.gui.ingredient.IRecipeSlotRichTooltipCallback;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.IRecipesGui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.fluids.FluidStack;

public final class JeiHost implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration,
        IJeiRuntime, IJeiHelpers, IGuiHelper, IFocusFactory, IIngredientManager, IRecipesGui {
    /** The JEI started last, or null before start(). */
    public static JeiHost current;

    public final List<IModPlugin> plugins = new ArrayList<>();
    public final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
    public final List<Info> info = new ArrayList<>();
    public final List<Object> hidden = new ArrayList<>();
    /** What the recipes gui was asked to show: a Focus, or a list of recipe types. */
    public final List<Object> shown = new ArrayList<>();

    public record Info(ItemStack stack, List<Component> lines) {
    }

    public record ItemIcon(ItemStack stack) implements IDrawable {
    }

    public record Focus<V>(RecipeIngredientRole role, IIngredientType<V> type, V ingredient) implements IFocus<V> {
    }

    /** Finds the plugins of the loaded mods, runs their registration in JEI's order, then hands them the runtime. */
    public static JeiHost start() {
        JeiHost jei = new JeiHost();
        try {
            for (Class<?> c : pluginClasses()) {
                // Plugins are built in the order pluginClasses returns them, which is sorted
                // class-file paths within each mod root, not JEI's own plugin ordering.
                if (c.isAnnotationPresent(JeiPlugin.class)) jei.plugins.add((IModPlugin) c.getDeclaredConstructor().newInstance());
            }
        } catch (Exception e) {
            throw new IllegalStateException("JEI: cannot load the plugins", e);
        }
        // Only these three registration hooks and onRuntimeAvailable are called here, while JEI
        // also calls a plugin's other registration hooks before the runtime exists.
        for (IModPlugin p : jei.plugins) p.registerCategories(jei);
        for (IModPlugin p : jei.plugins) p.registerRecipes(jei);
        for (IModPlugin p : jei.plugins) p.registerRecipeCatalysts(jei);
        current = jei;
        for (IModPlugin p : jei.plugins) p.onRuntimeAvailable(jei);
        return jei;
    }

    /** The classes whose class file names @JeiPlugin, under every classpath root holding a META-INF/neoforge.mods.toml (a mod file). */
    private static List<Class<?>> pluginClasses() throws Exception {
        List<Class<?>> out = new ArrayList<>();
        ClassLoader loader = JeiHost.class.getClassLoader();
        for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            Path root = ModLoader.root(url.toURI()).getParent().getParent();
            List<Path> files;
            try (Stream<Path> walk = Files.walk(root)) {
                files = walk.filter(f -> f.toString().endsWith(".class")).sorted().toList();
            }
            for (Path f : files) {
                // This matches the annotation's descriptor text anywhere in the class bytes, so a
                // class that only refers to JeiPlugin also passes here and is filtered out by
                // isAnnotationPresent in start().
                if (!new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1).contains("Lmezz/jei/api/JeiPlugin;")) continue;
                String name = root.relativize(f).toString().replace(f.getFileSystem().getSeparator(), ".");
                out.add(Class.forName(name.substring(0, name.length() - 6), false, loader));
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    public <T> IRecipeCategory<T> category(RecipeType<T> type) {
        return (IRecipeCategory<T>) categories.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> recipes(RecipeType<T> type) {
        return (List<T>) recipes.getOrDefault(type, List.of());
    }

    /** Lays a recipe out through its category, as JEI does when it shows the recipe. */
    public <T> List<Slot> layout(RecipeType<T> type, T recipe) {
        List<Slot> slots = new ArrayList<>();
        category(type).setRecipe((role, x, y) -> {
            Slot s = new Slot(role, x, y);
            slots.add(s);
            return s;
        }, recipe, new mezz.jei.api.recipe.IFocusGroup() {
        });
        return slots;
    }

    /** Draws a recipe through its category. */
    public <T> void draw(RecipeType<T> type, T recipe, GuiGraphics graphics) {
        // This passes an empty slots view and a mouse position of 0, 0, where JEI passes the
        // laid-out slots and the real cursor position.
        category(type).draw(recipe, new mezz.jei.api.gui.ingredient.IRecipeSlotsView() {
        }, graphics, 0, 0);
    }

    /** One laid-out slot: its role, place, ingredients (ItemStack or FluidStack), background and tooltip. */
    public static final class Slot implements IRecipeSlotBuilder, IRecipeSlotView {
        public final RecipeIngredientRole role;
        public final int x;
        public final int y;
        public final List<Object> ingredients = new ArrayList<>();
        public String background;
        private final List<IRecipeSlotRichTooltipCallback> tooltips = new ArrayList<>();

        Slot(RecipeIngredientRole role, int x, int y) {
            this.role = role;
            this.x = x;
            this.y = y;
        }

        public IRecipeSlotBuilder setStandardSlotBackground() {
            background = "standard";
            return this;
        }

        public IRecipeSlotBuilder setOutputSlotBackground() {
            background = "output";
            return this;
        }

        public IRecipeSlotBuilder addItemStack(ItemStack stack) {
            ingredients.add(stack);
            return this;
        }

        public IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks) {
            ingredients.addAll(stacks);
            return this;
        }

        public IRecipeSlotBuilder addFluidStack(Fluid fluid, long amount) {
            ingredients.add(new FluidStack(fluid, (int) amount));
            return this;
        }

        public IRecipeSlotBuilder addIngredients(Ingredient ingredient) {
            ingredients.addAll(List.of(ingredient.getItems()));
            return this;
        }

        public IRecipeSlotBuilder addRichTooltipCallback(IRecipeSlotRichTooltipCallback callback) {
            tooltips.add(callback);
            return this;
        }

        /**
         * This always gives the first ItemStack, where JEI cycles through a slot's ingredients
         * over time.
         */
        public Optional<ItemStack> getDisplayedItemStack() {
            return ingredients.stream().filter(ItemStack.class::isInstance).map(ItemStack.class::cast).findFirst();
        }

        /** The lines the slot's tooltip callbacks add while it shows its first ingredient. */
        public List<Component> tooltip() {
            List<Component> lines = new ArrayList<>();
            for (IRecipeSlotRichTooltipCallback c : tooltips) c.onRichTooltip(this, lines::add);
            return lines;
        }
    }

    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    public void addRecipeCategories(IRecipeCategory<?>... added) {
        // A second category with the same recipe type silently replaces the first here, where JEI
        // rejects the duplicate registration.
        for (IRecipeCategory<?> c : added) categories.put(c.getRecipeType(), c);
    }

    public <T> void addRecipes(RecipeType<T> type, List<T> added) {
        recipes.computeIfAbsent(type, k -> new ArrayList<>()).addAll(added);
    }

    public void addItemStackInfo(ItemStack stack, Component... lines) {
        info.add(new Info(stack, List.of(lines)));
    }

    public void addRecipeCatalyst(ItemStack stack, RecipeType<?>... types) {
        for (RecipeType<?> t : types) catalysts.computeIfAbsent(t, k -> new ArrayList<>()).add(stack);
    }

    public IIngredientManager getIngredientManager() {
        return this;
    }

    public IRecipesGui getRecipesGui() {
        return this;
    }

    public IGuiHelper getGuiHelper() {
        return this;
    }

    public IFocusFactory getFocusFactory() {
        return this;
    }

    public IDrawable createDrawableItemStack(ItemStack stack) {
        return new ItemIcon(stack);
    }

    /**
     * This is an empty drawable that draws nothing, unlike JEI's arrow texture.
     */
    public IDrawableStatic getRecipeArrow() {
        return new IDrawableStatic() {
        };
    }

    public <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> type, V ingredient) {
        return new Focus<>(role, type, ingredient);
    }

    /**
     * This only records the ingredients and ignores the type, where JEI removes them from its
     * ingredient list.
     */
    public <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> ingredients) {
        hidden.addAll(ingredients);
    }

    /**
     * This records the focus instead of opening JEI's recipes screen, and showTypes does the same
     * with the list of types.
     */
    public <V> void show(IFocus<V> focus) {
        shown.add(focus);
    }

    public void showTypes(List<RecipeType<?>> types) {
        shown.add(types);
    }
}
