/*
 * The menu shows the bench's three slots and four synced numbers: work done, work needed, RPM and
 * the carving flag as 1 or 0. On the server it wraps the entity's own handler and reads the
 * entity's getters; on the client it uses a local handler, four plain values and the block
 * position sent when the menu opened. Button presses go to the entity only on the server.
 */
package com.landetec.core.armor;

import com.landetec.core.synth.MachineMenu;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/** Bench UI: socket slot, armor slot, module slot. Buttons:
 *  0 carve, 1 insert, 10–14 pop module 0–4 out as an item. */
public class ModuleBenchMenu extends MachineMenu {

    /** socket, armor, module */
    static final int[][] SLOTS = { {17, 21}, {17, 47}, {44, 47} };

    /**
     * Indices of the synced values, in the same order as the getters passed to serverData.
     */
    public static final int WORK = 0, NEED = 1, RPM = 2, CARVING = 3;
    /**
     * REMOVE + i asks to take out module i, for i from 0 to 4.
     */
    public static final int CARVE = 0, INSERT = 1, REMOVE = 10;

    /**
     * Null on the client, where no block entity is bound.
     */
    @Nullable private final ModuleBench.Entity be;

    public ModuleBenchMenu(int id, Inventory inv, ModuleBench.Entity be) {
        this(id, inv, be.getBlockPos(), be.items, serverData(be::work, be::needed, be::rpm,
                () -> be.carving() ? 1 : 0), be);
    }

    public ModuleBenchMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // Four values, one for each getter the server side supplies.
        this(id, inv, buf.readBlockPos(), clientItems(), clientData(4), null);
    }

    private ModuleBenchMenu(int id, Inventory inv, BlockPos pos, IItemHandler items, ContainerData data,
                             @Nullable ModuleBench.Entity be) {
        super(ModArmor.BENCH_MENU.get(), id, inv, pos, ModArmor.BENCH.get(), items, data, SLOTS, -1);
        this.be = be;
    }

    /**
     * The client handler has the server's item rules and slot limits, so slot moves predicted on
     * the client agree with the server.
     */
    private static ItemStackHandler clientItems() {
        return new ItemStackHandler(3) {
            @Override public boolean isItemValid(int slot, ItemStack stack) {
                return ModuleBench.Entity.valid(slot, stack);
            }
            @Override public int getSlotLimit(int slot) { return slot == ModuleBench.SOCKET ? 16 : 1; }
        };
    }

    /**
     * Read through the menu's slots so these work on both sides.
     */
    public ItemStack armor() { return slots.get(ModuleBench.ARMOR).getItem(); }
    public ItemStack socket() { return slots.get(ModuleBench.SOCKET).getItem(); }
    public ItemStack module() { return slots.get(ModuleBench.MODULE).getItem(); }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The client copy has no entity and rejects every button.
        if (be == null || !(player instanceof ServerPlayer sp)) return false;
        if (id == CARVE) { be.startCarving(sp); return true; }
        if (id == INSERT) { be.insert(sp); return true; }
        // Ids 10 to 14 become module indices 0 to 4; remove still checks the index against the
        // armor's modules.
        if (id >= REMOVE && id < REMOVE + 5) { be.remove(sp, id - REMOVE); return true; }
        return false;
    }
}
