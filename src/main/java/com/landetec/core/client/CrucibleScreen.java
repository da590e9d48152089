/*
 * Draws the crucible screen over MachineScreen: a molten-matter tank, a progress arrow, a
 * four-step heat row, a ghost preview of the output, two status lines and a heat multiplier
 * readout. Every value comes from the menu's synced slots (MATTER, TOTAL, PROGRESS, HEAT, STATE)
 * and its template stack, so the screen holds no state of its own beyond layout constants. The
 * energy hooks are overridden to hide the parent's energy bar.
 */
package com.landetec.core.client;

import com.landetec.core.synth.CrucibleMenu;
import com.landetec.core.synth.SynthesisCost;
import com.landetec.core.synth.SynthesisMatrixItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class CrucibleScreen extends MachineScreen<CrucibleMenu> {

    /**
     * Tank rectangle in GUI-local pixels, shared by the fill drawing and the hover tooltip.
     */
    private static final int TANK_X = 156;
    private static final int TANK_Y = 19;
    private static final int TANK_W = 12;
    private static final int TANK_H = 52;

    public CrucibleScreen(CrucibleMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, "core_crucible");
    }

    /** 坩埚不用能量，不显示能量条。 */
    @Override protected int energy() { return 0; }
    @Override protected int energyMax() { return 1; }

    @Override
    protected boolean hasEnergy() {
        return false;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        super.renderBg(g, partialTick, mouseX, mouseY);
        int matter = menu.value(CrucibleMenu.MATTER);

        // 熔液槽：自下而上按高度渐变上色
        int h = Mth.ceil(TANK_H * matter / 1000.0F);
        int x0 = leftPos + TANK_X, y1 = topPos + TANK_Y + TANK_H;
        // The clock steps every 80 ms; (i + time) % 11 lights every eleventh row, and as time
        // grows the lit rows move down one row per step, giving a moving shimmer.
        long time = System.currentTimeMillis() / 80L;
        for (int i = 0; i < h; i++) {
            int y = y1 - 1 - i;
            // The colour is taken against the full tank height, not the fill, so each row keeps
            // its colour at any level: purple at the bottom toward amber at the top.
            float t = i / (float) TANK_H;
            int r = (int) Mth.lerp(t, 0x6A, 0xFF), gr = (int) Mth.lerp(t, 0x2F, 0x9A), b = (int) Mth.lerp(t, 0xC0, 0x3C);
            g.fill(x0, y, x0 + TANK_W, y + 1, 0xFF000000 | (r << 16) | (gr << 8) | b);
            if ((i + time) % 11 == 0) g.fill(x0 + 2, y, x0 + TANK_W - 2, y + 1, 0x50FFFFFF);
        }
        if (h > 0) g.fill(x0, y1 - h, x0 + TANK_W, y1 - h + 1, 0xFFFFE0A0); // 液面高光

        // 进度箭头
        int total = menu.value(CrucibleMenu.TOTAL);
        // The arrow appears only when a recipe has a nonzero total, which also keeps the division
        // off zero.
        if (total > 0) drawArrow(g, menu.value(CrucibleMenu.PROGRESS) / (float) total, 176, 0);

        // 热况四格，空格为冷
        int heat10 = menu.value(CrucibleMenu.HEAT);
        // HEAT holds heat times ten: 40 or more lights four, 20 to 39 three, 10 to 19 two, 1 to 9
        // one, zero or less none; 25 (×2.5) lights three.
        int flames = heat10 >= 40 ? 4 : heat10 >= 20 ? 3 : heat10 >= 10 ? 2 : heat10 > 0 ? 1 : 0;
        for (int i = 0; i < 4; i++)
            g.blit(texture, leftPos + 79 + i * 7, topPos + 22, i < flames ? 176 : 183, 92, 6, 9, 256, 256);

        // 输出槽空着时，半透明显示模板将做出的物品
        ItemStack template = menu.template();
        // Index 2 is the output slot, matching slotHint below.
        Slot out = menu.slots.get(2);
        SynthesisCost cost = SynthesisMatrixItem.cost(template.getItem());
        // The preview shows only for a template whose cost allows the crucible and while the
        // output is empty; the translucent fill over it dims it so it reads as a ghost.
        if (!template.isEmpty() && cost != null && cost.crucible() && !out.hasItem()) {
            int sx = leftPos + out.x, sy = topPos + out.y;
            g.renderFakeItem(new ItemStack(template.getItem(), cost.count()), sx, sy);
            g.fill(sx, sy, sx + 16, sy + 16, 0xA025272F);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        super.renderLabels(g, mouseX, mouseY);
        int state = menu.value(CrucibleMenu.STATE);
        ItemStack template = menu.template();
        SynthesisCost cost = SynthesisMatrixItem.cost(template.getItem());

        // 按状态显示两行说明
        Component line1, line2;
        int c1 = TEXT, c2 = DIM;
        // States 2, 3 and 4 each show a fixed red message, 0 shows the idle text, and any other
        // state shows cost and time, in red when the state is 5.
        switch (state) {
            case 2 -> {
                line1 = Component.translatable("elysiumcore.gui.crucible.cannot");
                line2 = Component.translatable("elysiumcore.gui.crucible.cannot_how");
                c1 = 0xFF7A5A;
            }
            case 3 -> {
                line1 = Component.translatable("elysiumcore.gui.crucible.unknown");
                line2 = Component.translatable("elysiumcore.gui.crucible.unknown_how");
                c1 = 0xFF7A5A;
            }
            case 4 -> {
                line1 = Component.translatable("elysiumcore.gui.crucible.cold");
                line2 = Component.translatable("elysiumcore.gui.crucible.cold_how");
                c1 = 0xFF7A5A;
            }
            case 0 -> {
                line1 = Component.translatable("elysiumcore.gui.crucible.idle");
                line2 = Component.translatable("elysiumcore.gui.crucible.idle_how");
            }
            default -> {
                // The shown cost is twice the template's matter cost; with no cost it shows 0.
                int need = cost == null ? 0 : cost.matter() * 2;
                line1 = Component.translatable("elysiumcore.gui.crucible.cost", need);
                line2 = Component.translatable("elysiumcore.gui.crucible.time",
                        String.format("%.1f", menu.value(CrucibleMenu.TOTAL) / 20f));
                if (state == 5) c1 = 0xFF7A5A;
            }
        }
        drawFit(g, line1, 64, 58, 88, c1);
        drawFit(g, line2, 64, 66, 88, c2);

        // 热值读数
        int heat10 = menu.value(CrucibleMenu.HEAT);
        // Whole multiples print without a decimal and others with one: 20 shows ×2, 25 shows ×2.5;
        // zero or less shows a dash.
        drawFit(g, heat10 > 0
                        ? Component.literal("×" + (heat10 % 10 == 0
                            ? String.valueOf(heat10 / 10) : String.format("%.1f", heat10 / 10f)))
                        : Component.literal("—"),
                112, 23, 22, heat10 > 0 ? 0xFFB070 : DIM);
    }

    @Override
    protected List<Component> tooltipAt(int x, int y) {
        if (in(x, y, TANK_X, TANK_Y, TANK_W, TANK_H)) {
            List<Component> tip = new ArrayList<>();
            tip.add(Component.translatable("elysiumcore.gui.crucible.molten").withStyle(ChatFormatting.GOLD));
            // Capacity is the same fixed 1000 the fill height divides by.
            tip.add(Component.literal(fe(menu.value(CrucibleMenu.MATTER)) + " / " + fe(1000L) + " mB")
                    .withStyle(ChatFormatting.GRAY));
            tip.add(Component.translatable("elysiumcore.gui.crucible.molten_how",
                    250, 60)
                    .withStyle(ChatFormatting.DARK_GRAY));
            return tip;
        }
        // This area covers the four flame icons and the multiplier text beside them.
        if (in(x, y, 79, 21, 40, 11))
            return List.of(Component.translatable("elysiumcore.gui.crucible.heat_tip")
                    .withStyle(ChatFormatting.GRAY));
        return super.tooltipAt(x, y);
    }

    @Override
    protected Component slotHint(Slot slot) {
        return switch (slot.index) {
            case 0 -> Component.translatable("elysiumcore.gui.crucible.slot_template").withStyle(ChatFormatting.GRAY);
            case 1 -> Component.translatable("elysiumcore.gui.crucible.slot_fuel").withStyle(ChatFormatting.GRAY);
            default -> Component.translatable("elysiumcore.gui.slot_output").withStyle(ChatFormatting.GRAY);
        };
    }
}
