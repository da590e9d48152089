// Stand-in for Minecraft's BiomeGenerationSettings: the features a biome is decorated with.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class BiomeGenerationSettings {
    private final List<PlacedFeature> features = new ArrayList<>();

    /** The placed features in the order decoration places them; none until added (as NeoForge's biome modifiers do). */
    public List<PlacedFeature> features() {
        return features;
    }
}
