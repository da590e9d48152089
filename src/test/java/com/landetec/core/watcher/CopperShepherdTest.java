/*
 * Fights the Copper Shepherd on a 37 by 37 brick floor, with the fighter nine blocks north of the
 * heart and three lightning rods three blocks further north. The test ticks the fight for up to
 * 2000 ticks until the boss is STUNNED. Along the way it spots push and pull from the fighter's
 * exact z speed, then checks the messages, the lambs and how much damage one punch does while
 * stunned.
 */
package com.landetec.core.watcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class CopperShepherdTest {
    @Test
    void theShepherdFlipsItsMagnetSummonsLambsAndThreeChargedRodsStunIt() {
        Fight f = new Fight(18, Watchers.TOWER_BRICKS).at(0, -9);
        for (int dx : new int[] {-3, 0, 3}) {
            f.level.setBlockAndUpdate(f.heart.offset(dx, 0, -12), Blocks.LIGHTNING_ROD.defaultBlockState());
        }
        // Waking with 3 at the heart brings up the boss, which is then looked up within eight
        // blocks of the heart.
        Watchers.wake(f.level, 3, f.heart);
        CopperShepherd boss = f.level.getEntitiesOfClass(CopperShepherd.class, new AABB(f.heart).inflate(8)).get(0);
        boolean pushed = false, pulled = false;
        for (int i = 0; i < 2000 && boss.state() != CopperShepherd.STUNNED; i++) {
            // Zeroing velocity first means the z speed read after the tick is only the magnet's
            // effect: -0.07 for a push and 0.055 for a pull.
            f.player.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            f.tick();
            // The boss stands south of the fighter: a pull moves them south (+z), a push north.
            pushed |= f.player.getDeltaMovement().z == -0.07;
            pulled |= f.player.getDeltaMovement().z == 0.055;
        }
        assertTrue(pushed && pulled);
        assertTrue(Fight.told(f.player.actionBar, "elysiumcore.copper_shepherd.push"));
        assertTrue(Fight.told(f.player.actionBar, "elysiumcore.copper_shepherd.pull"));
        assertTrue(Fight.told(f.player.actionBar, "elysiumcore.copper_shepherd.rod"));
        assertTrue(Fight.told(f.player.actionBar, "elysiumcore.copper_shepherd.stunned"));
        assertFalse(f.level.getEntitiesOfClass(SparkLamb.class, boss.getBoundingBox().inflate(30)).isEmpty());
        // Health is read just before one punch on the stunned boss, so the difference is that
        // single hit.
        float health = boss.getHealth();
        f.player.attack(boss);
        assertEquals(0.96, health - boss.getHealth(), 1e-4, "twice the fist's 1, less 52% for 14 armour");
        f.server.stopServer();
    }
}
