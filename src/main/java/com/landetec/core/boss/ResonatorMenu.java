/*
 * Menu for the core resonator, with two item slots and two synced numbers: energy and progress.
 * The server constructor binds the block entity's real item handler and live suppliers. The client
 * constructor reads the position from the open packet and uses a throwaway item handler plus two
 * client-side data slots that syncing fills in.
 */
package com.landetec.core.boss;

import com.landetec.core.synth.MachineMenu;
import com.landetec.core.synth.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/** Core resonator GUI — synced energy/progress via {@link ContainerData}. */
public class ResonatorMenu extends MachineMenu {

    static final int[][] SLOTS = {{116, 36}, {44, 36}};
    public static final int ENERGY = 0, PROGRESS = 1;

    public ResonatorMenu(int id, Inventory inv, CoreResonator.Entity be) {
        this(id, inv, be.getBlockPos(), be.items,
                serverData(be.energy::getEnergyStored, be::progress));
    }

    public ResonatorMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // clientData(2) must match the two suppliers given to serverData, which are read at the
        // ENERGY and PROGRESS indices.
        this(id, inv, buf.readBlockPos(), CoreResonator.newItems(() -> {}), clientData(2));
    }

    private ResonatorMenu(int id, Inventory inv, BlockPos pos, IItemHandler items,
            ContainerData data) {
        super(ModMenus.RESONATOR.get(), id, inv, pos, ModBlocks.CORE_RESONATOR.get(),
                items, data, SLOTS, -1);
    }

    public ItemStack item() {
        return slots.get(0).getItem();
    }

    public boolean hasShards() {
        return slots.get(1).hasItem();
    }
}
