// Stand-in for Minecraft's LevelReader: read access to a level's blocks, heights and biomes.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public interface LevelReader extends BlockGetter {
    ChunkAccess getChunk(int chunkX, int chunkZ);

    Holder<Biome> getBiome(BlockPos pos);

    RegistryAccess registryAccess();

    default boolean hasChunkAt(BlockPos pos) {
        // This always gives true here. The game checks whether the chunk at pos is loaded.
        return true;
    }

    /** One above the highest block in the column that counts for the heightmap type, or the bottom. */
    default int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            BlockState s = getBlockState(pos.set(x, y, z));
            boolean solid = !s.getCollisionShape(this, pos).isEmpty();
            boolean fluid = !s.getFluidState().isEmpty();
            boolean counts = switch (type) {
                case WORLD_SURFACE -> !s.isAir();
                case OCEAN_FLOOR -> solid;
                case MOTION_BLOCKING -> solid || fluid;
                case MOTION_BLOCKING_NO_LEAVES -> (solid || fluid) && !s.is(BlockTags.LEAVES);
            };
            if (counts) return y + 1;
        }
        return getMinBuildHeight();
    }

    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    default boolean containsAnyLiquid(AABB box) {
        for (BlockPos p : BlockPos.betweenClosed((int) Math.floor(box.minX), (int) Math.floor(box.minY), (int) Math.floor(box.minZ),
                (int) Math.ceil(box.maxX) - 1, (int) Math.ceil(box.maxY) - 1, (int) Math.ceil(box.maxZ) - 1)) {
            if (!getFluidState(p).isEmpty()) return true;
        }
        return false;
    }

    /** Whether no block's collision shape overlaps the box. */
    default boolean noCollision(@Nullable Entity entity, AABB box) {
        // Only block shapes are tested here. The game's noCollision also counts collisions with
        // entities such as boats and shulkers, and the world border.
        for (BlockPos p : BlockPos.betweenClosed((int) Math.floor(box.minX) - 1, (int) Math.floor(box.minY) - 1,
                (int) Math.floor(box.minZ) - 1, (int) Math.floor(box.maxX) + 1, (int) Math.floor(box.maxY) + 1,
                (int) Math.floor(box.maxZ) + 1)) {
            for (AABB b : getBlockState(p).getCollisionShape(this, p).toAabbs()) {
                if (box.intersects(new AABB(b.minX + p.getX(), b.minY + p.getY(), b.minZ + p.getZ(),
                        b.maxX + p.getX(), b.maxY + p.getY(), b.maxZ + p.getZ()))) return false;
            }
        }
        return true;
    }
}
