// Stand-in for NeoForge's IEnergyStorage: an FE buffer as other blocks and the capability see it.
package net.neoforged.neoforge.energy;

public interface IEnergyStorage {
    int receiveEnergy(int toReceive, boolean simulate);

    int extractEnergy(int toExtract, boolean simulate);

    int getEnergyStored();
}
