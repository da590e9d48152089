// Stand-in for Minecraft's DifficultyInstance: the difficulty at a place and time, passed to spawning mobs.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;

    /** The stand-in keeps the base difficulty only; the time and moon factors don't enter it. */
    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonPhaseFactor) {
        this.base = base;
    }
}
