// Stand-in for Minecraft's WorldPresets: the world types a new world is made from.
package net.minecraft.world.level.levelgen.presets;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.levelgen.WorldDimensions;

public final class WorldPresets {
    private WorldPresets() {
    }

    public static WorldDimensions createNormalWorldDimensions(RegistryAccess registries) {
        return new WorldDimensions();
    }
}
