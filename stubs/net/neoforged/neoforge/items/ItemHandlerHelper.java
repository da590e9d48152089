// Stand-in for NeoForge's ItemHandlerHelper: inserts a stack into a handler, onto matching stacks first.
package net.neoforged.neoforge.items;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;

public final class ItemHandlerHelper {
    /** Returns what did not fit. */
    public static ItemStack insertItemStacked(@Nullable IItemHandler handler, ItemStack stack, boolean simulate) {
        if (handler == null || stack.isEmpty()) return stack;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < handler.getSlots() && !stack.isEmpty(); i++) {
                ItemStack in = handler.getStackInSlot(i);
                boolean target = pass == 0 ? !in.isEmpty() && ItemStack.isSameItemSameComponents(in, stack) : in.isEmpty();
                if (target) stack = handler.insertItem(i, stack, simulate);
            }
        }
        return stack;
    }

    private ItemHandlerHelper() {
    }
}
