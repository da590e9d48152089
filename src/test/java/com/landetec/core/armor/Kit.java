/*
 * Helpers that build modular armour for tests: a piece with five carved slots, the given modules
 * fitted in order, and a stored matter amount written into its armour data. wear builds such a
 * piece and puts it in the equipment slot the piece belongs to. The other helpers read a worn
 * piece's matter and advance the server a number of ticks.
 */
package com.landetec.core.armor;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** Armour pieces with five carved slots, the given modules fitted and matter stored, put on a test's player. */
final class Kit {
    private Kit() {
    }

    static ItemStack fitted(ItemLike item, int matter, ArmorModule... modules) {
        ItemStack stack = new ItemStack(item);
        // Slots are set first because stored matter is capped by the slot count (250 per slot in
        // ModuleDataTest), so matter set before withSlots(5) would be clamped against the wrong
        // cap.
        ModuleData data = ModuleData.EMPTY.withSlots(5);
        for (ArmorModule m : modules) data = data.with(m);
        ArmorSlots.set(stack, data.withMatter(matter));
        return stack;
    }

    static ItemStack wear(Player player, ItemLike item, int matter, ArmorModule... modules) {
        ItemStack stack = fitted(item, matter, modules);
        // The equipment slot comes from the armour data's own piece lookup, so callers need not
        // name a slot.
        player.setItemSlot(ArmorSlots.piece(stack), stack);
        return stack;
    }

    static int matter(Player player, EquipmentSlot slot) {
        return ArmorSlots.data(player.getItemBySlot(slot)).matter();
    }

    static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }
}
