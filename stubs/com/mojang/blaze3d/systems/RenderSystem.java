// Stand-in for Minecraft (Blaze3D)'s RenderSystem: render state switches, which do nothing without rendering.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
    }
}
