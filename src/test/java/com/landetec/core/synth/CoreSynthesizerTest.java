/*
 * Checks a synthesizer from two sides. The first test works it by hand: a core matter bucket is
 * poured in and drawn back out, a matrix recorded for iron ingots is shift-clicked in, energy is
 * pushed in, and after 30 ticks one ingot has been pushed into a chest to the east. The second
 * reaches the machine only through its block capabilities and the static plan method, and compares
 * Plan records as modules are added and as the tank's aspect and the recipe's cost change.
 */
package com.landetec.core.synth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CoreSynthesizerTest {
    private final GameTestServer server = GameTestServer.create();
    private final ServerLevel level = server.overworld();

    @AfterEach
    void stop() {
        server.stopServer();
    }

    /**
     * Builds a matrix with the item already recorded, skipping the analysis a player's use of the
     * matrix would need.
     */
    private static ItemStack matrix(net.minecraft.world.item.Item recorded) {
        ItemStack matrix = new ItemStack(ModSynthesis.MATRIX.get());
        SynthesisMatrixItem.record(matrix, recorded);
        return matrix;
    }

    @Test
    void theSynthesizerSpendsMatterAndEnergyOnTheRecordedItemAndPushesItOut() {
        ServerPlayer player = server.join("Maker");
        BlockPos pos = Machines.place(player, ModSynthesis.SYNTHESIZER_ITEM.get(), player.blockPosition().south(2));
        CoreSynthesizer.Entity synth = (CoreSynthesizer.Entity) level.getBlockEntity(pos);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModSynthesis.CORE_MATTER_BUCKET.get()));
        Machines.use(player, pos);
        // One use with a core matter bucket pours 1000 mB in and hands back an empty bucket.
        assertEquals(1000, synth.tank.getFluidAmount());
        assertTrue(player.getMainHandItem().is(Items.BUCKET));
        // Using the empty bucket on the full tank draws the 1000 back out and refills the bucket,
        // so the third use leaves the tank full again.
        Machines.use(player, pos);
        assertEquals(0, synth.tank.getFluidAmount());
        assertSame(ModSynthesis.CORE_MATTER_BUCKET.get(), player.getMainHandItem().getItem());
        Machines.use(player, pos);

        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // With an empty hand the use opens the machine's menu, which the shift-click below needs.
        Machines.use(player, pos);
        Machines.shiftClick(player, Machines.give(player, 1, matrix(Items.IRON_INGOT)));
        // The finished ingot is pushed into this chest to the east.
        level.setBlockAndUpdate(pos.relative(Direction.EAST), Blocks.CHEST.defaultBlockState());
        // Of the 80,000 offered through the top face, only 50,000 is taken.
        assertEquals(50_000, level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, Direction.UP).receiveEnergy(80_000, false));
        Machines.tick(server, 19);
        assertTrue(synth.items.getStackInSlot(CoreSynthesizer.OUTPUT).isEmpty());
        // At 19 ticks nothing has been made yet, but the block state already shows LIT.
        assertTrue(level.getBlockState(pos).getValue(CoreSynthesizer.LIT));
        Machines.tick(server, 11);
        assertEquals(992, synth.tank.getFluidAmount());
        // The iron plan costs 2000 FE per 20-tick cycle, so 30 ticks draw 3000, while its 8 matter
        // (1000 down to 992) is taken once for the single craft.
        assertEquals(50_000 - 3000, synth.energy.getEnergyStored(), "a cycle and a half");
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(pos.relative(Direction.EAST));
        assertTrue(synth.items.getStackInSlot(CoreSynthesizer.OUTPUT).isEmpty());
        assertEquals(1, chest.getItem(0).getCount());
        assertTrue(chest.getItem(0).is(Items.IRON_INGOT));
        // The one finished craft adds one mastery xp to the matrix.
        assertEquals(1, SynthesisMatrixItem.xp(synth.items.getStackInSlot(CoreSynthesizer.MATRIX)));
    }

    @Test
    void modulesAndTheTanksAspectShapeThePlanThroughTheMachinesCapabilities() {
        BlockPos pos = new BlockPos(0, 0, 3);
        level.setBlockAndUpdate(pos, ModSynthesis.SYNTHESIZER.get().defaultBlockState());
        CoreSynthesizer.Entity synth = (CoreSynthesizer.Entity) level.getBlockEntity(pos);
        IItemHandler pipe = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.NORTH);
        IFluidHandler tank = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, null);
        pipe.insertItem(CoreSynthesizer.MATRIX, matrix(Items.IRON_INGOT), false);
        // The bare iron plan is 8 matter, 2000 FE, one at a time over 20 ticks, not blocked. Each
        // module below changes it in turn: speed halves the ticks to 10 and lifts energy to 3000,
        // economy cuts matter to 6 and doubles energy to 6000, and parallel makes two at once for
        // 12 matter and 9600 FE.
        assertEquals(new CoreSynthesizer.Plan(8, 2000, 1, 20, false), synth.plan());
        pipe.insertItem(3, new ItemStack(ModSynthesis.SPEED_MODULE.get()), false);
        assertEquals(new CoreSynthesizer.Plan(8, 3000, 1, 10, false), synth.plan());
        pipe.insertItem(4, new ItemStack(ModSynthesis.ECONOMY_MODULE.get()), false);
        assertEquals(new CoreSynthesizer.Plan(6, 6000, 1, 10, false), synth.plan());
        pipe.insertItem(5, new ItemStack(ModSynthesis.PARALLEL_MODULE.get()), false);
        assertEquals(new CoreSynthesizer.Plan(12, 9600, 2, 10, false), synth.plan());
        // A pipe gets the whole stack back from the output slot, and it can't pull a module out of
        // slot 3.
        assertEquals(1, pipe.insertItem(CoreSynthesizer.OUTPUT, new ItemStack(Items.IRON_INGOT), false).getCount());
        assertTrue(pipe.extractItem(3, 1, false).isEmpty());
        level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, null).receiveEnergy(50_000, false);
        server.tickServer();
        // With energy but no matter in the tank, a tick draws nothing.
        assertEquals(50_000, synth.energy.getEnergyStored(), "no matter, no draw");

        SynthesisCost head = SynthesisMatrixItem.cost(Items.ZOMBIE_HEAD);
        // A zombie head's cost is blocked with no aspect and, below, with the tank's fiery aspect,
        // but it runs under the living aspect.
        assertTrue(CoreSynthesizer.plan(head, 0, null, 0, 0, 0).blocked());
        // The tank refuses water but takes a fiery aspected fluid, and that fluid sets the
        // machine's aspect.
        assertEquals(0, tank.fill(new FluidStack(net.minecraft.world.level.material.Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE));
        assertEquals(1000, tank.fill(new FluidStack(ModSynthesis.ASPECTED.get(SynthesisAspect.FIERY).source.get(), 1000),
                IFluidHandler.FluidAction.EXECUTE));
        assertEquals(SynthesisAspect.FIERY, synth.aspect());
        assertTrue(CoreSynthesizer.plan(head, 0, synth.aspect(), 0, 0, 0).blocked());
        assertEquals(new CoreSynthesizer.Plan(80, 40000, 1, 40, false), CoreSynthesizer.plan(head, 0, SynthesisAspect.LIVING, 0, 0, 0));
        SynthesisCost star = SynthesisMatrixItem.cost(Items.NETHER_STAR);
        // Even with a nonzero last argument, the nether star plan keeps a parallel count of 1, as
        // its message says holds for catalyst recipes.
        assertEquals(new CoreSynthesizer.Plan(600, 750_000, 1, 50, false),
                CoreSynthesizer.plan(star, 4, SynthesisAspect.STELLAR, 1, 0, 2), "a catalyst recipe never runs in parallel");
        assertEquals(12, CoreSynthesizer.plan(SynthesisMatrixItem.cost(Items.AMETHYST_SHARD), 0, SynthesisAspect.DEEP, 0, 0, 0).matter());
    }
}
