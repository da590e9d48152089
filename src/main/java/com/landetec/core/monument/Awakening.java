/*
 * Holds the totem awakening tiers 1..MAX: material costs for tiers 2..5, a ward radius for each
 * tier, and the player's current age. Costs are built once in the static block from alternating
 * id/count arguments. Both age checks go through LairRules.allowed, and age() scans tiers 2..MAX
 * for the highest one that passes.
 */
package com.landetec.core.monument;

import com.landetec.core.watcher.LairRules;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * 图腾觉醒目录：阶 1..MAX 的觉醒成本、护域半径与时代判定。
 */
public final class Awakening {
    /**
     * Bounds both the clamp in ward() and the loop in age(), so WARD must keep MAX + 1 entries.
     */
    public static final int MAX = 5;

    /** 各阶的 ward(范围) 标杆，按阶下标 0..5 取值：0、32、48、64、96、128。 */
    private static final int[] WARD = {0, 32, 48, 64, 96, 128};

    /** 阶 2..5 的觉醒成本。没有条目的阶（如阶 1）取到 null。 */
    private static final Map<Integer, Map<ResourceLocation, Long>> COST = new LinkedHashMap<>();

    static {
        // LinkedHashMaps keep each tier's materials in the order written here, so anything
        // iterating a cost sees that order.
        COST.put(2, cost("minecraft:iron_ingot", 256, "minecraft:copper_ingot", 128, "minecraft:gold_ingot", 64,
            "minecraft:redstone", 128, "minecraft:lapis_lazuli", 32, "elysium:core_shard", 16));
        COST.put(3, cost("minecraft:iron_ingot", 512, "minecraft:gold_ingot", 128, "minecraft:quartz", 64,
            "minecraft:amethyst_shard", 64, "minecraft:blaze_rod", 32, "elysium:core_crystal", 4));
        COST.put(4, cost("minecraft:diamond", 64, "minecraft:quartz", 128, "minecraft:glowstone_dust", 64,
            "minecraft:ender_pearl", 32, "minecraft:ghast_tear", 16, "elysium:core_crystal", 8));
        COST.put(5, cost("minecraft:diamond", 128, "minecraft:echo_shard", 32, "minecraft:shulker_shell", 16,
            "minecraft:netherite_scrap", 16, "minecraft:dragon_breath", 8, "elysium:core_crystal", 16));
    }

    private Awakening() {
    }

    /**
     * Arguments must alternate a String id and a Number count. An odd count throws
     * ArrayIndexOutOfBoundsException, a wrong type throws ClassCastException, and a repeated id
     * keeps the later count.
     */
    static Map<ResourceLocation, Long> cost(Object... pairs) {
        Map<ResourceLocation, Long> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put(ResourceLocation.parse((String) pairs[i]), ((Number) pairs[i + 1]).longValue());
        }
        return m;
    }

    /** 该阶的觉醒成本（无条目=null）。 */
    public static @Nullable Map<ResourceLocation, Long> costOf(int step) {
        return COST.get(step);
    }

    /** 该阶护域半径，阶数先夹到 0..MAX。 */
    public static int ward(int step) {
        // Out-of-range tiers are clamped instead of throwing: ward(7) reads index 5 (128),
        // ward(-1) reads index 0 (0).
        return WARD[Math.max(0, Math.min(MAX, step))];
    }

    /**
     * 玩家是否已进入该阶，委托给 {@link LairRules#allowed(Player,int)}。
     */
    public static boolean ageReached(Player player, int step) {
        return LairRules.allowed(player, step);
    }

    /** 玩家"当前时代" = 2..MAX 中通过门槛的最高阶，都未通过则为 1。 */
    public static int age(Player player) {
        int age = 1;
        // The loop does not stop at the first failed tier. If tier 3 fails but tier 4 passes, the
        // result is 4.
        for (int a = 2; a <= MAX; a++) {
            if (LairRules.allowed(player, a)) {
                age = a;
            }
        }
        return age;
    }
}
