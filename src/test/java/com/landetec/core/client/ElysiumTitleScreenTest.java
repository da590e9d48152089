/*
 * Checks, through the shared Gui steps, that the client shows the mod's own title screen in place
 * of the vanilla one. One test sets no screen and expects the mod's screen. It then presses each
 * menu button from that same screen instance, walks the rent link through its confirm dialog and
 * quits. The other test puts a vanilla TitleScreen up directly and expects it to be swapped on a
 * client tick only while no world is joined. Each test gets its own GameTestServer, which is
 * stopped after it.
 */
package com.landetec.core.client;

import static com.landetec.core.client.Gui.MC;
import static com.landetec.core.client.Gui.tr;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.options.LanguageSelectScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.gametest.framework.GameTestServer;
import net.neoforged.neoforge.client.gui.ModListScreen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ElysiumTitleScreenTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server and the
     * stop below ends exactly that one.
     */
    private final GameTestServer server = GameTestServer.create();

    @AfterEach
    void stop() {
        server.stopServer();
    }

    @Test
    void theTitleScreenIsTheModsAndItsButtonsOpenTheirScreens() {
        // Outside a world, a null screen is answered with a title screen, and the assertion below
        // requires it to be the mod's.
        MC.setScreen(null);
        Screen title = MC.screen;
        assertInstanceOf(ElysiumTitleScreen.class, title);
        Map<String, Class<?>> opens = Map.of("menu.singleplayer", SelectWorldScreen.class, "menu.multiplayer",
                JoinMultiplayerScreen.class, "fml.menu.mods", ModListScreen.class, "menu.options", OptionsScreen.class,
                "options.language", LanguageSelectScreen.class);
        // The title is put back before each press because every button replaces it; a label with
        // no matching button fails inside Gui.press.
        opens.forEach((label, screen) -> {
            MC.setScreen(title);
            Gui.press(tr(label));
            assertInstanceOf(screen, MC.screen, label);
        });

        List<String> opened = Util.getPlatform().opened;
        // Cleared first so that the equality check further down counts only links this test opens.
        opened.clear();
        MC.setScreen(title);
        Gui.press(tr("elysiumcore.title.rent"));
        assertInstanceOf(ConfirmLinkScreen.class, MC.screen);
        // Cancelling must return to the very same title instance and open nothing.
        Gui.press(tr("gui.cancel"));
        assertSame(title, MC.screen);
        // Second attempt, this time accepting, after which the list must hold ORDER_URL exactly
        // once.
        Gui.press(tr("elysiumcore.title.rent"));
        Gui.press(tr("chat.link.open"));
        assertEquals(List.of(ElysiumTitleScreen.ORDER_URL), opened, "the link opens only once accepted");
        assertSame(title, MC.screen);
        // Quit comes last because it stops the client, and nothing on screen is checked after it.
        Gui.press(tr("menu.quit"));
        assertFalse(MC.isRunning());
    }

    @Test
    void aVanillaTitleScreenLeftShowingOutsideAWorldIsSwappedOnTheNextTick() {
        // Assigned straight to the field rather than through setScreen, so only the tick's own
        // check can replace it.
        MC.screen = new TitleScreen();
        MC.tick();
        assertInstanceOf(ElysiumTitleScreen.class, MC.screen);

        // After joining a world, the same vanilla screen must survive a server and client tick
        // unchanged.
        server.joinClient("Dev");
        MC.screen = new TitleScreen();
        Gui.tick(server, 1);
        assertEquals(TitleScreen.class, MC.screen.getClass(), "in a world it stays");
        // Cleared so that the vanilla screen does not stay up on the shared static client.
        MC.screen = null;
    }
}
