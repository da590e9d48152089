/*
 * Declares the monument feature's deferred registrations under the elysiumcore namespace and wires
 * them to the mod event bus. The static fields only build suppliers. The blocks, item, block
 * entity type and menu type come into being when the registries fire after register has attached
 * each DeferredRegister. register also sets up MonumentNet's payloads, the block entity's
 * item-handler capability and the creative-tab entry, so it belongs on the mod bus during mod
 * construction. The Monument's light starts at 6 and rises by 2 per awakening level, capped at 15:
 * level 0 gives 6, level 4 gives 14, and level 5 would give 16 but is clamped to 15.
 */
package com.landetec.core.monument;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registration for the Monument and Rift blocks, the Monument item, block entity and menu,
 * plus its networking and item-handler capability.
 */
public final class Monuments {
    /**
     * Blocks and items use their own DeferredRegister subtypes, whose register takes a supplier
     * and returns a DeferredBlock or DeferredItem holder.
     */
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("elysiumcore");
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("elysiumcore");
    /**
     * Block entity types and menu types use the generic register, keyed by their registry.
     */
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "elysiumcore");
    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "elysiumcore");

    /** Unbreakable, immovable by pistons; glows brighter with each awakening level. */
    public static final DeferredBlock<MonumentBlock> MONUMENT = BLOCKS.register("elysium_monument", () ->
            new MonumentBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(-1f, 3_600_000f) // unbreakable
                    .sound(SoundType.AMETHYST)
                    .noOcclusion()
                    .pushReaction(PushReaction.BLOCK) // pistons cannot move it
                    .lightLevel(state -> Math.min(15, 6 + state.getValue(MonumentBlock.AWAKENING) * 2))));

    /** The Monument's top part: unbreakable, no drops, immovable. */
    public static final DeferredBlock<MonumentTop> MONUMENT_TOP = BLOCKS.register("elysium_monument_top", () ->
            new MonumentTop(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(-1f, 3_600_000f)
                    .sound(SoundType.AMETHYST)
                    .noOcclusion()
                    .noLootTable()
                    .pushReaction(PushReaction.BLOCK)));

    /** The Rift's seal: unbreakable, no drops, never blocks view or suffocates. */
    public static final DeferredBlock<RiftBlocks.Seal> RIFT_SEAL = BLOCKS.register("rift_seal", () ->
            new RiftBlocks.Seal(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(-1f, 3_600_000f)
                    .sound(SoundType.AMETHYST)
                    .noOcclusion()
                    .noLootTable()
                    .lightLevel(s -> 10)
                    .isViewBlocking((s, g, p) -> false).isSuffocating((s, g, p) -> false)));

    /** The Rift's cache: unbreakable, no drops; dims once opened. */
    public static final DeferredBlock<RiftBlocks.Cache> RIFT_CACHE = BLOCKS.register("rift_cache", () ->
            new RiftBlocks.Cache(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(-1f, 3_600_000f)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .noOcclusion()
                    .noLootTable()
                    .lightLevel(s -> s.getValue(RiftBlocks.Cache.OPENED) ? 2 : 9)));

    /** The Rift's exit: unbreakable, no collision, no drops, full light. */
    public static final DeferredBlock<RiftBlocks.Exit> RIFT_EXIT = BLOCKS.register("rift_exit", () ->
            new RiftBlocks.Exit(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(-1f, 3_600_000f)
                    .noCollission()
                    .noOcclusion()
                    .noLootTable()
                    .lightLevel(s -> 15)));

    /**
     * The supplier calls MONUMENT.get(), which works because blocks are registered before items.
     * The item stacks to 1, shows epic rarity and resists fire and lava.
     */
    public static final DeferredItem<MonumentItem> MONUMENT_ITEM = ITEMS.register("elysium_monument", () ->
            new MonumentItem(MONUMENT.get(), new Item.Properties()
                    .stacksTo(1)
                    .rarity(Rarity.EPIC)
                    .fireResistant()));

    /**
     * The type is valid only on MONUMENT blocks; build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MonumentBlock.Entity>> MONUMENT_ENTITY =
            BLOCK_ENTITIES.register("elysium_monument", () ->
                    BlockEntityType.Builder.of(MonumentBlock.Entity::new, MONUMENT.get()).build(null));

    /** The Monument's container menu; the client side is built from the block position in the buffer. */
    public static final DeferredHolder<MenuType<?>, MenuType<MonumentMenu>> MONUMENT_MENU =
            MENUS.register("elysium_monument", () -> IMenuTypeExtension.create(MonumentMenu::new));

    private Monuments() {}

    /**
     * Each DeferredRegister must be attached here, before the registry events fire, or its entries
     * are never created.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MENUS.register(modBus);
        // MonumentNet adds its own mod-bus listener for payload registration.
        MonumentNet.register(modBus);
        // Capability registration and creative-tab filling are mod-bus events, so both listeners
        // go on modBus.
        modBus.addListener(Monuments::onCapabilities);
        modBus.addListener(Monuments::onCreativeTabs);
    }

    private static void onCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        // Adds the item only to the vanilla functional blocks tab.
        if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS)
            event.accept(MONUMENT_ITEM);
    }

    /**
     * Exposes the block entity's intake field as the block item-handler capability, so item-moving
     * blocks can reach it without the menu.
     */
    private static void onCapabilities(RegisterCapabilitiesEvent event) {
        // the same intake handler on every side
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, MONUMENT_ENTITY.get(),
                (MonumentBlock.Entity be, Direction side) -> be.intake);
    }
}
