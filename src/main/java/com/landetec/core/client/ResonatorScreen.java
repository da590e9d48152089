/*
 * Resonator machine screen driven by ResonatorMenu's synced values. It draws the FE bar, a
 * progress arrow and a vertical charge bar for the item in the machine. It writes two status
 * lines, choosing the most relevant message for the current state, and supplies tooltips and slot
 * hints. The item's charge comes from CoreResonator.charge as a pair of {current, maximum}.
 * Energy, arrow, text fitting, hit tests and FE formatting are inherited from MachineScreen.
 */
package com.landetec.core.client;

import com.landetec.core.boss.CoreCompassItem;
import com.landetec.core.boss.CoreResonator;
import com.landetec.core.boss.ResonatorMenu;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Resonator GUI: FE bar, progress arrow, and a charge bar beside the item being charged. */
public class ResonatorScreen extends MachineScreen<ResonatorMenu> {

    public ResonatorScreen(ResonatorMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, "core_resonator");
    }

    @Override protected int energy() { return menu.value(ResonatorMenu.ENERGY); }
    @Override protected int energyMax() { return CoreResonator.ENERGY_CAPACITY; }

    /**
     * Progress as a fraction of one charge step, PROGRESS divided by CHARGE_ENERGY. Half of
     * CHARGE_ENERGY gives 0.5, which drives the arrow and becomes 50 in the labels and tooltip.
     */
    private float progress() { return menu.value(ResonatorMenu.PROGRESS) / (float) CoreResonator.CHARGE_ENERGY; }

    /**
     * Decides which cost text the status line shows.
     */
    private boolean compass(ItemStack item) { return item.getItem() instanceof CoreCompassItem; }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        super.renderBg(g, partialTick, mouseX, mouseY);
        drawEnergy(g);
        drawArrow(g, progress(), 176, 0);
        // charge bar beside the item, filling bottom-up
        ItemStack item = menu.item();
        if (!item.isEmpty()) {
            int[] c = CoreResonator.charge(item);
            // Bar height is round(52 × current / max), with max floored at 1 to avoid dividing by
            // zero. For example, 30 of 60 gives 26 pixels.
            int h = (int) Math.round(52.0 * c[0] / Math.max(1, c[1]));
            // Destination y is the bar bottom minus h, and source v is 72 − h. This copies the
            // bottom h rows of the sprite, so the bar grows upward. A zero height is skipped.
            if (h > 0) g.blit(texture, leftPos + 141, topPos + 19 + 52 - h, 208, 72 - h, 8, h, 256, 256);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        super.renderLabels(g, mouseX, mouseY);
        ItemStack item = menu.item();
        // With no item, the screen shows a prompt and stops there.
        if (item.isEmpty()) {
            drawFit(g, Component.translatable("elysiumcore.gui.resonator.no_item"), 8, 58, 128, WARN);
            drawFit(g, Component.translatable("elysiumcore.gui.resonator.how"), 8, 67, 128, DIM);
            return;
        }
        int[] c = CoreResonator.charge(item);
        // The item counts as full when current ≥ max, which includes a max of 0.
        if (c[0] >= c[1]) {
            drawFit(g, Component.translatable("elysiumcore.gui.resonator.full", c[0], c[1]), 8, 58, 128, GOOD);
            drawFit(g, Component.translatable("elysiumcore.gui.resonator.take"), 8, 67, 128, DIM);
            return;
        }
        // Current and maximum charge, plus the progress of the running step as a whole percent.
        drawFit(g, Component.translatable("elysiumcore.gui.resonator.charge", c[0], c[1],
                Math.round(progress() * 100)), 8, 58, 128, GOOD);
        // Missing shards are reported before missing energy. The cost line appears only when
        // neither problem applies.
        Component why = !menu.hasShards() ? Component.translatable("elysiumcore.gui.resonator.no_shards")
                : energy() <= 0 ? Component.translatable("elysiumcore.gui.resonator.no_energy") : null;
        // The cost line depends on the item type. A compass gets its own text; anything else gets
        // the gear text.
        if (why != null) drawFit(g, why, 8, 67, 128, WARN);
        else drawFit(g, Component.translatable(compass(item) ? "elysiumcore.gui.resonator.cost_compass"
                : "elysiumcore.gui.resonator.cost_gear",
                fe(CoreResonator.CHARGE_ENERGY), CoreResonator.GEAR_CHARGE), 8, 67, 128, DIM);
    }

    @Override
    protected List<Component> tooltipAt(int x, int y) {
        // The arrow area's tooltip lists both cost texts whatever item is inserted.
        if (in(x, y, 79, 37, 24, 17)) {
            return List.of(
                    Component.translatable("elysiumcore.gui.progress", Math.round(progress() * 100)),
                    Component.translatable("elysiumcore.gui.resonator.cost_compass",
                            fe(CoreResonator.CHARGE_ENERGY), CoreResonator.GEAR_CHARGE)
                            .withStyle(ChatFormatting.DARK_GRAY),
                    Component.translatable("elysiumcore.gui.resonator.cost_gear",
                            fe(CoreResonator.CHARGE_ENERGY), CoreResonator.GEAR_CHARGE)
                            .withStyle(ChatFormatting.DARK_GRAY));
        }
        // The hover area (10×54 at 140,18) is one pixel wider on each side than the 8×52 bar drawn
        // at 141,19.
        if (in(x, y, 140, 18, 10, 54)) {
            ItemStack item = menu.item();
            if (item.isEmpty()) {
                return List.of(Component.translatable("elysiumcore.gui.resonator.charge_bar")
                        .withStyle(ChatFormatting.GOLD));
            }
            // The tooltip shows the raw charge numbers, for example "30 / 60".
            int[] c = CoreResonator.charge(item);
            return List.of(Component.translatable("elysiumcore.gui.resonator.charge_bar")
                            .withStyle(ChatFormatting.GOLD),
                    Component.literal(c[0] + " / " + c[1]).withStyle(ChatFormatting.GRAY));
        }
        return super.tooltipAt(x, y);
    }

    @Override
    protected Component slotHint(Slot slot) {
        // Slot 0 holds the item and slot 1 the shards. Any other index, such as player inventory
        // slots, gets no hint.
        return switch (slot.index) {
            case 0 -> Component.translatable("elysiumcore.gui.resonator.slot_item").withStyle(ChatFormatting.GRAY);
            case 1 -> Component.translatable("elysiumcore.gui.resonator.slot_shards").withStyle(ChatFormatting.GRAY);
            default -> null;
        };
    }
}
