/*
 * Follows rift stones from order to claim. A rift_order fixes four items, and fulfilling it from
 * the store yields a stone. Opening a rift with that stone builds a run of rooms in the Depths
 * that Rifts.of(player) tracks, with sealed doors, mob waves, caches and a pot. Leaving by the
 * exit pays essence and records the best tier, and rift_claim later hands over the pot. Falling
 * out or dying ends the run without reward. The fields give every test a fresh server, a client
 * player, a monument and a team.
 */
package com.landetec.core.monument;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import com.landetec.core.synth.ModSynthesis;
import com.landetec.core.synth.SynthesisAspect;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RiftTest {
    private final GameTestServer server = GameTestServer.create();
    private final ServerLevel depths = server.getLevel(Depths.KEY);
    private final ServerPlayer a = server.joinClient("A");
    private final BlockPos at = Mon.place(a, new BlockPos(3, 64, 0));
    private final MonumentData.Team team = MonumentData.get(server).of(a.getUUID());

    @AfterEach
    void stop() {
        server.stopServer();
    }

    private void store(Map<ResourceLocation, Long> items) {
        items.forEach((id, n) -> Mon.cmd(server, a, "/elysiumcore monument store " + id + " " + n));
    }

    @Test
    void aFulfilledOrderGivesAStoneWhoseRiftIsClearedLootedAndLeftByTheExitThenClaimed() {
        Mon.act(a, at, "rift_order", 1, "");
        // The order is copied because fulfilling it clears the team's own order map.
        Map<ResourceLocation, Long> order = Map.copyOf(team.order());
        assertEquals(4, order.size());
        assertEquals(4L, order.get(ModSynthesis.CORE_SHARD));
        Mon.act(a, at, "rift_fulfil", 0, "");
        assertTrue(Mon.told(a.actionBar, "elysiumcore.monument.need_store"));
        store(order);
        Mon.act(a, at, "rift_fulfil", 0, "");
        // The exact order buys one tier-1 stone, clears the order and empties the store.
        assertEquals(1, team.stones(1));
        assertEquals(0, team.orderTier());
        assertTrue(team.store().isEmpty());
        assertTrue(Mon.told(a.chat, "elysiumcore.rift.stone", "I"));

        Mon.act(a, at, "rift_open", 1, "");
        assertSame(depths, a.level());
        assertEquals(0, team.stones(1));
        Rifts.Run run = Rifts.of(a);
        assertEquals(4, run.rooms.size());
        Rifts.Room first = run.rooms.get(0);
        // The seal sits on the floor of the first room, 9 blocks in from its west edge and one
        // block past its south edge.
        BlockPos door = new BlockPos(first.inside.minX() + 9, first.inside.minY(), first.inside.maxZ() + 1);
        assertSame(Monuments.RIFT_SEAL.get(), depths.getBlockState(door).getBlock());
        a.setPos(Vec3.atBottomCenterOf(first.centre()));
        // Standing in the room, each tick spawns a wave of 4 once the last is dead; after two
        // waves the next tick opens the door.
        for (int wave = 0; wave < 2; wave++) {
            server.tickServer();
            assertEquals(4, first.mobs.size());
            first.mobs.forEach(id -> depths.getEntity(id).kill());
        }
        server.tickServer();
        assertTrue(depths.getBlockState(door).isAir());
        assertTrue(Mon.told(a.actionBar, "elysiumcore.rift.cleared"));

        // Skipping the three remaining rooms completes the run, and opening the cache 3 east and 3
        // north of the last centre grows the pot.
        for (int room = 1; room < 4; room++) Mon.cmd(server, a, "/elysiumcore rift skip");
        assertTrue(run.success);
        BlockPos end = run.rooms.get(3).centre();
        int pot = run.potCount();
        Mon.use(a, end.offset(3, 0, -3));
        assertTrue(depths.getBlockState(end.offset(3, 0, -3)).getValue(RiftBlocks.Cache.OPENED));
        assertTrue(run.potCount() > pot);
        long essence = run.essence;
        pot = run.potCount();
        // Five blocks south of the last centre is the exit; one tick there sends the player home,
        // ends the run and pays exactly the run's essence.
        a.setPos(Vec3.atBottomCenterOf(end.south(5)));
        server.tickServer();
        assertSame(server.overworld(), a.level());
        assertNull(Rifts.of(a));
        assertEquals(essence, team.essence());
        assertEquals(1, team.riftBestTier());
        assertTrue(Mon.told(a.chat, "elysiumcore.rift.home", "I", pot, essence));

        // Claiming gives the pot as items whose counts add up to the pot and empties the trophies.
        Mon.act(a, at, "rift_claim", 0, "");
        assertTrue(team.trophies().isEmpty());
        assertEquals(pot, a.getInventory().items.stream().mapToInt(s -> s.getCount()).sum());
    }

    @Test
    void depthThemeAndBountyAddToTheDoorsPriceAndAFallenPartyLosesThePot() {
        Mon.cmd(server, a, "/elysiumcore monument stones 1 1");
        // The options "2,fiery,1" are priced as openCost(1, 2, FIERY, true); while that cost is
        // unmet, the stone is kept.
        Mon.act(a, at, "rift_open", 1, "2,fiery,1");
        assertTrue(Mon.told(a.actionBar, "elysiumcore.monument.need_store"));
        assertEquals(1, team.stones(1));
        store(Rifts.openCost(1, 2, SynthesisAspect.FIERY, true));
        Mon.act(a, at, "rift_open", 1, "2,fiery,1");
        assertTrue(team.store().isEmpty());
        Rifts.Run run = Rifts.of(a);
        // This run has 5 rooms where the default tier-1 run had 4, and each vault room holds 4
        // caches.
        assertEquals(5, run.rooms.size());
        assertSame(SynthesisAspect.FIERY, run.aspect);
        run.rooms.stream().filter(r -> r.kind == Rifts.Kind.VAULT).forEach(r -> assertEquals(4, r.caches.size()));
        Mon.cmd(server, a, "/elysiumcore rift skip");
        Mon.cmd(server, a, "/elysiumcore rift skip");

        // A lethal hit inside sends the player home; two ticks later the run is gone with no best
        // tier, essence or trophies.
        a.hurt(a.damageSources().magic(), 1000);
        assertSame(server.overworld(), a.level());
        assertTrue(Mon.told(a.chat, "elysiumcore.rift.out"));
        server.tickServer();
        server.tickServer();
        assertNull(Rifts.of(a));
        assertEquals(0, team.riftBestTier());
        assertEquals(0, team.essence());
        assertTrue(team.trophies().isEmpty());
    }

    @Test
    void aPartyThatFallsOutAsTheGuardianDiesHasFailedAndIsHurtAtHomeAsUsual() {
        Mon.cmd(server, a, "/elysiumcore monument stones 1 1");
        store(Rifts.openCost(1, 2, null, false));
        Mon.act(a, at, "rift_open", 1, "2");
        Rifts.Run run = Rifts.of(a);
        for (int room = 1; room < run.rooms.size(); room++) Mon.cmd(server, a, "/elysiumcore rift skip");
        Rifts.Room last = run.rooms.getLast();
        a.setPos(Vec3.atBottomCenterOf(last.centre()));
        server.tickServer();
        ((LivingEntity) depths.getEntity(last.guardian)).die(a.damageSources().generic());
        // Dropping 11 below the run origin after the guardian's death still counts as a fall-out,
        // not a win.
        a.setPos(a.getX(), run.origin.getY() - 11, a.getZ());
        server.tickServer();
        assertSame(server.overworld(), a.level());
        a.hurt(a.damageSources().magic(), 2);
        // Back home the full 2 damage lands, so no rift rule stays on the player.
        assertEquals(a.getMaxHealth() - 2, a.getHealth());
        server.tickServer();
        assertNull(Rifts.of(a));
        assertEquals(0, team.riftBestTier());
    }
}
