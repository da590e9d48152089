// Stand-in for Minecraft's Biome: a biome (no climate here) and the features it is decorated with.
package net.minecraft.world.level.biome;

public class Biome {
    private final BiomeGenerationSettings generationSettings = new BiomeGenerationSettings();

    public BiomeGenerationSettings getGenerationSettings() {
        return generationSettings;
    }
}
