package com.landetec.core.watcher;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * One volume of the Watcher's log. Its tooltip names the volume, then shows the translated lore
 * line {@code item.<id>.lore}.
 */
public class WatcherLogItem extends Item {

    private final int volume;
    /** Volumes in the whole log. */
    private final int total;

    public WatcherLogItem(Properties properties, int volume, int total) {
        super(properties);
        this.volume = volume;
        this.total = total;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
            List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("elysiumcore.watcher_log.volume", volume, total)
                .withStyle(ChatFormatting.GOLD));
        // "elysiumcore:watcher_log_1" reads its lore from "item.elysiumcore.watcher_log_1.lore".
        tooltip.add(Component.translatable("item." + BuiltInRegistries.ITEM.getKey(this).toLanguageKey() + ".lore")
                .withStyle(ChatFormatting.GRAY));
    }
}
