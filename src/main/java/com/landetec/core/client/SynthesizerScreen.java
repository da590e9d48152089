/*
 * Synthesizer machine screen. result() derives the target item from the recorded matrix, and
 * cost() looks up its SynthesisCost. A null cost means there is no usable matrix, and it gates the
 * arrow, the output preview, the level mark and the progress tooltip. renderBg draws an animated
 * matter tank, the FE bar, the arrow and the ghost output. renderLabels picks two status lines
 * from a chain of prioritised cases. tooltipAt handles the tank and arrow areas before deferring
 * to MachineScreen.
 */
package com.landetec.core.client;

import com.landetec.core.synth.SynthesisAspect;
import com.landetec.core.synth.SynthesisCost;
import com.landetec.core.synth.SynthesisMatrixItem;
import com.landetec.core.synth.SynthesizerMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Synthesizer GUI: a matter tank filling bottom-up in the matrix's aspect colour,
 *  the FE bar, and a progress arrow. A dimmed preview in the empty output slot
 *  shows what the recorded matrix would make. */
public class SynthesizerScreen extends MachineScreen<SynthesizerMenu> {

    /**
     * Tank rectangle, relative to the GUI origin. It is shared by the fill drawing and the tooltip
     * hit test.
     */
    private static final int TANK_X = 9, TANK_Y = 19, TANK_W = 14, TANK_H = 52;

