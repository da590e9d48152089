package com.landetec.core.boss;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A conductor crystal: an end crystal that beams power at its target (the guardian's shield, a
 * trial boss's core armour, a rift pylon room) until a player breaks it. It never explodes.
 */
public class ConductorCrystal extends EndCrystal implements GeoEntity {
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.conductor_crystal.idle");
    /** Ticks between hums. */
    private static final int HUM_EVERY = 60;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ConductorCrystal(EntityType<? extends ConductorCrystal> type, Level level) {
        super(type, level);
    }

    /** A crystal at the given spot, not yet added to the level. */
    public static ConductorCrystal create(ServerLevel level, double x, double y, double z) {
        ConductorCrystal crystal = new ConductorCrystal(ModEntities.CONDUCTOR_CRYSTAL.get(), level);
        crystal.setPos(x, y, z);
        return crystal;
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide && time % HUM_EVERY == 0) {
            playSound(ModSounds.CRYSTAL_HUM.get(), 0.8f, 1.0f);
        }
    }

    /** Only a player breaks it, by hand or with a projectile; any other damage is ignored. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || !(source.getEntity() instanceof Player)) return false;
        if (!isRemoved() && level() instanceof ServerLevel server) {
            server.playSound(null, getX(), getY(), getZ(), ModSounds.CRYSTAL_BREAK.get(), SoundSource.HOSTILE, 1.5f, 1.0f);
            server.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY() + 1.0, getZ(), 30, 0.5, 0.8, 0.5, 0.2);
            remove(RemovalReason.KILLED);
        }
        return true;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "idle", 0, state -> state.setAndContinue(IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
