/*
 * Places a Core Resonator the way a player would, opens its menu, and checks that it charges a
 * Core Compass or an Echo Blade using energy and core shards, restarts when the item is swapped,
 * drops its contents when broken, and limits what automation may insert and extract. placeAndOpen
 * lays a one-block floor, places the block from its item and right-clicks it. shiftIn quick-moves
 * a stack from inventory slot 9 into the menu. power feeds energy through the block's energy
 * capability in chunks of at most 1000.
 */
package com.landetec.core.boss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landetec.core.synth.ModSynthesis;
import com.landetec.core.synth.ResonantGear;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CoreResonatorTest {
    private final GameTestServer server = GameTestServer.create();
    private final ServerLevel level = server.overworld();
    private final ServerPlayer player = server.join("Player");
    /**
     * The block sits at y -60, on top of the single floor block that Boss.floor lays at y -61.
     */
    private final BlockPos pos = new BlockPos(0, -60, 2);

    @AfterEach
    void stop() {
        server.stopServer();
    }

    /** The player places the resonator from its item and right-clicks it. */
    private ResonatorMenu placeAndOpen() {
        Boss.floor(level, 0, -60, 2, 0);
        ItemStack item = new ItemStack(ModBlocks.CORE_RESONATOR.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, item);
        player.gameMode.useItemOn(player, level, item, InteractionHand.MAIN_HAND,
                new BlockHitResult(pos.below().getCenter(), Direction.UP, pos.below(), false));
        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(pos.getCenter(), Direction.UP, pos, false));
        // The cast holds because the right-click on the placed block opens the resonator's own
        // menu.
        return (ResonatorMenu) player.containerMenu;
    }

    /** The player shift-clicks the stack from an inventory slot into the open menu. */
    private void shiftIn(ItemStack stack) {
        // In this menu, slot 0 holds the item and slot 1 the shards, and inventory slot 9 shows up
        // as menu slot 2, which the quick move then sends into the machine.
        player.getInventory().setItem(9, stack);
        player.containerMenu.clicked(2, 0, ClickType.QUICK_MOVE, player);
    }

    private void power(int fe) {
        IEnergyStorage energy = level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, Direction.UP);
        // The loop sends chunks until nothing is left; for example, 2500 arrives as 1000, 1000 and
        // 500.
        for (int left = fe; left > 0; left -= 1000) energy.receiveEnergy(Math.min(1000, left), false);
    }

    @Test
    void theResonatorSpendsEnergyAndAShardForEachCompassCharge() {
        ResonatorMenu menu = placeAndOpen();
        ItemStack compass = new ItemStack(ModItems.CORE_COMPASS.get());
        CoreCompassItem.addCharges(compass, 6);
        shiftIn(compass);
        shiftIn(new ItemStack(Boss.elysium("core_shard"), 5));
        assertSame(ModItems.CORE_COMPASS.get(), menu.item().getItem());
        assertTrue(menu.hasShards());
        power(100_000);
        assertEquals(100_000, menu.value(ResonatorMenu.ENERGY));

        Boss.ticks(server, 49);
        // Progress counts the energy spent, at 400 a tick: 49 × 400 = 19,600. Each charge needs 50
        // ticks, or 20,000.
        assertEquals(19_600, menu.value(ResonatorMenu.PROGRESS));
        assertTrue(level.getBlockState(pos).getValue(CoreResonator.LIT));
        server.tickServer();
        // The 50th tick completes one charge (6 to 7) and uses one shard (5 to 4).
        assertEquals(7, CoreCompassItem.charges(menu.item()));
        assertEquals(4, menu.slots.get(1).getItem().getCount());
        // Of the 100 further ticks, only one charge's worth is spent, since the compass stops at
        // 8. That leaves 3 shards and 60,000 energy, two charges' worth used, and the block unlit
        // once idle.
        Boss.ticks(server, 100);
        assertEquals(8, CoreCompassItem.charges(menu.item()), "full at 8");
        assertEquals(3, menu.slots.get(1).getItem().getCount());
        assertEquals(60_000, menu.value(ResonatorMenu.ENERGY));
        assertFalse(level.getBlockState(pos).getValue(CoreResonator.LIT));

        // Quick-moving slot 0 takes the full compass out to the inventory.
        player.containerMenu.clicked(0, 0, ClickType.QUICK_MOVE, player);
        ItemStack blade = new ItemStack(ModSynthesis.ECHO_BLADE.get());
        // The blade gets 25 per charge, 60 to 85 to 100. That is two charges and two shards, which
        // leaves 1.
        ResonantGear.addCharge(blade, 60);
        shiftIn(blade);
        Boss.ticks(server, 100);
        assertEquals(100, ResonantGear.charge(menu.item()), "+25 a charge, up to 100");
        assertEquals(1, menu.slots.get(1).getItem().getCount());

        player.containerMenu.clicked(0, 0, ClickType.QUICK_MOVE, player);
        shiftIn(new ItemStack(ModItems.CORE_COMPASS.get()));
        Boss.ticks(server, 25);
        player.getInventory().setItem(9, new ItemStack(ModSynthesis.ECHO_BLADE.get()));
        menu.clicked(2, 0, ClickType.PICKUP, player);
        menu.clicked(0, 0, ClickType.PICKUP, player);
        // The swap puts the blade in slot 0 and leaves the part-charged compass on the cursor.
        // After 25 more ticks progress is 25 × 400, so the earlier 25 ticks were dropped.
        Boss.ticks(server, 25);
        assertEquals(10_000, menu.value(ResonatorMenu.PROGRESS), "a swapped-in item starts afresh");
        assertEquals(0, ResonantGear.charge(menu.item()));

        player.gameMode.destroyBlock(pos);
        var drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1));
        // The two drops are the blade in slot 0 and the remaining shard stack.
        assertEquals(2, drops.size(), "its contents drop");
    }

    @Test
    void automationInsertsChargeablesAndShardsButTakesOutOnlyAFullItem() {
        placeAndOpen();
        // Slot 0 takes chargeable items and slot 1 takes shards. insertItem returns whatever it
        // did not accept.
        IItemHandler items = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.DOWN);
        ItemStack shard = new ItemStack(Boss.elysium("core_shard"), 3);
        assertEquals(3, items.insertItem(0, shard, false).getCount(), "a shard is no chargeable");
        assertTrue(items.insertItem(1, shard, false).isEmpty());
        ItemStack compass = new ItemStack(ModItems.CORE_COMPASS.get());
        CoreCompassItem.addCharges(compass, 7);
        assertTrue(items.insertItem(0, compass, false).isEmpty());
        // Neither slot gives anything out while the compass is below 8 charges.
        assertTrue(items.extractItem(0, 1, false).isEmpty(), "not full yet");
        assertTrue(items.extractItem(1, 1, false).isEmpty());
        // 20,000 energy over 50 ticks is exactly one charge, which takes the compass from 7 to 8,
        // leaves 2 of the 3 shards, and makes it extractable.
        power(20_000);
        Boss.ticks(server, 50);
        assertEquals(8, CoreCompassItem.charges(items.extractItem(0, 1, false)));
        assertEquals(2, items.getStackInSlot(1).getCount());
    }
}
