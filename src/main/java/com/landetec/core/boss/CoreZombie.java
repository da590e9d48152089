package com.landetec.core.boss;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;

/**
 * The Core's zombie, counterpart of {@link CoreSkeleton}: tougher than a vanilla one, never burns
 * in sunlight or turns into a drowned, and its blows carry {@link ModEffects#DECAY} and hit harder.
 */
public class CoreZombie extends Zombie {
    /**
     * Decay lasts 100 ticks, five seconds, as from the skeleton's arrows.
     */
    private static final int DECAY_TICKS = 100;

    public CoreZombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        this.xpReward = 12;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Zombie.createAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    /** Never burns in daylight. */
    @Override
    protected boolean isSunSensitive() {
        return false;
    }

    /** Never converts into a drowned under water. */
    @Override
    protected boolean convertsInWater() {
        return false;
    }

    /** A landed blow adds Decay to a living target. */
    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hit = super.doHurtTarget(target);
        if (hit && target instanceof LivingEntity living)
            living.addEffect(new MobEffectInstance(ModEffects.DECAY, DECAY_TICKS), this);
        return hit;
    }
}
