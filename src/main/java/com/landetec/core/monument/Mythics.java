/*
 * Holds the tuning for mythic boss tiers over five ages: the boss per age, when an age unlocks,
 * key cost per level, a seeded affix draw, health and damage scaling, and the Essence reward.
 * Every member is static, and cost reads the BASE table that the static block fills once. snapshot
 * packs each age's team progress into one NBT list.
 */
package com.landetec.core.monument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class Mythics {
    /**
     * Indexed by age, with slot 0 null so that BOSS[age] lines up with ages 1 to 5 without an
     * offset.
     */
    public static final String[] BOSS = {null, "clockmaker", "steam_ram", "copper_shepherd", "smelter", "observer"};
    public static final String[] AFFIXES =
            {"scorched", "twin", "retinue", "core_armor", "haste", "brittle", "fury", "darkness"};
    public static final int MAX_AFFIXES = 4;
    public static final int TIMER_TICKS = 7_200;
    public static final int LIVES = 3;
    /**
     * Base key cost for each age from 1 to 5, keyed by age; cost scales these counts by level.
     */
    private static final Map<Integer, Map<ResourceLocation, Long>> BASE = new LinkedHashMap<>();
    private static final String[] ROMAN = {"0", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};

    static {
        BASE.put(1, Awakening.cost("minecraft:copper_ingot", 64, "minecraft:iron_ingot", 64,
                "minecraft:redstone", 64, "minecraft:gold_ingot", 16));
        BASE.put(2, Awakening.cost("minecraft:coal", 128, "minecraft:iron_ingot", 96,
                "minecraft:gunpowder", 32, "minecraft:blaze_rod", 8));
        BASE.put(3, Awakening.cost("minecraft:copper_ingot", 192, "minecraft:redstone", 96,
                "minecraft:amethyst_shard", 48, "minecraft:lapis_lazuli", 32));
        BASE.put(4, Awakening.cost("minecraft:quartz", 96, "minecraft:obsidian", 64,
                "minecraft:blaze_rod", 24, "minecraft:magma_cream", 16));
        BASE.put(5, Awakening.cost("minecraft:ender_pearl", 24, "minecraft:chorus_fruit", 64,
                "minecraft:phantom_membrane", 16, "minecraft:echo_shard", 4));
    }

    private Mythics() {}

    /** Roman numeral for 0 through 10; other values fall back to decimal. */
    public static String roman(int n) {
        return n >= 0 && n < ROMAN.length ? ROMAN[n] : String.valueOf(n);
    }

    public static boolean unlocked(int awakening, int age) {
        // An age opens only within 1 to 5 and once awakening has reached it; for example,
        // awakening 3 opens ages 1, 2 and 3.
        return age >= 1 && age <= 5 && awakening >= age;
    }

    public static int maxLevel(int best) {
        return best + 1;
    }

    /** Mythic-key item costs: the age's base cost scaled by 1.35^(level-1) plus eight core shards per level. */
    public static Map<ResourceLocation, Long> cost(int age, int level) {
        // Levels of 1 and below keep k = 1. For age 1 at level 3, k = 1.8225, so 64 copper ingots
        // become ceil(116.64) = 117 and shards become 24. Only ages 1 to 5 have a base entry.
        var k = Math.pow(1.35D, Math.max(0, level - 1));
        var out = new LinkedHashMap<ResourceLocation, Long>();
        BASE.get(age).forEach((id, n) -> out.put(id, (long) Math.ceil(n * k)));
        out.put(ResourceLocation.parse("elysium:core_shard"), 8L * level);
        return out;
    }

    /** Ceil(level / 3) affixes, capped at four; the draw is seeded from age and level. */
    public static List<String> affixes(int age, int level) {
        // (level + 2) / 3 is integer ceil(level / 3): level 1 gives 1, level 4 gives 2, level 10
        // gives 4, and level 13 gives 5, capped to 4.
        var n = Math.min(MAX_AFFIXES, (level + 2) / 3);
        var pool = new ArrayList<>(List.of(AFFIXES));
        // The fixed seed makes the same age and level always draw the same affixes, and the result
        // is a subList view of the shuffled copy.
        Collections.shuffle(pool, new Random(age * 7_919L + level * 104_729L));
        return pool.subList(0, n);
    }

    public static float healthFactor(int level) {
        return 1.0F + 0.2F * level;
    }

    public static float damageFactor(int level) {
        return 1.0F + 0.08F * level;
    }

    /** Team Essence for a cleared boss tier: 10 x level x age. */
    public static long essence(int age, int level) {
        // For example, age 3 at level 4 pays 10 x 4 x 3 = 120.
        return 10L * level * age;
    }

    static ListTag snapshot(ServerPlayer viewer, MonumentData.Team team) {
        var list = new ListTag();
        for (int age = 1;
                age <= 5;
                age++) {
            var b = new CompoundTag();
            b.putInt("Age", age);
            b.putString("Boss", BOSS[age]);
            b.putBoolean("Unlocked", unlocked(team.awakening(), age));
            b.putInt("Best", team.mythicBest(age));
            b.putInt("Key", team.mythicKey(age));
            list.add(b);
        }
        return list;
    }
}
