/*
 * The boss's combat runs through fight on each tick. The magnet, scrap storm, timed electric ring
 * storms, homing orbs and lamb arcs all advance first, and then a state switch runs the current
 * attack. Lightning rods near home are kept in a map of charged flags. Marked strikes and orbs set
 * those flags, and once three are charged the discharge clears them and stuns the boss for 80
 * ticks at double damage. Attack cooldowns count down in choose, which only runs in FIGHT, and
 * each attack state returns to FIGHT after a fixed number of state ticks; later phases shorten
 * timers and unlock the step to a rod.
 */
package com.landetec.core.watcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The Copper Shepherd. A magnetic field that flips polarity on a timer pulls or pushes fighters,
 * scrap orbits the arena, and electric bands sweep around home. Charging three lightning rods
 * (with marked bolts or thunder orbs) discharges them into the boss and stuns it, during which
 * it takes double damage. Once oxidised (later phase) it acts faster and can teleport-step to a rod.
 */
public class CopperShepherd extends WatcherBoss {

    /**
     * State ids for the attack machine, used alongside the inherited FIGHT and AWAKEN; fight
     * dispatches on them and sends any state it does not know back to FIGHT.
     */
    static final int BASH = 2;
    static final int CAST = 3; // marked lightning
    static final int SUMMON = 4;
    static final int STUNNED = 5;
    static final int ORB = 6;  // homing thunder orbs
    static final int STEP = 7; // strike beneath a rod and teleport beside it

    /**
     * RED marks pull and BLUE marks push at the shield point, and SPARK draws lamb arcs and
     * discharge lines; the vector is RGB in 0..1 and the float is particle size.
     */
    private static final DustParticleOptions RED = new DustParticleOptions(new Vector3f(1.0f, 0.25f, 0.2f), 1.5f);
    private static final DustParticleOptions BLUE = new DustParticleOptions(new Vector3f(0.3f, 0.55f, 1.0f), 1.5f);
    private static final DustParticleOptions SPARK = new DustParticleOptions(new Vector3f(0.7f, 0.95f, 1.0f), 1.0f);

    /**
     * Damages in health points; BASH_DAMAGE also sets the attack-damage attribute.
     */
    private static final float BASH_DAMAGE = 7f;
    private static final float BOLT_DAMAGE = 7f;
    private static final float RING_DAMAGE = 4f; // electric rings sting, not kill
    private static final float ORB_DAMAGE = 6f;
    private static final float ARC_DAMAGE = 2f;
    private static final float STEP_DAMAGE = 8f;

    /**
     * Every lightning rod found near home, mapped to whether it is currently charged.
     */
    private final Map<BlockPos, Boolean> rods = new HashMap<>();
    /**
     * Positions of the fighters picked when a cast starts; they stay fixed through the telegraph,
     * so stepping off a mark avoids the bolt.
     */
    private final List<Vec3> marks = new ArrayList<>();
    private int polarity = 1; // +1 pull / -1 push
    private final ScrapStorm scrap = new ScrapStorm();
    /**
     * Ticks since the last polarity flip; magnet flips when this reaches the period.
     */
    private int polarityTimer;
    /**
     * Counted down by choose only while in FIGHT, and only when an earlier branch did not start an
     * attack that tick.
     */
    private int castCooldown = 80;
    private int summonCooldown = 260;
    private int orbCooldown = 200;
    private int stepCooldown = 300;
    private int ringTimer = 140;     // ticks until the next ring storm
    private int ringActive = -1;     // live ring storm: -1 idle, else its tick
    private int ringBand = 1;        // current band (0 inner, 1 outer) — alternates each storm
    /**
     * Rod picked for the current STEP; when null, step goes straight back to FIGHT.
     */
    private @Nullable BlockPos stepRod;

    /**
     * Record components are final, so one-element arrays hold the position and remaining life so
     * tickOrbs can update them inside its removeIf lambda.
     */
    private record Orb(Vec3[] at, int[] life) {
    }

    private final List<Orb> orbs = new ArrayList<>();

    public CopperShepherd(EntityType<? extends CopperShepherd> type, Level level) {
        super(type, level, BossEvent.BossBarColor.BLUE);
    }

