/*
 * Runs the Monument container: one offering slot followed by the player's 27 main slots and 9
 * hotbar slots, so menu index 0 is the offering and 1 to 36 map back to the inventory. The server
 * constructor carries the team. The client constructor reads only the block position and leaves
 * the team null, so every deposit path does nothing on the client. Placing a storable stack into
 * the offering slot or shift-clicking it hands the stack to team.deposit and reports it through
 * MonumentActions.offered. The menu stays open only while the block remains and the player is in
 * reach.
 */
package com.landetec.core.monument;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The Monument's container: one offering slot (slot 0) that deposits storable items into the team
 * store, plus the player inventory. Shift-clicking a storable stack deposits it as well.
 */
public class MonumentMenu extends AbstractContainerMenu {
    public static final int WIDTH = 256;
    public static final int HEIGHT = 240;
    /**
     * Slots are 18 pixels apart, so the third main row sits at y 194 and the hotbar, 58 below
     * INV_Y, at y 216.
     */
    public static final int INV_X = 48, INV_Y = 158;
    public static final int OFFER_X = 16, OFFER_Y = 158;

    public final BlockPos pos;
    /**
     * Null on the client; on the server, the team whose store receives offerings.
     */
    @Nullable private final MonumentData.Team team;

    public MonumentMenu(int id, Inventory inv, BlockPos pos, MonumentData.Team team) {
        super(Monuments.MONUMENT_MENU.get(), id);
        this.pos = pos;
        this.team = team;
        build(inv);
    }

    /** Client side of the IMenuTypeExtension factory; the team is only known on the server. */
    public MonumentMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        super(Monuments.MONUMENT_MENU.get(), id);
        this.pos = buf.readBlockPos();
        this.team = null;
        build(inv);
    }

    /**
     * The offering slot must be added first, because quickMoveStack treats index 0 as the offering
     * slot.
     */
    private void build(Inventory inv) {
        final var offer = new SimpleContainer(1);
        addSlot(new Slot(offer, 0, OFFER_X, OFFER_Y) {
            // Only stacks that MonumentData.storable accepts can be placed by hand.
            @Override public boolean mayPlace(ItemStack stack) { return MonumentData.storable(stack); }

            @Override public void set(ItemStack stack) {
                // on the server, a stack placed here goes straight into the team store
                if (!stack.isEmpty() && team != null && inv.player instanceof ServerPlayer sp
                        && team.deposit(stack) > 0) {
                    MonumentActions.offered(sp, team);
                    // Clearing the local stack before super.set leaves the slot empty once deposit
                    // reports a positive amount; when it reports zero, the stack stays in the
                    // slot.
                    stack = ItemStack.EMPTY;
                }
                super.set(stack);
            }
        });
        // Inventory index col + row * 9 + 9 skips hotbar slots 0 to 8, so row 0 col 0 is inventory
        // slot 9 and row 2 col 8 is slot 35.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inv, col + row * 9 + 9, INV_X + col * 18, INV_Y + row * 18));
        }
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(inv, col, INV_X + col * 18, INV_Y + 58));
    }

    @Override public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        // Shift-clicking the offering slot or an empty slot moves nothing.
        if (index == 0 || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        if (!MonumentData.storable(stack)) return ItemStack.EMPTY; // non-storable items stay put
        if (team != null && player instanceof ServerPlayer sp) {
            team.deposit(stack);
            // The slot is cleared whatever deposit returns, unlike the offering slot, which keeps
            // its stack when the deposit is zero.
            slot.set(ItemStack.EMPTY);
            MonumentActions.offered(sp, team);
        }
        // Always EMPTY, so the shift-click ends after one call.
        return ItemStack.EMPTY;
    }

    @Override public boolean stillValid(Player player) {
        // 64 is 8 squared: the player must stay within 8 blocks of the block's centre, and
        // removing the block also closes the menu.
        return player.level().getBlockState(pos).getBlock() instanceof MonumentBlock
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }

    @Nullable public MonumentData.Team team() { return team; }
}
