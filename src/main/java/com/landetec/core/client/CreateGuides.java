/*
 * Walks the item registry once and, for each item whose namespace is elysiumcore or elysium,
 * registers a Create tooltip modifier that shows a purple item description followed by kinetic
 * stats. It covers only items present in the registry at call time, so it must run after item
 * registration.
 */
package com.landetec.core.client;

import com.simibubi.create.foundation.item.ItemDescription;
import com.simibubi.create.foundation.item.KineticStats;
import com.simibubi.create.foundation.item.TooltipModifier;

import net.createmod.catnip.lang.FontHelper;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** 为本模组的所有物品注册 Create 风格的悬停说明与动力数据。 */
public final class CreateGuides {

    private CreateGuides() {}

    public static void registerTooltips() {
        for (Item item : BuiltInRegistries.ITEM) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            String ns = id.getNamespace();
            if (!ns.equals("elysiumcore") && !ns.equals("elysium")) continue;
            TooltipModifier.REGISTRY.register(item, new ItemDescription.Modifier(
                    item, FontHelper.Palette.PURPLE)
                    .andThen(TooltipModifier.mapNull(KineticStats.create(item))));
        }
    }
}
