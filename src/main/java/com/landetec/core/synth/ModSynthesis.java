/*
 * Declares, during class initialization, the synthesis registry entries on deferred registers
 * whose suppliers run later, when each registry fires. These entries are Core Matter, one Matter
 * fluid set per aspect, the four machine blocks with their block entities and items, the matrix,
 * codex and modules, and the Resonant armor material, tier and gear. register(IEventBus) attaches
 * those registers to the mod bus, along with the data-map, capability, creative-tab and setup
 * listeners. Holders resolve only after their registry event, so the suppliers reach one another
 * through get() calls that run lazily.
 */
package com.landetec.core.synth;

import com.simibubi.create.api.stress.BlockStressValues;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.SimpleTier;
import net.neoforged.neoforge.common.SoundActions;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

/**
 * All synthesis registrations: the Core Matter fluids (+ buckets + blocks),
 * the {@code elysiumcore:synthesis} data map, the synthesis machines and
 * the Resonant tier.
 */
public final class ModSynthesis {
    /**
     * Declared before any entry field below because Java runs static initializers in textual
     * order, and ASPECTED and the Matter constructor register into these, so moving the registers
     * lower would leave them null at that point.
     */
    private static final DeferredRegister<FluidType> FLUID_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "elysiumcore");
    private static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(Registries.FLUID, "elysiumcore");
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("elysiumcore");
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("elysiumcore");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "elysiumcore");

    /** Synthesis cost per item, synced to clients. */
    public static final DataMapType<Item, SynthesisCost> SYNTHESIS = DataMapType.builder(
            ResourceLocation.fromNamespaceAndPath("elysiumcore", "synthesis"), Registries.ITEM, SynthesisCost.CODEC)
            .synced(SynthesisCost.CODEC, false).build();

    /**
     * Density 1400 and viscosity 1600, against the default 1000, make it heavier and slower than
     * water; light 8 matches the constant lightLevel of the block below.
     */
    public static final DeferredHolder<FluidType, FluidType> CORE_MATTER_TYPE =
            FLUID_TYPES.register("core_matter", () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("block.elysiumcore.core_matter")
                    .lightLevel(8).density(1400).viscosity(1600)
                    .canSwim(false).canDrown(true)
                    .sound(SoundActions.BUCKET_FILL, SoundEvents.BUCKET_FILL)
                    .sound(SoundActions.BUCKET_EMPTY, SoundEvents.BUCKET_EMPTY)));
    /**
     * Source and flowing each get their own Properties from matterProperties(); the holders inside
     * are suppliers, so the mutual references among source, flowing, bucket and block resolve at
     * use time rather than during construction.
     */
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> CORE_MATTER =
            FLUIDS.register("core_matter", () -> new BaseFlowingFluid.Source(matterProperties()));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> CORE_MATTER_FLOWING =
            FLUIDS.register("flowing_core_matter", () -> new BaseFlowingFluid.Flowing(matterProperties()));
    /**
     * Copying water's full block properties keeps its liquid behaviour; only the map color and a
     * constant light of 8 are overridden.
     */
    public static final DeferredBlock<LiquidBlock> CORE_MATTER_BLOCK =
            BLOCKS.register("core_matter", () -> new LiquidBlock(CORE_MATTER.get(),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.WATER)
                            .mapColor(MapColor.COLOR_PURPLE).lightLevel(s -> 8)));
    /**
     * craftRemainder hands back an empty bucket when the filled one is consumed as a crafting
     * ingredient.
     */
    public static final DeferredItem<Item> CORE_MATTER_BUCKET =
            ITEMS.register("core_matter_bucket", () -> new BucketItem(CORE_MATTER.get(),
                    new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1)));

    /** One Matter per {@link SynthesisAspect}: its fluid + block + bucket. */
    public static final Map<SynthesisAspect, Matter> ASPECTED =
            Util.make(new EnumMap<>(SynthesisAspect.class), m -> {
                // EnumMap iterates in aspect declaration order, which fixes both the bucket order
                // in the creative tab and the search order of isMatter and aspectOf; each new
                // Matter queues its entries during this loop.
                for (SynthesisAspect a : SynthesisAspect.values()) m.put(a, new Matter(a));
            });

    /**
     * Bundles the five registry entries of one aspect; every field is a final holder set in the
     * constructor and usable through get() only after registration.
     */
    public static final class Matter {
        public final SynthesisAspect aspect;
        public final DeferredHolder<FluidType, FluidType> type;
        public final DeferredHolder<Fluid, BaseFlowingFluid.Source> source;
        public final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> flowing;
        public final DeferredBlock<LiquidBlock> block;
        public final DeferredItem<Item> bucket;

        /**
         * Names come from aspect.fluid(). For a value "x" the fluid type, source fluid and block
         * are named "x", the flowing fluid "flowing_x" and the bucket "x_bucket". The registries
         * are separate, so the shared "x" does not clash, but two aspects with the same name, or
         * one named "core_matter", would repeat a name within one register.
         */
        private Matter(SynthesisAspect aspect) {
            this.aspect = aspect;
            String name = aspect.fluid();
            // Mirrors CORE_MATTER_TYPE except that light comes from the aspect; the description
            // key follows the registered name.
            this.type = FLUID_TYPES.register(name, () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("block.elysiumcore." + name)
                    .lightLevel(aspect.light).density(1400).viscosity(1600)
                    .canSwim(false).canDrown(true)
                    .sound(SoundActions.BUCKET_FILL, SoundEvents.BUCKET_FILL)
                    .sound(SoundActions.BUCKET_EMPTY, SoundEvents.BUCKET_EMPTY)));
            this.source = FLUIDS.register(name, () -> new BaseFlowingFluid.Source(properties()));
            this.flowing = FLUIDS.register("flowing_" + name,
                    () -> new BaseFlowingFluid.Flowing(properties()));
            // Uses the same aspect.light as the fluid type, so the placed block and the fluid type
            // report the same light level.
            this.block = BLOCKS.register(name, () -> new LiquidBlock(source.get(),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.WATER)
                            .mapColor(MapColor.COLOR_PURPLE).lightLevel(s -> aspect.light)));
            this.bucket = ITEMS.register(name + "_bucket",
                    () -> new BucketItem(source.get(),
                            new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1)));
        }

        /**
         * Builds fresh Properties on each call. slopeFindDistance(2) limits how far flowing matter
         * searches for a way down, and levelDecreasePerBlock(2) drops two levels per block, so it
         * spreads fewer blocks than a drop of one would. tickRate(20) spaces flow updates 20 ticks
         * apart.
         */
        private BaseFlowingFluid.Properties properties() {
            return new BaseFlowingFluid.Properties(type, source, flowing)
                    .bucket(bucket).block(block).slopeFindDistance(2).levelDecreasePerBlock(2).tickRate(20);
        }
    }

    /**
     * Same flow settings as Matter.properties(), wired to the Core Matter holders instead.
     */
    private static BaseFlowingFluid.Properties matterProperties() {
        return new BaseFlowingFluid.Properties(CORE_MATTER_TYPE, CORE_MATTER, CORE_MATTER_FLOWING)
                .bucket(CORE_MATTER_BUCKET).block(CORE_MATTER_BLOCK).slopeFindDistance(2).levelDecreasePerBlock(2)
                .tickRate(20);
    }

    /** Any Matter at all (Core or aspected)? */
    public static boolean isMatter(FluidStack stack) {
        // Only source fluids count, so a stack of flowing Core Matter, a flowing aspected fluid or
        // an empty stack returns false.
        if (stack.is(CORE_MATTER.get())) return true;
        for (Matter m : ASPECTED.values()) if (stack.is(m.source.get())) return true;
        return false;
    }

    /** The aspect of an aspected matter, or null for anything else. */
    public static @Nullable SynthesisAspect aspectOf(FluidStack stack) {
        // Core Matter is not in ASPECTED, so it yields null here even though isMatter accepts it;
        // isMatter true with aspectOf null therefore means Core Matter.
        for (Matter m : ASPECTED.values()) if (stack.is(m.source.get())) return m.aspect;
        return null;
    }

    /**
     * Shared by the Synthesizer and Incubator: hardness 5, blast resistance 6, drops only with the
     * right tool, and light 12 when LIT is true, 3 otherwise. The light function reads
     * CoreSynthesizer.LIT from each state, so any block given these properties must declare that
     * property, since getValue throws for a property the state lacks.
     */
    private static BlockBehaviour.Properties machine() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_PURPLE)
                .strength(5.0F, 6.0F)
                .requiresCorrectToolForDrops()
                .sound(SoundType.NETHERITE_BLOCK)
                .noOcclusion()
                .lightLevel(s -> s.getValue(CoreSynthesizer.LIT) ? 12 : 3);
    }

    /**
     * The block supplier builds fresh properties through machine(), so the Synthesizer and
     * Incubator never share one Properties instance.
     */
    public static final DeferredBlock<CoreSynthesizer> SYNTHESIZER =
            BLOCKS.register("core_synthesizer", () -> new CoreSynthesizer(machine()));

    public static final DeferredBlock<CoreIncubator> INCUBATOR =
            BLOCKS.register("core_incubator", () -> new CoreIncubator(machine()));

    /**
     * The entity type is bound to SYNTHESIZER.get(), which is read only when this supplier runs
     * during block-entity registration, after blocks exist.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CoreSynthesizer.Entity>>
            SYNTHESIZER_ENTITY = BLOCK_ENTITIES.register("core_synthesizer", () ->
            BlockEntityType.Builder.of(CoreSynthesizer.Entity::new, SYNTHESIZER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CoreIncubator.Entity>>
            INCUBATOR_ENTITY = BLOCK_ENTITIES.register("core_incubator", () ->
            BlockEntityType.Builder.of(CoreIncubator.Entity::new, INCUBATOR.get()).build(null));

    /**
     * The BlockItem wraps SYNTHESIZER.get() inside the supplier, so it needs the block registry
     * filled before items register.
     */
    public static final DeferredItem<BlockItem> SYNTHESIZER_ITEM =
            ITEMS.register("core_synthesizer", () -> new BlockItem(SYNTHESIZER.get(),
                    new Item.Properties().rarity(Rarity.RARE)));

    public static final DeferredItem<BlockItem> INCUBATOR_ITEM =
            ITEMS.register("core_incubator", () -> new BlockItem(INCUBATOR.get(),
                    new Item.Properties().rarity(Rarity.EPIC)));

    /**
     * One matrix per stack.
     */
    public static final DeferredItem<SynthesisMatrixItem> MATRIX =
            ITEMS.register("synthesis_matrix", () -> new SynthesisMatrixItem(
                    new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    /**
     * Same shape as machine() for the Analyzer and Crucible, but orange, copper-sounding, with
     * hardness 3.5 and light 10 when LIT is true, 2 otherwise; the LIT requirement applies to
     * those blocks too.
     */
    private static BlockBehaviour.Properties workshop() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_ORANGE)
                .strength(3.5F, 6.0F)
                .requiresCorrectToolForDrops()
                .sound(SoundType.COPPER)
                .noOcclusion()
                .lightLevel(s -> s.getValue(CoreSynthesizer.LIT) ? 10 : 2);
    }

    public static final DeferredBlock<CoreAnalyzer> ANALYZER =
            BLOCKS.register("core_analyzer", () -> new CoreAnalyzer(workshop()));

    public static final DeferredBlock<CoreCrucible> CRUCIBLE =
            BLOCKS.register("core_crucible", () -> new CoreCrucible(workshop()));

    /**
     * Unlike the other entities, the Analyzer entity takes its type explicitly. The lambda reads
     * ANALYZER_ENTITY.get() only when an entity is created, by which time this holder is bound.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CoreAnalyzer.Entity>>
            ANALYZER_ENTITY = BLOCK_ENTITIES.register("core_analyzer", () ->
            BlockEntityType.Builder.of((pos, state) -> new CoreAnalyzer.Entity(ModSynthesis.ANALYZER_ENTITY.get(),
                    pos, state), ANALYZER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CoreCrucible.Entity>>
            CRUCIBLE_ENTITY = BLOCK_ENTITIES.register("core_crucible", () ->
            BlockEntityType.Builder.of(CoreCrucible.Entity::new, CRUCIBLE.get()).build(null));

    public static final DeferredItem<BlockItem> ANALYZER_ITEM =
            ITEMS.register("core_analyzer", () -> new BlockItem(ANALYZER.get(),
                    new Item.Properties().rarity(Rarity.UNCOMMON)));

    public static final DeferredItem<BlockItem> CRUCIBLE_ITEM =
            ITEMS.register("core_crucible", () -> new BlockItem(CRUCIBLE.get(),
                    new Item.Properties().rarity(Rarity.UNCOMMON)));

    public static final DeferredItem<SynthesisCodexItem> CODEX =
            ITEMS.register("synthesis_codex", () -> new SynthesisCodexItem(
                    new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));

    /**
     * The three modules share one class and differ only in Kind and rarity; each stacks to 16.
     */
    public static final DeferredItem<SynthesizerModuleItem> SPEED_MODULE =
            ITEMS.register("speed_module", () -> new SynthesizerModuleItem(SynthesizerModuleItem.Kind.SPEED,
                    new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON)));
    public static final DeferredItem<SynthesizerModuleItem> ECONOMY_MODULE =
            ITEMS.register("economy_module", () -> new SynthesizerModuleItem(SynthesizerModuleItem.Kind.ECONOMY,
                    new Item.Properties().stacksTo(16).rarity(Rarity.RARE)));
    public static final DeferredItem<SynthesizerModuleItem> PARALLEL_MODULE =
            ITEMS.register("parallel_module", () -> new SynthesizerModuleItem(SynthesizerModuleItem.Kind.PARALLEL,
                    new Item.Properties().stacksTo(16).rarity(Rarity.EPIC)));

    // ------------------------------------------------------ the Resonant tier

    private static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "elysiumcore");

    /**
     * These four ids sit in the "elysium" namespace rather than "elysiumcore", so they are looked
     * up by id in the item registry instead of being held as deferred entries.
     */
    public static final ResourceLocation RESONANT_ALLOY =
            ResourceLocation.fromNamespaceAndPath("elysium", "resonant_alloy");
    public static final ResourceLocation CORE_CRYSTAL =
            ResourceLocation.fromNamespaceAndPath("elysium", "core_crystal");
    public static final ResourceLocation CORE_SHARD =
            ResourceLocation.fromNamespaceAndPath("elysium", "core_shard");
    public static final ResourceLocation CORE_DUST =
            ResourceLocation.fromNamespaceAndPath("elysium", "core_dust");

    /**
     * Looks the alloy up on each call, so the registry is read only when a repair ingredient is
     * asked for; the tier and the armor material both take this as their repair supplier.
     */
    private static Ingredient alloy() {
        return Ingredient.of(BuiltInRegistries.ITEM.get(RESONANT_ALLOY));
    }

    /**
     * Arguments in order: the netherite incorrect-for-drops tag (so it harvests what netherite
     * harvests), 2500 uses, mining speed 9, attack bonus 5, enchantability 15, and repair with
     * alloy().
     */
    public static final Tier RESONANT_TIER = new SimpleTier(
            BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 2500, 9.0F, 5.0F, 15, ModSynthesis::alloy);

    /**
     * Per-slot defense, enchantability 15, the netherite equip sound, alloy repair, one texture
     * layer named elysiumcore:resonant, toughness 5 and knockback resistance 0.2.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> RESONANT = ARMOR_MATERIALS.register(
            "resonant", () -> new ArmorMaterial(
                    Util.make(new EnumMap<>(ArmorItem.Type.class), m -> {
                        m.put(ArmorItem.Type.BOOTS, 4);
                        m.put(ArmorItem.Type.LEGGINGS, 7);
                        m.put(ArmorItem.Type.CHESTPLATE, 9);
                        m.put(ArmorItem.Type.HELMET, 4);
                        // BODY is the slot for animal body armor; the four player slots total 4 +
                        // 7 + 9 + 4 = 24 defense.
                        m.put(ArmorItem.Type.BODY, 13);
                    }),
                    15, SoundEvents.ARMOR_EQUIP_NETHERITE, ModSynthesis::alloy,
                    List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("elysiumcore", "resonant"))),
                    5.0F, 0.2F));

    /**
     * Durability is the type's vanilla multiplier times 42: helmet 11 × 42 = 462, chestplate 16 ×
     * 42 = 672, leggings 15 × 42 = 630, boots 13 × 42 = 546.
     */
    private static DeferredItem<ResonantArmorItem> armor(String name, ArmorItem.Type type) {
        return ITEMS.register("resonant_" + name, () -> new ResonantArmorItem(RESONANT, type,
                new Item.Properties().durability(type.getDurability(42)).fireResistant().rarity(Rarity.EPIC)));
    }

    public static final DeferredItem<ResonantArmorItem> RESONANT_HELMET = armor("helmet", ArmorItem.Type.HELMET);
    public static final DeferredItem<ResonantArmorItem> RESONANT_CHESTPLATE = armor("chestplate", ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<ResonantArmorItem> RESONANT_LEGGINGS = armor("leggings", ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<ResonantArmorItem> RESONANT_BOOTS = armor("boots", ArmorItem.Type.BOOTS);

    /**
     * createAttributes adds 7 plus the tier's bonus of 5, a +12 modifier (13 with the player's
     * base 1), and -2.4 on the base speed of 4 leaves 1.6 attacks per second.
     */
    public static final DeferredItem<ResonantSwordItem> ECHO_BLADE =
            ITEMS.register("echo_blade", () -> new ResonantSwordItem(RESONANT_TIER,
                    new Item.Properties()
                            .attributes(SwordItem.createAttributes(RESONANT_TIER, 7, -2.4F))
                            .fireResistant().rarity(Rarity.EPIC)));

    /** Hooks every register and listener of the synthesis content onto the mod bus. */
    public static void register(IEventBus modBus) {
        // Calling this static method first runs the class initializer, so every entry above,
        // including each aspect's Matter, is already queued when the registers attach.
        FLUID_TYPES.register(modBus);
        FLUIDS.register(modBus);
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        ARMOR_MATERIALS.register(modBus);
        // The data map type must be registered through this event before data packs can fill
        // elysiumcore:synthesis.
        modBus.addListener(ModSynthesis::onDataMaps);
        modBus.addListener(ModSynthesis::onCapabilities);
        modBus.addListener(ModSynthesis::onCreativeTabs);
        SynthesisKnowledge.register(modBus);
        // Create stress impact of the Analyzer.
        modBus.addListener((FMLCommonSetupEvent e) -> e.enqueueWork(() ->
                BlockStressValues.IMPACTS.register(ANALYZER.get(), () -> CoreAnalyzer.STRESS)));
    }

    private static void onDataMaps(RegisterDataMapTypesEvent event) {
        // synced(..., false) sends the values to clients without making the map mandatory for
        // connecting clients.
        event.register(SYNTHESIS);
    }

    private static void onCapabilities(RegisterCapabilitiesEvent event) {
        // Each lambda ignores the side and returns the same handler object owned by the entity.
        // The Synthesizer exposes energy, fluid and items, the Incubator energy and items, and the
        // Analyzer and Crucible items only.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, SYNTHESIZER_ENTITY.get(),
                (e, side) -> e.energy);
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, SYNTHESIZER_ENTITY.get(),
                (e, side) -> e.tank);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, SYNTHESIZER_ENTITY.get(),
                (e, side) -> e.automation);
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, INCUBATOR_ENTITY.get(),
                (e, side) -> e.energy);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, INCUBATOR_ENTITY.get(),
                (e, side) -> e.automation);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ANALYZER_ENTITY.get(),
                (e, side) -> e.automation);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, CRUCIBLE_ENTITY.get(),
                (e, side) -> e.automation);
    }

    private static void onCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        // ResourceKey instances are interned, so == matches the vanilla tab keys; the accept order
        // sets the display order within each tab.
        if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            event.accept(SYNTHESIZER_ITEM.get());
            event.accept(INCUBATOR_ITEM.get());
            event.accept(ANALYZER_ITEM.get());
            event.accept(CRUCIBLE_ITEM.get());
        } else if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(MATRIX.get());
            event.accept(CODEX.get());
            event.accept(SPEED_MODULE.get());
            event.accept(ECONOMY_MODULE.get());
            event.accept(PARALLEL_MODULE.get());
            event.accept(CORE_MATTER_BUCKET.get());
            // Aspected buckets follow the Core Matter bucket in aspect declaration order.
            for (Matter m : ASPECTED.values()) event.accept(m.bucket.get());
        } else if (event.getTabKey() == CreativeModeTabs.COMBAT) {
            event.accept(ECHO_BLADE.get());
            event.accept(RESONANT_HELMET.get());
            event.accept(RESONANT_CHESTPLATE.get());
            event.accept(RESONANT_LEGGINGS.get());
            event.accept(RESONANT_BOOTS.get());
        }
    }

    /**
     * Private constructor: the class is only a holder of static registrations.
     */
    private ModSynthesis() {}
}
