/*
 * Runs one boss entity in two roles, chosen by a synced copy flag. The real Observer runs fight()
 * each server tick: it first advances its pending timed attacks (echo rings, beams, gaze,
 * gravity), then lets choose() start at most one new attack by counting cooldowns down in a fixed
 * priority order. Copies made by spawnCopy keep the real one's UUID and skip the base AI: copyTick
 * mirrors its health, keeps them hovering and discards them once the real one cannot be found. The
 * real one tracks its copies only by UUID and prunes dead or unresolved entries whenever
 * liveCopies runs. The copy flag and the real UUID are saved to NBT, so a reloaded copy stays
 * linked.
 */
package com.landetec.core.watcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The Observer: a floating Watcher that fills its arena with copies of itself. Copies
 * mirror the real one's health and cannot be hurt; striking one hurts the attacker and
 * sends the copy elsewhere.
 *
 * Moveset:
 * - Echoing Strike: telegraphed rings under every fighter that detonate after a delay.
 * - Gaze: a cone flash that darkens, blinds, weakens and slows those looking at it.
 * - Cursed Blink: steps behind the target and strikes.
 * - Violet Beams: aimed shots fired from the Observer or one of its copies.
 * - Phase Swap: the Observer trades places with a random copy.
 * - Gravity Shift (from phase 1): one half of the arena is lifted.
 */
public class Observer extends WatcherBoss {

    /**
     * State numbers used with setState and state(); the switch in fight() runs only FIGHT, BLINK
     * and CAST and resets any other state to FIGHT.
     */
    static final int BLINK = 2;
    static final int CAST = 3;

    /** Synced copy flag. */
    private static final EntityDataAccessor<Boolean> COPY = SynchedEntityData.defineId(
        Observer.class, EntityDataSerializers.BOOLEAN);
    /**
     * Violet is the normal colour for telegraph particles; the late part of each countdown
     * switches to WARN.
     */
    private static final DustParticleOptions VIOLET = new DustParticleOptions(new Vector3f(0.75F, 0.45F, 1.0F), 1.4F);
    private static final DustParticleOptions WHITE = new DustParticleOptions(new Vector3f(1.0F, 1.0F, 1.0F), 1.0F);
    private static final float ECHO_DAMAGE = 6.0F;
    private static final float BLINK_DAMAGE = 8.0F;
    /**
     * Damage dealt back to a player who strikes a copy, not to the copy.
     */
    private static final float TEAR_DAMAGE = 3.0F;
    private static final float BEAM_DAMAGE = 7.0F;
    private static final float GAZE_DAMAGE = 6.0F;

    /**
     * The countdown sits in a one-element array so it can be decremented in place, because record
     * fields cannot be reassigned.
     */
    private record Echo(Vec3 at, int[] left) {
    }

    /**
     * end holds the current aim point, which tickBeams overwrites while the beam still tracks;
     * left is the countdown, kept mutable the same way as in Echo.
     */
    private record Beam(UUID caster, UUID target, Vec3[] end, int[] left) {
    }

    private final List<Echo> echoes = new ArrayList<>();
    /**
     * Stores UUIDs rather than entity references, so a copy that died or cannot be resolved is
     * dropped the next time liveCopies runs; a copy's own list stays empty.
     */
    private final List<UUID> copies = new ArrayList<>();
    /** On a copy: the real Observer it reports to. */
    private @Nullable UUID realId;
    /**
     * Starting delays in ticks. Apart from swapCooldown, these count down only inside choose(), so
     * they pause during BLINK and CAST and on ticks when a higher-priority attack fires first.
     */
    private int echoCooldown = 80;
    private int blinkCooldown = 120;
    private int swapCooldown = 240;
    private int gravityCooldown = 300;
    /**
     * -1 means idle; choose sets it to 30 and tickGravity applies the lift when it reaches 0, then
     * lets it drop back to -1.
     */
    private int gravityTicks = -1;
    /**
     * Horizontal unit vector. Positions whose offset from the centre has a positive dot product
     * with it form the lifted half.
     */
    private Vec3 gravityDir = Vec3.ZERO;
    /**
     * Destination picked in choose() and used by blink() when it teleports.
     */
    private Vec3 blinkTo = Vec3.ZERO;
    private final List<Beam> beams = new ArrayList<>();
    private int beamCooldown = 140;
    /** Gaze: a held beat, then a single cone flash. ticks = beat remaining; <0 idle. */
    private int gazeCooldown = 260;
    private int gazeTicks = -1;

