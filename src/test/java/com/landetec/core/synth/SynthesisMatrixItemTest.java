/*
 * Checks the synthesis matrix item from a player's hand and through its static helpers. A use
 * records the off-hand item only if the item has a synthesis cost and the team has analyzed it, or
 * the player is in creative, and a sneaking use wipes the record along with the stack's custom
 * data. Mastery xp raises levels, which set the matter and time factors. It stops at
 * Integer.MAX_VALUE, survives re-recording the same item and resets for a new one.
 */
package com.landetec.core.synth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SynthesisMatrixItemTest {
    private final GameTestServer server = GameTestServer.create();

    @AfterEach
    void stop() {
        server.stopServer();
    }

    /**
     * Uses the held item as the server would, then removes and returns the latest action bar
     * message, or an empty string if none was sent.
     */
    private String use(ServerPlayer player) {
        player.gameMode.useItem(player, server.overworld(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
        return player.actionBar.isEmpty() ? "" : player.actionBar.remove(player.actionBar.size() - 1).getString();
    }

    @Test
    void theMatrixRecordsAKnownOffhandItemWithACostAndSneakUseWipesIt() {
        ServerPlayer player = server.join("Scribe");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModSynthesis.MATRIX.get()));
        ItemStack matrix = player.getMainHandItem();
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.BUCKET));
        // A bucket can't be synthesized at all; iron can, but until it is analyzed nothing is
        // recorded.
        assertEquals("item.minecraft.bucket can't be synthesized.", use(player));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.IRON_INGOT));
        assertEquals("Your team hasn't analyzed item.minecraft.iron_ingot yet.", use(player));
        assertNull(SynthesisMatrixItem.recorded(matrix));

        // Learning iron for the player lets the same use record it.
        SynthesisKnowledge.get(server).learn(server, player.getUUID(), Items.IRON_INGOT);
        assertEquals("The matrix records item.minecraft.iron_ingot.", use(player));
        assertSame(Items.IRON_INGOT, SynthesisMatrixItem.recorded(matrix));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.NETHER_STAR));
        // In creative mode a nether star that no one has analyzed is still recorded.
        player.setGameMode(GameType.CREATIVE);
        assertEquals("The matrix records item.minecraft.nether_star.", use(player));

        player.setShiftKeyDown(true);
        assertEquals("The matrix is wiped.", use(player));
        assertNull(SynthesisMatrixItem.recorded(matrix));
        assertFalse(matrix.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA));
    }

    @Test
    void masteryClimbsItsLevelsAndRestartsWithANewRecord() {
        ItemStack matrix = new ItemStack(ModSynthesis.MATRIX.get());
        // Xp on a blank matrix is dropped. Once an item is recorded, 199 xp gains no level and the
        // next point returns true for one, and 5000 more jumps two levels at once, to level 3.
        assertFalse(SynthesisMatrixItem.addXp(matrix, 500), "a blank matrix gains nothing");
        SynthesisMatrixItem.record(matrix, Items.IRON_INGOT);
        assertFalse(SynthesisMatrixItem.addXp(matrix, 199));
        assertTrue(SynthesisMatrixItem.addXp(matrix, 1));
        assertTrue(SynthesisMatrixItem.addXp(matrix, 5000), "II to IV at once");
        assertEquals(3, SynthesisMatrixItem.level(matrix));
        // Adding Integer.MAX_VALUE on top stops there instead of wrapping negative, and the level
        // climbs to 4.
        assertTrue(SynthesisMatrixItem.addXp(matrix, Integer.MAX_VALUE));
        assertEquals(Integer.MAX_VALUE, SynthesisMatrixItem.xp(matrix));
        // Given 9, matterFactor returns 0.6 and timeFactor 0.5.
        assertEquals(0.6F, SynthesisMatrixItem.matterFactor(9), 1e-6);
        assertEquals(0.5F, SynthesisMatrixItem.timeFactor(9));
        SynthesisMatrixItem.record(matrix, Items.IRON_INGOT);
        assertEquals(4, SynthesisMatrixItem.level(matrix), "the same record keeps its mastery");
        // Recording a different item clears the xp to 0.
        SynthesisMatrixItem.record(matrix, Items.IRON_BLOCK);
        assertEquals(0, SynthesisMatrixItem.xp(matrix));
    }
}
