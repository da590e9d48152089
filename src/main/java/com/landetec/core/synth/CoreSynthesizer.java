/*
 * Runs a machine that turns stored matter fluid into the item recorded on the matrix in slot 0. On
 * each server tick the entity rebuilds a Plan from the matrix, the fluid's aspect and the
 * installed modules through the static plan method. If the fluid, catalyst and output room allow
 * it, the entity then draws a slice of energy into progress. When progress reaches the plan's
 * energy, it drains the matter, spends one catalyst, inserts the product and grants matrix XP.
 * Every tenth game tick the output is pushed to neighbours, and the LIT state, set only while
 * energy is drawn, drives client particles.
 */
package com.landetec.core.synth;

import com.landetec.core.MachineEnergy;
import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Synthesizer block: turns matter fluid from its tank into the item recorded on the matrix,
 * drawing energy over the cycle and spending the matter and any catalyst on completion.
 * Speed, economy and parallel modules adjust the plan; the output is pushed to neighbours.
 */
public class CoreSynthesizer extends BaseEntityBlock {

    public static final MapCodec<CoreSynthesizer> CODEC = simpleCodec(CoreSynthesizer::new);
    /**
     * True only on ticks where energy was actually drawn; animateTick reads it on the client to
     * show particles.
     */
    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    /**
     * Capacity of the matter tank; the tank only accepts fluids that ModSynthesis.isMatter
     * approves.
     */
    public static final int TANK = 16_000;
    public static final int ENERGY_CAPACITY = 2_000_000;
    /**
     * Per-transfer input limit handed to MachineEnergy alongside the capacity.
     */
    private static final int MAX_INPUT = 50_000;
    /**
     * Lower and upper clamps (with MAX_TICKS) on the base duration that plan derives from the
     * recipe's matter.
     */
    static final int MIN_TICKS = 20;
    private static final int EJECT_EVERY = 10;

    /**
     * Slot layout: 0 matrix, 1 catalyst, 2 output, then module slots 3, 4 and 5 up to SLOTS.
     */
    public static final int MATRIX = 0;
    public static final int CATALYST = 1;
    public static final int OUTPUT = 2;
    public static final int MODULE_FIRST = 3;
    public static final int SLOTS = 6;
    static final int MAX_TICKS = 200;

    /** One cycle's plan: fluid drained, FE drawn, items made, duration, and whether the fluid is unusable. */
    public record Plan(int matter, int energy, int count, int ticks, boolean blocked) {
    }

    public CoreSynthesizer(BlockBehaviour.Properties properties) {
        super(properties);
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
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is given on the client, so the lambda only ever receives a server level and
        // the cast holds.
        return level.isClientSide ? null : createTickerHelper(type, ModSynthesis.SYNTHESIZER_ENTITY.get(),
                (lvl, pos, st, be) -> be.serverTick((ServerLevel) lvl, pos, st));
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Only held items with a fluid handler are tried, and success needs an actual fill or
        // empty against the tank.
        if (level.getBlockEntity(pos) instanceof Entity be
                && FluidUtil.getFluidHandler(stack).isPresent()
                && FluidUtil.interactWithFluidHandler(player, hand, be.tank)) {
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Anything else falls through, which lets an empty-handed or non-fluid use reach
        // useWithoutItem and open the menu.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (level.getBlockEntity(pos) instanceof Entity be) {
            if (!level.isClientSide) {
                player.openMenu(new SimpleMenuProvider(
                        (id, inv, p) -> new SynthesizerMenu(id, inv, be), getName()), pos);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return InteractionResult.PASS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Same-block replacements, such as the LIT toggle in serverTick, keep the entity, so
        // contents are only dropped when the block really changes.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof Entity be) {
            for (int i = 0; i < be.items.getSlots(); i++) {
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), be.items.getStackInSlot(i));
            }
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Client-only effects; one in four calls also adds an end rod particle above the centre.
        if (!state.getValue(LIT)) return;
        level.addParticle(ParticleTypes.REVERSE_PORTAL,
                pos.getX() + 0.2 + random.nextDouble() * 0.6, pos.getY() + 1.05,
                pos.getZ() + 0.2 + random.nextDouble() * 0.6, 0, 0.06, 0);
        if (random.nextInt(4) == 0) {
            level.addParticle(ParticleTypes.END_ROD,
                    pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5, 0, 0.03, 0);
        }
    }