    /**
     * No gravity, so height comes only from hover's steering; copies are built through this same
     * constructor.
     */
    public Observer(EntityType<? extends Observer> type, Level level) {
        super(type, level, BossEvent.BossBarColor.PURPLE);
        setNoGravity(true);
    }

    /**
     * Copies get the same 1800 max health, but copyTick overwrites their current health each tick
     * with the real one's.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 1800.0)
            .add(Attributes.ARMOR, 10.0)
            .add(Attributes.ATTACK_DAMAGE, 8.0)
            .add(Attributes.MOVEMENT_SPEED, 0.30)
            .add(Attributes.FLYING_SPEED, 0.30)
            .add(Attributes.FOLLOW_RANGE, 48.0)
            .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults to false, so every Observer starts as a real one unless spawnCopy sets the
        // flag.
        builder.define(COPY, false);
    }

    public boolean isCopy() {
        // Read from synced data rather than a plain field, so the client side sees the flag too.
        return entityData.get(COPY);
    }

    /** The living copies of this Observer. */
    public List<Observer> copies(ServerLevel level) {
        return liveCopies(level);
    }

    @Override
    protected String id() {
        return "observer";
    }

    @Override
    protected Item key() {
        return Watchers.RIFT_KEY.get();
    }

    @Override
    protected String[] actions() {
        return new String[]{"awaken", "blink", "cast", "tear"};
    }

    @Override
    protected int phaseFor(float health) {
        // Example: 0.5 gives phase 1, 0.2 gives phase 2 and 0.9 gives phase 0; a value of exactly
        // 0.66 already counts as phase 1.
        return health <= 0.33F ? 2 : health <= 0.66F ? 1 : 0;
    }

    @Override
    protected int leash() {
        return 24;
    }

    // ---- copies ----

    private Observer spawnCopy(ServerLevel level) {
        Observer copy = Watchers.OBSERVER.get().create(level);
        if (copy == null) {
            return null;
        }
        copy.entityData.set(COPY, true);
        copy.realId = getUUID();
        copy.home = home;
        // Random point on a 6-block circle at the boss's own height; for example a = 0 places the
        // copy 6 blocks along +X.
        double a = random.nextDouble() * Math.PI * 2;
        copy.moveTo(getX() + Math.cos(a) * 6, getY(), getZ() + Math.sin(a) * 6,
            random.nextFloat() * 360, 0);
        copy.setState(FIGHT);
        level.addFreshEntity(copy);
        copies.add(copy.getUUID());
        level.sendParticles(VIOLET, copy.getX(), copy.getY() + 1.5, copy.getZ(), 40, 0.4, 1.0, 0.4, 0);
        return copy;
    }

    /**
     * Resolves each UUID and removes any that no longer match a living Observer. It uses
     * Iterator.remove because it deletes while walking the list.
     */
    private List<Observer> liveCopies(ServerLevel level) {
        List<Observer> out = new ArrayList<>();
        Iterator<UUID> it = copies.iterator();
        while (it.hasNext()) {
            if (level.getEntity(it.next()) instanceof Observer o && o.isAlive()) {
                out.add(o);
            } else {
                it.remove();
            }
        }
        return out;
    }

    @Override
    protected void onAwaken(ServerLevel level) {
        sound(Watchers.OBSERVER_WHISPER.get(), 3, 0.7F);
        // Two copies at awakening; onPhase adds two more at each phase change, so the count grows
        // as the fight goes on.
        spawnCopy(level);
        spawnCopy(level);
        tell(level, "elysiumcore.observer.hint", ChatFormatting.LIGHT_PURPLE);
    }

    @Override
    protected void onPhase(ServerLevel level, int phase) {
        // The base phase handling runs before the extra copies appear.
        super.onPhase(level, phase);
        spawnCopy(level);
        spawnCopy(level);
        sound(Watchers.OBSERVER_SWAP.get(), 3, 0.6F);
    }

    @Override
    protected void customServerAiStep() {
        // Copies bypass the base AI completely, so they never run fight() or use cooldowns.
        if (isCopy()) {
            copyTick();
            return;
        }
        super.customServerAiStep();
    }

