/*
 * Fights the Clockmaker boss on a 17 by 17 floor of tower bricks, with the fighter six blocks
 * north of the heart and the boss awakened three blocks north of it. The first test ticks the
 * fight until every attack and message has been seen. It then walks the fighter far away and
 * checks that the boss resets, drops its key on the heart and leaves no mice. The second test
 * checks the pitch of the sound the pendulum makes on its first tick.
 */
package com.landetec.core.watcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ClockmakerTest {
    /**
     * A new arena is built for each test and its server is stopped after each.
     */
    private final Fight f = new Fight(8, Watchers.TOWER_BRICKS).at(0, -6);

    @AfterEach
    void stop() {
        f.server.stopServer();
    }

    private Clockmaker awaken() {
        return Clockmaker.awaken(f.level, f.heart, Vec3.atBottomCenterOf(f.heart.north(3)));
    }

    @Test
    void theClockmakerSlamsSwingsSummonsWindsDownStopsTimeEnragesAndResetsWithItsKey() {
        Clockmaker boss = awaken();
        Set<Double> lifts = new HashSet<>();
        boolean mice = false, frozen = false;
        String half = Component.translatable("elysiumcore.clockmaker.say", boss.getDisplayName(),
                Component.translatable("elysiumcore.clockmaker.say.half")).getString();
        // The loop runs up to 3000 ticks and stops early once all five signs have appeared: both
        // lift speeds, a mouse, the frozen effect, the wound message and the half-health line in
        // chat.
        for (int i = 0; i < 3000 && !(lifts.containsAll(List.of(0.55, 0.35)) && mice && frozen
                && Fight.told(f.player.actionBar, "elysiumcore.clockmaker.wound")
                && f.player.chat.stream().anyMatch(c -> c.getString().equals(half))); i++) {
            // Velocity is zeroed before each tick, so the vertical speed read after it comes only
            // from that tick's hit. Rounding to hundredths turns it into 0.55 for a hammer slam or
            // 0.35 for the pendulum.
            f.player.setDeltaMovement(Vec3.ZERO);
            // The fighter attacks every tenth tick but stops once health drops to 125 or below,
            // which keeps the boss alive through its later phases.
            if (i % 10 == 0 && boss.getHealth() > 125) f.player.attack(boss);
            f.tick();
            lifts.add(Math.round(f.player.getDeltaMovement().y * 100) / 100.0);
            mice |= !f.level.getEntitiesOfClass(ClockworkMouse.class, boss.getBoundingBox().inflate(30)).isEmpty();
            var slow = f.player.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
            // An amplifier of 4 means Slowness V, which the test reads as the time stop.
            frozen |= slow != null && slow.getAmplifier() == 4;
        }
        assertTrue(lifts.contains(0.55), "hammer slam");
        assertTrue(lifts.contains(0.35), "pendulum");
        assertTrue(mice && frozen, "mice and time stop");
        assertTrue(Fight.told(f.player.actionBar, "elysiumcore.clockmaker.wound"));
        assertTrue(Fight.told(f.player.actionBar, "elysiumcore.clockmaker.timestop"));
        assertTrue(f.player.chat.stream().anyMatch(c -> c.getString().equals(half)), "enraged at half health");

        // A move of 100 blocks east takes the fighter out of the fight; after 640 ticks the boss
        // must be gone, a tower key must lie in the block above the heart and no mouse may remain
        // within 40 blocks.
        f.player.teleportTo(f.player.getX() + 100, f.player.getY(), f.player.getZ());
        for (int i = 0; i < 640; i++) f.tick();
        assertTrue(boss.isRemoved());
        List<ItemEntity> keys = f.level.getEntitiesOfClass(ItemEntity.class, new AABB(f.heart.above()));
        assertEquals(Watchers.TOWER_KEY.get(), keys.get(0).getItem().getItem());
        assertTrue(f.level.getEntitiesOfClass(ClockworkMouse.class, new AABB(f.heart).inflate(40)).isEmpty());
    }

    @Test
    void thePendulumTicksOnItsFirstTick() {
        Clockmaker boss = awaken();
        f.at(0, -5);
        // The fighter moves to five blocks north and the fight ticks until the boss enters
        // PENDULUM. The heard() call empties the packet log, so the next tick's sounds are counted
        // alone: exactly one clock tick at pitch 1.04.
        for (int i = 0; i < 3000 && boss.state() != Clockmaker.PENDULUM; i++) f.tick();
        f.heard();
        f.tick();
        assertEquals(List.of(1.04f), f.heard().get(Watchers.CLOCK_TICK.get()));
    }
}
