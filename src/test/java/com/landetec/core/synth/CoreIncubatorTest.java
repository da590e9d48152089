/*
 * Drives an incubator as a player would: it places the machine, opens its menu, shift-clicks in
 * two crystals and a shard, feeds the block's energy capability, then steps the server. The tick
 * counts pin the timeline: no result at 199 ticks, the shard gone at 200, and two results with the
 * seed still in place 400 ticks later.
 */
package com.landetec.core.synth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CoreIncubatorTest {
    private final GameTestServer server = GameTestServer.create();

    @AfterEach
    void stop() {
        server.stopServer();
    }

    @Test
    void aSeedCrystalGrowsACrystalFor8MillionFeOrHalfThatWithAShard() {
        ServerPlayer player = server.join("Grower");
        BlockPos pos = Machines.place(player, ModSynthesis.INCUBATOR_ITEM.get(), player.blockPosition().south(2));
        CoreIncubator.Entity incubator = (CoreIncubator.Entity) server.overworld().getBlockEntity(pos);
        // With the placed item gone from the hand, the use opens the machine's menu, which give
        // and shiftClick below depend on.
        Machines.use(player, pos);
        Machines.shiftClick(player, Machines.give(player, 1, new ItemStack(CoreIncubator.crystal(), 2)));
        Machines.shiftClick(player, Machines.give(player, 2, new ItemStack(CoreIncubator.shard())));
        // Only one of the two shift-clicked crystals goes into the seed slot; the other stays in
        // hotbar slot 1.
        assertEquals(1, incubator.items.getStackInSlot(CoreIncubator.SEED).getCount());
        assertEquals(1, player.getInventory().getItem(1).getCount());
        IEnergyStorage cable = server.overworld().getCapability(Capabilities.EnergyStorage.BLOCK, pos, null);
        // 320 deliveries of 50,000 offer 16,000,000 FE, the figure the final energy check starts
        // from.
        for (int i = 0; i < 320; i++) cable.receiveEnergy(50_000, false);

        Machines.tick(server, 199);
        assertTrue(incubator.items.getStackInSlot(CoreIncubator.RESULT).isEmpty());
        Machines.tick(server, 1);
        assertTrue(incubator.items.getStackInSlot(CoreIncubator.SHARDS).isEmpty());
        Machines.tick(server, 400);
        assertEquals(2, incubator.items.getStackInSlot(CoreIncubator.RESULT).getCount());
        assertEquals(1, incubator.items.getStackInSlot(CoreIncubator.SEED).getCount());
        // What remains is the 16,000,000 offered, less 4,000,000 for the growth halved by the
        // shard and 8,000,000 for the full one.
        assertEquals(16_000_000 - 4_000_000 - 8_000_000, cable.getEnergyStored());
    }
}
