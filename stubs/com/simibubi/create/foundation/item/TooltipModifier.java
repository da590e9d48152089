// Stand-in for Create's TooltipModifier: adds lines to an item's tooltip; REGISTRY holds each item's modifier.
package com.simibubi.create.foundation.item;

import java.util.List;

import javax.annotation.Nullable;

import com.simibubi.create.api.registry.SimpleRegistry;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

public interface TooltipModifier {
    SimpleRegistry<Item, TooltipModifier> REGISTRY = new SimpleRegistry<>();
    TooltipModifier EMPTY = tooltip -> {
    };

    /**
     * Takes the tooltip list directly, whereas Create's modify receives the tooltip event.
     */
    void modify(List<Component> tooltip);

    default TooltipModifier andThen(TooltipModifier after) {
        if (after == EMPTY) return this;
        return tooltip -> {
            modify(tooltip);
            after.modify(tooltip);
        };
    }

    static TooltipModifier mapNull(@Nullable TooltipModifier modifier) {
        return modifier == null ? EMPTY : modifier;
    }
}
