package com.landetec.core.watcher;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.phys.BlockHitResult;

/**
 * The Clock Tower's heart. It holds the lair lock; having no AGE, its lock is age 1. Using a lair
 * key on it offers the key to the lock.
 */
public class TowerHeart extends Block implements EntityBlock {
    public TowerHeart(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LairLock(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return ticker(level, type);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        return offer(stack, level, pos, player);
    }

    /** The lock ticks on the server only; shared by both hearts. */
    @Nullable
    @SuppressWarnings("unchecked")
    static <T extends BlockEntity> BlockEntityTicker<T> ticker(Level level, BlockEntityType<T> type) {
        return level.isClientSide || type != Watchers.LAIR_LOCK.get() ? null
                : (BlockEntityTicker<T>) (BlockEntityTicker<LairLock>) LairLock::serverTick;
    }

    /**
     * A key of the lock's age, from a player cleared for that age, starts the ritual on an idle
     * lock and is taken. A key of another age, or any key on a busy lock, is rejected.
     */
    static ItemInteractionResult offer(ItemStack stack, Level level, BlockPos pos, Player player) {
        if (!(stack.getItem() instanceof LairKeyItem key)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (!(level instanceof ServerLevel server) || !(level.getBlockEntity(pos) instanceof LairLock lock)) {
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        if (key.age != lock.age() || lock.phase() != LairLock.Phase.IDLE) {
            lock.reject(server);
        } else if (LairRules.checkStage(player, lock.age())) {
            // checkStage has already told a player who is too early which age they still need.
            lock.begin(server, stack);
            stack.shrink(1);
        }
        return ItemInteractionResult.CONSUME;
    }
}
