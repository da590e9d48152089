/*
 * Keeps short-lived damage zones per dimension in server memory and applies them on each server
 * level tick. `add` and `addAgainstMonsters` append a `Zone` to the list for the level's
 * dimension, and `clear` removes one owner's zones. `onLevelTick` walks that list once per tick:
 * it counts down each zone's life, draws particles every fourth tick and, on ticks whose game time
 * is a multiple of `HURT_EVERY`, passes each entity that qualifies to `hurt`. Only `add` creates a
 * decal, under the group `"zone/" + owner UUID`, and `clear` removes the decals of that same
 * group.
 */
package com.landetec.core.watcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.joml.Vector3f;

/**
 * Transient damage fields spawned by abilities. Every {@link #HURT_EVERY} ticks
 * a zone hurts the living entities standing inside it, particles show it, and
 * after its lifetime it removes itself. State lives in server memory only:
 * nothing persists and nothing outlives the session.
 *
 * <p>Hostile zones ({@link #addAgainstMonsters}) damage {@code Enemy} mobs only,
 * never players, and draw no decal.
 */
@EventBusSubscriber(modid = "elysiumcore")
public final class HazardZones {

    /**
     * The kind picks the particles, whether a hit ignites or poisons, and whether the zone reaches
     * entities standing above its floor.
     */
    public enum Kind { MOLTEN, FIRE, RADIATION }

    /**
     * One zone's settings plus the tick countdown that ends it; `onLevelTick` changes only `life`.
     */
    private static final class Zone {
        final Kind kind;
        final Vec3 center;
        final double radius;
        final float damage;
        /**
         * True for zones from `add`, which hit non-creative, non-spectator players; false for
         * zones from `addAgainstMonsters`, which hit `Enemy` mobs.
         */
        final boolean againstPlayers;
        @Nullable final Entity owner; // damage is attributed to a living owner
        /**
         * Ticks left; it goes down by one on every level tick, and the zone is dropped when it
         * reaches zero or less.
         */
        int life;

        Zone(Kind kind, Vec3 center, double radius, float damage, int life,
                boolean againstPlayers, @Nullable Entity owner) {
            this.kind = kind;
            this.center = center;
            this.radius = radius;
            this.damage = damage;
            this.life = life;
            this.againstPlayers = againstPlayers;
            this.owner = owner;
        }
    }

    /**
     * Pulses follow the level's game time rather than the zone's creation, so the first hit can
     * come anywhere from 0 to 9 ticks after a zone is added.
     */
    private static final int HURT_EVERY = 10; // ticks between pulses
    /**
     * Green dust used both for the ground specks and for the higher haze of radiation zones.
     */
    private static final DustParticleOptions RAD = new DustParticleOptions(
            new Vector3f(0.45F, 1.0F, 0.2F), 1.6F);
    /**
     * One list per dimension, made on first use; lists that become empty stay in the map, and
     * `onLevelTick` skips them.
     */
    private static final Map<ResourceKey<Level>, List<Zone>> ZONES = new ConcurrentHashMap<>();

    private HazardZones() {}

    /**
     * Adds a zone that hurts players, and draws a matching ground decal for `lifeTicks`.
     */
    public static void add(ServerLevel level, Kind kind, Vec3 center, double radius,
            float damage, int lifeTicks, @Nullable Entity owner) {
        ZONES.computeIfAbsent(level.dimension(), k -> new ArrayList<>())
                .add(new Zone(kind, center, radius, damage, lifeTicks, true, owner));
        // The group string is the one `clear` passes to `Decals.clear`, and zones with no owner
        // share the group `zone/none`. Appending the game time makes the key differ for identical
        // zones added on different ticks. Radiation gets the toxic tint; the other kinds get the
        // fire tint.
        Decals.disc(level, "zone/" + (owner == null ? "none" : owner.getUUID()),
                Decals.key(kind.name(), center, radius) + "@" + level.getGameTime(), center,
                radius, kind == Kind.RADIATION ? Decals.Tint.TOXIC : Decals.Tint.FIRE, lifeTicks);
    }

    /** Lingering hostile zone: hurts {@code Enemy} mobs inside, for {@code lifeTicks}. */
    public static void addAgainstMonsters(ServerLevel level, Kind kind, Vec3 center,
            double radius, float damage, int lifeTicks, @Nullable Entity owner) {
        // Unlike `add`, no decal is created here, so `clear` only has list entries to remove for
        // these zones.
        ZONES.computeIfAbsent(level.dimension(), k -> new ArrayList<>())
                .add(new Zone(kind, center, radius, damage, lifeTicks, false, owner));
    }

    /** Drops every zone belonging to {@code owner} and its decals. */
    public static void clear(ServerLevel level, Entity owner) {
        List<Zone> list = ZONES.get(level.dimension());
        if (list != null) {
            // Owners are matched by reference, so only zones created with this same entity object
            // are removed.
            list.removeIf(z -> z.owner == owner);
        }
        // Runs even when the dimension has no zone list, so the owner's decals are dropped either
        // way.
        Decals.clear("zone/" + owner.getUUID());
    }

