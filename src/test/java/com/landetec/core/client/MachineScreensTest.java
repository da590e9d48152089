/*
 * Drives the mod's machine screens as a player would. Each machine block is placed beside a joined
 * player and right-clicked through Gui.use. The opened screen is then rendered to see whether
 * state seeded straight into the block entity (stored energy, a held item, an armor piece) reaches
 * the drawn text. The bench test presses its buttons and clicks a point in its frame, checking
 * that carving, inserting and removing land in the server-side block entity's inventory. The
 * server and player belong to each test instance, and the server is stopped after every test.
 */
package com.landetec.core.client;

import static com.landetec.core.client.Gui.MC;
import static com.landetec.core.client.Gui.tr;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.landetec.core.armor.ArmorModule;
import com.landetec.core.armor.ArmorSlots;
import com.landetec.core.armor.MatterCharger;
import com.landetec.core.armor.ModArmor;
import com.landetec.core.armor.ModuleBench;
import com.landetec.core.armor.ModuleData;
import com.landetec.core.boss.CoreResonator;
import com.landetec.core.boss.ModBlocks;
import com.landetec.core.synth.CoreAnalyzer;
import com.landetec.core.synth.CoreCrucible;
import com.landetec.core.synth.CoreIncubator;
import com.landetec.core.synth.CoreSynthesizer;
import com.landetec.core.synth.ModSynthesis;
import com.landetec.core.watcher.Watchers;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MachineScreensTest {
    private final GameTestServer server = GameTestServer.create();
    private final ServerPlayer player = server.joinClient("Dev");
    /**
     * Counts the machines placed so far, giving each new one its own z offset so that none
     * overwrites another.
     */
    private int placed;

    @AfterEach
    void stop() {
        server.stopServer();
    }

    /** The machine is set down beside the player; its block entity. */
    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> T place(Block block) {
        // Two blocks east of the player, at z offsets -3, -2, -1 and so on for the first, second
        // and third machine.
        BlockPos pos = player.blockPosition().offset(2, 0, placed++ - 3);
        player.level().setBlockAndUpdate(pos, block.defaultBlockState());
        // The unchecked cast trusts the caller's declared type; a mismatch shows up as a
        // ClassCastException where the result is assigned.
        return (T) player.level().getBlockEntity(pos);
    }

    /** The player opens the machine; after it worked a tick its screen shows this text with the mouse at frame point (x, y). */
    private void opens(BlockEntity be, Class<? extends Screen> screen, String text, int x, int y) {
        Gui.use(player, be.getBlockPos());
        // Two server/client tick pairs, so the screen is open and the machine's ticked state is
        // visible on the client before anything is drawn.
        Gui.tick(server, 2);
        assertInstanceOf(screen, MC.screen);
        // Frame points are offsets inside a 176x166 frame centred on the screen; on a 320-wide
        // screen, x = 160 becomes (320 - 176) / 2 + 160 = 232.
        List<String> shown = Gui.shown((MC.screen.width - 176) / 2 + x, (MC.screen.height - 166) / 2 + y);
        assertTrue(shown.contains(text), () -> text + " not in " + shown);
        // Closing must also clear the server player's open menu, so each machine is shown to be
        // released before the next one opens.
        MC.screen.onClose();
        assertEquals(null, player.containerMenu);
    }

    @Test
    void eachMachineScreenOpensFromItsBlockAndShowsItsMenusState() {
        CoreSynthesizer.Entity synth = place(ModSynthesis.SYNTHESIZER.get());
        synth.energy.receiveEnergy(700, false);
        // Each expected string shows the seeded energy against that machine's capacity, with
        // thousands grouped by spaces.
        opens(synth, SynthesizerScreen.class, "700 / 2 000 000 FE", 160, 40);
        CoreIncubator.Entity incubator = place(ModSynthesis.INCUBATOR.get());
        incubator.energy.receiveEnergy(800, false);
        opens(incubator, IncubatorScreen.class, "800 / 16 000 000 FE", 160, 40);
        CoreResonator.Entity resonator = place(ModBlocks.CORE_RESONATOR.get());
        resonator.energy.receiveEnergy(900, false);
        opens(resonator, ResonatorScreen.class, "900 / 100 000 FE", 160, 40);

        CoreAnalyzer.Entity analyzer = place(ModSynthesis.ANALYZER.get());
        analyzer.items.setStackInSlot(0, new ItemStack(Items.IRON_INGOT));
        opens(analyzer, AnalyzerScreen.class, new ItemStack(Items.IRON_INGOT).getHoverName().getString(), 0, 0);
        player.getInventory().setItem(0, new ItemStack(Watchers.TOWER_COG.get()));
        // Here the mouse sits over the first hotbar slot, where the tower cog was put, so its
        // tooltip's lore line is drawn.
        opens(analyzer, AnalyzerScreen.class, tr("item.elysiumcore.tower_cog.lore.2"), 9, 143); // the hotbar's lore item tooltip
        CoreCrucible.Entity crucible = place(ModSynthesis.CRUCIBLE.get());
        crucible.items.setStackInSlot(0, new ItemStack(Items.IRON_INGOT));
        opens(crucible, CrucibleScreen.class, tr("elysiumcore.gui.crucible.unknown"), 0, 0);
        MatterCharger.Entity charger = place(ModArmor.CHARGER.get());
        ItemStack helmet = new ItemStack(ModSynthesis.RESONANT_HELMET.get());
        // The helmet is given one module slot and no matter set, which the charger screen reports.
        ArmorSlots.set(helmet, ModuleData.EMPTY.withSlots(1));
        charger.items.setStackInSlot(0, helmet);
        opens(charger, ChargerScreen.class, tr("elysiumcore.charger.no_matter"), 0, 0);
    }

    @Test
    void theBenchButtonsCarveInsertAndRemoveOnTheServer() {
        ModuleBench.Entity bench = place(ModArmor.BENCH.get());
        // A socket next to plain boots is the state the screen reports as ready to carve one slot.
        bench.items.setStackInSlot(ModuleBench.SOCKET, new ItemStack(ModArmor.SOCKETS[0].get()));
        bench.items.setStackInSlot(ModuleBench.ARMOR, new ItemStack(ModSynthesis.RESONANT_BOOTS.get()));
        Gui.use(player, bench.getBlockPos());
        assertInstanceOf(ModuleBenchScreen.class, MC.screen);
        assertTrue(Gui.shown(0, 0).contains(tr("elysiumcore.bench.ready_carve", 1)));

        Gui.press(tr("elysiumcore.bench.install"));
        // Checked on the block entity straight after the click with no tick in between, so the
        // install press takes effect within the click itself.
        assertTrue(bench.carving());
        Gui.tick(server, 1);
        // No energy has been supplied, so one tick later the screen reports no power.
        assertTrue(Gui.shown(0, 0).contains(tr("elysiumcore.bench.no_power")));

        ItemStack boots = new ItemStack(ModSynthesis.RESONANT_BOOTS.get());
        ArmorSlots.set(boots, ModuleData.EMPTY.withSlots(1));
        // Boots that already have one slot replace the uncarved pair so that a module can be
        // inserted.
        bench.items.setStackInSlot(ModuleBench.ARMOR, boots);
        bench.items.setStackInSlot(ModuleBench.MODULE, new ItemStack(ModArmor.MODULE_ITEMS.get(ArmorModule.SPRING_JUMP).get()));
        // This tick gets the new slot contents to the client before the insert button is pressed.
        Gui.tick(server, 1);
        Gui.press(tr("elysiumcore.bench.insert"));
        assertEquals(List.of("spring_jump"), ArmorSlots.data(bench.items.getStackInSlot(ModuleBench.ARMOR)).modules());
        assertTrue(bench.items.getStackInSlot(ModuleBench.MODULE).isEmpty());

        Gui.tick(server, 1);
        // Frame point (75, 25) in the same centred 176x166 frame; clicking there takes the fitted
        // module back out into the module slot.
        Gui.click((MC.screen.width - 176) / 2 + 75, (MC.screen.height - 166) / 2 + 25);
        assertEquals(List.of(), ArmorSlots.data(bench.items.getStackInSlot(ModuleBench.ARMOR)).modules());
        assertSame(ModArmor.MODULE_ITEMS.get(ArmorModule.SPRING_JUMP).get(), bench.items.getStackInSlot(ModuleBench.MODULE).getItem());
    }
}
