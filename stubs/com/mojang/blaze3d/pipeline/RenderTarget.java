// Stand-in for Minecraft (Blaze3D)'s RenderTarget: the frame buffer a screenshot reads; nothing is rendered into it.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
}
