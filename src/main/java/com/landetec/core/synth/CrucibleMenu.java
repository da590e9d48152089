/*
 * Builds the crucible's three-slot menu in two ways: on the server it wraps the block entity's
 * live handler and five value suppliers, and on the client it uses a filtered local handler and
 * five empty synced values. Both constructors meet in the private one, which hands the slot
 * coordinates and the output index to MachineMenu.
 */
package com.landetec.core.synth;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/** Menu for the crucible. */
public class CrucibleMenu extends MachineMenu {

    /**
     * Data indices follow the order of the suppliers passed to serverData: state, matter,
     * progress, total, heat10.
     */
    public static final int STATE = 0;
    public static final int MATTER = 1;
    public static final int PROGRESS = 2;
    public static final int TOTAL = 3;
    public static final int HEAT = 4;

    /** Server-side: backed by the live block-entity values. */
    public CrucibleMenu(int id, Inventory inv, CoreCrucible.Entity be) {
        this(id, inv, be.getBlockPos(), be.items,
                MachineMenu.serverData(be::state, be::matter, be::progress, be::total, be::heat10));
    }

    /** Client-side: an empty menu from the pos the spawn packet carried. */
    public CrucibleMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // clientData(5) must match the five server suppliers so every index has a synced value.
        this(id, inv, buf.readBlockPos(), clientItems(), MachineMenu.clientData(5));
    }

    private CrucibleMenu(int id, Inventory inv, BlockPos pos, IItemHandler items, ContainerData data) {
        super(ModMenus.CRUCIBLE.get(), id, inv, pos, ModSynthesis.CRUCIBLE.get(), items, data,
                SLOTS, CoreCrucible.OUTPUT);
    }

    private static ItemStackHandler clientItems() {
        // Client-side handler with slot filters and limits, so the client slots accept what the server does.
        return new ItemStackHandler(3) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return switch (slot) {
                    case CoreCrucible.TEMPLATE -> CoreAnalyzer.isSample(stack);
                    case CoreCrucible.FUEL -> CoreCrucible.fuelValue(stack) > 0;
                    default -> false;
                };
            }

            @Override
            public int getSlotLimit(int slot) {
                return slot == CoreCrucible.TEMPLATE ? 1 : 64;
            }
        };
    }

    /**
     * Screen x and y per slot, indexed by the crucible's slot constants.
     */
    static final int[][] SLOTS = {
            {44, 21},   // 0 template
            {44, 51},   // 1 fuel
            {116, 36}   // 2 output
    };

    public ItemStack template() {
        return slots.get(CoreCrucible.TEMPLATE).getItem();
    }
}
