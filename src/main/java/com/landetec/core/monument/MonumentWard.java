package com.landetec.core.monument;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * The ward query: finds a placed, loaded monument in the same dimension whose ward radius
 * (by awakening level) horizontally covers a position.
 */
public final class MonumentWard {
    private MonumentWard() {}

    /** Centre and radius of the ward that covers a position. */
    public record Ward(Vec3 centre, int radius) {}

    /**
     * Returns the first covering monument in the order of all(), or null when none covers the
     * position.
     */
    @Nullable public static Ward at(ServerLevel level, Vec3 pos) {
        for (var t : MonumentData.get(level.getServer()).all()) {
            final var p = t.pos();
            if (p == null || t.dimension() != level.dimension()) continue;
            final int r = Awakening.ward(t.awakening());
            final var c = Vec3.atBottomCenterOf(p);
            // Height is ignored and squared distances avoid a square root. With r=16, a point 10
            // east and 12 south gives 244 ≤ 256, so it is covered.
            final double dx = pos.x - c.x, dz = pos.z - c.z;
            if (dx * dx + dz * dz <= (double) r * r
                    && level.isLoaded(p)
                    && level.getBlockState(p).getBlock() instanceof MonumentBlock)
                return new Ward(c, r);
        }
        return null;
    }

    public static boolean covers(ServerLevel level, Vec3 pos) {
        return at(level, pos) != null;
    }
}
