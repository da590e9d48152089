/*
 * Opens the synthesis codex screen by using a held codex item and checks what its grid draws.
 * Rendered item stacks are read from a GuiGraphics, and on-screen text is read through Gui.shown.
 * One item, the iron ingot, is learned beforehand, so progress reads 1 of 27. The test then
 * presses the filter buttons and the next-page button and checks how the grid and page label
 * react.
 */
package com.landetec.core.client;

import static com.landetec.core.client.Gui.MC;
import static com.landetec.core.client.Gui.tr;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.landetec.core.synth.ModSynthesis;
import com.landetec.core.synth.SynthesisKnowledge;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CodexScreenTest {
    private final GameTestServer server = GameTestServer.create();
    private final ServerPlayer player = server.joinClient("Dev");

    @AfterEach
    void stop() {
        server.stopServer();
    }

    /** The items the codex grid draws now. */
    private static List<Item> grid() {
        // Renders the current screen with the mouse at 0,0 and a partial tick of 0, then maps the
        // drawn stacks to items in draw order.
        GuiGraphics g = new GuiGraphics();
        MC.screen.render(g, 0, 0, 0);
        return g.items.stream().map(ItemStack::getItem).toList();
    }

    @Test
    void usingTheCodexListsTheDataMapKnownAndUnknownWithFiltersAndPages() {
        SynthesisKnowledge.get(server).learn(server, player.getUUID(), Items.IRON_INGOT);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModSynthesis.CODEX.get()));
        Gui.tick(server, 1);
        MC.gameMode.useItem(MC.player, InteractionHand.MAIN_HAND);
        assertInstanceOf(CodexScreen.class, MC.screen);

        // The data map's 27 entries by matter cost, then id; one of them known.
        List<Item> all = grid();
        assertEquals(27, all.size());
        assertEquals(List.of(Items.COAL, Items.REDSTONE), all.subList(0, 2));
        assertEquals(Items.NETHER_STAR, all.getLast());
        assertTrue(Gui.shown(0, 0).containsAll(List.of(tr("elysiumcore.codex.progress", 1, 27, 4), "1 / 1")));
        // The mouse is placed 5 pixels into the cell at column 6, row 2 (counting from 0). Cells
        // are 20 pixels apart, from a grid corner 15 right of and 50 below the top-left of the
        // centred 230 by 196 panel.
        int x = (MC.screen.width - 230) / 2 + 15 + 20 * 6 + 5, y = (MC.screen.height - 196) / 2 + 50 + 20 * 2 + 5;
        assertTrue(Gui.shown(x, y).contains(tr("elysiumcore.codex.unknown", 48)));

        // Pressing the button labelled with the all filter leaves only the one known item.
        // Pressing the button labelled known then leaves the 26 unknown items.
        Gui.press(tr("elysiumcore.codex.filter.all"));
        assertEquals(List.of(Items.IRON_INGOT), grid());
        Gui.press(tr("elysiumcore.codex.filter.known"));
        assertEquals(26, grid().size());
        // With a single page, the next-page button keeps the label at 1 / 1.
        Gui.press(">");
        assertTrue(Gui.shown(0, 0).contains("1 / 1"));
    }
}
