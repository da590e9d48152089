// Stand-in for Minecraft's VoxelShape: a block's shape as a list of boxes in block units.
package net.minecraft.world.phys.shapes;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public double max(Direction.Axis axis) {
        double m = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes) m = Math.max(m, axis == Direction.Axis.X ? b.maxX : axis == Direction.Axis.Y ? b.maxY : b.maxZ);
        return m;
    }

    /** The first point where the segment from-to enters this shape placed at pos, or null. */
    @Nullable
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        double best = Double.POSITIVE_INFINITY;
        Direction face = null;
        double[] o = {from.x - pos.getX(), from.y - pos.getY(), from.z - pos.getZ()};
        // A zero-length segment inside the shape still hits here, where Minecraft returns null.
        double[] d = {to.x - from.x, to.y - from.y, to.z - from.z};
        for (AABB b : boxes) {
            double[] lo = {b.minX, b.minY, b.minZ};
            double[] hi = {b.maxX, b.maxY, b.maxZ};
            double enter = 0, exit = 1;
            int axis = -1;
            boolean miss = false;
            for (int i = 0; i < 3 && !miss; i++) {
                if (d[i] == 0) {
                    miss = o[i] < lo[i] || o[i] > hi[i];
                    continue;
                }
                double t1 = (lo[i] - o[i]) / d[i], t2 = (hi[i] - o[i]) / d[i];
                double near = Math.min(t1, t2), far = Math.max(t1, t2);
                if (near > enter) {
                    enter = near;
                    axis = i;
                }
                exit = Math.min(exit, far);
                miss = enter > exit;
            }
            if (!miss && enter < best) {
                best = enter;
                face = axis < 0 ? null : switch (axis) {
                    case 0 -> d[0] > 0 ? Direction.WEST : Direction.EAST;
                    case 1 -> d[1] > 0 ? Direction.DOWN : Direction.UP;
                    default -> d[2] > 0 ? Direction.NORTH : Direction.SOUTH;
                };
            }
        }
        if (best == Double.POSITIVE_INFINITY) return null;
        Vec3 at = new Vec3(from.x + d[0] * best, from.y + d[1] * best, from.z + d[2] * best);
        // A start inside the shape gives face UP here; Minecraft gives the face opposite the ray's
        // direction.
        return new BlockHitResult(at, face == null ? Direction.UP : face, pos, face == null);
    }
}
