// Stand-in for GeckoLib's GeoRenderer: a GeckoLib renderer; its render pass runs the model's and layers' hooks and draws nothing.
package software.bernie.geckolib.renderer;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.Color;

public interface GeoRenderer<T extends GeoAnimatable> {
    GeoModel<T> getGeoModel();

    List<GeoRenderLayer<T>> getRenderLayers();

    ResourceLocation getTextureLocation(T animatable);

    default Color getRenderColor(T animatable, float partialTick, int packedLight) {
        return Color.WHITE;
    }

    default RenderType getRenderType(T animatable, ResourceLocation texture, MultiBufferSource buffers, float partialTick) {
        return RenderType.entityCutoutNoCull(texture);
    }

    default void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource buffers,
            VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
    }

    /** preRender, the model's controllers and custom animations, then each layer over the model and over every bone. */
    default void defaultRender(PoseStack pose, T animatable, MultiBufferSource buffers, float partialTick, int light, long instanceId) {
        GeoModel<T> model = getGeoModel();
        BakedGeoModel baked = model.getBakedModel(model.getModelResource(animatable));
        RenderType type = getRenderType(animatable, getTextureLocation(animatable), buffers, partialTick);
        VertexConsumer buffer = buffers.getBuffer(type);
        int overlay = OverlayTexture.NO_OVERLAY;
        pose.pushPose();
        preRender(pose, animatable, baked, buffers, buffer, false, partialTick, light, overlay,
                getRenderColor(animatable, partialTick, light).argbInt());
        model.handleAnimations(animatable, instanceId, new AnimationState<>(animatable, false));
        // Each layer's whole-model render runs before its own per-bone calls; GeckoLib runs every
        // layer's per-bone hook while drawing the bones, then the layers' render.
        for (GeoRenderLayer<T> layer : getRenderLayers()) {
            layer.render(pose, animatable, baked, type, buffers, buffer, partialTick, light, overlay);
            List<GeoBone> bones = new java.util.ArrayList<>(baked.topLevelBones());
            // Bones are visited breadth-first, with children appended as their parent is reached;
            // GeckoLib walks the bone tree depth-first.
            for (int i = 0; i < bones.size(); i++) {
                bones.addAll(bones.get(i).getChildBones());
                layer.renderForBone(pose, animatable, bones.get(i), type, buffers, buffer, partialTick, light, overlay);
            }
        }
        pose.popPose();
    }
}
