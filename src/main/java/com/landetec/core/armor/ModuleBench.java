/*
 * The block takes Create rotation through its bottom face only and hosts a block entity with a
 * three-slot inventory, and using the block opens a menu bound to that entity. The static checks
 * carveProblem and insertProblem return a translation key naming why an action is refused, or null
 * when it may go ahead. The menu's buttons call startCarving, insert and remove on the entity on
 * the server. startCarving only sets a carving flag; each server tick then adds the shaft's
 * rounded absolute RPM to work until it reaches need(tier), when the armor gains one slot and one
 * socket is used up.
 */
package com.landetec.core.armor;

import com.landetec.core.monument.Awakening;
import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.block.IBE;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.items.ItemStackHandler;

/** The Armor Module Bench: a kinetic block powered from below, with three slots — socket, armor, module.
 *  Carving work accumulates while the shaft turns. */
public class ModuleBench extends KineticBlock implements IBE<ModuleBench.Entity> {

    /**
     * Indices into Entity.items; the menu reads its slots by the same indices.
     */
    public static final int SOCKET = 0, ARMOR = 1, MODULE = 2;
    /**
     * need(tier) is CARVE_TICKS * BASE_RPM * tier, so a tier 1 socket needs 3840 work: 60 ticks at
     * 64 RPM or 120 ticks at 32 RPM, since each tick adds the rounded RPM.
     */
    public static final int CARVE_TICKS = 60;
    public static final int BASE_RPM = 64;
    public static final double STRESS = 4.0D;

