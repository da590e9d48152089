// Stand-in for Minecraft's RangedBowAttackGoal: shoots at the mob's target in sight and range once per interval (no bow drawing).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;

public class RangedBowAttackGoal<T extends Monster & RangedAttackMob> extends Goal {
    private final T mob;
    private final int attackInterval;
    private final float attackRadiusSqr;
    private int cooldown;

    /**
     * speedModifier is ignored and the mob never walks or strafes; Minecraft's goal also needs a
     * bow in hand.
     */
    public RangedBowAttackGoal(T mob, double speedModifier, int attackInterval, float attackRadius) {
        this.mob = mob;
        this.attackInterval = attackInterval;
        this.attackRadiusSqr = attackRadius * attackRadius;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return mob.getTarget() != null && mob.getTarget().isAlive();
    }

    @Override
    public void start() {
        cooldown = attackInterval;
    }

    @Override
    public void tick() {
        LivingEntity target = mob.getTarget();
        if (target != null && --cooldown <= 0 && mob.distanceToSqr(target) <= attackRadiusSqr && mob.hasLineOfSight(target)) {
            cooldown = attackInterval;
            mob.performRangedAttack(target, 1.0F);
        }
    }
}
