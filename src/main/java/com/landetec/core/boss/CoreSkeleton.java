package com.landetec.core.boss;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The Core's skeleton: tougher than a vanilla one, never burns in sunlight or converts in powder
 * snow, and its arrows carry {@link ModEffects#DECAY} and hit harder.
 */
public class CoreSkeleton extends Skeleton {
    /**
     * Decay lasts 100 ticks, five seconds.
     */
    private static final int DECAY_TICKS = 100;

    public CoreSkeleton(EntityType<? extends Skeleton> type, Level level) {
        super(type, level);
        this.xpReward = 12;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Skeleton.createAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    /** Never burns in daylight. */
    @Override
    protected boolean isSunBurnTick() {
        return false;
    }

    /** Never converts into a stray in powder snow. */
    @Override
    protected void doFreezeConversion() {
    }

    /** Tipped arrows carry Decay; every arrow gets extra base damage. */
    @Override
    protected AbstractArrow getArrow(ItemStack arrow, float velocity, @Nullable ItemStack weapon) {
        AbstractArrow shot = super.getArrow(arrow, velocity, weapon);
        // Only Arrow instances get Decay. Other arrow kinds, such as spectral arrows, get only the
        // damage bonus.
        if (shot instanceof Arrow tipped)
            tipped.addEffect(new MobEffectInstance(ModEffects.DECAY, DECAY_TICKS));
        // Added after the parent sets the base damage, so the bonus stacks on top of it.
        shot.setBaseDamage(shot.getBaseDamage() + 1.5);
        return shot;
    }
}
