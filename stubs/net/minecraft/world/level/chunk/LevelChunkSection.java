// Stand-in for Minecraft's LevelChunkSection: a 16x16x16 part of a chunk, read from the level.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final BlockGetter level;
    private final int minX;
    private final int minY;
    private final int minZ;

    LevelChunkSection(BlockGetter level, int minX, int minY, int minZ) {
        this.level = level;
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
    }

    public BlockState getBlockState(int x, int y, int z) {
        return level.getBlockState(new BlockPos(minX + x, minY + y, minZ + z));
    }

    public boolean hasOnlyAir() {
        return !maybeHas(s -> !s.isAir());
    }

    /** Whether some block of the section matches. */
    public boolean maybeHas(Predicate<BlockState> test) {
        // Checks each block, so there are no false hits; Minecraft checks the section palette,
        // which may hold states no block uses.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = 0; y < 16; y++) {
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    if (test.test(level.getBlockState(pos.set(minX + x, minY + y, minZ + z)))) return true;
                }
            }
        }
        return false;
    }
}
