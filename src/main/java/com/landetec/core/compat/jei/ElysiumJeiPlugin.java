/*
 * Plugs the mod into JEI, which calls the registration methods in order: categories first, then
 * recipes, then catalysts, and finally onRuntimeAvailable once the runtime exists. The three
 * RecipeType constants are the shared keys that tie each category to its recipes and catalysts.
 * Synthesis entries come from per-item registry data, while incubation and core-matter entries are
 * built here by hand. Items from the "elysium" namespace are looked up by id through the item and
 * stack helpers, so an absent item yields an empty stack and its entries or info pages are
 * skipped. The fe helper formats energy values for the category drawings.
 */
package com.landetec.core.compat.jei;

import com.landetec.core.armor.ModArmor;
import com.landetec.core.boss.ModBlocks;
import com.landetec.core.boss.ModItems;
import com.landetec.core.client.DevJeiShot;
import com.landetec.core.synth.ModSynthesis;
import com.landetec.core.synth.SynthesisCost;
import com.landetec.core.synth.SynthesisMatrixItem;
import com.landetec.core.watcher.Decals;
import com.landetec.core.watcher.Watchers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * JEI integration: synthesis, incubation and core-matter source categories, item info pages,
 * and the items hidden from the ingredient list.
 */
@JeiPlugin
public class ElysiumJeiPlugin implements IModPlugin {

    /** A synthesis pair: the output item and its cost entry. */
    record Synthesis(Item result, SynthesisCost cost) {
    }

    /** An incubation entry: whether a shard is consumed, and its energy cost. */
    record Incubation(boolean shard, int energy) {
    }

    /** One core-matter source: its name, icon, drops and a note. */
    record Drop(Component source, ItemStack icon, List<ItemStack> drops, Component note) {
    }

    /**
     * Each type's id must match what its category returns from getRecipeType, what registerRecipes
     * adds, and what registerRecipeCatalysts binds; the record class fixes the recipe object JEI
     * passes to setRecipe and draw.
     */
    static final RecipeType<Synthesis> SYNTHESIS =
            RecipeType.create("elysiumcore", "synthesis", Synthesis.class);
    static final RecipeType<Incubation> INCUBATION =
            RecipeType.create("elysiumcore", "incubation", Incubation.class);
    static final RecipeType<Drop> DROPS =
            RecipeType.create("elysiumcore", "core_drops", Drop.class);

    @Override
    public ResourceLocation getPluginUid() {
        // Gives the plugin the id elysiumcore:jei, in the same namespace as the recipe types.
        return ResourceLocation.fromNamespaceAndPath("elysiumcore", "jei");
    }

