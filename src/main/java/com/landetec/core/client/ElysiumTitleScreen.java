/*
 * Replaces the vanilla title screen with a custom one. Two event handlers swap any TitleScreen for
 * this class. init lays out a column of textured buttons right of center, below the logo. Each
 * frame, renderBackground draws a background scaled to cover the screen and shifted with the
 * mouse, plus a pulsing glow and rising sparks; render then draws the widgets, a fading logo, a
 * splash line and footer text. The fields openedAt, lastFrame, parX and parY carry timing and the
 * eased parallax offset from frame to frame. The nested ElysiumButton draws three plate styles
 * from one texture atlas and runs its Runnable when pressed.
 */
package com.landetec.core.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.SharedConstants;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.SplashRenderer;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.options.LanguageSelectScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.ModListScreen;
import net.neoforged.neoforge.internal.versions.neoforge.NeoForgeVersion;

/** Custom title screen with a parallax background, rising sparks and textured menu buttons. */
@EventBusSubscriber(modid = "elysiumcore", value = Dist.CLIENT)
public class ElysiumTitleScreen extends Screen {
    /**
     * Target of the rent button: shown on the confirmation screen and handed to the platform's URI
     * opener if the user accepts.
     */
    static final String ORDER_URL = "https://hosting.example/order?utm_source=minecraft&utm_medium=modpack&utm_campaign=title_modpack&utm_content=title_button";

