/*
 * Runs a scripted capture in a singleplayer world when ELYSIUM_VFXSHOT is set. A client-tick
 * counter triggers each step at a fixed count. World changes are queued onto the integrated
 * server's thread, and screenshots are grabbed on the client in the gaps between them. The
 * shepherd field carries the boss from the task at 170 to those at 252 and 290, so that order must
 * hold.
 */
package com.landetec.core.client;

import com.landetec.core.watcher.Clockmaker;
import com.landetec.core.watcher.CopperShepherd;
import com.landetec.core.watcher.Decals;
import com.landetec.core.watcher.WatcherBoss;
import com.landetec.core.watcher.Watchers;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** DEV. Dev client only: when the ELYSIUM_VFXSHOT env var is set, builds a test arena, spawns boss VFX on
 *  fixed ticks, takes screenshots and then quits the game. Without the env var it is inert. */
@EventBusSubscriber(modid = "elysiumcore", value = Dist.CLIENT)
public final class DevVfxShot {

    /**
     * Read once when the class loads; only whether it is null matters, and the value itself is
     * never used.
     */
    private static final String ENV = System.getenv("ELYSIUM_VFXSHOT");

    private DevVfxShot() {
    }

    public static boolean active() {
        return ENV != null;
    }

    /**
     * Counts only ticks that pass the world and server check, so tick 100 means 100 ticks after
     * both exist.
     */
    private static int timer;
    private static CopperShepherd shepherd;

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post e) {
        if (!active()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || mc.getSingleplayerServer() == null) return;
        // Stops the game from pausing when the window loses focus, which would freeze the queued
        // server work during an unattended run.
        mc.options.pauseOnLostFocus = false;
        timer++;
        // phase 0 @100: arena + decal fan
        if (timer == 100) {
            // Queued rather than run at once, so the blocks and decals land a little later; the
            // first screenshot waits 60 ticks for them.
            mc.getSingleplayerServer().execute(() -> {
                ServerLevel level = mc.getSingleplayerServer().overworld();
                // Takes the first entry in the player list, which is the local player in
                // singleplayer.
                ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayers().get(0);
                // The arena sits 30 blocks above the player. It is 37 by 25 blocks, with x from
                // -18 to 18 and z from -2 to 22, and has a floor at -1 and three cleared layers
                // above it.
                BlockPos o = p.blockPosition().offset(0, 30, 0);
                for (int x = -18; x <= 18; x++)
                    for (int z = -2; z <= 22; z++) {
                        level.setBlockAndUpdate(o.offset(x, -1, z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
                        for (int y = 0; y < 3; y++) level.setBlockAndUpdate(o.offset(x, y, z), Blocks.AIR.defaultBlockState());
                    }
                p.getAbilities().mayfly = true;
                p.getAbilities().flying = true;
                p.onUpdateAbilities();
                // Puts the player 14 blocks above the floor and 2 blocks before its z edge. Yaw 0
                // faces +Z and pitch 62 looks down toward the fan centre, 10 blocks ahead.
                p.teleportTo(level, o.getX() + 0.5, o.getY() + 14, o.getZ() - 2, 0f, 62f);
                // Decal fan: one tint per direction, a line plus an end disc each.
                Vec3 fanCentre = Vec3.atBottomCenterOf(o).add(0, 0, 10);
                Vec3[] dirs = {new Vec3(1, 0, 0), new Vec3(-1, 0, 0), new Vec3(0, 0, 1), new Vec3(0, 0, -1), new Vec3(1, 0, 1), new Vec3(-1, 0, 1)};
                Decals.Tint[] tints = {Decals.Tint.RED, Decals.Tint.BLUE, Decals.Tint.GOLD, Decals.Tint.TOXIC, Decals.Tint.STEAM, Decals.Tint.FIRE};
                for (int i = 0; i < dirs.length; i++) {
                    Decals.line(level, p, "dir" + i, fanCentre, dirs[i], 6.0, 1.6, tints[i], 2000);
                    // The line is normalized first, so a diagonal such as (1,0,1), whose length is
                    // about 1.41, still puts its disc 7.2 blocks out, just past the 6.0 line.
                    Decals.disc(level, p, "dirend" + i, fanCentre.add(dirs[i].normalize().scale(7.2)), 0.8, tints[i], 2000);
                }
            });
        }
        if (timer == 160) Screenshot.grab(mc.gameDirectory, "vfx_0.png", mc.getMainRenderTarget(), msg -> {});
        // Phase 1: shepherd fight.
        if (timer == 170) {
            mc.getSingleplayerServer().execute(() -> {
                ServerLevel level = mc.getSingleplayerServer().overworld();
                ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayers().get(0);
                //remove nearby display entities left over from the decal fan
                for (Display d : level.getEntitiesOfClass(Display.class, p.getBoundingBox().inflate(60))) d.discard();
                // With the player still at the teleport point, this resolves to the floor level
                // and 8 blocks into the arena.
                BlockPos heart = BlockPos.containing(p.getX(), p.getY() - 14, p.getZ() + 10);
                shepherd = WatcherBoss.awaken(Watchers.COPPER_SHEPHERD.get(), level, heart, Vec3.atBottomCenterOf(heart));
                shepherd.forceFight();
                shepherd.setNoAi(false);
                shepherd.setMagnet(1, 0);
            });
        }
        if (timer == 250) Screenshot.grab(mc.gameDirectory, "vfx_1.png", mc.getMainRenderTarget(), msg -> {});
        // Advance the magnet state mid-fight
        if (timer == 252) mc.getSingleplayerServer().execute(() -> shepherd.setMagnet(1, 139));
        if (timer == 268) Screenshot.grab(mc.gameDirectory, "vfx_2.png", mc.getMainRenderTarget(), msg -> {});
        if (timer == 278) Screenshot.grab(mc.gameDirectory, "vfx_3.png", mc.getMainRenderTarget(), msg -> {});
        // Phase 2: clockmaker time stop.
        if (timer == 290) {
            mc.getSingleplayerServer().execute(() -> {
                // Removing the shepherd first keeps it out of the clockmaker screenshots.
                shepherd.discard();
                ServerLevel level = mc.getSingleplayerServer().overworld();
                ServerPlayer p = mc.getSingleplayerServer().getPlayerList().getPlayers().get(0);
                BlockPos heart = BlockPos.containing(p.getX(), p.getY() - 14, p.getZ() + 10);
                Clockmaker clock = Clockmaker.awaken(level, heart, Vec3.atBottomCenterOf(heart.west(4)));
                clock.forceFight();
                // List.of gives an immutable list, so it is copied into an ArrayList before being
                // passed on.
                ArrayList<ServerPlayer> targets = new ArrayList<>(List.of(p));
                clock.startTimeStop(level, null, targets);
            });
        }
        if (timer == 300) Screenshot.grab(mc.gameDirectory, "vfx_4.png", mc.getMainRenderTarget(), msg -> {});
        if (timer == 345) Screenshot.grab(mc.gameDirectory, "vfx_5.png", mc.getMainRenderTarget(), msg -> {});
        // Quits 15 ticks after the last screenshot request.
        if (timer == 360) mc.stop();
    }
}