    /** Copy AI: hover beside the real one, never fight, mirror its health. */
    private void copyTick() {
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        // Covers a missing owner id, an owner that cannot be found and an owner that died.
        if (realId == null || !(server.getEntity(realId) instanceof Observer real) || !real.isAlive()) {
            // the real one is gone: the copy vanishes with it
            server.sendParticles(VIOLET, getX(), getY() + 1.5, getZ(), 30, 0.4, 1.0, 0.4, 0);
            discard();
            return;
        }
        // The 0.01 tolerance avoids calling setHealth every tick when the two values already
        // match.
        if (Math.abs(getHealth() - real.getHealth()) > 0.01F) {
            setHealth(real.getHealth());
        }
        // Falls back to the real one's target so copies still circle the fight when they have none
        // of their own.
        hover(server, getTarget() != null ? getTarget() : real.getTarget());
        if (tickCount % 3 == 0) {
            server.sendParticles(VIOLET, getX(), getY() + random.nextDouble() * 3.0, getZ(), 1, 0.3, 0.2, 0.3, 0);
        }
    }

    /**
     * Aims for a point 6 blocks from the target on the side the Observer is already on, at home
     * height plus 1.5 with a sine bob of ±0.4 (period about 126 ticks). Steering is min(0.05,
     * distance × 0.03): 10 blocks away gives 0.05, 1 block gives 0.03, and within 0.2 it stops.
     * With velocity damped by 0.85 each tick, speed levels off near 0.05 / 0.15 ≈ 0.33 blocks per
     * tick.
     */
    private void hover(ServerLevel level, @Nullable LivingEntity target) {
        Vec3 goal = position();
        double floor = home != null ? home.getY() + 1.5 : getY();
        if (target != null) {
            Vec3 away = position().subtract(target.position()).multiply(1, 0, 1);
            // When directly above the target the horizontal offset is near zero, so +X is used to
            // avoid normalising a zero vector.
            away = away.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : away.normalize();
            goal = target.position().add(away.scale(6));
            faceTarget(target);
        }
        goal = new Vec3(goal.x, floor + Math.sin(tickCount * 0.05) * 0.4, goal.z);
        Vec3 diff = goal.subtract(position());
        Vec3 steer = diff.lengthSqr() > 0.04 ? diff.normalize().scale(Math.min(0.05, diff.length() * 0.03)) : Vec3.ZERO;
        setDeltaMovement(getDeltaMovement().scale(0.85).add(steer));
    }

    // ---- the eyes ----

    @Override
    protected void fight(ServerLevel level, @Nullable LivingEntity target) {
        // Pending effects advance before choose() runs, so an attack queued this tick first counts
        // down on the next tick.
        tickEchoes(level);
        tickGravity(level);
        tickBeams(level);
        tickGaze(level);
        if (tickCount % 3 == 0) {
            level.sendParticles(VIOLET, getX(), getY() + random.nextDouble() * 3.0, getZ(), 1, 0.3, 0.2, 0.3, 0);
        }
        // Counts in every state, unlike the other cooldowns.
        if (--swapCooldown <= 0) {
            swap(level);
        }
        switch (state()) {
            case FIGHT -> choose(level, target);
            case BLINK -> blink(level, target);
            case CAST -> {
                // CAST only holds the boss still for 16 ticks; the echoes it queued keep ticking
                // afterwards.
                if (stateTicks >= 16) {
                    setState(FIGHT);
                }
            }
            default -> setState(FIGHT);
        }
    }

