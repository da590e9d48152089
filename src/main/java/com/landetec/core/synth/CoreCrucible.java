package com.landetec.core.synth;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;

import java.util.UUID;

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
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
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
 * Crucible block: copies a studied, crucible-grade item without power. Core dust and shards melt
 * into its melt pool while the block below is hot; each copy takes twice the item's matter from
 * the pool, and hotter sources copy faster.
 */
public class CoreCrucible extends BaseEntityBlock {
    public static final MapCodec<CoreCrucible> CODEC = simpleCodec(CoreCrucible::new);

    /** The melt pool holds this many mB. */
    public static final int POOL = 1000;
    /** mB of melt from one Core dust or one Core shard. */
    public static final int DUST_MELT = 250;
    public static final int SHARD_MELT = 60;
    private static final int EJECT_EVERY = 10;

    /** Slot layout: 0 template (one sample), 1 fuel, 2 output. */
    public static final int TEMPLATE = 0;
    public static final int FUEL = 1;
    public static final int OUTPUT = 2;

    // ===== State: the screen's two status lines. =====
    public static final int IDLE = 0;
    public static final int WORKING = 1;
    /** The template is not crucible-grade: it needs the Synthesizer. */
    public static final int CANNOT = 2;
    /** The owner has not studied the template yet. */
    public static final int UNKNOWN = 3;
    /** Nothing hot below. */
    public static final int COLD = 4;
    /** Ready but waiting: too little melt, or no room in the output. */
    public static final int WARNING = 5;

    public CoreCrucible(BlockBehaviour.Properties properties) {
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

    /** mB of melt one item of this stack gives; 0 for anything that is not fuel. */
    public static int fuelValue(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id.equals(ModSynthesis.CORE_DUST) ? DUST_MELT : id.equals(ModSynthesis.CORE_SHARD) ? SHARD_MELT : 0;
    }

    /**
     * Heat of the block below, times ten: a lit campfire 5, magma or lava 10, a blaze burner
     * twice that, and a superheated one four times.
     */
    static int heat10(BlockState below) {
        if (below.hasProperty(BlazeBurnerBlock.HEAT_LEVEL)) {
            return switch (below.getValue(BlazeBurnerBlock.HEAT_LEVEL)) {
                case SEETHING -> 40;
                case KINDLED, FADING -> 20;
                default -> 0;
            };
        }
        if (below.is(Blocks.MAGMA_BLOCK) || below.is(Blocks.LAVA)) return 10;
        return below.getBlock() instanceof CampfireBlock && below.getValue(CampfireBlock.LIT) ? 5 : 0;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new Entity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide ? null : createTickerHelper(type, ModSynthesis.CRUCIBLE_ENTITY.get(),
                (lvl, pos, st, be) -> be.serverTick((ServerLevel) lvl, pos, st));
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The placer owns the crucible: only what the owner's team has studied can be copied.
        if (placer instanceof Player player && level.getBlockEntity(pos) instanceof Entity be) {
            be.owner = player.getUUID();
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (level.getBlockEntity(pos) instanceof Entity be) {
            if (!level.isClientSide) {
                // A crucible without an owner is claimed by whoever opens it.
                if (be.owner == null) {
                    be.owner = player.getUUID();
                    be.setChanged();
                }
                player.openMenu(new SimpleMenuProvider(
                        (id, inv, p) -> new CrucibleMenu(id, inv, be), getName()), pos);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return InteractionResult.PASS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Only a real replacement drops the contents; the melt is lost with the block.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof Entity be) {
            for (int i = 0; i < be.items.getSlots(); i++) {
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), be.items.getStackInSlot(i));
            }
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    public static class Entity extends BlockEntity {
        public final ItemStackHandler items = new ItemStackHandler(3) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return switch (slot) {
                    case TEMPLATE -> CoreAnalyzer.isSample(stack);
                    case FUEL -> fuelValue(stack) > 0;
                    default -> true;
                };
            }

            @Override
            public int getSlotLimit(int slot) {
                return slot == TEMPLATE ? 1 : 64;
            }

            @Override
            protected void onContentsChanged(int slot) {
                // A new template starts its copy from the beginning.
                if (slot == TEMPLATE) progress = 0;
                setChanged();
            }
        };
        /** Pipes/ducts: template and fuel in, output out. */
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
                return slot == OUTPUT ? stack : items.insertItem(slot, stack, simulate);
            }

            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                return slot == OUTPUT ? items.extractItem(slot, amount, simulate) : ItemStack.EMPTY;
            }

