// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and the flat overworld name, registered under their ids.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.PushReaction;

public final class Blocks {
    public static final Block AIR = register("air", new AirBlock(Properties.of().replaceable().noCollission().noLootTable()));
    /**
     * Bare Properties.of() leaves destroy time and explosion resistance at zero and the sound at
     * stone; Minecraft gives each of these blocks its own strength, sound and map colour, and many
     * require the correct tool for drops, none of which is set here.
     */
    public static final Block AMETHYST_BLOCK = register("amethyst_block", new Block(Properties.of()));
    /**
     * Plain Block here stands in for blocks Minecraft builds from their own classes (the pillars
     * and logs, anvil, chain, bars, ice, slab, wall, leaves, sculk, snow and others), so they lack
     * states such as a pillar's axis or a slab's type and all behaviour of those classes.
     */
    public static final Block ANVIL = register("anvil", new Block(Properties.of()));
    public static final Block BARRIER = register("barrier", new Block(Properties.of().strength(-1.0F, 3600000.8F).noLootTable().noOcclusion()));
    public static final Block BASALT = register("basalt", new Block(Properties.of()));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1.0F, 3600000.0F).noLootTable()));
    public static final Block CHAIN = register("chain", new Block(Properties.of()));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().strength(2.5F, 2.5F)));
    public static final Block CHISELED_DEEPSLATE = register("chiseled_deepslate", new Block(Properties.of()));
    public static final Block CHISELED_POLISHED_BLACKSTONE = register("chiseled_polished_blackstone", new Block(Properties.of()));
    public static final Block COPPER_GRATE = register("copper_grate", new Block(Properties.of()));
    public static final Block CRACKED_DEEPSLATE_BRICKS = register("cracked_deepslate_bricks", new Block(Properties.of()));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(Properties.of().strength(50.0F, 1200.0F).lightLevel(s -> 10)));
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", new Block(Properties.of()));
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", new Block(Properties.of()));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5F, 0.5F)));
    public static final Block END_STONE_BRICKS = register("end_stone_bricks", new Block(Properties.of()));
    public static final Block FLOWERING_AZALEA_LEAVES = register("flowering_azalea_leaves", new Block(Properties.of()));
    public static final Block GILDED_BLACKSTONE = register("gilded_blackstone", new Block(Properties.of()));
    public static final Block GLOWSTONE = register("glowstone", new Block(Properties.of().strength(0.3F, 0.3F).lightLevel(s -> 15)));
    public static final Block GOLD_BLOCK = register("gold_block", new Block(Properties.of()));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().strength(0.6F, 0.6F)));
    public static final Block ICE = register("ice", new Block(Properties.of()));
    public static final Block IRON_BARS = register("iron_bars", new Block(Properties.of()));
    public static final Block IRON_BLOCK = register("iron_block", new Block(Properties.of()));
    public static final Block JIGSAW = register("jigsaw", new Block(Properties.of().strength(-1.0F, 3600000.0F).noLootTable()));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Properties.of().replaceable().noCollission().strength(100.0F, 100.0F).lightLevel(s -> 15).pushReaction(PushReaction.DESTROY).noLootTable()));
    public static final Block LEVER = register("lever", new LeverBlock(Properties.of().noCollission().strength(0.5F, 0.5F).pushReaction(PushReaction.DESTROY)));
    public static final Block LIGHTNING_ROD = register("lightning_rod", new Block(Properties.of()));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Properties.of().strength(0.5F, 0.5F).lightLevel(s -> 3)));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block(Properties.of()));
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", new Block(Properties.of()));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(Properties.of()));
    public static final Block NETHER_BRICKS = register("nether_bricks", new Block(Properties.of()));
    public static final Block OBSIDIAN = register("obsidian", new Block(Properties.of().strength(50.0F, 1200.0F)));
    public static final Block OCHRE_FROGLIGHT = register("ochre_froglight", new Block(Properties.of().strength(0.3F, 0.3F).lightLevel(s -> 15)));
    public static final Block PEARLESCENT_FROGLIGHT = register("pearlescent_froglight", new Block(Properties.of().strength(0.3F, 0.3F).lightLevel(s -> 15)));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", new Block(Properties.of()));
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", new Block(Properties.of()));
    public static final Block POLISHED_BLACKSTONE_BRICK_SLAB = register("polished_blackstone_brick_slab", new Block(Properties.of()));
    public static final Block POLISHED_BLACKSTONE_BRICK_WALL = register("polished_blackstone_brick_wall", new Block(Properties.of()));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", new Block(Properties.of()));
    public static final Block POWDER_SNOW = register("powder_snow", new Block(Properties.of().noCollission().strength(0.25F, 0.25F)));
    public static final Block PURPUR_BLOCK = register("purpur_block", new Block(Properties.of()));
    public static final Block PURPUR_PILLAR = register("purpur_pillar", new Block(Properties.of()));
    public static final Block RED_NETHER_BRICKS = register("red_nether_bricks", new Block(Properties.of()));
    public static final Block REINFORCED_DEEPSLATE = register("reinforced_deepslate", new Block(Properties.of().strength(55.0F, 1200.0F)));
    public static final Block SCULK = register("sculk", new Block(Properties.of()));
    public static final Block SCULK_CATALYST = register("sculk_catalyst", new Block(Properties.of().strength(3.0F, 3.0F).lightLevel(s -> 6)));
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(Properties.of().strength(0.3F, 0.3F).lightLevel(s -> 15)));
    public static final Block SHROOMLIGHT = register("shroomlight", new Block(Properties.of().strength(1.0F, 1.0F).lightLevel(s -> 15)));
    public static final Block SMOOTH_BASALT = register("smooth_basalt", new Block(Properties.of()));
    public static final Block SNOW = register("snow", new Block(Properties.of().replaceable().strength(0.1F, 0.1F)));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(Properties.of()));
    public static final Block STRIPPED_JUNGLE_LOG = register("stripped_jungle_log", new Block(Properties.of()));
    public static final Block STRUCTURE_VOID = register("structure_void", new Block(Properties.of().replaceable().noCollission().noLootTable()));
    public static final Block VERDANT_FROGLIGHT = register("verdant_froglight", new Block(Properties.of().strength(0.3F, 0.3F).lightLevel(s -> 15)));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().replaceable().noCollission().strength(100.0F, 100.0F).pushReaction(PushReaction.DESTROY).noLootTable()));
    public static final Block WAXED_CUT_COPPER = register("waxed_cut_copper", new Block(Properties.of()));

    private Blocks() {
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }
}
