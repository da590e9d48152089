/*
 * Checks the Depths dimension rules with two joined players. A is a survival player with a
 * monument placed at (3, 64, 0), and the builder is in creative mode. Inside the Depths, A cannot
 * break a placed obsidian block. A free item entity is refused, while A's own thrown drop stays.
 * One server tick switches off A's flight, and after 60 more ticks A is back in the overworld. The
 * creative builder stays in the Depths and can break the block.
 */
package com.landetec.core.monument;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DepthsTest {
    private final GameTestServer server = GameTestServer.create();
    /**
     * Field initializers run in order, so the server exists before its Depths level is looked up.
     */
    private final ServerLevel depths = server.getLevel(Depths.KEY);

    @AfterEach
    void stop() {
        server.stopServer();
    }

    @Test
    void theDepthsGroundFliersKeepBlocksDropStrayItemsAndSendIdlePlayersHome() {
        ServerPlayer a = server.join("A");
        ServerPlayer builder = server.join("Builder");
        // Mon.place moves A to (3.5, 65, 2.5) before placing, which is the spot A is later
        // returned to.
        Mon.place(a, new BlockPos(3, 64, 0));
        builder.setGameMode(GameType.CREATIVE);
        a.teleportTo(depths, 0, 100, 0, 0, 0);
        builder.teleportTo(depths, 5, 100, 0, 0, 0);
        a.getAbilities().flying = true;
        BlockPos block = new BlockPos(0, 99, 0);
        depths.setBlockAndUpdate(block, Blocks.OBSIDIAN.defaultBlockState());
        // destroyBlock returns false and the obsidian stays, so breaking is refused for the
        // survival player.
        assertFalse(a.gameMode.destroyBlock(block));
        assertSame(Blocks.OBSIDIAN, depths.getBlockState(block).getBlock());

        ItemEntity stray = new ItemEntity(depths, 0, 100, 0, new ItemStack(Items.BREAD));
        // A free item entity spawned straight into the Depths is rejected, and addFreshEntity
        // reports false.
        assertFalse(depths.addFreshEntity(stray));
        ItemEntity thrown = a.drop(new ItemStack(Items.BREAD), true);
        assertTrue(depths.getEntitiesOfClass(ItemEntity.class, thrown.getBoundingBox()).contains(thrown), "a player's drop stays");

        // A single tick is enough to turn off A's flight.
        server.tickServer();
        assertFalse(a.getAbilities().flying);
        // Sixty more ticks pass without A acting, after which A has been moved to the overworld,
        // while the creative builder is untouched.
        for (int i = 0; i < 60; i++) server.tickServer();
        assertSame(server.overworld(), a.level());
        assertEquals(3.5, a.getX());
        assertEquals(2.5, a.getZ());
        assertSame(depths, builder.level());
        assertTrue(builder.gameMode.destroyBlock(block));
    }
}
