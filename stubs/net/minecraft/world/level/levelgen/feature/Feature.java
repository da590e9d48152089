// Stand-in for Minecraft's Feature: a kind of decoration placed during generation, at an origin.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

public abstract class Feature<FC> {
    /** Snow and ice on the top layer where the biome is cold; biomes here have no climate, so nothing freezes. */
    public static final Feature<Void> FREEZE_TOP_LAYER = new Feature<>() {
        @Override
        public boolean place(FeaturePlaceContext<Void> context) {
            return true;
        }
    };

    /** Places the feature; true when it did. */
    public abstract boolean place(FeaturePlaceContext<FC> context);

    public final boolean place(FC config, WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        return place(new FeaturePlaceContext<>(level, generator, random, origin, config));
    }
}
