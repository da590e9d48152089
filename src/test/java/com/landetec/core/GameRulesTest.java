/*
 * Checks that registering a game rule synchronises on the GameRules class. A second thread
 * registers a rule while the test thread holds that class's monitor, and the test waits until the
 * second thread has either blocked or finished. The key must still be unset at that point and must
 * be set once the lock is released and the thread has ended.
 */
package com.landetec.core;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.world.level.GameRules;
import net.neoforged.fml.loading.MixinLaunch;

import org.junit.jupiter.api.Test;

class GameRulesTest {
    /** GameRulesMixin: a rule registered while another thread holds the GameRules class monitor waits for it. */
    @Test
    void registerRunsUnderTheClassMonitor() throws Throwable {
        // The check does not run directly in this method; its name is handed to MixinLaunch.run
        // together with this class.
        MixinLaunch.run(GameRulesTest.class, "register");
    }

    static void register() throws InterruptedException {
        AtomicReference<GameRules.Key<GameRules.BooleanValue>> key = new AtomicReference<>();
        // The registered key is stored in an AtomicReference so the test thread can see the value
        // the other thread set.
        Thread other = new Thread(() -> key.set(GameRules.register("elysiumTestRule", GameRules.Category.MISC, GameRules.BooleanValue.create(true))));
        synchronized (GameRules.class) {
            other.start();
            while (other.getState() != Thread.State.BLOCKED && other.getState() != Thread.State.TERMINATED) Thread.onSpinWait();
            assertNull(key.get());
        }
        // Leaving the synchronized block releases the monitor, and join waits for the blocked
        // registration to complete.
        other.join();
        assertNotNull(key.get());
    }
}
