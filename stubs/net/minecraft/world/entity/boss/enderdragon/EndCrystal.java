// Stand-in for Minecraft's EndCrystal: a crystal that may beam at a block (synced) and breaks when hit.
package net.minecraft.world.entity.boss.enderdragon;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EndCrystal extends Entity {
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_BEAM_TARGET =
            SynchedEntityData.defineId(EndCrystal.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);
    public int time;

    public EndCrystal(EntityType<? extends EndCrystal> type, Level level) {
        super(type, level);
    }

    @Nullable
    public BlockPos getBeamTarget() {
        return entityData.get(DATA_BEAM_TARGET).orElse(null);
    }

    public void setBeamTarget(@Nullable BlockPos target) {
        entityData.set(DATA_BEAM_TARGET, Optional.ofNullable(target));
    }

    @Override
    public void tick() {
        super.tick();
        // Only counts ticks, while Minecraft's crystal also keeps fire on its block when the level
        // has a dragon fight.
        time++;
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    /** Any hit breaks the crystal (no explosion here). */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // There is no damage-source check, while Minecraft's crystal ignores damage it is
        // invulnerable to and hits from the dragon.
        if (isRemoved() || level().isClientSide) return false;
        remove(RemovalReason.KILLED);
        return true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_BEAM_TARGET, Optional.empty());
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        BlockPos beamTarget = getBeamTarget();
        if (beamTarget != null) {
            tag.putInt("BeamX", beamTarget.getX());
            tag.putInt("BeamY", beamTarget.getY());
            tag.putInt("BeamZ", beamTarget.getZ());
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("BeamX")) setBeamTarget(new BlockPos(tag.getInt("BeamX"), tag.getInt("BeamY"), tag.getInt("BeamZ")));
    }
}
