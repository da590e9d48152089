/*
 * Covers mythic trials, from forging a key out of store items to starting, winning and failing a
 * run. Starting a trial moves the player into the Depths level, where a Clockmaker boss and three
 * conductor crystals appear. A win pays essence, a best level and a trophy, then sends the player
 * home. A loss through lives, the timer or leaving ends the run. The fields give every test a
 * fresh server, a client player, a monument at (3,65,0) and that player's team, built in
 * declaration order.
 */
package com.landetec.core.monument;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.landetec.core.boss.ConductorCrystal;
import com.landetec.core.boss.ModEntities;
import com.landetec.core.watcher.Clockmaker;
import com.landetec.core.watcher.Watchers;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MythicTest {
    private final GameTestServer server = GameTestServer.create();
    private final ServerLevel depths = server.getLevel(Depths.KEY);
    private final ServerPlayer a = server.joinClient("A");
    private final BlockPos at = Mon.place(a, new BlockPos(3, 64, 0));
    private final MonumentData.Team team = MonumentData.get(server).of(a.getUUID());

    @AfterEach
    void stop() {
        server.stopServer();
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) server.tickServer();
    }

    @Test
    void aKeyIsForgedFromTheStoreForAnUnlockedAgeUpToOneLevelPastTheBest() {
        // With no best yet, age 2 is locked and age 1 accepts only level 1, so a request for level
        // 2 leaves the key at 0.
        Mon.act(a, at, "mythic_key", 2, "1");
        assertTrue(Mon.told(a.actionBar, "elysiumcore.mythic.locked"));
        Mon.act(a, at, "mythic_key", 1, "1");
        assertTrue(Mon.told(a.actionBar, "elysiumcore.monument.need_store"));
        Mythics.cost(1, 1).forEach((id, n) -> Mon.cmd(server, a, "/elysiumcore monument store " + id + " " + n));
        Mon.act(a, at, "mythic_key", 1, "2");
        assertEquals(0, team.mythicKey(1));
        Mon.act(a, at, "mythic_key", 1, "1");
        assertEquals(1, team.mythicKey(1));
        assertTrue(team.store().isEmpty());
        // The chat names the boss through its entity translation key together with the forged
        // level.
        assertTrue(Mon.told(a.chat, "elysiumcore.mythic.forged", Component.translatable("entity.elysiumcore.clockmaker"), 1));
        Mon.act(a, at, "mythic_key", 1, "1");
        assertTrue(Mon.told(a.actionBar, "elysiumcore.mythic.has_key"));
    }

    @Test
    void aTrialBuildsTheLairWakesTheBossAndAWinPaysEssenceRecordAndTrophy() {
        Mon.lairTemplate(server);
        // The third value is the key level that mythicKey reads back, so the boss scales with
        // level 29.
        team.setMythic(1, 28, 29);
        Mon.act(a, at, "mythic_start", 1, "");
        assertSame(depths, a.level());
        assertEquals(0, team.mythicKey(1));
        assertTrue(a.chat.stream().anyMatch(c -> c.getString().contains(Component.translatable("elysiumcore.affix.core_armor").getString())));
        Clockmaker boss = depths.getEntities(Watchers.CLOCKMAKER.get(), e -> true).get(0);
        assertEquals(250f * Mythics.healthFactor(29), boss.getMaxHealth(), 0.01f);
        List<? extends ConductorCrystal> crystals = depths.getEntities(ModEntities.CONDUCTOR_CRYSTAL.get(), e -> true);
        assertEquals(3, crystals.size());

        // After waiting, a hit at 0.5 health does not kill while all three crystals stand; once
        // they are struck and 20 ticks pass, the same hit kills.
        ticks(41);
        boss.setHealth(0.5f);
        a.attack(boss);
        assertTrue(boss.isAlive());
        assertTrue(Mon.told(a.actionBar, "elysiumcore.affix.core_armor.now", 3));
        crystals.forEach(a::attack);
        ticks(20);
        a.attack(boss);
        assertFalse(boss.isAlive());
        assertEquals(Mythics.essence(1, 29), team.essence());
        assertEquals(29, team.mythicBest(1));
        Item watch = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("elysiumcore", "aurel_watch"));
        assertTrue(a.getInventory().items.stream().anyMatch(s -> s.is(watch)));
        // The win message carries the level 29 and the essence 290.
        assertTrue(Mon.told(a.chat, "elysiumcore.mythic.won", 29, 290L));

        // The player is returned to the overworld after a delay.
        ticks(200);
        assertSame(server.overworld(), a.level());
        assertEquals(2.5, a.getZ(), 0.01);
    }

    @Test
    void aTrialFailsOnItsLastLifeOnTimeOrWhenEveryoneLeavesAndSendsThePlayersBack() {
        Mon.lairTemplate(server);
        team.setMythic(1, 0, 1);
        Mon.act(a, at, "mythic_start", 1, "");
        // Each lethal hit is cancelled with full health and one life fewer, counting 2, 1, 0; the
        // hit that brings it to 0 fails the trial, removes the boss and sends the player home.
        for (int life = 2; life >= 0; life--) {
            a.hurt(a.damageSources().magic(), 1000);
            assertEquals(a.getMaxHealth(), a.getHealth());
            assertSame(depths, a.level());
            assertTrue(Mon.told(a.actionBar, "elysiumcore.mythic.life_lost", a.getDisplayName(), life));
            ticks(60);
        }
        assertTrue(Mon.told(a.chat, "elysiumcore.mythic.fail_lives"));
        assertTrue(depths.getEntities(Watchers.CLOCKMAKER.get(), e -> true).isEmpty());
        assertSame(server.overworld(), a.level());

        team.setMythic(1, 0, 1);
        Mon.act(a, at, "mythic_start", 1, "");
        // A boss left alone that long resets its encounter; held still (NoAI) it waits out the clock.
        depths.getEntities(Watchers.CLOCKMAKER.get(), e -> true).get(0).setNoAi(true);
        // After exactly the trial timer the fail message appears, and the return follows within 60
        // more ticks.
        ticks(Mythics.TIMER_TICKS);
        assertTrue(Mon.told(a.chat, "elysiumcore.mythic.fail_time"));
        ticks(60);
        assertSame(server.overworld(), a.level());

        team.setMythic(1, 0, 1);
        Mon.act(a, at, "mythic_start", 1, "");
        // Leaving the Depths ends the trial once the check runs, removing the boss without raising
        // the best level.
        a.teleportTo(server.overworld(), 3.5, 65, 2.5, 0, 0);
        ticks(41);
        assertTrue(depths.getEntities(Watchers.CLOCKMAKER.get(), e -> true).isEmpty());
        assertEquals(0, team.mythicBest(1));
    }

    @Test
    void trialRulesScaleDamageTakenSlowHealingAndKeepTheKeyWithoutATemplate() {
        team.setMythic(1, 4, 5);
        Mon.act(a, at, "mythic_start", 1, "");
        // Without a lair template the start aborts with a plain message and the level-5 key is
        // kept.
        assertTrue(Mon.told(a.chat, "No lair template for age 1"));
        assertEquals(5, team.mythicKey(1));

        Mon.lairTemplate(server);
        Mon.act(a, at, "mythic_start", 1, "");
        a.hurt(a.damageSources().magic(), 10);
        // Damage is multiplied by the level's factor, and heal(4) restores only 2: health goes
        // from 20-10f to 22-10f.
        assertEquals(20 - 10 * Mythics.damageFactor(5), a.getHealth(), 0.001f);
        a.heal(4);
        assertEquals(22 - 10 * Mythics.damageFactor(5), a.getHealth(), 0.001f);
    }
}
