/*
 * Checks which situational music the client picks near bosses. A client player is joined to a
 * GameTestServer, and MC.getSituationalMusic is read after client ticks. The first test summons
 * the arena guardian by command, lowers its health step by step to push its phase, and expects the
 * awaken, steel and quantum tracks in turn, then no track when only an echo is left. The second
 * test puts Watcher bosses in the overworld and checks that copies are ignored, that the
 * Clockmaker's theme wins, and that distant bosses do not count. After each test the arena is
 * reset by command before the server stops.
 */
package com.landetec.core.client;

import static com.landetec.core.client.Gui.MC;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.landetec.core.boss.ElysiumArena;
import com.landetec.core.boss.ElysiumGuardian;
import com.landetec.core.boss.ModEntities;
import com.landetec.core.boss.ModSounds;
import com.landetec.core.watcher.Clockmaker;
import com.landetec.core.watcher.Observer;
import com.landetec.core.watcher.WatcherBoss;
import com.landetec.core.watcher.Watchers;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BossMusicTest {
    private final GameTestServer server = GameTestServer.create();
    private final ServerPlayer player = server.joinClient("Dev");

    @AfterEach
    void stop() {
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "/elysiumcore arena reset");
        server.stopServer();
    }

    private Holder<SoundEvent> track() {
        // The result is null when the game offers no situational music. Otherwise the event holder
        // itself is returned, so assertSame checks for the exact registered holder.
        Music music = MC.getSituationalMusic();
        return music == null ? null : music.getEvent();
    }

    private static <T extends Entity> T put(T e, ServerLevel level, Vec3 at) {
        // The entity is positioned before it is added, so it enters the level at its final spot.
        e.moveTo(at.x, at.y, at.z);
        level.addFreshEntity(e);
        return e;
    }

    @Test
    void nearTheLivingGuardianTheTrackFollowsItsPhaseAndAnEchoAlonePlaysNothing() {
        ServerLevel arena = server.getLevel(ElysiumArena.ELYSIUM);
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "/elysiumcore arena summon");
        player.teleportTo(arena, 0.5, 101, 8.5, 0, 0);
        ElysiumGuardian g = arena.getEntities(ModEntities.GUARDIAN.get(), e -> true).get(0);
        Gui.tick(server, 1);
        assertSame(ModSounds.MUSIC_AWAKEN, track());
        for (int phase : new int[] {3, 5}) {
            // The health fraction is 1.1 minus 0.2 per phase: phase 3 gives 0.5 of max health and
            // phase 5 gives 0.1.
            g.setHealth(g.getMaxHealth() * (1.1f - 0.2f * phase));
            // Waits up to 60 ticks for the phase to catch up with the new health.
            for (int i = 0; i < 60 && g.getPhase() < phase; i++) Gui.tick(server, 1);
            assertSame(phase == 3 ? ModSounds.MUSIC_STEEL : ModSounds.MUSIC_QUANTUM, track());
        }

        ElysiumGuardian echo = ModEntities.GUARDIAN.get().create(arena);
        echo.makeEcho(600);
        put(echo, arena, player.position().add(4, 0, 0));
        // Every non-echo guardian is discarded, leaving only the echo 4 blocks from the player.
        arena.getEntities(ModEntities.GUARDIAN.get(), e -> !e.isEcho()).forEach(Entity::discard);
        Gui.tick(server, 1);
        assertNull(track());
    }

    @Test
    void nearAWatcherItsThemePlaysTheClockmakersFirstAndCopiesOrFarBossesCountNot() {
        ServerLevel level = server.overworld();
        // The boss spot is 10 blocks south of the player.
        BlockPos heart = player.blockPosition().south(10);
        Gui.tick(server, 1);
        assertNull(track(), "the game's own choice");

        Observer copy = Watchers.OBSERVER.get().create(level);
        CompoundTag saved = new CompoundTag();
        // The Copy flag can only be set through the save data, so it is read in before the entity
        // is placed.
        saved.putBoolean("Copy", true);
        copy.readAdditionalSaveData(saved);
        put(copy, level, Vec3.atCenterOf(heart));
        MC.tick();
        assertNull(track(), "an Observer's copy has no theme");

        // The Steam Ram wakes 3 blocks east of the spot and its theme plays. The Clockmaker,
        // placed 3 blocks west, then takes over while both are present.
        WatcherBoss.awaken(Watchers.STEAM_RAM.get(), level, heart, Vec3.atCenterOf(heart.offset(3, 0, 0)));
        Gui.tick(server, 1);
        assertSame(Watchers.MUSIC_STEAM_RAM, track());
        Clockmaker clockmaker = put(Watchers.CLOCKMAKER.get().create(level), level, Vec3.atCenterOf(heart.offset(-3, 0, 0)));
        Gui.tick(server, 1);
        assertSame(Watchers.MUSIC_CLOCKMAKER, track());

        clockmaker.discard();
        // Moving 60 blocks north puts the player about 70 blocks from the Steam Ram, past the
        // 48-block reach, so no track plays.
        player.moveTo(player.getX(), player.getY(), player.getZ() - 60);
        copy.discard();
        Gui.tick(server, 1);
        assertNull(track(), "48 blocks is the reach");
    }
}
