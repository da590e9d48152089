package com.landetec.core.boss;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Safe-ish ground positions near an anchor. 32 scattered attempts — the first
 * dry spot with enough open space wins; returns null if none is found.
 */
public final class SpawnSpots {
    private static final int ATTEMPTS = 32;

    private SpawnSpots() {}

    /**
     * @param minR inner scatter ring (never spawn on the anchor's nose)
     * @param maxR outer ring
     */
    public static Vec3 find(ServerLevel level, Mob mob, Vec3 anchor, double minR, double maxR) {
        RandomSource r = level.getRandom();
        boolean flier = mob.isNoGravity();
        for (int i = 0; i < ATTEMPTS; i++) {
            // Widens the outer ring as attempts fail. At i = 31, grow is 31/32 × 3 ≈ 2.9, so with
            // minR 3 and maxR 8 the reach goes from 8 to about 10.9.
            double grow = (double) i / ATTEMPTS * 3.0; // look a little further as we fail
            double angle = r.nextDouble() * Math.PI * 2.0;
            double dist = minR + r.nextDouble() * (maxR - minR + grow);
            int x = Mth.floor(anchor.x + Math.cos(angle) * dist);
            int z = Mth.floor(anchor.z + Math.sin(angle) * dist);
            // Checks eight heights, from anchor.y + 3 down to anchor.y − 4. The first height that
            // fits wins, so higher ledges are preferred.
            for (int y = 3; y >= -4; y--) { // scan down from a little above anchor height
                BlockPos ground = BlockPos.containing(x, anchor.y + y, z);
                // Flyers are placed one block above the ground they were tested on.
                Vec3 at = new Vec3(x + 0.5, ground.getY() + (flier ? 1.0 : 0.0), z + 0.5);
                if (fits(level, mob, ground, at, flier)) return at;
            }
        }
        // Reached only when all 32 columns fail at every height. Callers must handle null.
        return null;
    }

    private static boolean fits(ServerLevel level, Mob mob, BlockPos feet, Vec3 at, boolean flier) {
        BlockPos below = feet.below();
        if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) return false;
        if (!level.getFluidState(feet).isEmpty() || !level.getFluidState(below).isEmpty()) return false;
        // Enough clearance for the actual body (flyers get a little extra room).
        double pad = flier ? 0.5 : 0.05;
        AABB aabb = mob.getType().getDimensions().makeBoundingBox(at);
        // The 0.01 lift keeps the floor block from counting as a collision. Padding is added
        // sideways and upward only.
        AABB probe = new AABB(aabb.minX - pad, aabb.minY + 0.01, aabb.minZ - pad,
                aabb.maxX + pad, aabb.maxY + pad, aabb.maxZ + pad);
        return level.noCollision(mob, probe) && !level.containsAnyLiquid(probe);
    }
}
