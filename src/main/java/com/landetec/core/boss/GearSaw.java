/*
 * Server-side projectile that flies straight with no gravity, damages and knocks back only
 * non-spectator players it touches, and is removed when it hits a block or grows too old. The
 * three-argument constructor sets the owner and damage. The two-argument constructor is the one
 * the entity type uses, and it keeps the default damage. Each server tick adds particles, a
 * periodic spin sound and the age check, while GeckoLib plays a looping spin animation from the
 * instance cache.
 */
package com.landetec.core.boss;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/** Spinning gear saw projectile that only hits players and breaks on blocks. */
public class GearSaw extends ThrowableItemProjectile implements GeoEntity {
    private static final RawAnimation SPIN = RawAnimation.begin().thenLoop("animation.gear_saw.spin");
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private static final ResourceLocation COGWHEEL = ResourceLocation.parse("create:cogwheel");
    /**
     * Age limit in ticks; the server discards the saw on the first tick where tickCount is above
     * it.
     */
    private static final int LIFETIME = 90;
    /**
     * Default damage, kept when the entity is created from its type alone.
     */
    private float damage = 10.0F;

    public GearSaw(EntityType<? extends GearSaw> type, Level level) {
        super(type, level);
    }

    public GearSaw(Level level, LivingEntity owner, float damage) {
        super(ModEntities.GEAR_SAW.get(), owner, level);
        this.damage = damage;
    }

    @Override
    protected Item getDefaultItem() {
        // The item registry returns air for an unknown id, so air here means the cogwheel is
        // absent and an iron block is shown instead.
        Item cog = BuiltInRegistries.ITEM.get(COGWHEEL);
        return cog == Items.AIR ? Items.IRON_BLOCK : cog;
    }

    @Override
    protected double getDefaultGravity() {
        // Zero gravity keeps the saw on the straight line it was thrown along.
        return 0.0D;
    }

    @Override
    public void tick() {
        super.tick();
        // Everything below runs only on the server; clients only run the superclass movement.
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        if (tickCount % 2 == 0) {
            server.sendParticles(ParticleTypes.CRIT, getX(), getY(), getZ(), 2, 0.2D, 0.05D, 0.2D, 0.02D);
        }
        // Matches ticks 1, 21, 41, 61 and 81, so the spin sound plays five times before the age
        // limit.
        if (tickCount % 20 == 1) {
            level().playSound(null, getX(), getY(), getZ(), ModSounds.SAW_SPIN.get(), SoundSource.HOSTILE, 0.8F, 1.0F);
        }
        if (tickCount > LIFETIME) {
            discard();
        }
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // Restricting targets to players means the saw passes through the boss and other mobs; the
        // superclass check still applies its own rules on top.
        return target instanceof Player player && !player.isSpectator() && super.canHitEntity(target);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (result.getEntity() instanceof Player player
                && player.hurt(damageSources().thrown(this, getOwner()), damage)) {
            player.push(getDeltaMovement().x * 0.8D, 0.35D, getDeltaMovement().z * 0.8D);
            player.hurtMarked = true;
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        // Removal happens only on the server, and the discard is then passed on to clients.
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.EXPLOSION, getX(), getY(), getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
            discard();
        }
    }

    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
        // Zero transition ticks; the controller keeps the looping spin animation playing.
        controllers.add(new AnimationController<>(this, "spin", 0, state -> state.setAndContinue(SPIN)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
