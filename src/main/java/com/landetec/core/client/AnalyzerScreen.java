/*
 * Draws the Analyzer machine's GUI from values the menu syncs. It shows a two-tone progress bar
 * covering the samples already studied plus the sample in progress, the held sample's name and a
 * numbered status line, the shard budget and speed, and a tooltip on the bar giving seconds per
 * sample. Every figure is read from the menu on each frame, so the screen keeps no state beyond
 * the bar's fixed geometry.
 */
package com.landetec.core.client;

import com.landetec.core.synth.AnalyzerMenu;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The Analyzer's screen. A progress bar shows how far the sample's study has got; the readout
 * below tells you what it's holding and, if nothing's happening, why.
 */
public class AnalyzerScreen extends MachineScreen<AnalyzerMenu> {

    /**
     * Bar rectangle relative to the GUI's top-left corner. Drawing, the tooltip hit test and the
     * label column all use these constants, so moving the bar here moves all three.
     */
    private static final int BAR_X = 50;
    private static final int BAR_Y = 46;
    private static final int BAR_W = 118;
    private static final int BAR_H = 8;

    public AnalyzerScreen(AnalyzerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, "core_analyzer");
    }

    /**
     * This screen reports no energy: hasEnergy is false, the reading is zero and the maximum is
     * one rather than zero.
     */
    @Override protected int energy() { return 0; }
    @Override protected int energyMax() { return 1; }
    @Override protected boolean hasEnergy() { return false; }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        super.renderBg(g, partialTick, mouseX, mouseY);
        int needed = menu.value(AnalyzerMenu.NEEDED);   // samples needed
        int studied = menu.value(AnalyzerMenu.STUDIED);  // samples studied
        // With nothing needed there is no bar, and returning here keeps both divisions below from
        // dividing by zero.
        if (needed <= 0) return;
        float done = (float) studied / needed;
        // The current sample's progress too, so the bar creeps instead of stepping.
        float tail = menu.value(AnalyzerMenu.WORK) / 1920f / needed;
        // Example: needed 4, studied 1, WORK 960 gives done 0.25 and tail 960 / 1920 / 4 = 0.125,
        // so w = round(29.5) = 30 px and wt = round(44.25) = 44 px. Both are capped at the full
        // 118 px.
        int w = Math.round(BAR_W * Math.min(1f, done));
        int wt = Math.round(BAR_W * Math.min(1f, done + tail));
        // The tail strip comes from texture row 178 and starts at u = w, so it continues the
        // texture where the solid part from row 170 ends. It is skipped when the current sample
        // adds less than a pixel.
        if (wt > w) {
            g.blit(texture, leftPos + BAR_X + w, topPos + BAR_Y, w, 178, wt - w, BAR_H, 256, 256);
        }
        if (w > 0) {
            g.blit(texture, leftPos + BAR_X, topPos + BAR_Y, 0, 170, w, BAR_H, 256, 256);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        super.renderLabels(g, mouseX, mouseY);
        ItemStack sample = menu.sample();
        int state = menu.value(AnalyzerMenu.STATE);

        // An empty slot shows a dim placeholder label instead of a name.
        Component head = sample.isEmpty() ? Component.translatable("elysiumcore.gui.analyzer.empty") : sample.getHoverName();
        drawFit(g, head, BAR_X, 22, BAR_W, sample.isEmpty() ? DIM : TITLE);

        // The readout: either the thing it's holding, or why nothing is moving.
        Component status = switch (state) {
            case 1 -> Component.translatable("elysiumcore.gui.analyzer.working");
            case 2 -> Component.translatable("elysiumcore.gui.analyzer.cannot");
            case 3 -> Component.translatable("elysiumcore.gui.analyzer.known");
            case 4 -> Component.translatable("elysiumcore.gui.analyzer.no_shards");
            case 5 -> Component.translatable("elysiumcore.gui.analyzer.no_power");
            default -> Component.translatable("elysiumcore.gui.analyzer.idle");
        };
        // States 2, 4 and 5 are drawn in the warning colour, 3 in the good colour, and 1 and any
        // unlisted value in plain text.
        drawFit(g, status, BAR_X, 32, BAR_W,
                state == 2 || state == 4 || state == 5 ? WARN : state == 3 ? GOOD : TEXT);

        int needed = menu.value(AnalyzerMenu.NEEDED);
        // The studied-of-needed count is hidden when the sample needs none or the state is 3.
        if (needed > 0 && state != 3) {
            Component lbl = Component.translatable("elysiumcore.gui.analyzer.samples",
                    menu.value(AnalyzerMenu.STUDIED), needed);
            drawFit(g, lbl, BAR_X, 58, BAR_W, TEXT);
        }

        // Shard budget.
        drawFit(g, Component.translatable("elysiumcore.gui.analyzer.budget",
                menu.value(AnalyzerMenu.BUDGET), 4),
                BAR_X, 67, 84, DIM);
        // Analysis speed, right-aligned under the bar.
        int rpm = menu.value(AnalyzerMenu.RPM);
        Component speed = Component.translatable("elysiumcore.gui.analyzer.rpm", rpm);
        // The right edge sits at the bar's right end, so text up to 32 px wide ends flush with the
        // bar. Wider text gets a 32 px box starting 32 px left of that edge. The value is orange
        // while the speed is positive and in the warning colour at zero.
        drawFit(g, speed, BAR_X + BAR_W - Math.min(32, font.width(speed)), 67, 32,
                rpm > 0 ? 0xFFB070 : WARN);
    }

    @Override
    protected List<Component> tooltipAt(int x, int y) {
        if (in(x, y, BAR_X, BAR_Y, BAR_W, BAR_H)) {
            int rpm = menu.value(AnalyzerMenu.RPM);
            // Example: RPM 64 gives 1920 / 64 / 20 = 1.5 seconds. At zero a dash is shown, which
            // also avoids dividing by zero.
            String secs = rpm > 0 ? String.format("%.1f",
                    1920f / rpm / 20f) : "—";
            return List.of(
                    Component.translatable("elysiumcore.gui.analyzer.bar_tip", secs)
                            .withStyle(ChatFormatting.GRAY),
                    Component.translatable("elysiumcore.gui.analyzer.power_tip", 64)
                            .withStyle(ChatFormatting.DARK_GRAY));
        }
        return super.tooltipAt(x, y);
    }

    @Override
    protected Component slotHint(Slot slot) {
        // Slot index 0 gets the sample hint, and any other index gets the shard hint.
        return Component.translatable(slot.index == 0
                ? "elysiumcore.gui.analyzer.slot_sample" : "elysiumcore.gui.analyzer.slot_shard")
                .withStyle(ChatFormatting.GRAY);
    }
}
