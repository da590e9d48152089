/*
 * Checks the per-team monument record. The first test fills a team's record through op commands
 * and direct calls on a server backed by a temporary world folder, stops it, and starts a new
 * server on the same folder to read every value back. The second forms an FTB Teams party of two
 * players and checks that both resolve to the same team record. It then checks that the party
 * shares one monument and its store, sees placement news, and blocks a new mythic run while a rift
 * started by the other member is running.
 */
package com.landetec.core.monument;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.landetec.core.synth.ModSynthesis;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MonumentDataTest {
    @Test
    void theTeamsRecordIsSavedWithTheWorldAndReadAgainAfterARestart(@TempDir Path world) {
        // The world folder comes from JUnit's @TempDir, so the restart below reads exactly what
        // this server wrote.
        GameTestServer server = GameTestServer.create(world);
        ServerPlayer a = server.join("A");
        UUID id = a.getUUID();
        BlockPos at = Mon.place(a, new BlockPos(3, 64, 0));
        Mon.cmd(server, a, "/elysiumcore monument awaken 3");
        Mon.cmd(server, a, "/elysiumcore monument stones 2 4");
        Mon.cmd(server, a, "/elysiumcore monument essence 70");
        Mon.cmd(server, a, "/elysiumcore monument store minecraft:iron_ingot 300");
        MonumentData.Team team = MonumentData.get(server).of(id);
        team.setMythic(2, 3, 1);
        team.record(2, 1);
        team.setOrder(1, Map.of(ModSynthesis.CORE_SHARD, 4L));
        // The two iron stacks of 64 and 40 come back as a single trophy of 104.
        team.addTrophies(List.of(new ItemStack(Items.IRON_INGOT, 64), new ItemStack(Items.IRON_INGOT, 40)));
        // The slot is read before stopping so it can be compared after the restart.
        int slot = team.slot();
        server.stopServer();

        server = GameTestServer.create(world);
        // After the restart the record is looked up by the player's UUID with byId; no player
        // joins the new server.
        MonumentData.Team back = MonumentData.get(server).byId(id);
        assertEquals(3, back.awakening());
        assertEquals(at, back.pos());
        assertSame(Level.OVERWORLD, back.dimension());
        assertEquals(4, back.stones(2));
        assertEquals(70, back.essence());
        // The store is keyed by item id, with the count as a long: 300 iron ingots.
        assertEquals(Map.of(Items.IRON_INGOT.builtInRegistryHolder().key().location(), 300L), back.store());
        assertEquals(3, back.mythicBest(2));
        assertEquals(1, back.mythicKey(2));
        assertEquals(2, back.riftBestTier());
        assertEquals(1, back.riftBestDepth());
        assertEquals(Map.of(ModSynthesis.CORE_SHARD, 4L), back.order());
        assertEquals(1, back.trophies().size());
        assertEquals(104, back.trophies().get(0).getCount());
        assertEquals(slot, back.slot());
        server.stopServer();
    }

    @Test
    void teammatesOfAnFtbPartyShareOneMonumentItsStoreItsNewsAndItsRuns() {
        GameTestServer server = GameTestServer.create();
        // A joins as the client player because Mon.act sends GUI actions from the client, while B
        // only needs to be a server player.
        ServerPlayer a = server.joinClient("A");
        ServerPlayer b = server.join("B");
        Mon.cmd(server, a, "/ftbteams party create lab");
        Mon.cmd(server, a, "/ftbteams party invite B");
        Mon.cmd(server, b, "/ftbteams party join lab");
        BlockPos at = Mon.place(a, new BlockPos(3, 64, 0));
        // Once A has placed the monument, B's lookup and A's lookup return the same Team object.
        MonumentData.Team team = MonumentData.get(server).of(b.getUUID());
        assertSame(MonumentData.get(server).of(a.getUUID()), team);
        // The shared team's id is not A's UUID, so the record is keyed by the party rather than by
        // its first member.
        assertNotEquals(a.getUUID(), team.id);
        assertEquals(at, team.pos());
        assertTrue(Mon.told(b.chat, "elysiumcore.monument.placed", a.getDisplayName()));
        // B's second placement is refused, and the message gives the existing monument at (3, 65,
        // 0), one block above A's floor.
        Mon.place(b, new BlockPos(9, 64, 0));
        assertTrue(Mon.told(b.actionBar, "elysiumcore.monument.already", 3, 65, 0));

        b.getInventory().setItem(0, new ItemStack(Items.IRON_INGOT, 7));
        Mon.use(b, at);
        // B quick-moves menu slot 28, and the seven ingots put in B's first inventory slot are
        // expected to end up in the shared store.
        b.containerMenu.clicked(28, 0, ClickType.QUICK_MOVE, b);
        assertEquals(7, team.count(Items.IRON_INGOT));

        Mon.cmd(server, a, "/elysiumcore monument stones 1 1");
        // A spends the one stone given just before on opening a tier-1 rift, so a run is active
        // for the team.
        Mon.act(a, at, "rift_open", 1, "");
        team.setMythic(1, 0, 1);
        // B cannot start a mythic trial while A's rift is running. The refusal is shown on B's
        // action bar, and the snapshot reports Running as 1.
        assertFalse(MythicTrials.start(b, team, 1, at));
        assertTrue(Mon.told(b.actionBar, "elysiumcore.mythic.busy"));
        assertEquals(1, MonumentSnapshot.of(b, team).getInt("Running"));
        server.stopServer();
    }
}
