/*
 * Draws an animated display above each monument block entity: a spinning, bobbing crystal item, a
 * ring of orbiting shard items and, at awakening step 5, a beacon beam. The AWAKENING state value
 * indexes APEX and sets the crystal's scale and the shard count. All motion comes from the world's
 * game time plus partialTick. The item stacks are looked up on the first render and cached in the
 * renderer. It renders off screen with an unbounded box so that the beam stays visible.
 */
package com.landetec.core.client;

import com.landetec.core.monument.MonumentBlock;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

/**
 * The monument's light: a crystal hovers above the block, shards circle it,
 * and at awakening step five a beacon beam rises.
 */
public class MonumentRenderer implements BlockEntityRenderer<MonumentBlock.Entity> {

    /** Hologram Y above the block origin, per awakening step (0..5). */
    private static final float[] APEX = {0f, 1.15f, 1.7f, 2.0f, 2.2f, 2.35f};

    /** Beam colour. */
    private static final int BEAM = 0xFFB39CFF;

    /**
     * Empty until the first render calls items(), then reused on every later frame.
     */
    private ItemStack crystal = ItemStack.EMPTY;
    private ItemStack shard = ItemStack.EMPTY;

    public MonumentRenderer(BlockEntityRendererProvider.Context context) {
    }

    /** Falls back to vanilla items when the elysium items are not registered. */
    private void items() {
        // Only an empty stack is replaced, so once either lookup gives a real item it is kept for
        // the renderer's lifetime. The vanilla amethyst items stand in whenever the named lookup
        // yields an empty stack.
        if (crystal.isEmpty()) {
            crystal = new ItemStack(BuiltInRegistries.ITEM.get(
                    ResourceLocation.fromNamespaceAndPath("elysium", "core_crystal")));
        }
        if (crystal.isEmpty()) {
            crystal = new ItemStack(Items.AMETHYST_CLUSTER);
        }
        if (shard.isEmpty()) {
            shard = new ItemStack(BuiltInRegistries.ITEM.get(
                    ResourceLocation.fromNamespaceAndPath("elysium", "core_shard")));
        }
        if (shard.isEmpty()) {
            shard = new ItemStack(Items.AMETHYST_SHARD);
        }
    }

    @Override
    public void render(MonumentBlock.Entity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        if (be.getLevel() == null) {
            return;
        }
        items();
        // Used as an index into APEX, so it must stay within 0..5, the six entries there.
        int step = be.getBlockState().getValue(MonumentBlock.AWAKENING);
        // Taking game time modulo 24000 keeps the float small enough to stay precise. Adding
        // partialTick smooths the motion between ticks.
        float t = be.getLevel().getGameTime() % 24000 + partialTick;
        ItemRenderer items = Minecraft.getInstance().getItemRenderer();

        // The core crystal, hovering above the block.
        pose.pushPose();
        // Centred on the block at 0.5, 0.5. It bobs 0.08 blocks above and below the step's APEX
        // height.
        pose.translate(0.5, APEX[step] + 0.08 * Math.sin(t / 18.0), 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(t * 1.5f));
        // Scale grows with the step: 0.55 at step 0, 0.55 + 0.12*5 = 1.15 at step 5.
        float s = 0.55f + 0.12f * step;
        pose.scale(s, s, s);
        items.renderStatic(crystal, ItemDisplayContext.GROUND, 15728880,
                OverlayTexture.NO_OVERLAY, pose, buffers, be.getLevel(), 0);
        pose.popPose();

        // step - 1 shards orbiting the crystal.
        for (int i = 0; i < step - 1; i++) {
            // Shards are spaced evenly: at step 4 there are 3 shards at 0, 2π/3 and 4π/3, all
            // turning together at t/30. At step 0 or 1 the loop body never runs, so dividing by
            // step - 1 never meets zero.
            double a = t / 30.0 + i * Math.PI * 2 / (step - 1);
            pose.pushPose();
            // Shards orbit on a radius of 0.85 blocks, 0.35 below the crystal's height. Each one
            // bobs with a phase offset of i, so they move out of step.
            pose.translate(0.5 + Math.cos(a) * 0.85, APEX[step] - 0.35 + 0.1 * Math.sin(t / 11.0 + i),
                    0.5 + Math.sin(a) * 0.85);
            pose.mulPose(Axis.YP.rotationDegrees(-t * 3f));
            pose.scale(0.45f, 0.45f, 0.45f);
            items.renderStatic(shard, ItemDisplayContext.GROUND, 15728880,
                    OverlayTexture.NO_OVERLAY, pose, buffers, be.getLevel(), 0);
            pose.popPose();
        }

        // The beam appears only at the top step and uses the BEAM colour.
        if (step >= 5) {
            pose.pushPose();
            BeaconRenderer.renderBeaconBeam(pose, buffers, BeaconRenderer.BEAM_LOCATION,
                    partialTick, 1.0f, be.getLevel().getGameTime(), 3, 256, BEAM, 0.15f, 0.22f);
            pose.popPose();
        }
    }

    /** Keeps the beam drawn while the block itself is off screen. */
    @Override
    public boolean shouldRenderOffScreen(MonumentBlock.Entity be) {
        return true;
    }

    @Override
    public int getViewDistance() {
        // Lets the renderer draw from up to 256 blocks away.
        return 256;
    }

    @Override
    public AABB getRenderBoundingBox(MonumentBlock.Entity be) {
        return AABB.INFINITE; // the beam reaches far beyond the block's own box
    }
}
