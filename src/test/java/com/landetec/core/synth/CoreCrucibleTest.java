/*
 * Checks the crucible's state reporting, its copying of a studied item, and the heat that
 * different blocks give it. The first test records the menu's STATE after each single tick while
 * the crucible is loaded step by step. The expected sequence runs from no input, through an
 * uncopyable block, an unstudied ingot and a cold crucible, to a magma-heated warning, and finally
 * to working once core dust is added. It then counts ticks to the first output. The second test
 * calls heat10 on bare block states built outside the registry.
 */
package com.landetec.core.synth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock.HeatLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CoreCrucibleTest {
    private final GameTestServer server = GameTestServer.create();

    @AfterEach
    void stop() {
        server.stopServer();
    }

    @Test
    void theCrucibleCopiesAStudiedItemFromHeatAndFuelAndReportsEachState() {
        ServerPlayer player = server.join("Smith");
        BlockPos pos = Machines.place(player, ModSynthesis.CRUCIBLE_ITEM.get(), player.blockPosition().south(2));
        CoreCrucible.Entity crucible = (CoreCrucible.Entity) server.overworld().getBlockEntity(pos);
        Machines.use(player, pos);
        CrucibleMenu menu = (CrucibleMenu) player.containerMenu;
        List<Integer> states = new ArrayList<>();
        // Each step is one server tick followed by one STATE reading, so the list holds one entry
        // per step.
        Runnable step = () -> {
            server.tickServer();
            states.add(menu.value(CrucibleMenu.STATE));
        };
        step.run();
        Machines.shiftClick(player, Machines.give(player, 1, new ItemStack(Items.IRON_BLOCK)));
        step.run();
        // Shift-clicking the crucible's slot 0 sends the refused iron block back to the player,
        // landing in inventory slot 8 as checked below.
        Machines.shiftClick(player, 0);
        Machines.shiftClick(player, Machines.give(player, 2, new ItemStack(Items.IRON_INGOT)));
        step.run();
        // Learning iron moves the state from UNKNOWN to COLD, and magma below raises it to
        // WARNING.
        SynthesisKnowledge.get(server).learn(server, player.getUUID(), Items.IRON_INGOT);
        step.run();
        server.overworld().setBlockAndUpdate(pos.below(), Blocks.MAGMA_BLOCK.defaultBlockState());
        step.run();
        Machines.shiftClick(player, Machines.give(player, 3, new ItemStack(BuiltInRegistries.ITEM.get(ModSynthesis.CORE_DUST), 5)));
        step.run();
        assertEquals(List.of(CoreCrucible.IDLE, CoreCrucible.CANNOT, CoreCrucible.UNKNOWN, CoreCrucible.COLD,
                CoreCrucible.WARNING, CoreCrucible.WORKING), states);
        assertEquals(Items.IRON_BLOCK, player.getInventory().getItem(8).getItem());

        // Counting from the tick that reported WORKING, the first ingot appears on the 199th tick.
        Machines.tick(server, 198);
        assertEquals(0, crucible.items.getStackInSlot(CoreCrucible.OUTPUT).getCount());
        Machines.tick(server, 1);
        assertEquals(1, crucible.items.getStackInSlot(CoreCrucible.OUTPUT).getCount());
        // One of the five dust is still in the fuel slot, so four were melted, and the matter left
        // is their melt minus 16 spent on the ingot.
        assertEquals(4 * CoreCrucible.DUST_MELT - 16, menu.value(CrucibleMenu.MATTER));
        assertEquals(1, crucible.items.getStackInSlot(CoreCrucible.FUEL).getCount());
    }

    @Test
    void heatComesFromLitCampfiresLavaAndBurningBlazeBurners() {
        BlockState campfire = new CampfireBlock(Properties.of()).defaultBlockState();
        BlockState burner = new BlazeBurnerBlock(Properties.of()).defaultBlockState();
        // Lit campfire gives 5, unlit 0 and lava 10; for blaze burners, smouldering gives 0,
        // fading 20 and seething 40.
        assertEquals(5, CoreCrucible.heat10(campfire));
        assertEquals(0, CoreCrucible.heat10(campfire.setValue(CampfireBlock.LIT, false)));
        assertEquals(10, CoreCrucible.heat10(Blocks.LAVA.defaultBlockState()));
        assertEquals(0, CoreCrucible.heat10(burner.setValue(BlazeBurnerBlock.HEAT_LEVEL, HeatLevel.SMOULDERING)));
        assertEquals(20, CoreCrucible.heat10(burner.setValue(BlazeBurnerBlock.HEAT_LEVEL, HeatLevel.FADING)));
        assertEquals(40, CoreCrucible.heat10(burner.setValue(BlazeBurnerBlock.HEAT_LEVEL, HeatLevel.SEETHING)));
    }
}
