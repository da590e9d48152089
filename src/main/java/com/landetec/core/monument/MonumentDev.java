package com.landetec.core.monument;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Developer hooks for the monument, server-side only.
 */
public final class MonumentDev {
    private MonumentDev() {}

    /**
     * Binds an existing monument block entity to the team.
     */
    public static void adopt(MonumentBlock.Entity be, MonumentData.Team team, ServerLevel level, BlockPos pos) {
        be.adopt(team, level, pos);
    }

    /**
     * Sets the awakening level outright, without any cost.
     */
    public static void awaken(MonumentData.Team team, int step) {
        // No cost, age check, clamping, announcement or stage sync.
        team.setAwakening(step);
    }
}
