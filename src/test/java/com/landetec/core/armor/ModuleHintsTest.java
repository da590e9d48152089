/*
 * Checks the tutorial hints that the armor module code sends to a player, by replacing
 * ModuleNet.showHint with a lambda that records each hint in a list. Each test gets its own
 * GameTestServer and one joined client player. The first test picks up items, ticks the server and
 * reads the hints back, along with the flags kept in the player's persistent data. The second test
 * drives the Module Bench menu directly. After each test, stop puts the captured hook back and
 * stops the server.
 */
package com.landetec.core.armor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landetec.core.synth.ModSynthesis;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ModuleHintsTest {
    private final GameTestServer server = GameTestServer.create();
    private final ServerPlayer player = server.joinClient("Pupil");
    /**
     * The hook is read here, before the constructor body replaces it, so stop can restore it;
     * without that, later tests would keep writing into this instance's list.
     */
    private final BiConsumer<String, String> clientHints = ModuleNet.showHint;
    private final List<String> hints = new ArrayList<>();

    ModuleHintsTest() {
        // An empty argument is recorded as the bare key, so "socket" and "use:steam_dash" in the
        // expected lists come from the same recorder.
        ModuleNet.showHint = (key, arg) -> hints.add(arg.isEmpty() ? key : key + ":" + arg);
    }

    @AfterEach
    void stop() {
        ModuleNet.showHint = clientHints;
        server.stopServer();
    }

    @Test
    void theTutorialHintsSocketThenModuleThenTheWornPieceOnceEachAndRemembersThem() {
        player.getInventory().add(new ItemStack(ModArmor.SOCKETS[0].get()));
        player.getInventory().add(new ItemStack(ModArmor.MODULE_ITEMS.get(ArmorModule.MAGNET).get()));
        Kit.tick(server, 40);
        // The player already holds both a socket and a module, yet only the socket hint has been
        // shown after 40 ticks.
        assertEquals(List.of("socket"), hints, "one hint at a time");
        Kit.tick(server, 80);
        assertEquals(List.of("socket", "module"), hints);
        Kit.wear(player, ModSynthesis.RESONANT_LEGGINGS.get(), 0, ArmorModule.MAGNET);
        Kit.tick(server, 40);
        // A second socket, picked up after the socket hint was shown, must not bring that hint
        // back, as the final list checks.
        player.getInventory().add(new ItemStack(ModArmor.SOCKETS[1].get()));
        Kit.tick(server, 120);
        assertEquals(List.of("socket", "module", "worn"), hints);
        // The shown hints are kept as boolean flags under their keys in this compound, so they
        // outlast the in-memory list.
        CompoundTag seen = player.getPersistentData().getCompound("elysiumcore_module_hints");
        assertTrue(seen.getBoolean("socket") && seen.getBoolean("module") && seen.getBoolean("worn"));
    }

    @Test
    void fittingAModuleHintsOnceAndAnActiveOneTellsHowToUseIt() {
        BlockPos pos = new BlockPos(2, 0, 0);
        server.overworld().setBlockAndUpdate(pos, ModArmor.BENCH.get().defaultBlockState());
        // Right-clicking the bench with an empty hand opens its menu, so player.containerMenu
        // below is the bench menu.
        player.gameMode.useItemOn(player, server.overworld(), ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        player.addTag("age_brass");
        player.containerMenu.slots.get(ModuleBench.ARMOR).set(Kit.fitted(ModSynthesis.RESONANT_LEGGINGS.get(), 0));
        for (ArmorModule m : new ArmorModule[]{ArmorModule.CLOCKWORK_STRIDE, ArmorModule.STEAM_DASH}) {
            player.containerMenu.slots.get(ModuleBench.MODULE).set(new ItemStack(ModArmor.MODULE_ITEMS.get(m).get()));
            player.containerMenu.clickMenuButton(player, ModuleBenchMenu.INSERT);
        }
        // Two modules are inserted but only one "inserted" hint appears. Only steam_dash adds a
        // "use" hint, carrying its name as the argument.
        assertEquals(List.of("inserted", "use:steam_dash"), hints);
    }
}
