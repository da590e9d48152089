// Stand-in for Minecraft's Biome: a biome (no climate or generation settings here).
package net.minecraft.world.level.biome;

public class Biome {
}
