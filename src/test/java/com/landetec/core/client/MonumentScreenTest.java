/*
 * Walks every tab of the monument screen as an operator in creative mode. The monument item is
 * used on an obsidian floor, the screen is opened by using the block above, and each tab's actions
 * are pressed and then checked against the team's server-side MonumentData. Costs are met
 * beforehand through store, which runs the store command and ticks once so that the client has the
 * new snapshot. tab switches tabs and checks for one expected line. The steps must run in this
 * order because each builds on the team state left by the ones before.
 */
package com.landetec.core.client;

import static com.landetec.core.client.Gui.MC;
import static com.landetec.core.client.Gui.tr;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import com.landetec.core.monument.Awakening;
import com.landetec.core.monument.Depths;
import com.landetec.core.monument.Hunts;
import com.landetec.core.monument.MonumentData;
import com.landetec.core.monument.MonumentNet;
import com.landetec.core.monument.Monuments;
import com.landetec.core.monument.Mythics;
import com.landetec.core.monument.Rifts;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MonumentScreenTest {
    private final GameTestServer server = GameTestServer.create();
    private final ServerPlayer player = server.joinClient("Dev");

    @AfterEach
    void stop() {
        server.stopServer();
    }

    /** The team's store gets these items (an operator's command); the client gets the new snapshot. */
    private void store(Map<ResourceLocation, Long> items) {
        items.forEach((id, n) -> server.getCommands().performPrefixedCommand(player.createCommandSourceStack(),
                "/elysiumcore monument store " + id + " " + n));
        // The tick sends the updated store to the client before anything is pressed or checked on
        // screen.
        Gui.tick(server, 1);
    }

    private void tab(String name, String shows) {
        Gui.press(tr("elysiumcore.monument.tab." + name));
        // The tab name doubles as the failure message.
        assertTrue(Gui.shown(0, 0).contains(shows), name);
    }

    @Test
    void theTabsShowTheTeamAndEachActionReachesTheServer() {
        // Operator rights let the store command run from this player's command source.
        server.getPlayerList().op(player.getGameProfile());
        player.setGameMode(GameType.CREATIVE);
        BlockPos floor = player.blockPosition().offset(3, -1, 0);
        player.level().setBlockAndUpdate(floor, Blocks.OBSIDIAN.defaultBlockState());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Monuments.MONUMENT_ITEM.get()));
        Gui.use(player, floor);
        // The hand is emptied so that the second use opens the screen instead of placing another
        // monument.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        Gui.use(player, floor.above());
        Gui.tick(server, 1);
        assertInstanceOf(MonumentScreen.class, MC.screen);
        MonumentData.Team team = MonumentData.get(server).of(player.getUUID());

        tab("store", tr("elysiumcore.monument.store_empty"));
        player.getInventory().add(new ItemStack(Items.IRON_INGOT, 64));
        Gui.tick(server, 1);
        Gui.press(tr("elysiumcore.monument.deposit_all"));
        assertEquals(64L, team.store().get(ResourceLocation.parse("minecraft:iron_ingot")));
        // Deposit all must take the whole stack, leaving every main inventory slot empty.
        assertTrue(player.getInventory().items.stream().allMatch(ItemStack::isEmpty));

        // Stores exactly the cost of awakening level 2 so that the awaken press can succeed.
        store(Awakening.costOf(2));
        tab("monument", tr("elysiumcore.monument.next", "II"));
        Gui.press(tr("elysiumcore.monument.awaken"));
        assertEquals(2, team.awakening());

        tab("rifts", tr("elysiumcore.rift.order_title"));
        Gui.press(tr("elysiumcore.rift.get_order", "I"));
        assertEquals(1, team.orderTier());
        // The order's own demands are stored so it can be fulfilled, which yields one tier-1
        // stone.
        store(team.order());
        Gui.press(tr("elysiumcore.rift.fulfil"));
        assertEquals(1, team.stones(1));
        team.trophies().add(new ItemStack(Items.NETHER_STAR, 3));
        // Storing one ingot goes through store, whose tick sends a fresh snapshot after the
        // trophies were added on the server.
        store(Map.of(ResourceLocation.parse("minecraft:iron_ingot"), 1L));
        Gui.press(tr("elysiumcore.rift.claim"));
        // Claiming gives the three nether stars to the player, landing in the first inventory
        // slot.
        assertEquals(3, player.getInventory().items.get(0).getCount());

        tab("trials", tr("elysiumcore.mythic.best", 0));
        store(Mythics.cost(1, 1));
        Gui.press(tr("elysiumcore.mythic.forge"));
        assertEquals(1, team.mythicKey(1));
        Gui.tick(server, 1);
        Gui.press(tr("elysiumcore.mythic.enter", 1));
        // Entering reports in chat that no lair template exists for age 1; that message is enough
        // to show the request reached the server.
        assertTrue(player.chat.stream().anyMatch(c -> c.getString().equals("No lair template for age 1")));

        store(Hunts.cost(1));
        tab("hunt", tr("elysiumcore.hunt.title"));
        // The client snapshot version is noted so that the buy can be shown to produce exactly one
        // new snapshot.
        int version = MonumentNet.clientVersion;
        Gui.press(tr("elysiumcore.hunt.buy"));
        assertEquals(version + 1, MonumentNet.clientVersion);

        store(Rifts.openCost(1, 0, null, false));
        tab("rifts", tr("elysiumcore.rift.order_title"));
        Gui.press(tr("elysiumcore.rift.open"));
        // Opening a rift moves the player into the Depths level.
        assertSame(Depths.level(server), player.level());
    }
}
