package com.landetec.core.boss;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A flying drone: it orbits above its target, telegraphs a short wind-up, then
 * <b>charges</b> and detonates on contact — a self-destructing kamikaze unit.
 */
public class CombatDrone extends Monster implements GeoEntity {

    private static final RawAnimation IDLE =
            RawAnimation.begin().thenLoop("animation.combat_drone.idle");
    private static final RawAnimation ATTACK =
            RawAnimation.begin().thenPlay("animation.combat_drone.attack");

    /** Self-destructs after this many ticks even if it never connects (≈40s). */
    private static final int LIFETIME = 800;
    /** Charge wind-up — a visible telegraph before the charge. */
    private static final int WINDUP_TICKS = 10;
    /** Shockwave radius on detonation. */
    private static final double BLAST_RADIUS = 3.0;
    /** Point-blank detonation damage at the epicentre (falls off with distance). */
    private static final float BLAST_DAMAGE = 14.0f;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Counts down only on orbiting ticks, so it keeps falling while out of sight. The next tick
     * with line of sight then starts a wind-up at once.
     */
    private int chargeCooldown = 40; // ticks before the first charge
    private int charging;            // ticks left on an active dash
    private int windup;              // pre-charge telegraph ticks remaining
    private float orbitSign = 1.0f;  // ±1 flips the circling direction

