// Stand-in for Minecraft's StructureTemplate: a saved block layout with its size and palettes, taken from a level or placed in one.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class StructureTemplate {
    private final List<Palette> palettes = new ArrayList<>();
    private Vec3i size = new Vec3i(0, 0, 0);

    public Vec3i getSize() {
        return size;
    }

    /** A position inside the template turned by the settings' rotation. */
    public static BlockPos calculateRelativePosition(StructurePlaceSettings settings, BlockPos pos) {
        int x = pos.getX(), y = pos.getY(), z = pos.getZ();
        return switch (settings.getRotation()) {
            case NONE -> pos;
            case CLOCKWISE_90 -> new BlockPos(-z, y, x);
            case CLOCKWISE_180 -> new BlockPos(-x, y, -z);
            case COUNTERCLOCKWISE_90 -> new BlockPos(z, y, -x);
        };
    }

    public BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos pos) {
        BlockPos far = calculateRelativePosition(settings, new BlockPos(size.getX() - 1, size.getY() - 1, size.getZ() - 1));
        return BoundingBox.fromCorners(pos, pos.offset(far));
    }

    /** Takes the blocks (toIgnore left out) of the box at pos of this size, with their block entities' data, as its only palette. */
    public void fillFromWorld(Level level, BlockPos pos, Vec3i size, boolean withEntities, @Nullable Block toIgnore) {
        List<StructureBlockInfo> blocks = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(pos, pos.offset(size.getX() - 1, size.getY() - 1, size.getZ() - 1))) {
            BlockState state = level.getBlockState(p);
            if (toIgnore != null && state.is(toIgnore)) continue;
            BlockEntity be = level.getBlockEntity(p);
            blocks.add(new StructureBlockInfo(p.subtract(pos), state, be == null ? null : be.saveWithoutMetadata(level.registryAccess())));
        }
        palettes.clear();
        palettes.add(new Palette(blocks));
        this.size = size;
    }

    /** Sets the first palette's blocks (structure voids, and any outside the settings' box, left out) and their block entity data. */
    public boolean placeInWorld(WorldGenLevel level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings,
                                RandomSource random, int flags) {
        if (palettes.isEmpty()) return false;
        for (StructureBlockInfo info : palettes.get(0).blocks()) {
            if (info.state().is(Blocks.STRUCTURE_VOID)) continue;
            BlockPos at = pos.offset(calculateRelativePosition(settings, info.pos()));
            if (settings.getBoundingBox() != null && !settings.getBoundingBox().isInside(at)) continue;
            level.setBlock(at, info.state(), flags);
            if (info.nbt() != null && level.getBlockEntity(at) != null) {
                level.getBlockEntity(at).loadWithComponents(info.nbt(), level.registryAccess());
            }
        }
        return true;
    }

    public static class Palette {
        private final List<StructureBlockInfo> blocks;

        public Palette(List<StructureBlockInfo> blocks) {
            this.blocks = blocks;
        }

        public List<StructureBlockInfo> blocks() {
            return blocks;
        }
    }

    public record StructureBlockInfo(BlockPos pos, BlockState state, @Nullable CompoundTag nbt) {
    }
}
