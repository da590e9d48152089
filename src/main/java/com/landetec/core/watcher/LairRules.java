package com.landetec.core.watcher;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * What a lair allows: the player tag each Age requires, and whether a
 * position lies inside a lair.
 */
public final class LairRules {

    /**
     * Indexed by age. Ages 0 and 1 need no tag, 2 to 5 need the listed tag, and any other age
     * needs none.
     */
    private static final String[] STAGE = { null, null, "age_brass", "age_steel", "age_industry", "age_apex" };
    private static final String[] STAGE_NAME = {
            null, null, "elysium.age.brass", "elysium.age.steel", "elysium.age.industry", "elysium.age.apex" };

    private LairRules() { }

    /** The tag this Age demands, or null when the Age has no requirement. */
    @Nullable
    public static String stageFor(int age) {
        // Ages outside the array count as needing nothing instead of throwing.
        return age >= 0 && age < STAGE.length ? STAGE[age] : null;
    }

    public static boolean allowed(Player player, int age) {
        String stage = stageFor(age);
        return stage == null || player.isCreative() || player.getTags().contains(stage);
    }

    /** Whether the player may use this Age; if not, tells them which Age they still need. */
    public static boolean checkStage(Player player, int age) {
        if (allowed(player, age)) return true;
        // The age is always 2 to 5 here, because only those ages can fail allowed().
        player.displayClientMessage(Component.translatable("elysiumcore.lair.too_early",
                Component.translatable(STAGE_NAME[age])).withStyle(ChatFormatting.RED), true);
        return false;
    }

    /** Whether {@code pos} lies inside any lair, as recorded by {@link LairIndex}. */
    public static boolean inLair(Level level, BlockPos pos) {
        return LairIndex.contains(level, pos);
    }
}
