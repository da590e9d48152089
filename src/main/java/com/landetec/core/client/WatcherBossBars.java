package com.landetec.core.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;

/**
 * Styled boss bars for the watchers, driven entirely by the vanilla
 * translatable name: <em>elysiumcore.&lt;id&gt;.bar</em> with args
 * (name, percent) renders the themed bar instead of the default one;
 * the Elysium Guardian bar gets the guardian style from its entity
 * name. The default bar is canceled client-side via
 * {@link CustomizeGuiOverlayEvent.BossEventProgress}.
 */
@EventBusSubscriber(modid = "elysiumcore", value = Dist.CLIENT)
public final class WatcherBossBars {
    /**
     * Fields: the texture, the fractions (0..1) where tick marks sit, whether a gauge strip is
     * drawn under the bar, the ARGB name colour, and whether the fill is split into five age rows
     * on a 96 px tall texture.
     */
    private record Style(net.minecraft.resources.ResourceLocation texture,
            float[] marks, boolean gauge, int nameColor, boolean ages) {}

    /**
     * Keyed by the id that idOf returns. An id with no entry keeps the default bar.
     */
    private static final Map<String, Style> STYLES = new HashMap<>();
    // Eased trail value per bar (the "damage" pulse that lags the real HP).
    private static final Map<UUID, Float> TRAIL = new HashMap<>();

