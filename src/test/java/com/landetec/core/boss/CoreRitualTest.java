/*
 * Drives the core ritual end to end on a test server. Using the core starts a chant, and 100 ticks
 * later the caster and nearby players are moved into the arena. A guardian appears there 100 ticks
 * after that. Other cases check the sneaking return trip, the matrix cost once a victory is on
 * record, and that a ritual fizzles when its caster leaves. JUnit builds a new instance for each
 * test, so each test gets its own server from the field initializer, and stop shuts it down. The
 * two tests that leave a fight running end with an arena reset.
 */
package com.landetec.core.boss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CoreRitualTest {
    private final GameTestServer server = GameTestServer.create();

    @AfterEach
    void stop() {
        server.stopServer();
    }

    /**
     * Takes the most recent title packet sent to the player and returns its text's key, or an
     * empty string when no title was sent.
     */
    private static String title(ServerPlayer p) {
        var titles = p.connection.sent.stream().filter(ClientboundSetTitleTextPacket.class::isInstance).toList();
        return titles.isEmpty() ? "" : Boss.key(((ClientboundSetTitleTextPacket) titles.get(titles.size() - 1)).text());
    }

    @Test
    void theRitualBringsTheCasterAndThoseNearIntoTheArenaWhereTheGuardianAwakes() {
        ServerPlayer caster = server.join("Caster");
        ServerPlayer friend = server.join("Friend");
        ServerPlayer far = server.join("Far");
        ServerPlayer ghost = server.join("Ghost");
        // Friend is placed at x 10 and Far at x 40. The arena's player list below shows that Far
        // and the spectator Ghost are left behind.
        friend.moveTo(10, -60, 0);
        far.moveTo(40, -60, 0);
        ghost.setGameMode(GameType.SPECTATOR);
        assertEquals(InteractionResult.SUCCESS, Boss.use(caster, new ItemStack(Boss.elysium("elysium_core"))));
        assertEquals("elysiumcore.ritual.start", Boss.key(friend.chat.get(0)));

        // The chant lasts 100 ticks: after 99 the caster is still in the overworld, and the
        // hundredth moves the group.
        Boss.ticks(server, 99);
        assertSame(Level.OVERWORLD, caster.level().dimension());
        server.tickServer();
        ServerLevel arena = server.getLevel(ElysiumArena.ELYSIUM);
        // The list holds the caster, then the friend, and nobody else.
        assertEquals(List.of(caster, friend), arena.players());
        assertEquals(21.5, caster.getZ());
        assertEquals("elysiumcore.arena.awakening", title(caster));

        // The guardian awakens on the 100th tick after arrival, at y 105. One lightning bolt
        // strikes within 8 blocks of it, and its name is shown as a title to those brought in.
        Boss.ticks(server, 99);
        assertEquals(0, arena.getEntities(ModEntities.GUARDIAN.get(), g -> true).size());
        server.tickServer();
        var guardian = arena.getEntities(ModEntities.GUARDIAN.get(), g -> true).get(0);
        assertEquals(105, guardian.getY());
        assertEquals(1, arena.getEntitiesOfClass(LightningBolt.class, guardian.getBoundingBox().inflate(8)).size());
        assertEquals("entity.elysiumcore.elysium_guardian", title(friend));
    }

    @Test
    void sneakUsingTheCoreInTheArenaSendsThePlayerBackWhereTheyCameFrom() {
        ServerPlayer player = server.join("P");
        player.moveTo(7, 64, -3);
        // Operator status lets the player run the enter command, and the later return shows that
        // their spot at x 7, z -3 was recorded.
        server.getPlayerList().op(player.getGameProfile());
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/elysiumcore arena enter");
        ItemStack core = new ItemStack(Boss.elysium("elysium_core"));
        Boss.use(player, core);
        // A plain use inside the arena only shows the leave hint. The sneaking use sends the
        // player back and clears the stored return spot.
        assertEquals("elysiumcore.ritual.leave_hint", Boss.key(player.actionBar.get(0)));
        assertSame(ElysiumArena.ELYSIUM, player.level().dimension());
        player.setShiftKeyDown(true);
        Boss.use(player, core);
        assertSame(Level.OVERWORLD, player.level().dimension());
        assertEquals(7, player.getX());
        assertEquals(-3, player.getZ());
        assertFalse(player.getPersistentData().contains("elysium_return"));
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/elysiumcore arena reset");
    }

    @Test
    void afterAVictoryANewFightCostsAMatrixUnlessCreativeOrJoining() {
        // One recorded victory switches on the matrix cost for starting a new ritual.
        ArenaData.get(server).victories = 1;
        ServerPlayer poor = server.join("Poor");
        // Poor stands far from the others, so Rich's ritual leaves it behind and it can join the
        // running fight later.
        poor.moveTo(100, 0, 0);
        ServerPlayer rich = server.join("Rich");
        ServerPlayer builder = server.join("Builder");
        builder.setGameMode(GameType.CREATIVE);
        ItemStack matrix = new ItemStack(Boss.elysium("quantum_matrix"), 2);
        rich.getInventory().setItem(5, matrix);

        Boss.use(poor, new ItemStack(Boss.elysium("elysium_core")));
        assertEquals("elysiumcore.ritual.cost", Boss.key(poor.actionBar.get(0)));
        // Rich pays one matrix from its stack of two, and the second use during the chant costs
        // nothing.
        Boss.use(rich, new ItemStack(Boss.elysium("elysium_core")));
        Boss.use(rich, new ItemStack(Boss.elysium("elysium_core")));
        assertEquals(1, matrix.getCount(), "one matrix, and none for using the core again while chanting");
        // A creative player pays nothing and gets no action bar message.
        Boss.use(builder, new ItemStack(Boss.elysium("elysium_core")));
        assertTrue(builder.actionBar.isEmpty());
        Boss.ticks(server, 100);
        assertSame(ElysiumArena.ELYSIUM, rich.level().dimension());

        // With a fight already running, Poor's use is a free join announced in chat, and it brings
        // Poor in after another 100 ticks.
        Boss.use(poor, new ItemStack(Boss.elysium("elysium_core")));
        assertEquals("elysiumcore.ritual.join", Boss.last(poor.chat));
        Boss.ticks(server, 100);
        assertSame(ElysiumArena.ELYSIUM, poor.level().dimension());
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "/elysiumcore arena reset");
    }

    @Test
    void theRitualFizzlesWhenTheCasterLogsOutOrChangesDimension() {
        ServerPlayer leaver = server.join("Leaver");
        ServerPlayer traveller = server.join("Traveller");
        // Both casters start chanting. Ten ticks in, one logs out and the other is moved to the
        // Nether.
        Boss.use(leaver, new ItemStack(Boss.elysium("elysium_core")));
        Boss.use(traveller, new ItemStack(Boss.elysium("elysium_core")));
        Boss.ticks(server, 10);
        server.getPlayerList().remove(leaver);
        traveller.teleportTo(server.getLevel(Level.NETHER), 0, 64, 0, 0, 0);
        server.tickServer();
        // Leaver logs back in as a fresh player object and Traveller returns, yet 100 more ticks
        // move neither, so neither ritual resumed.
        ServerPlayer back = new ServerPlayer(server, server.overworld(), leaver.getGameProfile());
        server.getPlayerList().placeNewPlayer(back);
        traveller.teleportTo(server.overworld(), 0, 0, 0, 0, 0);
        Boss.ticks(server, 100);
        assertSame(Level.OVERWORLD, back.level().dimension());
        assertSame(Level.OVERWORLD, traveller.level().dimension());
    }
}
