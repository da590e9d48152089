/*
 * Builds one JEI display per armor module and lays it out in a fixed 162x62 panel. all() scans the
 * item registry once, grouping items that have module slots by their equipment piece, then pairs
 * each module with the group for its slot. setRecipe stacks the module, the matching armor and the
 * bench as a left-hand slot column, and draw writes the text block to the right of x=24, with fit
 * shrinking any single line that would overflow.
 */
package com.landetec.core.compat.jei;

import com.landetec.core.armor.ArmorModule;
import com.landetec.core.armor.ArmorSlots;
import com.landetec.core.armor.ModArmor;
import com.landetec.core.armor.ModuleHints;

import java.util.EnumMap;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * JEI category for armor modules: each module with the armor pieces it
 * fits and the Module Bench as catalyst, plus the module's name,
 * "[piece] [age]", cost and a gameplay hint.
 */
final class ArmorModulesCategory implements IRecipeCategory<ArmorModulesCategory.Fit> {
    /**
     * Identifier that ties Fit entries to this category; all() supplies the entries the category
     * displays.
     */
    static final RecipeType<Fit> TYPE = RecipeType.create("elysiumcore", "armor_modules", Fit.class);
    /**
     * W and H fix the panel size, and W also bounds the text width: at x=24 the usable width is W
     * - 24 - 2 = 136 px.
     */
    private static final int W = 162;
    private static final int H = 62;

    private final IDrawable icon;
    private final IDrawableStatic arrow;

    ArmorModulesCategory(IGuiHelper gui) {
        // The tab icon and the catalyst slot both use a fresh stack of the bench item.
        this.icon = gui.createDrawableItemStack(new ItemStack(ModArmor.BENCH_ITEM.get()));
        this.arrow = gui.getRecipeArrow();
    }

    /** One entry per module, with every item that has module slots for the module's piece. */
    static List<Fit> all() {
        // Only pieces with at least one slotted item get a key, so the lookup further down falls
        // back to an empty list for the rest.
        java.util.Map<EquipmentSlot, List<ItemStack>> byPiece = new EnumMap<>(EquipmentSlot.class);
        for (net.minecraft.world.item.Item item : BuiltInRegistries.ITEM) {
            // Each registered item is wrapped in a new stack; it is kept only when
            // ArmorSlots.piece gives a slot and maxSlots is positive.
            ItemStack s = new ItemStack(item);
            EquipmentSlot piece = ArmorSlots.piece(s);
            if (piece != null && ArmorSlots.maxSlots(s) > 0) {
                byPiece.computeIfAbsent(piece, k -> new java.util.ArrayList<>()).add(s);
            }
        }
        List<Fit> out = new java.util.ArrayList<>();
        // One Fit for every enum constant in declaration order, even when no armor matches and its
        // armor list is empty.
        for (ArmorModule m : ArmorModule.values()) {
            out.add(new Fit(m, byPiece.getOrDefault(m.slot, List.of())));
        }
        return out;
    }

    record Fit(ArmorModule module, List<ItemStack> armor) {}

    @Override public RecipeType<Fit> getRecipeType() { return TYPE; }
    @Override public Component getTitle() { return Component.translatable("elysiumcore.jei.modules"); }
    @Override public IDrawable getIcon() { return icon; }
    @Override public int getWidth() { return W; }
    @Override public int getHeight() { return H; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder b, Fit r, IFocusGroup focuses) {
        // Slots at y 4, 26 and 44 form a single column at x=2, leaving the area from x=24 free for
        // text.
        b.addSlot(RecipeIngredientRole.INPUT, 2, 4).setStandardSlotBackground()
                .addItemStack(new ItemStack(ModArmor.MODULE_ITEMS.get(r.module()).get()));
        // The tooltip is computed from the stack currently displayed, so the maximum shown follows
        // whichever armor item JEI is cycling through.
        b.addSlot(RecipeIngredientRole.INPUT, 2, 26).setStandardSlotBackground()
                .addItemStacks(r.armor())
                .addRichTooltipCallback((view, tip) -> view.getDisplayedItemStack().ifPresent(s ->
                        // Shows 0 of the piece's maximum slots.
                        tip.add(Component.translatable("elysiumcore.armor.slots", 0, ArmorSlots.maxSlots(s))
                                .withStyle(ChatFormatting.DARK_AQUA))));
        b.addSlot(RecipeIngredientRole.CATALYST, 2, 44)
                .addItemStack(new ItemStack(ModArmor.BENCH_ITEM.get()));
    }

    @Override
    public void draw(Fit r, IRecipeSlotsView view, GuiGraphics g, double mx, double my) {
        Font font = Minecraft.getInstance().font;
        var m = r.module();
        int x = 24;
        // Name, piece/age and cost lines sit at y 2, 12 and 22; each is scaled down by fit when
        // wider than 136 px.
        fit(g, font, Component.translatable("item.elysiumcore." + m.itemName()), x, 2, 0xFF3A22A0);
        fit(g, font, Component.translatable("elysiumcore.module.piece",
                Component.translatable("elysiumcore.module.piece." + m.slot.getName()),
                ModuleHints.roman(m.age)), x, 12, 0xFF1E6070);
        fit(g, font, Component.translatable("elysiumcore.module.cost_short",
                com.landetec.core.armor.ArmorModuleItem.fmt(m.cost),
                Component.translatable("elysiumcore.module.unit." + m.unit.key())), x, 22, 0xFF7F3CB0);
        // Gameplay hint: the per-module desc for passives, the generic
        // use line otherwise.
        var how = m.use == ArmorModule.Use.PASSIVE
                ? Component.translatable("elysiumcore.module." + m.id + ".desc")
                : Component.translatable("elysiumcore.module.use." + m.use.key());
        // Wrapped to the same 136 px width; at most three lines are drawn, at y 33, 42 and 51, so
        // the last one stays inside the 62 px panel.
        var lines = font.split(how, W - x - 2);
        for (int i = 0; i < Math.min(3, lines.size()); i++) {
            g.drawString(font, lines.get(i), x, 33 + i * 9, 0xFF555555, false);
        }
    }

    private static void fit(GuiGraphics g, Font font, Component text, int x, int y, int color) {
        // Shrinks only, never enlarges: a 170 px line gives 136/170 = 0.8. Math.max(1, ...) avoids
        // dividing by zero for empty text.
        float scale = Math.min(1f, (float) (W - x - 2) / Math.max(1, font.width(text)));
        g.pose().pushPose();
        // Moves shrunken text down by (1 - scale) * 4 to centre it on the 8 px line, e.g. 0.8 px
        // at scale 0.8.
        g.pose().translate(x, y + (1f - scale) * 4, 0);
        g.pose().scale(scale, scale, 1f);
        g.drawString(font, text, 0, 0, color, false);
        // Popping restores the pose, so this translate and scale do not carry over into later
        // drawing.
        g.pose().popPose();
    }
}
