// Stand-in for Minecraft's HolderLookup: access to registries; Provider is what save/load code is handed (RegistryAccess is one).
package net.minecraft.core;

public interface HolderLookup {
    public interface Provider {
    }
}
