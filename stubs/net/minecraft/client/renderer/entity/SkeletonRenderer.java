// Stand-in for Minecraft's SkeletonRenderer: skeletons with the humanoid skeleton model and the skeleton texture.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.SkeletonModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.AbstractSkeleton;

public class SkeletonRenderer extends LivingEntityRenderer<AbstractSkeleton, SkeletonModel<AbstractSkeleton>> {
    public SkeletonRenderer(EntityRendererProvider.Context context) {
        // Unlike Minecraft's, adds no held-item or armor layers and builds its mesh itself.
        super(context, new SkeletonModel<>(LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0), 64, 32)
                .bakeRoot()), 0.5f);
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractSkeleton entity) {
        return ResourceLocation.withDefaultNamespace("textures/entity/skeleton/skeleton.png");
    }
}
