/*
 * Exercises the synthesis module on a game-test server. The first test pours each matter from its
 * bucket into the block where a player stands, then scoops it back up. The second test reads the
 * costs that SynthesisMatrixItem.cost returns for a few items, including one with no cost. Each
 * test instance makes its own server, and the server is stopped after every test.
 */
package com.landetec.core.synth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SynthesisMattersTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh server, and stop()
     * shuts it down afterwards.
     */
    private final GameTestServer server = GameTestServer.create();

    @AfterEach
    void stop() {
        server.stopServer();
    }

    @Test
    void eachMatterIsPlacedAndPickedUpWithItsBucket() {
        ServerPlayer player = server.join("Alchemist");
        BlockPos spot = player.blockPosition();
        server.overworld().setBlockAndUpdate(spot.below(), Blocks.IRON_BLOCK.defaultBlockState());
        // With a pitch of 90 the player looks straight down, so each bucket use hits the iron
        // block under the player and acts on spot, the player's own block.
        player.setXRot(90);
        // The LinkedHashMap keeps the core matter first and the aspected ones in the order
        // ASPECTED gives them; a repeated bucket would overwrite its entry, so a size of five
        // means five distinct buckets.
        Map<Item, Block> matters = new LinkedHashMap<>(Map.of(ModSynthesis.CORE_MATTER_BUCKET.get(), ModSynthesis.CORE_MATTER_BLOCK.get()));
        ModSynthesis.ASPECTED.values().forEach(m -> matters.put(m.bucket.get(), m.block.get()));
        assertEquals(5, matters.size());
        matters.forEach((bucket, block) -> {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(bucket));
            // The first use pours the matter into spot and leaves an empty bucket in hand; the
            // second use at the next step scoops it back, leaving air and the same filled bucket.
            player.gameMode.useItem(player, server.overworld(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
            assertSame(block, server.overworld().getBlockState(spot).getBlock());
            assertTrue(player.getMainHandItem().is(Items.BUCKET));
            player.gameMode.useItem(player, server.overworld(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
            assertTrue(server.overworld().getBlockState(spot).isAir());
            assertSame(bucket, player.getMainHandItem().getItem());
        });
    }

    @Test
    void theSynthesisDataMapDecidesWhatCanBeMadeAndAtWhatCost() {
        // The amethyst shard's cost is compared as a whole record with the STELLAR aspect; the
        // nether star needs an amethyst shard as its catalyst and 48 samples and has requires set,
        // while a bucket has no entry and gets null.
        assertEquals(new SynthesisCost(12, 3000, 2, Optional.empty(), 0, Optional.of(SynthesisAspect.STELLAR), false),
                SynthesisMatrixItem.cost(Items.AMETHYST_SHARD));
        SynthesisCost star = SynthesisMatrixItem.cost(Items.NETHER_STAR);
        assertTrue(star.catalyst().orElseThrow().test(new ItemStack(Items.AMETHYST_SHARD)));
        assertEquals(48, star.samplesNeeded());
        assertTrue(star.requires());
        assertNull(SynthesisMatrixItem.cost(Items.BUCKET));
    }
}
