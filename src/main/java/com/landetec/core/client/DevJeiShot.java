package com.landetec.core.client;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Dev-only JEI screenshots, run once a world has loaded. Opens each page through {@link #open},
 * saves a screenshot of it and stops the client after the last one. Enabled by the
 * ELYSIUM_JEISHOT environment variable.
 */
@EventBusSubscriber(modid = "elysiumcore", value = Dist.CLIENT)
public final class DevJeiShot {
    private DevJeiShot() {}

    private static final String ENV = System.getenv("ELYSIUM_JEISHOT");

    /** Opens the given page. While null, nothing is shot. */
    public static Consumer<Integer> open;

    public static final int PAGES = 4;

    /**
     * -1 means no page has been opened yet.
     */
    private static int page = -1;
    private static int timer;

    public static boolean active() { return ENV != null; }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        if (!active()) return;
        Minecraft mc = Minecraft.getInstance();
        // The timer only advances once something has set open.
        if (mc.level == null || mc.player == null || open == null) return;
        mc.options.pauseOnLostFocus = false;
        timer++;
        // First page waits for init and chunk load; every page after gets a short settle.
        if (page < 0 && timer < 200) return;
        // Each page is shot 40 ticks after opening and left at tick 51, so about 51 ticks a page.
        if (page >= 0 && timer == 40)
            Screenshot.grab(mc.gameDirectory, "jei_" + page + ".png", mc.getMainRenderTarget(), msg -> {});
        if (page >= 0 && timer <= 50) return;
        timer = 0;
        // Pages run 0 to PAGES-1; reaching PAGES stops the client instead of opening another.
        if (++page >= PAGES) mc.stop();
        else open.accept(page);
    }
}
