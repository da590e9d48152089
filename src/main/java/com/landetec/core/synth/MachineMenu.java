package com.landetec.core.synth;

import java.util.function.IntSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Shared menu of the machines: the machine's slots first, then the player inventory of a 176x166
 * frame, then the synced values. The server reads its values live from the block entity; the
 * client holds plain copies filled by syncing.
 */
public abstract class MachineMenu extends AbstractContainerMenu {
    private final BlockPos pos;
    private final Block block;
    private final ContainerData data;
    private final int machineSlots;

    /**
     * Machine slot i sits at slotXY[i] and shows handler slot i, so a menu slot index below
     * machineSlots() is the handler's index. The output slot (-1 for none) takes nothing from the
     * player.
     */
    protected MachineMenu(MenuType<?> type, int id, Inventory inv, BlockPos pos, Block block,
                          IItemHandler items, ContainerData data, int[][] slotXY, int outputSlot) {
        super(type, id);
        this.pos = pos;
        this.block = block;
        this.data = data;
        this.machineSlots = slotXY.length;
        for (int i = 0; i < slotXY.length; i++) {
            addSlot(i == outputSlot
                    ? new SlotItemHandler(items, i, slotXY[i][0], slotXY[i][1]) {
                        @Override
                        public boolean mayPlace(ItemStack stack) {
                            return false;
                        }
                    }
                    : new SlotItemHandler(items, i, slotXY[i][0], slotXY[i][1]));
        }
        // Three inventory rows from y 84, then the hotbar 4 px below them at y 142.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inv, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inv, col, 8 + col * 18, 142));
        }
        addDataSlots(data);
    }

    /** Server side: each value is read from its supplier whenever the menu syncs. */
    public static ContainerData serverData(IntSupplier... values) {
        return new ContainerData() {
            @Override
            public int get(int index) {
                return values[index].getAsInt();
            }

            @Override
            public void set(int index, int value) {
                // The server's values come from the block entity, never from the menu.
            }

            @Override
            public int getCount() {
                return values.length;
            }
        };
    }

    /** Client side: plain slots that syncing fills, one per server value. */
    public static ContainerData clientData(int count) {
        return new SimpleContainerData(count);
    }

    /** A synced value, by its index in the serverData order. */
    public int value(int index) {
        return data.get(index);
    }

    /** How many slots belong to the machine; the player inventory follows them. */
    public int machineSlots() {
        return machineSlots;
    }

    @Override
    public boolean stillValid(Player player) {
        // The machine must still stand at its position, and the player stay within 8 blocks of its
        // centre (64 is the squared reach).
        return player.level().getBlockState(pos).is(block)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        // Machine slots empty into the inventory, from the hotbar end backwards; inventory stacks
        // go to the first machine slot that accepts them.
        if (index < machineSlots) {
            if (!moveItemStackTo(stack, machineSlots, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 0, machineSlots, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        if (stack.getCount() == before.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return before;
    }
}
