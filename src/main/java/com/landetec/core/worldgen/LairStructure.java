/*
 * Chooses where a single pool element stands and then props it up on the terrain.
 * findGenerationPoint draws an element and a rotation, then uses the sampled start height directly
 * when there is no site, checks biomes only for a FIXED site, or otherwise walks search offsets
 * nearest first. For each offset it asks ground, which reads cached generator columns through
 * column, for a level footprint. stub builds the one piece and records its box with CleanGround so
 * feature suppression can find it later. After placement, afterPlace fills air and fluid beneath
 * the bottom layer with copies of the bottom blocks, one chunk at a time.
 */
package com.landetec.core.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.WorldGenerationContext;
import net.minecraft.world.level.levelgen.heightproviders.HeightProvider;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pools.EmptyPoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;

/**
 * A structure placed as a single element drawn from a template pool.
 *
 * <p>With a {@link Site}, nearby offsets are searched for ground that is level enough (and
 * optionally dry and in a valid biome) under the whole footprint. After placement, columns under
 * the structure's bottom layer are extended downwards as legs until they reach solid ground.
 */
public final class LairStructure extends Structure {
    /**
     * start_pool and start_height are required. An absent site leaves the structure at the sampled
     * height with no terrain checks, and liquid_settings falls back to ignoring waterlogging.
     */
    public static final MapCodec<LairStructure> CODEC =
            RecordCodecBuilder.mapCodec(i -> i.group(
                    Structure.settingsCodec(i),
                    StructureTemplatePool.CODEC.fieldOf("start_pool").forGetter(s -> s.startPool),
                    HeightProvider.CODEC.fieldOf("start_height").forGetter(s -> s.startHeight),
                    Site.CODEC.optionalFieldOf("site").forGetter(s -> s.site),
                    LiquidSettings.CODEC.optionalFieldOf("liquid_settings", LiquidSettings.IGNORE_WATERLOGGING)
                            .forGetter(s -> s.liquidSettings)
            ).apply(i, LairStructure::new));

    /** Spacing of ground samples and of search offsets, in blocks. */
    private static final int STEP = 8;

    /** How far below the structure's bottom the legs may reach. */
    private static final int LEGS = 32;

    private final Holder<StructureTemplatePool> startPool;
    /**
     * In sited placement this is added to the chosen ground level as an offset. Without a site, or
     * with FIXED ground, it is the absolute Y.
     */
    private final HeightProvider startHeight;
    private final Optional<Site> site;
    private final LiquidSettings liquidSettings;

