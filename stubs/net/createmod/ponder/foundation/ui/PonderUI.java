// Stand-in for Ponder's PonderUI: the screen that plays an item's scenes, compiled from their storyboards when opened.
package net.createmod.ponder.foundation.ui;

import java.util.List;

import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class PonderUI extends Screen {
    public final List<PonderScene> scenes;

    private PonderUI(List<PonderScene> scenes) {
        super(Component.empty());
        this.scenes = scenes;
    }

    public static PonderUI of(ItemStack stack) {
        return new PonderUI(PonderIndex.scenes().getOrDefault(BuiltInRegistries.ITEM.getKey(stack.getItem()), List.of())
                .stream().map(PonderIndex.StoryBoard::compile).toList());
    }
}
