// Stand-in for Minecraft's WorldDimensions: the dimensions a new world is made with.
package net.minecraft.world.level.levelgen;

public final class WorldDimensions {
}