    private void choose(ServerLevel level, @Nullable LivingEntity target) {
        hover(level, target);
        if (target == null || !target.isAlive()) {
            return;
        }
        // Gaze has top priority. Its cooldown counts down even while a gaze is running, but it can
        // only start again once gazeTicks has gone back to -1.
        if (--gazeCooldown <= 0 && gazeTicks < 0) {
            gazeCooldown = phase() >= 2 ? 300 : 380;
            gazeTicks = 30;
            sound(Watchers.OBSERVER_WHISPER.get(), 4, 0.5F);
            tell(level, "elysiumcore.observer.gaze", ChatFormatting.WHITE);
            return;
        }
        if (--beamCooldown <= 0) {
            beamCooldown = phase() >= 2 ? 70 : phase() >= 1 ? 100 : 130;
            // The real Observer is added to its live copies, so with two copies each has a
            // one-in-three chance to fire.
            List<Observer> casters = new ArrayList<>(liveCopies(level));
            casters.add(this);
            List<ServerPlayer> marks = fighters(level);
            // With no fighters the cooldown has still been reset, so no beam is fired until it
            // runs out again.
            if (!marks.isEmpty()) {
                Observer caster = casters.get(random.nextInt(casters.size()));
                ServerPlayer mark = marks.get(random.nextInt(marks.size()));
                beams.add(new Beam(caster.getUUID(), mark.getUUID(),
                    new Vec3[]{mark.position().add(0, 1, 0)}, new int[]{40}));
                caster.playSound(Watchers.OBSERVER_ECHO.get(), 2, 1.6F);
            }
            return;
        }
        if (--echoCooldown <= 0) {
            echoCooldown = phase() >= 2 ? 70 : 100;
            setState(CAST);
            triggerAnim("action", "cast");
            sound(Watchers.OBSERVER_ECHO.get(), 2.5F, 1.0F);
            for (ServerPlayer p : fighters(level)) {
                // One ring per fighter, fixed where they stand now, detonating 60 ticks later.
                echoes.add(new Echo(p.position(), new int[]{60}));
            }
            return;
        }
        // Short-circuit order means gravityCooldown counts down only from phase 1 on.
        if (phase() >= 1 && --gravityCooldown <= 0 && gravityTicks < 0) {
            gravityCooldown = 400;
            gravityTicks = 30;
            double a = random.nextDouble() * Math.PI * 2;
            gravityDir = new Vec3(Math.cos(a), 0, Math.sin(a));
            sound(Watchers.OBSERVER_GRAVITY.get(), 3, 0.8F);
            tell(level, "elysiumcore.observer.gravity", ChatFormatting.LIGHT_PURPLE);
            return;
        }
        if (--blinkCooldown <= 0) {
            blinkCooldown = phase() >= 1 ? 90 : 120;
            setState(BLINK);
            Vec3 look = target.getLookAngle().multiply(1, 0, 1);
            look = look.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : look.normalize();
            // Example: a target looking along +Z gets blinkTo = its position − (0, 0, 2.2) + (0,
            // 0.4, 0).
            blinkTo = target.position().subtract(look.scale(2.2)).add(0, 0.4, 0); // behind them, phased in
            sound(Watchers.OBSERVER_BLINK.get(), 2, 1.2F);
        }
    }

    /**
     * Timeline in stateTicks: ticks 0–11 telegraph white sparks at the destination, tick 12
     * teleports, tick 18 strikes and tick 26 returns to FIGHT. The window before tick 12 lets
     * players move away from the marked spot.
     */
    private void blink(ServerLevel level, @Nullable LivingEntity target) {
        getNavigation().stop();
        if (stateTicks < 12) {
            level.sendParticles(WHITE, blinkTo.x, blinkTo.y + 1.5, blinkTo.z, 6, 0.3, 0.8, 0.3, 0);
        }
        if (stateTicks == 12) {
            level.sendParticles(VIOLET, getX(), getY() + 1.5, getZ(), 30, 0.3, 1.0, 0.3, 0);
            teleportTo(blinkTo.x, blinkTo.y, blinkTo.z);
            if (target != null) {
                faceTarget(target);
            }
            triggerAnim("action", "blink");
        }
        if (stateTicks == 18) { // cursed strike at the arrival point
            for (ServerPlayer p : fighters(level)) {
                // Hits only players within 3 blocks whose angle, as angleTo measures it, is under
                // 70.
                if (distanceTo(p) < 3.0 && angleTo(p.position()) < 70) {
                    hit(level, p, BLINK_DAMAGE, forward().scale(1.0).add(0, 0.3, 0));
                }
            }
        }
        if (stateTicks >= 26) {
            setState(FIGHT);
        }
    }

    /** Echoes detonate where the fighters stood when they were cast. */
    private void tickEchoes(ServerLevel level) {
        Iterator<Echo> it = echoes.iterator();
        while (it.hasNext()) {
            Echo e = it.next();
            // Decremented before use, so a new echo first reads 59 and rings are drawn at 57, 54,
            // … down to 0.
            int left = --e.left()[0];
            if (left % 3 == 0) {
                ring(level, e.at(), 1.7, left < 15 ? WARN : VIOLET);
            }
            if (left <= 0) {
                level.sendParticles(ParticleTypes.REVERSE_PORTAL, e.at().x, e.at().y + 0.5, e.at().z, 40, 0.6, 0.6, 0.6, 0.1);
                sound(Watchers.OBSERVER_STRIKE.get(), 1.5F, 1.0F);
                for (ServerPlayer p : fighters(level)) {
                    // A cylinder 1.8 wide in radius and 2.5 tall each way around where the fighter
                    // stood, not where they are now.
                    if (horizontal(p.position(), e.at()) < 1.8 && Math.abs(p.getY() - e.at().y) < 2.5) {
                        p.hurt(damageSources().indirectMagic(this, this), ECHO_DAMAGE);
                    }
                }
                it.remove();
            }
        }
    }