    /** An item from the registry by id, or air when absent. */
    static Item item(String ns, String path) {
        // The lookup runs at call time, so an id that is not registered does not throw; it falls
        // back to the registry default instead.
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(ns, path));
    }

    /** A stack of the given item; empty when the item is not registered. */
    static ItemStack stack(String ns, String path, int count) {
        // Even with a count of 1, a stack of air is empty, and the isEmpty checks in
        // registerRecipes and DropsCategory rely on that.
        return new ItemStack(item(ns, path), count);
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration reg) {
        // One GUI helper supplies the icons and recipe arrows for all five categories.
        IGuiHelper gui = reg.getJeiHelpers().getGuiHelper();
        // A category has to be registered here before registerRecipes can add recipes of its type.
        reg.addRecipeCategories(new SynthesisCategory(gui), new IncubationCategory(gui),
                new DropsCategory(gui), new MobDropsCategory(gui), new ArmorModulesCategory(gui));
    }

    @Override
    public void registerRecipes(IRecipeRegistration reg) {
        // One synthesis entry per item that carries a synthesis cost.
        List<Synthesis> synth = new ArrayList<>();
        // Every registered item is scanned, and the synthesis cost attached to its registry holder
        // is read; items without that data give null and are left out.
        for (Item it : BuiltInRegistries.ITEM) {
            SynthesisCost cost = it.builtInRegistryHolder().getData(ModSynthesis.SYNTHESIS);
            if (cost != null) synth.add(new Synthesis(it, cost));
        }
        // Cheapest matter cost first.
        synth.sort((a, b) -> Integer.compare(a.cost().matter(), b.cost().matter()));
        // The list is sorted by ascending matter, so costs of 300, 50 and 120 appear as 50, 120,
        // 300; List.sort is stable, so equal costs keep registry order.
        reg.addRecipes(SYNTHESIS, synth);
        // There are two variants: without a shard incubation costs 8 000 000 energy, and adding a
        // shard lowers it to 4 000 000; the boolean decides whether IncubationCategory draws the
        // shard slot.
        reg.addRecipes(INCUBATION, List.of(new Incubation(false, 8_000_000),
                new Incubation(true, 4_000_000)));
        // Core matter sources; skipped when the shard item is not registered.
        ItemStack shard = stack("elysium", "core_shard", 1);
        ItemStack crystal = stack("elysium", "core_crystal", 1);
        List<Drop> drops = new ArrayList<>();
        // Only the shard is checked here; when it is missing, the DROPS category is still
        // registered but gets no recipes.
        if (!shard.isEmpty()) {
            // The echo source lists the crystal twice, once with a count of 1 and once with a
            // count of 2, so two output slots are drawn.
            drops.add(new Drop(Component.translatable("elysiumcore.jei.drop.echo"),
                    crystal.copy(),
                    List.of(crystal.copyWithCount(1), crystal.copyWithCount(2)),
                    Component.translatable("elysiumcore.jei.drop.echo.note")));
            // The large wreckage gives crystals and shards and uses the mod's own block item as
            // its icon; the small one below gives shards only.
            drops.add(new Drop(Component.translatable("elysiumcore.jei.drop.wreck_large"),
                    new ItemStack(ModBlocks.WRECKAGE_BEACON_LARGE.get()),
                    List.of(crystal.copyWithCount(2), shard.copyWithCount(14)),
                    Component.translatable("elysiumcore.jei.drop.wreck_large.note")));
            drops.add(new Drop(Component.translatable("elysiumcore.jei.drop.wreck_small"),
                    new ItemStack(ModBlocks.WRECKAGE_BEACON.get()),
                    List.of(shard.copyWithCount(6)),
                    Component.translatable("elysiumcore.jei.drop.wreck_small.note")));
            // The crate icon is looked up by id like the materials, and the incubator entry after
            // it shows a single crystal.
            drops.add(new Drop(Component.translatable("elysiumcore.jei.drop.crates"),
                    stack("elysium", "age_crate_4", 1),
                    List.of(crystal.copyWithCount(3), shard.copyWithCount(16)),
                    Component.translatable("elysiumcore.jei.drop.crates.note")));
            drops.add(new Drop(Component.translatable("block.elysiumcore.core_incubator"),
                    new ItemStack(ModSynthesis.INCUBATOR_ITEM.get()),
                    List.of(crystal.copy()),
                    Component.translatable("elysiumcore.jei.drop.incubator.note")));
            // Adding the list only inside the shard check keeps the copies of an empty shard stack
            // out of JEI.
            reg.addRecipes(DROPS, drops);
        }
        // These two categories supply their own recipe lists through their static TYPE, load and
        // all members.
        reg.addRecipes(MobDropsCategory.TYPE, MobDropsCategory.load());
        reg.addRecipes(ArmorModulesCategory.TYPE, ArmorModulesCategory.all());
        // Info pages for machines and materials.
        reg.addItemStackInfo(new ItemStack(ModArmor.BENCH_ITEM.get()),
                Component.translatable("elysiumcore.jei.info.module_bench"));
        reg.addItemStackInfo(new ItemStack(ModArmor.CHARGER_ITEM.get()),
                Component.translatable("elysiumcore.jei.info.matter_charger"));
        // Every socket item gets the same socket info text.
        for (var c : ModArmor.SOCKETS)
            reg.addItemStackInfo(new ItemStack(c.get()),
                    Component.translatable("elysiumcore.jei.info.socket"));
        // Materials of the elysium namespace, only when registered.
        for (String id : new String[]{"core_shard", "core_crystal", "core_dust",
                "resonant_alloy", "resonant_upgrade_smithing_template"})
            if (!stack("elysium", id, 1).isEmpty())
                reg.addItemStackInfo(stack("elysium", id, 1),
                        Component.translatable("elysiumcore.jei.info." + id));
        // The mod's own items come from deferred holders and need no empty check, unlike the
        // "elysium" materials above.
        reg.addItemStackInfo(new ItemStack(ModSynthesis.CORE_MATTER_BUCKET.get()),
                Component.translatable("elysiumcore.jei.info.core_matter"));
        reg.addItemStackInfo(new ItemStack(ModSynthesis.MATRIX.get()),
                Component.translatable("elysiumcore.jei.info.synthesis_matrix"));
        reg.addItemStackInfo(new ItemStack(ModSynthesis.ANALYZER_ITEM.get()),
                Component.translatable("elysiumcore.jei.info.core_analyzer"));
        reg.addItemStackInfo(new ItemStack(ModSynthesis.CRUCIBLE_ITEM.get()),
                Component.translatable("elysiumcore.jei.info.core_crucible"));
        reg.addItemStackInfo(new ItemStack(ModSynthesis.CODEX.get()),
                Component.translatable("elysiumcore.jei.info.synthesis_codex"));
        // Each aspected matter variant gets an info page on its bucket, all with the same text.
        for (var m : ModSynthesis.ASPECTED.values())
            reg.addItemStackInfo(new ItemStack(m.bucket.get()),
                    Component.translatable("elysiumcore.jei.info.aspected_matter"));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration reg) {
        // Three blocks act as catalysts for synthesis: the synthesizer, the matrix and the
        // crucible. The crucible cost is also printed in SynthesisCategory.draw.
        reg.addRecipeCatalyst(new ItemStack(ModSynthesis.SYNTHESIZER_ITEM.get()), SYNTHESIS);
        reg.addRecipeCatalyst(new ItemStack(ModSynthesis.MATRIX.get()), SYNTHESIS);
        reg.addRecipeCatalyst(new ItemStack(ModSynthesis.CRUCIBLE_ITEM.get()), SYNTHESIS);
        reg.addRecipeCatalyst(new ItemStack(ModSynthesis.INCUBATOR_ITEM.get()), INCUBATION);
        // The core compass opens the core-matter sources category.
        reg.addRecipeCatalyst(new ItemStack(ModItems.CORE_COMPASS.get()), DROPS);
        reg.addRecipeCatalyst(new ItemStack(ModArmor.BENCH_ITEM.get()),
                ArmorModulesCategory.TYPE);
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        // Hide the legacy magnet and the decal items from the ingredient list.
        List<ItemStack> hidden = new ArrayList<>();
        // The legacy magnet and every decal item from Decals.items are collected into a single
        // removal call.
        hidden.add(new ItemStack(Watchers.LEGACY_ILYA_MAGNET.get()));
        for (DeferredItem<Item> d : Decals.items()) hidden.add(new ItemStack(d.get()));
        // Removing ingredients at runtime needs the runtime's ingredient manager, so it can only
        // be done here and not during registration.
        runtime.getIngredientManager().removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK,
                hidden);
        // Dev screenshot helper: opens a recipe page by index.
        if (!DevJeiShot.active()) return;
        // The lambda below captures runtime and this focus factory, so it keeps working after this
        // method returns.
        var focus = runtime.getJeiHelpers().getFocusFactory();
        // The callback is installed only while DevJeiShot.active is true; otherwise open is left
        // as it was.
        DevJeiShot.open = index -> {
            switch (index) {
                // Recipes producing the valve handwheel.
                case 0 -> runtime.getRecipesGui().show(focus.createFocus(
                        RecipeIngredientRole.OUTPUT, VanillaTypes.ITEM_STACK,
                        stack("elysiumcore", "valve_handwheel", 1)));
                // Recipes using an iron chestplate.
                case 1 -> runtime.getRecipesGui().show(focus.createFocus(
                        RecipeIngredientRole.INPUT, VanillaTypes.ITEM_STACK,
                        new ItemStack(Items.IRON_CHESTPLATE)));
                // Index 2 opens the armor modules category; any other value, including negatives
                // and indexes of 3 or more, falls through to mob drops.
                case 2 -> runtime.getRecipesGui().showTypes(List.of(
                        ArmorModulesCategory.TYPE));
                default -> runtime.getRecipesGui().showTypes(List.of(
                        MobDropsCategory.TYPE));
            }
        };
    }

    /** Formats a number with space-separated digit groups. */
    static String fe(long value) {
        // Locale.ROOT forces comma grouping, and those commas are then swapped for spaces: 8000000
        // becomes "8,000,000" and then "8 000 000", and -1234 becomes "-1 234".
        return String.format(Locale.ROOT, "%,d", value).replace(',', ' ');
    }

    /** Layout: matrix, matter, optional catalyst, arrow, result, plus cost lines. */
    static final class SynthesisCategory implements IRecipeCategory<Synthesis> {
        private final IDrawable icon;
        private final IDrawableStatic arrow;

        SynthesisCategory(IGuiHelper gui) {
            // The synthesizer item serves as the tab icon and is also the first synthesis
            // catalyst.
            this.icon = gui.createDrawableItemStack(new ItemStack(ModSynthesis.SYNTHESIZER_ITEM.get()));
            this.arrow = gui.getRecipeArrow();
        }

        @Override
        public RecipeType<Synthesis> getRecipeType() {
            return SYNTHESIS;
        }

        @Override
        public Component getTitle() {
            return Component.translatable("block.elysiumcore.core_synthesizer");
        }

        @Override
        public IDrawable getIcon() {
            return icon;
        }

        @Override
        public int getWidth() {
            // The 150 by 50 area fits slots at x 4, 24, 44 and 104, the arrow at 72, and two text
            // lines at y 28 and 38.
            return 150;
        }

        @Override
        public int getHeight() {
            return 50;
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder b, Synthesis r, IFocusGroup f) {
            // A matrix with this result recorded.
            ItemStack matrix = new ItemStack(ModSynthesis.MATRIX.get());
            // A fresh matrix is made for each recipe and the result is recorded into it, so every
            // page shows a matrix for its own item and no recipe shares a stack.
            SynthesisMatrixItem.record(matrix, r.result());
            b.addSlot(RecipeIngredientRole.CATALYST, 4, 6).setStandardSlotBackground()
                    .addItemStack(matrix);
            // Core matter unless an aspect is required; the aspect's matter when one is set.
            var matter = b.addSlot(RecipeIngredientRole.INPUT, 24, 6).setStandardSlotBackground();
            // The four cases go like this: requires false with no aspect gives core matter only;
            // requires false with an aspect gives core matter plus the aspected fluid in the same
            // slot; requires true with an aspect gives only the aspected fluid; requires true with
            // no aspect gives core matter.
            if (!r.cost().requires() || r.cost().aspect().isEmpty())
                matter.addFluidStack(ModSynthesis.CORE_MATTER.get(), r.cost().matter());
            // The aspected fluid's amount comes from matterFrom for that aspect, not from matter,
            // so the two fluids in one slot can show different amounts.
            r.cost().aspect().ifPresent(a -> matter.addFluidStack(
                    ModSynthesis.ASPECTED.get(a).source.get(), r.cost().matterFrom(a)));
            // The catalyst slot at x 44 is added only when the cost names one; otherwise that spot
            // stays blank.
            if (r.cost().catalyst().isPresent())
                b.addSlot(RecipeIngredientRole.INPUT, 44, 6).setStandardSlotBackground()
                        .addIngredients(r.cost().catalyst().get());
            // The output count comes from the cost, so one synthesis can yield more than one item.
            b.addSlot(RecipeIngredientRole.OUTPUT, 104, 6).setOutputSlotBackground()
                    .addItemStack(new ItemStack(r.result(), r.cost().count()));
        }

        @Override
        public void draw(Synthesis r, IRecipeSlotsView s, GuiGraphics g, double mx, double my) {
            // The arrow at x 72 sits between the last input slot, which ends near 62, and the
            // output at 104.
            arrow.draw(g, 72, 6);
            var font = Minecraft.getInstance().font;
            // Matter is passed as a raw number and energy already formatted, so the translation
            // decides the units shown.
            g.drawString(font, Component.translatable("elysiumcore.jei.synth.cost",
                            r.cost().matter(), fe(r.cost().energy())),
                    4, 28, 0xFF5A_3CC8, false);
            // Crucible cost or required aspect, when applicable.
            Component extra = r.cost().crucible()
                    ? Component.translatable("elysiumcore.jei.synth.crucible", r.cost().matter() * 2)
                    : r.cost().aspect().isPresent() && r.cost().requires()
                    ? Component.translatable("elysiumcore.jei.synth.requires",
                    Component.translatable(r.cost().aspect().get().translationKey()))
                    : null;
            // A crucible cost wins over a required aspect, so the aspect line is never drawn when
            // crucible is true; the crucible line shows twice the matter, so 250 matter prints
            // 500. Each kind has its own colour.
            if (extra != null) g.drawString(font, extra,
                    4, 38, r.cost().crucible() ? 0xFFB0_602A : 0xFF7A_3030, false);
        }
    }

    /** Crystal incubation; the seed crystal gets a tooltip. */
    static final class IncubationCategory implements IRecipeCategory<Incubation> {
        private final IDrawable icon;
        private final IDrawableStatic arrow;

        IncubationCategory(IGuiHelper gui) {
            // The incubator serves as both the tab icon and the only incubation catalyst.
            this.icon = gui.createDrawableItemStack(new ItemStack(ModSynthesis.INCUBATOR_ITEM.get()));
            this.arrow = gui.getRecipeArrow();
        }

        @Override
        public RecipeType<Incubation> getRecipeType() {
            return INCUBATION;
        }

        @Override
        public Component getTitle() {
            return Component.translatable("block.elysiumcore.core_incubator");
        }

        @Override
        public IDrawable getIcon() {
            return icon;
        }

        @Override
        public int getWidth() {
            return 150;
        }

        @Override
        public int getHeight() {
            return 46;
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder b, Incubation r, IFocusGroup f) {
            // The crystal shows up as the seed catalyst, with a grey tooltip line, and again as
            // the output, so incubation reads as one crystal growing into another.
            b.addSlot(RecipeIngredientRole.CATALYST, 4, 6).setStandardSlotBackground()
                    .addItemStack(stack("elysium", "core_crystal", 1))
                    .addRichTooltipCallback((view, t) ->
                            t.add(Component.translatable("elysiumcore.jei.incubator.seed")
                                    .withStyle(ChatFormatting.GRAY)));
            // The shard input slot exists only for the variant that consumes a shard; the other
            // variant shows just the seed and the output.
            if (r.shard())
                b.addSlot(RecipeIngredientRole.INPUT, 24, 6).setStandardSlotBackground()
                        .addItemStack(stack("elysium", "core_shard", 1));
            b.addSlot(RecipeIngredientRole.OUTPUT, 104, 6).setOutputSlotBackground()
                    .addItemStack(stack("elysium", "core_crystal", 1));
        }

        @Override
        public void draw(Incubation r, IRecipeSlotsView s, GuiGraphics g, double mx, double my) {
            arrow.draw(g, 72, 6);
            var font = Minecraft.getInstance().font;
            // The energy line is drawn at y 32, below the slots, in the 46-pixel-high area.
            g.drawString(font, Component.translatable("elysiumcore.jei.incubator.cost",
                            fe(r.energy())),
                    4, 32, 0xFF5A_3CC8, false);
        }
    }

    /** Where core shards and crystals come from. */
    static final class DropsCategory implements IRecipeCategory<Drop> {
        private final IDrawable icon;

        DropsCategory(IGuiHelper gui) {
            ItemStack shard = stack("elysium", "core_shard", 1);
            // When the shard is not registered, the tab falls back to an amethyst shard icon; JEI
            // then shows no recipes under it, since registerRecipes adds none.
            this.icon = gui.createDrawableItemStack(
                    shard.isEmpty() ? new ItemStack(Items.AMETHYST_SHARD) : shard);
        }

        @Override
        public RecipeType<Drop> getRecipeType() {
            return DROPS;
        }

        @Override
        public Component getTitle() {
            return Component.translatable("elysiumcore.jei.drops");
        }

        @Override
        public IDrawable getIcon() {
            return icon;
        }

        @Override
        public int getWidth() {
            return 160;
        }

        @Override
        public int getHeight() {
            return 52;
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder b, Drop r, IFocusGroup f) {
            // The source icon sits at the left edge, and the source name is drawn to its right in
            // draw.
            b.addSlot(RecipeIngredientRole.CATALYST, 2, 14).setStandardSlotBackground()
                    .addItemStack(r.icon());
            // Drops are right-aligned.
            int x = 160 - 20 * r.drops().size();
            // Output slots start at 160 minus 20 per drop and step 20 to the right: two drops land
            // at x 120 and 140, and one drop lands at 140.
            for (ItemStack it : r.drops()) {
                b.addSlot(RecipeIngredientRole.OUTPUT, x, 14).setOutputSlotBackground()
                        .addItemStack(it);
                x += 20;
            }
        }

        @Override
        public void draw(Drop r, IRecipeSlotsView s, GuiGraphics g, double mx, double my) {
            var font = Minecraft.getInstance().font;
            // The source name goes on the top row at x 24, beside the icon slot.
            g.drawString(font, r.source(), 24, 2, 0xFF3A_22A0, false);
            // The note is wrapped to the category width minus 4, which is 156 pixels.
            var lines = font.split(r.note(), getWidth() - 4);
            int y = 36;
            // At most two wrapped lines are drawn, at y 36 and 45; any further lines of the note
            // are dropped.
            for (int i = 0; i < Math.min(2, lines.size()); i++) {
                g.drawString(font, lines.get(i), 2, y, 0xFF55_5555, false);
                y += 9;
            }
        }
    }
}
