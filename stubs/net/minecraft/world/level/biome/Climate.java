// Stand-in for Minecraft's Climate: the climate noise that biome sources sample.
package net.minecraft.world.level.biome;

public class Climate {
    /** The sampler of climate noise; none is computed here. */
    public interface Sampler {
    }
}
