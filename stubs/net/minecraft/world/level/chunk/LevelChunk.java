// Stand-in for Minecraft's LevelChunk: a chunk of a level, reading its blocks from the level.
package net.minecraft.world.level.chunk;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /** The 16-block-high sections from the bottom of the level to its top. */
    @Override
    public LevelChunkSection[] getSections() {
        int count = (level.getMaxBuildHeight() - level.getMinBuildHeight()) >> 4;
        LevelChunkSection[] sections = new LevelChunkSection[count];
        for (int i = 0; i < count; i++) {
            sections[i] = new LevelChunkSection(level, chunkPos.getMinBlockX(), getSectionYFromSectionIndex(i) << 4,
                    chunkPos.getMinBlockZ());
        }
        return sections;
    }

    /** The block entity at pos; with IMMEDIATE one is made if the block has one and none is there yet. */
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos, EntityCreationType creationType) {
        BlockEntity be = level.getBlockEntity(pos);
        BlockState state = level.getBlockState(pos);
        if (be == null && creationType == EntityCreationType.IMMEDIATE && state.getBlock() instanceof EntityBlock eb) {
            be = eb.newBlockEntity(pos.immutable(), state);
            if (be != null) level.setBlockEntity(be);
        }
        return be;
    }

    public enum EntityCreationType {
        IMMEDIATE, QUEUED, CHECK
    }
}
