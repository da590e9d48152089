/*
 * Wakes the Observer at a tower heart and checks its fight from the player's side. Its two copies
 * share its health when it is struck, a strike on a copy hurts the striker and moves the copy, and
 * its gaze debuffs a player who looks at it but spares one facing away. The second test reads the
 * heard sounds tick by tick to check that a beam tick carries no other choice.
 */
package com.landetec.core.watcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ObserverTest {
    private final Fight f = new Fight(18, Watchers.TOWER_BRICKS).at(0, -12);

    @AfterEach
    void stop() {
        f.server.stopServer();
    }

    private Observer wake() {
        // The 5 passed to wake matches the age 5 named in the damage message below; 44 ticks run
        // before the boss is handed back.
        Watchers.wake(f.level, 5, f.heart);
        Observer boss = f.level.getEntitiesOfClass(Observer.class, new AABB(f.heart).inflate(8)).get(0);
        for (int i = 0; i < 44; i++) f.tick();
        return boss;
    }

    private static void lookAt(ServerPlayer p, Vec3 at) {
        // Turns the player to face a point: yaw 0 faces +Z, so a point due south (dx 0, dz 1)
        // gives atan2(1, 0) = 90, less 90 = 0; the pitch is negative when the point is above the
        // eyes.
        Vec3 d = at.subtract(p.getEyePosition());
        p.setYRot((float) Math.toDegrees(Math.atan2(d.z, d.x)) - 90);
        p.setXRot((float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
    }

    @Test
    void copiesMirrorTheObserverAndTearWhoStrikesThemAndItsGazeBlindsWhoLooksAtIt() {
        Observer boss = wake();
        List<Observer> copies = boss.copies(f.level);
        assertEquals(2, copies.size());
        f.player.moveTo(boss.getX() + 2, f.heart.getY(), boss.getZ());
        f.player.attack(boss);
        f.tick();
        assertTrue(boss.getHealth() < boss.getMaxHealth());
        // After one tick, copy 0 reads the same health as the struck boss.
        assertEquals(boss.getHealth(), copies.get(0).getHealth());

        Observer copy = copies.get(1);
        Vec3 was = copy.position();
        float health = copy.getHealth();
        f.player.attack(copy);
        assertEquals(health, copy.getHealth());
        assertEquals(20 - 6.8f, f.player.getHealth(), 1e-4, "3 magic damage, scaled for age 5");
        // The struck copy ends exactly 6 blocks from where it stood.
        assertEquals(6, was.distanceTo(copy.position()), 1e-6);

        ServerPlayer away = f.server.join("Away");
        away.moveTo(f.player.getX(), f.player.getY(), f.player.getZ());
        // Up to 600 ticks are allowed for the blindness to land on the watching player.
        for (int i = 0; i < 600 && !f.player.hasEffect(MobEffects.BLINDNESS); i++) {
            lookAt(f.player, boss.position().add(0, 1.6, 0));
            // 2 × eye − target is the target mirrored through the player's eye, so "Away" faces
            // exactly away from the Observer from the same spot; its health is reset every tick.
            lookAt(away, f.player.getEyePosition().scale(2).subtract(boss.position().add(0, 1.6, 0)));
            away.setHealth(20);
            f.tick();
        }
        for (var effect : List.of(MobEffects.DARKNESS, MobEffects.BLINDNESS, MobEffects.WEAKNESS, MobEffects.MOVEMENT_SLOWDOWN)) {
            assertNotNull(f.player.getEffect(effect));
        }
        assertFalse(away.hasEffect(MobEffects.BLINDNESS), "who looks away is spared");
    }

    @Test
    void aBeamEndsTheObserversChoiceForThatTick() {
        wake();
        // On the Observer's own timeline a beam first falls on an echo cast's tick near tick 1590.
        for (int i = 0; i < 1700; i++) {
            f.tick();
            Map<SoundEvent, List<Float>> heard = f.heard();
            List<Float> echo = heard.getOrDefault(Watchers.OBSERVER_ECHO.get(), List.of());
            // heard() is read once per tick; in any tick whose echo list holds 1.6, neither the
            // echo at 1.0 nor the blink sound may appear, and the message names that tick.
            if (echo.contains(1.6f)) {
                assertFalse(echo.contains(1.0f) || heard.containsKey(Watchers.OBSERVER_BLINK.get()), "tick " + i);
            }
        }
    }
}
