// Stand-in for Minecraft's ChunkSerializer: reads a saved chunk's structure data.
package net.minecraft.world.level.chunk.storage;

public class ChunkSerializer {
}
