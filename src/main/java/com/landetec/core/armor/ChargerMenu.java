/*
 * Builds the charger's menu on both sides of the connection. The server constructor passes the
 * charger entity's real item handler plus three live values (matter, and aspected and lit as 1 or
 * 0) through MachineMenu.serverData. The client constructor reads only the block position from the
 * packet and pairs it with a local five-slot handler and three blank data slots. Both end in one
 * private constructor that hands SLOTS to MachineMenu.
 */
package com.landetec.core.armor;

import com.landetec.core.synth.MachineMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/** Menu of the matter charger: four single-item slots and a stackable fifth slot,
 *  with matter, aspected and lit synced as data. */
public class ChargerMenu extends MachineMenu {
    static final int[][] SLOTS = {{44, 24}, {66, 24}, {88, 24}, {110, 24}, {17, 24}};
    /**
     * Indices into the synced data; they follow the order of the three suppliers in the server
     * constructor and the count of 3 in the client one.
     */
    public static final int MATTER = 0, ASPECTED = 1, LIT = 2;

    public ChargerMenu(int id, Inventory inventory, MatterCharger.Entity charger) {
        this(id, inventory, charger.getBlockPos(), charger.items,
                MachineMenu.serverData(charger::matter, () -> charger.aspected() ? 1 : 0,
                        () -> charger.lit() ? 1 : 0));
    }

    public ChargerMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        this(id, inventory, buf.readBlockPos(), clientItems(), MachineMenu.clientData(3));
    }

    private ChargerMenu(int id, Inventory inventory, BlockPos pos, IItemHandler items, ContainerData data) {
        super(ModArmor.CHARGER_MENU.get(), id, inventory, pos, ModArmor.CHARGER.get(), items, data, SLOTS, -1);
    }

    /** Client-side stand-in for the charger's items, with the same slot rules. */
    private static ItemStackHandler clientItems() {
        // Five slots to match the charger's five; validity is delegated to the entity's own static
        // rule.
        return new ItemStackHandler(5) {
            @Override public boolean isItemValid(int slot, ItemStack stack) {
                return MatterCharger.Entity.valid(slot, stack);
            }
            @Override public int getSlotLimit(int slot) {
                // Only the FUEL slot stacks to 64; every other slot holds a single item.
                return slot == MatterCharger.FUEL ? 64 : 1;
            }
        };
    }
}
