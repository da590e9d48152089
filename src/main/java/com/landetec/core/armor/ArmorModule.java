package com.landetec.core.armor;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EquipmentSlot;

/**
 * Every armor module: its id, its age (the socket tier it needs), the piece it
 * fits, its {@link Kind}, the matter it spends per {@link Unit}, and how it is
 * triggered ({@link Use}).
 */
public enum ArmorModule {
    /**
     * Age must stay within 1-5: ModArmor picks each module item's rarity with RARITY[age - 1].
     * Cost is mB per unit and may be fractional. For example, DIG_DRIVE's 0.5 per block takes 1 mB
     * on every second block.
     */
    SPRING_JUMP("spring_jump", 1, EquipmentSlot.FEET, Kind.MOVEMENT, 1f, Unit.JUMP, Use.PASSIVE),
    CLOCKWORK_STRIDE("clockwork_stride", 1, EquipmentSlot.LEGS, Kind.MOVEMENT, 8f, Unit.MINUTE, Use.PASSIVE),
    STEAM_DASH("steam_dash", 2, EquipmentSlot.LEGS, Kind.MOVEMENT, 12f, Unit.USE, Use.DOUBLE_TAP),
    GLIDER("glider", 3, EquipmentSlot.CHEST, Kind.MOVEMENT, 2f, Unit.TWO_SECONDS, Use.HOLD_JUMP_FALLING),
    JETPACK("jetpack", 4, EquipmentSlot.CHEST, Kind.MOVEMENT, 2f, Unit.HALF_SECOND, Use.HOLD_JUMP),
    CATAPULT("catapult", 5, EquipmentSlot.FEET, Kind.MOVEMENT, 60f, Unit.USE, Use.CROUCH_HOLD),

    GEAR_FIST("gear_fist", 1, EquipmentSlot.CHEST, Kind.COMBAT, 1f, Unit.HIT, Use.PASSIVE),
    STEAM_EXHAUST("steam_exhaust", 2, EquipmentSlot.LEGS, Kind.COMBAT, 15f, Unit.USE, Use.PASSIVE),
    DISCHARGER("discharger", 3, EquipmentSlot.CHEST, Kind.COMBAT, 6f, Unit.USE, Use.PASSIVE),
    DRONE("drone", 4, EquipmentSlot.HEAD, Kind.COMBAT, 4f, Unit.SHOT, Use.PASSIVE),
    SINGULARITY("singularity", 5, EquipmentSlot.CHEST, Kind.COMBAT, 120f, Unit.USE, Use.CROUCH_ATTACK),

    SHOCK_ABSORBER("shock_absorber", 1, EquipmentSlot.FEET, Kind.DEFENSE, 2f, Unit.HEALTH, Use.PASSIVE),
    BOILER("boiler", 2, EquipmentSlot.CHEST, Kind.DEFENSE, 3f, Unit.HIT, Use.PASSIVE),
    INSULATOR("insulator", 3, EquipmentSlot.HEAD, Kind.DEFENSE, 15f, Unit.EFFECT, Use.PASSIVE),
    CORE_SHIELD("core_shield", 4, EquipmentSlot.CHEST, Kind.DEFENSE, 3f, Unit.HEALTH, Use.PASSIVE),
    EMERGENCY_CIRCUIT("emergency_circuit", 5, EquipmentSlot.CHEST, Kind.DEFENSE, 250f, Unit.USE, Use.PASSIVE),

    NIGHT_VISION("night_vision", 1, EquipmentSlot.HEAD, Kind.UTILITY, 6f, Unit.MINUTE, Use.PASSIVE),
    AUTO_FEED("auto_feed", 1, EquipmentSlot.HEAD, Kind.UTILITY, 15f, Unit.MEAL, Use.PASSIVE),
    GILLS("gills", 2, EquipmentSlot.HEAD, Kind.UTILITY, 2f, Unit.TEN_SECONDS, Use.PASSIVE),
    DIG_DRIVE("dig_drive", 2, EquipmentSlot.CHEST, Kind.UTILITY, 0.5f, Unit.BLOCK, Use.PASSIVE),
    MAGNET("magnet", 3, EquipmentSlot.LEGS, Kind.UTILITY, 8f, Unit.MINUTE, Use.PASSIVE),
    SYNTH_EYEPIECE("synth_eyepiece", 3, EquipmentSlot.HEAD, Kind.UTILITY, 4f, Unit.MINUTE, Use.PASSIVE),
    ORE_SCANNER("ore_scanner", 4, EquipmentSlot.HEAD, Kind.UTILITY, 30f, Unit.USE, Use.DOUBLE_SNEAK);

    public enum Kind { MOVEMENT, COMBAT, DEFENSE, UTILITY }

    /** What one {@link #cost} pays for; its key names the unit in the tooltip. */
    public enum Unit {
        /**
         * key() lowercases the name into the tooltip key, so renaming a constant changes its
         * translation key. For example, TWO_SECONDS becomes "elysiumcore.module.unit.two_seconds".
         */
        USE, JUMP, MINUTE, HIT, SHOT, HEALTH, EFFECT, MEAL, BLOCK, HALF_SECOND, TWO_SECONDS, TEN_SECONDS;

        public String key() { return name().toLowerCase(Locale.ROOT); }
    }

    /** How a module is asked to do its work; the tooltip names it unless passive. */
    public enum Use {
        /**
         * Same naming rule as Unit: a non-passive trigger reads "elysiumcore.module.use." plus the
         * lowercased name.
         */
        PASSIVE, DOUBLE_TAP, HOLD_JUMP, HOLD_JUMP_FALLING, CROUCH_HOLD, CROUCH_ATTACK, DOUBLE_SNEAK;

        public String key() { return name().toLowerCase(Locale.ROOT); }
    }

    /**
     * The id feeds the item registry name and every translation key. It must be unique, since byId
     * returns the first match.
     */
    public final String id;
    public final int age;
    public final EquipmentSlot slot;
    public final Kind kind;
    /** mB of matter spent per {@link #unit}. */
    public final float cost;
    public final Unit unit;
    public final Use use;

    ArmorModule(String id, int age, EquipmentSlot slot, Kind kind, float cost, Unit unit, Use use) {
        this.id = id;
        this.age = age;
        this.slot = slot;
        this.kind = kind;
        this.cost = cost;
        this.unit = unit;
        this.use = use;
    }

    /** Registry name of this module's item. */
    public String itemName() {
        // For example, "spring_jump" registers as "module_spring_jump".
        return "module_" + id;
    }

    // ===== LOOKUP =====

    /** The module with this id, or {@code null}. */
    @Nullable
    public static ArmorModule byId(String id) {
        // Linear scan in declaration order. An unknown id, or null, matches nothing and yields
        // null.
        for (ArmorModule m : values()) {
            if (m.id.equals(id)) return m;
        }
        return null;
    }
}
