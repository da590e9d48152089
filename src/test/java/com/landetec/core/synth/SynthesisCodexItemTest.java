/*
 * The codex screen opens only through the client's own use of the item: the server-side use of the
 * held codex leaves the client's screen empty, and the client's use then shows a CodexScreen.
 */
package com.landetec.core.synth;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.landetec.core.client.CodexScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SynthesisCodexItemTest {
    private final GameTestServer server = GameTestServer.create();

    @AfterEach
    void stop() {
        server.stopServer();
    }

    @Test
    void usingTheCodexOpensItsScreenOnTheClient() {
        ServerPlayer player = server.joinClient("Reader");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModSynthesis.CODEX.get()));
        Minecraft mc = Minecraft.getInstance();
        mc.tick();
        player.gameMode.useItem(player, server.overworld(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertNull(mc.screen, "the server's side of the use opens nothing");
        // This use goes through the client's game mode with the client's player, not the server
        // player.
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        assertInstanceOf(CodexScreen.class, mc.screen);
    }
}