    /**
     * Knockback resistance 1.0 makes the boss ignore knockback entirely.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 900.0)
                .add(Attributes.ARMOR, 14.0)
                .add(Attributes.ATTACK_DAMAGE, BASH_DAMAGE)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    @Override
    protected String id() {
        return "copper_shepherd";
    }

    @Override
    protected Item key() {
        return Watchers.PYLON_KEY.get();
    }

    /**
     * Every animation triggered on the "action" controller comes from these two lists: bash, cast,
     * summon and swap from the first, stunned from the second.
     */
    @Override
    protected String[] actions() {
        return new String[] {"awaken", "bash", "cast", "swap", "summon"};
    }

    @Override
    protected String[] holdActions() {
        return new String[] {"death", "stunned"};
    }

    /** After the discharge the boss is brittle — a tell that real damage is now available. */
    @Override
    protected float vulnerable() {
        return state() == STUNNED ? 2.0f : 1.0f;
    }

    /** Number of scrap pieces the storm currently tracks. */
    public int scrapCount() {
        return scrap.count();
    }

    /** Number of scrap pieces currently in orbit. */
    public int scrapOrbiting() {
        return scrap.orbiting();
    }

    /** Forces a polarity and sets the polarity timer. */
    public void setMagnet(int polarity, int timer) {
        // A timer already at or past the period makes the next magnet tick flip polarity at once.
        this.polarity = polarity;
        this.polarityTimer = timer;
    }

    /** True from the second phase onward. */
    public boolean oxidised() {
        // Phase 0 is the first phase, so any later phase counts as oxidised.
        return phase() > 0;
    }

    // ===== AI ============================================================================

    @Override
    protected void onAwaken(ServerLevel level) {
        sound(Watchers.SHEPHERD_CAST.get(), 3.0f, 0.7f);
        // Rods are scanned once on awakening; fight rescans every 100 ticks while none have been
        // found.
        findRods(level);
    }

    /**
     * Scans a 41 by 11 by 41 box, from 2 below to 8 above home (or the boss's own position when
     * home is unset), and registers every rod as uncharged; clearing first means a rescan also
     * drops existing charges.
     */
    private void findRods(ServerLevel level) {
        rods.clear();
        BlockPos h = home != null ? home : blockPosition();
        for (BlockPos p : BlockPos.betweenClosed(h.offset(-20, -2, -20), h.offset(20, 8, 20))) {
            if (level.getBlockState(p).is(Blocks.LIGHTNING_ROD)) {
                // betweenClosed reuses one mutable position, so each stored key must be an
                // immutable copy to hash correctly.
                rods.put(p.immutable(), Boolean.FALSE);
            }
        }
    }

    @Override
    protected void fight(ServerLevel level, @Nullable LivingEntity target) {
        // The mechanics below advance before the attack switch, so they keep running during
        // attacks; magnet and rings stand down on their own while stunned or awakening.
        if (rods.isEmpty() && tickCount % 100 == 0) {
            findRods(level);
        }
        magnet(level);
        if (state() == STUNNED) {
            // stunned: the scrap storm drops
            if (scrap.count() > 0) {
                scrap.clear(level);
            }
        } else if (home != null) {
            // The last flag is true while the magnet's swap preview runs, e.g. timer 141 to 159 on
            // the 160-tick period, because magnet has already advanced the timer this tick.
            scrap.tick(level, this, home, polarity > 0,
                    polarityTimer > (oxidised() ? 110 : 160) - 20);
        }
        rodsGlow(level);
        rings(level);
        tickOrbs(level);
        arcs(level);
        // once three rods are charged they discharge into the boss and stun it
        if (state() != STUNNED && rods.values().stream().filter(b -> b).count() >= 3) {
            discharge(level);
            return;
        }
        switch (state()) {
            case FIGHT -> choose(level, target);
            case BASH -> bash(level);
            case CAST -> cast(level);
            case SUMMON -> summon(level);
            case STUNNED -> stunned(level);
            case ORB -> orb(level);
            case STEP -> step(level);
            default -> setState(FIGHT);
        }
    }

