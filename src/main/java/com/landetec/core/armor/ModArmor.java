/*
 * Creates this mod's deferred registers and declares every armor-system entry on them; nothing
 * takes effect until register attaches the registers to the mod event bus. The same call adds
 * listeners for capabilities, creative tabs and the bench's Create stress impact. Block entity
 * types and menus point back at the blocks and constructors declared here through suppliers, which
 * resolve only during registration. Sockets and module items are registered in loops, taking
 * rarity from one shared table by tier or age. guideBook builds an optional Patchouli book stack
 * by registry lookup.
 */
package com.landetec.core.armor;

import com.simibubi.create.api.stress.BlockStressValues;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registration for the armor module system: the module data component, the
 * module bench and matter charger with their block entities, items and menus,
 * the five sockets, and one item per {@link ArmorModule}.
 */
public final class ModArmor {
    private static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "elysiumcore");
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("elysiumcore");
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("elysiumcore");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "elysiumcore");
    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "elysiumcore");

    /**
     * Persistent through CODEC so installed modules are saved with the stack, and
     * network-synchronized through STREAM_CODEC so clients receive them; ArmorSlots reads and
     * writes stacks through this type.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ModuleData>> MODULES =
            COMPONENTS.registerComponentType("armor_modules", b -> b
                    .persistent(ModuleData.CODEC)
                    .networkSynchronized(ModuleData.STREAM_CODEC));

    public static final DeferredBlock<ModuleBench> BENCH =
            BLOCKS.register("module_bench", () -> new ModuleBench(workshop()));

    /**
     * Light level 9 while the LIT state property is true, otherwise 2.
     */
    public static final DeferredBlock<MatterCharger> CHARGER =
            BLOCKS.register("matter_charger", () -> new MatterCharger(workshop()
                    .lightLevel(state -> state.getValue(MatterCharger.LIT) ? 9 : 2)));

    /**
     * The factory refers to BENCH_ENTITY itself; this works because the lambda runs only when a
     * block entity is created, after the holder has been filled.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ModuleBench.Entity>> BENCH_ENTITY =
            BLOCK_ENTITIES.register("module_bench",
                    () -> BlockEntityType.Builder.of((pos, state) -> new ModuleBench.Entity(
                            ModArmor.BENCH_ENTITY.get(), pos, state), BENCH.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MatterCharger.Entity>> CHARGER_ENTITY =
            BLOCK_ENTITIES.register("matter_charger",
                    () -> BlockEntityType.Builder.of(MatterCharger.Entity::new, CHARGER.get()).build(null));

    public static final DeferredItem<BlockItem> BENCH_ITEM =
            ITEMS.register("module_bench", () -> new BlockItem(BENCH.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> CHARGER_ITEM =
            ITEMS.register("matter_charger", () -> new BlockItem(CHARGER.get(), new Item.Properties()));

    /**
     * IMenuTypeExtension.create takes the buffer constructor, which is the client path that reads
     * the block position.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ModuleBenchMenu>> BENCH_MENU =
            MENUS.register("module_bench", () -> IMenuTypeExtension.create(ModuleBenchMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<ChargerMenu>> CHARGER_MENU =
            MENUS.register("matter_charger", () -> IMenuTypeExtension.create(ChargerMenu::new));

    /** Registry names of the five socket tiers, lowest first. */
    public static final String[] SOCKET_NAMES = {
            "andesite_socket", "brass_socket", "steel_socket", "industrial_socket", "quantum_socket"
    };
    /**
     * Filled by the static block below, with index i holding tier i + 1.
     */
    public static final DeferredItem<?>[] SOCKETS = new DeferredItem[5];
    /**
     * Indexed by tier or module age minus one, so tier 1 is COMMON and tier 5 is EPIC; ages must
     * stay within 1 to 5.
     */
    private static final Rarity[] RARITY = {Rarity.COMMON, Rarity.UNCOMMON, Rarity.UNCOMMON, Rarity.RARE, Rarity.EPIC};

    static {
        for (int i = 0; i < SOCKETS.length; i++) {
            // Copied into an effectively final local so each supplier lambda captures its own tier
            // rather than the changing loop counter.
            int tier = i + 1;
            SOCKETS[i] = ITEMS.register(SOCKET_NAMES[i],
                    () -> new ModuleSocketItem(tier, new Item.Properties().stacksTo(16).rarity(RARITY[tier - 1])));
        }
    }

    /** One item per module, in {@link ArmorModule} order; rarity follows the module's age. */
    public static final Map<ArmorModule, DeferredItem<ArmorModuleItem>> MODULE_ITEMS =
            Util.make(new EnumMap<>(ArmorModule.class), items -> {
                // EnumMap iterates in ordinal order, so MODULE_ITEMS.values() follows ArmorModule
                // order; e.g. GEAR_FIST registers as "module_gear_fist", stacking to 1 with COMMON
                // rarity.
                for (ArmorModule m : ArmorModule.values()) {
                    items.put(m, ITEMS.register(m.itemName(),
                            () -> new ArmorModuleItem(m, new Item.Properties()
                                    .stacksTo(1).rarity(RARITY[m.age - 1]))));
                }
            });

    /** Block properties shared by the bench and the charger. */
    private static BlockBehaviour.Properties workshop() {
        // noOcclusion keeps the two blocks from hiding the faces of neighbouring blocks.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_ORANGE)
                .strength(3.5f, 6f)
                .requiresCorrectToolForDrops()
                .sound(SoundType.COPPER)
                .noOcclusion();
    }

    private ModArmor() {
    }

    /**
     * Attaches every register and listener to the mod bus; the holders above resolve only after
     * this has run.
     */
    public static void register(IEventBus modBus) {
        COMPONENTS.register(modBus);
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MENUS.register(modBus);
        ModuleNet.register(modBus);
        modBus.addListener(ModArmor::onCapabilities);
        modBus.addListener(ModArmor::onCreativeTabs);
        // The bench draws Create stress.
        modBus.addListener((FMLCommonSetupEvent event) -> event.enqueueWork(() ->
                BlockStressValues.IMPACTS.register(BENCH.get(), () -> ModuleBench.STRESS)
        ));
    }

    /** The charger exposes its tank and its automation item handler on every side. */
    private static void onCapabilities(RegisterCapabilitiesEvent event) {
        // Both lambdas ignore the side, and the item capability offers the separate automation
        // handler rather than the full items handler the menu uses.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, CHARGER_ENTITY.get(),
                (be, side) -> be.tank);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, CHARGER_ENTITY.get(),
                (be, side) -> be.automation);
    }

    /** Patchouli's Guide Book — or {@link ItemStack#EMPTY} if it is not present.
     *  Built by registry lookup, not by referencing the item, so Patchouli stays a
     *  soft dependency. */
    public static ItemStack guideBook() {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("patchouli", "guide_book");
        ResourceLocation bookKey = ResourceLocation.fromNamespaceAndPath("patchouli", "book");
        // Returns early when Patchouli's item is absent, so the unchecked cast below only runs
        // with Patchouli installed.
        if (!BuiltInRegistries.ITEM.containsKey(id)) return ItemStack.EMPTY;
        // The "patchouli:book" component selects which book the guide item opens.
        @SuppressWarnings("unchecked")
        DataComponentType<ResourceLocation> type =
                (DataComponentType<ResourceLocation>) BuiltInRegistries.DATA_COMPONENT_TYPE.get(bookKey);
        // The component type can still be missing even when the item exists; the stack is then
        // left out.
        if (type == null) return ItemStack.EMPTY;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id));
        // Points the guide item at this mod's elysiumcore:elysium book.
        stack.set(type, ResourceLocation.fromNamespaceAndPath("elysiumcore", "elysium"));
        return stack;
    }

    private static void onCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        // FUNCTIONAL_BLOCKS gets the two block items; TOOLS_AND_UTILITIES gets sockets in tier
        // order, then the book when present, then modules in ArmorModule order.
        if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            event.accept(BENCH_ITEM.get());
            event.accept(CHARGER_ITEM.get());
        } else if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            for (DeferredItem<?> socket : SOCKETS) {
                event.accept(socket.get());
            }
            // The guide book, only when Patchouli is installed.
            ItemStack book = guideBook();
            // An empty stack means Patchouli is not installed, and the book is then left out of
            // the tab.
            if (!book.isEmpty()) event.accept(book);
            for (DeferredItem<ArmorModuleItem> module : MODULE_ITEMS.values()) {
                event.accept(module.get());
            }
        }
    }
}
