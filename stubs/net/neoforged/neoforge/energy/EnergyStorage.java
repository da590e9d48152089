// Stand-in for NeoForge's EnergyStorage: a plain FE buffer with input and output rate limits.
package net.neoforged.neoforge.energy;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;

public class EnergyStorage implements IEnergyStorage {
    protected int energy;
    protected int capacity;
    protected int maxReceive;
    protected int maxExtract;

    public EnergyStorage(int capacity, int maxReceive, int maxExtract) {
        this.capacity = capacity;
        this.maxReceive = maxReceive;
        this.maxExtract = maxExtract;
    }

    @Override
    public int receiveEnergy(int toReceive, boolean simulate) {
        int got = Math.max(0, Math.min(capacity - energy, Math.min(maxReceive, toReceive)));
        if (!simulate) energy += got;
        return got;
    }

    @Override
    public int extractEnergy(int toExtract, boolean simulate) {
        int out = Math.max(0, Math.min(energy, Math.min(maxExtract, toExtract)));
        if (!simulate) energy -= out;
        return out;
    }

    @Override
    public int getEnergyStored() {
        return energy;
    }

    public Tag serializeNBT(HolderLookup.Provider registries) {
        return new IntTag(energy);
    }

    public void deserializeNBT(HolderLookup.Provider registries, Tag tag) {
        // Any numeric tag is read and any other tag is ignored here, whereas NeoForge accepts only
        // an IntTag and throws otherwise.
        if (tag instanceof NumericTag n) energy = n.getAsNumber().intValue();
    }
}