    /**
     * A beam is dropped without firing if its caster is gone. The aim follows the mark until 20
     * ticks remain, then freezes, which gives the target time to sidestep. The line is drawn every
     * other tick out to 24 blocks.
     */
    private void tickBeams(ServerLevel level) {
        Iterator<Beam> it = beams.iterator();
        while (it.hasNext()) {
            Beam b = it.next();
            if (!(level.getEntity(b.caster()) instanceof Observer caster) || !caster.isAlive()) {
                it.remove();
                continue;
            }
            Vec3 eye = caster.position().add(0, 1.6, 0);
            int left = --b.left()[0];
            if (left > 20 && level.getEntity(b.target()) instanceof ServerPlayer mark) {
                b.end()[0] = mark.position().add(0, 1, 0); // track until late
            }
            Vec3 dir = b.end()[0].subtract(eye).normalize();
            if (left % 2 == 0) {
                for (double d = 1.0; d < 24.0; d += 0.8) {
                    Vec3 q = eye.add(dir.scale(d));
                    level.sendParticles(left < 12 ? WARN : VIOLET, q.x, q.y, q.z, 1, 0.0, 0.0, 0.0, 0.0);
                }
            }
            if (left <= 0) {
                caster.playSound(Watchers.OBSERVER_STRIKE.get(), 3, 1.4F);
                for (double d = 1.0; d < 24.0; d += 0.5) {
                    Vec3 q = eye.add(dir.scale(d));
                    level.sendParticles(ParticleTypes.END_ROD, q.x, q.y, q.z, 1, 0.05, 0.05, 0.05, 0.0);
                }
                for (ServerPlayer p : fighters(level)) {
                    Vec3 c = p.position().add(0, 1, 0);
                    // Projects the player's chest onto the beam and clamps it to 0–24. Example: a
                    // chest 10 blocks along the beam and 0.8 to the side gives t = 10 and a
                    // distance of 0.8, which is a hit since it is under 1.1.
                    double t = Math.max(0.0, Math.min(24.0, c.subtract(eye).dot(dir)));
                    if (eye.add(dir.scale(t)).distanceTo(c) < 1.1) {
                        // Damage is credited to the caster, which may be a copy.
                        p.hurt(damageSources().indirectMagic(caster, caster), BEAM_DAMAGE);
                    }
                }
                it.remove();
            }
        }
    }

