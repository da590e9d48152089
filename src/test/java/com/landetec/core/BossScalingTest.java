/*
 * Checks on a game-test server that one tick raises a boss's max health for each extra survival
 * player in range, while keeping its health fraction. An untagged zombie is left alone, and the
 * raised health stays after the players leave.
 */
package com.landetec.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.landetec.core.boss.CoreZombie;
import com.landetec.core.boss.ModEntities;
import com.landetec.core.watcher.Clockmaker;
import com.landetec.core.watcher.Watchers;

import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BossScalingTest {
    /**
     * A fresh server for each test, stopped afterwards so that players and entities do not carry
     * over.
     */
    private final GameTestServer server = GameTestServer.create();

    @AfterEach
    void stop() {
        server.stopServer();
    }

    @Test
    void aTaggedBossGainsHealthForEachExtraSurvivalPlayerInRangeAndKeepsIt() {
        ServerLevel level = server.overworld();
        Clockmaker boss = Watchers.CLOCKMAKER.get().create(level);
        boss.moveTo(10, -60, 0);
        level.addFreshEntity(boss);
        CoreZombie untagged = ModEntities.CORE_ZOMBIE.get().create(level);
        untagged.moveTo(-10, -60, 0);
        level.addFreshEntity(untagged);
        server.join("A");
        var b = server.join("B");
        var c = server.join("C");
        // Neither the creative player nor the one 90 blocks from the boss is counted, which leaves
        // A, B and C.
        server.join("Builder").setGameMode(GameType.CREATIVE);
        server.join("Far").moveTo(100, -60, 0);
        // Half its base health, so the check below shows the fraction is kept: 125 of 250 becomes
        // 250 of 500.
        boss.setHealth(125);

        server.tickServer();
        // Three survival players count: 0.5 x (3 - 1) = +100% of the base 250.
        assertEquals(500f, boss.getMaxHealth());
        assertEquals(250f, boss.getHealth());
        // The untagged zombie keeps its base 30.
        assertEquals(30f, untagged.getMaxHealth());

        server.getPlayerList().remove(b);
        server.getPlayerList().remove(c);
        // With two counted players gone and 100 ticks run, max health does not fall back.
        for (int i = 0; i < 100; i++) server.tickServer();
        assertEquals(500f, boss.getMaxHealth());
    }
}
