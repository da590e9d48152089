/*
 * Renders the lair lock block entity through GeckoLib, choosing the model, texture and animation
 * by the lock's current age. An auto-glowing layer and an item layer are added on top; the item
 * layer draws the held key on the bone named "key" and nothing when the key stack is empty. Its
 * second function always returns null, so no block is drawn on any bone. Because the age is
 * written into every asset path, each age the lock can reach needs its own geo, texture and
 * animation files.
 */
package com.landetec.core.client;

import com.landetec.core.watcher.LairLock;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoBlockRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;

/** Renders a lair lock with the model of its current age and the key it holds. */
public class LairLockRenderer extends GeoBlockRenderer<LairLock> {

    public LairLockRenderer(BlockEntityRendererProvider.Context ctx) {
        super(new Model());
        // Adds GeckoLib's emissive layer, which is derived from the current texture.
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
        // Draws the lock's key on the "key" bone while it holds one.
        addRenderLayer(new BlockAndItemGeoLayer<>(this,
                (bone, lock) -> bone.getName().equals("key") && !lock.key().isEmpty()
                        ? lock.key() : null,
                (bone, lock) -> null) {
            @Override
            protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack,
                                                                  LairLock lock) {
                // Fixed display; rotation and scale are applied in renderStackForBone.
                return ItemDisplayContext.FIXED;
            }

            @Override
            protected void renderStackForBone(PoseStack poseStack, GeoBone bone, ItemStack stack,
                                              LairLock lock, MultiBufferSource bufferSource,
                                              float partialTick, int packedLight, int packedOverlay) {
                // Raise the key slightly on its bone, tilt it and shrink it.
                poseStack.pushPose();
                // The pose changes apply in the order written, which is lift, then a 135-degree
                // turn about Z, then a uniform 0.6 scale, and they affect only the key stack
                // rendered next.
                poseStack.translate(0.0, 0.12, 0.0);
                poseStack.mulPose(Axis.ZP.rotationDegrees(135.0f));
                poseStack.scale(0.6f, 0.6f, 0.6f);
                super.renderStackForBone(poseStack, bone, stack, lock, bufferSource, partialTick, packedLight, packedOverlay);
                // Popping here keeps the key's transform from leaking onto the bones rendered
                // after it.
                poseStack.popPose();
            }
        });
    }

    /**
     * Resolves all three GeckoLib resources from the lock's age alone, so a change of age switches
     * model, texture and animation together.
     */
    private static final class Model extends GeoModel<LairLock> {
        /**
         * Replaces every '#' with the age; for example, age 2 turns
         * "geo/block/lair_lock_#.geo.json" into elysiumcore:geo/block/lair_lock_2.geo.json.
         */
        private static ResourceLocation id(String path, LairLock lock) {
            return ResourceLocation.fromNamespaceAndPath("elysiumcore",
                    path.replace("#", String.valueOf(lock.age())));
        }

        @Override
        public ResourceLocation getModelResource(LairLock lock) {
            return id("geo/block/lair_lock_#.geo.json", lock);
        }

        @Override
        public ResourceLocation getTextureResource(LairLock lock) {
            return id("textures/block/lair_lock_#.png", lock);
        }

        @Override
        public ResourceLocation getAnimationResource(LairLock lock) {
            // The animation file must follow the same numbering as the model, or the bones it
            // names will not match.
            return id("animations/block/lair_lock_#.animation.json", lock);
        }
    }
}
