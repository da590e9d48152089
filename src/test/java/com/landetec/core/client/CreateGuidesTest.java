/*
 * Checks that Create's TooltipModifier registry holds a modifier for every item in the elysiumcore
 * and elysium namespaces and for no other item, and what two of those modifiers add.
 */
package com.landetec.core.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import com.landetec.core.boss.ModItems;
import com.landetec.core.synth.ModSynthesis;
import com.simibubi.create.foundation.item.TooltipModifier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

import org.junit.jupiter.api.Test;

class CreateGuidesTest {
    /**
     * Applies the item's registered modifier to an empty list and returns the lines as plain
     * strings. An item with no modifier would fail here on the null lookup.
     */
    private static List<String> tooltip(Item item) {
        List<Component> lines = new ArrayList<>();
        TooltipModifier.REGISTRY.get(item).modify(lines);
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void everyItemOfBothModsGetsItsTooltip() {
        // The server is started and stopped at once, only for the setup this performs before the
        // registries are read.
        GameTestServer.create().stopServer();
        for (Item item : BuiltInRegistries.ITEM) {
            String ns = BuiltInRegistries.ITEM.getKey(item).getNamespace();
            // The namespace is the failure message, so a failing item shows which mod it belongs
            // to.
            assertEquals(ns.equals("elysiumcore") || ns.equals("elysium"), TooltipModifier.REGISTRY.get(item) != null, ns);
        }
        // a kinetic machine also shows its stress impact
        assertEquals(List.of(Component.translatable("create.tooltip.stressImpact", 4.0).getString()),
                tooltip(ModSynthesis.ANALYZER_ITEM.get()));
        // The compass has a modifier, but the modifier adds no lines.
        assertEquals(List.of(), tooltip(ModItems.CORE_COMPASS.get()));
    }
}
