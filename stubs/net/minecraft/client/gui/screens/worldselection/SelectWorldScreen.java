// Stand-in for Minecraft's SelectWorldScreen: the world list, opened over a parent screen.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SelectWorldScreen extends Screen {
    public SelectWorldScreen(Screen lastScreen) {
        super(Component.translatable("selectWorld.title"));
    }
}
