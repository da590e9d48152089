// Stand-in for Minecraft's EnderDragonRenderer: its end-crystal beam drawing: the beam takes its buffer, nothing is drawn.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public final class EnderDragonRenderer {
    private static final ResourceLocation CRYSTAL_BEAM_LOCATION = ResourceLocation.withDefaultNamespace("textures/entity/end_crystal/end_crystal_beam.png");

    private EnderDragonRenderer() {
    }

    public static void renderCrystalBeams(float x, float y, float z, float partialTick, int tickCount, PoseStack pose,
            MultiBufferSource buffers, int light) {
        buffers.getBuffer(RenderType.entitySmoothCutout(CRYSTAL_BEAM_LOCATION));
    }
}