    @SubscribeEvent
    static void onLevelTick(LevelTickEvent.Post event) {
        // The event fires for client levels as well; zones exist only on the server side.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        List<Zone> list = ZONES.get(level.dimension());
        if (list == null || list.isEmpty()) {
            return;
        }
        long time = level.getGameTime();
        Iterator<Zone> it = list.iterator();
        while (it.hasNext()) {
            Zone z = it.next();
            // Pre-decrement: a zone made with `lifeTicks` 40 is live for 39 ticks and removed on
            // the 40th, and one made with 1 or less is removed on its first tick without ever
            // pulsing.
            if (--z.life <= 0) {
                it.remove();
                continue;
            }
            // Particles every 4 ticks keep the packet count down while the zone still looks
            // continuous.
            if (time % 4 == 0) {
                particles(level, z);
            }
            if (time % HURT_EVERY != 0) {
                continue;
            }
            // A broad box that runs from half a block below the centre to 2.2 blocks above it; the
            // exact circle and height rules below narrow it down.
            AABB box = new AABB(z.center.x - z.radius, z.center.y - 0.5, z.center.z - z.radius,
                    z.center.x + z.radius, z.center.y + 2.2, z.center.z + z.radius);
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box)) {
                // Player zones skip everything that is not a player, plus players in creative or
                // spectator mode. Hostile zones skip everything that is not an `Enemy`, so players
                // and passive mobs are never hurt by them.
                if (z.againstPlayers
                        ? !(e instanceof Player p) || p.isCreative() || p.isSpectator()
                        : !(e instanceof Enemy)) {
                    continue;
                }
                double dx = e.getX() - z.center.x;
                double dz = e.getZ() - z.center.z;
                // Horizontal circle test on the entity's feet position: with radius 3, an entity
                // at dx=2, dz=2 gives 8 ≤ 9 and is hit, while one at dx=3, dz=1 gives 10 and is
                // skipped.
                if (dx * dx + dz * dz > z.radius * z.radius) {
                    continue;
                }
                // Only radiation reaches entities standing above the floor.
                if (z.kind != Kind.RADIATION
                        && e.getY() > z.center.y + 0.9) {
                    continue;
                }
                hurt(level, z, e);
            }
        }
    }

    /**
     * Applies one pulse to one entity. The damage source depends on the owner and on the zone's
     * side, and the kind decides the side effects.
     */
    private static void hurt(ServerLevel level, Zone z, LivingEntity e) {
        DamageSource source;
        if (z.owner instanceof LivingEntity owner) {
            // Player zones attribute damage as the owner's mob attack, hostile
            // zones as indirect magic from the owner.
            source = z.againstPlayers
                    ? level.damageSources().mobAttack(owner)
                    : level.damageSources().indirectMagic(owner, owner);
        } else {
            // Zones with no owner, or whose owner is not a living entity, use the generic in-fire
            // source.
            source = level.damageSources().inFire();
        }
        switch (z.kind) {
            case MOLTEN, FIRE -> {
                e.hurt(source, z.damage);
                // Molten zones set entities alight for 3 seconds and fire zones for 2; the hit
                // itself uses the `source` chosen above.
                e.igniteForSeconds(z.kind == Kind.MOLTEN ? 3 : 2);
            }
            case RADIATION -> {
                // A full suit cancels both the poison and the damage for this pulse.
                if (hazmat(e)) {
                    return;
                }
                // Radiation poisons and wounds, it does not burn.
                e.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0));
                // Radiation always hits with the plain magic source, so the owner-based `source`
                // chosen above is not used for this kind.
                e.hurt(level.damageSources().magic(), z.damage);
            }
        }
    }

    /** True when the entity wears the full Alex's Caves hazmat suit. */
    private static boolean hazmat(LivingEntity e) {
        // All four armour slots must hold an item whose registry id has the namespace `alexscaves`
        // and a path starting with `hazmat_`. An empty slot reads as the vanilla air item and
        // fails the test, so a partial suit gives no protection.
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET }) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(
                    e.getItemBySlot(slot).getItem());
            if (!id.getNamespace().equals("alexscaves") || !id.getPath().startsWith("hazmat_")) {
                return false;
            }
        }
        return true;
    }

    private static void particles(ServerLevel level, Zone z) {
        // Particle count grows with the zone's area: radius 3 gives 3·3·1.2 = 10.8, truncated to
        // 10, and any radius below about 1.3 falls back to the minimum of 2.
        int n = Math.max(2, (int) (z.radius * z.radius * 1.2));
        ParticleOptions main = switch (z.kind) {
            case MOLTEN -> ParticleTypes.LAVA;
            case FIRE -> ParticleTypes.FLAME;
            case RADIATION -> RAD;
        };
        for (int i = 0; i < n; i++) {
            double angle = level.random.nextDouble() * Math.PI * 2;
            // Taking the square root of the random value spreads the points evenly over the disc's
            // area rather than bunching them near the centre.
            double dist = Math.sqrt(level.random.nextDouble()) * z.radius;
            double x = z.center.x + Math.cos(angle) * dist;
            double zz = z.center.z + Math.sin(angle) * dist;
            level.sendParticles(main, x, z.center.y + 0.1, zz, 1, 0.0, 0.02, 0.0, 0.01);
            // Molten zones add smoke over every other lava particle, slightly higher up.
            if (z.kind == Kind.MOLTEN && i % 2 == 0) {
                level.sendParticles(ParticleTypes.SMOKE, x, z.center.y + 0.2, zz,
                        1, 0.0, 0.03, 0.0, 0.01);
            }
            if (z.kind == Kind.RADIATION) {
                // A soft green haze above the ground.
                level.sendParticles(RAD, x, z.center.y + 1.0 + level.random.nextDouble(),
                        zz, 1, 0.2, 0.3, 0.2, 0.0);
            }
        }
    }
}
