/*
 * Checks that a powered analyzer teaches a studied item to the owner's whole FTB team, and that
 * this knowledge survives a restart and is sent to the client. Three players join: the owner, a
 * mate who joins the owner's party, and a stranger left outside it. A sample and a core shard go
 * into the machine. With no speed it reports NO_POWER, and at speed it consumes the shard on the
 * 90th tick. The server is then rebuilt on the same temporary world so saved knowledge is
 * reloaded.
 */
package com.landetec.core.synth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class CoreAnalyzerTest {
    private static final ResourceLocation IRON = ResourceLocation.withDefaultNamespace("iron_ingot");

    private static void command(GameTestServer server, ServerPlayer player, String line) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
    }

    @Test
    void theTurnedAnalyzerTeachesItsOwnersTeamWhichIsSavedAndSyncedToTheClient() throws Exception {
        // Reusing this directory for the second server is what lets saved knowledge be checked
        // after a restart.
        Path world = Files.createTempDirectory("analyzer");
        GameTestServer server = GameTestServer.create(world);
        ServerPlayer owner = server.join("Owner");
        ServerPlayer mate = server.joinClient("Mate");
        ServerPlayer stranger = server.join("Stranger");
        command(server, owner, "/ftbteams party create lab");
        command(server, owner, "/ftbteams party invite Mate");
        command(server, mate, "/ftbteams party join lab");

        BlockPos pos = Machines.place(owner, ModSynthesis.ANALYZER_ITEM.get(), owner.blockPosition().south(2));
        CoreAnalyzer.Entity analyzer = (CoreAnalyzer.Entity) server.overworld().getBlockEntity(pos);
        Machines.use(owner, pos);
        Machines.shiftClick(owner, Machines.give(owner, 1, new ItemStack(Items.IRON_INGOT, 3)));
        Machines.shiftClick(owner, Machines.give(owner, 2, new ItemStack(BuiltInRegistries.ITEM.get(ModSynthesis.CORE_SHARD))));
        Machines.tick(server, 5);
        assertEquals(CoreAnalyzer.NO_POWER, analyzer.state());

        // At speed -64, after 89 more ticks the sample and shard are still there and the client
        // knows nothing; on the next tick the shard is consumed, leaving a budget of 1.
        analyzer.setSpeed(-64);
        Machines.tick(server, 89);
        assertEquals(1, analyzer.items.getStackInSlot(CoreAnalyzer.SAMPLE).getCount());
        assertFalse(SynthesisKnowledge.CLIENT.contains(IRON));
        Machines.tick(server, 1);
        assertTrue(analyzer.items.getStackInSlot(CoreAnalyzer.SHARD).isEmpty());
        assertEquals(1, analyzer.shardBudget());
        SynthesisKnowledge knowledge = SynthesisKnowledge.get(server);
        assertTrue(knowledge.knows(owner.getUUID(), Items.IRON_INGOT) && knowledge.knows(mate.getUUID(), Items.IRON_INGOT));
        assertFalse(SynthesisKnowledge.knows(stranger, Items.IRON_INGOT));
        // In creative mode a player counts as knowing items the team never learned, shown here
        // with a nether star.
        stranger.setGameMode(net.minecraft.world.level.GameType.CREATIVE);
        assertTrue(SynthesisKnowledge.knows(stranger, Items.NETHER_STAR));
        assertTrue(SynthesisKnowledge.CLIENT.contains(IRON));
        // Only team members are told; the stranger gets no message.
        assertEquals("Your team has learned to synthesize item.minecraft.iron_ingot.", mate.chat.get(0).getString());
        assertTrue(stranger.chat.isEmpty());

        server.stopServer();
        // Clearing the client set first means the later contents can only come from the sync sent
        // on join.
        SynthesisKnowledge.CLIENT.clear();
        server = GameTestServer.create(world);
        server.joinClient(mate.getGameProfile());
        assertTrue(SynthesisKnowledge.CLIENT.contains(IRON));
        server.joinClient(stranger.getGameProfile());
        // A stranger's join replaces the client set with their own empty knowledge.
        assertTrue(SynthesisKnowledge.CLIENT.isEmpty());
        server.stopServer();
    }
}
