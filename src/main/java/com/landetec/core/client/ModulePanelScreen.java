/*
 * Shows a centred panel listing each worn armour piece that has module slots, with its matter bar,
 * its modules and an on/off button for each module. init first measures the panel height from each
 * piece's data, then places buttons by walking the same rows and row heights that render walks, so
 * each button lines up with its module's text; changing one walk without the other misaligns them.
 * tick hashes all pieces' module data and rebuilds the widgets whenever the hash differs from the
 * one stored by init. A button only sends a toggle through ModuleNet, and the label changes once
 * the item data changes and the hash notices it.
 */
package com.landetec.core.client;

import com.landetec.core.armor.ArmorModule;
import com.landetec.core.armor.ArmorModuleItem;
import com.landetec.core.armor.ArmorSlots;
import com.landetec.core.armor.ModuleData;
import com.landetec.core.armor.ModuleNet;

import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/** Module panel — armour pieces with modules, matter bars and on/off toggles. */
public class ModulePanelScreen extends Screen {

    /**
     * W is the panel width in pixels, HEADER the vertical space for a piece's name line and matter
     * bar, ROW the height of one module line.
     */
    private static final int W = 236;
    private static final int HEADER = 22;
    private static final int ROW = 14;

    /**
     * panelHeight is the panel height worked out in init, and renderBackground fills exactly that
     * much.
     */
    private int left, top, panelHeight;
    /**
     * Hash of the worn pieces' module data taken at the last init; tick compares a fresh hash
     * against it.
     */
    private int signature;

    public ModulePanelScreen() {
        super(Component.translatable("elysiumcore.panel.title"));
    }

    private LocalPlayer player() {
        // requireNonNull throws at once if the screen has no client reference yet, rather than
        // failing later with a less clear error.
        return Objects.requireNonNull(minecraft).player;
    }

    /**
     * Folds slot count, module list, off value and whether any matter remains into one number with
     * the usual 31 multiplier, piece by piece in ArmorSlots.PIECES order. Only zero versus
     * non-zero matter is hashed, so matter draining does not trigger a rebuild; render reads the
     * live amount each frame anyway.
     */
    private int signature() {
        int h = 1;
        for (EquipmentSlot s : ArmorSlots.PIECES) {
            ModuleData d = ArmorSlots.data(player().getItemBySlot(s));
            h = h * 31 + d.slots();
            h = h * 31 + d.modules().hashCode();
            h = h * 31 + d.off();
            h = h * 31 + (d.matter() > 0 ? 1 : 0);
        }
        return h;
    }

    @Override
    protected void init() {
        // init also runs from tick, so the old buttons must go first or every rebuild would stack
        // another full set.
        clearWidgets();
        signature = signature();

        /* Height pass — every fitted piece gets its rows, empty or not. */
        panelHeight = 30;
        // Height starts at 30 for the title area. Example: one piece with 3 modules gives 30 + 22
        // + 3*14 + 4 = 98; a piece with slots but no modules still counts one row, 30 + 22 + 14 +
        // 4 = 70.
        for (EquipmentSlot s : ArmorSlots.PIECES) {
            ModuleData d = ArmorSlots.data(player().getItemBySlot(s));
            if (d.slots() > 0) panelHeight += HEADER + Math.max(1, d.modules().size()) * ROW + 4;
        }
        // If no piece has slots, nothing was added, and 70 leaves room for the wrapped message
        // drawn in render.
        if (panelHeight == 30) panelHeight = 70; // "nothing worn" message
        left = (width - W) / 2;
        // Clamped at 4 so a panel taller than the window starts near the top instead of above it.
        top = Math.max(4, (height - panelHeight) / 2);

        /* Layout pass — exactly like the drawing pass. */
        int y = top + 26;
        // Pieces are walked by index 0 to 3 so that the index can be captured and sent to
        // ModuleNet.toggle to name the piece.
        for (int piece = 0; piece < 4; piece++) {
            ModuleData d = ArmorSlots.data(player().getItemBySlot(ArmorSlots.PIECES[piece]));
            if (d.slots() == 0) continue;
            y += HEADER;
            for (int i = 0; i < d.modules().size(); i++) {
                // Copies into final locals because the button's lambda captures them.
                final int p = piece, index = i;
                boolean on = d.enabled(i);
                // The label shows the state at build time. It changes only after tick sees the new
                // data and rebuilds. The button sits 50 px in from the right edge and one pixel
                // above the row text.
                addRenderableWidget(Button.builder(
                        Component.translatable(on ? "elysiumcore.panel.on" : "elysiumcore.panel.off")
                                .withStyle(on ? ChatFormatting.GREEN : ChatFormatting.GRAY),
                        b -> ModuleNet.toggle(p, index))
                        .bounds(left + W - 50, y - 1, 42, 12).build());
                y += ROW;
            }
            // A piece with no modules still takes one row, matching the height pass and the
            // empty-piece line in render.
            if (d.modules().isEmpty()) y += ROW;
            y += 4;
        }
    }

