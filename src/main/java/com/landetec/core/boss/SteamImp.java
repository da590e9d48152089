/*
 * Hovering ranged monster that steers itself on every server tick instead of using movement goals.
 * Its only goals pick a target; customServerAiStep then computes a standoff point around that
 * target, faces it, counts down a shot timer and nudges velocity toward the point. A shot spawns a
 * small fireball, plays a sound and fires the GeckoLib attack animation through the action
 * controller.
 */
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
import net.minecraft.world.entity.projectile.SmallFireball;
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
 * Floating steam caster: it hovers at a standoff from its target and, once it
 * has line of sight, shoots small fireballs.
 */
public class SteamImp extends Monster implements GeoEntity {

    private static final RawAnimation IDLE = RawAnimation.begin()
            .thenLoop("animation.steam_imp.idle");
    private static final RawAnimation ATTACK = RawAnimation.begin()
            .thenPlay("animation.steam_imp.attack");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Ticks until the next shot: 40 before the first shot, then reset to 50 after each one.
     */
    private int shotCooldown = 40;

    public SteamImp(EntityType<? extends SteamImp> type, Level level) {
        super(type, level);
        setNoGravity(true);
        this.xpReward = 8;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 24.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3);
    }

    @Override
    protected void registerGoals() {
        // Retaliation outranks the nearest-player search. There are no movement or attack goals,
        // so all motion comes from customServerAiStep.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
                this, Player.class, false));
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        LivingEntity target = getTarget();

        // Hold a 5-block standoff, 3.5 blocks above the target and turned
        // slightly off to the side.
        Vec3 goal = position();
        if (target != null) {
            Vec3 toMe = position().subtract(target.position()).multiply(1, 0, 1);
            // When the imp is directly above or below its target, the horizontal offset has no
            // direction to normalise, so +X is used instead.
            if (toMe.lengthSqr() < 1.0E-4) {
                toMe = new Vec3(1, 0, 0);
            }
            toMe = toMe.normalize();
            // The offset is rotated 0.4 rad about the vertical axis before it is scaled. For an
            // imp due east of its target, the goal is 5 blocks out, swung about 23 degrees, and
            // 3.5 blocks above the target's feet.
            goal = target.position().add(toMe.yRot(0.4f).scale(5.0)).add(0, 3.5, 0);
            // atan2 gives the angle measured from +X; subtracting 90 turns it into game yaw, where
            // 0 faces +Z. Body and head rotation are set too, so they don't lag behind the turn.
            float yaw = (float) (Mth.atan2(target.getZ() - getZ(), target.getX() - getX()) * Mth.RAD_TO_DEG) - 90f;
            setYRot(yaw);
            yBodyRot = yaw;
            yHeadRot = yaw;
            // The timer only counts down while there is a target. If line of sight is blocked, the
            // timer stays at or below zero, so the shot fires on the first tick that sight
            // returns.
            if (--shotCooldown <= 0 && hasLineOfSight(target)) {
                shotCooldown = 50;
                shoot(target);
            }
        }
        if (ElysiumArena.isArena(level())) {
            // This also applies when there is no target, in which case the goal is just the
            // current position.
            goal = ElysiumArena.clampToArena(goal);
        }
        Vec3 delta = goal.subtract(position());
        // The imp only moves when it is more than 0.2 blocks from the goal, since 0.04 is the
        // squared distance. The push is 3% of the distance, capped at 0.04: at 5 blocks it is
        // 0.04, and at 1 block it is 0.03.
        Vec3 steer = delta.lengthSqr() > 0.04 ? delta.normalize().scale(Math.min(0.04, delta.length() * 0.03)) : Vec3.ZERO;
        // Damping by 0.85 while adding a steady 0.04 settles this step alone toward about 0.27
        // blocks per tick.
        setDeltaMovement(getDeltaMovement().scale(0.85).add(steer));

        if (tickCount % 3 == 0 && level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 1.15, getZ(), 1, 0.05, 0.05, 0.05, 0.01);
            server.sendParticles(ParticleTypes.FLAME, getX(), getY() - 0.05, getZ(), 1, 0.05, 0.02, 0.05, 0.01);
        }
    }

    private void shoot(LivingEntity target) {
        triggerAnim("action", "attack");
        Vec3 dir = target.getEyePosition().subtract(getEyePosition());
        SmallFireball fireball = new SmallFireball(level(), this, dir.normalize());
        // The fireball starts half a block above the feet, not at the eye position the aim was
        // taken from.
        fireball.setPos(getX(), getY() + 0.5, getZ());
        level().addFreshEntity(fireball);
        level().playSound(null, getX(), getY(), getZ(), ModSounds.IMP_SHOOT.get(),
                SoundSource.HOSTILE, 1.0f, 0.9f + random.nextFloat() * 0.2f);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.IMP_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.IMP_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.IMP_DEATH.get();
    }

    @Override
    public boolean causeFallDamage(float distance, float damageMultiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "move", 5, state -> state.setAndContinue(IDLE)));
        // This controller is idle by default. shoot() triggers "attack" on it by controller and
        // animation name, so the names here and in shoot() must match.
        controllers.add(new AnimationController<SteamImp>(this, "action", 2, state -> PlayState.STOP)
                .triggerableAnim("attack", ATTACK));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
