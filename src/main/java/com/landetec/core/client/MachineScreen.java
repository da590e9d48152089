package com.landetec.core.client;

import com.landetec.core.synth.MachineMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * Skeleton shared by every machine screen: the 176x166 frame, the energy bar,
 * the arrow-shaped progress and the hover tooltips. Subclasses provide the
 * texture name, their live values, the slot hints and any further tooltips.
 */
public abstract class MachineScreen<T extends MachineMenu> extends AbstractContainerScreen<T> {

    /**
     * Text colours, given as 0xRRGGBB.
     */
    protected static final int TITLE = 0xE2D8FF;
    protected static final int TEXT = 0xB8BECC;
    protected static final int DIM = 0x7A8090;
    protected static final int WARN = 0xFF7A7A;
    protected static final int GOOD = 0xB39CFF;

    protected final ResourceLocation texture;

    /**
     * The name selects textures/gui/<name>.png in the elysiumcore namespace.
     */
    protected MachineScreen(T menu, Inventory inv, Component title, String name) {
        super(menu, inv, title);
        this.texture = ResourceLocation.fromNamespaceAndPath("elysiumcore",
                "textures/gui/" + name + ".png");
        this.imageWidth = 176;
        this.imageHeight = 166;
    }

    @Override
    protected void init() {
        super.init();
        // Centres the title across the frame. A title 60 px wide starts at x 58.
        titleLabelX = (imageWidth - font.width(title)) / 2;
        titleLabelY = 5;
    }

    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // The sheet is 256x256 with the frame in its top-left 176x166. The energy fill and arrows
        // sit to the right of the frame.
        g.blit(texture, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);
    }

    /** Labels are drawn relative to the frame, i.e. in frame coordinates. */
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, titleLabelX, titleLabelY, TITLE, false);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // A custom tooltip replaces the vanilla item tooltip, so the two are never shown together.
        List<Component> tip = tooltipAt(mouseX - leftPos, mouseY - topPos);
        if (tip != null) {
            g.renderComponentTooltip(font, tip, mouseX, mouseY);
        } else {
            renderTooltip(g, mouseX, mouseY);
        }
    }

    /** Additional hover tooltips (frame-relative coordinates); null = nothing. */
    protected List<Component> tooltipAt(int x, int y) {
        // This is the same 12x52 rectangle that drawEnergy fills.
        if (hasEnergy() && in(x, y, 156, 19, 12, 52)) {
            List<Component> tip = new ArrayList<>();
            tip.add(Component.translatable("elysiumcore.gui.energy").withStyle(ChatFormatting.LIGHT_PURPLE));
            tip.add(Component.literal(fe(energy()) + " / " + fe(energyMax()) + " FE")
                    .withStyle(ChatFormatting.GRAY));
            return tip;
        }
        // A hint appears only with nothing on the cursor, over an empty slot that belongs to the
        // machine (index below machineSlots()). Player inventory slots never show one.
        if (menu.getCarried().isEmpty() && hoveredSlot != null && !hoveredSlot.hasItem()
                && hoveredSlot.index < menu.machineSlots()) {
            Component hint = slotHint(hoveredSlot);
            if (hint != null) return List.of(hint);
        }
        return null;
    }

    protected abstract int energy();

    protected boolean hasEnergy() { return true; }

    protected abstract int energyMax();

    /** Greyed hint inside an empty machine slot; null = no hint. */
    protected abstract Component slotHint(Slot slot);

    /** The 12x52 energy bar, filled up from the bottom of its track. */
    protected void drawEnergy(GuiGraphics g) {
        // For example, 4 000 000 of 16 000 000 gives 13 px. The max(1) guards against a zero
        // maximum. The fill is taken from column 176 with its bottom at v 72, so the lower part of
        // the strip lines up with the bottom of the track.
        int h = (int) Math.round(52.0 * energy() / Math.max(1, energyMax()));
        if (h > 0) {
            g.blit(texture, leftPos + 156, topPos + 19 + 52 - h, 176, 72 - h, 12, h, 256, 256);
        }
    }

    /** Arrow-shaped progress revealed left to right, fraction in [0,1]. */
    protected void drawArrow(GuiGraphics g, float fraction, int u, int v) {
        // The fraction is clamped first, so 0.5 gives 12 px and anything at or below 0 draws
        // nothing.
        int w = Math.round(24 * Math.max(0f, Math.min(1f, fraction)));
        if (w > 0) g.blit(texture, leftPos + 79, topPos + 37, u, v, w, 17, 256, 256);
    }

    /** Label shrunk to fit maxWidth, kept vertically centred on its line. */
    protected void drawFit(GuiGraphics g, Component text, int x, int y, int maxWidth, int color) {
        // The scale never exceeds 1, and max(1) covers empty text. A 200 px label fitted into 144
        // px gets a scale of 0.72.
        float scale = Math.min(1f, (float) maxWidth / Math.max(1, font.width(text)));
        g.pose().pushPose();
        // Shrunk text is moved down by half its lost height on an 8 px line. At scale 0.72 that is
        // 1.12 px.
        g.pose().translate(x, y + (1f - scale) * 4f, 0f);
        g.pose().scale(scale, scale, 1f);
        g.drawString(font, text, 0, 0, color, false);
        g.pose().popPose();
    }

    protected static boolean in(int x, int y, int rx, int ry, int rw, int rh) {
        // The rectangle is half-open: rx + rw and ry + rh lie outside it.
        return x >= rx && y >= ry && x < rx + rw && y < ry + rh;
    }

    protected static String fe(long v) {
        // Groups thousands with spaces in place of commas, so 16000000 becomes "16 000 000" where
        // the locale groups with commas.
        return String.format("%,d", v).replace(',', ' ');
    }
}