    @Override
    public void tick() {
        // Runs every client tick; rebuilding on a changed hash keeps buttons and labels in step
        // with the item data.
        if (signature() != signature) init(); // a module was gained, spent or toggled
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The panel fills use the left, top and panelHeight values from init, so init must have
        // run before the first frame.
        super.renderBackground(g, mouseX, mouseY, partialTick);
        g.fill(left, top, left + W, top + panelHeight, 0xF0202229);
        // A one-pixel rim along the top, and a divider 17 px down under the title.
        g.fill(left, top, left + W, top + 1, 0xFF7F5CF0);
        g.fill(left, top + 17, left + W, top + 18, 0xFF4A2FB8);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, left + W / 2, top + 5, 0xE2D8FF);

        // Starts at top + 26, the same start the layout pass in init uses.
        int y = top + 26;
        boolean any = false;
        for (EquipmentSlot s : ArmorSlots.PIECES) {
            ItemStack stack = player().getItemBySlot(s);
            ModuleData d = ArmorSlots.data(stack);
            if (d.slots() == 0) continue;
            any = true;

            g.renderItem(stack, left + 6, y - 2);
            g.drawString(font, stack.getHoverName(), left + 26, y, 0xE2D8FF, false);

            int bx = left + 26, by = y + 11, bw = W - 34;
            g.fill(bx, by, bx + bw, by + 4, 0xFF101018);
            // Bar width is bw = 236 - 34 = 202. With matter 50 of capacity 200, the fill is
            // round(202 * 0.25) = round(50.5) = 51 px. Math.max(1, ...) keeps a zero capacity from
            // dividing by zero.
            int fill = Math.round(bw * (float) d.matter() / Math.max(1, d.capacity()));
            // The fill turns to the alert colour once matter reaches zero.
            g.fill(bx, by, bx + fill, by + 4, d.matter() == 0 ? 0xFFFF5050 : 0xFFA98CFF);
            Component matter = Component.translatable("elysiumcore.panel.matter",
                    d.matter(), d.capacity(), d.modules().size(), d.slots());
            // Right-aligned by subtracting the text width from the panel's right margin.
            g.drawString(font, matter, left + W - 8 - font.width(matter), y, 0x9AA0B0, false);
            y += HEADER;

            for (int i = 0; i < d.modules().size(); i++) {
                // An id that byId does not resolve draws nothing but still uses up a row below, so
                // later rows stay level with the buttons init placed.
                ArmorModule m = ArmorModule.byId(d.modules().get(i));
                if (m != null) {
                    boolean on = d.enabled(i);
                    g.drawString(font, Component.translatable("item.elysiumcore." + m.itemName()),
                            left + 26, y + 1, on ? 0xB8BECC : 0x6A7080, false);
                    Component cost = Component.translatable("elysiumcore.module.cost_short",
                            ArmorModuleItem.fmt(m.cost), Component.translatable("elysiumcore.module.unit." + m.unit.key()));
                    // The cost ends 56 px from the right edge, which clears the 42 px button that
                    // starts 50 px in.
                    g.drawString(font, cost, left + W - 56 - font.width(cost), y + 1, 0x7A8090, false);
                }
                y += ROW;
            }
            if (d.modules().isEmpty()) {
                g.drawString(font, Component.translatable("elysiumcore.panel.empty_piece"),
                        left + 26, y + 1, 0x7A8090, false);
                y += ROW;
            }
            y += 4;
        }
        // any stays false only when no worn piece has slots; the message is wrapped to W - 20 and
        // drawn one line every 10 px.
        if (!any) {
            for (FormattedCharSequence line : font.split(Component.translatable("elysiumcore.panel.nothing"), W - 20)) {
                g.drawString(font, line, left + 10, y + 6, 0x9AA0B0, false);
                y += 10;
            }
        }
    }

    @Override
    public boolean keyPressed(int key, int scancode, int modifiers) {
        // Either the panel key or the inventory key closes the screen; returning true stops the
        // key from being handled further.
        if (ModuleControls.PANEL.matches(key, scancode)
                || Objects.requireNonNull(minecraft).options.keyInventory.matches(key, scancode)) {
            onClose();
            return true;
        }
        return super.keyPressed(key, scancode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the panel is open.
        return false;
    }
}
