// Stand-in for Minecraft's ChunkGenerator: a level's generator; it lays new chunks' terrain (the flat overworld's only) and decorates them
// (the structure starts they reference, then features).
package net.minecraft.world.level.chunk;

import javax.annotation.Nullable;

import com.mojang.datafixers.util.Pair;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public abstract class ChunkGenerator {
    protected final BiomeSource biomeSource;

    protected ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    public abstract NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random);

    /** Lays the terrain of a new chunk; a generator without terrain lays none. */
    public void fillFromNoise(ChunkAccess chunk) {
    }

    /**
     * Decorates a new chunk: the structure starts it references placed in its box, then the features of the biome at its
     * corner, placed from the corner at the bottom of the level.
     */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {
        ChunkPos pos = chunk.getPos();
        BlockPos origin = new BlockPos(pos.getMinBlockX(), level.getMinBuildHeight(), pos.getMinBlockZ());
        RandomSource random = RandomSource.create(pos.toLong());
        BoundingBox box = new BoundingBox(origin.getX(), origin.getY(), origin.getZ(), origin.getX() + 15, level.getMaxBuildHeight() - 1,
                origin.getZ() + 15);
        for (StructureStart start : structures.startsForStructure(pos, s -> true)) start.placeInChunk(level, structures, this, random, box, pos);
        for (PlacedFeature feature : java.util.List.copyOf(level.getBiome(origin).value().getGenerationSettings().features())) {
            feature.place(level, this, random, origin);
        }
    }

    /**
     * The nearest start of one of the structures among the level's loaded chunks within radius chunks,
     * at its chunk's corner, or null. With skipKnownStructures, starts already referenced are passed
     * over and the one found gets a reference.
     */
    @Nullable
    public Pair<BlockPos, Holder<Structure>> findNearestMapStructure(ServerLevel level, HolderSet<Structure> structures,
                                                                     BlockPos pos, int radius, boolean skipKnownStructures) {
        int cx = pos.getX() >> 4, cz = pos.getZ() >> 4;
        Pair<BlockPos, Holder<Structure>> best = null;
        StructureStart bestStart = null;
        double bestSq = Double.MAX_VALUE;
        for (int x = cx - radius; x <= cx + radius; x++) {
            for (int z = cz - radius; z <= cz + radius; z++) {
                if (!level.getChunkSource().hasChunk(x, z)) continue;
                ChunkAccess chunk = level.getChunk(x, z);
                for (Holder<Structure> h : structures) {
                    StructureStart start = chunk.getStartForStructure(h.value());
                    if (start == null || !start.isValid() || skipKnownStructures && start.getReferences() > 0) continue;
                    ChunkPos cp = start.getChunkPos();
                    BlockPos at = new BlockPos(cp.getMinBlockX(), 0, cp.getMinBlockZ());
                    double dx = at.getX() - pos.getX(), dz = at.getZ() - pos.getZ();
                    if (dx * dx + dz * dz < bestSq) {
                        bestSq = dx * dx + dz * dz;
                        best = Pair.of(at, h);
                        bestStart = start;
                    }
                }
            }
        }
        if (skipKnownStructures && bestStart != null) bestStart.addReference();
        return best;
    }
}
