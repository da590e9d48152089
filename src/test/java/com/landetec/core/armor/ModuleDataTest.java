/*
 * Checks ModuleData as a plain value: how removing, adding and toggling modules keep the bit mask
 * of switched-off modules lined up with the module list, how stored matter is clamped to the slot
 * count and needed for a module to work, and that the codec and stream codec return an equal
 * value.
 */
package com.landetec.core.armor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.network.RegistryFriendlyByteBuf;
import org.junit.jupiter.api.Test;

class ModuleDataTest {

    @Test
    void switchesFollowTheirModulesWhenOneIsRemoved() {
        // Bit i of the off mask marks module i as switched off, so 0b1011 switches off a, b and d.
        ModuleData d = new ModuleData(4, List.of("a", "b", "c", "d"), 0b1011, 100);
        ModuleData after = d.without(1);
        assertEquals(List.of("a", "c", "d"), after.modules());
        // Removing b drops bit 1 and shifts the higher bits down: a stays off at bit 0, c's clear
        // bit moves to bit 1, and d's set bit moves to bit 2, giving 0b101.
        assertEquals(0b101, after.off());
        // Bit 1 is already set before a second module exists; adding the magnet at index 1 must
        // clear it.
        ModuleData fitted = new ModuleData(2, List.of("x"), 0b10, 1).with(ArmorModule.MAGNET);
        assertTrue(fitted.enabled(1), "a new module starts on");
        // Bit 2 of 0b1011 is clear, so toggling c switches it off.
        assertFalse(d.toggled(2).enabled(2));
    }

    @Test
    void matterIsClampedAndRequiredForWork() {
        ModuleData d = new ModuleData(3, List.of(), 0, 0).with(ArmorModule.MAGNET);
        assertFalse(d.works(ArmorModule.MAGNET), "no matter, no work");
        // Three slots hold at most 750 matter, 250 per slot, so 900 is clamped down.
        assertEquals(750, d.withMatter(900).matter());
        assertEquals(0, d.withMatter(-5).matter());
        assertTrue(d.withMatter(10).works(ArmorModule.MAGNET));
        // Shrinking to two slots clamps the stored 600 again, to 500.
        assertEquals(500, d.withMatter(600).withSlots(2).matter());
    }

    @Test
    void codecsRoundTrip() {
        ModuleData d = new ModuleData(3, List.of("magnet", "gills"), 0b10, 120);
        assertEquals(d, ModuleData.CODEC.parse(ModuleData.CODEC.encode(d)));
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        ModuleData.STREAM_CODEC.encode(buf, d);
        assertEquals(d, ModuleData.STREAM_CODEC.decode(buf));
        // A JSON object with only a slot count decodes to the empty data with those slots, so the
        // missing fields take the same values as in EMPTY.
        assertEquals(ModuleData.EMPTY.withSlots(2), ModuleData.CODEC.parse(com.google.gson.JsonParser.parseString("{\"slots\": 2}")));
    }
}