    /** The cone blindness: a held beat of white sparks, then a single flash — look away in time. */
    private void tickGaze(ServerLevel level) {
        // Runs for 31 calls as gazeTicks goes from 30 to 0; the decrement at the end leaves it at
        // -1, which is idle.
        if (gazeTicks < 0) {
            return;
        }
        Vec3 eye = position().add(0, 1.6, 0);
        if (gazeTicks % 3 == 0) {
            level.sendParticles(WHITE, eye.x, eye.y, eye.z, 12, 0.6, 0.6, 0.6, 0.05);
        }
        if (gazeTicks == 0) {
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.FLASH, eye.x, eye.y, eye.z, 1, 0, 0, 0, 0);
            sound(Watchers.OBSERVER_STRIKE.get(), 4, 0.6F);
            for (ServerPlayer p : fighters(level)) {
                Vec3 to = eye.subtract(p.getEyePosition()).normalize();
                // Hits a player only if their look direction is within 32° of the line to the
                // Observer's eye and they have line of sight, so looking away avoids it.
                if (p.getLookAngle().dot(to) > Math.cos(Math.toRadians(32)) && p.hasLineOfSight(this)) {
                    // Amplifier 1 on weakness and slowness means level II; blindness ends well
                    // before darkness does.
                    p.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.DARKNESS, 140, 0));
                    p.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.BLINDNESS, 50, 0));
                    p.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.WEAKNESS, 140, 1));
                    p.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, 80, 1));
                    p.hurt(damageSources().indirectMagic(this, this), GAZE_DAMAGE);
                }
            }
        }
        gazeTicks--;
    }

    /** One half of the arena is lifted: levitation, then slow falling back down. */
    private void tickGravity(ServerLevel level) {
        if (gravityTicks < 0) {
            return;
        }
        // Centres the effect on the arena home when it is set; otherwise it uses the boss's own
        // position.
        Vec3 c = home != null ? Vec3.atBottomCenterOf(home) : position();
        if (gravityTicks % 3 == 0) {
            for (int i = 0; i < 30; i++) {
                double a = random.nextDouble() * Math.PI * 2;
                // Taking the square root spreads the 30 sample points evenly over the area of a
                // 15-block disc, and only points on the lifted half are drawn.
                double r = Math.sqrt(random.nextDouble()) * 15.0;
                Vec3 p = c.add(Math.cos(a) * r, 0, Math.sin(a) * r);
                if (p.subtract(c).dot(gravityDir) > 0) {
                    level.sendParticles(gravityTicks < 10 ? WARN : VIOLET, p.x, c.y + 0.2, p.z, 1, 0.0, 0.0, 0.0, 0.0);
                }
            }
        }
        if (gravityTicks == 0) {
            for (ServerPlayer p : fighters(level)) {
                if (p.position().subtract(c).dot(gravityDir) > 0) {
                    // Levitation III lasts 30 ticks, while slow falling, applied at the same
                    // moment, lasts 120, so it carries the player back down after the lift ends.
                    p.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.LEVITATION, 30, 2));
                    p.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.SLOW_FALLING, 120, 0));
                }
            }
        }
        gravityTicks--;
    }

    /** Phase Swap: trade positions with a random living copy. */
    private void swap(ServerLevel level) {
        // Reset first, so with no copies the next attempt still waits the full 240 ticks.
        swapCooldown = 240;
        List<Observer> live = liveCopies(level);
        if (live.isEmpty()) {
            return;
        }
        Observer other = live.get(random.nextInt(live.size()));
        // Both positions are captured before either teleport, because the first teleport changes
        // position().
        Vec3 a = position();
        Vec3 b = other.position();
        teleportTo(b.x, b.y, b.z);
        other.teleportTo(a.x, a.y, a.z);
        level.sendParticles(WHITE, a.x, a.y + 1.5, a.z, 20, 0.3, 1.0, 0.3, 0);
        level.sendParticles(WHITE, b.x, b.y + 1.5, b.z, 20, 0.3, 1.0, 0.3, 0);
        sound(Watchers.OBSERVER_SWAP.get(), 2, 1.3F);
    }

    // ---- damage & death ----

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Copies always report the hit as refused. The retaliation and relocation apply only on
        // the server, when the source is a player and the copy is not already dying.
        if (isCopy()) {
            // a copy takes no damage: striking it hurts the attacker and sends the copy elsewhere
            if (level() instanceof ServerLevel server && source.getEntity() instanceof Player p && !isDeadOrDying()) {
                p.hurt(damageSources().indirectMagic(this, this), TEAR_DAMAGE);
                triggerAnim("action", "tear");
                server.sendParticles(VIOLET, getX(), getY() + 1.5, getZ(), 30, 0.4, 1.0, 0.4, 0);
                double a = random.nextDouble() * Math.PI * 2;
                // Jumps 6 blocks in a random direction from the copy's current spot, at the same
                // height.
                teleportTo(getX() + Math.cos(a) * 6, getY(), getZ() + Math.sin(a) * 6);
                playSound(Watchers.OBSERVER_SWAP.get(), 1.5F, 1.6F);
            }
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    protected void clearMinions(ServerLevel level) {
        // Removes every live copy, drops beams and cancels any running gaze.
        for (Observer copy : liveCopies(level)) {
            copy.discard();
        }
        beams.clear();
        gazeTicks = -1;
    }

    /** Copies skip the boss handling when seen. */
    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        if (isCopy()) {
            return;
        }
        super.startSeenByPlayer(player);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Stored together with Real so a reloaded copy can find its owner again; without Real,
        // copyTick discards it.
        tag.putBoolean("Copy", isCopy());
        if (realId != null) {
            tag.putUUID("Real", realId);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(COPY, tag.getBoolean("Copy"));
        // realId is left unchanged when the tag has no Real entry, so a real Observer keeps null.
        if (tag.hasUUID("Real")) {
            realId = tag.getUUID("Real");
        }
    }

    // ---- particles & sound ----

    @Override
    protected ParticleOptions deathParticle() {
        return ParticleTypes.REVERSE_PORTAL;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return Watchers.OBSERVER_WHISPER.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        return 80;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return Watchers.OBSERVER_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        // Copies die without a sound.
        return isCopy() ? null : Watchers.OBSERVER_DEATH.get();
    }

}
