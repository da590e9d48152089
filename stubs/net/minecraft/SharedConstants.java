// Stand-in for Minecraft's SharedConstants: the game version this is.
package net.minecraft;

public final class SharedConstants {
    private static final WorldVersion VERSION = () -> "1.21.1";

    private SharedConstants() {
    }

    public static WorldVersion getCurrentVersion() {
        return VERSION;
    }
}
