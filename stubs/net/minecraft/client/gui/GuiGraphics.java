// Stand-in for Minecraft's GuiGraphics: 2D draw calls draw nothing, but the text, items and blitted textures asked for are kept in order.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class GuiGraphics {
    /** Every string drawn (labels, button messages, tooltip lines), in drawing order. */
    public final List<String> texts = new ArrayList<>();
    /** Every item stack drawn, in drawing order. */
    public final List<ItemStack> items = new ArrayList<>();
    /** The texture of every blit, in drawing order. */
    public final List<ResourceLocation> blits = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    public PoseStack pose() {
        return pose;
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(text);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.text(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void drawWordWrap(Font font, Component text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.split(text, width)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    /**
     * The position is ignored and only the line strings are kept, while the game's GuiGraphics
     * draws the lines in a framed tooltip box near (x, y).
     */
    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) {
        for (Component line : lines) texts.add(line.getString());
    }

    /** An item's tooltip as the game shows it: the stack's tooltip lines for the client's level and player. */
    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        Minecraft minecraft = Minecraft.getInstance();
        renderComponentTooltip(font, stack.getTooltipLines(Item.TooltipContext.of(minecraft.level), minecraft.player, TooltipFlag.NORMAL), x, y);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        items.add(stack);
    }

    public void renderFakeItem(ItemStack stack, int x, int y) {
        items.add(stack);
    }

    /**
     * Nothing is filled, where the game's GuiGraphics paints the coloured rectangle between the
     * two corners.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
    }

    /**
     * No colour is kept, so later draws are not tinted, unlike the game's GuiGraphics, which sets
     * the shader colour for what follows.
     */
    public void setColor(float r, float g, float b, float a) {
    }

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height, int texWidth, int texHeight) {
        blits.add(texture);
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth,
            int vHeight, int texWidth, int texHeight) {
        blits.add(texture);
    }
}
