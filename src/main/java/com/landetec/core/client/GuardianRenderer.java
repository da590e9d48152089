/*
 * Renders the guardian boss through GuardianModel, with an auto-glowing layer and a 1.6 shadow
 * radius. Echo instances get a white tint at alpha 190 and a translucent entity render type, so
 * that alpha is actually blended. Other instances keep the default color and render type, and
 * death rotation is set to zero.
 */
package com.landetec.core.client;

import com.landetec.core.boss.ElysiumGuardian;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;
import software.bernie.geckolib.util.Color;

public class GuardianRenderer extends GeoEntityRenderer<ElysiumGuardian> {
    public GuardianRenderer(EntityRendererProvider.Context context) {
        super(context, new GuardianModel());
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
        this.shadowRadius = 1.6f;
    }

    @Override
    public Color getRenderColor(ElysiumGuardian guardian, float partialTick, int packedLight) {
        // Alpha 190 of 255 gives echoes about 75% opacity.
        return guardian.isEcho() ? Color.ofARGB(190, 255, 255, 255) : Color.WHITE;
    }

    @Override
    public RenderType getRenderType(ElysiumGuardian guardian, ResourceLocation texture, MultiBufferSource buffers, float partialTick) {
        // Echoes render translucent.
        return guardian.isEcho() ? RenderType.entityTranslucent(texture)
                : super.getRenderType(guardian, texture, buffers, partialTick);
    }

    // No death tilt: the boss stays upright while dying.
    @Override
    protected float getDeathMaxRotation(ElysiumGuardian guardian) {
        return 0f;
    }
}
