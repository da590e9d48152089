/*
 * Checks, inside a game test server, that decorating chunk (-1, 0) keeps features and foreign
 * structure pieces away from a placed galvan_pylon whose one gold block sits at (0, 70, 0). Each
 * JUnit test hands a static method name to MixinLaunch.run. The two bodies, decorate and pieces,
 * both start from pylon, then trigger decoration and read back which positions were placed or
 * written. decorate injects a probe feature into the biome at two positions, while pieces attaches
 * hand-built structure starts to the chunk. Both stop the server in finally, even when an
 * assertion fails.
 */
package com.landetec.core.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.neoforged.fml.loading.MixinLaunch;

import org.junit.jupiter.api.Test;

class CleanGroundTest {
    /**
     * ChunkGeneratorMixin and ConfiguredFeatureMixin: while a new chunk is decorated, a feature whose origin is within 6 of
     * a placed galvan_pylon (test data, one gold block at (0, 70, 0)) is not placed, one just outside is, freeze_top_layer
     * passes inside, and once decoration ends nothing is held.
     */
    @Test
    void decorationKeepsFeaturesOutOfTheModsStructures() throws Throwable {
        // The string names the static method below, so renaming decorate without changing this
        // string breaks the test.
        MixinLaunch.run(CleanGroundTest.class, "decorate");
    }

    static void decorate() {
        GameTestServer server = GameTestServer.create();
        try {
            ServerLevel level = pylon(server);
            // Confirms the pylon's gold block landed before the space around it is treated as the
            // protected zone.
            assertEquals(LairStructureTest.GOLD, level.getBlockState(new BlockPos(0, 70, 0)));

            // inside is 6 from (0, 70, 0) along each of x, y and z, and outside is 7 along x only.
            // Both lie in chunk (-1, 0), whose x runs from -16 to -1 and z from 0 to 15, so one
            // decoration of that chunk tries both.
            BlockPos inside = new BlockPos(-6, 64, 6), outside = new BlockPos(-7, 70, 0);
            List<BlockPos> placed = new ArrayList<>();
            // A one-element array, so the anonymous feature below can write the result even though
            // captured locals must be effectively final.
            boolean[] frozeInside = {false};
            ConfiguredFeature<Void, Feature<Void>> freeze = new ConfiguredFeature<>(Feature.FREEZE_TOP_LAYER, null);
            // Records each origin it is asked to place at. While running within decoration it also
            // places freeze_top_layer at inside, so frozeInside shows whether that feature is let
            // through in the zone.
            ConfiguredFeature<Void, Feature<Void>> probe = new ConfiguredFeature<>(new Feature<>() {
                @Override
                public boolean place(FeaturePlaceContext<Void> context) {
                    placed.add(context.origin());
                    frozeInside[0] = freeze.place(context.level(), context.chunkGenerator(), context.random(), inside);
                    return true;
                }
            }, null);
            // Ignores the incoming position and sends every placement to both test positions.
            PlacementModifier both = new PlacementModifier() {
                @Override
                public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos) {
                    return Stream.of(inside, outside);
                }
            };
            // Added to the feature list of the biome at inside, so the next decoration of a chunk
            // in that biome runs the probe.
            level.getBiome(inside).value().getGenerationSettings().features()
                    .add(new PlacedFeature(new Holder.Direct<ConfiguredFeature<?, ?>>(probe), List.of(both)));
            // Generating the chunk runs its decoration, and that is what fires the probe.
            level.getChunk(-1, 0);
            // Only outside got through: the placement at inside was dropped before the probe ran.
            assertEquals(List.of(outside), placed);
            assertTrue(frozeInside[0]);
            // With decoration over, the same placement at inside succeeds. This call also appends
            // inside to placed, which is why the list was checked first.
            assertTrue(probe.place(level, level.getChunkSource().getGenerator(), level.getRandom(), inside));
        } finally {
            server.stopServer();
        }
    }

    /**
     * StructureStartMixin: decorating a chunk beside the placed galvan_pylon places the structure starts it
     * references, but not a foreign structure's piece within 6 of the pylon; its piece clear of it and a piece of the mod's
     * own structure there are placed.
     */
    @Test
    void decorationKeepsForeignStructurePiecesOutOfTheModsStructures() throws Throwable {
        MixinLaunch.run(CleanGroundTest.class, "pieces");
    }

    static void pieces() {
        GameTestServer server = GameTestServer.create();
        try {
            ServerLevel level = pylon(server);

            // A structure with no type and no generation point, so its only start is the one set
            // by hand below.
            Structure foreign = new Structure(new Structure.StructureSettings()) {
                @Override
                public StructureType<?> type() {
                    return null;
                }

                @Override
                protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
                    return Optional.empty();
                }
            };
            Structure own = level.registryAccess().registryOrThrow(Registries.STRUCTURE).get(ResourceLocation.parse("elysiumcore:galvan_pylon"));
            // over is 4 from the pylon along x, clear is 12 along x, and ours is 3 along both x
            // and z. All three lie in chunk (-1, 0).
            BlockPos over = new BlockPos(-4, 70, 0), clear = new BlockPos(-12, 70, 0), ours = new BlockPos(-3, 70, 3);
            LevelChunk chunk = level.getChunk(-1, 0);
            chunk.setStartForStructure(foreign, start(foreign, over, clear));
            // The chunk references its own start, so decoration finds the start among the ones it
            // references.
            chunk.addReferenceForStructure(foreign, chunk.getPos().toLong());
            chunk.setStartForStructure(own, start(own, ours));
            chunk.addReferenceForStructure(own, chunk.getPos().toLong());
            // Decorates the already generated chunk directly, so the starts set above are now
            // seen.
            level.getChunkSource().getGenerator().applyBiomeDecoration(level, chunk, level.structureManager());
            // The foreign piece within 6 of the pylon was never written, so its position stays
            // air.
            assertEquals(Blocks.AIR.defaultBlockState(), level.getBlockState(over));
            assertEquals(LairStructureTest.GOLD, level.getBlockState(clear));
            assertEquals(LairStructureTest.GOLD, level.getBlockState(ours));
        } finally {
            server.stopServer();
        }
    }

    /** The overworld with the test galvan_pylon placed (one gold block at (0, 70, 0)). */
    private static ServerLevel pylon(GameTestServer server) {
        ServerLevel level = server.overworld();
        // Source block for the 1x1x1 template that template captures next. /place structure then
        // puts it at (0, 70, 0), which decorate asserts.
        level.setBlock(new BlockPos(1000, 100, 1000), LairStructureTest.GOLD, 2);
        LairStructureTest.template(server, level, new Vec3i(1, 1, 1));
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "/place structure elysiumcore:galvan_pylon");
        return level;
    }

    /** A start in chunk (-1, 0) whose pieces are each one gold block at the given positions. */
    private static StructureStart start(Structure structure, BlockPos... at) {
        List<StructurePiece> pieces = new ArrayList<>();
        for (BlockPos p : at) {
            // The box covers only p, and postProcess writes p regardless of chunkBox. A piece that
            // runs therefore always leaves gold, and one that is held back leaves air.
            pieces.add(new StructurePiece(new BoundingBox(p.getX(), p.getY(), p.getZ(), p.getX(), p.getY(), p.getZ())) {
                @Override
                public void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator, RandomSource random,
                                        BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
                    level.setBlock(p, LairStructureTest.GOLD, 2);
                }
            });
        }
        // The reference count is 0 and the chunk is fixed at (-1, 0), matching the chunk the
        // starts are stored in.
        return new StructureStart(structure, new ChunkPos(-1, 0), 0, new PiecesContainer(pieces));
    }
}
