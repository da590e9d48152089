package com.landetec.core.client;

import com.landetec.core.boss.LaserBeam;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Samples the beam's current endpoints every frame and reuses the beacon beam
 * texture pipeline, rotated from vanilla's up axis to the beam direction.
 */
public class LaserRenderer extends EntityRenderer<LaserBeam> {
    public LaserRenderer(EntityRendererProvider.Context context) { super(context); }

    @Override
    public void render(LaserBeam beam, float yaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // The start is interpolated for smooth motion, while the end is read as it stands.
        Vec3 start = beam.getPosition(partialTick);
        Vec3 delta = beam.getEnd().subtract(start);
        float length = (float) delta.length();
        // Beams shorter than 0.1 are not drawn, which also avoids rotating towards a near-zero
        // direction.
        if (length < 0.1F) return;

        poseStack.pushPose();
        // The beacon beam grows along +Y, so +Y is rotated onto the start-to-end direction.
        poseStack.mulPose(new Quaternionf().rotationTo(
                0.0F, 1.0F, 0.0F, (float) delta.x, (float) delta.y, (float) delta.z));
        // The beacon helper shifts by half a block in X and Z; cancel that in the rotated frame.
        poseStack.translate(-0.5D, 0.0D, -0.5D);
        boolean hit = beam.isFiring();
        long gameTime = beam.level().getGameTime();
        // A firing beam is at full strength. Otherwise intensity pulses between 0.1 and 0.7 (0.4 ±
        // 0.3).
        float intensity = hit ? 1.0F : 0.4F + 0.3F * (float) Math.sin((gameTime + partialTick) * 1.7);
        // Height is rounded up to whole blocks, so a 3.2-long beam draws 4. An idle beam at
        // intensity 0.4 has radii 0.02 and 0.036.
        BeaconRenderer.renderBeaconBeam(poseStack, bufferSource, BeaconRenderer.BEAM_LOCATION,
                partialTick, 1.0F, gameTime, 0, (int) Math.ceil(length), beam.getColor(),
                hit ? 0.22F : 0.05F * intensity, hit ? 0.38F : 0.09F * intensity);
        poseStack.popPose();
        super.render(beam, yaw, partialTick, poseStack, bufferSource, packedLight);
    }

    // Always drawn: the beam reaches far beyond the entity's own bounds.
    @Override
    public boolean shouldRender(LaserBeam beam, Frustum frustum,
                                double cameraX, double cameraY, double cameraZ) {
        return true;
    }

    @Override
    public ResourceLocation getTextureLocation(LaserBeam beam) {
        return BeaconRenderer.BEAM_LOCATION;
    }
}
