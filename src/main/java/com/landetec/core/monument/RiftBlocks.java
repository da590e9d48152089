package com.landetec.core.monument;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/** The blocks a Rift is built with: its seals, loot caches and exit. */
public final class RiftBlocks {
    private RiftBlocks() {}

    /** Fills a doorway between rooms while it is sealed; a plain barrier. */
    public static class Seal extends Block {
        public Seal(BlockBehaviour.Properties properties) {
            super(properties);
        }
    }

    /** A loot cache: opening it rolls loot into the run's pot, once. */
    public static class Cache extends Block {
        public static final BooleanProperty OPENED = BooleanProperty.create("opened");

        public Cache(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(OPENED, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(OPENED);
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                                   BlockHitResult hit) {
            // Marked opened only when the player's run actually rolled the loot.
            if (level instanceof ServerLevel server && player instanceof ServerPlayer sp && !state.getValue(OPENED)
                    && Rifts.openCache(server, pos, sp)) {
                server.setBlock(pos, state.setValue(OPENED, true), Block.UPDATE_ALL);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    /** The exit pad: a player stepping in leaves the rift once the run is won. */
    public static class Exit extends Block {
        public Exit(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
            if (entity instanceof ServerPlayer player) Rifts.leave(player);
        }
    }
}
