/*
 * Checks module item tooltips, how many module slots an armor piece offers, and how matter is
 * charged as blocks are mined. tooltip renders an item's hover text and returns it as plain
 * strings. dig places an iron block at (x, 0, 3) and breaks it as the player. Only the matter test
 * replaces ModuleNet.showHint; stop restores it and stops the server after every test.
 */
package com.landetec.core.armor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.landetec.core.synth.ModSynthesis;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ModuleItemsTest {
    private final GameTestServer server = GameTestServer.create();
    /**
     * The hook is captured when the test instance is built, before any test swaps it, so stop can
     * put the client's version back.
     */
    private final BiConsumer<String, String> clientHints = ModuleNet.showHint;

    @AfterEach
    void stop() {
        ModuleNet.showHint = clientHints;
        server.stopServer();
    }

    private static List<String> tooltip(Item item) {
        List<Component> lines = new ArrayList<>();
        // Both the context and the tooltip flag are null, so the hover text these items build must
        // not depend on either.
        item.appendHoverText(new ItemStack(item), null, lines, null);
        return lines.stream().map(Component::getString).toList();
    }

    private void dig(ServerPlayer player, int x) {
        BlockPos pos = new BlockPos(x, 0, 3);
        // The block is placed first so that destroyBlock has something to break, which is what
        // charges the worn dig module.
        server.overworld().setBlockAndUpdate(pos, Blocks.IRON_BLOCK.defaultBlockState());
        player.gameMode.destroyBlock(pos);
    }

    @Test
    void tooltipsTellTheSocketTierAndTheModulesWorkPieceAgeUseAndCost() {
        assertEquals(List.of("Tier 1 socket", "Carve it into armor at a Module Bench."), tooltip(ModArmor.SOCKETS[0].get()));
        // Only the second line is checked for the tier 4 socket (index 3), since its wording
        // differs from the lower tiers.
        assertEquals("The final socket: carve it at a Module Bench to open the apex slot.", tooltip(ModArmor.SOCKETS[3].get()).get(1));
        assertEquals(List.of("Mines 40% faster.", "Fits: Chestplate · Age II", "Costs 0.5 mB of matter per block",
                "Install it at a Module Bench or in a Core Synthesizer."), tooltip(ModArmor.MODULE_ITEMS.get(ArmorModule.DIG_DRIVE).get()));
        List<String> dash = tooltip(ModArmor.MODULE_ITEMS.get(ArmorModule.STEAM_DASH).get());
        // subList(1, 4) skips the first line, the module's description, and checks the fit, use
        // and cost lines.
        assertEquals(List.of("Fits: Leggings · Age II", "Double-tap forward to dash.", "Costs 12 mB of matter per use"), dash.subList(1, 4));
    }

    @Test
    void slotsFollowTheArmorsDefenceAndToughness() {
        // Counts rise from 0 for a non-armor item to 3 for netherite. The messages give the
        // defence and toughness each count is judged from.
        assertEquals(0, ArmorSlots.maxSlots(new ItemStack(Items.IRON_INGOT)));
        assertEquals(1, ArmorSlots.maxSlots(new ItemStack(Items.IRON_CHESTPLATE)), "iron 15");
        assertEquals(2, ArmorSlots.maxSlots(new ItemStack(Items.DIAMOND_CHESTPLATE)), "diamond 20 + toughness 8");
        assertEquals(3, ArmorSlots.maxSlots(new ItemStack(Items.NETHERITE_CHESTPLATE)), "netherite 20 + toughness 12");
        assertEquals(5, ArmorSlots.maxSlots(new ItemStack(ModSynthesis.RESONANT_BOOTS.get())));
    }

    @Test
    void matterIsTakenWholeAsFractionsAddUpAndAnEmptyPieceIsHintedOnceAMinute() {
        ServerPlayer player = server.joinClient("Miner");
        List<String> hints = new ArrayList<>();
        ModuleNet.showHint = (key, arg) -> hints.add(key + ":" + arg);
        Kit.wear(player, ModSynthesis.RESONANT_CHESTPLATE.get(), 2, ArmorModule.DIG_DRIVE);
        // The chestplate starts at 2 mB and each block costs 0.5. Whole mB leave only as the
        // fractions add up: 0.5 owed keeps 2, 1.0 takes one to 1, 1.5 keeps 1, and 2.0 takes the
        // last one to 0.
        int[] expected = {2, 1, 1, 0};
        for (int i = 0; i < 4; i++) {
            dig(player, i);
            assertEquals(expected[i], Kit.matter(player, EquipmentSlot.CHEST), "0.5 mB a block");
        }
        // The hint fires once, when the chest piece reaches 0, with the slot name "chest" as its
        // argument.
        assertEquals(List.of("empty:chest"), hints);
        // With no matter left, iron mines at the plain factor of 1, against 1.4 when the dig drive
        // works in PassiveModulesTest.
        assertEquals(1f, player.getDigSpeed(Blocks.IRON_BLOCK.defaultBlockState(), BlockPos.ZERO), "a dry piece works no more");

        // Re-wearing with 1 mB and digging twice empties the piece a second time. No ticks pass in
        // between, so this falls within the same minute.
        Kit.wear(player, ModSynthesis.RESONANT_CHESTPLATE.get(), 1, ArmorModule.DIG_DRIVE);
        dig(player, 4);
        dig(player, 5);
        assertEquals(0, Kit.matter(player, EquipmentSlot.CHEST));
        assertEquals(List.of("empty:chest"), hints, "not again within a minute");
    }
}
