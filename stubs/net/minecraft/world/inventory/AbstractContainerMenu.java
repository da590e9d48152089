// Stand-in for Minecraft's AbstractContainerMenu: an open screen's slots, a player's clicks on them, synced int data and buttons.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    @Nullable
    private final MenuType<?> menuType;
    public final int containerId;
    public final List<Slot> slots = new ArrayList<>();
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    @Nullable
    private AbstractContainerMenu remote;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    /** The client's copy of this server menu, which broadcastChanges keeps in step as the network would. */
    public void setRemote(AbstractContainerMenu remote) {
        this.remote = remote;
        broadcastChanges();
    }

    /** Sends each slot's stack (a copy) and each data value to the client's copy, if there is one. */
    public void broadcastChanges() {
        if (remote == null) return;
        for (int i = 0; i < slots.size(); i++) remote.slots.get(i).set(slots.get(i).getItem().copy());
        int id = 0;
        for (ContainerData data : dataSlots) {
            for (int i = 0; i < data.getCount(); i++) remote.setData(id++, data.get(i));
        }
    }

    /** A data value the server sent, by its index over all data slots. */
    public void setData(int id, int value) {
        for (ContainerData data : dataSlots) {
            if (id < data.getCount()) {
                data.set(id, value);
                return;
            }
            id -= data.getCount();
        }
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        dataSlots.add(data);
    }

    /** Tops up matching stacks in slots start..end-1 first, then fills empty slots that accept the stack. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2; pass++) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack held = slot.getItem();
                if (pass == 0 && !held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) {
                    int k = Math.min(stack.getCount(), slot.getMaxStackSize(held) - held.getCount());
                    if (k <= 0) continue;
                    held.grow(k);
                    stack.shrink(k);
                } else if (pass == 1 && held.isEmpty() && slot.mayPlace(stack)) {
                    slot.setByPlayer(stack.split(slot.getMaxStackSize(stack)));
                } else {
                    continue;
                }
                slot.setChanged();
                moved = true;
            }
        }
        return moved;
    }

    /** The stack on the cursor. */
    public ItemStack getCarried() {
        return carried;
    }

    /**
     * A player's click on a slot, as the server takes it: PICKUP (button 0 all, 1 half or one) takes the slot's stack
     * onto the cursor, puts the carried stack in if the slot accepts it, or swaps the two; QUICK_MOVE (shift-click)
     * moves it by quickMoveStack, again while the same item keeps moving.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        Slot slot = slots.get(slotId);
        ItemStack held = slot.getItem();
        if (clickType == ClickType.QUICK_MOVE) {
            for (ItemStack moved = quickMoveStack(player, slotId); !moved.isEmpty() && slot.getItem().is(moved.getItem()); )
                moved = quickMoveStack(player, slotId);
        } else if (carried.isEmpty()) {
            if (held.isEmpty() || !slot.mayPickup(player)) return;
            carried = slot.remove(button == 0 ? held.getCount() : (held.getCount() + 1) / 2);
            slot.onTake(player, carried);
        } else if (slot.mayPlace(carried)) {
            if (held.isEmpty() || ItemStack.isSameItemSameComponents(held, carried)) {
                int k = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried) - held.getCount());
                if (k <= 0) return;
                ItemStack put = carried.copyWithCount(held.getCount() + k);
                carried.shrink(k);
                slot.setByPlayer(put);
            } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                slot.setByPlayer(carried);
                carried = held;
            }
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);
}
