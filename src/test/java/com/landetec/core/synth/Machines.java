package com.landetec.core.synth;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A player's hands on the synthesis machines: placing, using, moving stacks in the open menu; and the clock. */
final class Machines {
    private Machines() {
    }

    /** The player places the block item on an iron block floor at pos (from its top face). */
    static BlockPos place(ServerPlayer player, ItemLike item, BlockPos pos) {
        player.serverLevel().setBlockAndUpdate(pos.below(), Blocks.IRON_BLOCK.defaultBlockState());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        use(player, pos.below());
        return pos;
    }

    /** The player right-clicks the block at pos's top face with what it holds. */
    static void use(ServerPlayer player, BlockPos pos) {
        player.gameMode.useItemOn(player, player.serverLevel(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** Puts the stack in the player's inventory slot and gives the open menu's slot that shows it. */
    static int give(ServerPlayer player, int inventorySlot, ItemStack stack) {
        player.getInventory().setItem(inventorySlot, stack);
        MachineMenu menu = (MachineMenu) player.containerMenu;
        return menu.machineSlots() + (inventorySlot < 9 ? 27 + inventorySlot : inventorySlot - 9);
    }

    static void shiftClick(ServerPlayer player, int slot) {
        player.containerMenu.clicked(slot, 0, ClickType.QUICK_MOVE, player);
    }

    static void click(ServerPlayer player, int slot) {
        player.containerMenu.clicked(slot, 0, ClickType.PICKUP, player);
    }

    static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }
}
