/*
 * A block with a LairLock block entity that shares all its lock behaviour with TowerHeart: the
 * server-only ticker and the key offer both come from TowerHeart's static helpers. The only
 * difference is the AGE state this block carries.
 */
package com.landetec.core.watcher;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The heart of the lairs of ages 2 to 5. It holds the lair lock, whose age is this block's AGE;
 * using a lair key on it offers the key to the lock, as at the {@link TowerHeart}.
 */
public class LairHeart extends Block implements EntityBlock {
    /**
     * Holds ages 2 to 5 only; age 1 belongs to the Tower Heart, which has no such property, and
     * setting a value outside this range throws.
     */
    public static final IntegerProperty AGE = IntegerProperty.create("age", 2, 5);

    public LairHeart(BlockBehaviour.Properties properties) {
        super(properties);
        // Default is age 2, the lowest the property allows; a placed heart of another age needs
        // the value set on its state.
        registerDefaultState(stateDefinition.any().setValue(AGE, 2));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Without AGE added here, the state definition could not hold the default set in the
        // constructor.
        builder.add(AGE);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Both hearts create the same lock type, whose age follows this block's AGE.
        return new LairLock(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Null on the client, so the lock ticks on the server only.
        return TowerHeart.ticker(level, type);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Non-key items pass through to the default block use; keys are always consumed as an
        // interaction.
        return TowerHeart.offer(stack, level, pos, player);
    }
}