    /** Computes one cycle: matter per item scaled by matrix mastery and economy modules, energy scaled by
     * speed and economy modules, a batch of one plus the parallel modules unless a catalyst is needed,
     * and the duration shortened by mastery and speed modules. */
    public static Plan plan(SynthesisCost cost, int level, @Nullable SynthesisAspect aspect, int speed, int economy, int parallel) {
        // Matter per item falls by a quarter per economy module, e.g. 100 base at factor 1 with
        // two economy modules gives 56.25, rounded to 56, and never below 1.
        double matter = cost.matterFrom(aspect) * SynthesisMatrixItem.matterFactor(level) * Math.pow(0.75, economy);
        int matterPer = Math.max(1, (int) Math.round(matter));
        // Each speed module multiplies energy by 1.5 and each economy module by 2; e.g. 1000 FE
        // with one of each gives 3000 FE per item.
        double energy = cost.energy() * Math.pow(1.5, speed) * Math.pow(2.0, economy);
        // Catalyst recipes never run in parallel.
        int plannedParallel = cost.catalyst().isPresent() ? 1 : 1 + parallel;
        // Batches get a 20% energy discount.
        if (plannedParallel > 1) energy *= 0.8;
        // Duration uses the recipe's raw matter, not the aspect-adjusted amount: 400 matter gives
        // 100 ticks, 40 is raised to 20 and 1000 is cut to 200.
        int baseTicks = Math.max(MIN_TICKS, Math.min(MAX_TICKS, cost.matter() / 4));
        // Each speed module halves the time, floored at 5 ticks; with a time factor of 1, two
        // speed modules turn 100 ticks into 25.
        int ticks = Math.max(5, (int) Math.round(baseTicks * SynthesisMatrixItem.timeFactor(level) / Math.pow(2.0, speed)));
        // Energy is for the whole batch: 3000 FE per item with two parallel modules gives 3000 ×
        // 0.8 × 3 = 7200, capped at Integer.MAX_VALUE for the record.
        long totalEnergy = Math.max(1L, Math.round(energy * plannedParallel));
        return new Plan(matterPer * plannedParallel, (int) Math.min(Integer.MAX_VALUE, totalEnergy),
                cost.count() * plannedParallel, ticks, !cost.accepts(aspect));
    }

    /**
     * Offers the slot's stack to each of the six neighbours in turn, re-reading the slot so each
     * side only sees what earlier sides left, and stops once it is empty.
     */
    static void eject(ServerLevel level, BlockPos pos, ItemStackHandler items, int slot) {
        for (Direction dir : Direction.values()) {
            ItemStack stack = items.getStackInSlot(slot);
            if (stack.isEmpty()) return;
            IItemHandler target = level.getCapability(Capabilities.ItemHandler.BLOCK, pos.relative(dir), dir.getOpposite());
            if (target == null) continue;
            // Never push into other synthesis machines.
            BlockEntity other = level.getBlockEntity(pos.relative(dir));
            if (other instanceof Entity || other instanceof CoreIncubator.Entity
                    || other instanceof CoreCrucible.Entity || other instanceof CoreAnalyzer.Entity) continue;
            // A copy is offered so the slot is only changed through setStackInSlot, which also
            // fires the handler's change callback and marks the entity dirty.
            ItemStack rest = ItemHandlerHelper.insertItemStacked(target, stack.copy(), false);
            if (rest.getCount() != stack.getCount()) items.setStackInSlot(slot, rest);
        }
    }

