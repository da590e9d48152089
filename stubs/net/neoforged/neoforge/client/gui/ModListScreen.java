// Stand-in for NeoForge's ModListScreen: the list of loaded mods, opened over a parent screen.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ModListScreen extends Screen {
    public ModListScreen(Screen parent) {
        super(Component.translatable("fml.menu.mods.title"));
    }
}
