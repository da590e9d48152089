package com.landetec.core.synth;

import com.landetec.core.MachineEnergy;
import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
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
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Incubator block: grows a new Core Crystal beside a seed crystal, which is never used up. A
 * growth costs {@link #GROWTH} FE, or half of it when a Core Shard from the reservoir is spent
 * with it.
 */
public class CoreIncubator extends BaseEntityBlock {
    public static final MapCodec<CoreIncubator> CODEC = simpleCodec(CoreIncubator::new);

    /** The energy bar of the screen is scaled against this capacity. */
    public static final int ENERGY_CAPACITY = 16_000_000;
    public static final int GROWTH = 8_000_000;
    public static final int SHARD_GROWTH = 4_000_000;
    private static final int MAX_INPUT = 50_000;
    /**
     * At most this much is drawn per tick, so a growth takes at least 400 ticks, or 200 with a
     * shard.
     */
    private static final int DRAW_PER_TICK = 20_000;
    private static final int EJECT_EVERY = 10;

    /** Slot layout: 0 seed (one crystal), 1 shard reservoir, 2 results. */
    public static final int SEED = 0;
    public static final int SHARDS = 1;
    public static final int RESULT = 2;

    public CoreIncubator(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(CoreSynthesizer.LIT, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(CoreSynthesizer.LIT);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /** The Core Crystal of the elysium mod; air while that item is not registered. */
    public static Item crystal() {
        return BuiltInRegistries.ITEM.get(ModSynthesis.CORE_CRYSTAL);
    }

    public static Item shard() {
        return BuiltInRegistries.ITEM.get(ModSynthesis.CORE_SHARD);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new Entity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server ticks, so the ServerLevel cast holds.
        return level.isClientSide ? null : createTickerHelper(type, ModSynthesis.INCUBATOR_ENTITY.get(),
                (lvl, pos, st, be) -> be.serverTick((ServerLevel) lvl, pos, st));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (level.getBlockEntity(pos) instanceof Entity be) {
            if (!level.isClientSide) {
                // The position goes into the open packet for the client menu constructor.
                player.openMenu(new SimpleMenuProvider(
                        (id, inv, p) -> new IncubatorMenu(id, inv, be), getName()), pos);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return InteractionResult.PASS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Only a real replacement drops the contents; a LIT toggle keeps the same block.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof Entity be) {
            for (int i = 0; i < be.items.getSlots(); i++) {
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), be.items.getStackInSlot(i));
            }
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    public static class Entity extends BlockEntity {
        public final MachineEnergy energy = new MachineEnergy(ENERGY_CAPACITY, MAX_INPUT, this::setChanged);
        public final ItemStackHandler items = new ItemStackHandler(3) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return switch (slot) {
                    case SEED -> stack.is(crystal());
                    case SHARDS -> stack.is(shard());
                    default -> true;
                };
            }

            @Override
            public int getSlotLimit(int slot) {
                return slot == SEED ? 1 : 64;
            }

            @Override
            protected void onContentsChanged(int slot) {
                setChanged();
            }
        };
        /** Pipes/ducts: seed and shards in, results out. */
        public final IItemHandler automation = new IItemHandler() {
            @Override
            public int getSlots() {
                return items.getSlots();
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                return items.getStackInSlot(slot);
            }

            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                return slot == RESULT ? stack : items.insertItem(slot, stack, simulate);
            }

            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                return slot == RESULT ? items.extractItem(slot, amount, simulate) : ItemStack.EMPTY;
            }

            @Override
            public int getSlotLimit(int slot) {
                return items.getSlotLimit(slot);
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return slot != RESULT && items.isItemValid(slot, stack);
            }
        };
        /** FE put into the current growth. */
        int progress;
        /** FE the current growth needs; 0 without a seed. Recomputed every server tick. */
        int target;

        public Entity(BlockPos pos, BlockState state) {
            super(ModSynthesis.INCUBATOR_ENTITY.get(), pos, state);
        }

        void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
            boolean seeded = !items.getStackInSlot(SEED).isEmpty();
            // Taking the seed out voids the growth.
            if (!seeded && progress > 0) {
                progress = 0;
                setChanged();
            }
            // A shard in the reservoir halves the cost; it is spent only when the crystal is done.
            target = !seeded ? 0 : items.getStackInSlot(SHARDS).isEmpty() ? GROWTH : SHARD_GROWTH;
            boolean working = false;
            ItemStack grown = new ItemStack(crystal());
            // Growth runs only while the result slot has room for one more crystal.
            if (seeded && items.insertItem(RESULT, grown, true).isEmpty()) {
                int draw = energy.consume(Math.min(DRAW_PER_TICK, target - progress));
                progress += draw;
                working = draw > 0;
                if (progress >= target) {
                    progress = 0;
                    if (target == SHARD_GROWTH) items.extractItem(SHARDS, 1, false);
                    items.insertItem(RESULT, grown, false);
                    level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1f, 1.2f);
                    level.sendParticles(ParticleTypes.END_ROD, pos.getX() + 0.5, pos.getY() + 1.1,
                            pos.getZ() + 0.5, 16, 0.25, 0.2, 0.25, 0.05);
                }
                if (working) setChanged();
            }
            if (level.getGameTime() % EJECT_EVERY == 0L) CoreSynthesizer.eject(level, pos, items, RESULT);
            if (state.getValue(CoreSynthesizer.LIT) != working) {
                level.setBlock(pos, state.setValue(CoreSynthesizer.LIT, working), Block.UPDATE_ALL);
            }
        }

        @Override
        protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            super.saveAdditional(tag, registries);
            tag.put("Items", items.serializeNBT(registries));
            tag.put("Energy", energy.serializeNBT(registries));
            tag.putInt("Progress", progress);
        }

        @Override
        protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            super.loadAdditional(tag, registries);
            if (tag.contains("Items")) items.deserializeNBT(registries, tag.getCompound("Items"));
            if (tag.contains("Energy")) energy.deserializeNBT(registries, tag.get("Energy"));
            progress = tag.getInt("Progress");
        }
    }
}
