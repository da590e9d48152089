package com.landetec.core.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.neoforged.fml.loading.MixinLaunch;

import org.junit.jupiter.api.Test;

class CleanGroundTest {
    /**
     * H3 (ChunkGeneratorMixin, ConfiguredFeatureMixin): while a new chunk is decorated, a feature whose origin is within 6 of
     * a placed galvan_pylon (test data, one gold block at (0, 70, 0)) is not placed, one just outside is, freeze_top_layer
     * passes inside, and once decoration ends nothing is held.
     */
    @Test
    void decorationKeepsFeaturesOutOfTheModsStructures() throws Throwable {
        MixinLaunch.run(CleanGroundTest.class, "decorate");
    }

    static void decorate() {
        GameTestServer server = GameTestServer.create();
        try {
            ServerLevel level = server.overworld();
            level.setBlock(new BlockPos(1000, 100, 1000), LairStructureTest.GOLD, 2);
            LairStructureTest.template(server, level, new Vec3i(1, 1, 1));
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "/place structure elysiumcore:galvan_pylon");
            assertEquals(LairStructureTest.GOLD, level.getBlockState(new BlockPos(0, 70, 0)));

            BlockPos inside = new BlockPos(-6, 64, 6), outside = new BlockPos(-7, 70, 0);
            List<BlockPos> placed = new ArrayList<>();
            boolean[] frozeInside = {false};
            ConfiguredFeature<Void, Feature<Void>> freeze = new ConfiguredFeature<>(Feature.FREEZE_TOP_LAYER, null);
            ConfiguredFeature<Void, Feature<Void>> probe = new ConfiguredFeature<>(new Feature<>() {
                @Override
                public boolean place(FeaturePlaceContext<Void> context) {
                    placed.add(context.origin());
                    frozeInside[0] = freeze.place(context.level(), context.chunkGenerator(), context.random(), inside);
                    return true;
                }
            }, null);
            PlacementModifier both = new PlacementModifier() {
                @Override
                public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos) {
                    return Stream.of(inside, outside);
                }
            };
            level.getBiome(inside).value().getGenerationSettings().features()
                    .add(new PlacedFeature(new Holder.Direct<ConfiguredFeature<?, ?>>(probe), List.of(both)));
            level.getChunk(-1, 0);
            assertEquals(List.of(outside), placed);
            assertTrue(frozeInside[0]);
            assertTrue(probe.place(level, level.getChunkSource().getGenerator(), level.getRandom(), inside));
        } finally {
            server.stopServer();
        }
    }
}