    /**
     * Builds a texture location under textures/gui/title/ in the elysiumcore namespace and appends
     * .png, so "logo" becomes textures/gui/title/logo.png.
     */
    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("elysiumcore", "textures/gui/title/" + name + ".png");
    }

    private static final ResourceLocation BG = tex("background");
    private static final ResourceLocation LOGO = tex("logo");
    /**
     * Button atlas, sampled as 256x256: main plates start at v=0, small plates at v=80, tile
     * plates at v=60, and 16px icons in a row at v=144.
     */
    private static final ResourceLocation UI = tex("buttons");

    /** Background is 1920x1080; the glowing core sits at this fraction inside it. */
    private static final int BG_W = 1920, BG_H = 1080;
    /**
     * Kept as fractions so the glow follows the background at any draw size; for example, a
     * 2400-wide draw puts the core at x=750.
     */
    private static final float CORE_X = 600f / BG_W, CORE_Y = 400f / BG_H;

    private static final Component COPYRIGHT = Component.literal("Copyright Mojang AB. Do not distribute!");

    /**
     * Each spark is a float[5] holding x, y, upward speed in pixels per frame, age in frames, and
     * size in pixels (1 or 2).
     */
    private final List<float[]> sparks = new ArrayList<>();
    private final Random random = new Random();
    /**
     * Millisecond time of the first init; later init calls keep it, so the fade and drift do not
     * restart.
     */
    private long openedAt;
    private float parX, parY;
    /**
     * Time of the previous background frame; 0 means there was none yet, which makes the first
     * frame's dt 1 second.
     */
    private long lastFrame;
    /**
     * Picked once and kept across later init calls, so the splash does not change when this screen
     * is shown again.
     */
    private String splash;
    /**
     * Frame counter for devScreenshot; each check increments it only while its own condition
     * holds.
     */
    private int frames;

    public ElysiumTitleScreen() {
        super(Component.translatable("narrator.screen.title"));
    }

    /**
     * Lowest priority makes this run after other Opening handlers, so it sees their final choice.
     * Any TitleScreen, subclasses included, is replaced.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    static void onOpening(ScreenEvent.Opening event) {
        if (event.getNewScreen() instanceof TitleScreen) {
            event.setNewScreen(new ElysiumTitleScreen());
        }
    }

    /** Swaps in the custom screen whenever the vanilla title screen is showing outside a world. */
    @SubscribeEvent
    static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Checked on every client tick as a second path beside onOpening; the level check limits
        // the swap to when no world is loaded.
        if (mc.screen instanceof TitleScreen && mc.level == null) {
            mc.setScreen(new ElysiumTitleScreen());
        }
    }

    @Override
    protected void init() {
        // Set only on the first init, so returning here through setScreen(this) or a resize keeps
        // the original timing.
        if (openedAt == 0) openedAt = Util.getMillis();
        // The splash manager and its splash can both be null. The text is read out of the renderer
        // by splashText.
        if (splash == null && minecraft.getSplashManager() != null) {
            SplashRenderer renderer = minecraft.getSplashManager().getSplash();
            splash = renderer == null ? null : splashText(renderer);
        }

        // Centers the column at 70% of the width. Main buttons are at most 200 wide or 36% of the
        // width, and left centers button plus gap plus tile on colX. E.g. width 480: colX 336, bw
        // 172, left 336-98 = 238.
        int colX = (int) (width * 0.7f);
        int bw = Math.min(200, (int) (width * 0.36f));
        int tile = 20, gap = 4;
        int left = colX - (bw + gap + tile) / 2;
        // Buttons start 34 above the vertical center, but never less than 16 below the logo's
        // bottom edge.
        int top = Math.max(height / 2 - 34, logoBottom() + 16);
        Minecraft mc = minecraft;

        // Main rows are spaced 24 apart (20 tall plus a 4 gap); each addMain call also adds the
        // matching icon tile.
        addMain(left, top, bw, "menu.singleplayer", 0, () -> mc.setScreen(new SelectWorldScreen(this)), false);
        addMain(left, top + 24, bw, "menu.multiplayer", 1, () -> mc.setScreen(new JoinMultiplayerScreen(this)), false);
        addMain(left, top + 48, bw, "fml.menu.mods", 2, () -> mc.setScreen(new ModListScreen(this)), false);

        // Highlighted button that opens the server rental order page.
        ElysiumButton rent = addMain(left, top + 72, bw, "elysiumcore.title.rent", 3, this::openOrder, true);
        rent.setTooltip(Tooltip.create(Component.translatable("elysiumcore.title.rent.tooltip")));

        // The small row starts 32 below the rent row's top, which leaves 12px below that 20px
        // button.
        int row = top + 72 + 32;
        // Sized so two small buttons, the language tile and two gaps span the same width as a main
        // row: 2*small + 2*gap + tile = bw + gap + tile. E.g. bw 172 gives small 84, and
        // 84+4+84+4+20 = 196.
        int small = (bw + gap + tile - gap * 2 - tile) / 2;
        addRenderableWidget(new ElysiumButton(left, row, small, 20, Component.translatable("menu.options"), 4,
                ElysiumButton.Style.SMALL, () -> mc.setScreen(new OptionsScreen(this, mc.options)), false));
        addRenderableWidget(new ElysiumButton(left + small + gap, row, small, 20, Component.translatable("menu.quit"), 5,
                ElysiumButton.Style.SMALL, mc::stop, false));
        ElysiumButton lang = new ElysiumButton(left + 2 * small + 2 * gap, row, tile, tile,
                Component.translatable("options.language"), 6, ElysiumButton.Style.TILE,
                () -> mc.setScreen(new LanguageSelectScreen(this, mc.options, mc.getLanguageManager())), false);
        lang.setTooltip(Tooltip.create(Component.translatable("options.language")));
        addRenderableWidget(lang);
    }

    /**
     * Adds a MAIN plate and its TILE twin 4px to its right, sharing label, icon, action and
     * accent. Only the plate is returned, so the caller can attach a tooltip to it.
     */
    private ElysiumButton addMain(int x, int y, int w, String key, int icon, Runnable action, boolean accent) {
        ElysiumButton b = new ElysiumButton(x, y, w, 20, Component.translatable(key), icon,
                ElysiumButton.Style.MAIN, action, accent);
        addRenderableWidget(b);
        // A square icon tile beside each main button, doing the same action.
        addRenderableWidget(new ElysiumButton(x + w + 4, y, 20, 20, Component.translatable(key), icon,
                ElysiumButton.Style.TILE, action, accent));
        return b;
    }

    private int logoWidth() {
        // Half the screen width, capped at 440 pixels.
        return Math.min((int) (width * 0.5f), 440);
    }

    private int logoHeight() {
        // Keeps the source art's 512:96 aspect; width 440 gives 82 (42240/512 = 82.5, truncated).
        return logoWidth() * 96 / 512;
    }

    private int logoTop() {
        // Places the logo 18px above the default button top (height/2 - 34), never closer than 8px
        // to the top edge. When that clamp applies, init's logoBottom check pushes the buttons
        // down to match.
        return Math.max(8, height / 2 - 34 - 18 - logoHeight());
    }

    private int logoBottom() {
        return logoTop() + logoHeight();
    }

    private void openOrder() {
        // Shows a confirmation screen first. Whatever the answer, the callback returns to this
        // same instance, so timing, splash and sparks carry over.
        minecraft.setScreen(new ConfirmLinkScreen(open -> {
            if (open) Util.getPlatform().openUri(ORDER_URL);
            minecraft.setScreen(this);
        }, ORDER_URL, true));
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        long now = Util.getMillis();
        float t = (now - openedAt) / 1000f;
        // Seconds since the last frame, capped at 0.25 so a long stall cannot make the parallax
        // jump.
        float dt = lastFrame == 0 ? 1f : Math.min(0.25f, (now - lastFrame) / 1000f);
        lastFrame = now;

        // Cover every pixel at 16:9, then parallax with mouse + idle drift.
        float scale = Math.max((width + 24f) / BG_W, (height + 24f) / BG_H);
        int w = (int) (BG_W * scale), h = (int) (BG_H * scale);
        // The cursor at the center gives 0, and at the right edge gives -4px, so the image moves
        // opposite to the cursor; vertically the range is ±2.5px.
        float targetX = ((float) mouseX / Math.max(1, width) - 0.5f) * -8f;
        float targetY = ((float) mouseY / Math.max(1, height) - 0.5f) * -5f;
        // At 60 fps, dt is about 0.0167, so ease is about 0.049 of the remaining distance per
        // frame.
        float ease = 1f - (float) Math.exp(-dt * 3.0); // exponential smoothing — frame-rate independent
        parX += (targetX - parX) * ease;
        parY += (targetY - parY) * ease;
        // The 12px margin on each side covers the largest shifts: 4+3 px horizontally and 2.5+2 px
        // vertically.
        float ox = (width - w) / 2f + parX + Mth.sin(t * 0.25f) * 3f;
        float oy = (height - h) / 2f + parY + Mth.cos(t * 0.2f) * 2f;

        // The translation lets the glow below use the background's own coordinates, so it moves
        // with the image.
        g.pose().pushPose();
        g.pose().translate(ox, oy, 0);
        g.blit(BG, 0, 0, w, h, 0, 0, BG_W, BG_H, BG_W, BG_H);

        // Pulsing glow layered around the core.
        int cx = (int) (w * CORE_X), cy = (int) (h * CORE_Y);
        // pulse runs from 0 to 1; the glow radius swings between 16% and 18% of the drawn
        // background height.
        float pulse = 0.5f + 0.5f * Mth.sin(t * 1.6f);
        int r = (int) (h * (0.16f + 0.02f * pulse));
        // Draws six overlapping squares from the largest to the smallest. Alpha rises toward the
        // center and the layers add up: at full pulse the outer square gets 16*1/6 = 2 and the
        // inner one 16.
        for (int i = 6; i >= 1; i--) {
            int rr = r * i / 6;
            int a = (int) (6 + 10 * pulse) * (7 - i) / 6;
            g.fill(cx - rr, cy - rr, cx + rr, cy + rr, (a << 24) | 0xA98CFF);
        }
        g.pose().popPose();

        // Sparks rising from the bottom of the left part of the screen.
        if (sparks.size() < 70 && random.nextFloat() < 0.6f) {
            sparks.add(new float[]{random.nextFloat() * width * 0.62f, height + 4, 0.25f + random.nextFloat() * 0.6f, 0,
                    random.nextFloat() < 0.2f ? 2 : 1});
        }
        // Runs backwards so that remove(i) does not skip an element. Movement is applied per frame
        // rather than scaled by dt.
        for (int i = sparks.size() - 1; i >= 0; i--) {
            float[] s = sparks.get(i);
            s[1] -= s[2];
            // Horizontal sway uses y plus the list index as its phase, so neighbouring sparks sway
            // differently.
            s[0] += Mth.sin((s[1] + i) * 0.03f) * 0.2f;
            s[3]++;
            // A spark is dropped once it is above the top edge or after 900 frames.
            if (s[1] < -4 || s[3] > 900) {
                sparks.remove(i);
                continue;
            }
            // Fades in over the first 40 frames and fades out across the upper half of the screen.
            // E.g. height 480, y 120, age 100: 1 * 0.5 * 220 = 110.
            int alpha = (int) (Mth.clamp(s[3] / 40f, 0, 1) * Mth.clamp(s[1] / (height * 0.5f), 0, 1) * 220);
            // Size-2 sparks use the first color and size-1 sparks the second; alpha goes into the
            // top byte of the ARGB value.
            int color = (s[4] > 1 ? 0xF2BB7E : 0xC8B4FF) | (alpha << 24);
            g.fill((int) s[0], (int) s[1], (int) (s[0] + s[4]), (int) (s[1] + s[4]), color);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Logo and splash fade in over 900 ms, counted from openedAt.
        float fade = Mth.clamp((Util.getMillis() - openedAt) / 900f, 0f, 1f);
        super.render(g, mouseX, mouseY, partialTick);

        int lw = logoWidth(), lh = logoHeight();
        // The logo is centered on the same 70% column as the buttons.
        int lx = (int) (width * 0.7f) - lw / 2, ly = logoTop();
        RenderSystem.enableBlend();
        // The tint alpha applies to the following blit and is reset right after, so later drawing
        // is not faded.
        g.setColor(1f, 1f, 1f, fade);
        g.blit(LOGO, lx, ly, lw, lh, 0, 0, 512, 96, 512, 96);
        g.setColor(1f, 1f, 1f, 1f);

        if (splash != null) {
            g.pose().pushPose();
            // Pulses between 1.07 and 1.15; because of the absolute value, the cycle repeats every
            // 500 ms.
            float s = 1.15f - Mth.abs(Mth.sin(Util.getMillis() % 1000L / 1000.0f * ((float) Math.PI * 2.0f)) * 0.08f);
            // The splash is centered on its anchor, so only half its scaled width has to fit
            // between the anchor and a point 6px from the right edge.
            s = Math.min(s, (width - (lx + lw * 0.8f) - 6f) * 2f / Math.max(1, font.width(splash)));
            g.pose().translate(lx + lw * 0.8f, ly + lh * 0.86f, 0);
            g.pose().mulPose(Axis.ZP.rotationDegrees(-14f));
            g.pose().scale(s, s, s);
            // Frames whose alpha would fall below 4 are skipped, because Font's color handling
            // treats such low alpha as fully opaque.
            if ((int) (fade * 255) >= 4) g.drawCenteredString(font, splash, 0, -8, 0xFFFF00 | ((int) (fade * 255) << 24));
            g.pose().popPose();
        }

        String version = "Elysium - Minecraft " + SharedConstants.getCurrentVersion().getName()
                + " - NeoForge " + NeoForgeVersion.getVersion();
        g.drawString(font, version, 4, height - 10, 0xFFB8BECC);
        // Right-aligned with a 4px margin, on the same baseline as the version string.
        g.drawString(font, COPYRIGHT, width - font.width(COPYRIGHT) - 4, height - 10, 0xFF7A8090);
        devScreenshot();
    }

    /**
     * While any of the listed Dev flags is active, the 40th counted frame calls
     * DevLairShot.startWorld. When ELYSIUM_TITLESHOT is set, the 120th counted frame saves
     * elysium_title.png, and the callback stops the client on the main thread.
     */
    private void devScreenshot() {
        if ((DevLairShot.active() || DevMonumentShot.active() || DevPonderShot.active()
                || DevBookShot.active() || DevFtbCheck.active() || DevJeiShot.active()
                || DevVfxShot.active() || DevBossShot.active() || DevLockShot.active()) && ++frames == 40)
            DevLairShot.startWorld(minecraft, this);
        if (System.getenv("ELYSIUM_TITLESHOT") != null && ++frames == 120) {
            Screenshot.grab(minecraft.gameDirectory, "elysium_title.png", minecraft.getMainRenderTarget(),
                    msg -> minecraft.execute(minecraft::stop));
        }
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Returns the value of the first declared String field, in the order getDeclaredFields reports
     * them. Returns null when there is no such field or when reading it throws.
     */
    private static String splashText(Object splashRenderer) {
        try {
            for (Field f : splashRenderer.getClass().getDeclaredFields()) {
                if (f.getType() == String.class) {
                    f.setAccessible(true);
                    return (String) f.get(splashRenderer);
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /** Textured menu button: a wide plate, a small plate or a square icon tile. */
    static final class ElysiumButton extends AbstractButton {
        /**
         * Index into the 16px icon row at v=144; icon 3 samples u=48.
         */
        private final int icon;
        private final Style style;
        private final Runnable action;
        /**
         * Accent plates use their own text colors, and accent tiles are always drawn highlighted.
         */
        private final boolean accent;

        enum Style { MAIN, SMALL, TILE }

        ElysiumButton(int x, int y, int w, int h, Component label, int icon, Style style, Runnable action,
                      boolean accent) {
            super(x, y, w, h, label);
            this.icon = icon;
            this.style = style;
            this.action = action;
            this.accent = accent;
        }

        @Override
        public void onPress() {
            action.run();
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // Accent tiles count as hot even when not hovered or focused.
            boolean hot = isHoveredOrFocused() || (accent && style == Style.TILE);
            RenderSystem.enableBlend();
            if (style == Style.TILE) {
                // Square plate; accent tiles always use the highlighted plate.
                g.blit(UI, getX(), getY(), hot ? 20 : 0, 60, 20, 20, 256, 256);
                // The 16px icon is inset 2px so it sits centered on the 20px tile.
                g.blit(UI, getX() + 2, getY() + 2, icon * 16, 144, 16, 16, 256, 256);
                return;
            }
            // Each state uses its own 20px row: MAIN at v 0/20/40 and SMALL at 80/100/120 for
            // normal/hot/disabled; a hovered small button samples v=100.
            int v = (style == Style.MAIN ? 0 : 80) + (!active ? 40 : hot ? 20 : 0);
            // Source plate widths in the atlas: 200 for MAIN, 98 for SMALL.
            int srcW = style == Style.MAIN ? 200 : 98;
            nineSlice(g, getX(), getY(), width, height, v, srcW);

            // A disabled look takes precedence, then accent colors, then the hover brightening.
            int text = !active ? 0xFF7A8090
                    : accent ? (hot ? 0xFFFFE7A8 : 0xFFF2BB7E)
                    : hot ? 0xFFFFFFFF : 0xFFE2D8FF;
            Font font = Minecraft.getInstance().font;
            // Shrinks the label to leave 7px padding on each side; a 100-wide button with a 120px
            // label gets fit (100-14)/120, about 0.72.
            float fit = Math.min(1f, (width - 14f) / Math.max(1, font.width(getMessage())));
            g.pose().pushPose();
            // Moving up 4*fit centers an 8px glyph height after scaling.
            g.pose().translate(getX() + width / 2f, getY() + height / 2f - 4f * fit, 0);
            g.pose().scale(fit, fit, 1f);
            g.drawCenteredString(font, getMessage(), 0, 0, text);
            g.pose().popPose();
        }

        /** Draws 6px end caps and repeats the middle section of the plate between them. */
        private static void nineSlice(GuiGraphics g, int x, int y, int w, int h, int v, int srcW) {
            int edge = 6;
            g.blit(UI, x, y, 0, v, edge, h, 256, 256);                    // left cap
            // Steps by the source middle width (srcW - 12) and trims the last piece to end where
            // the right cap begins. E.g. w=84, srcW=98: one piece of 72 at dx 6, then the right
            // cap at x+78 from u=92.
            for (int dx = edge; dx < w - edge; dx += srcW - 2 * edge) {   // repeated middle
                int seg = Math.min(srcW - 2 * edge, w - edge - dx);
                g.blit(UI, x + dx, y, edge, v, seg, h, 256, 256);
            }
            g.blit(UI, x + w - edge, y, srcW - edge, v, edge, h, 256, 256); // right cap
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            // Narrates the button as a standard button, using its message.
            this.defaultButtonNarrationText(output);
        }
    }
}
