/*
 * Drives a MachineEnergy buffer through a fixed sequence and checks the amounts moved and how
 * often its change callback runs. Transfers into the buffer are capped per call and by the space
 * left, extraction through the energy interface yields nothing, and consume removes up to what is
 * stored. The callback runs only when the stored amount actually changes.
 */
package com.landetec.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MachineEnergyTest {

    @Test
    void takesInputOnlyWithinRateAndCapacityAndGivesNothingOut() {
        // A one-element array, so the lambda can increment the count it captures.
        int[] changes = {0};
        MachineEnergy energy = new MachineEnergy(1000, 400, () -> changes[0]++);

        assertEquals(400, energy.receiveEnergy(900, true));
        assertEquals(0, changes[0], "a simulated transfer is no change");
        assertEquals(400, energy.receiveEnergy(900, false));
        assertEquals(400, energy.receiveEnergy(900, false));
        // After 400 and 400 the buffer holds 800 of 1000, so only 200 more fits even though the
        // per-call limit is 400.
        assertEquals(200, energy.receiveEnergy(900, false));
        assertEquals(0, energy.receiveEnergy(900, false));
        // Three real transfers (400, 400 and 200) ran the callback; the simulated call and the
        // call on a full buffer did not.
        assertEquals(3, changes[0], "a full buffer taking nothing is no change");

        assertEquals(0, energy.extractEnergy(500, false));
        assertEquals(1000, energy.getEnergyStored());

        assertEquals(700, energy.consume(700));
        // Only 300 remains after consuming 700, so a request for 900 returns 300 and empties the
        // buffer.
        assertEquals(300, energy.consume(900));
        assertEquals(0, energy.consume(5));
        assertEquals(0, energy.getEnergyStored());
        // Only the two consume calls that removed energy added to the count, giving 5; the empty
        // consume of 5 did not.
        assertEquals(5, changes[0]);
    }
}
