package com.landetec.core.boss;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Feats are kept as scoreboard tags on the player, {@code elysium_feat:<id>}, granted by the
 * arena fight, by raid completion and by guard kills below.
 */
@EventBusSubscriber(modid = "elysiumcore")
public final class Feats {
    public static final String TAG_PREFIX = "elysium_feat:";
    /** Entity tag of a wreck guard; killing one with no armour on earns a feat. */
    public static final String WRECK_GUARD_TAG = "elysium_wreck_guard";
    /** Blitz Core: the fight won within 8 minutes of game time after it started. */
    private static final long BLITZ_TICKS = 20L * 60 * 8;

    /**
     * -1 means no fight is running. The state is static and shared, so only one fight is tracked
     * at a time.
     */
    private static long fightStart = -1;
    private static final Set<UUID> diedInFight = new HashSet<>();

    private Feats() {
    }

    public static void mark(ServerPlayer player, String feat) {
        // Tags form a set, so granting a feat twice leaves a single tag.
        player.addTag(TAG_PREFIX + feat);
    }

    // --- fight machinery ---------------------------------------------------------------

    static void fightStarted(long gameTime) {
        fightStart = gameTime;
        diedInFight.clear();
    }

    /** Grants the fight feats to every non-spectator present: Flawless to those who did not die
     *  during the fight, Blitz to all if it was won fast enough. */
    static void fightWon(Iterable<ServerPlayer> present, long gameTime) {
        // 8 minutes is 9,600 ticks. With no recorded start, no one gets Blitz.
        boolean blitz = fightStart >= 0 && gameTime - fightStart <= BLITZ_TICKS;
        for (ServerPlayer p : present) {
            if (p.isSpectator())
                continue;
            if (!diedInFight.contains(p.getUUID()))
                mark(p, "flawless_core");
            if (blitz)
                mark(p, "blitz_core");
        }
        // Reset so deaths after the win do not count, and a second win without a new start gives
        // no Blitz.
        fightStart = -1;
        diedInFight.clear();
    }

    // --- raid machinery ----------------------------------------------------------------

    /** Solo Raid for a lone defender, Untouched Raid for defenders never hurt, Age 5 Raid
     *  when the raid's age is five or more. */
    public static void raidWon(Iterable<ServerPlayer> defenders, int count, int age, Set<UUID> hurt) {
        // count is taken as given, not from defenders, and hurt must not be null.
        for (ServerPlayer p : defenders) {
            if (count == 1)
                mark(p, "solo_raid");
            if (!hurt.contains(p.getUUID()))
                mark(p, "untouched_raid");
            if (age >= 5)
                mark(p, "age5_raid");
        }
    }

    // --- kill-credit events ------------------------------------------------------------

    /** Kill credit: the source entity if there is one, else a projectile's owner, else the
     *  direct entity. */
    static Entity attacker(Entity direct, Entity source) {
        if (source != null)
            return source;
        // A projectile with no owner yields null, which earns no feat.
        return direct instanceof Projectile p ? p.getOwner() : direct;
    }

    @SubscribeEvent
    static void onDeath(LivingDeathEvent event) {
        var dead = event.getEntity();
        // Deaths count only while a fight is running and only inside the arena.
        if (dead instanceof ServerPlayer p && ElysiumArena.isArena(p.level()) && fightStart >= 0)
            diedInFight.add(p.getUUID());

        if (dead.getTags().contains(WRECK_GUARD_TAG)
                && attacker(event.getSource().getDirectEntity(), event.getSource().getEntity())
                        instanceof ServerPlayer killer) {
            boolean bare = true;
            // Only the four armour slots are checked. Held items do not matter.
            for (EquipmentSlot slot : new EquipmentSlot[] { EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                    EquipmentSlot.LEGS, EquipmentSlot.FEET })
                if (!killer.getItemBySlot(slot).isEmpty())
                    bare = false;
            if (bare)
                mark(killer, "naked_guard");
        }
    }
}
