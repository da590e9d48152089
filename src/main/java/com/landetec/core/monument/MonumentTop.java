package com.landetec.core.monument;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The Monument's upper half. Using it uses the monument below; it is removed together with that
 * block.
 */
public class MonumentTop extends Block {
    public MonumentTop(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        BlockPos below = pos.below();
        BlockState base = level.getBlockState(below);
        // A top with no monument under it does nothing.
        return base.getBlock() instanceof MonumentBlock
                ? base.useWithoutItem(level, player, hit.withPosition(below)) : InteractionResult.PASS;
    }
}
