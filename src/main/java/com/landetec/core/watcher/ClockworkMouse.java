/*
 * A small hostile mob animated through GeckoLib. Its goals keep it afloat, strike back at whatever
 * hurt it, and otherwise chase and bite the nearest player. Its sounds come from the Watchers
 * registry, and a single controller swaps between looping idle and walk clips depending on whether
 * it is moving.
 */
package com.landetec.core.watcher;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A small, quick wind-up mouse the Clockmaker summons. It bites the boss's target, or the nearest
 * player; the Clockmaker freezes it (no AI) while time stands still.
 */
public class ClockworkMouse extends Monster implements GeoEntity {
    /**
     * Both clips loop and are built once, then shared by every mouse; the controller below picks
     * one of them on each animation pass.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.clockwork_mouse.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.clockwork_mouse.walk");

    /**
     * GeckoLib's per-entity animation state, created against this entity and handed back by
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ClockworkMouse(EntityType<? extends ClockworkMouse> type, Level level) {
        super(type, level);
        // Experience dropped on death: 1, against the Spark Lamb's 3.
        this.xpReward = 1;
    }

    /**
     * Registered as this type's attributes. 6 health is three hearts and 2 damage is one heart per
     * bite. Speed 0.35 is quick for a monster, and a follow range of 32 lets it track targets up
     * to 32 blocks away.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 6.0)
                .add(Attributes.ATTACK_DAMAGE, 2.0)
                .add(Attributes.MOVEMENT_SPEED, 0.35)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    protected void registerGoals() {
        // Priority 0, so swimming up in water wins over the chase; lower numbers run first when
        // goals compete.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Chases at 1.2 times its base speed; true keeps it pursuing a target it can no longer
        // see.
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.2, true));
        // Strikes back when hurt; otherwise hunts the nearest player, seen or not.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // The ambient and hurt sounds are the same squeak; only death has a sound of its own.
        return Watchers.MOUSE_SQUEAK.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return Watchers.MOUSE_SQUEAK.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return Watchers.MOUSE_DEATH.get();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller blends over 3 ticks when the clip changes; setAndContinue keeps the
        // chosen loop playing rather than stopping it.
        controllers.add(new AnimationController<>(this, "move", 3,
                state -> state.setAndContinue(state.isMoving() ? WALK : IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
