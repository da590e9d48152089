/*
 * Exercises armor module controls from the client side. Key presses are fed through the keyboard
 * handler, and the results are checked either on the server player's leggings or on the client.
 * wearDash fits leggings with the steam dash and 100 matter, then ticks once so the client has
 * them; matter reads what remains. The tests cover a double-tapped dash, the Shift+M panel with
 * its switch buttons, and hints and cooldowns pushed from the server.
 */
package com.landetec.core.client;

import static com.landetec.core.client.Gui.MC;
import static com.landetec.core.client.Gui.tr;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landetec.core.armor.ArmorModule;
import com.landetec.core.armor.ArmorSlots;
import com.landetec.core.armor.ModArmor;
import com.landetec.core.armor.ModuleData;
import com.landetec.core.armor.ModuleNet;
import com.landetec.core.synth.ModSynthesis;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ModuleControlsTest {
    private final GameTestServer server = GameTestServer.create();
    private final ServerPlayer player = server.joinClient("Dev");

    @AfterEach
    void stop() {
        server.stopServer();
    }

    /** The server player wears leggings with the steam dash fitted and 100 mB of matter. */
    private void wearDash() {
        ItemStack legs = new ItemStack(ModSynthesis.RESONANT_LEGGINGS.get());
        ArmorSlots.set(legs, ModuleData.EMPTY.withSlots(1).with(ArmorModule.STEAM_DASH).withMatter(100));
        player.setItemSlot(EquipmentSlot.LEGS, legs);
        // One tick so the equipped leggings reach the client before any key is pressed.
        Gui.tick(server, 1);
    }

    private int matter() {
        return ArmorSlots.data(player.getItemBySlot(EquipmentSlot.LEGS)).matter();
    }

    @Test
    void doubleTappingForwardDashesAndTheServerPaysForIt() {
        wearDash();
        // Down, up, down with a tick after each makes a double tap of forward; W is released
        // afterwards so it is not left held.
        for (boolean down : new boolean[] {true, false, true}) {
            Gui.key(InputConstants.KEY_W, down);
            Gui.tick(server, 1);
        }
        // The dash took 12 of the 100 matter, leaving 88, and pushed the client player faster than
        // one block per tick along +z.
        assertEquals(88, matter());
        assertTrue(MC.player.getDeltaMovement().z > 1);
        Gui.key(InputConstants.KEY_W, false);
    }

    @Test
    void thePanelKeyOpensThePanelWhoseButtonsSwitchModules() {
        wearDash();
        // Shift is held around the M press, which is the chord the hint toast calls Shift + M.
        Gui.key(InputConstants.KEY_LSHIFT, true);
        Gui.key(InputConstants.KEY_M, true);
        Gui.key(InputConstants.KEY_M, false);
        Gui.key(InputConstants.KEY_LSHIFT, false);
        Gui.tick(server, 1);
        assertInstanceOf(ModulePanelScreen.class, MC.screen);
        assertTrue(Gui.shown(0, 0).contains(tr("item.elysiumcore." + ArmorModule.STEAM_DASH.itemName())));

        Gui.press(tr("elysiumcore.panel.on"));
        // Pressing the button labelled on switches the dash off on the server; after a tick the
        // label reads off, and pressing it switches the dash back on.
        assertTrue(!ArmorSlots.works(player, ArmorModule.STEAM_DASH));
        Gui.tick(server, 1);
        Gui.press(tr("elysiumcore.panel.off"));
        assertTrue(ArmorSlots.works(player, ArmorModule.STEAM_DASH));
    }

    @Test
    void pushedHintsShowAsToastsAndCooldownsOverTheHotbar() {
        player.getInventory().add(new ItemStack(ModArmor.SOCKETS[0].get()));
        // Forty ticks give the socket hint time to be pushed and shown as a toast.
        Gui.tick(server, 40);
        GuiGraphics g = new GuiGraphics();
        MC.getToasts().render(g);
        int title = g.texts.indexOf(tr("elysiumcore.hint.socket.title"));
        // The title line is located first, then the toast text from that line onward is joined and
        // searched for the key hint.
        assertTrue(title >= 0 && String.join(" ", g.texts.subList(title, g.texts.size())).contains("Press Shift + M"));

        // A 30-tick cooldown appears as 1.5 seconds (30 / 20) in the newest action bar message.
        ModuleNet.cooldown(player, ArmorModule.ORE_SCANNER, 30, 30);
        assertEquals(tr("elysiumcore.module.cooldown", tr("item.elysiumcore." + ArmorModule.ORE_SCANNER.itemName()), "1.5"),
                MC.player.actionBar.get(MC.player.actionBar.size() - 1).getString());
    }
}
