/*
 * GeckoLib renderer for BossVfx telegraph entities. The nested VfxModel maps each effect's Kind to
 * its model, texture and animation files. preRender scales the pose stack by the effect's radius
 * before GeckoLib draws the bones, and getRenderType draws every kind as translucent and emissive.
 * The shadow is turned off in the constructor.
 */
package com.landetec.core.client;

import com.landetec.core.boss.BossVfx;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Locale;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** Draws a [[BossVfx]] telegraph: scale by its radius and render the
 * GeckoLib model as translucent emissive. */
public class VfxRenderer extends GeoEntityRenderer<BossVfx> {

    public VfxRenderer(EntityRendererProvider.Context context) {
        super(context, new VfxModel());
        // A zero radius suppresses the ground shadow under the effect.
        shadowRadius = 0;
    }

    @Override
    public void preRender(PoseStack poseStack, BossVfx vfx, BakedGeoModel model,
                          MultiBufferSource buffers, VertexConsumer buffer, boolean isReRender,
                          float partialTick, int packedLight, int packedOverlay, int colour) {
        float r = vfx.getRadius();
        // vortex and vent grow in height at half the radius (at least 1); other kinds scale uniformly
        float y = vfx.getKind() == BossVfx.Kind.VORTEX || vfx.getKind() == BossVfx.Kind.VENT ? Math.max(1f, r * 0.5f) : r;
        // Applied before super.preRender so the scale affects the whole model.
        poseStack.scale(r, y, r);
        super.preRender(poseStack, vfx, model, buffers, buffer, isReRender, partialTick,
                packedLight, packedOverlay, colour);
    }

    @Override
    public RenderType getRenderType(BossVfx vfx, ResourceLocation texture,
                                    MultiBufferSource buffers, float partialTick) {
        // Uses the kind-specific texture from VfxModel. The emissive type ignores world lighting.
        return RenderType.entityTranslucentEmissive(texture);
    }

    /** Resolves model, texture and animation paths from the effect's kind. */
    private static final class VfxModel extends GeoModel<BossVfx> {
        /**
         * The kind name is lowercased with Locale.ROOT so the path does not depend on the system
         * locale. For example, VORTEX yields elysiumcore:geo/entity/vfx_vortex.geo.json.
         */
        private static ResourceLocation path(String prefix, BossVfx vfx, String suffix) {
            return ResourceLocation.fromNamespaceAndPath("elysiumcore",
                    prefix + "vfx_" + vfx.getKind().name().toLowerCase(Locale.ROOT) + suffix);
        }

        @Override
        public ResourceLocation getModelResource(BossVfx vfx) {
            return path("geo/entity/", vfx, ".geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(BossVfx vfx) {
            return path("textures/entity/", vfx, ".png");
        }

        @Override
        public ResourceLocation getAnimationResource(BossVfx vfx) {
            return path("animations/entity/", vfx, ".animation.json");
        }
    }
}
