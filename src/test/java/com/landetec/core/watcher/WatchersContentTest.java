/*
 * Starts a bare game test server and checks what the mod registers under the elysiumcore
 * namespace. It covers max health for eight watcher entities, block items for the tower blocks,
 * and a lair door block with no item. It also covers LairLock block entities on both hearts, the
 * classes of three items, a count of 58 sounds and entries in four creative tabs. Unlike the other
 * watcher tests it builds no Fight and stops its own server at the end of its one test.
 */
package com.landetec.core.watcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;

import org.junit.jupiter.api.Test;

class WatchersContentTest {
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("elysiumcore", path);
    }

    private static List<String> tab(net.minecraft.resources.ResourceKey<CreativeModeTab> key, boolean op) {
        // Builds the tab's contents with the given op flag, keeps only elysiumcore items, and
        // returns their paths in display order; the flag lets the OP_BLOCKS tab be read both
        // without and with op rights.
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(key);
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(op));
        return tab.getDisplayItems().stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()))
                .filter(k -> k.getNamespace().equals("elysiumcore")).map(ResourceLocation::getPath).toList();
    }

    @Test
    void theWatchersContentIsRegisteredWithAttributesBlockItemsLockSoundsAndTabEntries() {
        GameTestServer server = GameTestServer.create();
        ServerLevel level = server.overworld();
        Map<String, Float> health = Map.of("clockmaker", 250f, "clockwork_mouse", 6f, "steam_ram", 500f,
                "copper_shepherd", 900f, "smelter", 1400f, "observer", 1800f, "spark_lamb", 14f, "slag_golem", 24f);
        health.forEach((name, max) -> {
            // Each entity type is created in the level and cast to LivingEntity, and its max
            // health is checked under the entity's name.
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id(name));
            assertEquals(max, ((LivingEntity) type.create(level)).getMaxHealth(), name);
        });
        for (String block : List.of("tower_bricks", "tower_brass", "tower_planks", "tower_gearwork", "tower_clockface",
                "tower_lamp", "tower_heart", "lair_heart", "coolant_tank")) {
            assertInstanceOf(BlockItem.class, BuiltInRegistries.ITEM.get(id(block)), block);
        }
        // lair_door must exist as a block but not as an item.
        assertTrue(BuiltInRegistries.BLOCK.containsKey(id("lair_door")));
        assertFalse(BuiltInRegistries.ITEM.containsKey(id("lair_door")));
        for (String heart : List.of("tower_heart", "lair_heart")) {
            // The name length keeps the two hearts apart: tower_heart goes at x 11 and lair_heart
            // at x 10, both at y 64.
            BlockPos pos = new BlockPos(heart.length(), 64, 0);
            level.setBlockAndUpdate(pos, BuiltInRegistries.BLOCK.get(id(heart)).defaultBlockState());
            assertInstanceOf(LairLock.class, level.getBlockEntity(pos));
        }
        assertInstanceOf(LairKeyItem.class, BuiltInRegistries.ITEM.get(id("rift_key")));
        assertInstanceOf(WatcherRewards.TeoLens.class, BuiltInRegistries.ITEM.get(id("teo_lens")));
        assertInstanceOf(WatcherLogItem.class, BuiltInRegistries.ITEM.get(id("watcher_log_5")));
        int sounds = 0;
        for (var sound : BuiltInRegistries.SOUND_EVENT) {
            ResourceLocation k = BuiltInRegistries.SOUND_EVENT.getKey(sound);
            // The pattern takes an optional music. prefix, one of eight names and an optional
            // dotted suffix, so both steam_ram and music.steam_ram.x match; 58 such sounds must be
            // registered.
            if (k.getNamespace().equals("elysiumcore") && k.getPath().matches("(music\\.)?(clockmaker|mouse|steam_ram|copper_shepherd|spark_lamb|smelter|slag_golem|observer)(\\..*)?")) sounds++;
        }
        assertEquals(58, sounds);

        assertTrue(tab(CreativeModeTabs.SPAWN_EGGS, false).containsAll(List.of("clockmaker_spawn_egg", "clockwork_mouse_spawn_egg", "steam_ram_spawn_egg", "copper_shepherd_spawn_egg",
                "smelter_spawn_egg", "observer_spawn_egg", "spark_lamb_spawn_egg", "slag_golem_spawn_egg")));
        assertTrue(tab(CreativeModeTabs.INGREDIENTS, false).containsAll(List.of("tower_cog", "boiler_heart", "observer_shard")));
        assertTrue(tab(CreativeModeTabs.TOOLS_AND_UTILITIES, false).containsAll(List.of("tower_key", "aurel_watch", "galvan_magnet", "watcher_log_5")));
        // tower_heart is hidden from OP_BLOCKS without op rights and shown with them, alongside
        // the other three blocks.
        assertFalse(tab(CreativeModeTabs.OP_BLOCKS, false).contains("tower_heart"));
        assertTrue(tab(CreativeModeTabs.OP_BLOCKS, true).containsAll(List.of("tower_bricks", "tower_heart", "lair_heart", "coolant_tank")));
        server.stopServer();
    }
}
