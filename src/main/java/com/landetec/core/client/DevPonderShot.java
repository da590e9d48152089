/*
 * Takes screenshots of Ponder scenes in a client. Once a level and player have been present for
 * 200 ticks, next() opens the Ponder UI for the first SCENES entry, and onTick saves one shot at
 * each AT tick. When timer passes the last AT tick plus ten, next() resets timer and opens the
 * following scene, and after the last scene the client stops.
 */
package com.landetec.core.client;

import com.landetec.core.ElysiumCore;

import net.createmod.catnip.gui.ScreenOpener;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Dev-only Ponder capture driver. With {@code ELYSIUM_PONDERSHOT} set, opens the
 * Ponder UI for each listed scene in turn with screenshots at fixed ticks.
 */
@EventBusSubscriber(modid = "elysiumcore", value = Dist.CLIENT)
public final class DevPonderShot {

    private static final String ENV = System.getenv("ELYSIUM_PONDERSHOT");
    /**
     * Each name is an item path in the elysiumcore namespace; the stack for that item picks the
     * Ponder scenes shown.
     */
    private static final String[] SCENES = {
            "core_analyzer", "core_crucible", "core_synthesizer",
            "elysium_monument", "module_bench", "matter_charger"};
    private static final int[] AT = {60, 200, 340, 480, 620};

    /**
     * scene -1 means no Ponder UI has been opened yet; timer counts the warm-up ticks until then.
     */
    private static int scene = -1, timer;

    private DevPonderShot() {}

    public static boolean active() {
        return ENV != null;
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        if (!active()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        mc.options.pauseOnLostFocus = false;
        timer++;
        if (scene < 0) {
            if (timer < 200) return;
            next(mc);
            return;
        }
        // Shot i of the current scene is saved at AT[i], e.g. ponder_core_crucible_2.png at tick
        // 340.
        for (int i = 0; i < AT.length; i++)
            if (timer == AT[i]) Screenshot.grab(mc.gameDirectory,
                    "ponder_" + SCENES[scene] + "_" + i + ".png", mc.getMainRenderTarget(), c -> {});
        // Each scene stays open for 631 ticks, one tick past 620 + 10.
        if (timer > AT[AT.length - 1] + 10) next(mc);
    }

    private static void next(Minecraft mc) {
        timer = 0;
        // Pre-increment, so the first call moves from -1 to index 0.
        if (++scene >= SCENES.length) { mc.stop(); return; }
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("elysiumcore", SCENES[scene])));
        ElysiumCore.LOGGER.info("[pondershot] {}", SCENES[scene]);
        ScreenOpener.open(PonderUI.of(stack));
    }
}
