/*
 * Declares the common config section bossScaling with the four values read by BossScaling, then
 * builds the spec that ElysiumCore registers.
 */
package com.landetec.core;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue BOSS_SCALING_ENABLED;
    public static final ModConfigSpec.DoubleValue HEALTH_PER_EXTRA_PLAYER;
    public static final ModConfigSpec.IntValue MAX_COUNTED_PLAYERS;
    public static final ModConfigSpec.IntValue SCAN_RADIUS;

    static {
        // Every value defined between this push and the pop below lands under the bossScaling
        // section.
        BUILDER.comment("Bosses (entity tag elysiumcore:scaled_bosses) gain max health per extra player nearby.")
            .push("bossScaling");

        BOSS_SCALING_ENABLED = BUILDER.define("enabled", true);

        HEALTH_PER_EXTRA_PLAYER = BUILDER
            .comment("Max health multiplier added per player beyond the first (0.5 = +50%).")
            .defineInRange("healthPerExtraPlayer", 0.5, 0.0, 10.0);

        MAX_COUNTED_PLAYERS = BUILDER
            .comment("Players beyond this count add no more health.")
            .defineInRange("maxCountedPlayers", 5, 1, 100);

        SCAN_RADIUS = BUILDER
            .comment("Radius in blocks in which players are counted.")
            .defineInRange("scanRadius", 48, 8, 256);

        BUILDER.pop();
    }

    /**
     * Static initializers run in text order, so the spec is built only after the static block has
     * defined every value; placing this line above that block would build it before the values
     * exist.
     */
    static final ModConfigSpec SPEC = BUILDER.build();
}
