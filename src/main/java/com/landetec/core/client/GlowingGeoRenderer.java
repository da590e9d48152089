/*
 * Generic GeckoLib entity renderer. It builds a DefaultedEntityGeoModel from a model name in the
 * elysiumcore namespace, adds an AutoGlowingGeoLayer so glowmask textures render emissive, and
 * applies the shadow radius passed in.
 */
package com.landetec.core.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/** Shared base for GeckoLib renderers: auto-glowing layer + the given shadow radius. */
public class GlowingGeoRenderer<T extends Entity & GeoAnimatable> extends GeoEntityRenderer<T> {
    public GlowingGeoRenderer(EntityRendererProvider.Context context, String modelName, float shadow) {
        // modelName becomes elysiumcore:modelName, and the defaulted model derives its geo,
        // texture and animation paths from it.
        super(context, new DefaultedEntityGeoModel<>(
                ResourceLocation.fromNamespaceAndPath("elysiumcore", modelName)));
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
        this.shadowRadius = shadow;
    }
}