    static {
        style("clockmaker", new float[]{0.5f}, false, 0xFFF2D58A);
        style("steam_ram", new float[]{0.5f}, true, 0xFFFF9A7A);
        style("copper_shepherd", new float[]{0.5f}, false, 0xFF9CE8FF);
        style("smelter", new float[]{0.66f, 0.33f}, true, 0xFFFFC060);
        style("observer", new float[]{0.66f, 0.33f}, false, 0xFFD8C8FF);
        STYLES.put("guardian", new Style(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                "elysiumcore", "textures/gui/bossbar/elysium_guardian.png"),
                new float[]{0.2f, 0.4f, 0.6f, 0.8f}, false, 0xFFE8D8FF, true));
    }

    private static void style(String id, float[] marks, boolean gauge, int color) {
        STYLES.put(id, new Style(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                "elysiumcore", "textures/gui/bossbar/" + id + ".png"), marks, gauge, color, false));
    }

    private WatcherBossBars() {}

    /**
     * Maps a bar name to a style key, for example "elysiumcore.smelter.bar" to "smelter". The
     * guardian key is checked before the generic entity prefix, which would otherwise yield
     * "elysium_guardian". Returns null for non-translatable names or other keys.
     */
    private static String idOf(net.minecraft.network.chat.Component name) {
        if (name.getContents() instanceof TranslatableContents tc) {
            String key = tc.getKey();
            if (key.equals("entity.elysiumcore.elysium_guardian")) {
                return "guardian";
            }
            if (key.startsWith("entity.elysiumcore.")) {
                return key.substring("entity.elysiumcore.".length());
            }
            if (key.startsWith("elysiumcore.") && key.endsWith(".bar")) {
                return key.substring("elysiumcore.".length(), key.length() - ".bar".length());
            }
        }
        return null;
    }

    @SubscribeEvent
    public static void onBar(CustomizeGuiOverlayEvent.BossEventProgress event) {
        LerpingBossEvent bar = event.getBossEvent();
        String id = idOf(bar.getName());
        Style style = id != null ? STYLES.get(id) : null;
        // Returning without cancelling leaves the default bar drawn.
        if (style == null) {
            return;
        }
        event.setCanceled(true);
        var g = event.getGuiGraphics();
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        int x = event.getX();
        int y = event.getY() + 2;
        float progress = bar.getProgress();

        // Eased trail: jumps up with the progress, then drains by a fraction
        // of the remaining gap each frame (with a minimum step).
        float trail = TRAIL.getOrDefault(bar.getId(), progress);
        // Trail 0.8 against progress 0.5 drains by max(0.0015, 0.3 * 0.04) = 0.012 to 0.788. The
        // step is taken per render call, so the drain speed follows the frame rate. An overshoot
        // below progress snaps back on the next call.
        trail = trail < progress
                ? progress : trail - Math.max(0.0015f, (trail - progress) * 0.04f);
        TRAIL.put(bar.getId(), trail);

        // Name and optional gauge value parsed from the (name, percent) args.
        net.minecraft.network.chat.Component name = bar.getName();
        Float gauge = null;
        // Age-style bars skip argument parsing and show their name unchanged. Fewer than two args
        // also leaves the name as is.
        if (!style.ages() && name.getContents() instanceof TranslatableContents tc
                && tc.getKey().endsWith(".bar") && tc.getArgs().length >= 2) {
            Object n = tc.getArgs()[0];
            Object v = tc.getArgs()[1];
            name = n instanceof net.minecraft.network.chat.Component c
                    ? c : net.minecraft.network.chat.Component.literal(String.valueOf(n));
            // Gauge bars fill by the value percent, not the entity health.
            try {
                // "42.5" gives 0.425. A non-numeric value leaves gauge null, so no strip is drawn.
                gauge = Float.parseFloat(String.valueOf(v instanceof net.minecraft.network.chat.Component c
                        ? c.getString() : v)) / 100f;
            } catch (NumberFormatException ignored) {
            }
        }
        // 91 is half the 182 px bar width, which centres the name over the bar.
        g.drawString(font, name,
                x + 91 - font.width(name) / 2, y - 11, style.nameColor(), true);

        // The ages texture is 96 px tall; the others are 256x64.
        int texH = style.ages() ? 96 : 64;
        // The frame is 222 px wide and starts 20 px left of the fill, so it overhangs both ends.
        g.blit(style.texture(), x - 20, y - 8, 0, 0, 222, 24, 256, texH);

        int w = Math.round(182 * progress);
        int tw = Math.round(182 * trail);
        if (tw > w) {
            // Damage trail between the current fill and the eased value.
            g.fill(x + w, y, x + tw, y + 8, 0xC0FFF4E0);
        }

        // This cycles 0..31 with game time. Subtracting it from u scrolls the pattern one pixel
        // per tick. With no level the scroll stays at 0.
        int scroll = (int) ((mc.level != null ? mc.level.getGameTime() : 0) % 32);
        if (style.ages()) {
            // Segmented fill, each age its own texture row (rows 32-72).
            for (int s = 0; s < 5; s++) {
                // Segment edges fall at 0, 36, 73, 109, 146 and 182. s1 is clipped to the fill
                // width, so the segment holding the fill edge is drawn partly.
                int s0 = Math.round(182 * s / 5f);
                int s1 = Math.min(w, Math.round(182 * (s + 1) / 5f));
                if (s1 <= s0) {
                    continue;
                }
                int age = 5 - s; // leftmost segment = highest age
                // Adding s0 % 32 keeps the scrolling pattern continuous across segment edges. Age
                // 1 uses row 32 and age 5 uses row 64.
                g.blit(style.texture(), x + s0, y, 32 - scroll + s0 % 32,
                        32 + (age - 1) * 8, s1 - s0, 8, 256, texH);
            }
        } else if (w > 0) {
            // Scrolling fill on the filled segment only (texture row 32).
            g.blit(style.texture(), x, y, 32 - scroll, 32, w, 8, 256, 64);
        }

        for (float m : style.marks()) {
            int mx = x + Math.round(182 * m);
            // A mark turns solid once progress passes it.
            g.fill(mx, y - 1, mx + 1, y + 9, progress > m ? 0xFFFFFFFF : 0x80FFFFFF);
        }

        // Gauge strip below the bar, driven by the parsed value; flashes
        // when above 85%.
        if (style.gauge() && gauge != null) {
            // The value is clamped, so readings above 100% still fill only to the bar width.
            float temp = Math.max(0f, Math.min(1f, gauge));
            int gw = Math.round(182 * temp);
            // The flash toggles every 4 game ticks.
            boolean hot = temp > 0.85f && mc.level != null && mc.level.getGameTime() / 4 % 2 == 0;
            if (gw > 0) {
                // Gauge fill from texture row 44.
                g.blit(style.texture(), x, y + 11, 0, 44, gw, 3, 256, 64);
            }
            if (hot) {
                g.fill(x, y + 11, x + gw, y + 14, 0x80FFFFFF); // flash
            }
            String pct = Math.round(temp * 100) + "%";
            // The percent is placed 6 px right of the centred name.
            g.drawString(font, pct,
                    x + 91 + font.width(name) / 2 + 6, y - 11,
                    hot ? 0xFFFFFFFF : 0xFFFFA060, true);
        }
        // This is the vertical space reserved before the next bar. Gauge bars need the most
        // because their strip extends to y + 14.
        event.setIncrement(style.gauge() ? 30 : style.ages() ? 28 : 27);
    }
}
