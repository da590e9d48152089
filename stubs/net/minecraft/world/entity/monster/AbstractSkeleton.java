// Stand-in for Minecraft's AbstractSkeleton: a monster that shoots arrows at its target.
package net.minecraft.world.entity.monster;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractSkeleton extends Monster implements RangedAttackMob {
    protected AbstractSkeleton(EntityType<? extends AbstractSkeleton> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    @Override
    protected void registerGoals() {
        // The bow goal is always added here, while Minecraft picks bow or melee from the held
        // weapon.
        goalSelector.addGoal(4, new RangedBowAttackGoal<>(this, 1.0, 20, 15.0F));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** Shoots the arrow getArrow gives straight at the target's eyes. */
    @Override
    public void performRangedAttack(LivingEntity target, float velocity) {
        AbstractArrow arrow = getArrow(new ItemStack(Items.ARROW), velocity, getMainHandItem());
        Vec3 aim = target.getEyePosition().subtract(arrow.position());
        // Shoots with no spread and no allowance for the drop, while Minecraft aims above the
        // target and adds inaccuracy that depends on difficulty.
        arrow.shoot(aim.x, aim.y, aim.z, 1.6F, 0.0F);
        level().addFreshEntity(arrow);
    }

    /** The arrow this skeleton shoots with the given arrow stack at the given draw power. */
    protected AbstractArrow getArrow(ItemStack arrow, float velocity, @Nullable ItemStack weapon) {
        Arrow shot = new Arrow(level(), this, arrow.copyWithCount(1), weapon);
        shot.setBaseDamage(velocity * 2.0);
        return shot;
    }
}
