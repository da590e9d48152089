// Stand-in for Minecraft's ItemRenderer: draws item stacks in the world; nothing is drawn, the stacks asked for are kept.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    /** Every stack asked to be drawn in the world, in order. */
    public final java.util.List<ItemStack> rendered = new java.util.ArrayList<>();

    public void renderStatic(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose,
            MultiBufferSource buffers, Level level, int seed) {
        rendered.add(stack);
    }
}
