/*
 * Checks the common config defaults, then writes a TOML file into a temporary folder and loads it.
 * A boss must then scale by the file's values, including its smaller scan radius and player cap.
 * Teardown reloads from a path that holds no file.
 */
package com.landetec.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.landetec.core.watcher.Clockmaker;
import com.landetec.core.watcher.Watchers;

import net.minecraft.gametest.framework.GameTestServer;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {
    private final GameTestServer server = GameTestServer.create();
    /**
     * JUnit gives each test a fresh temporary directory, used here as the config folder.
     */
    @TempDir
    Path config;

    @AfterEach
    void stop() {
        // Reloads from a path with no config file, so the values written in the test are not left
        // loaded.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, config.resolve("none"));
        server.stopServer();
    }

    @Test
    void theCommonConfigFileOrElseTheDefaultsSetBossScaling() throws IOException {
        assertEquals(true, Config.BOSS_SCALING_ENABLED.get());
        assertEquals(0.5, Config.HEALTH_PER_EXTRA_PLAYER.get());
        assertEquals(5, Config.MAX_COUNTED_PLAYERS.get());
        assertEquals(48, Config.SCAN_RADIUS.get());

        Files.writeString(config.resolve("elysiumcore-common.toml"),
                "[bossScaling]\nhealthPerExtraPlayer = 1.5\nmaxCountedPlayers = 2\nscanRadius = 8\n");
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, config);
        Clockmaker boss = Watchers.CLOCKMAKER.get().create(server.overworld());
        boss.moveTo(0, -60, 0);
        server.overworld().addFreshEntity(boss);
        server.join("A");
        server.join("B");
        server.join("C");
        // 9 blocks from the boss, just past the radius of 8 that was just loaded.
        server.join("Outside").moveTo(9, -60, 0);
        server.tickServer();
        // Three of the four are within 8 blocks, counted as 2: 1.5 x (2 - 1) = +150% of the base 250.
        assertEquals(625f, boss.getMaxHealth());
    }
}
