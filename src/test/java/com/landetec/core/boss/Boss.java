/*
 * Static helpers used by the boss tests: looking up items in the "elysium" namespace, reading
 * translation keys out of chat messages, counting items in an inventory, ticking the server,
 * right-clicking with an item, and laying a square floor. The class is final and its constructor
 * is private, so it is never instantiated.
 */
package com.landetec.core.boss;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

/** Shared steps of the boss package's tests. */
final class Boss {
    private Boss() {
    }

    static Item elysium(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("elysium", id));
    }

    /** The translation key of a message (its text when it has none). */
    static String key(Component message) {
        // A message built from a translation key yields that key, so tests can compare keys
        // without depending on the translated wording.
        return message.getContents() instanceof TranslatableContents t ? t.getKey() : message.getString();
    }

    static String last(List<Component> messages) {
        // An empty list gives "" rather than throwing, so an assertion on a missing message fails
        // as a mismatch rather than an index error.
        return messages.isEmpty() ? "" : key(messages.get(messages.size() - 1));
    }

    static List<String> keys(List<Component> messages) {
        return messages.stream().map(Boss::key).toList();
    }

    static int count(ServerPlayer player, Item item) {
        int n = 0;
        // The loop walks every container slot, which covers the armor and offhand slots as well as
        // the main inventory, and sums the count of each matching stack.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++)
            if (player.getInventory().getItem(i).is(item)) n += player.getInventory().getItem(i).getCount();
        return n;
    }

    static void ticks(GameTestServer server, int n) {
        for (int i = 0; i < n; i++) server.tickServer();
    }

    /** The player right-clicks the stack (put in the main hand) in the air. */
    static InteractionResult use(ServerPlayer player, ItemStack stack) {
        // The stack is put in the main hand first, so item code that reads the held item sees the
        // same stack that useItem is given.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player.gameMode.useItem(player, player.level(), stack, InteractionHand.MAIN_HAND);
    }

    /** A floor at y - 1 within the radius of (x, z). */
    static void floor(ServerLevel level, int x, int y, int z, int radius) {
        // The floor is a square of (2 × radius + 1)² blocks: radius 0 gives the single block under
        // (x, z), and radius 2 gives 25 blocks.
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++)
                level.setBlockAndUpdate(new BlockPos(x + dx, y - 1, z + dz), Blocks.POLISHED_DEEPSLATE.defaultBlockState());
    }
}
