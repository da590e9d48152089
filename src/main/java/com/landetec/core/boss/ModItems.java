/*
 * Registers two spawn eggs and the core compass in an item register of their own, and adds them,
 * the resonator and both beacon blocks to vanilla creative tabs. register must receive the mod bus
 * so both the items and the tab listener are attached.
 */
package com.landetec.core.boss;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    private static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("elysiumcore");

    public static final DeferredItem<Item> CORE_ZOMBIE_EGG = ITEMS.register("core_zombie_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.CORE_ZOMBIE, 0x2F4A3A, 0xB06CFF, new Item.Properties()));

    public static final DeferredItem<Item> CORE_SKELETON_EGG = ITEMS.register("core_skeleton_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.CORE_SKELETON, 0xB8B4C8, 0x8A3CFF, new Item.Properties()));

    public static final DeferredItem<Item> CORE_COMPASS = ITEMS.register("core_compass",
            () -> new CoreCompassItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));

    private ModItems() {
    }

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        modBus.addListener(ModItems::onCreativeTabs);
    }

    private static void onCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.SPAWN_EGGS) {
            event.accept(CORE_ZOMBIE_EGG);
            event.accept(CORE_SKELETON_EGG);
        } else if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(CORE_COMPASS);
        } else if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            event.accept(ModBlocks.CORE_RESONATOR);
        } else if (event.getTabKey() == CreativeModeTabs.OP_BLOCKS && event.hasPermissions()) {
            event.accept(ModBlocks.WRECKAGE_BEACON);
            event.accept(ModBlocks.WRECKAGE_BEACON_LARGE);
        }
    }
}