            @Override
            public int getSlotLimit(int slot) {
                return items.getSlotLimit(slot);
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return slot != OUTPUT && items.isItemValid(slot, stack);
            }
        };
        /** Whose studies count. Null = unowned: every template reads as unknown. */
        @Nullable
        UUID owner;
        /** Melt in the pool, mB. */
        int matter;
        /** Ticks into the current copy. */
        int progress;
        /** Not saved; recomputed every server tick. */
        int state;
        int heat10;

        public Entity(BlockPos pos, BlockState state) {
            super(ModSynthesis.CRUCIBLE_ENTITY.get(), pos, state);
        }

        // --- View contract for CrucibleMenu.

        public int state() {
            return state;
        }

        public int matter() {
            return matter;
        }

        public int progress() {
            return progress;
        }

        /**
         * Ticks per copy: 200 over magma or lava, half that over a blaze burner, never under
         * MIN_TICKS; 0 while cold.
         */
        public int total() {
            return heat10 <= 0 ? 0 : Math.max(CoreSynthesizer.MIN_TICKS, CoreSynthesizer.MAX_TICKS * 10 / heat10);
        }

        public int heat10() {
            return heat10;
        }

        void serverTick(ServerLevel level, BlockPos pos, BlockState blockState) {
            heat10 = CoreCrucible.heat10(level.getBlockState(pos.below()));
            // While hot, one fuel item melts per tick as long as its melt fits in the pool.
            int melt = fuelValue(items.getStackInSlot(FUEL));
            if (heat10 > 0 && melt > 0 && matter + melt <= POOL) {
                items.extractItem(FUEL, 1, false);
                matter += melt;
            }
            ItemStack template = items.getStackInSlot(TEMPLATE);
            SynthesisCost cost = template.isEmpty() ? null : SynthesisMatrixItem.cost(template.getItem());
            ItemStack copy = cost == null ? ItemStack.EMPTY : new ItemStack(template.getItem(), cost.count());
            // Precedence: no template is idle, then CANNOT, UNKNOWN, COLD, WARNING.
            if (template.isEmpty()) {
                state = IDLE;
            } else if (cost == null || !cost.crucible()) {
                state = CANNOT;
            } else if (owner == null || !SynthesisKnowledge.get(level.getServer()).knows(owner, template.getItem())) {
                state = UNKNOWN;
            } else if (heat10 <= 0) {
                state = COLD;
            } else if (matter < cost.matter() * 2 || !items.insertItem(OUTPUT, copy, true).isEmpty()) {
                state = WARNING;
            } else {
                state = WORKING;
            }
            // Progress pauses in every other state and is kept until the template changes.
            if (state == WORKING) {
                progress++;
                if (progress >= total()) {
                    progress = 0;
                    matter -= cost.matter() * 2;
                    items.insertItem(OUTPUT, copy, false);
                    level.playSound(null, pos, SoundEvents.BUCKET_EMPTY_LAVA, SoundSource.BLOCKS, 0.6f, 1.3f);
                    level.sendParticles(ParticleTypes.LAVA, pos.getX() + 0.5, pos.getY() + 1.0,
                            pos.getZ() + 0.5, 6, 0.2, 0.05, 0.2, 0.0);
                }
                setChanged();
            }
            if (level.getGameTime() % EJECT_EVERY == 0L) CoreSynthesizer.eject(level, pos, items, OUTPUT);
            boolean lit = state == WORKING;
            if (blockState.getValue(CoreSynthesizer.LIT) != lit) {
                level.setBlock(pos, blockState.setValue(CoreSynthesizer.LIT, lit), Block.UPDATE_ALL);
            }
        }

        @Override
        protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            super.saveAdditional(tag, registries);
            tag.put("Items", items.serializeNBT(registries));
            if (owner != null) tag.putUUID("Owner", owner);
            tag.putInt("Matter", matter);
            tag.putInt("Progress", progress);
        }

        @Override
        protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            super.loadAdditional(tag, registries);
            if (tag.contains("Items")) items.deserializeNBT(registries, tag.getCompound("Items"));
            owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
            matter = tag.getInt("Matter");
            // Read after the items, whose template slot resets progress as it loads.
            progress = tag.getInt("Progress");
        }
    }
}
