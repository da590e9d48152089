/*
 * Opens each synthesis machine through a player's use and checks its menu. The machine's slots
 * come before the 36 inventory slots, and a value set on the server reaches the client's own copy
 * of the menu. Shift-clicks and plain clicks move stacks under each slot's rules, and the menu
 * closes when the block is removed or the player walks off. The Machines helpers do the placing,
 * clicking and ticking, and the slot numbers passed to them are menu indices.
 */
package com.landetec.core.synth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MachineMenuTest {
    private final GameTestServer server = GameTestServer.create();
    private final ServerLevel level = server.overworld();

    @AfterEach
    void stop() {
        server.stopServer();
    }

    /**
     * Places the machine, then empties the hand so the next use opens the menu instead of using a
     * held item; the open menu is read back from the player.
     */
    private MachineMenu open(ServerPlayer player, Item machine, BlockPos pos) {
        Machines.place(player, machine, pos);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        Machines.use(player, pos);
        return (MachineMenu) player.containerMenu;
    }

    /** The machine's own slots come first, then the 36 of the inventory; the value reaches the client's menu. */
    private void check(ServerPlayer player, MachineMenu menu, int machineSlots, int index, int value) {
        assertEquals(machineSlots, menu.machineSlots());
        assertEquals(machineSlots + 36, menu.slots.size());
        // Two server ticks let the menu's data go out and one client tick takes it in, before the
        // client's menu is read.
        Machines.tick(server, 2);
        Minecraft.getInstance().tick();
        MachineMenu client = (MachineMenu) Minecraft.getInstance().player.containerMenu;
        // The client holds its own menu object of the same class, so matching values show the data
        // was synced and not merely shared.
        assertNotEquals(menu, client);
        assertSame(menu.getClass(), client.getClass());
        assertEquals(value, menu.value(index));
        assertEquals(value, client.value(index));
    }

    @Test
    void everyMachineMenuShowsItsSlotsThenTheInventoryAndSendsItsValuesToTheClient() {
        ServerPlayer player = server.joinClient("Tinker");
        BlockPos synthesizer = new BlockPos(0, -60, 2);
        // The synthesizer has 6 machine slots, and its ENERGY value shows the 1234 FE just
        // received.
        MachineMenu menu = open(player, ModSynthesis.SYNTHESIZER_ITEM.get(), synthesizer);
        level.getCapability(Capabilities.EnergyStorage.BLOCK, synthesizer, null).receiveEnergy(1234, false);
        check(player, menu, 6, SynthesizerMenu.ENERGY, 1234);

        BlockPos incubator = new BlockPos(2, -60, 2);
        menu = open(player, ModSynthesis.INCUBATOR_ITEM.get(), incubator);
        level.getCapability(Capabilities.EnergyStorage.BLOCK, incubator, null).receiveEnergy(4321, false);
        check(player, menu, 3, IncubatorMenu.ENERGY, 4321);

        BlockPos analyzer = new BlockPos(-2, -60, 2);
        // The analyzer has 2 machine slots and reports the speed set on its entity as its RPM
        // value.
        menu = open(player, ModSynthesis.ANALYZER_ITEM.get(), analyzer);
        ((CoreAnalyzer.Entity) level.getBlockEntity(analyzer)).setSpeed(32);
        check(player, menu, 2, AnalyzerMenu.RPM, 32);

        BlockPos crucible = new BlockPos(0, -60, -2);
        menu = open(player, ModSynthesis.CRUCIBLE_ITEM.get(), crucible);
        // The magma block replaces the iron floor that place laid under the crucible; with it
        // below, the crucible reports a heat of 10.
        level.setBlockAndUpdate(crucible.below(), Blocks.MAGMA_BLOCK.defaultBlockState());
        check(player, menu, 3, CrucibleMenu.HEAT, 10);
    }

    @Test
    void shiftClicksMoveStacksBothWaysAndTheOutputSlotTakesNothingIn() {
        ServerPlayer player = server.join("Tinker");
        MachineMenu menu = open(player, ModSynthesis.SYNTHESIZER_ITEM.get(), new BlockPos(0, -60, 2));
        // Inventory slot 9 is the first main-inventory slot, so give returns menu slot 6 + 0 = 6.
        int modules = Machines.give(player, 9, new ItemStack(ModSynthesis.SPEED_MODULE.get(), 16));
        // Shift-clicking the 16 modules puts one in each module slot from MODULE_FIRST up to SLOTS
        // and leaves 13, so there are three such slots, each taking a single module.
        Machines.shiftClick(player, modules);
        for (int slot = CoreSynthesizer.MODULE_FIRST; slot < CoreSynthesizer.SLOTS; slot++) {
            assertEquals(1, menu.slots.get(slot).getItem().getCount());
        }
        assertEquals(13, player.getInventory().getItem(9).getCount());
        // Shift-clicking a module slot sends its module back onto the stack of 13.
        Machines.shiftClick(player, CoreSynthesizer.MODULE_FIRST);
        assertEquals(14, player.getInventory().getItem(9).getCount());
        assertTrue(menu.slots.get(CoreSynthesizer.MODULE_FIRST).getItem().isEmpty());

        // Picks up the 5 ingots from hotbar slot 0; clicking OUTPUT and then CATALYST with them
        // leaves all 5 on the cursor, so neither slot takes iron from a click.
        Machines.click(player, Machines.give(player, 0, new ItemStack(Items.IRON_INGOT, 5)));
        Machines.click(player, CoreSynthesizer.OUTPUT);
        Machines.click(player, CoreSynthesizer.CATALYST);
        assertEquals(5, menu.getCarried().getCount());
        assertTrue(menu.slots.get(CoreSynthesizer.OUTPUT).getItem().isEmpty());
        // Menu slot 27 + 6 is hotbar slot 0, where the carried stack is set back down.
        Machines.click(player, 27 + 6);
        assertEquals(5, player.getInventory().getItem(0).getCount());

        ((CoreSynthesizer.Entity) level.getBlockEntity(new BlockPos(0, -60, 2))).items
                .insertItem(CoreSynthesizer.OUTPUT, new ItemStack(Items.IRON_INGOT, 3), false);
        // The output was filled through the entity's own item handler, which takes the stack
        // though a click does not; the shift-click then merges the 3 onto the 5 in the hotbar.
        Machines.shiftClick(player, CoreSynthesizer.OUTPUT);
        assertEquals(8, player.getInventory().getItem(0).getCount(), "onto the matching stack in the hotbar");

        level.removeBlock(new BlockPos(0, -60, 2), false);
        // With the block gone, the menu is no longer valid for its player.
        assertFalse(menu.stillValid(player));
    }

    /** Each tick the open menu stays while its player is within reach of the machine, and closes, with its screen, once it walks away. */
    @Test
    void theMenuClosesOnceItsPlayerWalksOutOfReach() {
        ServerPlayer player = server.joinClient("Tinker");
        MachineMenu menu = open(player, ModSynthesis.SYNTHESIZER_ITEM.get(), new BlockPos(0, -60, 2));
        // At z 9 the player is 7 blocks along z from the machine at z 2 and the menu stays open;
        // at z 12, 10 blocks off, it closes on the next tick.
        player.moveTo(0, -60, 9);
        Machines.tick(server, 1);
        assertSame(menu, player.containerMenu);
        player.moveTo(0, -60, 12);
        Machines.tick(server, 1);
        assertNull(player.containerMenu);
        assertNull(Minecraft.getInstance().screen);
    }
}
