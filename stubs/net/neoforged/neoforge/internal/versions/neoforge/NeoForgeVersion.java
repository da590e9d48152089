// Stand-in for NeoForge's NeoForgeVersion: the NeoForge version this stands in for.
package net.neoforged.neoforge.internal.versions.neoforge;

public final class NeoForgeVersion {
    private NeoForgeVersion() {
    }

    public static String getVersion() {
        return "21.1";
    }
}
