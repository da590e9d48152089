/*
 * Supplies zombie and skeleton renderers that keep the vanilla models but use skins from the
 * elysiumcore namespace and add an overlay layer drawn with a separate glow texture. Both nested
 * classes build their paths through the shared tex helper and hold the skin and glow render type
 * in static fields, so every frame reuses the same objects. The two classes are identical in shape
 * and differ only in entity type and texture names.
 */
package com.landetec.core.client;

import net.minecraft.client.model.SkeletonModel;
import net.minecraft.client.model.ZombieModel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.SkeletonRenderer;
import net.minecraft.client.renderer.entity.ZombieRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Zombie;

public final class CoreMobRenderers {

    private CoreMobRenderers() {}

    /**
     * Builds textures/entity/<name>.png under elysiumcore, so callers pass a bare stem such as
     * core_zombie with no folder or extension.
     */
    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("elysiumcore", "textures/entity/" + name + ".png");
    }

    /**
     * 核心僵尸：自有皮肤，外加一层常亮的发光层。
     */
    public static class Zombies extends ZombieRenderer {

        private static final ResourceLocation SKIN = tex("core_zombie");
        private static final RenderType GLOW = RenderType.eyes(tex("core_zombie_glow"));

        public Zombies(EntityRendererProvider.Context context) {
            super(context);
            // An EyesLayer draws at full brightness whatever the world light; overriding
            // renderType points it at the glow texture instead of the vanilla eyes texture.
            addLayer(new EyesLayer<Zombie, ZombieModel<Zombie>>(this) {
                @Override
                public RenderType renderType() {
                    return GLOW;
                }
            });
        }

        /**
         * The same skin is returned for every entity this renderer draws, so all core zombies look
         * alike.
         */
        @Override
        public ResourceLocation getTextureLocation(Zombie entity) {
            return SKIN;
        }
    }

    /**
     * 核心骷髅：同上，自有皮肤与常亮的发光层。
     */
    public static class Skeletons extends SkeletonRenderer {

        private static final ResourceLocation SKIN = tex("core_skeleton");
        private static final RenderType GLOW = RenderType.eyes(tex("core_skeleton_glow"));

        public Skeletons(EntityRendererProvider.Context context) {
            super(context);
            // The layer is typed on AbstractSkeleton to match the generics SkeletonRenderer
            // already uses.
            addLayer(new EyesLayer<AbstractSkeleton, SkeletonModel<AbstractSkeleton>>(this) {
                @Override
                public RenderType renderType() {
                    return GLOW;
                }
            });
        }

        @Override
        public ResourceLocation getTextureLocation(AbstractSkeleton entity) {
            return SKIN;
        }
    }
}
