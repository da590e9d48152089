// Stand-in for Minecraft's EnderDragonRenderer: its end-crystal beam drawing, which draws nothing here.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;

public final class EnderDragonRenderer {
    private EnderDragonRenderer() {
    }

    public static void renderCrystalBeams(float x, float y, float z, float partialTick, int tickCount, PoseStack pose,
            MultiBufferSource buffers, int light) {
    }
}
