// Stand-in for Minecraft's ResourceManager: where resources are looked up by id.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
