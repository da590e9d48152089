package com.landetec.core.monument;

import net.minecraft.server.level.ServerPlayer;

/**
 * Entry point for the Mythic forge; the trial itself lives in {@link MythicTrials}.
 */
public final class MythicTrialsAccess {
    private MythicTrialsAccess() {}

    /** Forges the trial key for the given age and level. */
    public static void forge(ServerPlayer player, MonumentData.Team team, int age, int level) {
        MythicTrials.forgeKey(player, team, age, level);
    }
}
