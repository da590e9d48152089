/*
 * A block that charges a compass or resonant gear with stored energy and Core Shards. Its block
 * entity holds an energy buffer and a two-slot item handler. On each server tick, energy is drawn
 * into a progress counter. When progress reaches CHARGE_ENERGY, one shard is removed and charge is
 * added to the item. LIT records whether energy was drawn on the last tick, and the client uses it
 * to show particles. Right-clicking opens a menu, a wrapping handler gives automation limited slot
 * access, and slots, progress and energy are saved to NBT.
 */
package com.landetec.core.boss;

import com.landetec.core.MachineEnergy;
import com.landetec.core.synth.ResonantGear;
import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Charges a Core Compass or a resonant gear from the machine grid (MachineEnergy). Each charge
 * consumes one Core Shard and {@link #CHARGE_ENERGY} of stored energy; a compass gains one charge,
 * a gear gains {@link #GEAR_CHARGE}.
 */
public class CoreResonator extends BaseEntityBlock {
    public static final MapCodec<CoreResonator> CODEC = simpleCodec(CoreResonator::new);
    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    /**
     * With the DRAW_PER_TICK cap of 400, one charge takes at least 20,000 / 400 = 50 ticks, even
     * when the buffer is full.
     */
    public static final int CHARGE_ENERGY = 20_000;
    public static final int GEAR_CHARGE = 25;
    /** FE capacity — five shard-charges. */
    public static final int ENERGY_CAPACITY = 100_000;

    public static final int ITEM = 0;  // compass or a resonant gear
    public static final int SHARDS = 1;

    private static final int MAX_INPUT = 1000;
    /**
     * serverTick also caps the draw at what the charge still needs, so at progress 19,800 only 200
     * is requested.
     */
    private static final int DRAW_PER_TICK = 400;
    /**
     * Resolved through the item registry on each call, both when checking shards and when
     * rebuilding the shard stack from a legacy save.
     */
    private static final ResourceLocation CORE_SHARD = ResourceLocation.fromNamespaceAndPath("elysium", "core_shard");

    public CoreResonator(BlockBehaviour.Properties properties) {
        super(properties);
        // The block starts unlit and only lights once a server tick actually draws energy.
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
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
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // The client gets no ticker, so all charging and LIT changes happen on the server.
        return level.isClientSide ? null
                : createTickerHelper(type, ModBlocks.CORE_RESONATOR_ENTITY.get(),
                        (l, pos, s, e) -> e.serverTick((ServerLevel) l, pos, s));
    }

    // --- helpers -------------------------------------------------------------------

    public static boolean isShard(ItemStack stack) {
        return stack.is(BuiltInRegistries.ITEM.get(CORE_SHARD));
    }

    public static boolean chargeable(ItemStack stack) {
        // Compasses are recognised by item class, and gears through ResonantGear's own check.
        return stack.getItem() instanceof CoreCompassItem || ResonantGear.isResonant(stack);
    }

    /**
     * Compares current against max from charge(); callers check for an empty stack first.
     */
    public static boolean full(ItemStack stack) {
        var c = charge(stack);
        return c[0] >= c[1];
    }

    /** {current, max} for whichever chargeable item is inside. */
    public static int[] charge(ItemStack stack) {
        // Any stack that is not a compass is read as a gear, so this should only see chargeable
        // stacks, which isItemValid enforces for the ITEM slot.
        return stack.getItem() instanceof CoreCompassItem
                ? new int[] { CoreCompassItem.charges(stack), CoreCompassItem.MAX_CHARGES }
                : new int[] { ResonantGear.charge(stack), ResonantGear.MAX_CHARGE };
    }

    // --- interaction ---------------------------------------------------------------

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // Acts only when this block's entity is present; otherwise PASS leaves the click to other
        // handling.
        if (level.getBlockEntity(pos) instanceof Entity be) {
            if (!level.isClientSide) {
                player.openMenu(new SimpleMenuProvider(
                        (id, inv, p) -> new ResonatorMenu(id, inv, be),
                        getName()), pos);
            }
            // The menu opens only on the server, and the result reflects which side handled the
            // click.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return InteractionResult.PASS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Same-block state changes, such as toggling LIT, keep the contents; only replacing the
        // block with a different block drops both slots.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof Entity be) {
            for (int i = 0; i < be.items.getSlots(); i++) {
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), be.items.getStackInSlot(i));
            }
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (state.getValue(LIT)) {
            // Particles start at a random point just above the top face and drift upward.
            level.addParticle(ParticleTypes.REVERSE_PORTAL,
                    pos.getX() + random.nextDouble(), pos.getY() + 1.05, pos.getZ() + random.nextDouble(),
                    0, 0.04, 0);
        }
    }

    /** ITEM slot takes only chargeables; SHARDS takes only shards. */
    public static net.neoforged.neoforge.items.ItemStackHandler newItems(Runnable onChange) {
        // Two slots, indexed by ITEM and SHARDS.
        return new net.neoforged.neoforge.items.ItemStackHandler(2) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return slot == ITEM ? chargeable(stack) : isShard(stack);
            }

            @Override
            public int getSlotLimit(int slot) {
                // The ITEM slot holds a single item, so only one thing charges at a time; the
                // shard slot holds a full stack of 64.
                return slot == ITEM ? 1 : 64;
            }

            @Override
            protected void onContentsChanged(int slot) {
                // In Entity this callback is setChanged, so any slot edit marks the block entity
                // as needing a save.
                onChange.run();
            }
        };
    }

    public static class Entity extends BlockEntity {
        /**
         * Uses the same setChanged hook, so changes in stored energy are also persisted.
         */
        public final MachineEnergy energy = new MachineEnergy(ENERGY_CAPACITY, MAX_INPUT, this::setChanged);
        public final net.neoforged.neoforge.items.ItemStackHandler items = newItems(this::setChanged);
        /** Automation face: inserts freely; extracts only the charged item, once it's full. */
        public final net.neoforged.neoforge.items.IItemHandler automation = new net.neoforged.neoforge.items.IItemHandler() {
            @Override
            public int getSlots() {
                return 2;
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                return items.getStackInSlot(slot);
            }

            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                return items.insertItem(slot, stack, simulate);
            }

            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                ItemStack it = items.getStackInSlot(ITEM);
                // Extraction from the SHARDS slot always returns empty, and the item only comes
                // out once its charge equals its max.
                return slot == ITEM && !it.isEmpty() && full(it)
                        ? items.extractItem(ITEM, amount, simulate) : ItemStack.EMPTY;
            }

            @Override
            public int getSlotLimit(int slot) {
                return items.getSlotLimit(slot);
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return items.isItemValid(slot, stack);
            }
        };
        /**
         * Energy drawn so far toward the current charge, kept between 0 and CHARGE_ENERGY.
         */
        int progress;
        /**
         * The ITEM stack seen on the previous tick, compared by object identity rather than by
         * contents.
         */
        @Nullable
        private ItemStack lastItem;

        public Entity(BlockPos pos, BlockState state) {
            super(ModBlocks.CORE_RESONATOR_ENTITY.get(), pos, state);
        }

        void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
            ItemStack item = items.getStackInSlot(ITEM);
            // Charging needs an item that is not yet full and at least one shard in the SHARDS
            // slot.
            boolean charging = !item.isEmpty() && !full(item) && !items.getStackInSlot(SHARDS).isEmpty();
            boolean working = false;

            // Removing or swapping the item mid-charge voids the progress, so a fresh item does not
            // inherit a half-done charge.
            if (!charging && progress > 0 && item.isEmpty())
                progress = 0;
            // A different stack object resets progress. lastItem is null after loading, so
            // progress restored from NBT survives the first tick.
            if (lastItem != null && item != lastItem)
                progress = 0;
            lastItem = item;

            // Ticks with an empty buffer draw nothing and leave progress untouched.
            if (charging && energy.getEnergyStored() > 0) {
                // For example, at progress 19,900 this requests min(400, 100) = 100, so progress
                // lands exactly on 20,000.
                int draw = energy.consume(Math.min(DRAW_PER_TICK, CHARGE_ENERGY - progress));
                progress += draw;
                // Only an actual draw counts as working, so a tick where consume returns 0 turns
                // LIT off.
                working = draw > 0;
                // On completion, progress is reset, one shard is taken, and charge is added
                // directly to the stack in the slot.
                if (progress >= CHARGE_ENERGY) {
                    progress = 0;
                    items.extractItem(SHARDS, 1, false);
                    if (item.getItem() instanceof CoreCompassItem) {
                        CoreCompassItem.addCharges(item, 1);
                    } else {
                        ResonantGear.addCharge(item, GEAR_CHARGE);
                    }
                    level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1f, 1.5f);
                }
                // Progress changed on this tick, so the entity must be saved even if no charge
                // completed.
                setChanged();
            }
            // The block state is written only when LIT actually differs, which avoids a block
            // update on every tick.
            if (state.getValue(LIT) != working)
                level.setBlock(pos, state.setValue(LIT, working), Block.UPDATE_ALL);
        }

        public int progress() {
            return progress;
        }

        @Override
        protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            super.saveAdditional(tag, registries);
            // The saved keys are Items, Progress and Energy; loadAdditional reads these same names
            // back.
            tag.put("Items", items.serializeNBT(registries));
            tag.putInt("Progress", progress);
            tag.put("Energy", energy.serializeNBT(registries));
        }

        @Override
        protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            super.loadAdditional(tag, registries);
            // Without an Items key, the data is read from the older Compass and Shards keys.
            if (tag.contains("Items")) {
                items.deserializeNBT(registries, tag.getCompound("Items"));
            } else {
                // Older save: fold the loose compass tag and shard count into the slots.
                if (tag.contains("Compass"))
                    items.setStackInSlot(ITEM, ItemStack.parseOptional(registries, tag.getCompound("Compass")));
                // getInt returns 0 when the key is absent, so no shard stack is created.
                int shards = tag.getInt("Shards");
                if (shards > 0)
                    items.setStackInSlot(SHARDS, new ItemStack(BuiltInRegistries.ITEM.get(CORE_SHARD), shards));
            }
            // A missing Progress key loads as 0.
            progress = tag.getInt("Progress");
            // Without an Energy key, the buffer keeps whatever it held before loading.
            if (tag.contains("Energy"))
                energy.deserializeNBT(registries, tag.get("Energy"));
        }
    }
}
