/*
 * Draws the conductor crystal with the glowing model from the parent renderer, then, when the
 * crystal reports a beam target block, adds an arc to it using the vanilla end crystal beam
 * routine. Culling is loosened while a target exists so the arc stays drawn.
 */
package com.landetec.core.client;

import com.landetec.core.boss.ConductorCrystal;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EnderDragonRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;

/**
 * 导体结晶的渲染：发光模型之外，再画一道连向光束目标的电弧。
 */
public class ConductorCrystalRenderer extends GlowingGeoRenderer<ConductorCrystal> {

    /**
     * Height added to the beam's crystal end so the arc meets the crystal body rather than its
     * feet position.
     */
    private static final float BEAM_HEIGHT = 0.85F;

    public ConductorCrystalRenderer(EntityRendererProvider.Context context) {
        super(context, "conductor_crystal", 0.6F);
    }

    @Override
    public void render(ConductorCrystal entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        super.render(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
        BlockPos target = entity.getBeamTarget();
        // With no target only the model is drawn.
        if (target == null) return;

        // 先平移到目标方块中心，再以反向偏移把电弧画回结晶本体
        float dx = (float) (target.getX() + 0.5 - entity.getX());
        float dy = (float) (target.getY() + 0.5 - entity.getY());
        float dz = (float) (target.getZ() + 0.5 - entity.getZ());
        poseStack.pushPose();
        // Worked example: target x 10 and crystal x 4.5 give dx 6.0; the pose moves +6 and the
        // beam ends at -6, back on the crystal.
        poseStack.translate(dx, dy, dz);
        EnderDragonRenderer.renderCrystalBeams(
                -dx, -dy + BEAM_HEIGHT, -dz, partialTick, entity.time, poseStack, buffers, packedLight);
        poseStack.popPose();
    }

    @Override
    public boolean shouldRender(ConductorCrystal entity, Frustum frustum, double x, double y, double z) {
        // 有电弧时，即使结晶本身不在视野内也不能被剔除
        return super.shouldRender(entity, frustum, x, y, z) || entity.getBeamTarget() != null;
    }
}
