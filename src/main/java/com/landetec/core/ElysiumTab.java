/*
 * Builds one creative tab listing every registered item from the elysium namespace, followed by
 * this mod's own items. A fixed set of technical items stays hidden unless the tab parameters
 * report permissions. The deferred register holding the tab must be attached to the mod bus
 * through register, which ElysiumCore does in its constructor.
 */
package com.landetec.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * One tab showing, in one place, everything from the Elysium mod and
 * whatever we add ourselves.
 */
public final class ElysiumTab {

    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, ElysiumCore.MODID);

    /** Technical items, only shown when operator items are enabled. */
    private static final java.util.Set<String> TECHNICAL = java.util.Set.of(
            "elysiumcore:wreckage_beacon", "elysiumcore:wreckage_beacon_large",
            "elysiumcore:tower_bricks", "elysiumcore:tower_brass", "elysiumcore:tower_planks",
            "elysiumcore:tower_gearwork", "elysiumcore:tower_clockface", "elysiumcore:tower_lamp",
            "elysiumcore:tower_heart", "elysiumcore:lair_heart", "elysiumcore:coolant_tank",
            "elysiumcore:elysium_monument_top", "elysiumcore:rift_seal",
            "elysiumcore:rift_cache", "elysiumcore:rift_exit",
            "elysium:incomplete_brass_assembly", "elysium:incomplete_elysium_mechanism");

    /**
     * The contents come from displayItems at the time the tab is filled, so newly registered items
     * in either namespace appear without editing this code.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register("elysium", () ->
            CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.elysiumcore.elysium"))
                    .icon(ElysiumTab::icon)
                    .displayItems((params, out) -> {
                        // Elysium first, then our own inventions right behind it
                        for (String namespace : new String[]{"elysium", ElysiumCore.MODID}) {
                            // The whole item registry is walked once per namespace, which fixes
                            // the order: all elysium items in registry order, then all elysiumcore
                            // ones.
                            for (var item : BuiltInRegistries.ITEM) {
                                ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
                                if (!id.getNamespace().equals(namespace)) continue;
                                // Ids are compared as full namespace:path strings, so the set must
                                // hold exact ids; hasPermissions reflects whether operator items
                                // are shown.
                                if (TECHNICAL.contains(id.toString()) && !params.hasPermissions()) continue;
                                out.accept(item);
                            }
                        }
                    })
                    .build());

    private ElysiumTab() {}

    public static void register(IEventBus modBus) {
        TABS.register(modBus);
    }

    private static ItemStack icon() {
        Item core = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("elysium", "elysium_core"));
        // An unknown id resolves to air in the defaulted item registry, so the nether star is
        // shown when the elysium core item is not registered.
        return new ItemStack(core == Items.AIR ? Items.NETHER_STAR : core);
    }
}
