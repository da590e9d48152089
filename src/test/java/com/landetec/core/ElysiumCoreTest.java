/*
 * Each test boots its own game-test server and checks that starting it left the mod's items,
 * blocks, menu, network channel, guardian health and raised health ceiling in place. It then joins
 * two players, makes one an operator and runs the arena summon command as each, counting guardians
 * in the mod's arena level. The guest's attempt must leave the arena empty, and the admin's must
 * summon exactly one guardian and report it in chat.
 */
package com.landetec.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landetec.core.boss.ElysiumArena;
import com.landetec.core.boss.ModBlocks;
import com.landetec.core.boss.ModEntities;
import com.landetec.core.boss.ModItems;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ElysiumCoreTest {
    /**
     * A field initialiser, so JUnit's fresh instance per test gives every test its own server,
     * which stop() shuts down after it.
     */
    private final GameTestServer server = GameTestServer.create();

    @AfterEach
    void stop() {
        server.stopServer();
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(ElysiumCore.MODID, path);
    }

    @Test
    void theStartRegistersTheModAndRunsItsSubscribers() {
        assertSame(ModItems.CORE_COMPASS.get(), BuiltInRegistries.ITEM.get(id("core_compass")));
        assertSame(ModBlocks.CORE_RESONATOR.get(), BuiltInRegistries.BLOCK.get(id("core_resonator")));
        assertTrue(BuiltInRegistries.MENU.containsKey(id("elysium_monument")));
        assertTrue(PayloadRegistrar.channels().contains(id("lair_boxes")));
        // A newly created guardian must start at 3000 maximum health, the value its attributes
        // give it.
        assertEquals(3000f, ModEntities.GUARDIAN.get().create(server.overworld()).getMaxHealth());
        // The shared maximum-health attribute's upper bound must be 1,000,000, so the guardian's
        // health is not clamped below its own value.
        assertEquals(1_000_000, ((RangedAttribute) Attributes.MAX_HEALTH.value()).maxValue);

        // The command comes from an @EventBusSubscriber class (RegisterCommandsEvent) and needs permission 2.
        ServerLevel arena = server.getLevel(ElysiumArena.ELYSIUM);
        // Neither player is an operator on joining; only Admin is promoted below, so the two calls
        // differ by permission alone.
        ServerPlayer admin = server.join("Admin");
        ServerPlayer guest = server.join("Guest");
        server.getPlayerList().op(admin.getGameProfile());
        server.getCommands().performPrefixedCommand(guest.createCommandSourceStack(), "/elysiumcore arena summon");
        // The guest's call must be refused, so no guardian exists yet and the later count of 1 can
        // come only from the admin's call.
        assertEquals(0, arena.getEntities(ModEntities.GUARDIAN.get(), g -> true).size());
        server.getCommands().performPrefixedCommand(admin.createCommandSourceStack(), "/elysiumcore arena summon");
        assertEquals(1, arena.getEntities(ModEntities.GUARDIAN.get(), g -> true).size());
        // The confirmation is the admin's first chat message and names the arena level by its id.
        assertEquals("Guardian summoned in elysiumcore:elysium", admin.chat.get(0).getString());
    }
}
