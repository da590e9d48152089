package com.landetec.core.watcher;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * An item whose tooltip shows the translated lines
 * {@code item.<id>.lore.1..lore.N}.
 */
public class LoreItem extends Item {

    private final int lines;

    public LoreItem(Properties properties, int lines) {
        super(properties);
        this.lines = lines;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
            List<Component> tooltip, TooltipFlag flag) {
        // An item registered as "mod:relic" gets keys "item.mod.relic.lore.1", ".2" and so on.
        String key = "item." + BuiltInRegistries.ITEM.getKey(this).toLanguageKey() + ".lore.";
        // A count of zero or less adds no lines.
        for (int i = 1; i <= lines; i++) {
            // The last line is drawn in dark gray, the rest in gray.
            tooltip.add(Component.translatable(key + i)
                    .withStyle(i == lines ? ChatFormatting.DARK_GRAY : ChatFormatting.GRAY));
        }
    }
}
