package com.landetec.core.armor;

import com.landetec.core.synth.CoreCrucible;
import com.landetec.core.synth.ModSynthesis;
import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/** The Matter Charger: fills the stored matter of up to four armor pieces from its matter tank.
 *  Core dust and shards in the fuel slot melt into the tank; liquid matter comes by pipe or bucket. */
public class MatterCharger extends BaseEntityBlock {
    public static final MapCodec<MatterCharger> CODEC = simpleCodec(MatterCharger::new);
    /** The vanilla lit property, so the charger's Ponder scene can light it too. */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    /** Slots 0-3 hold one armor piece each; FUEL stacks to 64. */
    public static final int FUEL = 4;
    public static final int TANK = 4000;
    /** mB drawn from the tank per piece per tick. */
    public static final int RATE = 10;

    public MatterCharger(Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(LIT); }
    @Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }
    @Nullable @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new Entity(pos, state); }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Server only, so the ServerLevel cast holds.
        return level.isClientSide ? null : createTickerHelper(type, ModArmor.CHARGER_ENTITY.get(),
                (l, pos, s, be) -> be.serverTick((ServerLevel) l, pos, s));
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Fluid containers try the tank; anything else, or a failed transfer, opens the menu.
        if (level.getBlockEntity(pos) instanceof Entity be && FluidUtil.getFluidHandler(stack).isPresent()
                && FluidUtil.interactWithFluidHandler(player, hand, be.tank)) {
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.getBlockEntity(pos) instanceof Entity be) {
            if (!level.isClientSide) {
                // The position goes into the buffer the client-side ChargerMenu constructor reads.
                player.openMenu(new SimpleMenuProvider((id, inv, p) -> new ChargerMenu(id, inv, be), getName()), pos);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return InteractionResult.PASS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // A LIT toggle keeps the block, so only a real replacement drops the items; the tank is lost.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof Entity be) {
            for (int i = 0; i < be.items.getSlots(); i++) {
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), be.items.getStackInSlot(i));
            }
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    public static class Entity extends BlockEntity {
        public final ItemStackHandler items = new ItemStackHandler(5) {
            @Override public boolean isItemValid(int slot, ItemStack stack) { return valid(slot, stack); }
            @Override public int getSlotLimit(int slot) { return slot == FUEL ? 64 : 1; }
            @Override protected void onContentsChanged(int slot) { setChanged(); }
        };
        /** Any matter fluid, Core or aspected. */
        public final FluidTank tank = new FluidTank(TANK, ModSynthesis::isMatter) {
            @Override protected void onContentsChanged() { setChanged(); }
        };
        /** Automation face: inserts freely; extracts only armor pieces that are full. */
        public final IItemHandler automation = new IItemHandler() {
            @Override public int getSlots() { return items.getSlots(); }
            @Override public ItemStack getStackInSlot(int slot) { return items.getStackInSlot(slot); }
            @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return items.insertItem(slot, stack, simulate); }
            @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
                ModuleData d = ArmorSlots.data(items.getStackInSlot(slot));
                return slot < FUEL && d.matter() >= d.capacity() ? items.extractItem(slot, amount, simulate) : ItemStack.EMPTY;
            }
            @Override public int getSlotLimit(int slot) { return items.getSlotLimit(slot); }
            @Override public boolean isItemValid(int slot, ItemStack stack) { return items.isItemValid(slot, stack); }
        };
        /** Whether the last server tick charged anything. */
        boolean lit;

        public Entity(BlockPos pos, BlockState state) { super(ModArmor.CHARGER_ENTITY.get(), pos, state); }

        /** Which items each slot accepts; shared with the client-side menu handler. */
        static boolean valid(int slot, ItemStack stack) {
            return slot == FUEL ? CoreCrucible.fuelValue(stack) > 0 : ArmorSlots.piece(stack) != null;
        }

        /** Values the menu syncs to the client. */
        public int matter() { return tank.getFluidAmount(); }
        public boolean aspected() { return ModSynthesis.aspectOf(tank.getFluid()) != null; }
        public boolean lit() { return lit; }

        void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
            // One fuel item melts into Core matter per tick, once its whole melt fits the tank.
            int melt = CoreCrucible.fuelValue(items.getStackInSlot(FUEL));
            if (melt > 0) {
                FluidStack molten = new FluidStack(ModSynthesis.CORE_MATTER.get(), melt);
                if (tank.fill(molten, IFluidHandler.FluidAction.SIMULATE) == melt) {
                    items.extractItem(FUEL, 1, false);
                    tank.fill(molten, IFluidHandler.FluidAction.EXECUTE);
                }
            }
            boolean aspected = aspected();
            boolean charged = false;
            for (int i = 0; i < FUEL; i++) {
                ItemStack piece = items.getStackInSlot(i);
                ModuleData d = ArmorSlots.data(piece);
                // An empty slot reads as capacity 0, so it has no room either.
                int room = d.capacity() - d.matter();
                if (room <= 0) continue;
                // Aspected matter charges half as much again, so only two thirds of the room is drawn.
                int want = Math.min(RATE, aspected ? (room * 2 + 2) / 3 : room);
                int drawn = tank.drain(want, IFluidHandler.FluidAction.EXECUTE).getAmount();
                if (drawn <= 0) continue;
                // Swapped back in through setStackInSlot, so the change is saved.
                ItemStack done = piece.copy();
                ArmorSlots.set(done, d.withMatter(d.matter() + (aspected ? drawn * 3 / 2 : drawn)));
                items.setStackInSlot(i, done);
                charged = true;
            }
            lit = charged;
            // The state is only rewritten when LIT changes.
            if (state.getValue(LIT) != charged) level.setBlock(pos, state.setValue(LIT, charged), Block.UPDATE_ALL);
        }

        @Override
        protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            super.saveAdditional(tag, registries);
            tag.put("Items", items.serializeNBT(registries));
            tag.put("Tank", tank.writeToNBT(registries, new CompoundTag()));
        }

        @Override
        protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            super.loadAdditional(tag, registries);
            if (tag.contains("Items")) items.deserializeNBT(registries, tag.getCompound("Items"));
            if (tag.contains("Tank")) tank.readFromNBT(registries, tag.getCompound("Tank"));
        }
    }
}
