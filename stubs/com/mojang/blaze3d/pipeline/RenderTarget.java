// Stand-in for Minecraft (Blaze3D)'s RenderTarget: the frame buffer a screenshot reads, of the window's size; nothing is rendered into it.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int width;
    public int height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
