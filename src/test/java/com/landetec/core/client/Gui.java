package com.landetec.core.client;

import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Client-side test steps: the player's input as the client takes it, and what the open screen draws. */
final class Gui {
    static final Minecraft MC = Minecraft.getInstance();

    private Gui() {
    }

    /** n server ticks, each followed by a client tick. */
    static void tick(GameTestServer server, int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            MC.tick();
        }
    }

    static String tr(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    /** The strings the open screen draws with the mouse at (x, y). */
    static List<String> shown(int x, int y) {
        GuiGraphics g = new GuiGraphics();
        MC.screen.render(g, x, y, 0);
        return g.texts;
    }

    /** A left click at the GUI point (x, y), through the mouse. */
    static void click(int x, int y) {
        int scale = MC.getWindow().guiScale;
        MC.mouseHandler.onMove(0, x * scale, y * scale);
        MC.mouseHandler.onPress(0, InputConstants.MOUSE_BUTTON_LEFT, InputConstants.PRESS, 0);
        MC.mouseHandler.onPress(0, InputConstants.MOUSE_BUTTON_LEFT, InputConstants.RELEASE, 0);
    }

    /** Clicks the open screen's button with this label. */
    static void press(String label) {
        AbstractWidget b = MC.screen.children().stream().map(w -> (AbstractWidget) w)
                .filter(w -> w.getMessage().getString().equals(label)).findFirst()
                .orElseThrow(() -> new AssertionError("no button " + label));
        click(b.getX() + 1, b.getY() + 1);
    }

    static void key(int key, boolean down) {
        MC.keyboardHandler.keyPress(0, key, 0, down ? InputConstants.PRESS : InputConstants.RELEASE, 0);
    }

    /** The server player right-clicks the block at pos with an empty hand. */
    static void use(ServerPlayer p, BlockPos pos) {
        p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }
}
