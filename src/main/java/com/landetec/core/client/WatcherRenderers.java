/*
 * Defines GeckoLib entity renderers for the Copper Shepherd and the Observer, each built on a
 * defaulted model under the elysiumcore namespace with an auto-glowing layer added after
 * construction. The Shepherd picks its texture on every render call from the entity's oxidised
 * state, and the Observer keeps its base shadow radius except for copies.
 */
package com.landetec.core.client;

import com.landetec.core.watcher.CopperShepherd;
import com.landetec.core.watcher.Observer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

public final class WatcherRenderers {
    private WatcherRenderers() {}

    /**
     * Maps a bare name to the entity texture path, e.g. "copper_shepherd" gives
     * elysiumcore:textures/entity/copper_shepherd.png.
     */
    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("elysiumcore", "textures/entity/" + name + ".png");
    }

    public static class Shepherd extends GeoEntityRenderer<CopperShepherd> {
        public Shepherd(EntityRendererProvider.Context context) {
            super(context, new DefaultedEntityGeoModel<>(
                    ResourceLocation.fromNamespaceAndPath("elysiumcore", "copper_shepherd")) {
                @Override
                public ResourceLocation getTextureResource(CopperShepherd animatable) {
                    // Chosen per render call, so the texture follows oxidised() as soon as it
                    // changes, without rebuilding the model.
                    return animatable.oxidised() ? tex("copper_shepherd_oxidised") : tex("copper_shepherd");
                }
            });
            addRenderLayer(new AutoGlowingGeoLayer<>(this));
            this.shadowRadius = 0.9f;
        }
    }

    public static class ObserverRenderer extends GeoEntityRenderer<Observer> {
        public ObserverRenderer(EntityRendererProvider.Context context) {
            super(context, new DefaultedEntityGeoModel<>(
                    ResourceLocation.fromNamespaceAndPath("elysiumcore", "observer")));
            addRenderLayer(new AutoGlowingGeoLayer<>(this));
            // This radius is what super.getShadowRadius returns for non-copies in the override
            // below.
            this.shadowRadius = 0.7f;
        }

        // Copies cast no shadow.
        @Override
        protected float getShadowRadius(Observer animatable) {
            return animatable.isCopy() ? 0f : super.getShadowRadius(animatable);
        }
    }
}
