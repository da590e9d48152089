package com.landetec.core.synth;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/** Menu for the incubator. */
public class IncubatorMenu extends MachineMenu {

    /**
     * Data indices. Their order must match the suppliers at serverData, and clientData(3) must
     * equal their count.
     */
    public static final int ENERGY = 0;
    public static final int PROGRESS = 1;
    public static final int TARGET = 2;

    /** Server-side: backed by the live block-entity values. */
    public IncubatorMenu(int id, Inventory inv, CoreIncubator.Entity be) {
        this(id, inv, be.getBlockPos(), be.items,
                MachineMenu.serverData(be.energy::getEnergyStored, () -> be.progress, () -> be.target));
    }

    /** Client-side: an empty menu from the pos the spawn packet carried. */
    public IncubatorMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        this(id, inv, buf.readBlockPos(), clientItems(), MachineMenu.clientData(3));
    }

    private IncubatorMenu(int id, Inventory inv, BlockPos pos, IItemHandler items, ContainerData data) {
        super(ModMenus.INCUBATOR.get(), id, inv, pos, ModSynthesis.INCUBATOR.get(), items, data, SLOTS, CoreIncubator.RESULT);
    }

    /**
     * Seed slot takes one crystal, the reservoir takes shards, and results accept nothing from the
     * client.
     */
    private static ItemStackHandler clientItems() {
        // Client-side handler with slot filters and limits, so the client slots accept what the server does.
        return new ItemStackHandler(3) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return switch (slot) {
                    case CoreIncubator.SEED -> stack.is(CoreIncubator.crystal());
                    case CoreIncubator.SHARDS -> stack.is(CoreIncubator.shard());
                    default -> false;
                };
            }

            @Override
            public int getSlotLimit(int slot) {
                return slot == CoreIncubator.SEED ? 1 : 64;
            }
        };
    }

    /** True once the seed slot holds an item. */
    public boolean seeded() {
        return slots.get(CoreIncubator.SEED).hasItem();
    }

    /**
     * Position pairs, one per handler slot, in slot-index order.
     */
    static final int[][] SLOTS = {
            {56, 36}, // 0 seed
            {26, 36}, // 1 shard reservoir
            {116, 36} // 2 results
    };
}
