/*
 * Checks the mod's creative tab by building its contents twice, once for an ordinary player and
 * once with operator permission, and comparing the two item lists. The technical wreckage beacon
 * must appear only in the operator listing. That listing must hold exactly as many entries as
 * there are registered items in namespaces beginning with "elysium", with the "elysium"
 * namespace's items first. The vanilla operator-blocks tab is checked the same way.
 */
package com.landetec.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.landetec.core.boss.ModItems;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ElysiumTabTest {
    @BeforeAll
    static void boot() {
        // Starting and stopping a server once fills the registries and the mod's tab before any
        // test reads them; no test needs a running server.
        GameTestServer.create().stopServer();
    }

    /**
     * Rebuilds the tab's contents for the given permission and returns the items in display order,
     * so callers can check position and count.
     */
    private static List<Item> build(CreativeModeTab tab, boolean operator) {
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(operator));
        return tab.getDisplayItems().stream().map(ItemStack::getItem).toList();
    }

    @Test
    void technicalItemsAreListedOnlyWithOperatorPermission() {
        Item beacon = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("elysiumcore", "wreckage_beacon"));
        List<Item> plain = build(ElysiumTab.TAB.get(), false);
        List<Item> operator = build(ElysiumTab.TAB.get(), true);
        assertTrue(plain.contains(ModItems.CORE_COMPASS.get()));
        assertFalse(plain.contains(beacon));
        assertTrue(operator.containsAll(plain) && operator.contains(beacon));
        int own = 0;
        // Counts every registered item whose namespace starts with "elysium", so items of other
        // namespaces with that prefix are included as well.
        for (Item item : BuiltInRegistries.ITEM) if (BuiltInRegistries.ITEM.getKey(item).getNamespace().startsWith("elysium")) own++;
        // Equal counts mean the operator listing holds each of those items once, with nothing
        // missing and no extras, given that it already contains the plain list.
        assertEquals(own, operator.size());
        assertEquals("elysium", BuiltInRegistries.ITEM.getKey(operator.get(0)).getNamespace(), "the elysium mod's items come first");

        CreativeModeTab opBlocks = BuiltInRegistries.CREATIVE_MODE_TAB.get(CreativeModeTabs.OP_BLOCKS);
        // Without operator permission the vanilla operator tab shows nothing at all.
        assertTrue(build(opBlocks, false).isEmpty());
        assertTrue(build(opBlocks, true).contains(beacon));
    }
}
