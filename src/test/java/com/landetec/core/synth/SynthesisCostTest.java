/*
 * Parses SynthesisCost values from JSON through its codec and checks the rules read off them:
 * which fields default and which out-of-range values throw, how many samples an analysis needs,
 * when a recipe suits the crucible, which tank aspects it accepts, and how much matter a matching
 * aspect saves.
 */
package com.landetec.core.synth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import java.util.Optional;
import org.junit.jupiter.api.Test;

class SynthesisCostTest {

    /**
     * Here parse yields the cost itself, and bad input throws IllegalArgumentException, as the
     * range checks below expect.
     */
    private static SynthesisCost read(String json) {
        return SynthesisCost.CODEC.parse(JsonParser.parseString(json));
    }

    @Test
    void codecAppliesDefaultsAndRanges() {
        SynthesisCost c = read("{\"matter\": 40, \"energy\": 500}");
        // With only matter and energy given, the other five fields take the defaults shown: a 1,
        // two empty Optionals, a 0 and false.
        assertEquals(new SynthesisCost(40, 500, 1, Optional.empty(), 0, Optional.empty(), false), c);
        assertEquals(Optional.of(SynthesisAspect.DEEP), read("{\"matter\": 1, \"energy\": 1, \"aspect\": \"deep\"}").aspect());
        // Matter must be given and be at least 1, and a count of 65 is rejected.
        assertThrows(IllegalArgumentException.class, () -> read("{\"matter\": 0, \"energy\": 1}"));
        assertThrows(IllegalArgumentException.class, () -> read("{\"matter\": 1, \"energy\": 1, \"count\": 65}"));
        assertThrows(IllegalArgumentException.class, () -> read("{\"energy\": 1}"));
    }

    @Test
    void samplesAreAuthoredOrDerivedFromMatter() {
        // Without an authored value, samples grow with matter: 1 needs 3, 50 needs 7, 2000 needs
        // 32; an authored 5 overrides the derived 32.
        assertEquals(3, read("{\"matter\": 1, \"energy\": 1}").samplesNeeded());
        assertEquals(7, read("{\"matter\": 50, \"energy\": 1}").samplesNeeded());
        assertEquals(32, read("{\"matter\": 2000, \"energy\": 1}").samplesNeeded());
        assertEquals(5, read("{\"matter\": 2000, \"energy\": 1, \"samples\": 5}").samplesNeeded());
    }

    @Test
    void crucibleAndAspectRules() {
        // Matter of 50 with an aspect suits the crucible, while 51 without one does not, and a
        // catalyst or the requires flag rules it out.
        assertTrue(read("{\"matter\": 50, \"energy\": 1, \"aspect\": \"fiery\"}").crucible());
        assertFalse(read("{\"matter\": 51, \"energy\": 1}").crucible());
        assertFalse(read("{\"matter\": 5, \"energy\": 1, \"catalyst\": {\"item\": \"minecraft:stone\"}}").crucible());
        SynthesisCost required = read("{\"matter\": 7, \"energy\": 1, \"aspect\": \"fiery\", \"requires\": true}");
        assertFalse(required.crucible());
        // A required aspect admits only that aspect, and requires with no aspect admits any. A
        // matching aspect cuts 7 matter to 3 while another leaves 7, and a matter of 1 stays 1.
        assertTrue(required.accepts(SynthesisAspect.FIERY));
        assertFalse(required.accepts(SynthesisAspect.DEEP));
        assertTrue(read("{\"matter\": 7, \"energy\": 1, \"requires\": true}").accepts(SynthesisAspect.DEEP));
        assertEquals(3, required.matterFrom(SynthesisAspect.FIERY));
        assertEquals(7, required.matterFrom(SynthesisAspect.LIVING));
        assertEquals(1, read("{\"matter\": 1, \"energy\": 1, \"aspect\": \"living\"}").matterFrom(SynthesisAspect.LIVING));
    }
}
