// Stand-in for Minecraft's WorldVersion: a game version's name.
package net.minecraft;

public interface WorldVersion {
    String getName();
}
