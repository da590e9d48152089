package com.landetec.core.monument;

import com.landetec.core.synth.SynthesisKnowledge;
import com.mojang.serialization.MapCodec;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * The Elysium Monument, the lower half (the top sits above it). Right-click opens the team's
 * Monument menu; shift + right-click with an empty hand picks it up to set it elsewhere, since it
 * cannot be broken. Its AWAKENING state follows the team's awakening.
 */
public class MonumentBlock extends BaseEntityBlock {
    public static final MapCodec<MonumentBlock> CODEC = simpleCodec(MonumentBlock::new);
    public static final IntegerProperty AWAKENING = IntegerProperty.create("awakening", 1, 5);

    public MonumentBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(AWAKENING, 1));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AWAKENING);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new Entity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide ? null : createTickerHelper(type, Monuments.MONUMENT_ENTITY.get(),
                (lvl, pos, st, be) -> be.serverTick((ServerLevel) lvl, pos, st));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
        if (sp.isShiftKeyDown() && sp.getMainHandItem().isEmpty()) {
            // Only the owning team may pick up an adopted monument.
            UUID owner = level.getBlockEntity(pos) instanceof Entity be ? be.team() : null;
            if (owner != null && !owner.equals(SynthesisKnowledge.team(sp.getUUID()))) return InteractionResult.FAIL;
            // Removing the block clears the team's place and the top; the item goes to the hand.
            level.removeBlock(pos, false);
            sp.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Monuments.MONUMENT_ITEM.get()));
            return InteractionResult.CONSUME;
        }
        // The menu and its actions work on the opening player's team.
        MonumentData.Team team = MonumentData.get(sp.server).of(sp.getUUID());
        sp.openMenu(new SimpleMenuProvider((id, inv, p) -> new MonumentMenu(id, inv, pos, team), getName()), pos);
        MonumentActions.sync(sp, team);
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // An AWAKENING change keeps the block; only a real removal frees the team's place.
        if (!state.is(newState.getBlock())) {
            MonumentData.Team team = level.getBlockEntity(pos) instanceof Entity be ? be.ownerTeam() : null;
            if (team != null) team.clearPlace();
            if (level.getBlockState(pos.above()).is(Monuments.MONUMENT_TOP.get())) level.removeBlock(pos.above(), false);
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    public static class Entity extends BlockEntity {
        /** Owning team's id; null until a team adopts the monument. */
        @Nullable
        private UUID team;

        /** Hoppers and pipes: storable stacks go straight into the team store, nothing comes out. */
        public final IItemHandler intake = new IItemHandler() {
            @Override
            public int getSlots() {
                return 1;
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                return ItemStack.EMPTY;
            }

            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                MonumentData.Team t = ownerTeam();
                if (t == null || !MonumentData.storable(stack)) return stack;
                if (!simulate) t.deposit(stack);
                return ItemStack.EMPTY;
            }

            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                return ItemStack.EMPTY;
            }

            @Override
            public int getSlotLimit(int slot) {
                return 64;
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return MonumentData.storable(stack);
            }
        };

        public Entity(BlockPos pos, BlockState state) {
            super(Monuments.MONUMENT_ENTITY.get(), pos, state);
        }

        @Nullable
        public UUID team() {
            return team;
        }

        /** The owning team's record, on the server only. */
        @Nullable
        MonumentData.Team ownerTeam() {
            return team != null && level instanceof ServerLevel server
                    ? MonumentData.get(server.getServer()).byId(team) : null;
        }

        /** Binds the monument to the team: the team's place moves here and the state shows its awakening. */
        public void adopt(MonumentData.Team team, ServerLevel level, BlockPos pos) {
            this.team = team.id;
            setChanged();
            team.place(level.dimension(), pos);
            level.setBlock(pos, getBlockState().setValue(AWAKENING, team.awakening()), Block.UPDATE_ALL);
        }

        void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
            // Nothing else writes AWAKENING, so the state catches up with the team once a second.
            if (level.getGameTime() % 20 != 0) return;
            MonumentData.Team t = ownerTeam();
            if (t != null && state.getValue(AWAKENING) != t.awakening()) {
                level.setBlock(pos, state.setValue(AWAKENING, t.awakening()), Block.UPDATE_ALL);
            }
        }

        @Override
        protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            super.saveAdditional(tag, registries);
            if (team != null) tag.putUUID("Team", team);
        }

        @Override
        protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            super.loadAdditional(tag, registries);
            team = tag.hasUUID("Team") ? tag.getUUID("Team") : null;
        }
    }
}