    public SynthesizerScreen(SynthesizerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, "core_synthesizer");
    }

    /**
     * Recomputed on every call; cost() calls it again, so nothing is cached between frames.
     */
    private Item result() {
        return SynthesisMatrixItem.recorded(menu.matrix());
    }

    private SynthesisCost cost() {
        return SynthesisMatrixItem.cost(result());
    }

    @Override protected int energy() { return menu.value(SynthesizerMenu.ENERGY); }
    /**
     * Fixed FE capacity used for the energy bar's scale.
     */
    @Override protected int energyMax() { return 2000000; }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        super.renderBg(g, partialTick, mouseX, mouseY);

        // matter tank — fill bottom-up. Colours come from the matrix's aspect
        // (its colour scaled darker toward the bottom); with no aspect it stays
        // the neutral violet gradient.
        int matter = menu.value(SynthesizerMenu.MATTER);
        // Fill height is ceil(52 × matter / 16000), the 16000 mB capacity also shown in the
        // tooltip. For example, 4000 mB gives 13 pixels, and any positive amount gives at least 1.
        int h = Mth.ceil(TANK_H * (float) matter / 16000.0F);
        int x0 = leftPos + TANK_X, y1 = topPos + TANK_Y + TANK_H;
        // Advances once every 60 ms and drives the sheen animation.
        long t = System.currentTimeMillis() / 60L;
        SynthesisAspect aspect = menu.aspect();
        for (int i = 0; i < h; i++) {
            int y = y1 - 1 - i;
            // darker at the bottom, brighter toward the fill line
            int shade = 0xFF000000;
            // f runs over the full tank height, not the current fill, so a given row always gets
            // the same shade.
            float f = i / (float) TANK_H;
            // Without an aspect, the rows blend from 0x4A2FF0 at the bottom toward 0xB39CF0 at the
            // top. Blue stays at 0xF0.
            int r = (int) Mth.lerp(f, 0x4A, 0xB3), gr = (int) Mth.lerp(f, 0x2F, 0x9C), b = 0xF0;
            if (aspect != null) {
                // Multiplier runs from 0.55 at the bottom to nearly 1.0 at the top. For example,
                // an aspect red of 200 becomes 110 in the lowest row.
                float mul = 0.55f + 0.45f * f;
                r = (int) (((aspect.color >> 16) & 0xFF) * mul);
                gr = (int) (((aspect.color >> 8) & 0xFF) * mul);
                b = (int) ((aspect.color & 0xFF) * mul);
            }
            // Combines the channels with opaque alpha.
            shade |= (r << 16) | (gr << 8) | b;
            g.fill(x0, y, x0 + TANK_W, y + 1, shade);
            // flowing sheen — thin lighter streaks rising slowly along the tank
            if ((i + t) % 13 == 0) g.fill(x0 + 2, y, x0 + TANK_W - 2, y + 1, 0x60FFFFFF);
        }
        // A pale line over the topmost filled row.
        if (h > 0) g.fill(x0, y1 - h, x0 + TANK_W, y1 - h + 1, 0xFFE2D8FF); // meniscus
        // Drawn after the fill so the frame sits on top. It is 16 wide starting one pixel left,
        // covering the 14-pixel tank plus a border on each side.
        g.blit(texture, x0 - 1, topPos + TANK_Y, 190, 20, 16, 52, 256, 256); // tank overlay

        drawEnergy(g);

        // progress arrow
        SynthesisCost cost = cost();
        int progress = menu.value(SynthesizerMenu.PROGRESS), total = menu.value(SynthesizerMenu.COST);
        // Requiring total > 0 keeps the division away from zero. The arrow only appears with a
        // usable matrix.
        if (cost != null && total > 0) drawArrow(g, progress / (float) total, 176, 0);

        // dimmed preview of the output while the output slot is empty
        Slot out = menu.slots.get(2);
        if (cost != null && !out.hasItem()) {
            int sx = leftPos + out.x, sy = topPos + out.y;
            // Shows the cycle's output count, at least 1, as a fake item that never enters the
            // inventory. The translucent dark square on top dims it.
            g.renderFakeItem(new ItemStack(result(), Math.max(1, menu.value(SynthesizerMenu.CYCLE_COUNT))), sx, sy);
            g.fill(sx, sy, sx + 16, sy + 16, 0xA025272F);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        super.renderLabels(g, mouseX, mouseY);
        SynthesisCost cost = cost();
        int matter = menu.value(SynthesizerMenu.MATTER);
        Component line1, line2;
        int c1 = TEXT, c2 = DIM;
        if (cost == null) {
            // With no usable cost, the message depends on whether there is a matrix at all or only
            // a blank one.
            line1 = Component.translatable(menu.matrix().isEmpty()
                    ? "elysiumcore.gui.synth.no_matrix" : "elysiumcore.gui.synth.blank_matrix");
            line2 = Component.translatable("elysiumcore.gui.synth.how");
            c1 = WARN;
        } else if (menu.value(SynthesizerMenu.BLOCKED) != 0 && cost.aspect().isPresent()) {
            SynthesisAspect a = cost.aspect().get();
            line1 = Component.translatable("elysiumcore.gui.synth.needs_aspect",
                    Component.translatable(a.translationKey()));
            line2 = Component.translatable("elysiumcore.gui.synth.needs_aspect_how");
            c1 = WARN;
        } else {
            int cycleMatter = menu.value(SynthesizerMenu.CYCLE_MATTER);
            int count = menu.value(SynthesizerMenu.CYCLE_COUNT);
            // Seconds are TICKS / 20, shown to one decimal; 50 ticks shows "2.5".
            line1 = Component.translatable("elysiumcore.gui.synth.cycle", count, cycleMatter,
                    String.format("%.1f", menu.value(SynthesizerMenu.TICKS) / 20f));
            line2 = Component.translatable("elysiumcore.gui.synth.cost_energy", fe(menu.value(SynthesizerMenu.COST)));
            // Warns when the tank holds less than one cycle's matter. Otherwise it turns good only
            // when the tank's aspect matches the one the cost needs, and stays TEXT in every other
            // case.
            if (matter < cycleMatter) c1 = WARN;
            else if (cost.aspect().isPresent() && cost.aspect().get() == menu.aspect()) c1 = GOOD;
            if (energy() <= 0) c2 = WARN;
            // A required catalyst with an empty slot 1 replaces the energy line and its colour,
            // taking precedence over the no-energy warning.
            if (cost.catalyst().isPresent() && !menu.slots.get(1).hasItem()) {
                line2 = Component.translatable("elysiumcore.gui.synth.needs_catalyst");
                c2 = WARN;
            }
        }
        drawSmall(g, line1, 76, 58, c1);
        drawSmall(g, line2, 76, 66, c2);
        // matrix level mark
        if (cost != null) {
            // Roman-numeral level fitted into 14 pixels. Level 4 and above uses a gold colour.
            int lvl = SynthesisMatrixItem.level(menu.matrix());
            drawFit(g, Component.literal(SynthesisMatrixItem.roman(lvl)), 58, 40, 14,
                    lvl >= 4 ? 0xFFD27A : GOOD);
        }
    }

    /**
     * Status lines start at x 76 and are fitted to 76 pixels of width.
     */
    private void drawSmall(GuiGraphics g, Component text, int x, int y, int color) {
        drawFit(g, text, x, y, 76, color);
    }

    @Override
    protected List<Component> tooltipAt(int x, int y) {
        if (in(x, y, TANK_X, TANK_Y, TANK_W, TANK_H)) {
            List<Component> tip = new ArrayList<>();
            SynthesisAspect a = menu.aspect();
            // Names the tank contents after the aspect's fluid block, or core matter when there is
            // no aspect.
            tip.add(Component.translatable(a == null
                    ? "block.elysiumcore.core_matter" : "block.elysiumcore." + a.fluid())
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
            // The amount is formatted with fe() but labelled in mB.
            tip.add(Component.literal(fe(menu.value(SynthesizerMenu.MATTER)) + " / " + fe(16000L) + " mB")
                    .withStyle(ChatFormatting.GRAY));
            tip.add(Component.translatable("elysiumcore.gui.synth.tank_hint").withStyle(ChatFormatting.DARK_GRAY));
            return tip;
        }
        if (in(x, y, 79, 37, 24, 17) && cost() != null) {
            // Percent computed in long arithmetic with the total floored at 1. For example, 300 of
            // 1200 gives 25.
            int total = Math.max(1, menu.value(SynthesizerMenu.COST));
            return List.of(Component.translatable("elysiumcore.gui.progress", 100L * menu.value(SynthesizerMenu.PROGRESS) / total));
        }
        return super.tooltipAt(x, y);
    }

    @Override
    protected Component slotHint(Slot slot) {
        // Slot 0 is the matrix, 1 the catalyst and 3 to 5 the modules. The default case gives the
        // output hint to every other index, including player inventory slots.
        return switch (slot.index) {
            case 0 -> Component.translatable("elysiumcore.gui.synth.slot_matrix").withStyle(ChatFormatting.GRAY);
            case 1 -> Component.translatable("elysiumcore.gui.synth.slot_catalyst").withStyle(ChatFormatting.GRAY);
            case 3, 4, 5 -> Component.translatable("elysiumcore.gui.synth.slot_module").withStyle(ChatFormatting.GRAY);
            default -> Component.translatable("elysiumcore.gui.slot_output").withStyle(ChatFormatting.GRAY);
        };
    }
}
