/*
 * Sets up block, item and block-entity deferred registers under the elysiumcore namespace, defines
 * two wreckage beacon sizes and the core resonator, and links each block-entity type to its
 * blocks. register must receive the mod event bus so the registers fire and the capability
 * listener is attached. The resonator's block entity then exposes its energy storage and item
 * handler as block capabilities. The static holders resolve with get only after registration has
 * run.
 */
package com.landetec.core.boss;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registers the wreckage beacons, the core resonator, their items and block entities. */
public final class ModBlocks {
    private static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("elysiumcore");
    private static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("elysiumcore");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "elysiumcore");

    /**
     * Tag key for the elysiumcore:wreckage structure tag; only the key is made here, and its
     * members come from data.
     */
    public static final TagKey<Structure> WRECKAGE_TAG =
            TagKey.create(Registries.STRUCTURE, ResourceLocation.fromNamespaceAndPath("elysiumcore", "wreckage"));

    /**
     * Both beacon sizes share the same properties and differ only by the boolean passed to the
     * block.
     */
    public static final DeferredBlock<WreckageBeacon> WRECKAGE_BEACON =
            BLOCKS.register("wreckage_beacon", () -> new WreckageBeacon(beacon(), false));
    public static final DeferredBlock<WreckageBeacon> WRECKAGE_BEACON_LARGE =
            BLOCKS.register("wreckage_beacon_large", () -> new WreckageBeacon(beacon(), true));
    public static final DeferredBlock<CoreResonator> CORE_RESONATOR =
            BLOCKS.register("core_resonator", () -> new CoreResonator(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(5.0F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.COPPER)
                    .lightLevel(state -> state.getValue(CoreResonator.LIT) ? 10 : 2)));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CoreResonator.Entity>> CORE_RESONATOR_ENTITY =
            BLOCK_ENTITIES.register("core_resonator",
                    () -> BlockEntityType.Builder.of(CoreResonator.Entity::new, CORE_RESONATOR.get()).build(null));

    /**
     * One block-entity type serves both beacon sizes.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WreckageBeacon.Entity>> WRECKAGE_BEACON_ENTITY =
            BLOCK_ENTITIES.register("wreckage_beacon",
                    () -> BlockEntityType.Builder.of(WreckageBeacon.Entity::new,
                            WRECKAGE_BEACON.get(), WRECKAGE_BEACON_LARGE.get()).build(null));

    static {
        // Item suppliers are lazy too, so get is not called on the block holders until the item
        // registry fires.
        ITEMS.register("wreckage_beacon",
                () -> new BlockItem(WRECKAGE_BEACON.get(), new Item.Properties()));
        ITEMS.register("wreckage_beacon_large",
                () -> new BlockItem(WRECKAGE_BEACON_LARGE.get(), new Item.Properties()));
        ITEMS.register("core_resonator",
                () -> new BlockItem(CORE_RESONATOR.get(), new Item.Properties()));
    }

    /**
     * Shared beacon properties: strength 30 to break, blast resistance 1200, and light 12 when
     * ACTIVE or 3 otherwise.
     */
    private static BlockBehaviour.Properties beacon() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE)
                .strength(30.0F, 1200.0F).requiresCorrectToolForDrops().sound(SoundType.AMETHYST)
                .lightLevel(state -> state.getValue(WreckageBeacon.ACTIVE) ? 12 : 3);
    }

    private ModBlocks() {
    }

    /**
     * All three registers go on the same mod bus. The capability listener reads
     * CORE_RESONATOR_ENTITY only when its event fires.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        modBus.addListener(ModBlocks::onCapabilities);
    }

    private static void onCapabilities(RegisterCapabilitiesEvent event) {
        // The side argument is ignored, so every face and side-less queries get the same energy
        // storage; the item handler below works the same way.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, CORE_RESONATOR_ENTITY.get(),
                (blockEntity, side) -> blockEntity.energy);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, CORE_RESONATOR_ENTITY.get(),
                (blockEntity, side) -> blockEntity.automation);
    }
}