    public static class Entity extends BlockEntity {
        /**
         * Energy changes mark the entity dirty through the callback so the stored value is saved.
         */
        public final MachineEnergy energy = new MachineEnergy(ENERGY_CAPACITY, MAX_INPUT, this::setChanged);
        public final FluidTank tank = new FluidTank(TANK, ModSynthesis::isMatter) {
            @Override
            protected void onContentsChanged() {
                setChanged();
            }
        };
        /**
         * Slot rules follow the layout constants; any index past OUTPUT is treated as a module
         * slot.
         */
        public final ItemStackHandler items = new ItemStackHandler(SLOTS) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return switch (slot) {
                    case MATRIX -> stack.getItem() instanceof SynthesisMatrixItem;
                    // Catalyst validity depends on the matrix currently inserted, so the slot
                    // accepts nothing when the recorded item needs no catalyst or there is no
                    // matrix.
                    case CATALYST -> isCatalyst(stack);
                    case OUTPUT -> true;
                    default -> stack.getItem() instanceof SynthesizerModuleItem;
                };
            }

            // Matrix and module slots hold one item each; catalyst and output stack to 64.
            @Override
            public int getSlotLimit(int slot) {
                return slot == MATRIX ? 1 : slot < MODULE_FIRST ? 64 : 1;
            }

