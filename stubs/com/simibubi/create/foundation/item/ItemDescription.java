// Stand-in for Create's ItemDescription: an item's summary line in its tooltip, when the language has its summary key.
package com.simibubi.create.foundation.item;

import java.util.List;

import net.createmod.catnip.lang.FontHelper;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;

public final class ItemDescription {
    private ItemDescription() {
    }

    /**
     * Adds just the summary line. Create's Modifier also shows the hold-Shift hint, wraps the
     * summary text and adds condition and behaviour lines.
     */
    public record Modifier(Item item, FontHelper.Palette palette) implements TooltipModifier {
        @Override
        public void modify(List<Component> tooltip) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            String key = (item instanceof BlockItem ? BuiltInRegistries.BLOCK.get(id).getDescriptionId()
                    : "item." + id.toLanguageKey()) + ".tooltip.summary";
            if (!Language.getInstance().getOrDefault(key).equals(key)) tooltip.add(Component.translatable(key).withStyle(palette.primary()));
        }
    }
}
