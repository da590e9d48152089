// Stand-in for Minecraft's EndCrystal: a crystal that may beam at a block and breaks when hit.
package net.minecraft.world.entity.boss.enderdragon;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EndCrystal extends Entity {
    @Nullable
    private BlockPos beamTarget;
    public int time;

    public EndCrystal(EntityType<? extends EndCrystal> type, Level level) {
        super(type, level);
    }

    @Nullable
    public BlockPos getBeamTarget() {
        return beamTarget;
    }

    public void setBeamTarget(@Nullable BlockPos target) {
        this.beamTarget = target;
    }

    @Override
    public void tick() {
        super.tick();
        time++;
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    /** Any hit breaks the crystal (no explosion here). */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isRemoved() || level().isClientSide) return false;
        remove(RemovalReason.KILLED);
        return true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (beamTarget != null) {
            tag.putInt("BeamX", beamTarget.getX());
            tag.putInt("BeamY", beamTarget.getY());
            tag.putInt("BeamZ", beamTarget.getZ());
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("BeamX")) beamTarget = new BlockPos(tag.getInt("BeamX"), tag.getInt("BeamY"), tag.getInt("BeamZ"));
    }
}
