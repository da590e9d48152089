/*
 * Shows the module bench: five socket cells for the armour in the menu, a carving progress bar,
 * one status line and two buttons, with the shared energy bar turned off. The screen changes no
 * data itself. The buttons and clicks on module cells only send button ids to the server, while
 * drawing reads the armour's ModuleData and the synced NEED, WORK, CARVING and RPM values every
 * frame. cellAt is shared by drawing, clicking and tooltips, so all three agree on which cell is
 * under the cursor. Each cell's state comes from comparing its index with the armour's maximum,
 * carved slot count and installed module count.
 */
package com.landetec.core.client;

import com.landetec.core.armor.ArmorModule;
import com.landetec.core.armor.ArmorModuleItem;
import com.landetec.core.armor.ArmorSlots;
import com.landetec.core.armor.ModArmor;
import com.landetec.core.armor.ModuleBench;
import com.landetec.core.armor.ModuleBenchMenu;
import com.landetec.core.armor.ModuleData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** The bench: frame chrome plus a row of socket windows and a carving progress bar. */
public class ModuleBenchScreen extends MachineScreen<ModuleBenchMenu> {

    // Five socket windows in a row; the bar beneath shows carving progress.
    private static final int CELL_X = 70, CELL_Y = 20, CELL_STEP = 19;
    private static final int BAR_X = 70, BAR_Y = 41, BAR_W = 94;
    /**
     * Uses the module_bench texture for the frame.
     */
    public ModuleBenchScreen(ModuleBenchMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, "module_bench");
    }

    @Override
    protected void init() {
        super.init();
        // Bounds are screen coordinates computed from leftPos and topPos; init runs again when the
        // window is resized, so the buttons follow the frame.
        addRenderableWidget(Button.builder(Component.translatable("elysiumcore.bench.install"),
                        b -> press(ModuleBenchMenu.CARVE))
                .bounds(leftPos + 68, topPos + 49, 48, 14).build());
        addRenderableWidget(Button.builder(Component.translatable("elysiumcore.bench.insert"),
                        b -> press(ModuleBenchMenu.INSERT))
                .bounds(leftPos + 118, topPos + 49, 48, 14).build());
    }

    /**
     * Sends the id to the server's menu handler; the null checks skip the send when no client game
     * mode exists.
     */
    private void press(int id) {
        if (minecraft != null && minecraft.gameMode != null)
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    /**
     * The bench stores no energy; hasEnergy false stops the base tooltip from showing an energy
     * line.
     */
    @Override protected int energy() { return 0; }
    @Override protected int energyMax() { return 1; }
    @Override protected boolean hasEnergy() { return false; }

    /** Window under the cursor (screen coordinates), or -1. */
    private int cellAt(double mx, double my) {
        // Cell m spans frame x from 70 + 19m to 87 + 19m, with 18-pixel cells and a 1-pixel gap;
        // for example, frame x 89 gives m = 1, while x 88 falls in the gap and gives -1.
        for (int m = 0; m < 5; m++)
            if (in((int) mx - leftPos, (int) my - topPos, CELL_X + m * CELL_STEP, CELL_Y, 18, 18)) return m;
        return -1;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        super.renderBg(g, partialTick, mouseX, mouseY);
        ItemStack armor = menu.armor();
        ModuleData d = ArmorSlots.data(armor);
        int max = ArmorSlots.maxSlots(armor);
        for (int m = 0; m < 5; m++) {
            int cx = leftPos + CELL_X + m * CELL_STEP, cy = topPos + CELL_Y;
            // With no armour, all five cells stay as plain frame texture.
            if (armor.isEmpty()) continue;
            // Cells beyond the armour's limit are struck out; cells not yet carved are hatched.
            if (m >= max) {
                g.fill(cx + 1, cy + 1, cx + 17, cy + 17, 0xB0101014);
                g.drawString(font, "\u00d7", cx + 6, cy + 5, 0x553040, false);
            } else if (m >= d.slots()) {
                g.fill(cx + 1, cy + 1, cx + 17, cy + 17, 0x90101014);
                for (int k = 0; k < 16; k += 4) g.fill(cx + 1 + k, cy + 1, cx + 2 + k, cy + 17, 0x40FFFFFF);
            } else if (m < d.modules().size()) {
                // An unknown id gives null, and the cell is then left without an icon.
                ArmorModule mod = ArmorModule.byId(d.modules().get(m));
                if (mod != null) g.renderItem(new ItemStack(ModArmor.MODULE_ITEMS.get(mod).get()), cx + 1, cy + 1);
                if (!d.enabled(m)) g.fill(cx + 1, cy + 1, cx + 17, cy + 17, 0x80202020);   // disabled module
            }
        }
        int need = menu.value(ModuleBenchMenu.NEED);
        // NEED > 0 guards the division; for example, WORK 30 of NEED 60 gives a 47-pixel bar, and
        // width is capped at 94 if WORK passes NEED.
        if (menu.value(ModuleBenchMenu.CARVING) == 1 && need > 0) {
            int w = Math.round(BAR_W * (float) menu.value(ModuleBenchMenu.WORK) / need);
            g.fill(leftPos + BAR_X, topPos + BAR_Y, leftPos + BAR_X + Math.min(BAR_W, w), topPos + BAR_Y + 3, 0xFFD8B45A);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        super.renderLabels(g, mouseX, mouseY);
        ItemStack armor = menu.armor();
        Component line;
        int color = TEXT;
        // Priority order: carving status first, then missing armour, then a problem with the
        // slotted item, then readiness, then a slot summary.
        if (menu.value(ModuleBenchMenu.CARVING) == 1) {
            int rpm = menu.value(ModuleBenchMenu.RPM);
            line = rpm > 0 ? Component.translatable("elysiumcore.bench.carving", rpm)
                    : Component.translatable("elysiumcore.bench.no_power");
            if (rpm <= 0) color = WARN;
        } else if (armor.isEmpty()) {
            line = Component.translatable("elysiumcore.bench.no_armor");
            color = DIM;
        } else {
            ModuleData d = ArmorSlots.data(armor);
            // A slotted module takes precedence over a slotted socket; each check returns a
            // translation key, and null means no problem.
            String problem = !menu.module().isEmpty() ? ModuleBench.insertProblem(armor, menu.module())
                    : !menu.socket().isEmpty() ? ModuleBench.carveProblem(armor, menu.socket()) : null;
            if (problem != null) {
                // The wrong-socket message is given the number of the next cell to carve; for
                // example, two carved slots give 3.
                line = problem.endsWith("wrong_socket")
                        ? Component.translatable(problem, d.slots() + 1)
                        : Component.translatable(problem);
                color = WARN;
            } else if (!menu.module().isEmpty()) {
                line = Component.translatable("elysiumcore.bench.ready_insert");
            } else if (!menu.socket().isEmpty()) {
                line = Component.translatable("elysiumcore.bench.ready_carve", d.slots() + 1);
            } else {
                line = Component.translatable("elysiumcore.bench.slots",
                        d.slots(), ArmorSlots.maxSlots(armor), d.modules().size());
            }
        }
        // The status line is shrunk to fit 160 pixels.
        drawFit(g, line, 8, 68, 160, color);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Clicking a module cell asks the server to remove that module.
        int m = cellAt(mx, my);
        // Only cells that hold a module react, and REMOVE + m tells the server which one to remove
        // (m runs 0 to 4); other clicks pass on so slots and buttons still work.
        if (m >= 0 && m < ArmorSlots.data(menu.armor()).modules().size()) {
            press(ModuleBenchMenu.REMOVE + m);
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    protected List<Component> tooltipAt(int x, int y) {
        // tooltipAt receives frame coordinates, but cellAt expects screen coordinates, so the
        // offsets are added back.
        int m = cellAt(x + leftPos, y + topPos);
        ItemStack armor = menu.armor();
        if (m >= 0 && !armor.isEmpty()) {
            ModuleData d = ArmorSlots.data(armor);
            List<Component> tip = new ArrayList<>();
            // The branches follow the same order as renderBg, so each tooltip matches the cell's
            // drawn state.
            if (m < d.modules().size()) {
                ArmorModule mod = ArmorModule.byId(d.modules().get(m));
                if (mod != null) {
                    tip.add(Component.translatable("item.elysiumcore." + mod.itemName()).withStyle(ChatFormatting.LIGHT_PURPLE));
                    tip.add(Component.translatable("elysiumcore.module." + mod.id + ".desc").withStyle(ChatFormatting.GRAY));
                    tip.add(Component.translatable("elysiumcore.module.cost", ArmorModuleItem.fmt(mod.cost),
                            Component.translatable("elysiumcore.module.unit." + mod.unit.key())).withStyle(ChatFormatting.DARK_PURPLE));
                }
                tip.add(Component.translatable("elysiumcore.bench.click_remove").withStyle(ChatFormatting.GOLD));
            } else if (m < d.slots()) {
                tip.add(Component.translatable("elysiumcore.bench.cell_free").withStyle(ChatFormatting.GRAY));
            } else if (m < ArmorSlots.maxSlots(armor)) {
                // SOCKET_NAMES is indexed by cell, naming the socket item that carves that cell.
                tip.add(Component.translatable("elysiumcore.bench.cell_carve",
                        Component.translatable("item.elysiumcore." + ModArmor.SOCKET_NAMES[m])).withStyle(ChatFormatting.GRAY));
            } else {
                // The fifth cell (m == 4) gets its own message; other struck-out cells share the
                // generic limit text.
                tip.add(Component.translatable(m == 4 ? "elysiumcore.bench.cell_apex" : "elysiumcore.bench.cell_max")
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
            return tip;
        }
        // The hover band starts one pixel above the 3-pixel bar, is 5 pixels tall and is active
        // only while carving.
        if (in(x, y, BAR_X, BAR_Y - 1, BAR_W, 5) && menu.value(ModuleBenchMenu.CARVING) == 1)
            return List.of(Component.translatable("elysiumcore.bench.speed_tip").withStyle(ChatFormatting.GRAY));
        // With energy disabled, this leaves only the empty-slot hints.
        return super.tooltipAt(x, y);
    }

    @Override protected Component slotHint(Slot slot) {
        // Slot 0 takes the socket, slot 1 the armour, and any higher machine slot the module.
        return switch (slot.index) {
            case 0 -> Component.translatable("elysiumcore.bench.slot_socket").withStyle(ChatFormatting.GRAY);
            case 1 -> Component.translatable("elysiumcore.bench.slot_armor").withStyle(ChatFormatting.GRAY);
            default -> Component.translatable("elysiumcore.bench.slot_module").withStyle(ChatFormatting.GRAY);
        };
    }
}
