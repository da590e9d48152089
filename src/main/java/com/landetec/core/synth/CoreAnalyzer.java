/*
 * A Create kinetic block, turned by a shaft from below, spends item samples and records in
 * SynthesisKnowledge that its owner has learned an item once enough samples of it are studied. The
 * block handles placement, GUI opening with owner claiming, dropping its contents when broken, and
 * particles while lit. The nested Entity holds a two-slot inventory, the owner UUID, per-item
 * progress and a shard budget. On each server tick, serverTick picks one status code, and only
 * while WORKING does it add the rpm to work, spending a sample, and sometimes a shard, each time
 * the threshold is reached. The status and accessors feed AnalyzerMenu, and write and read persist
 * everything except the status, which the next tick recomputes.
 */
package com.landetec.core.synth;

import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.block.IBE;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/** Kinetic analyzer: studying samples teaches the owner how to synthesize them. */
public class CoreAnalyzer extends KineticBlock implements IBE<CoreAnalyzer.Entity> {
    /**
     * Slot indices shared with AnalyzerMenu: SAMPLE holds the item being studied and SHARD holds
     * core shards.
     */
    public static final int SAMPLE = 0;
    public static final int SHARD = 1;
    /** Ticks to study a single sample at BASE_RPM. */
    public static final int STUDY_TICKS = 30;
    /** One shard covers four samples. */
    public static final int SAMPLES_PER_SHARD = 4;
    /** Reference speed for STUDY_TICKS. */
    public static final int BASE_RPM = 64;

    public static final double STRESS = 4.0D;
    /** Work accumulates per rpm per tick against this threshold. */
    static final int WORK = STUDY_TICKS * BASE_RPM;

    // ===== State: the screen's hint source. =====
    public static final int IDLE = 0;
    public static final int WORKING = 1;
    /** The item has no pattern value: there is nothing to study. */
    public static final int CANNOT = 2;
    /**
     * KNOWN is also set directly on the tick a study completes.
     */
    public static final int KNOWN = 3;
    /**
     * NO_SHARDS needs both an empty budget and no shard in the SHARD slot, so a positive budget
     * keeps work going while the slot is empty.
     */
    public static final int NO_SHARDS = 4;
    /**
     * NO_POWER is checked after every other blocker, so a missing shard is reported ahead of a
     * stopped shaft.
     */
    public static final int NO_POWER = 5;