    /**
     * A full-width base 10 pixels tall topped by an inset slab up to 13 pixels, returned for every
     * state.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(0, 0, 0, 16, 10, 16),
            Block.box(1, 10, 1, 15, 13, 15));

    public ModuleBench(Properties props) { super(props); }

    @Override public Direction.Axis getRotationAxis(BlockState state) { return Direction.Axis.Y; }
    /**
     * Only the bottom face takes a shaft, so the bench must be driven from below on the Y axis.
     */
    @Override public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) { return face == Direction.DOWN; }
    /**
     * Any two states of this block count as kinetically equivalent.
     */
    @Override protected boolean areStatesKineticallyEquivalent(BlockState oldState, BlockState newState) { return oldState.is(newState.getBlock()); }
    @Override protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return SHAPE; }

    @Override public Class<Entity> getBlockEntityClass() { return Entity.class; }
    @Override public BlockEntityType<? extends Entity> getBlockEntityType() { return ModArmor.BENCH_ENTITY.get(); }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Without this block entity the interaction passes on to other handlers.
        if (level.getBlockEntity(pos) instanceof Entity be) {
            if (!level.isClientSide) {
                // The menu opens only on the server; pos goes into the open packet and is read
                // back by the client constructor's readBlockPos.
                player.openMenu(new SimpleMenuProvider((id, inv, p) -> new ModuleBenchMenu(id, inv, be), getName()), pos);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return InteractionResult.PASS;
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // The inventory drops only when the block turns into a different block, not when its state
        // changes.
        if (!state.is(newState.getBlock())) {
            if (level.getBlockEntity(pos) instanceof Entity be) {
                for (int i = 0; i < be.items.getSlots(); i++) {
                    Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), be.items.getStackInSlot(i));
                    // Clearing each slot after dropping stops the entity from still holding the
                    // dropped stack.
                    be.items.setStackInSlot(i, ItemStack.EMPTY);
                }
            }
        }
        // The drops come before super so the block entity is still there to read.
        super.onRemove(state, level, pos, newState, moved);
    }

    // --------------------------------------------------------------------------
    // Rules. A socket carves one more slot into the armor.
    // --------------------------------------------------------------------------

    /** Work a socket of this tier needs before its slot is carved. */
    public static int need(int tier) { return CARVE_TICKS * BASE_RPM * tier; }

    /** Why a socket can't be carved into this armor, or null when it can. */
    public static String carveProblem(ItemStack armor, ItemStack socket) {
        if (armor.isEmpty()) return "elysiumcore.bench.no_armor";
        if (!(socket.getItem() instanceof ModuleSocketItem c)) return "elysiumcore.bench.no_socket";
        int max = ArmorSlots.maxSlots(armor);
        int have = ArmorSlots.data(armor).slots();
        if (have >= max) return "elysiumcore.bench.full";
        // Sockets must go in tier order: armor with 1 of 3 slots carved needs a tier 2 socket,
        // tier 1 or 3 gets wrong_socket, and at 3 of 3 it is full whatever the socket.
        if (c.tier != have + 1) return "elysiumcore.bench.wrong_socket";
        return null;
    }

    /** Why this module can't be fitted into this armor, or null when it can. */
    public static String insertProblem(ItemStack armor, ItemStack module) {
        if (armor.isEmpty()) return "elysiumcore.bench.no_armor";
        if (!(module.getItem() instanceof ArmorModuleItem item)) return "elysiumcore.bench.no_module";
        ModuleData d = ArmorSlots.data(armor);
        // The checks run in order and the first failure is reported, so a module for another piece
        // reports wrong_piece even when the armor is also full.
        if (ArmorSlots.piece(armor) != item.module.slot) return "elysiumcore.bench.wrong_piece";
        if (d.has(item.module)) return "elysiumcore.bench.already";
        // Each fitted module fills one carved slot; zero slots and all slots taken give different
        // messages.
        if (d.modules().size() >= d.slots()) return d.slots() == 0 ? "elysiumcore.bench.no_slots" : "elysiumcore.bench.no_free";
        return null;
    }

    // --------------------------------------------------------------------------

    /** 3 slots: 0 socket, 1 the armor piece, 2 the module. */
    public static class Entity extends KineticBlockEntity {

        /**
         * isItemValid uses the same valid() as the client handler; every change marks the entity
         * for saving.
         */
        public final ItemStackHandler items = new ItemStackHandler(3) {
            @Override public boolean isItemValid(int slot, ItemStack stack) {
                return valid(slot, stack);
            }
            // The socket slot stacks up to 16 so several carves can be queued; armor and module
            // hold one item each.
            @Override public int getSlotLimit(int slot) { return slot == SOCKET ? 16 : 1; }
            @Override protected void onContentsChanged(int slot) { setChanged(); }
        };

        /**
         * carving is set by startCarving and cleared when a carve completes or the rules stop
         * holding; work is the RPM added up since the start, and both are saved.
         */
        boolean carving;
        int work;

        public Entity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

        /** Which items each slot accepts; shared with the client-side menu handler. */
        static boolean valid(int slot, ItemStack stack) {
            return switch (slot) {
                case SOCKET -> stack.getItem() instanceof ModuleSocketItem;
                // Only armor with at least one possible slot is accepted.
                case ARMOR -> ArmorSlots.maxSlots(stack) > 0;
                // The default arm covers MODULE and any other index.
                default -> stack.getItem() instanceof ArmorModuleItem;
            };
        }

        /** Values the menu syncs to the client. */
        public int rpm() { return Math.round(Math.abs(getSpeed())); }
        public int work() { return work; }
        public boolean carving() { return carving; }
        /**
         * Zero when the socket slot holds no socket; tick checks for a socket first, so the value
         * it compares against is positive.
         */
        public int needed() { return items.getStackInSlot(SOCKET).getItem() instanceof ModuleSocketItem c ? need(c.tier) : 0; }

        /** Menu button 0. The player is checked against the socket's tier as age clearance, and
         *  a refused carve is reported with its reason. */
        public void startCarving(@Nullable ServerPlayer player) {
            // A null player skips the age check and the message.
            String problem = carveProblem(items.getStackInSlot(ARMOR), items.getStackInSlot(SOCKET));
            if (problem == null && player != null
                    && items.getStackInSlot(SOCKET).getItem() instanceof ModuleSocketItem c && Awakening.age(player) < c.tier) {
                problem = "elysiumcore.bench.need_age";
            }
            if (problem != null) {
                // The refusal shows in red on the action bar.
                if (player != null) player.displayClientMessage(Component.translatable(problem).withStyle(ChatFormatting.RED), true);
                return;
            }
            // Work resets even when a carve is already running, so pressing the button again
            // restarts progress.
            carving = true;
            work = 0;
            setChanged();
        }

        /** Menu button 1: fit the module into its slot. */
        public void insert(@Nullable ServerPlayer player) {
            ItemStack armor = items.getStackInSlot(ARMOR);
            ItemStack stack = items.getStackInSlot(MODULE);
            String problem = insertProblem(armor, stack);
            if (problem == null && player != null
                    && stack.getItem() instanceof ArmorModuleItem mi && Awakening.age(player) < mi.module.age) {
                problem = "elysiumcore.bench.need_age";
            }
            if (problem != null) {
                if (player != null) player.displayClientMessage(Component.translatable(problem).withStyle(ChatFormatting.RED), true);
                return;
            }
            // The cast holds because insertProblem returning null means the item is an
            // ArmorModuleItem.
            ArmorModule module = ((ArmorModuleItem) stack.getItem()).module;
            // The armor is changed on a copy and put back with setStackInSlot, so the handler sees
            // the change and the entity is marked for saving.
            ItemStack done = armor.copy();
            ArmorSlots.set(done, ArmorSlots.data(armor).with(module));
            items.setStackInSlot(ARMOR, done);
            items.setStackInSlot(MODULE, ItemStack.EMPTY);
            level.playSound(null, worldPosition, SoundEvents.SMITHING_TABLE_USE, SoundSource.BLOCKS, 0.8F, 1.3F);
            if (player != null) ModuleHints.inserted(player, module);
        }

        /** Menu button 10+i: pop module i back out as an item. */
        public void remove(ServerPlayer player, int index) {
            ItemStack armor = items.getStackInSlot(ARMOR);
            ModuleData d = ArmorSlots.data(armor);
            // Out-of-range indices are ignored; the menu sends 0 to 4 whatever the actual module
            // count.
            if (index < 0 || index >= d.modules().size()) return;
            // byId can give null for an unknown id; the entry is still removed but no item comes
            // back.
            ArmorModule m = ArmorModule.byId(d.modules().get(index));
            ItemStack done = armor.copy();
            // without drops the removed module's bit and shifts higher bits down, so off 0b101
            // with index 1 removed becomes 0b11 and the later module stays switched off.
            ArmorSlots.set(done, d.without(index));
            items.setStackInSlot(ARMOR, done);
            if (m != null) {
                ItemStack out = new ItemStack(ModArmor.MODULE_ITEMS.get(m).get());
                // The freed module goes to the empty module slot, else the player's inventory,
                // else it drops at the player.
                if (items.getStackInSlot(MODULE).isEmpty()) items.setStackInSlot(MODULE, out);
                else if (!player.getInventory().add(out)) player.drop(out, false);
            }
            level.playSound(null, worldPosition, SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.BLOCKS, 0.8F, 1.1F);
        }

        /**
         * The bench adds no Create behaviours of its own.
         */
        @Override
        public void addBehaviours(List<BlockEntityBehaviour> behaviours) {}

        @Override
        public void tick() {
            super.tick();
            // Carving runs only on the server and only after startCarving.
            if (!(level instanceof ServerLevel sl) || !carving) return;
            ItemStack armor = items.getStackInSlot(ARMOR);
            ItemStack socket = items.getStackInSlot(SOCKET);
            // If the armor or socket is taken out, or the armor is full, carving stops and its
            // progress is lost.
            if (carveProblem(armor, socket) != null) { carving = false; work = 0; setChanged(); return; }
            int rpm = rpm();
            // A stopped shaft pauses carving but keeps the flag and the progress.
            if (rpm <= 0) return;
            work += rpm;
            BlockPos pos = getBlockPos();
            // Sound and particles play every 8 game ticks, not each tick.
            if (sl.getGameTime() % 8 == 0) {
                sl.playSound(null, pos, SoundEvents.GRINDSTONE_USE, SoundSource.BLOCKS, 0.35F, 1.4F);
                // The particles are drawn from the armor item itself.
                sl.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, armor),
                        pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, 3, 0.15, 0.05, 0.15, 0.05);
            }
            // At 64 RPM a tier 1 socket passes 3840 on its 60th powered tick.
            if (work >= needed()) {
                ItemStack done = armor.copy();
                ModuleData d = ArmorSlots.data(armor);
                // withSlots keeps matter within the new capacity; adding a slot only raises it, so
                // matter is unchanged.
                ArmorSlots.set(done, d.withSlots(d.slots() + 1));
                items.setStackInSlot(ARMOR, done);
                // Only one socket is used, and the rest of the stack stays for the next carve.
                items.extractItem(SOCKET, 1, false);
                sl.playSound(null, pos, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.6F, 1.5F);
                sl.sendParticles(ParticleTypes.WAX_OFF, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                        12, 0.25, 0.1, 0.25, 0.05);
                carving = false;
                work = 0;
            }
            // Marked changed on each powered tick so progress is saved.
            setChanged();
        }

        @Override
        public void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
            super.write(tag, registries, clientPacket);
            tag.put("Items", items.serializeNBT(registries));
            tag.putBoolean("Carving", carving);
            tag.putInt("Work", work);
        }

        @Override
        protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
            super.read(tag, registries, clientPacket);
            // Items load only when the key is present; a missing Carving or Work reads as false or
            // 0.
            if (tag.contains("Items")) items.deserializeNBT(registries, tag.getCompound("Items"));
            carving = tag.getBoolean("Carving");
            work = tag.getInt("Work");
        }
    }
}
