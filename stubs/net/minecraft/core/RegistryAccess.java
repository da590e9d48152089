// Stand-in for Minecraft's RegistryAccess: the registries a world holds.
package net.minecraft.core;

public interface RegistryAccess {
}
