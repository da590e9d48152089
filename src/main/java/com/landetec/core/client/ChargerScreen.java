/*
 * Draws the Matter Charger GUI from synced menu values and the item stacks in its first four
 * slots. The background paints a bottom-up matter tank with a moving highlight and a charge strip
 * under each armour piece that has capacity. The labels pick one of four statuses from the armour
 * slots and the tank. The tooltip over the tank gives the exact amount in millibuckets.
 */
package com.landetec.core.client;

import com.landetec.core.armor.ChargerMenu;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * The Matter Charger's screen: a matter tank gauge, a charge strip under each armour slot, and a
 * two-line status readout.
 */
public class ChargerScreen extends MachineScreen<ChargerMenu> {

    /** Matter tank gauge. */
    private static final int TANK_X = 156;
    /**
     * Tank rectangle relative to the GUI's top-left corner, shared by the gauge drawing and the
     * tooltip hit test.
     */
    private static final int TANK_Y = 19;
    private static final int TANK_W = 12;
    private static final int TANK_H = 52;

    public ChargerScreen(ChargerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, "matter_charger");
    }

    /**
     * No energy store is reported: hasEnergy is false, the reading is zero and the maximum is one
     * rather than zero.
     */
    @Override protected int energy() { return 0; }
    @Override protected int energyMax() { return 1; }
    @Override protected boolean hasEnergy() { return false; }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        super.renderBg(g, partialTick, mouseX, mouseY);

        // Matter tank — filled from the bottom; violet when the matter is aspected.
        int matter = menu.value(ChargerMenu.MATTER);
        boolean aspected = menu.value(ChargerMenu.ASPECTED) == 1;
        // The tank holds 4000 mB. The same number appears in the tooltip.
        // Example: 1000 mB gives ceil(52 × 0.25) = 13 px. Any matter above zero shows at least one
        // row.
        int h = Mth.ceil((float) TANK_H * matter / 4000f);
        int x0 = leftPos + TANK_X, y1 = topPos + TANK_Y + TANK_H;
        // The clock advances once every 90 ms. Rows where (row + clock) is a multiple of 9 get a
        // translucent stripe, so a stripe sits every ninth row and the stripes shift one row down
        // on each tick.
        long time = System.currentTimeMillis() / 90L;
        for (int i = 0; i < h; i++) {
            int y = y1 - 1 - i;
            g.fill(x0, y, x0 + TANK_W, y + 1, aspected ? 0xFFE08CFF : 0xFF7F5CF0);
            if ((i + time) % 9 == 0) g.fill(x0 + 2, y, x0 + TANK_W - 2, y + 1, 0x50FFFFFF);
        }

        // Per-piece matter: a thin strip under each armour slot.
        for (int i = 0; i < 4; i++) {
            // The first four menu slots are the armour pieces, and the strip is drawn 19 px below
            // each slot's top.
            Slot s = menu.slots.get(i);
            com.landetec.core.armor.ModuleData d = com.landetec.core.armor.ArmorSlots.data(s.getItem());
            // Pieces with no capacity get no strip, which also keeps the width division below from
            // dividing by zero.
            if (d.capacity() <= 0) continue;
            int bx = leftPos + s.x, by = topPos + s.y + 19;
            g.fill(bx, by, bx + 16, by + 3, 0xFF101018);
            // Example: 250 of 1000 gives round(16 × 0.25) = 4 px. A full piece turns the strip
            // green.
            g.fill(bx, by, bx + Math.round(16f * d.matter() / d.capacity()), by + 3,
                    d.matter() >= d.capacity() ? 0xFF6FE07A : 0xFFA98CFF);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        super.renderLabels(g, mouseX, mouseY);
        // Only occupied armour slots are counted. A piece whose matter already equals its
        // capacity, including a zero-capacity piece, adds no room.
        boolean anyArmor = false, anyRoom = false;
        for (int i = 0; i < 4; i++) {
            net.minecraft.world.item.ItemStack s = menu.slots.get(i).getItem();
            if (s.isEmpty()) continue;
            anyArmor = true;
            com.landetec.core.armor.ModuleData d = com.landetec.core.armor.ArmorSlots.data(s);
            anyRoom |= d.matter() < d.capacity();
        }
        Component line1;
        Component line2 = Component.literal("");
        int c1 = TEXT;
        // Checks run in priority order. Empty slots give the idle message. Full armour reads as
        // full even when the tank is empty. Only then does an empty tank produce the warning, and
        // otherwise the armour is charging. The second line stays blank unless a branch sets it.
        if (!anyArmor) {
            line1 = Component.translatable("elysiumcore.charger.idle");
            line2 = Component.translatable("elysiumcore.charger.idle_how");
        } else if (!anyRoom) {
            line1 = Component.translatable("elysiumcore.charger.full");
            c1 = GOOD;
        } else if (menu.value(ChargerMenu.MATTER) <= 0) {
            line1 = Component.translatable("elysiumcore.charger.no_matter");
            line2 = Component.translatable("elysiumcore.charger.no_matter_how");
            c1 = WARN;
        } else {
            line1 = Component.translatable("elysiumcore.charger.charging");
            if (menu.value(ChargerMenu.ASPECTED) == 1) line2 = Component.translatable("elysiumcore.charger.aspected");
            c1 = GOOD;
        }
        drawFit(g, line1, 8, 52, 144, c1);
        drawFit(g, line2, 8, 62, 144, DIM);
    }

    @Override
    protected java.util.List<Component> tooltipAt(int x, int y) {
        if (in(x, y, TANK_X, TANK_Y, TANK_W, TANK_H)) {
            java.util.List<Component> tip = new java.util.ArrayList<>();
            tip.add(Component.translatable("elysiumcore.charger.tank").withStyle(ChatFormatting.LIGHT_PURPLE));
            // Both the current amount and the 4000 mB tank size pass through the same number
            // formatter.
            tip.add(Component.literal(fe(menu.value(ChargerMenu.MATTER))
                    + " / " + fe(4000L) + " mB")
                    .withStyle(ChatFormatting.GRAY));
            tip.add(Component.translatable("elysiumcore.charger.tank_how")
                    .withStyle(ChatFormatting.DARK_GRAY));
            return tip;
        }
        return super.tooltipAt(x, y);
    }

    @Override
    protected Component slotHint(Slot slot) {
        // Slot index 4 is the fuel input, and every other index gets the armour hint.
        if (slot.index == 4) return Component.translatable("elysiumcore.charger.slot_fuel")
                .withStyle(ChatFormatting.GRAY);
        return Component.translatable("elysiumcore.charger.slot_armor").withStyle(ChatFormatting.GRAY);
    }
}
