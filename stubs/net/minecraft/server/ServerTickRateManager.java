// Stand-in for Minecraft's ServerTickRateManager: the server's target ticks per second (20 unless /tick rate sets it).
package net.minecraft.server;

public class ServerTickRateManager {
    private float tickrate = 20.0F;

    public void setTickRate(float rate) {
        tickrate = rate;
    }

    public long nanosecondsPerTick() {
        return (long) (1_000_000_000L / tickrate);
    }
}
