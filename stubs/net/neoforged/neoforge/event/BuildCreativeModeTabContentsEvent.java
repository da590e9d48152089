// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent: collects the stacks mods add to one creative tab.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class BuildCreativeModeTabContentsEvent extends net.neoforged.bus.api.Event {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final boolean hasPermissions;
    private final List<ItemStack> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey, boolean hasPermissions) {
        this.tabKey = tabKey;
        this.hasPermissions = hasPermissions;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    public boolean hasPermissions() {
        return hasPermissions;
    }

    public void accept(ItemStack stack) {
        // Duplicate stacks are kept in order here, whereas NeoForge rejects a stack that is
        // already in the tab.
        entries.add(stack);
    }

    public void accept(ItemLike item) {
        accept(new ItemStack(item.asItem()));
    }

    public List<ItemStack> getEntries() {
        return entries;
    }
}
