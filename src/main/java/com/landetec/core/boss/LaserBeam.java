/*
 * Visual beam entity: the server places it at the start point with aim, and the end point, firing
 * flag and ARGB colour reach clients through synced entity data for rendering. It has no physics,
 * is never culled, is never saved and is removed by the server once it is older than 200 ticks.
 */
package com.landetec.core.boss;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Unsaved beam entity with a synced end point, firing flag and colour; removed by the server after 200 ticks. */
public class LaserBeam extends Entity {
    private static final EntityDataAccessor<Vector3f> END =
            SynchedEntityData.defineId(LaserBeam.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Boolean> FIRING =
            SynchedEntityData.defineId(LaserBeam.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> COLOR =
            SynchedEntityData.defineId(LaserBeam.class, EntityDataSerializers.INT);

    public LaserBeam(EntityType<? extends LaserBeam> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.noCulling = true;
    }

    /**
     * Call this on the server so the position and the three synced values go out to tracking
     * clients. The end point is narrowed to floats for the vector serializer.
     */
    public void aim(Vec3 from, Vec3 to, boolean firing, int argb) {
        setPos(from.x, from.y, from.z);
        entityData.set(END, new Vector3f((float) to.x, (float) to.y, (float) to.z));
        entityData.set(FIRING, firing);
        entityData.set(COLOR, argb);
    }

    public Vec3 getEnd() {
        Vector3f v = entityData.get(END);
        return new Vec3(v.x, v.y, v.z);
    }

    public boolean isFiring() {
        return entityData.get(FIRING);
    }

    public int getColor() {
        return entityData.get(COLOR);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Values until aim is called: end at the origin, not firing, and a colour with alpha 0xFF.
        builder.define(END, new Vector3f());
        builder.define(FIRING, false);
        builder.define(COLOR, 0xFFFF8040);
    }

    /**
     * Nothing is read or written because shouldBeSaved returns false.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server discards the beam, and the removal then reaches clients.
        if (!level().isClientSide && tickCount > 200) {
            discard();
        }
    }

    @Override
    public boolean isPickable() {
        // Not pickable, so crosshair targeting skips the beam.
        return false;
    }
}
