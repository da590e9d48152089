/*
 * Checks the arena dimension and its rules through the admin command and real player actions on a
 * test server. The admin path builds the arena, summons the guardian and resets it. Further tests
 * cover the limits on survival players (flight, leaving, building, breaking, teleporting,
 * explosions) and the timers that remove an unfought guardian and send idle players home. They
 * also cover the victory rewards, the saved victory count, and cores kept through death. Each test
 * instance owns its server and its arena level, and op and run make a player an operator and run a
 * command as that player.
 */
package com.landetec.core.boss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ElysiumArenaTest {
    private final GameTestServer server = GameTestServer.create();
    private final ServerLevel arena = server.getLevel(ElysiumArena.ELYSIUM);

    @AfterEach
    void stop() {
        server.stopServer();
    }

    /**
     * Joins a player and grants operator status, which the arena subcommands need, as the guest
     * case shows.
     */
    private ServerPlayer op(String name) {
        ServerPlayer p = server.join(name);
        server.getPlayerList().op(p.getGameProfile());
        return p;
    }

    private void run(ServerPlayer p, String command) {
        server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), command);
    }

    @Test
    void adminCommandsEnterSummonAndResetTheArenaBuiltInItsDimension() {
        ServerPlayer guest = server.join("Guest");
        // Without operator status the enter command does nothing, and the guest stays in the
        // overworld.
        run(guest, "/elysiumcore arena enter");
        assertSame(Level.OVERWORLD, guest.level().dimension());
        ServerPlayer admin = op("Admin");
        run(admin, "/elysiumcore arena enter");
        // Entry places the player at 0.5, 101, 21.5 and builds the layout: glowstone at the floor
        // centre, barriers overhead at y 124 and out at x 27, and obsidian at x 16.
        assertEquals(new Vec3(0.5, 101, 21.5), admin.position());
        assertSame(arena, admin.level());
        assertSame(Blocks.GLOWSTONE, arena.getBlockState(new BlockPos(0, 100, 0)).getBlock());
        assertSame(Blocks.BARRIER, arena.getBlockState(new BlockPos(5, 124, 5)).getBlock());
        assertSame(Blocks.OBSIDIAN, arena.getBlockState(new BlockPos(16, 106, 0)).getBlock());
        assertSame(Blocks.BARRIER, arena.getBlockState(new BlockPos(27, 110, 0)).getBlock());

        // A second summon while a guardian exists adds none, and the one guardian stands at 0.5,
        // 105, 0.5.
        run(admin, "/elysiumcore arena summon");
        run(admin, "/elysiumcore arena summon");
        assertEquals(1, arena.getEntities(ModEntities.GUARDIAN.get(), g -> true).size());
        assertEquals(new Vec3(0.5, 105, 0.5), ElysiumArena.findGuardian(arena).position());
        SteamImp minion = ModEntities.STEAM_IMP.get().create(arena);
        // Tagged as a minion, this imp is removed by the reset together with the guardian.
        minion.addTag(ElysiumArena.MINION_TAG);
        arena.addFreshEntity(minion);
        run(admin, "/elysiumcore arena reset");
        assertNull(ElysiumArena.findGuardian(arena));
        assertTrue(minion.isRemoved());
        // Entering had queued a guardian awakening, but after the reset 100 ticks pass and none
        // arrives.
        Boss.ticks(server, 100);
        assertNull(ElysiumArena.findGuardian(arena), "the awakening pending from the entry was dropped");

        // A build of an older layout is wiped and rebuilt on the next entry.
        ArenaData data = ArenaData.get(server);
        // Marking the saved build as version 2 makes the next entry clear and rebuild the arena.
        // That removes the placed gold block and stores version 3.
        data.version = 2;
        arena.setBlockAndUpdate(new BlockPos(5, 110, 5), Blocks.GOLD_BLOCK.defaultBlockState());
        run(admin, "/elysiumcore arena enter");
        assertTrue(arena.getBlockState(new BlockPos(5, 110, 5)).isAir());
        assertEquals(3, data.version);
        run(admin, "/elysiumcore arena reset");
    }

    @Test
    void survivalPlayersAreGroundedKeptInsideAndCannotBuildBreakOrTeleport() {
        ServerPlayer player = op("Player");
        ServerPlayer builder = op("Builder");
        builder.setGameMode(GameType.CREATIVE);
        // Both players enter, then the reset drops the awakening their entries queued, so no
        // guardian joins this test.
        run(player, "/elysiumcore arena enter");
        run(builder, "/elysiumcore arena enter");
        run(player, "/elysiumcore arena reset");
        player.getAbilities().flying = true;
        builder.getAbilities().flying = true;
        // x 40 lies outside the arena. Within one tick the survival player is grounded and put
        // back at the entry point, while the creative builder keeps flying.
        player.moveTo(40, 101, 0);
        server.tickServer();
        assertFalse(player.getAbilities().flying);
        assertTrue(builder.getAbilities().flying);
        assertEquals(new Vec3(0.5, 101, 21.5), player.position());

        BlockPos floor = new BlockPos(5, 100, 5);
        // Survival players can neither break the floor nor place a block on it, while the creative
        // builder can break it.
        assertFalse(player.gameMode.destroyBlock(floor));
        ItemStack block = new ItemStack(ModBlocks.CORE_RESONATOR.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, block);
        player.gameMode.useItemOn(player, arena, block, InteractionHand.MAIN_HAND,
                new BlockHitResult(floor.getCenter(), Direction.UP, floor, false));
        assertTrue(arena.getBlockState(floor.above()).isAir());
        assertTrue(builder.gameMode.destroyBlock(floor));

        // Both throw an ender pearl looking 30 degrees down. After 40 ticks only the survival
        // player is still where it stood, and it sees the no_teleport message.
        Vec3 stand = player.position(), builderStand = builder.position();
        for (ServerPlayer p : new ServerPlayer[] {player, builder}) {
            p.setXRot(30);
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.ENDER_PEARL));
            p.gameMode.useItem(p, arena, p.getMainHandItem(), InteractionHand.MAIN_HAND);
        }
        for (int i = 0; i < 40; i++) server.tickServer();
        assertEquals(stand, player.position());
        assertEquals("elysiumcore.arena.no_teleport", Boss.last(player.actionBar));
        assertNotEquals(builderStand, builder.position(), "a creative player's pearl still teleports");
        // Chorus fruit does not move the survival player either.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CHORUS_FRUIT));
        player.gameMode.useItem(player, arena, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertEquals(stand, player.position());

        // A TNT-strength blast leaves the arena floor at 10, 99, 0 intact, while one in the
        // overworld still clears the block at the origin.
        arena.explode(null, 10.5, 100.5, 0.5, 3, Level.ExplosionInteraction.TNT);
        assertSame(Blocks.POLISHED_DEEPSLATE, arena.getBlockState(new BlockPos(10, 99, 0)).getBlock());
        Boss.floor(server.overworld(), 0, 1, 0, 2);
        server.overworld().explode(null, 0.5, 0.5, 0.5, 3, Level.ExplosionInteraction.TNT);
        assertTrue(server.overworld().getBlockState(BlockPos.ZERO).isAir(), "explosions elsewhere still break blocks");
    }

    @Test
    void anUnfoughtGuardianDespawnsAndIdlePlayersAreSentHome() {
        ServerPlayer player = op("Player");
        player.moveTo(3, 70, 4);
        run(player, "/elysiumcore arena enter");
        run(player, "/elysiumcore arena summon");
        // After the switch to creative the guardian lives through 29 seconds and is gone at 30, so
        // a creative player does not keep it in the fight.
        ElysiumGuardian guardian = ElysiumArena.findGuardian(arena);
        Boss.ticks(server, 20);
        player.setGameMode(GameType.CREATIVE);
        Boss.ticks(server, 29 * 20);
        assertTrue(guardian.isAlive());
        Boss.ticks(server, 20);
        assertTrue(guardian.isRemoved(), "30 seconds without a fighter");

        // Back in survival with nothing left to fight, the player stays 9 seconds and is sent home
        // on the 10th, to the spot recorded at entry.
        player.setGameMode(GameType.SURVIVAL);
        Boss.ticks(server, 9 * 20);
        assertSame(arena, player.level());
        Boss.ticks(server, 20);
        assertSame(Level.OVERWORLD, player.level().dimension(), "10 seconds with nothing to fight");
        assertEquals(new Vec3(3, 70, 4), player.position());
    }

    @Test
    void defeatingTheGuardianCountsTheVictoryRewardsTheFightersAndSendsThemHome() {
        ServerPlayer winner = op("Winner");
        ServerPlayer fallen = op("Fallen");
        run(winner, "/elysiumcore arena enter");
        run(fallen, "/elysiumcore arena enter");
        // After 100 ticks the guardian has awakened. It is left at 0.1 health, so one hit ends it.
        Boss.ticks(server, 100);
        ElysiumGuardian guardian = ElysiumArena.findGuardian(arena);
        guardian.setHealth(0.1f);
        SteamImp minion = ModEntities.STEAM_IMP.get().create(arena);
        minion.addTag(ElysiumArena.MINION_TAG);
        arena.addFreshEntity(minion);
        // Fallen dies, respawns as a new player object and re-enters before the kill.
        fallen.hurt(arena.damageSources().generic(), 1000);
        fallen = server.getPlayerList().respawn(fallen, false);
        run(fallen, "/elysiumcore arena enter");
        // 51 ticks carry the guardian, at 0.1 health, into phase 5.
        Boss.ticks(server, 51);
        assertEquals(5, guardian.getPhase());

        winner.attack(guardian);
        assertTrue(guardian.isDeadOrDying());
        server.tickServer();
        // One tick after the killing blow the victory is counted and tagged minions are gone. The
        // winner gets 4 creation sparks, and Fallen gets a guardian heart and a record. Only the
        // winner, who never died, earns the flawless feat alongside blitz.
        assertEquals(1, ElysiumArena.victories(server));
        assertTrue(minion.isRemoved());
        assertEquals(4, Boss.count(winner, Boss.elysium("creation_spark")));
        assertEquals(1, Boss.count(fallen, Boss.elysium("guardian_heart")));
        assertEquals(1, Boss.count(fallen, Boss.elysium("record_20")));
        assertTrue(winner.getTags().containsAll(List.of("elysium_feat:flawless_core", "elysium_feat:blitz_core")));
        assertEquals(List.of("elysium_feat:blitz_core"), List.copyOf(fallen.getTags()));
        // Counting from the killing blow, the body is gone by tick 70, players stay through tick
        // 400, and they go home on tick 401.
        Boss.ticks(server, 69);
        assertTrue(guardian.isRemoved());
        Boss.ticks(server, 330);
        assertSame(arena, winner.level());
        server.tickServer();
        assertSame(Level.OVERWORLD, winner.level().dimension());
        assertSame(Level.OVERWORLD, fallen.level().dimension());

        // A new server on the same directory reads the victory count back from the saved world.
        server.stopServer();
        GameTestServer again = GameTestServer.create(server.getServerDirectory());
        assertEquals(1, ElysiumArena.victories(again), "the count is saved with the world");
        again.stopServer();
    }

    @Test
    void coresAreKeptThroughDeathAndGivenBackWithTheReturnSpot() {
        ServerPlayer player = op("Player");
        player.moveTo(-8, 64, 9);
        run(player, "/elysiumcore arena enter");
        run(player, "/elysiumcore arena reset");
        // Two cores go in slot 3 and a shard in slot 4. Death empties both slots, and respawn
        // gives back only the cores.
        player.getInventory().setItem(3, new ItemStack(Boss.elysium("elysium_core"), 2));
        player.getInventory().setItem(4, new ItemStack(Boss.elysium("core_shard")));
        player.hurt(arena.damageSources().generic(), 1000);
        assertEquals(0, Boss.count(player, Boss.elysium("elysium_core")));
        ServerPlayer back = server.getPlayerList().respawn(player, false);
        assertEquals(2, Boss.count(back, Boss.elysium("elysium_core")));
        assertEquals(0, Boss.count(back, Boss.elysium("core_shard")));
        // The returned cores sit in slot 0. A sneaking use in the arena sends the player to -8,
        // 64, 9, the spot saved before death.
        back.teleportTo(arena, 0.5, 101, 0.5, 0, 0);
        back.setShiftKeyDown(true);
        Boss.use(back, back.getInventory().getItem(0));
        assertEquals(new Vec3(-8, 64, 9), back.position());
    }
}
