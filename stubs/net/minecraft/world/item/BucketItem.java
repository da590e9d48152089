// Stand-in for Minecraft's BucketItem: a bucket holding a fluid, or empty; used on the looked-at block it places or picks up the fluid.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class BucketItem extends Item {
    public final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }

    /**
     * An empty bucket picks up the fluid block looked at (the filled bucket replaces one bucket); a filled one places
     * its fluid's block in the looked-at spot if replaceable, else against the face looked at, and turns empty (in
     * creative the held stack stays as it is).
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        BlockHitResult hit = getPlayerPOVHitResult(level, player,
                content == Fluids.EMPTY ? ClipContext.Fluid.SOURCE_ONLY : ClipContext.Fluid.NONE);
        if (hit.getType() != HitResult.Type.BLOCK) return InteractionResultHolder.pass(stack);
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        if (content == Fluids.EMPTY) {
            if (!(state.getBlock() instanceof LiquidBlock liquid)) return InteractionResultHolder.fail(stack);
            ItemStack filled = liquid.pickupBlock(player, level, pos, state);
            if (filled.isEmpty()) return InteractionResultHolder.fail(stack);
            if (player.isCreative()) return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
            stack.shrink(1);
            if (stack.isEmpty()) return InteractionResultHolder.sidedSuccess(filled, level.isClientSide);
            if (!player.getInventory().add(filled)) player.drop(filled, false);
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        BlockPos target = state.canBeReplaced() ? pos : pos.relative(hit.getDirection());
        if (!level.getBlockState(target).canBeReplaced()
                || !level.setBlock(target, content.defaultFluidState().createLegacyBlock(), 11)) {
            return InteractionResultHolder.fail(stack);
        }
        return InteractionResultHolder.sidedSuccess(player.isCreative() ? stack : new ItemStack(Items.BUCKET), level.isClientSide);
    }
}
