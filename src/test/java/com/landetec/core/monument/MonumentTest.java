/*
 * Drives the monument through a game test server, from placing, using and picking it up, to its
 * awakening, store and admin commands. Placement builds a base block with a top block above it and
 * records the spot in the player's MonumentData team. Opening the block pushes a snapshot into
 * MonumentNet.client, which later assertions read. The store is filled through menu clicks,
 * deposit_all, a pipe-facing item handler and commands, and awakening then spends from it. A new
 * server is built for each test through the field initialiser and is stopped after it.
 */
package com.landetec.core.monument;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landetec.core.synth.ModSynthesis;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MonumentTest {
    private final GameTestServer server = GameTestServer.create();
    private final ServerLevel level = server.overworld();

    @AfterEach
    void stop() {
        server.stopServer();
    }

    @Test
    void theItemRaisesTheMonumentForThePlayersTeam() {
        ServerPlayer a = server.join("A");
        BlockPos at = Mon.place(a, new BlockPos(3, 64, 0));
        assertSame(Monuments.MONUMENT.get(), level.getBlockState(at).getBlock());
        assertSame(Monuments.MONUMENT_TOP.get(), level.getBlockState(at.above()).getBlock());
        MonumentData.Team team = MonumentData.get(server).of(a.getUUID());
        assertEquals(at, team.pos());
        assertSame(Level.OVERWORLD, team.dimension());
        assertTrue(a.getMainHandItem().isEmpty());
        // The item is consumed on success, and the chat line carries the placer's display name.
        assertTrue(Mon.told(a.chat, "elysiumcore.monument.placed", a.getDisplayName()));
    }

    @Test
    void aSecondMonumentOrOneWithoutRoomIsRefusedUntilTheFirstIsGone() {
        ServerPlayer a = server.join("A");
        // Clicking at (0,64,9) would put the base at y 65 and the top at y 66, so the obsidian
        // there leaves no room.
        level.setBlockAndUpdate(new BlockPos(0, 66, 9), Blocks.OBSIDIAN.defaultBlockState());
        Mon.place(a, new BlockPos(0, 64, 9));
        assertTrue(Mon.told(a.actionBar, "elysiumcore.monument.no_room"));
        // A refused placement leaves the item in hand.
        assertFalse(a.getMainHandItem().isEmpty());

        BlockPos at = Mon.place(a, new BlockPos(3, 64, 0));
        Mon.place(a, new BlockPos(9, 64, 0));
        // The message gives the first monument's position, one block above the clicked (3,64,0),
        // and nothing is built at the second site.
        assertTrue(Mon.told(a.actionBar, "elysiumcore.monument.already", 3, 65, 0));
        assertTrue(level.getBlockState(new BlockPos(9, 65, 0)).isAir());

        // Breaking the base also removes the top and clears the team's position, and only that
        // lets the next placement go through.
        level.removeBlock(at, false);
        assertTrue(level.getBlockState(at.above()).isAir());
        assertNull(MonumentData.get(server).of(a.getUUID()).pos());
        assertSame(Monuments.MONUMENT.get(), level.getBlockState(Mon.place(a, new BlockPos(9, 64, 0))).getBlock());
    }

    @Test
    void usingTheBlockOpensTheMenuWithTheTeamSnapshotAndSneakingPicksItUp() {
        ServerPlayer a = server.joinClient("A");
        BlockPos at = Mon.place(a, new BlockPos(3, 64, 0));
        // The version taken before using the top half lets the check tell that a fresh snapshot
        // arrived.
        int version = MonumentNet.clientVersion;
        Mon.use(a, at.above());
        assertTrue(a.containerMenu instanceof MonumentMenu m && m.pos.equals(at));
        assertTrue(MonumentNet.clientVersion > version);
        // A freshly placed monument reports awakening 1 and a ward of 32.
        assertEquals(1, MonumentNet.client.getInt("Awakening"));
        assertEquals(32, MonumentNet.client.getInt("Ward"));

        // Another player's sneaking use neither removes the monument nor hands over the item.
        ServerPlayer b = server.join("B");
        b.setShiftKeyDown(true);
        Mon.use(b, at);
        assertSame(Monuments.MONUMENT.get(), level.getBlockState(at).getBlock());
        assertTrue(b.getMainHandItem().isEmpty());

        // The owner's sneaking use clears both halves, returns the monument item and forgets the
        // team position.
        a.setShiftKeyDown(true);
        Mon.use(a, at);
        assertTrue(level.getBlockState(at).isAir() && level.getBlockState(at.above()).isAir());
        assertSame(Monuments.MONUMENT_ITEM.get(), a.getMainHandItem().getItem());
        assertNull(MonumentData.get(server).of(a.getUUID()).pos());
    }

    @Test
    void theBlockFollowsTheTeamsAwakeningAndItsLightStaysWithinFifteen() {
        ServerPlayer a = server.join("A");
        BlockPos at = Mon.place(a, new BlockPos(3, 64, 0));
        // The ticks give the block time to follow the team level; at awakening 3 it emits 12, and
        // at 5 it stops at 15.
        Mon.cmd(server, a, "/elysiumcore monument awaken 3");
        for (int i = 0; i < 20; i++) server.tickServer();
        assertEquals(3, level.getBlockState(at).getValue(MonumentBlock.AWAKENING));
        assertEquals(12, level.getBlockState(at).getLightEmission());
        Mon.cmd(server, a, "/elysiumcore monument awaken 5");
        for (int i = 0; i < 20; i++) server.tickServer();
        assertEquals(5, level.getBlockState(at).getValue(MonumentBlock.AWAKENING));
        assertEquals(15, level.getBlockState(at).getLightEmission());
    }

    @Test
    void theStoreTakesOfferedShiftClickedDepositedAndPipedItemsThatItCanKeep() {
        ServerPlayer a = server.joinClient("A");
        BlockPos at = Mon.place(a, new BlockPos(3, 64, 0));
        MonumentData.Team team = MonumentData.get(server).of(a.getUUID());
        a.getInventory().setItem(0, new ItemStack(Items.IRON_INGOT, 10));
        a.getInventory().setItem(1, new ItemStack(Items.AMETHYST_SHARD, 5));
        a.getInventory().setItem(2, new ItemStack(Items.BREAD, 3));
        a.getInventory().setItem(9, new ItemStack(BuiltInRegistries.ITEM.get(ModSynthesis.CORE_SHARD), 2));
        Mon.use(a, at);
        MonumentMenu menu = (MonumentMenu) a.containerMenu;
        // Menu slots 28 to 30 show inventory slots 0 to 2, so picking up 28 and clicking slot 0
        // offers the 10 iron to the store, while quick moves send the amethyst and try the bread.
        menu.clicked(28, 0, ClickType.PICKUP, a);
        menu.clicked(0, 0, ClickType.PICKUP, a);
        menu.clicked(29, 0, ClickType.QUICK_MOVE, a);
        menu.clicked(30, 0, ClickType.QUICK_MOVE, a);
        assertEquals(10, team.count(Items.IRON_INGOT));
        assertEquals(5, team.count(Items.AMETHYST_SHARD));
        assertTrue(menu.getCarried().isEmpty() && menu.slots.get(0).getItem().isEmpty());
        // Bread is not kept, so all 3 stay in the inventory.
        assertEquals(3, a.getInventory().getItem(2).getCount());

        // deposit_all moves the core shards from inventory slot 9; the second call finds only
        // bread, which the store refuses, and reports nothing.
        Mon.act(a, at, "deposit_all", 0, "");
        assertEquals(2, team.count(ModSynthesis.CORE_SHARD));
        assertTrue(a.getInventory().getItem(9).isEmpty());
        Mon.act(a, at, "deposit_all", 0, "");
        assertTrue(Mon.told(a.actionBar, "elysiumcore.monument.nothing"));

        // A pipe from above adds 4 plain iron for 14 in total, and bread, custom-data iron and
        // renamed iron all come back whole, leaving three store entries.
        IItemHandler pipe = level.getCapability(Capabilities.ItemHandler.BLOCK, at, Direction.UP);
        assertTrue(pipe.insertItem(0, new ItemStack(Items.IRON_INGOT, 4), false).isEmpty());
        assertEquals(3, pipe.insertItem(0, new ItemStack(Items.BREAD, 3), false).getCount());
        ItemStack named = new ItemStack(Items.IRON_INGOT, 2);
        named.set(DataComponents.CUSTOM_DATA, CustomData.of(new CompoundTag()));
        assertEquals(2, pipe.insertItem(0, named, false).getCount());
        ItemStack renamed = new ItemStack(Items.IRON_INGOT, 2);
        renamed.set(DataComponents.CUSTOM_NAME, Component.literal("Spare"));
        assertEquals(2, pipe.insertItem(0, renamed, false).getCount());
        assertEquals(14, team.count(Items.IRON_INGOT));
        assertEquals(3, MonumentNet.client.getList("Store", Tag.TAG_COMPOUND).size());
    }

    @Test
    void awakeningNeedsTheAgeThenTakesItsWholeCostFromTheStore() {
        ServerPlayer a = server.joinClient("A");
        BlockPos at = Mon.place(a, new BlockPos(3, 64, 0));
        MonumentData.Team team = MonumentData.get(server).of(a.getUUID());
        // One short of each cost, so with the age tag the awakening still fails for lack of store.
        Awakening.costOf(2).forEach((id, n) -> a.getInventory().add(new ItemStack(BuiltInRegistries.ITEM.get(id), (int) (n - 1))));
        Mon.act(a, at, "deposit_all", 0, "");
        Mon.act(a, at, "awaken", 0, "");
        assertTrue(Mon.told(a.actionBar, "elysiumcore.monument.need_age"));
        a.addTag("age_brass");
        Mon.act(a, at, "awaken", 0, "");
        assertTrue(Mon.told(a.actionBar, "elysiumcore.monument.need_store"));
        assertEquals(1, team.awakening());

        // Adding two of each and moving iron through the menu gives 257 iron, that is 255 already
        // deposited plus 2, so iron costs 256 here.
        Awakening.costOf(2).forEach((id, n) -> a.getInventory().add(new ItemStack(BuiltInRegistries.ITEM.get(id), 2)));
        a.containerMenu.clicked(28, 0, ClickType.PICKUP, a);
        a.containerMenu.clicked(0, 0, ClickType.PICKUP, a);
        assertEquals(257, team.count(Items.IRON_INGOT));
        Mon.act(a, at, "deposit_all", 0, "");
        // A request sent straight through MonumentNet instead of through the player helper leaves
        // the level at 1.
        MonumentNet.act(at.above(), "awaken", 0, "");
        assertEquals(1, team.awakening());
        Mon.act(a, at, "awaken", 0, "");
        assertEquals(2, team.awakening());
        // Each of the six cost items was stocked one over its cost, so exactly one of each
        // remains.
        assertEquals(6, team.store().size());
        assertTrue(team.store().values().stream().allMatch(n -> n == 1));
        assertTrue(Mon.told(a.chat, "elysiumcore.monument.awakened", Component.translatable("elysiumcore.monument.step.2")));
        assertEquals(2, MonumentNet.client.getInt("Awakening"));
    }

    @Test
    void adminCommandsNeedPermissionAndEditTheCallersTeamWithoutGoingBelowZero() {
        ServerPlayer a = server.join("A");
        MonumentData.Team team = MonumentData.get(server).of(a.getUUID());
        // Without the elevated source that Mon.cmd uses, the command does nothing and essence
        // stays 0.
        server.getCommands().performPrefixedCommand(a.createCommandSourceStack(), "/elysiumcore monument essence 50");
        assertEquals(0, team.essence());
        Mon.cmd(server, a, "/elysiumcore monument essence 50");
        Mon.cmd(server, a, "/elysiumcore monument stones 3 2");
        Mon.cmd(server, a, "/elysiumcore monument store minecraft:iron_ingot 5");
        Mon.cmd(server, a, "/elysiumcore monument awaken 4");
        assertEquals(50, team.essence());
        assertEquals(2, team.stones(3));
        assertEquals(5, team.count(Items.IRON_INGOT));
        assertEquals(4, team.awakening());
        // Negative amounts stop at zero, and an item that reaches zero drops out of the store.
        Mon.cmd(server, a, "/elysiumcore monument essence -80");
        Mon.cmd(server, a, "/elysiumcore monument stones 3 -5");
        Mon.cmd(server, a, "/elysiumcore monument store minecraft:iron_ingot -9");
        assertEquals(0, team.essence());
        assertEquals(0, team.stones(3));
        assertTrue(team.store().isEmpty());
    }
}
