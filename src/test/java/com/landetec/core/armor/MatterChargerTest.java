/*
 * Places a matter charger in the overworld and works it through its item and fluid capabilities,
 * its menu and right-clicks by a joined player. The first test pours a bucket of core matter into
 * the tank, opens the menu, shift-moves an empty helmet in and follows it filling tick by tick
 * until it can be taken out. The second test checks which items and fluids the charger accepts,
 * that fuel melts only when the tank has room, and that aspected matter charges half again as much
 * per millibucket.
 */
package com.landetec.core.armor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landetec.core.synth.ModSynthesis;
import com.landetec.core.synth.SynthesisAspect;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MatterChargerTest {
    private final GameTestServer server = GameTestServer.create();
    /**
     * The level and player come from the server field above, which Java initialises first because
     * of declaration order.
     */
    private final ServerLevel level = server.overworld();
    private final ServerPlayer player = server.join("Tinker");
    private final BlockPos pos = new BlockPos(2, 0, 0);
    private final IItemHandler items;
    private final IFluidHandler tank;

    MatterChargerTest() {
        level.setBlockAndUpdate(pos, ModArmor.CHARGER.get().defaultBlockState());
        // Items are reached from the bottom face and fluids from the top face of the same block.
        items = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.DOWN);
        tank = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, Direction.UP);
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    private void use(ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        // Clicks the centre of the charger's top face with the held stack, which either pours a
        // bucket or, with an empty hand, opens the menu.
        player.gameMode.useItemOn(player, level, held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /**
     * Builds a resonant helmet with the given number of slots and no stored matter.
     */
    private static ItemStack emptyPiece(int slots) {
        ItemStack helmet = new ItemStack(ModSynthesis.RESONANT_HELMET.get());
        ArmorSlots.set(helmet, ModuleData.EMPTY.withSlots(slots));
        return helmet;
    }

    private int matter(int slot) {
        return ArmorSlots.data(items.getStackInSlot(slot)).matter();
    }

    private boolean lit() {
        return level.getBlockState(pos).getValue(MatterCharger.LIT);
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) server.tickServer();
    }

    @Test
    void fillsThePiecesInItsMenuFromItsTankAndLetsOnlyFullOnesOut() {
        use(new ItemStack(ModSynthesis.CORE_MATTER_BUCKET.get()));
        assertTrue(player.getMainHandItem().is(Items.BUCKET), "the bucket is poured into the tank");
        use(ItemStack.EMPTY);
        ChargerMenu menu = (ChargerMenu) player.containerMenu;
        player.getInventory().add(emptyPiece(1));
        // Inventory.add puts the helmet in the first free player slot, which the test expects 27
        // menu slots past the machine's own, the first hotbar slot.
        menu.quickMoveStack(player, menu.machineSlots() + 27);

        server.tickServer();
        assertEquals(MatterCharger.RATE, matter(0));
        // The tank started at 1000 mB from the bucket and lost exactly RATE for RATE matter, so
        // plain matter costs one millibucket per unit of matter.
        assertEquals(1000 - MatterCharger.RATE, menu.value(ChargerMenu.MATTER));
        assertEquals(1, menu.value(ChargerMenu.LIT));
        assertTrue(lit());
        assertTrue(items.extractItem(0, 1, false).isEmpty(), "a piece still filling stays in");

        // After 25 ticks in all the helmet holds its full PER_SLOT for one slot.
        tick(24);
        assertEquals(ModuleData.PER_SLOT, matter(0));
        // Stopping takes one more tick: the charger turns off only on the tick after the piece is
        // full.
        server.tickServer();
        assertFalse(lit(), "nothing left to charge");
        assertEquals(ModuleData.PER_SLOT, ArmorSlots.data(items.extractItem(0, 1, false)).matter());
        // 250 mB went into the helmet, leaving 750 of the original 1000.
        assertEquals(750, tank.drain(1000, IFluidHandler.FluidAction.SIMULATE).getAmount());
    }

    @Test
    void meltsFuelWhenItFitsChargesAspectedMatterHalfAgainAndTakesOnlyArmorAndMatter() {
        ItemStack dust = new ItemStack(BuiltInRegistries.ITEM.get(ModSynthesis.CORE_DUST), 2);
        // The returned remainder is the whole stack of 2, meaning the armour slot refused the
        // dust.
        assertEquals(2, items.insertItem(0, dust.copy(), false).getCount(), "no fuel in an armour slot");
        assertEquals(0, items.insertItem(MatterCharger.FUEL, dust, false).getCount());
        assertEquals(0, tank.fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE));
        tank.fill(new FluidStack(ModSynthesis.CORE_MATTER.get(), 3600), IFluidHandler.FluidAction.EXECUTE);
        server.tickServer();
        // One dust melted in the first tick, adding 250 mB to the 3600 already in the tank.
        assertEquals(3850, tank.drain(4000, IFluidHandler.FluidAction.SIMULATE).getAmount());
        server.tickServer();
        // A second melt would add another 250 on top of 3850, more than the tank takes, so the
        // last dust stays in the fuel slot.
        assertEquals(1, items.getStackInSlot(MatterCharger.FUEL).getCount(), "a melt that doesn't fit waits");

        tank.drain(4000, IFluidHandler.FluidAction.EXECUTE);
        tank.fill(new FluidStack(ModSynthesis.ASPECTED.get(SynthesisAspect.FIERY).source.get(), 1000),
                IFluidHandler.FluidAction.EXECUTE);
        assertEquals(ItemStack.EMPTY, items.insertItem(1, emptyPiece(1), false));
        server.tickServer();
        // Each tick spends 10 mB of aspected matter and charges 15, one and a half times the plain
        // rate.
        assertEquals(15, matter(1), "10 mB of aspected matter charges 15");
        tick(15);
        // Sixteen ticks at 15 each give 240, ten short of the one-slot cap.
        assertEquals(240, matter(1));
        server.tickServer();
        // The last tick tops the helmet up with only 10 matter, so the cap of 250 is reached
        // exactly.
        assertEquals(ModuleData.PER_SLOT, matter(1));
        // Sixteen full ticks spent 160 mB, and the final 10 matter cost 7 mB, as 10 divided by 1.5
        // rounded up, giving 167 in all.
        assertEquals(1000 - 167, tank.drain(1000, IFluidHandler.FluidAction.SIMULATE).getAmount());
    }
}