            @Override
            protected void onContentsChanged(int slot) {
                // Swapping or removing the matrix discards accumulated energy, so a new recipe
                // never inherits another's progress.
                if (slot == MATRIX) progress = 0;
                setChanged();
            }
        };
        /** Pipes/ducts: output out, matrix/catalyst/modules in. */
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
                // Automation can never fill the output slot, and the handler's filters still apply
                // to the other slots.
                return slot == OUTPUT ? stack : items.insertItem(slot, stack, simulate);
            }

            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                // Only the product can be pulled out; matrix, catalyst and modules stay put.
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

        /**
         * Energy, in FE, already put into the current cycle; it is compared with the plan's energy
         * total, not with ticks, and is saved under "Progress".
         */
        int progress;
        @Nullable
        Plan plan; // plan computed on the last server tick

        public Entity(BlockPos pos, BlockState state) {
            super(ModSynthesis.SYNTHESIZER_ENTITY.get(), pos, state);
        }

        /**
         * Counts module slots holding a module of the given kind; each slot holds at most one, so
         * the count per kind is 0 to 3.
         */
        int modules(SynthesizerModuleItem.Kind kind) {
            int n = 0;
            for (int i = MODULE_FIRST; i < SLOTS; i++) {
                if (items.getStackInSlot(i).getItem() instanceof SynthesizerModuleItem m && m.kind == kind) n++;
            }
            return n;
        }

        @Nullable
        public SynthesisAspect aspect() {
            return ModSynthesis.aspectOf(tank.getFluid());
        }

        @Nullable
        public Plan plan() {
            ItemStack stack = items.getStackInSlot(MATRIX);
            // A null cost, from an empty matrix or an item without a recipe, makes plan return
            // null, which serverTick treats as having no recipe.
            SynthesisCost cost = SynthesisMatrixItem.cost(SynthesisMatrixItem.recorded(stack));
            return cost == null ? null : CoreSynthesizer.plan(cost, SynthesisMatrixItem.level(stack), aspect(),
                    modules(SynthesizerModuleItem.Kind.SPEED), modules(SynthesizerModuleItem.Kind.ECONOMY),
                    modules(SynthesizerModuleItem.Kind.PARALLEL));
        }

        @Nullable
        SynthesisCost cost() {
            return SynthesisMatrixItem.cost(SynthesisMatrixItem.recorded(items.getStackInSlot(MATRIX)));
        }

        boolean isCatalyst(ItemStack stack) {
            SynthesisCost cost = cost();
            // Tests the catalyst predicate of the current matrix's recipe; with no matrix or no
            // catalyst requirement every stack is rejected.
            return cost != null && cost.catalyst().isPresent() && cost.catalyst().get().test(stack);
        }

        /**
         * The plan is rebuilt on every tick, so inserting modules or changing fluid mid-cycle
         * moves the energy target; progress already above a lowered target completes on the next
         * tick where the conditions hold.
         */
        void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
            ItemStack matrix = items.getStackInSlot(MATRIX);
            Item goal = SynthesisMatrixItem.recorded(matrix);
            SynthesisCost cost = SynthesisMatrixItem.cost(goal);
            Plan plan = plan();
            this.plan = plan;
            boolean working = false;
            // Work waits, keeping its progress, until the fluid is usable, the tank holds the full
            // batch's matter, any catalyst matches and the output can take the whole batch in a
            // simulated insert.
            if (cost != null && plan != null && !plan.blocked()
                    && tank.getFluidAmount() >= plan.matter()
                    && (cost.catalyst().isEmpty() || cost.catalyst().get().test(items.getStackInSlot(CATALYST)))
                    && items.insertItem(OUTPUT, new ItemStack(goal, plan.count()), true).isEmpty()) {
                // Energy per tick is spread over the planned duration, e.g. 7200 FE over 25 ticks
                // draws 288 FE per tick.
                int step = Math.max(1, (int) Math.ceil((double) plan.energy() / plan.ticks()));
                // The draw is limited by the stored energy and what remains of the plan, so
                // progress does not overshoot; consume may grant less than asked.
                int draw = Math.min(step, Math.min(energy.getEnergyStored(), plan.energy() - progress));
                if (draw > 0) draw = energy.consume(draw);
                if (draw > 0) {
                    progress += draw;
                    working = true;
                    setChanged();
                }
                // Completion spends matter and catalyst only now, so interrupted cycles cost
                // nothing but energy.
                if (progress >= plan.energy()) {
                    progress = 0;
                    tank.drain(plan.matter(), IFluidHandler.FluidAction.EXECUTE);
                    if (cost.catalyst().isPresent()) items.extractItem(CATALYST, 1, false);
                    items.insertItem(OUTPUT, new ItemStack(goal, plan.count()), false);
                    level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 0.7f, 1.6f);
                    level.sendParticles(ParticleTypes.REVERSE_PORTAL, pos.getX() + 0.5, pos.getY() + 1.1,
                            pos.getZ() + 0.5, 10, 0.25, 0.1, 0.25, 0.05);
                    // Mastery XP scales with the number of batches made this cycle.
                    if (SynthesisMatrixItem.addXp(matrix,
                            SynthesisMatrixItem.xpFor(cost) * Math.max(1, plan.count() / cost.count()))) {
                        level.playSound(null, pos, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 0.8f, 1.3f);
                        level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, pos.getX() + 0.5, pos.getY() + 1.2,
                                pos.getZ() + 0.5, 30, 0.3, 0.3, 0.3, 0.3);
                    }
                    setChanged();
                }
            } else if (progress > 0 && cost == null) {
                // No usable matrix: the partial progress is dropped.
                progress = 0;
                setChanged();
            }
            // Ejection runs on a fixed game-time cadence, whether or not the machine is working.
            if (level.getGameTime() % EJECT_EVERY == 0L) eject(level, pos, items, OUTPUT);
            // The block state is only rewritten when LIT actually changes, avoiding a block update
            // on every tick.
            if (state.getValue(LIT) != working) {
                level.setBlock(pos, state.setValue(LIT, working), Block.UPDATE_ALL);
            }
        }

        @Override
        protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            super.saveAdditional(tag, registries);
            tag.put("Items", items.serializeNBT(registries));
            tag.put("Tank", tank.writeToNBT(registries, new CompoundTag()));
            tag.put("Energy", energy.serializeNBT(registries));
            tag.putInt("Progress", progress);
        }

        @Override
        protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            super.loadAdditional(tag, registries);
            // Each section is read only if present, so tags missing a section leave that part in
            // its default state.
            if (tag.contains("Items")) {
                items.deserializeNBT(registries, tag.getCompound("Items"));
                // Saves with fewer slots are grown to the current size, keeping their stacks.
                if (items.getSlots() < SLOTS) {
                    ItemStack[] old = new ItemStack[items.getSlots()];
                    for (int i = 0; i < old.length; i++) old[i] = items.getStackInSlot(i);
                    items.setSize(SLOTS);
                    for (int i = 0; i < old.length; i++) items.setStackInSlot(i, old[i]);
                }
            }
            // Progress defaults to 0 when the key is missing; the plan is not stored and is
            // rebuilt on the next tick.
            if (tag.contains("Tank")) tank.readFromNBT(registries, tag.getCompound("Tank"));
            if (tag.contains("Energy")) energy.deserializeNBT(registries, tag.get("Energy"));
            progress = tag.getInt("Progress");
        }
    }
}