    public CoreAnalyzer(BlockBehaviour.Properties properties) {
        super(properties);
        // The block starts unlit, and it uses the LIT property declared on CoreSynthesizer, which
        // createBlockStateDefinition also registers here.
        registerDefaultState(stateDefinition.any().setValue(CoreSynthesizer.LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(CoreSynthesizer.LIT);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return Direction.Axis.Y;
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // Combined with the Y axis, only the bottom face takes a shaft, so the analyzer must be
        // driven from below.
        return face == Direction.DOWN;
    }

    @Override
    protected boolean areStatesKineticallyEquivalent(BlockState oldState, BlockState newState) {
        // Any two states of this block count as kinetically equivalent, so flipping LIT is not
        // treated as a kinetic change.
        return oldState.is(newState.getBlock());
    }

    @Override
    public Class<Entity> getBlockEntityClass() {
        return Entity.class;
    }

    @Override
    public BlockEntityType<? extends Entity> getBlockEntityType() {
        return ModSynthesis.ANALYZER_ENTITY.get();
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable net.minecraft.world.entity.LivingEntity placer,
            ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The placer owns the analyzer: every hint and study is gated on this UUID.
        if (placer instanceof Player player && level.getBlockEntity(pos) instanceof Entity be) {
            be.owner = player.getUUID();
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (level.getBlockEntity(pos) instanceof Entity be) {
            // The ownership claim and menu opening run only on the server, and the client just
            // reports success.
            if (!level.isClientSide) {
                // An analyzer without an owner is claimed by whoever opens the GUI.
                if (be.owner == null) {
                    be.owner = player.getUUID();
                    be.setChanged();
                }
                // The menu binds to this block entity on the server, and pos goes into the open
                // buffer, which the client constructor of AnalyzerMenu reads back.
                player.openMenu(new SimpleMenuProvider((id, inv, p) -> new AnalyzerMenu(id, inv, be), getName()), pos);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return InteractionResult.PASS;
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Contents drop only when the block is replaced by a different block, so a state-only
        // change such as LIT flipping keeps the inventory.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof Entity be) {
            for (var i = 0; i < be.items.getSlots(); i++) {
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), be.items.getStackInSlot(i));
            }
            // Slots are cleared after dropping so the stacks cannot be dropped a second time.
            // SAMPLE and SHARD are the two-slot handler's only slots.
            be.items.setStackInSlot(SAMPLE, ItemStack.EMPTY);
            be.items.setStackInSlot(SHARD, ItemStack.EMPTY);
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    /** Particles only while LIT. */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (!state.getValue(CoreSynthesizer.LIT)) {
            return;
        }
        level.addParticle(net.minecraft.core.particles.ParticleTypes.ENCHANT,
                pos.getX() + 0.5D, pos.getY() + 1.2D, pos.getZ() + 0.5D,
                (random.nextDouble() - 0.5D) * 1.2D, -0.4D, (random.nextDouble() - 0.5D) * 1.2D);
        // About one tick in three also emits a slow rising end-rod particle just above the top.
        if (random.nextInt(3) == 0) {
            level.addParticle(net.minecraft.core.particles.ParticleTypes.END_ROD,
                    pos.getX() + 0.5D, pos.getY() + 0.95D, pos.getZ() + 0.5D, 0.0D, 0.02D, 0.0D);
        }
    }

    static boolean isSample(ItemStack stack) {
        // An item is a sample exactly when SynthesisMatrixItem has a cost for it, and the same
        // lookup decides CANNOT in serverTick.
        return SynthesisMatrixItem.cost(stack.getItem()) != null;
    }

    static boolean isShard(ItemStack stack) {
        // Shards are matched by registry id against ModSynthesis.CORE_SHARD.
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(ModSynthesis.CORE_SHARD);
    }

    public static class Entity extends KineticBlockEntity {
        /** Slot contract = menu handoff points. */
        public final ItemStackHandler items = new ItemStackHandler(2) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                // The SHARD slot takes only shards, and the other slot, SAMPLE, takes only
                // samples.
                return slot == SHARD ? isShard(stack) : isSample(stack);
            }

            @Override
            protected void onContentsChanged(int slot) {
                setChanged();
            }
        };
        /** Automation view: insertion is allowed, extraction is refused. */
        public final IItemHandler automation;
        /** Study ownership. Null = unowned: the analyzer stays idle. */
        @Nullable
        UUID owner;

        // --- Study progress for the current sample item.

        @Nullable
        ResourceLocation studying;
        /**
         * Count of samples spent on the item in studying, reset to 0 when a different item starts
         * or a study completes.
         */
        int studied;
        /** One shard commits to four samples: hitting zero consumes one and refills. */
        int shardBudget;
        /** Accumulated work units toward WORK. */
        int work;
        /**
         * The current status code, which is not saved and is recomputed every server tick.
         */
        int state;

        public Entity(net.minecraft.world.level.block.entity.BlockEntityType<?> type, BlockPos pos, BlockState state) {
            super(type, pos, state);
            // Reads, inserts and validity checks pass through to items, so the slot rules still
            // apply to automation, while extractItem always returns empty.
            automation = new IItemHandler() {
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
                    return items.insertItem(slot, stack, simulate);
                }

                @Override
                public ItemStack extractItem(int slot, int amount, boolean simulate) {
                    return ItemStack.EMPTY;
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
        }

        @Override
        public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
            // no extra behaviours
        }

        // --- View contract for AnalyzerMenu.

        @Nullable
        public UUID owner() {
            return owner;
        }

        /** Sets the owner and marks the entity dirty. */
        public void setOwner(@Nullable UUID owner) {
            this.owner = owner;
            setChanged();
        }

        /** Samples already studied for the current sample item; 0 when the slot holds a different
         *  item than the one in progress. */
        public int studied() {
            var sample = items.getStackInSlot(SAMPLE);
            // Matching against studying makes a swapped-in item show 0, even though studied keeps
            // the old count until the next WORKING tick resets it.
            return !sample.isEmpty() && BuiltInRegistries.ITEM.getKey(sample.getItem()).equals(studying) ? studied : 0;
        }

        public int needed() {
            var cost = SynthesisMatrixItem.cost(items.getStackInSlot(SAMPLE).getItem());
            // An item with no cost reports 0 samples needed.
            return cost == null ? 0 : cost.samplesNeeded();
        }

        public int state() {
            return state;
        }

        public int shardBudget() {
            return shardBudget;
        }

        public int work() {
            return work;
        }

        public int rpm() {
            // Speed is signed by direction, and its rounded absolute value makes both directions
            // count alike; for example, -47.6 becomes 48.
            return Math.round(Math.abs(getSpeed()));
        }

        /** Direct budget credit, in samples. */
        public void addShardBudget(int samples) {
            // Credits are counted in samples, not shards, and nothing caps the total at
            // SAMPLES_PER_SHARD.
            shardBudget += samples;
            setChanged();
        }

        @Override
        public void tick() {
            super.tick();
            // Study advances only on the server, and on the client the tick runs just the kinetic
            // base logic.
            if (level instanceof ServerLevel server) {
                serverTick(server);
            }
        }

        private void serverTick(ServerLevel level) {
            var pos = getBlockPos();
            var blockState = getBlockState();
            var sample = items.getStackInSlot(SAMPLE);
            var item = sample.getItem();
            // The cost is looked up once per tick and reused for the pitch and completion checks,
            // which run only in WORKING, where it is non-null.
            var cost = sample.isEmpty() ? null : SynthesisMatrixItem.cost(item);
            var before = state;

            // Precedence: no sample or no owner is idle, then CANNOT, KNOWN, NO_SHARDS, NO_POWER.
            if (sample.isEmpty() || owner == null) {
                state = IDLE;
            } else if (cost == null) {
                state = CANNOT;
            } else if (SynthesisKnowledge.get(level.getServer()).knows(owner, item)) {
                state = KNOWN;
            } else if (shardBudget <= 0 && !isShard(items.getStackInSlot(SHARD))) {
                state = NO_SHARDS;
            } else if (rpm() <= 0) {
                state = NO_POWER;
            } else {
                state = WORKING;
            }

            if (state == WORKING) {
                var id = BuiltInRegistries.ITEM.getKey(item);
                // Sample swap blanks the progress: partial work does not transfer.
                if (!id.equals(studying)) {
                    studying = id;
                    studied = 0;
                    work = 0;
                }
                // At 64 rpm, work rises by 64 per tick and reaches the 1920 threshold (30 x 64)
                // after 30 ticks; at 128 rpm this takes 15 ticks, and at 16 rpm 120 ticks.
                work += rpm();
                if (work >= WORK) {
                    // Work past the threshold is dropped, not carried over to the next sample.
                    work = 0;
                    // A shard is pulled only when the budget is empty: at budget 0 one shard is
                    // taken and the budget set to 4, this sample lowers it to 3, and the next
                    // three samples need no shard.
                    if (shardBudget <= 0) {
                        items.extractItem(SHARD, 1, false);
                        shardBudget = SAMPLES_PER_SHARD;
                    }
                    shardBudget--;
                    items.extractItem(SAMPLE, 1, false); // the sample is spent, not returned
                    // With 8 samples needed, the 4th sample plays at pitch 0.8 + 0.6 x 4 / 8 =
                    // 1.1, and the last at 1.4.
                    studied++;
                    // Per-sample feedback: pitch rises with progress.
                    level.playSound(null, pos, net.minecraft.sounds.SoundEvents.AMETHYST_CLUSTER_HIT,
                            net.minecraft.sounds.SoundSource.BLOCKS, 0.6F,
                            0.8F + 0.6F * studied / cost.samplesNeeded());
                    level.sendParticles(net.minecraft.core.particles.ParticleTypes.WAX_OFF,
                            pos.getX() + 0.5D, pos.getY() + 1.05D, pos.getZ() + 0.5D,
                            6, 0.2D, 0.05D, 0.2D, 0.05D);
                    // On completion, the spent samples are not returned, and the progress fields
                    // are cleared below.
                    if (studied >= cost.samplesNeeded()) {
                        // Knowledge is stored server-wide, so it outlives the machine.
                        SynthesisKnowledge.get(level.getServer()).learn(level.getServer(), owner, item);
                        level.playSound(null, pos, net.minecraft.sounds.SoundEvents.BEACON_POWER_SELECT,
                                net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 1.5F);
                        level.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
                                pos.getX() + 0.5D, pos.getY() + 1.2D, pos.getZ() + 0.5D, 30, 0.3D, 0.4D, 0.3D, 0.08D);
                        // Clearing studying means the next sample of any item starts from zero.
                        studying = null;
                        studied = 0;
                        state = KNOWN; // anything else waits for the next tick's sample decision
                    }
                }
                // A WORKING tick always changes work, so it always marks the entity changed.
                setChanged();
            }

            // LIT follows WORKING alone, and setBlock runs only when the value differs, so there
            // is no block update on every tick.
            var lit = state == WORKING;
            if (blockState.getValue(CoreSynthesizer.LIT) != lit) {
                level.setBlock(pos, blockState.setValue(CoreSynthesizer.LIT, lit), Block.UPDATE_ALL);
            }
            // A status change on a tick without work, such as WORKING to NO_POWER, still marks the
            // entity changed.
            if (before != state) {
                setChanged();
            }
        }

        @Override
        public void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
            super.write(tag, registries, clientPacket);
            tag.put("Items", items.serializeNBT(registries));
            // The owner and studying are written only when set, and read treats their absence as
            // null, so both round-trip.
            if (owner != null) {
                tag.putUUID("Owner", owner);
            }
            if (studying != null) {
                tag.putString("Studying", studying.toString());
            }
            tag.putInt("Studied", studied);
            tag.putInt("ShardBudget", shardBudget);
            tag.putInt("Work", work);
        }

        @Override
        protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
            super.read(tag, registries, clientPacket);
            // The inventory is left as it is when the tag has no Items entry.
            if (tag.contains("Items")) {
                items.deserializeNBT(registries, tag.getCompound("Items"));
            }
            owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
            // tryParse gives null for an unparsable string, which reads as no study in progress.
            studying = tag.contains("Studying") ? ResourceLocation.tryParse(tag.getString("Studying")) : null;
            // Missing int keys read as 0, so a tag without them starts with no progress, budget or
            // work.
            studied = tag.getInt("Studied");
            shardBudget = tag.getInt("ShardBudget");
            work = tag.getInt("Work");
        }
    }
}