    public CombatDrone(EntityType<? extends CombatDrone> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.xpReward = 5;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 14.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.MOVEMENT_SPEED, 0.35);
    }

    // No attack goal — the charge is driven in customServerAiStep.
    @Override
    protected void registerGoals() {
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();

        // Dies once its lifetime is up.
        if (this.tickCount > LIFETIME) {
            // Goes through normal death, so die() runs with its pop effect and death handling,
            // unlike detonate().
            this.hurt(this.damageSources().generic(), Float.MAX_VALUE);
            return;
        }

        LivingEntity target = this.getTarget();
        if (target == null) {
            this.setDeltaMovement(this.getDeltaMovement().scale(0.8));
            return;
        }

        // atan2 of (dz, dx) in degrees minus 90 converts to Minecraft yaw, so the drone faces its
        // target in every state.
        float yaw = (float) (Mth.atan2(target.getZ() - this.getZ(), target.getX() - this.getX())
                * Mth.RAD_TO_DEG) - 90.0F;
        this.setYRot(yaw);
        this.yBodyRot = yaw;
        this.yHeadRot = yaw;

        // States take priority in order: dash, then wind-up, then cooldown check, then orbit. Each
        // branch returns so only one runs per tick.
        if (charging > 0) {
            // Active dash: the momentum was set at wind-up end. Detonate on contact.
            charging--;
            // Contact is tested against a box grown by 0.4, so a near miss still counts.
            if (this.getBoundingBox().inflate(0.4).intersects(target.getBoundingBox())) {
                this.detonate();
            }
            return;
        }

        if (windup > 0) {
            // Pre-charge telegraph: flames, sound and a brief hover-stall.
            this.setDeltaMovement(this.getDeltaMovement().scale(0.5));
            // Checked before the decrement, so the effects fire at windup 9, 6 and 3. Pitch rises
            // 0.85, 1.0, 1.15 as the charge nears.
            if (windup % 3 == 0 && this.level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.FLAME,
                        this.getX(), this.getY() + 0.3, this.getZ(), 4, 0.25, 0.1, 0.25, 0.01);
                this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                        ModSounds.DRONE_WINDUP.get(), SoundSource.HOSTILE, 1.5f, 0.8f + (WINDUP_TICKS - windup) * 0.05f);
            }
            // The dash velocity is set once here and not renewed during the 16 charging ticks.
            if (--windup == 0) {
                charging = 16;
                this.triggerAnim("action", "attack");
                // One committed burst of momentum at the target.
                Vec3 to = target.getEyePosition().subtract(this.position()).normalize();
                this.setDeltaMovement(to.scale(0.95));
            }
            return;
        }

        if (--chargeCooldown <= 0 && this.hasLineOfSight(target)) {
            // The next charge comes 50 to 89 ticks later.
            chargeCooldown = 50 + this.random.nextInt(40);
            windup = WINDUP_TICKS;
            return;
        }

        // Circle the target about 4 blocks out and 2.5 blocks up, flipping
        // direction now and then.
        if (this.random.nextInt(80) == 0) this.orbitSign = -this.orbitSign;
        Vec3 flat = this.position().subtract(target.position()).multiply(1, 0, 1);
        // Directly above or below the target there is no horizontal direction, so a fixed one is
        // used.
        if (flat.lengthSqr() < 0.0001) flat = new Vec3(1, 0, 0);
        flat = flat.normalize();
        // Rotating the offset by 0.5 rad, about 29°, sets the goal ahead of the drone around the
        // circle. orbitSign picks the sense.
        Vec3 orbitPos = target.position()
                .add(flat.yRot(0.5f * this.orbitSign).scale(4.0))
                .add(0, 2.5, 0);
        if (ElysiumArena.isArena(this.level())) orbitPos = ElysiumArena.clampToArena(orbitPos);

        Vec3 steer = orbitPos.subtract(this.position());
        // Within 0.2 blocks no thrust is applied, to avoid jitter. Otherwise thrust is 0.04 per
        // block of distance, capped at 0.06 from 1.5 blocks out.
        Vec3 thrust = steer.lengthSqr() > 0.04
                ? steer.normalize().scale(Math.min(0.06, steer.length() * 0.04))
                : Vec3.ZERO;
        // With 0.85 damping and a 0.06 push, steady speed settles near 0.4 blocks per tick.
        this.setDeltaMovement(this.getDeltaMovement().scale(0.85).add(thrust));
    }

    /** Detonate: particles, a shockwave marker and a falloff blast on nearby
     *  players, then discard itself (no death, no XP). */
    public void detonate() {
        // The removed check stops a second detonation once the drone is already discarded.
        if (!(this.level() instanceof ServerLevel server) || this.isRemoved()) return;

        server.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                this.getX(), this.getY() + 0.4, this.getZ(), 1, 0, 0, 0, 0);
        server.sendParticles(ParticleTypes.FLAME,
                this.getX(), this.getY() + 0.4, this.getZ(), 30, 0.6, 0.6, 0.6, 0.15);
        // Shockwave marker, gone after 12 ticks.
        BossVfx.spawn(server, BossVfx.Kind.SHOCKWAVE, this.position(), (float) BLAST_RADIUS, 12);
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                ModSounds.DRONE_EXPLODE.get(), SoundSource.HOSTILE, 2.5f, 0.95f + this.random.nextFloat() * 0.1f);

        Vec3 c = this.position().add(0, 0.4, 0);
        // The box query is coarse. The distance check below, from the blast centre to each
        // player's mid-height, makes the blast spherical.
        for (Player p : this.level().getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(BLAST_RADIUS))) {
            double d = p.position().add(0, p.getBbHeight() / 2.0, 0).distanceTo(c);
            if (d > BLAST_RADIUS || p.isSpectator()) continue;
            // Damage scales from 1.0 at the centre to 0.4 at the edge, e.g. 14 point-blank and 5.6
            // at 3 blocks.
            float falloff = (float) (1.0 - d / BLAST_RADIUS * 0.6);
            // Knockback is applied only when the hit lands, not when the damage is refused.
            if (p.hurt(this.damageSources().explosion(this, this), BLAST_DAMAGE * falloff)) {
                Vec3 push = p.position().subtract(c).normalize().scale(1.2 * falloff);
                p.push(push.x, 0.4 + push.y * 0.3, push.z);
                // Marks the player so the new velocity is sent to their client.
                p.hurtMarked = true;
            }
        }

        // No die() call, so no death sound, drops, XP or shot-down pop.
        this.discard(); // despawn without a death
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // Shot down: a contained pop, no blast.
        if (this.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.EXPLOSION,
                    this.getX(), this.getY() + 0.4, this.getZ(), 1, 0, 0, 0, 0);
            server.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    this.getX(), this.getY() + 0.4, this.getZ(), 20, 0.3, 0.3, 0.3, 0.2);
        }
    }

    @Override
    protected SoundEvent getAmbientSound() { return ModSounds.DRONE_AMBIENT.get(); }

    @Override
    public int getAmbientSoundInterval() { return 20; }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return ModSounds.DRONE_HURT.get(); }

    @Override
    protected SoundEvent getDeathSound() { return ModSounds.DRONE_DEATH.get(); }

    @Override public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "move", 5,
                state -> state.setAndContinue(IDLE)));
        // This controller stays stopped until triggerAnim("action", "attack") fires. Both names
        // must match that call.
        controllers.add(new AnimationController<>(this, "action", 2,
                state -> PlayState.STOP).triggerableAnim("attack", ATTACK));
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