    /** Rules for choosing where on the terrain the structure may stand. */
    public record Site(int maxSlope, boolean dry, boolean biomes, int search, Ground ground) {
        /**
         * Defaults are a slope tolerance of 4 blocks, dry ground required, biomes checked, offsets
         * searched up to 32 blocks and the mean ground level; max_slope and search must lie in 0
         * to 64.
         */
        public static final Codec<Site> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(0, 64).optionalFieldOf("max_slope", 4).forGetter(Site::maxSlope),
                Codec.BOOL.optionalFieldOf("dry", true).forGetter(Site::dry),
                Codec.BOOL.optionalFieldOf("biomes", true).forGetter(Site::biomes),
                Codec.intRange(0, 64).optionalFieldOf("search", 32).forGetter(Site::search),
                Ground.CODEC.optionalFieldOf("ground", Ground.MEAN).forGetter(Site::ground)
        ).apply(i, Site::new));
    }

    /** Which ground height the structure rests on; {@code FIXED} keeps the sampled start height. */
    public enum Ground implements StringRepresentable {
        LOWEST,
        MEAN,
        HIGHEST,
        /**
         * Bypasses the offset search entirely. ground's switch also maps it to the highest height,
         * but findGenerationPoint never passes a FIXED site there.
         */
        FIXED;

        /**
         * Reads and writes the lowercase constant names, e.g. "mean" or "fixed".
         */
        public static final Codec<Ground> CODEC = StringRepresentable.fromEnum(Ground::values);

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public LairStructure(StructureSettings settings, Holder<StructureTemplatePool> startPool, HeightProvider startHeight,
                         Optional<Site> site, LiquidSettings liquidSettings) {
        super(settings);
        this.startPool = startPool;
        this.startHeight = startHeight;
        this.site = site;
        this.liquidSettings = liquidSettings;
    }

    @Override
    public StructureType<?> type() {
        // Links this structure to the type registered in ModWorldgen, whose codec is CODEC above.
        return ModWorldgen.LAIR.get();
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext ctx) {
        // The element draw and the rotation below consume ctx.random() in this order, so swapping
        // them changes which element and rotation a given seed produces.
        StructurePoolElement element = startPool.value().getRandomTemplate(ctx.random());
        if (element == EmptyPoolElement.INSTANCE) {
            return Optional.empty(); // the pool drew an empty element
        }
        Rotation rotation = Rotation.getRandom(ctx.random());
        final int height = startHeight.sample(ctx.random(), new WorldGenerationContext(ctx.chunkGenerator(), ctx.heightAccessor()));
        ChunkPos chunk = ctx.chunkPos(); // anchored at the chunk's corner
        // Y is 0 because the footprint is only used for its X/Z extent; each branch sets the real
        // Y later.
        BlockPos base = new BlockPos(chunk.getMinBlockX(), 0, chunk.getMinBlockZ());

        if (site.isEmpty()) {
            return Optional.of(stub(ctx, element, rotation, base.atY(height), height));
        }
        Site s = site.get();

        if (s.ground() == Ground.FIXED) { // keep the sampled height; only the biomes are checked
            BoundingBox at = element.getBoundingBox(ctx.structureTemplateManager(), base.atY(height), rotation);
            // Samples a grid STEP blocks apart and clamps the last step onto the max edge, so the
            // edges are always tested: a box from x=0 to x=20 is sampled at 0, 8, 16 and 20. The
            // loop ends only through the maxX check below, and the site's biomes flag is not
            // consulted in this branch.
            for (int x = at.minX(); ; x = Math.min(x + STEP, at.maxX())) {
                for (int z = at.minZ(); ; z = Math.min(z + STEP, at.maxZ())) {
                    if (!ctx.validBiome().test(ctx.biomeSource().getNoiseBiome(
                            QuartPos.fromBlock(x), QuartPos.fromBlock(height), QuartPos.fromBlock(z), ctx.randomState().sampler()))) {
                        return Optional.empty();
                    }
                    if (z == at.maxZ()) {
                        break;
                    }
                }
                if (x == at.maxX()) {
                    return Optional.of(stub(ctx, element, rotation, base.atY(height), height));
                }
            }
        }

        // try offsets nearest first until one footprint has acceptable ground
        BoundingBox footprint = element.getBoundingBox(ctx.structureTemplateManager(), base, rotation);
        // Column samples are cached across offsets, because footprints 8 blocks apart overlap and
        // reuse many of the same sample columns.
        Map<Long, int[]> columns = new HashMap<>();
        for (int[] d : offsets(s.search())) {
            BoundingBox b = footprint.moved(d[0], 0, d[1]);
            Integer ground = ground(ctx, s, b, columns);
            if (ground == null) {
                continue;
            }
            // The element is placed height blocks above the chosen ground level, while the stub's
            // reported Y stays at the ground level itself.
            return Optional.of(stub(ctx, element, rotation, base.offset(d[0], 0, d[1]).atY(ground + height), ground));
        }
        return Optional.empty();
    }

    private GenerationStub stub(GenerationContext ctx, StructurePoolElement element, Rotation rotation,
                                BlockPos pos, int groundY) {
        // The box is computed at the final position, so the piece, the CleanGround record and the
        // stub centre all agree.
        BoundingBox box = element.getBoundingBox(ctx.structureTemplateManager(), pos, rotation);
        PoolElementStructurePiece piece = new PoolElementStructurePiece(
                ctx.structureTemplateManager(), element, pos, element.getGroundLevelDelta(),
                rotation, box, liquidSettings);
        // register the box so feature placement around it is suppressed
        CleanGround.remember(ctx.chunkGenerator(), box);
        // The stub is centred on the box in X/Z at the ground level, and its builder adds just
        // this single piece.
        return new GenerationStub(
                new BlockPos(box.getCenter().getX(), groundY, box.getCenter().getZ()),
                b -> b.addPiece(piece));
    }

    /**
     * Extends every solid block of the structure's bottom layer downwards, replacing air and
     * fluids, until solid ground or at most {@link #LEGS} blocks below is reached.
     */
    @Override
    public void afterPlace(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                           RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, PiecesContainer pieces) {
        // Only columns inside both the union of pieces and the chunk box are visited, so each
        // chunk's call writes only its own blocks.
        BoundingBox all = pieces.calculateBoundingBox();
        int bottom = all.minY();
        // The floor is exclusive in the loop below. With bottom 64 the floor is 32 and y runs from
        // 63 down to 33, giving at most 31 leg blocks. Near the world bottom the build limit caps
        // it instead.
        int floor = Math.max(level.getMinBuildHeight(), bottom - LEGS);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = Math.max(chunkBox.minX(), all.minX()); x <= Math.min(chunkBox.maxX(), all.maxX()); x++) {
            for (int z = Math.max(chunkBox.minZ(), all.minZ()); z <= Math.min(chunkBox.maxZ(), all.maxZ()); z++) {
                pos.set(x, bottom, z);
                BlockState leg = level.getBlockState(pos);
                // The position must also fall inside some piece's box, since the union box can
                // cover space outside every piece.
                if (leg.isAir() || !leg.getFluidState().isEmpty() || !pieces.isInsidePiece(pos)) {
                    continue; // no solid piece block at the bottom of this column
                }
                for (int y = bottom - 1; y > floor; y--) {
                    pos.setY(y);
                    BlockState below = level.getBlockState(pos);
                    if (!below.isAir() && below.getFluidState().isEmpty()) {
                        break; // reached solid ground
                    }
                    // Each leg copies the exact bottom block state. UPDATE_CLIENTS alone sends the
                    // change without notifying neighbouring blocks.
                    level.setBlock(pos, leg, Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    /** The footprint's shared level, or null when the ground refuses. */
    private static Integer ground(GenerationContext ctx, Site s, BoundingBox b, Map<Long, int[]> columns) {
        // n starts at 0, but the sampling loop always runs at least once, so MEAN never divides by
        // zero.
        int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
        long sum = 0;
        int n = 0;
        for (int x = b.minX(); ; x = Math.min(x + STEP, b.maxX())) {
            for (int z = b.minZ(); ; z = Math.min(z + STEP, b.maxZ())) {
                // Uses the same clamped grid as the FIXED branch, so the footprint's edges are
                // always sampled.
                int[] c = column(ctx, x, z, columns);
                if (c[0] == Integer.MIN_VALUE) {
                    return null; // no solid block in this column
                }
                if (s.dry() && c[1] != 0) {
                    return null; // any sampled column under fluid rejects the footprint
                }
                // The biome is sampled at the column's own ground height, not at the structure's
                // final Y.
                if (s.biomes() && !ctx.validBiome().test(ctx.biomeSource().getNoiseBiome(
                        QuartPos.fromBlock(x), QuartPos.fromBlock(c[0]), QuartPos.fromBlock(z), ctx.randomState().sampler()))) {
                    return null;
                }
                lo = Math.min(lo, c[0]);
                hi = Math.max(hi, c[0]);
                sum += c[0];
                n++;
                // Example with max_slope 4: heights 64, 66, 69 reach a spread of 5 at the third
                // sample and reject. Heights 64, 66, 65 pass, and MEAN gives Math.round(195 / 3.0)
                // = 65.
                if (hi - lo > s.maxSlope()) {
                    return null; // early out: too steep already
                }
                if (z == b.maxZ()) {
                    break;
                }
            }
            if (x == b.maxX()) {
                break;
            }
        }
        return switch (s.ground()) {
            case LOWEST -> lo;
            case MEAN -> (int) Math.round((double) sum / n);
            case HIGHEST, FIXED -> hi;
        };
    }

    /** {height above the topmost solid block, whether fluid lies above it}. */
    private static int[] column(GenerationContext ctx, int x, int z, Map<Long, int[]> columns) {
        // ChunkPos.asLong here packs block X and Z, not chunk coordinates, so each sampled column
        // gets its own key.
        return columns.computeIfAbsent(ChunkPos.asLong(x, z), k -> {
            // Heights come from the generator's base column for this random state, not from blocks
            // already in the world.
            NoiseColumn col = ctx.chunkGenerator().getBaseColumn(x, z, ctx.heightAccessor(), ctx.randomState());
            int top = ctx.heightAccessor().getMaxBuildHeight() - 1;
            int bottom = ctx.heightAccessor().getMinBuildHeight();
            boolean fluid = false;
            for (int y = top; y >= bottom; y--) {
                BlockState state = col.getBlock(y);
                if (state.isAir()) {
                    continue;
                }
                if (state.getFluidState().isEmpty()) {
                    // The returned height is one above the solid block, the first Y the structure
                    // could occupy. A flag of 1 means fluid was passed on the way down.
                    return new int[] {y + 1, fluid ? 1 : 0};
                }
                fluid = true; // keep descending through the fluid to its bed
            }
            // MIN_VALUE marks a column that is entirely air or fluid, which ground rejects.
            return new int[] {Integer.MIN_VALUE, 0};
        });
    }

    private static List<int[]> offsets(int search) {
        List<int[]> list = new ArrayList<>();
        // The start is rounded down to a multiple of STEP so offsets stay on the grid. Search 20
        // gives -16, -8, 0, 8, 16 on each axis (25 offsets), the default 32 gives 81, and search 0
        // gives only (0, 0).
        for (int dx = -(search / STEP * STEP); dx <= search; dx += STEP) {
            for (int dz = -(search / STEP * STEP); dz <= search; dz += STEP) {
                list.add(new int[] {dx, dz});
            }
        }
        // Sorting by squared distance puts (0, 0) first. The sort is stable, so equal distances
        // keep their dx-then-dz order.
        list.sort(Comparator.comparingInt(d -> d[0] * d[0] + d[1] * d[1])); // nearest offsets first
        return list;
    }
}
