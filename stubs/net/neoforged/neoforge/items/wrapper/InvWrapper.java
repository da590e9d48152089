// Stand-in for NeoForge's InvWrapper: a vanilla container seen as an item handler.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public class InvWrapper implements IItemHandlerModifiable {
    private final Container inv;

    public InvWrapper(Container inv) {
        this.inv = inv;
    }

    @Override
    public int getSlots() {
        return inv.getContainerSize();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return inv.getItem(slot);
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        inv.setItem(slot, stack);
    }

    /** Onto an empty slot or a stack of the same item, up to the item's stack size; returns what did not fit. */
    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        ItemStack in = inv.getItem(slot);
        if (stack.isEmpty() || !in.isEmpty() && !ItemStack.isSameItemSameComponents(in, stack)) return stack;
        // This caps the move only by the item's stack size, while NeoForge's InvWrapper also caps
        // it by the slot limit and checks the container's canPlaceItem.
        int moved = Math.min(stack.getCount(), stack.getMaxStackSize() - in.getCount());
        if (moved <= 0) return stack;
        if (!simulate) inv.setItem(slot, stack.copyWithCount(in.getCount() + moved));
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack in = inv.getItem(slot);
        int taken = Math.min(amount, in.getCount());
        if (taken <= 0) return ItemStack.EMPTY;
        if (!simulate) inv.setItem(slot, taken == in.getCount() ? ItemStack.EMPTY : in.copyWithCount(in.getCount() - taken));
        return in.copyWithCount(taken);
    }

    @Override
    public int getSlotLimit(int slot) {
        // This is a fixed 99, while NeoForge's InvWrapper returns the container's
        // getMaxStackSize().
        return 99;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        // This accepts every stack, while NeoForge's InvWrapper asks the container's canPlaceItem.
        return true;
    }
}
