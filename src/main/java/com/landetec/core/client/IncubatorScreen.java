/*
 * Draws the incubator's screen on the shared machine frame, using the menu's synced ENERGY,
 * PROGRESS and TARGET values. growth() turns PROGRESS and TARGET into one fraction, which feeds
 * the arrow, the percentage label and the arrow tooltip, so all three agree. Without a seed, the
 * two status lines show a warning and a hint instead of growth and cost.
 */
package com.landetec.core.client;

import com.landetec.core.synth.IncubatorMenu;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public class IncubatorScreen extends MachineScreen<IncubatorMenu> {

    public IncubatorScreen(IncubatorMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, "core_incubator");
    }

    @Override
    protected int energy() {
        return menu.value(IncubatorMenu.ENERGY);
    }

    @Override
    protected int energyMax() {
        // Fixed bar maximum, so the bar height is 52 * energy / 16000000; for example, 8,000,000
        // FE fills 26 of 52 pixels.
        return 16000000;
    }

    private float growth() {
        int max = menu.value(IncubatorMenu.TARGET);
        // A TARGET of zero or less gives 0 rather than dividing by zero; for example, PROGRESS
        // 2,000,000 of TARGET 8,000,000 gives 0.25, a 6-pixel arrow and "25".
        return max <= 0 ? 0 : (float) menu.value(IncubatorMenu.PROGRESS) / max;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        super.renderBg(g, partialTick, mouseX, mouseY);
        drawEnergy(g);
        // The filled arrow sprite sits at u 176, v 74 in the texture; drawArrow clamps the
        // fraction to [0,1].
        drawArrow(g, growth(), 176, 74);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        super.renderLabels(g, mouseX, mouseY);
        // The early return keeps an unseeded machine from showing growth or cost lines.
        if (!menu.seeded()) {
            drawFit(g, Component.translatable("elysiumcore.gui.incubator.no_seed"),
                    8, 58, 144, WARN);
            drawFit(g, Component.translatable("elysiumcore.gui.incubator.how"),
                    8, 67, 144, DIM);
            return;
        }
        // Without a known target, the default growth cost is shown.
        String cost = fe(menu.value(IncubatorMenu.TARGET) > 0 ? menu.value(IncubatorMenu.TARGET)
                : 8000000);
        drawFit(g, Component.translatable("elysiumcore.gui.incubator.growth",
                Math.round(growth() * 100)), 8, 58, 144, GOOD);
        // The cost line is dimmed while any energy is stored and turns to the warning colour when
        // the buffer is empty.
        drawFit(g, Component.translatable("elysiumcore.gui.incubator.cost", cost),
                8, 67, 144, energy() > 0 ? DIM : WARN);
    }

    @Override
    protected List<Component> tooltipAt(int x, int y) {
        // This matches the 24x17 rectangle drawArrow fills at frame position 79,37.
        if (in(x, y, 79, 37, 24, 17)) {
            return List.of(
                    Component.translatable("elysiumcore.gui.progress",
                            Math.round(growth() * 100)),
                    Component.translatable("elysiumcore.gui.incubator.shard_hint")
                            .withStyle(ChatFormatting.DARK_GRAY));
        }
        // Falls back to the base energy-bar tooltip and empty-slot hints.
        return super.tooltipAt(x, y);
    }

    @Override
    protected Component slotHint(Slot slot) {
        // The base class asks for a hint only on empty machine slots: slot 0 takes the seed, slot
        // 1 the shards, and any higher index is output.
        return switch (slot.index) {
            case 0 -> Component.translatable("elysiumcore.gui.incubator.slot_seed")
                    .withStyle(ChatFormatting.GRAY);
            case 1 -> Component.translatable("elysiumcore.gui.incubator.slot_shards")
                    .withStyle(ChatFormatting.GRAY);
            default -> Component.translatable("elysiumcore.gui.slot_output")
                    .withStyle(ChatFormatting.GRAY);
        };
    }
}
