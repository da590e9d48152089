/*
 * Tick-driven developer script, active when ELYSIUM_BOSSSHOT is set, that stages both boss fights
 * in a singleplayer world and saves one frame from each. At tick 100 it builds a platform above
 * the first player, puts them in survival and wakes the Clockmaker at 80% health; at tick 1300 it
 * removes it and wakes the Smelter; at tick 2600 it stops the client. World changes run on the
 * server thread through server.execute, while state checks, logs and screenshots run on the client
 * tick, with the boss references kept in static fields between them.
 */
package com.landetec.core.client;

import com.landetec.core.ElysiumCore;
import com.landetec.core.watcher.Clockmaker;
import com.landetec.core.watcher.Smelter;
import com.landetec.core.watcher.WatcherBoss;
import com.landetec.core.watcher.Watchers;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * 两场 Boss 的验收帧（{@code ELYSIUM_BOSSSHOT} 有值时生效，见 {@link DevBookShot} 的同类工具）：
 * 自建平台、把巨钟推到 80%，截下停时与熔模两刻。
 */
@EventBusSubscriber(modid = "elysiumcore", value = Dist.CLIENT)
public final class DevBossShot {

    private static final String ENV = System.getenv("ELYSIUM_BOSSSHOT");

    /**
     * Counts client ticks from the first tick with a world loaded; every phase boundary compares
     * against it.
     */
    private static int timer = 0;
    /**
     * Set inside a server-thread task, so the client may still read null briefly; the null checks
     * below cover that.
     */
    private static Clockmaker clock;
    private static Smelter smelter;
    /**
     * Each flag makes its screenshot happen at most once.
     */
    private static boolean shotStop, shotMold;

    private DevBossShot() {}

    public static boolean active() {
        return ENV != null;
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        if (!active()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer server = mc.getSingleplayerServer();
        if (mc.level == null || mc.player == null || server == null) {
            return;
        }
        mc.options.pauseOnLostFocus = false;

        timer++;
        if (timer == 100) {
            server.execute(() -> {
                ServerLevel level = server.overworld();
                // The first player in the list is the one the arena and spawns are placed around.
                ServerPlayer p = server.getPlayerList().getPlayers().get(0);
                BlockPos o = p.blockPosition().offset(0, 30, 0);
                // Lays a 33 by 33 floor one block below o and clears five blocks of air above each
                // floor block.
                for (int x = -16; x <= 16; x++) {
                    for (int z = -16; z <= 16; z++) {
                        level.setBlockAndUpdate(o.offset(x, -1, z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
                        for (int y = 0; y < 5; y++) {
                            level.setBlockAndUpdate(o.offset(x, y, z), Blocks.AIR.defaultBlockState());
                        }
                    }
                }
                // 普通难度、生存模式，让 Boss 真正开战
                server.setDifficulty(Difficulty.NORMAL, true);
                p.setGameMode(GameType.SURVIVAL);
                // Clears the flight and invulnerability abilities so the boss can target and hurt
                // the player.
                p.getAbilities().invulnerable = false;
                p.getAbilities().flying = false;
                p.getAbilities().mayfly = false;
                p.onUpdateAbilities();
                // 抗性与再生，让玩家撑过整场
                p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 100000, 4, false, false));
                p.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100000, 4, false, false));
                // Puts the player 6.5 blocks north of the boss, facing south toward it and looking
                // down.
                p.teleportTo(level, o.getX() + 0.5, o.getY(), o.getZ() - 6.5, 0f, 35f);
                clock = Clockmaker.awaken(level, o, Vec3.atBottomCenterOf(o));
                clock.forceFight();
                // Health is cut to 80% right after the fight is forced.
                clock.setHealth(clock.getMaxHealth() * 0.8f);
                ElysiumCore.LOGGER.info("[bossshot] Clockmaker at 80%, player in survival");
            });
        }

        if (clock != null && timer > 100 && timer < 1300) {
            // Logs boss and player state once every 20 ticks, about once a second.
            if (timer % 20 == 0) {
                var sp = server.getPlayerList().getPlayers().get(0);
                ElysiumCore.LOGGER.info("[bossshot] t={} clock state={} target={} difficulty={} mode={} enemy={} dist={}",
                        timer, clock.state(), clock.getTarget(), sp.level().getDifficulty(),
                        sp.gameMode.getGameModeForPlayer(), sp.canBeSeenAsEnemy(), sp.distanceTo(clock));
            }
            // The shot is checked only every fifth tick, and only once the clock reports state 7.
            if (!shotStop && clock.state() == 7 && timer % 5 == 0) {
                shotStop = true;
                Screenshot.grab(mc.gameDirectory, "boss_timestop.png", mc.getMainRenderTarget(), msg -> {});
            }
        }

        if (timer == 1300) {
            server.execute(() -> {
                clock.discard();
                ServerLevel level = server.overworld();
                ServerPlayer p = server.getPlayerList().getPlayers().get(0);
                // The Smelter wakes six blocks south of the player's position.
                BlockPos o = p.blockPosition().offset(0, 0, 6);
                smelter = WatcherBoss.awaken(Watchers.SMELTER.get(), level, o, Vec3.atBottomCenterOf(o));
                smelter.forceFight();
                ElysiumCore.LOGGER.info("[bossshot] Smelter awake");
            });
        }
        if (smelter != null && timer > 1300 && timer < 2600) {
            if (timer % 20 == 0) {
                ElysiumCore.LOGGER.info("[bossshot] t={} smelter state={} mold={}",
                        timer, smelter.state(), smelter.moldVictim());
            }
            // The shot fires on the first tick the Smelter reports a mold victim.
            if (!shotMold && smelter.moldVictim() != null) {
                shotMold = true;
                Screenshot.grab(mc.gameDirectory, "boss_mold.png", mc.getMainRenderTarget(), msg -> {});
            }
        }
        // Stops the client once both fight windows have passed.
        if (timer == 2600) mc.stop();
    }
}
