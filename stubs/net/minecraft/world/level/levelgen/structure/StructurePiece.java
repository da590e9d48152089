// Stand-in for Minecraft's StructurePiece: one part of a generated structure, with its box; a saved one keeps only its box.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

public abstract class StructurePiece {
    protected BoundingBox boundingBox;

    protected StructurePiece(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }

    /** A piece read from its saved tag: its box "BB" (minX, minY, minZ, maxX, maxY, maxZ). */
    protected StructurePiece(CompoundTag tag) {
        int[] bb = tag.getIntArray("BB");
        this.boundingBox = new BoundingBox(bb[0], bb[1], bb[2], bb[3], bb[4], bb[5]);
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    /** Places the part of the piece inside chunkBox; a piece of no known kind places nothing. */
    public void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator, RandomSource random,
                            BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
    }
}
