// Stand-in for Minecraft (Blaze3D)'s Window: the game window's size and GUI scale (854x480 at scale 2).
package com.mojang.blaze3d.platform;

public final class Window {
    public int width = 854;
    public int height = 480;
    public int guiScale = 2;

    public int getGuiScaledWidth() {
        return width / guiScale;
    }

    public int getGuiScaledHeight() {
        return height / guiScale;
    }
}
