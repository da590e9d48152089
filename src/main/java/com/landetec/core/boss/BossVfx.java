/*
 * Short-lived visual-effect entity whose kind and radius reach clients through synced entity data,
 * while a GeckoLib controller plays one animation. The server creates it through spawn, which
 * fills the synced fields before adding it to the level. tick removes it once its age passes the
 * stored lifetime. It is not saved, cannot be picked or attacked, and its save hooks write
 * nothing.
 */
package com.landetec.core.boss;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/** A one-shot, non-colliding visual marker, animated by one GeckoLib
 *  controller; {@link #getKind()} says which effect it is. Out-of-range kinds
 *  are clamped to the nearest valid one.
 *
 *  Spawn via {@link #spawn} server-side — the entity discards itself after its
 *  {@code life} ticks. */
public class BossVfx extends Entity implements GeoEntity {

    /** Which VFX to render. Synced by ordinal. */
    public enum Kind { WARNING, SHOCKWAVE, VENT, VORTEX, PORTAL, PULSE }

    /**
     * Kind is synced as its ordinal, so server and client must share the same enum order;
     * reordering the constants changes which effect each number renders.
     */
    private static final EntityDataAccessor<Integer> KIND =
            SynchedEntityData.defineId(BossVfx.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> RADIUS =
            SynchedEntityData.defineId(BossVfx.class, EntityDataSerializers.FLOAT);

    private static final RawAnimation PLAY =
            RawAnimation.begin().thenPlay("animation.vfx.play");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Server-side limit that is not synced; 20 applies when an instance is made without spawn.
     */
    private int life = 20;

    public BossVfx(EntityType<? extends BossVfx> type, Level level) {
        super(type, level);
        // With no physics, collisions do not move the marker.
        this.noPhysics = true;
    }

    /** Spawn a marker. Sized by {@code radius}, alive for {@code life} ticks. */
    public static BossVfx spawn(ServerLevel level, Kind kind, Vec3 pos, float radius, int life) {
        BossVfx vfx = ModEntities.BOSS_VFX.get().create(level);
        // Returns null when the entity type cannot create an instance, so callers must handle a
        // missing marker.
        if (vfx == null) return null;
        vfx.entityData.set(KIND, kind.ordinal());
        vfx.entityData.set(RADIUS, radius);
        vfx.life = life;
        // Sets the position before addFreshEntity, so the entity joins at the target point with
        // zero rotation.
        vfx.moveTo(pos.x, pos.y, pos.z, 0, 0);
        level.addFreshEntity(vfx);
        return vfx;
    }

    public Kind getKind() {
        // Clamps the synced ordinal into range: 9 becomes 5 (PULSE), and -2 becomes 0 (WARNING).
        return Kind.values()[Math.max(0, Math.min(Kind.values().length - 1, entityData.get(KIND)))];
    }

    public float getRadius() { return entityData.get(RADIUS); }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults are kind 0 (WARNING) and radius 1.0 until spawn overwrites them.
        builder.define(KIND, 0);
        builder.define(RADIUS, 1.0f);
    }

    @Override
    public void tick() {
        super.tick();
        // Strict greater-than: with life 12, the entity is discarded once tickCount reaches 13;
        // clients wait for the server's removal.
        if (!level().isClientSide && tickCount > life) discard();
    }

    /**
     * Not written to disk, which is why the save hooks below can stay empty.
     */
    @Override public boolean shouldBeSaved() { return false; }
    @Override public boolean isPickable() { return false; }
    @Override public boolean isAttackable() { return false; }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Transition 0 with a thenPlay clip starts the animation at once and runs it a single
        // time.
        controllers.add(new AnimationController<>(this, "play", 0, state -> state.setAndContinue(PLAY)));
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
