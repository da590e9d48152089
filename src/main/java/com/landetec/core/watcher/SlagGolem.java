/*
 * Defines a short-lived hostile construct with GeckoLib animation. Its goals, in priority order,
 * are swimming, walking to the nearest charged coolant tank while no player stands within 3
 * blocks, and meleeing its target, which is the nearest player. SeekTankGoal claims MOVE and LOOK,
 * so while it runs the lower-priority melee goal, which needs the same controls, cannot. On the
 * server the golem discards itself with a puff of smoke once its lifetime is exceeded, and it may
 * also despawn when far from players.
 */
package com.landetec.core.watcher;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A construct that walks over to charged coolant tanks while no player is close,
 * fights players otherwise, and burns itself out after {@link #SPRING_TICKS}.
 */
public class SlagGolem extends Monster implements GeoEntity {
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.slag_golem.walk");
    /** Lifetime in ticks before the construct removes itself. */
    private static final int SPRING_TICKS = 20 * 60;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public SlagGolem(final EntityType<? extends SlagGolem> type, final Level level) {
        super(type, level);
        // Experience dropped on death.
        this.xpReward = 1;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 24.0)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
                .add(Attributes.MOVEMENT_SPEED, 0.2)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    protected void registerGoals() {
        // Priority 0 keeps the golem swimming above everything else.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new SeekTankGoal(this));
        // Speed modifier 1.2 on attack approaches; true keeps chasing even without a line of
        // sight.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, true));
        // false means targeting does not require seeing the player.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override
    public void tick() {
        // Normal entity ticking runs first; the lifetime check follows it, and its smoke is sent
        // from the server only.
        super.tick();
        // a construct is not someone's problem forever — it winds down
        if (!this.level().isClientSide && this.tickCount > SPRING_TICKS) {
            ((ServerLevel) this.level()).sendParticles(ParticleTypes.LARGE_SMOKE,
                    this.getX(), this.getY() + 1, this.getZ(), 5, 0.1, 0.1, 0.1, 0.02);
            // Removes the golem without a death, so no death sound or loot comes from this path.
            this.discard();
        }
    }

    /** Walks to the nearest charged coolant tank only while no player is close. */
    static class SeekTankGoal extends Goal {
        private final SlagGolem golem;
        @Nullable
        private BlockPos tank;
        /**
         * Countdown throttling the tank scan to once every 20 ticks.
         */
        private int recheck;

        SeekTankGoal(final SlagGolem golem) {
            this.golem = golem;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        private boolean playerClose() {
            // Only players within 3 blocks count, and creative or spectator players are ignored.
            Player p = this.golem.level().getNearestPlayer(this.golem, 3);
            return p != null && !p.isCreative() && !p.isSpectator();
        }

        private boolean full(final BlockPos pos) {
            BlockState state = this.golem.level().getBlockState(pos);
            // A tank counts only while it is a CoolantTank whose CHARGED property is true.
            return state.getBlock() instanceof CoolantTank
                    && state.getValue(CoolantTank.CHARGED);
        }

        @Override
        public boolean canUse() {
            // recheck starts at 0, so the first call scans immediately.
            if (--this.recheck > 0) return false;
            this.recheck = 20;
            if (playerClose()) return false;
            this.tank = null;
            double best = Double.MAX_VALUE;
            // Scans a 29 × 8 × 29 box around the golem, 6,728 positions, keeping the one with the
            // smallest squared distance.
            for (BlockPos p : BlockPos.betweenClosed(
                    this.golem.blockPosition().offset(-14, -3, -14),
                    this.golem.blockPosition().offset(14, 4, 14))) {
                if (!full(p)) continue;
                double d = p.distSqr(this.golem.blockPosition());
                if (d < best) {
                    best = d;
                    // betweenClosed reuses one mutable position, so the match is copied before
                    // being kept.
                    this.tank = p.immutable();
                }
            }
            return this.tank != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Gives up as soon as the tank is no longer charged or a player comes close, letting
            // melee take over.
            return this.tank != null && full(this.tank) && !playerClose();
        }

        @Override
        public void tick() {
            if (this.tank == null) return;
            this.golem.getLookControl().setLookAt(this.tank.getX() + 0.5, this.tank.getY() + 0.5, this.tank.getZ() + 0.5);
            // Heads for the tank until within 2.2 blocks horizontally and vertically combined,
            // then halts there.
            if (this.golem.distanceToSqr(this.tank.getX() + 0.5, this.tank.getY(), this.tank.getZ() + 0.5) > 2.2 * 2.2) {
                // A new path is issued only when the previous one has finished, so the path is not
                // recalculated every tick.
                if (this.golem.getNavigation().isDone()) {
                    this.golem.getNavigation().moveTo(this.tank.getX() + 0.5, this.tank.getY(), this.tank.getZ() + 0.5, 1.0);
                }
            } else {
                this.golem.getNavigation().stop();
            }
        }

        @Override
        public void stop() {
            // Forgetting the tank means canUse must find one again through a fresh scan.
            this.tank = null;
            this.golem.getNavigation().stop();
        }
    }

    // -- sound, all channelled through the registry ------------------------------------------

    @Override
    protected SoundEvent getAmbientSound() {
        return Watchers.GOLEM_GROAN.get();
    }

    @Override
    protected SoundEvent getHurtSound(final DamageSource source) {
        return Watchers.GOLEM_GROAN.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return Watchers.GOLEM_DEATH.get();
    }

    @Override
    public boolean fireImmune() {
        // Makes the golem immune to fire damage.
        return true;
    }

    @Override
    public boolean removeWhenFarAway(final double distance) {
        // Lets the game despawn it whenever it is far from players, whatever the distance.
        return true;
    }

    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
        // One controller with a 3-tick blend that plays the looping walk animation in every state,
        // idle included.
        controllers.add(new AnimationController<>(this, "move", 3, state -> state.setAndContinue(WALK)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
