package com.landetec.core;

import net.neoforged.neoforge.energy.EnergyStorage;

/**
 * Energy storage for machines. Zero output: nothing may drain the
 * reserve from the outside; the owner draws via {@link #consume(int)}.
 */
public class MachineEnergy extends EnergyStorage {

    private final Runnable onChange;

    public MachineEnergy(int capacity, int maxInput, Runnable onChange) {
        // maxExtract is 0, so outside callers of extractEnergy always get nothing.
        super(capacity, maxInput, 0);
        this.onChange = onChange;
    }

    @Override
    public int receiveEnergy(int toReceive, boolean simulate) {
        int got = super.receiveEnergy(toReceive, simulate);
        // The notification fires only on a real change, never for simulated or zero transfers.
        if (got > 0 && !simulate) onChange.run();
        return got;
    }

    /** Attempts to consume: returns how much was actually drawn. */
    public int consume(int amount) {
        // This is clamped to the range 0 to energy. Negative or oversized requests never drive the
        // stored energy below zero.
        int taken = Math.max(0, Math.min(energy, amount));
        if (taken > 0) {
            energy -= taken;
            onChange.run();
        }
        return taken;
    }
}
