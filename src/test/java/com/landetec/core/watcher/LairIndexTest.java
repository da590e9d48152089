/*
 * Tests LairIndex and LairRules against lairs that Fight.lair writes straight into chunk storage
 * before those chunks load. The first test checks that a lair is known only once its chunks load,
 * that players get a login sync and then the new box, and that the index survives a stop and a new
 * server opened on the same directory. The second test checks that breaking, placing and bucket
 * use are refused in survival, that explosions spare lair blocks but not blocks outside, and that
 * creative can break them.
 */
package com.landetec.core.watcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class LairIndexTest {
    /**
     * Collects the LairIndex.Sync payloads from the custom payload packets logged on the player's
     * connection, in the order they were sent.
     */
    private static List<LairIndex.Sync> syncs(ServerPlayer player) {
        return player.connection.sent.stream().filter(p -> p instanceof ClientboundCustomPayloadPacket c && c.payload() instanceof LairIndex.Sync)
                .map(p -> (LairIndex.Sync) ((ClientboundCustomPayloadPacket) p).payload()).toList();
    }

    @Test
    void aLairIsIndexedWhenItsChunkLoadsSyncedToClientsAndRememberedAfterTheLevelIsSavedAndLoaded() {
        Fight f = new Fight(0, Watchers.TOWER_BRICKS);
        // A second player joined as a client, whose own packets must show the login sync.
        ServerPlayer client = f.server.joinClient("Client");
        BlockPos from = f.heart.offset(200, 0, 0);
        BoundingBox box = Fight.lair(f.level, "elysiumcore:galvan_pylon", from, from.offset(20, 10, 20));
        BlockPos inside = from.offset(18, 5, 18);
        // The lair is stored but its chunks have not loaded, so the point inside it is not yet in
        // a lair.
        assertFalse(LairRules.inLair(f.level, inside));
        // Loading the start chunk and the chunk east of it indexes the box; a point five blocks
        // past x offset 18 lies outside the 20-block box.
        f.level.getChunk(from.getX() >> 4, from.getZ() >> 4);
        f.level.getChunk((from.getX() >> 4) + 1, from.getZ() >> 4);
        assertTrue(LairRules.inLair(f.level, inside));
        assertFalse(LairRules.inLair(f.level, inside.offset(5, 0, 0)));
        // The fighter got the login sync (replace true, no boxes) and then one added box (replace
        // false). It came only once, though two chunks holding it loaded.
        assertEquals(List.of(new LairIndex.Sync(List.of(), true), new LairIndex.Sync(List.of(box), false)), syncs(f.player),
                "the login sync, then the lair once, as it was found");
        // The client level learns the box from the sync.
        assertTrue(LairIndex.contains(Minecraft.getInstance().level, inside), "the client knows it");
        assertTrue(syncs(client).get(0).replace() && syncs(client).get(0).boxes().isEmpty(), "the login sync");

        f.server.stopServer();
        // Stopping the server drops the level's boxes. A new server on the same directory knows
        // the lair again without loading its chunks, and a new player's login sync carries the box
        // with replace set.
        assertFalse(LairRules.inLair(f.level, inside), "the unloaded level's boxes are dropped");
        GameTestServer again = GameTestServer.create(f.server.getServerDirectory());
        assertTrue(LairRules.inLair(again.overworld(), inside));
        assertEquals(List.of(new LairIndex.Sync(List.of(box), true)), syncs(again.join("Later")));
        again.stopServer();
    }

    @Test
    void lairsRefuseBreakingPlacingAndBucketsOutsideCreativeAndExplosionsSpareThem() {
        Fight f = new Fight(0, Watchers.TOWER_BRICKS);
        BlockPos from = f.heart.offset(200, 0, 0);
        // The box reaches 15 blocks east, so wall sits on its eastern edge and out lies one block
        // outside it.
        Fight.lair(f.level, "elysiumcore:galvan_pylon", from, from.offset(15, 10, 15));
        ServerLevel level = f.level;
        level.getChunk(from.getX() >> 4, from.getZ() >> 4);
        BlockPos wall = from.offset(15, 0, 8), out = wall.offset(1, 0, 0);
        level.setBlockAndUpdate(wall, Watchers.TOWER_BRICKS.get().defaultBlockState());
        level.setBlockAndUpdate(out, Blocks.GLOWSTONE.defaultBlockState());

        // A survival player cannot break the lair's wall and is told it is protected.
        assertFalse(f.player.gameMode.destroyBlock(wall));
        assertTrue(Fight.told(f.player.actionBar, "elysiumcore.lair.protected"));
        ItemStack bricks = new ItemStack(Watchers.TOWER_BRICKS.get(), 4);
        f.player.setItemInHand(InteractionHand.MAIN_HAND, bricks);
        // Placing bricks on top of the wall is refused, so the block above stays air.
        f.player.gameMode.useItemOn(f.player, level, bricks, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(wall), Direction.UP, wall, false));
        assertTrue(level.getBlockState(wall.above()).isAir());
        f.player.actionBar.clear();
        ItemStack bucket = new ItemStack(Items.BUCKET);
        f.player.setItemInHand(InteractionHand.MAIN_HAND, bucket);
        f.player.gameMode.useItemOn(f.player, level, bucket, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(wall), Direction.UP, wall, false));
        // An empty bucket used on the wall is refused with the same message.
        assertTrue(Fight.told(f.player.actionBar, "elysiumcore.lair.protected"));

        // A TNT-type blast of power 2 at the centre of out destroys the glowstone outside the lair
        // but leaves the wall.
        level.explode(null, out.getX() + 0.5, out.getY() + 0.5, out.getZ() + 0.5, 2, Level.ExplosionInteraction.TNT);
        assertTrue(level.getBlockState(out).isAir());
        assertTrue(level.getBlockState(wall).is(Watchers.TOWER_BRICKS.get()));

        f.player.setGameMode(GameType.CREATIVE);
        // In creative the same wall can be broken.
        assertTrue(f.player.gameMode.destroyBlock(wall));
        f.server.stopServer();
    }
}