    /** Alternating inner/outer electric bands around home: telegraphed for 30 ticks, then live for 40,
     *  zapping fighters standing inside the band every 10 ticks. */
    private void rings(ServerLevel level) {
        if (home == null || state() == AWAKEN) {
            return;
        }
        Vec3 c = Vec3.atBottomCenterOf(home);
        // While idle, count down to the next storm; the first comes after 140 ticks and, since
        // ringBand starts at 1, it is the inner band.
        if (ringActive < 0) {
            if (--ringTimer <= 0) {
                ringActive = 0;
                ringBand = 1 - ringBand; // alternate
                sound(Watchers.SHEPHERD_CAST.get(), 3.0f, 1.5f);
                tell(level, ringBand == 0 ? "elysiumcore.copper_shepherd.ring_inner"
                        : "elysiumcore.copper_shepherd.ring_outer", ChatFormatting.AQUA);
            }
            return;
        }
        // The inner band spans 6.5 to 9.5 blocks from home and the outer band 11 to 14.5.
        double r0 = ringBand == 0 ? 6.5 : 11.0, r1 = ringBand == 0 ? 9.5 : 14.5; // radial extent of the band
        int warn = 30, active = 40;
        // Ticks 0 to 29 are the telegraph and 30 to 69 the live band.
        boolean live = ringActive >= warn;
        // band outline decals, tinted by stage
        Decals.Tint bandTint = live ? Decals.Tint.BLUE : (ringActive > warn - 10 ? Decals.Tint.RED : Decals.Tint.GOLD);
        // Draws three outlines at the inner edge, middle and outer edge, e.g. 6.5, 8.0 and 9.5.
        // The key uses twice the radius rounded (13, 16, 19) so each outline keeps its own decal,
        // and the 0.01 slack keeps the outer edge despite float steps.
        for (double r = r0; r <= r1 + 0.01; r += (r1 - r0) / 2.0) {
            Decals.ring(level, this, "band" + ringBand + "_" + Math.round(r * 2), c, r, bandTint, 4);
        }
        // Particles appear on every other tick at random points across the band: 40 per burst when
        // live, 15 during the telegraph.
        if (ringActive % 2 == 0) {
            for (int i = 0; i < (live ? 40 : 15); i++) {
                double a = random.nextDouble() * Math.PI * 2, r = r0 + random.nextDouble() * (r1 - r0);
                // cold sparks inside the zone, the warm particles only on the warning tail before it goes live
                level.sendParticles(live ? ParticleTypes.ELECTRIC_SPARK : (ringActive > warn - 10 ? WARN : BLUE),
                        c.x + Math.cos(a) * r, c.y + 0.15, c.z + Math.sin(a) * r, 1, 0, live ? 0.1 : 0, 0,
                        live ? 0.05 : 0.0);
            }
        }
        // Zaps on ticks 30, 40, 50 and 60, four per storm, hitting only fighters inside the band's
        // radii and less than 1.5 blocks above home.
        if (live && (ringActive - warn) % 10 == 0) {
            sound(Watchers.LAMB_ZAP.get(), 2.5f, 0.6f);
            for (ServerPlayer p : fighters(level)) {
                double d = horizontal(p.position(), c);
                if (d >= r0 && d <= r1 && p.getY() - c.y < 1.5) {
                    p.hurt(damageSources().lightningBolt(), RING_DAMAGE);
                    p.push(0, 0.25, 0);
                    p.hurtMarked = true;
                }
            }
        }
        // Tick 70 ends the storm and arms the next one 230 ticks away, or 170 once oxidised.
        if (++ringActive >= warn + active) {
            ringActive = -1;
            ringTimer = oxidised() ? 170 : 230; // oxidised volleys more often
        }
    }

    // ===== THE ORB ======================================================================
    /** Launch a fan of homing thunder orbs (three when oxidised). An orb reaching an uncharged rod
     *  charges it; one reaching a fighter zaps them. */
    private void orb(ServerLevel level) {
        // Orbs start 3.4 blocks up, evenly spaced on a 1.2-block circle: two at 0 and 180 degrees,
        // or three at 0, 120 and 240. Each lives 260 ticks.
        if (stateTicks == 12) { // the cast wind-up, then launch
            Vec3 from = position().add(0, 3.4, 0);
            int n = oxidised() ? 3 : 2;
            for (int i = 0; i < n; i++) {
                double a = Math.PI * 2 * i / n;
                orbs.add(new Orb(new Vec3[] {from.add(Math.cos(a) * 1.2, 0, Math.sin(a) * 1.2)}, new int[] {260}));
            }
            sound(Watchers.SHEPHERD_THUNDER.get(), 2.0f, 1.6f);
            tell(level, "elysiumcore.copper_shepherd.orb", ChatFormatting.AQUA);
        }
        // The state ends at tick 20, but the orbs stay in the list and keep moving through
        // tickOrbs, which fight calls every tick.
        if (stateTicks >= 20) {
            setState(FIGHT);
        }
    }

    /**
     * Moves each orb one step per tick and removes it once it charges a rod, hits a fighter or
     * runs out of life; these are checked in that order, so only one can happen per orb per tick.
     */
    private void tickOrbs(ServerLevel level) {
        List<ServerPlayer> players = fighters(level);
        orbs.removeIf(o -> {
            Vec3 p = o.at()[0];
            // home toward the nearest fighter; while pulling, the boss's magnet bends it back
            ServerPlayer near = null;
            double best = Double.MAX_VALUE;
            for (ServerPlayer pl : players) {
                double d = pl.position().distanceToSqr(p);
                if (d < best) {
                    best = d;
                    near = pl;
                }
            }
            Vec3 vel = Vec3.ZERO;
            if (near != null) {
                // Steers at 0.11 blocks per tick toward a point one block above the nearest
                // fighter's feet; with no fighters the orb gets no homing part.
                vel = near.position().add(0, 1.0, 0).subtract(p).normalize().scale(0.11);
            }
            if (polarity > 0) {
                // While pulling, a 0.025 step toward the boss's chest is added. With the boss
                // straight behind the orb and the fighter ahead, the orb closes at 0.085 per tick
                // instead of 0.11.
                vel = vel.add(position().add(0, 1.5, 0).subtract(p).normalize().scale(0.025));
            }
            p = p.add(vel);
            o.at()[0] = p;
            if (tickCount % 2 == 0) {
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z, 3, 0.15, 0.15, 0.15, 0.05);
                level.sendParticles(ParticleTypes.END_ROD, p.x, p.y, p.z, 1, 0.05, 0.05, 0.05, 0.0);
            }
            // an orb reaching an uncharged rod charges it
            for (BlockPos rod : rods.keySet()) {
                // A rod is reached within 1.7 blocks of a point 0.4 above its centre; returning on
                // the first match means one orb charges at most one rod.
                if (!rods.get(rod) && Vec3.atCenterOf(rod).add(0, 0.4, 0).distanceTo(p) < 1.7) {
                    rods.put(rod, true);
                    level.sendParticles(ParticleTypes.FLASH, p.x, p.y, p.z, 1, 0, 0, 0, 0);
                    sound(Watchers.SHEPHERD_THUNDER.get(), 2.5f, 1.4f);
                    tell(level, "elysiumcore.copper_shepherd.rod", ChatFormatting.AQUA);
                    return true;
                }
            }
            // reaching a fighter zaps + thrusts them
            for (ServerPlayer pl : players) {
                // Contact is within 1.3 blocks of a point one block above the fighter's feet; the
                // thrust is 0.8 horizontally away from the orb plus 0.4 up.
                if (pl.position().add(0, 1.0, 0).distanceTo(p) < 1.3) {
                    pl.hurt(damageSources().lightningBolt(), ORB_DAMAGE);
                    Vec3 away = pl.position().subtract(p).multiply(1, 0, 1).normalize().scale(0.8);
                    pl.push(away.x, 0.4, away.z);
                    pl.hurtMarked = true;
                    level.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z, 40, 0.5, 0.5, 0.5, 0.3);
                    sound(Watchers.LAMB_ZAP.get(), 2.0f, 0.8f);
                    return true;
                }
            }
            // Life only drops on ticks where nothing was hit, so an unspent orb fizzles after 260
            // ticks.
            if (--o.life()[0] <= 0) {
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z, 15, 0.3, 0.3, 0.3, 0.1);
                return true;
            }
            return false;
        });
    }

    // ===== ARCING STORM ================================================================
    /** Nearby spark-lambs arc electricity to the next lamb in line (within 9 blocks); a fighter on
     *  the arc takes a zap. */
    private void arcs(ServerLevel level) {
        // Runs every 5 ticks, so a fighter standing on an arc takes 2 damage up to four times a
        // second.
        if (tickCount % 5 != 0) {
            return;
        }
        List<SparkLamb> lambs = level.getEntitiesOfClass(SparkLamb.class, getBoundingBox().inflate(30));
        if (lambs.size() < 2) {
            return;
        }
        // Each lamb arcs to the next in list order and the last wraps to the first, so three lambs
        // give the arcs 0-1, 1-2 and 2-0.
        for (int i = 0; i < lambs.size(); i++) {
            SparkLamb a = lambs.get(i), b = lambs.get((i + 1) % lambs.size());
            // With exactly two lambs, the wrap would redraw the same pair, so the second pass is
            // skipped.
            if (lambs.size() == 2 && i == 1) {
                break;
            }
            Vec3 pa = a.position().add(0, 0.6, 0), pb = b.position().add(0, 0.6, 0);
            if (pa.distanceTo(pb) > 9) {
                continue;
            }
            // the arc, jittering between the two lambs (particles, sparse)
            Vec3 d = pb.subtract(pa);
            // About 13 points are drawn along the line, each lifted by a sine of t and tickCount
            // so the arc wobbles between drawings.
            for (double t = 0; t <= 1.0; t += 0.08) {
                Vec3 q = pa.add(d.scale(t));
                level.sendParticles(SPARK, q.x, q.y + Math.sin(t * 25 + tickCount) * 0.15, q.z, 1, 0, 0, 0, 0);
            }
            // a fighter caught on the line takes it (segment-point distance in the ground plane)
            for (ServerPlayer p : fighters(level)) {
                // A hit needs a ground-plane distance under 0.8 from the segment, with feet plus
                // half a block within 1.5 of the arc height.
                if (segmentDistance(p.position(), pa, pb) < 0.8 && Math.abs(p.getY() + 0.5 - pa.y) < 1.5) {
                    p.hurt(damageSources().lightningBolt(), ARC_DAMAGE);
                }
            }
        }
    }

    /** Horizontal distance from point p to the segment a-b. */
    private static double segmentDistance(Vec3 p, Vec3 a, Vec3 b) {
        // Projects p onto the line in the x-z plane, clamps the parameter to 0..1 and measures to
        // that point; a segment of near-zero length uses a. For a (0,0), b (10,0) and p (4,3), t
        // is 0.4 and the distance is 3; for p (-2,0), t clamps to 0 and the distance is 2.
        double ax = b.x - a.x, az = b.z - a.z, len = ax * ax + az * az;
        double t = len < 1e-6 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * ax + (p.z - a.z) * az) / len));
        double x = a.x + ax * t - p.x, z = a.z + az * t - p.z;
        return Math.sqrt(x * x + z * z);
    }

    // ===== STEP DISCHARGE ==============================================================
    /** Telegraph a ring beneath the chosen rod, then strike it with a visual bolt, teleport beside it
     *  and hurl back fighters within 5 blocks. */
    private void step(ServerLevel level) {
        if (stepRod == null) {
            setState(FIGHT);
            return;
        }
        // The point lies under the rod horizontally, and its height is then replaced with home's
        // Y, or the boss's Y when home is unset.
        Vec3 at = Vec3.atBottomCenterOf(stepRod).add(0, -3, 0); // beneath the rod, at floor level
        at = new Vec3(at.x, home != null ? home.getY() : getY(), at.z);
        // A 5-block telegraph ring is drawn on even ticks 0 to 28 and switches to the warning
        // style after tick 20.
        if (stateTicks < 30 && stateTicks % 2 == 0) { // telegraph ring
            ring(level, at, 5.0, stateTicks > 20 ? WARN : BLUE);
        }
        // At tick 30: a visual-only bolt that deals no damage itself, a teleport 1.5 blocks along
        // +x and +z, then 8 damage to fighters within 5 blocks horizontally and 2.5 vertically,
        // thrown 1.2 away and 0.6 up.
        if (stateTicks == 30) {
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
            if (bolt != null) {
                bolt.moveTo(at.x, at.y, at.z);
                bolt.setVisualOnly(true);
                level.addFreshEntity(bolt);
            }
            Vec3 land = at.add(1.5, 0, 1.5); // reappear beside it
            teleportTo(land.x, land.y, land.z);
            sound(Watchers.SHEPHERD_DISCHARGE.get(), 4.0f, 1.2f);
            for (ServerPlayer p : fighters(level)) {
                if (horizontal(p.position(), at) < 5.0 && Math.abs(p.getY() - at.y) < 2.5) {
                    Vec3 away = p.position().subtract(at).multiply(1, 0, 1).normalize().scale(1.2);
                    hit(level, p, STEP_DAMAGE, away.add(0, 0.6, 0));
                }
            }
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y + 0.3, at.z, 80, 2.5, 0.2, 2.5, 0.2);
        }
        // Tick 40 returns to FIGHT, leaving a 10-tick recovery after the strike.
        if (stateTicks >= 40) {
            setState(FIGHT);
        }
    }

    // ===== THE MAGNET ==================================================================

    /** Flips polarity on a timer (faster when oxidised), showing the next colour for the last 20 ticks
     *  before the flip, and pulls or pushes fighters between 1.5 and 14 blocks away. */
    private void magnet(ServerLevel level) {
        // The magnet pauses while stunned or awakening, so the polarity timer does not advance
        // then either.
        if (state() == STUNNED || state() == AWAKEN) {
            return;
        }
        // On the 160-tick period, the coming colour shows on even ticks 140 to 158, the swap sound
        // plays once at 140, and at 160 polarity flips and the timer resets to 0.
        int period = oxidised() ? 110 : 160; // oxidised flips faster
        polarityTimer++;
        DustParticleOptions now = polarity > 0 ? RED : BLUE;
        DustParticleOptions next = polarity > 0 ? BLUE : RED;
        // Particles gather at a point 0.9 blocks ahead of the boss and 1.8 up.
        Vec3 shield = position().add(forward().scale(0.9)).add(0, 1.8, 0);
        // the swap beat: in the final second before the flip, show the coming colour
        if (polarityTimer >= period - 20 && polarityTimer % 2 == 0) {
            level.sendParticles(next, shield.x, shield.y, shield.z, 6, 0.4, 0.4, 0.4, 0.0);
            if (polarityTimer == period - 20) {
                sound(Watchers.SHEPHERD_SWAP.get(), 2.0f, polarity > 0 ? 1.4f : 0.8f);
            }
        } else if (tickCount % 4 == 0) {
            level.sendParticles(now, shield.x, shield.y, shield.z, 2, 0.3, 0.3, 0.3, 0.0);
        }
        if (polarityTimer >= period) {
            polarityTimer = 0;
            polarity = -polarity;
            triggerAnim("action", "swap");
            tell(level, polarity > 0 ? "elysiumcore.copper_shepherd.pull" : "elysiumcore.copper_shepherd.push",
                    polarity > 0 ? ChatFormatting.RED : ChatFormatting.AQUA);
        }
        // constant push/pull on fighters in range — strong enough to read as the mechanic
        for (ServerPlayer p : fighters(level)) {
            // Fighters 1.5 to 14 blocks away horizontally are nudged every tick: 0.055 toward the
            // boss when pulling, 0.07 away when pushing. Setting hurtMarked makes the server send
            // the changed motion to the player's client.
            double d = horizontal(p.position(), position());
            if (d > 14 || d < 1.5) {
                continue;
            }
            Vec3 to = position().subtract(p.position()).multiply(1, 0, 1).normalize();
            Vec3 v = polarity > 0 ? to.scale(0.055) : to.scale(-0.07);
            p.push(v.x, 0, v.z);
            p.hurtMarked = true;
        }
    }

    /** Charged rods spark. */
    private void rodsGlow(ServerLevel level) {
        // Every 6 ticks, four sparks rise above each charged rod.
        if (tickCount % 6 != 0) {
            return;
        }
        for (Map.Entry<BlockPos, Boolean> e : rods.entrySet()) {
            if (!e.getValue()) {
                continue;
            }
            BlockPos p = e.getKey();
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.getX() + 0.5, p.getY() + 0.8, p.getZ() + 0.5, 4, 0.2, 0.4, 0.2, 0.05);
        }
    }

    // ===== BASIC PHASE =================================================================

    private void choose(ServerLevel level, @Nullable LivingEntity target) {
        // With no live target the boss stands still and no cooldown counts down.
        if (target == null || !target.isAlive()) {
            getNavigation().stop();
            return;
        }
        getLookControl().setLookAt(target, 30f, 30f);
        double dist = distanceTo(target);
        // The priority order is summon, step, orb, cast, bash, then movement. The summon timer
        // resets even when six or more lambs already stand within 30 blocks, and the boss then
        // goes on to the later choices.
        if (--summonCooldown <= 0) {
            summonCooldown = oxidised() ? 340 : 400;
            if (level.getEntitiesOfClass(SparkLamb.class, getBoundingBox().inflate(30)).size() < 6) {
                start(SUMMON, "summon", Watchers.LAMB_BLEAT.get());
                return;
            }
        }
        // oxidised: the teleport-step to a random rod
        if (oxidised() && --stepCooldown <= 0 && !rods.isEmpty()) {
            stepCooldown = 320;
            java.util.List<BlockPos> list = new java.util.ArrayList<>(rods.keySet());
            stepRod = list.get(random.nextInt(list.size()));
            start(STEP, "cast", Watchers.SHEPHERD_CAST.get());
            return;
        }
        // the thunder orbs (oxidised casts more often)
        if (--orbCooldown <= 0) {
            orbCooldown = oxidised() ? 230 : 300;
            start(ORB, "cast", Watchers.SHEPHERD_CAST.get());
            return;
        }
        if (--castCooldown <= 0) {
            castCooldown = oxidised() ? 100 : 130;
            start(CAST, "cast", Watchers.SHEPHERD_CAST.get());
            marks.clear();
            List<ServerPlayer> fighters = new ArrayList<>(fighters(level));
            Collections.shuffle(fighters);
            // Marks one shuffled fighter, or two once oxidised, at their current positions; with
            // no fighters the cast runs with no marks and strikes nothing.
            for (int i = 0; i < Math.min(fighters.size(), oxidised() ? 2 : 1); i++) {
                marks.add(fighters.get(i).position());
            }
            return;
        }
        // The bash only starts within 4.2 blocks, once the inherited attackCooldown has run out.
        if (--attackCooldown <= 0 && dist < 4.2) {
            faceTarget(target);
            start(BASH, "bash", Watchers.SHEPHERD_BASH.get());
            return;
        }
        // Closes in beyond 3 blocks at speed factor 1.0, or 0.85 once oxidised, and holds position
        // inside that.
        if (dist > 3.0) {
            getNavigation().moveTo(target, oxidised() ? 0.85 : 1.0);
        } else {
            getNavigation().stop();
        }
    }

    /**
     * Every attack starts here: movement stops, the state is set, the animation plays on the
     * "action" controller, and the sound plays at a pitch between 0.9 and 1.1.
     */
    private void start(int state, String anim, net.minecraft.sounds.SoundEvent sound) {
        getNavigation().stop();
        setState(state);
        triggerAnim("action", anim);
        sound(sound, 2.5f, 0.9f + random.nextFloat() * 0.2f);
    }

    private void bash(ServerLevel level) {
        // A 2-block ring 2.2 ahead is telegraphed for ticks 0 to 11. The blow lands at tick 16 on
        // fighters within 4.6 blocks and under 50 from the facing; tick 24 ends the bash and sets
        // the next one 36 ticks away, or 30 once oxidised.
        if (stateTicks < 12) {
            ring(level, position().add(forward().scale(2.2)), 2.0, stateTicks > 9 ? WARN : BLUE); // wide enough to sidestep
        }
        if (stateTicks == 16) {
            for (ServerPlayer p : fighters(level)) {
                if (distanceTo(p) < 4.6 && angleTo(p.position()) < 50) {
                    hit(level, p, BASH_DAMAGE, forward().scale(1.5).add(0, 0.5, 0));
                }
            }
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX() + forward().x * 2, getY() + 1.2, getZ() + forward().z * 2, 30, 0.8, 0.6, 0.8, 0.2);
        }
        if (stateTicks >= 24) {
            attackCooldown = oxidised() ? 30 : 36;
            setState(FIGHT);
        }
    }

    private void cast(ServerLevel level) {
        // Each mark's ring shows on even ticks, in warning style after tick 15; every mark strikes
        // at tick 20 and the state ends at tick 26.
        for (Vec3 m : marks) {
            if (stateTicks % 2 == 0) {
                ring(level, m, 1.7, stateTicks > 15 ? WARN : BLUE);
            }
        }
        if (stateTicks == 20) {
            for (Vec3 m : marks) {
                strike(level, m);
            }
            marks.clear();
        }
        if (stateTicks >= 26 && state() == CAST) {
            setState(FIGHT);
        }
    }

    /** A lightning strike at a mark. The nearest uncharged rod within 5.5 blocks draws the bolt and is
     *  charged instead; otherwise fighters still under the mark are hurt. */
    private void strike(ServerLevel level, Vec3 m) {
        // Distance uses the rod's own centre height on both sides, so only horizontal distance
        // counts, against a limit of 5.5 squared (30.25). A rod 4 blocks off scores 16 and beats
        // one 5 blocks off (25), while a rod 6 blocks off (36) is ignored.
        BlockPos rod = null;
        double best = 5.5 * 5.5;
        for (BlockPos p : rods.keySet()) {
            double d = Vec3.atCenterOf(p).distanceToSqr(m.x, p.getY() + 0.5, m.z);
            if (d < best && !rods.get(p)) {
                best = d;
                rod = p;
            }
        }
        // A drawn bolt lands one block above the base of the rod block.
        Vec3 at = rod != null ? Vec3.atBottomCenterOf(rod).add(0, 1, 0) : m;
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt != null) {
            bolt.moveTo(at.x, at.y, at.z);
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
        }
        sound(Watchers.SHEPHERD_THUNDER.get(), 4.0f, 1.0f);
        // A charged rod absorbs the whole strike; fighters under the mark are hurt only when no
        // rod drew it.
        if (rod != null) {
            rods.put(rod, true);
            tell(level, "elysiumcore.copper_shepherd.rod", ChatFormatting.AQUA);
            return;
        }
        for (ServerPlayer p : fighters(level)) {
            // The hurt zone is 1.9 blocks horizontally and 2.5 vertically around the mark.
            if (horizontal(p.position(), m) < 1.9 && Math.abs(p.getY() - m.y) < 2.5) {
                p.hurt(damageSources().lightningBolt(), BOLT_DAMAGE);
                p.push(0, 0.4, 0);
                p.hurtMarked = true;
            }
        }
    }

    // ===== THE DISCHARGE ===============================================================

    private void discharge(ServerLevel level) {
        // visible grounding arcs from each charged rod to the boss, then a hard stun
        for (BlockPos p : rods.keySet()) {
            // Every charged rod draws a 25-point line to the boss's chest and is reset, so all
            // charge is spent at once, including any beyond the third.
            if (!rods.get(p)) {
                continue;
            }
            Vec3 from = Vec3.atCenterOf(p).add(0, 0.5, 0), to = position().add(0, 1.8, 0);
            Vec3 dir = to.subtract(from);
            for (double t = 0; t < 1.0; t += 0.04) {
                Vec3 q = from.add(dir.scale(t));
                level.sendParticles(SPARK, q.x, q.y + Math.sin(t * 20) * 0.2, q.z, 1, 0, 0, 0, 0);
            }
            rods.put(p, false);
        }
        sound(Watchers.SHEPHERD_DISCHARGE.get(), 4.0f, 1.0f);
        setState(STUNNED);
        triggerAnim("action", "stunned");
        tell(level, "elysiumcore.copper_shepherd.stunned", ChatFormatting.GOLD);
    }

    private void stunned(ServerLevel level) {
        // Movement stays stopped for the whole 80-tick stun; afterwards the next bash is 20 ticks
        // away and the next marked cast 80.
        getNavigation().stop(); // helpless — the damage window
        if (stateTicks % 3 == 0) {
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY() + 2.0, getZ(), 6, 0.5, 1.0, 0.5, 0.1);
        }
        if (stateTicks >= 80) {
            attackCooldown = 20;
            castCooldown = 80;
            setState(FIGHT);
        }
    }

    // ===== SUMMON ======================================================================

    private void summon(ServerLevel level) {
        // At tick 12, three lambs spawn 2 blocks out at 120-degree spacing and take the boss's
        // target; tick 22 ends the summon.
        if (stateTicks == 12) {
            for (int i = 0; i < 3; i++) {
                SparkLamb lamb = Watchers.SPARK_LAMB.get().create(level);
                if (lamb != null) {
                    double a = Math.PI * 2 * i / 3;
                    lamb.moveTo(getX() + Math.cos(a) * 2, getY() + 0.2, getZ() + Math.sin(a) * 2, random.nextFloat() * 360, 0);
                    lamb.setTarget(getTarget());
                    level.addFreshEntity(lamb);
                    level.sendParticles(ParticleTypes.ELECTRIC_SPARK, lamb.getX(), lamb.getY() + 0.5, lamb.getZ(), 10, 0.3, 0.3, 0.3, 0.1);
                }
            }
        }
        if (stateTicks >= 22) {
            setState(FIGHT);
        }
    }

    @Override
    protected void clearMinions(ServerLevel level) {
        // Removes scrap, lambs within 40 of the boss's box, pending orbs and any running ring
        // storm; the ring countdown and rod charges are left as they are.
        scrap.clear(level);
        for (SparkLamb lamb : level.getEntitiesOfClass(SparkLamb.class, getBoundingBox().inflate(40))) {
            lamb.discard();
        }
        orbs.clear();
        ringActive = -1;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // immune to lightning
        if (source.is(DamageTypes.LIGHTNING_BOLT)) {
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    protected ParticleOptions deathParticle() {
        return ParticleTypes.ELECTRIC_SPARK;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return Watchers.SHEPHERD_HUM.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        return 50;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return Watchers.SHEPHERD_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return Watchers.SHEPHERD_DEATH.get();
    }
}
