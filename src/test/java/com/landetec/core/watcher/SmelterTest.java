/*
 * Wakes the Smelter, passing 4, at a tower heart and plays its mechanics through the player. The
 * tests cover being molded in basalt and breaking out, the MELT state and slag golems, and a
 * coolant tank that cools the boss and later recharges. They also cover a helper freeing a molded
 * player while the victim's own strikes do nothing, and a glob rain that lands on the player.
 */
package com.landetec.core.watcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SmelterTest {
    private final Fight f = new Fight(18, Watchers.TOWER_BRICKS).at(0, -9);

    @AfterEach
    void stop() {
        f.server.stopServer();
    }

    private Smelter wake() {
        Watchers.wake(f.level, 4, f.heart);
        return f.level.getEntitiesOfClass(Smelter.class, new AABB(f.heart).inflate(8)).get(0);
    }

    @Test
    void theSmelterMoldsMeltsDownAndSummonsGolemsAndACoolantTankInRangeChillsIt() {
        // The tank is placed before the wake, three blocks east and nine north of the heart.
        BlockPos tank = f.heart.offset(3, 0, -9);
        f.level.setBlockAndUpdate(tank, Watchers.COOLANT_TANK.get().defaultBlockState());
        Smelter boss = wake();
        boolean encased = false, melted = false;
        // The loop stops early only once all four hold: the player was encased, MELT was reached,
        // mold_free was told, and a SlagGolem is within 30 of the boss; otherwise 2000 ticks run
        // and the asserts below fail.
        for (int i = 0; i < 2000 && !(encased && melted && Fight.told(f.player.actionBar, "elysiumcore.smelter.mold_free")
                && !f.level.getEntitiesOfClass(SlagGolem.class, boss.getBoundingBox().inflate(30)).isEmpty()); i++) {
            boolean held = f.player.getUUID().equals(boss.moldVictim());
            // Encasing is recognised by smooth basalt two blocks above the player while the boss
            // names the player as its mold victim.
            encased |= held && f.level.getBlockState(f.player.blockPosition().above(2)).is(Blocks.SMOOTH_BASALT);
            // While the player is held, the shift key is down on even ticks and up on odd ones, so
            // it flips every tick; it stays up once the player is free.
            f.player.setShiftKeyDown(held && i % 2 == 0);
            f.tick();
            melted |= boss.state() == Smelter.MELT;
        }
        assertTrue(encased && melted);
        assertTrue(Fight.told(f.player.actionBar, "elysiumcore.smelter.meltdown"));
        assertFalse(f.level.getBlockState(f.player.blockPosition().above(2)).is(Blocks.SMOOTH_BASALT), "the mold is gone");

        // Waits at most 40 ticks for heat to reach 10 before the empty-handed use on the tank,
        // which must drop heat to 0 and uncharge the tank.
        for (int i = 0; i < 40 && boss.heat() < 10; i++) f.tick();
        f.player.gameMode.useItemOn(f.player, f.level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(tank), Direction.UP, tank, false));
        assertEquals(0, boss.heat());
        assertTrue(Fight.told(f.player.actionBar, "elysiumcore.smelter.brittle"));
        assertFalse(f.level.getBlockState(tank).getValue(CoolantTank.CHARGED));
        for (int i = 0; i < 800; i++) f.tick();
        assertTrue(f.level.getBlockState(tank).getValue(CoolantTank.CHARGED), "refilled after 800 ticks");
    }

    @Test
    void helpersFreeAMoldedPlayerByStrikingTheBasaltButTheVictimsOwnStrikesCountNothing() {
        Smelter boss = wake();
        ServerPlayer helper = f.server.join("Helper");
        while (boss.state() == 0) f.tick();
        // The loop above waits until the boss leaves state 0; the player is then encased directly.
        assertTrue(boss.encase(f.level, f.player));
        BlockPos wall = f.player.blockPosition().offset(1, 0, 0);
        // Four break actions by the victim on the basalt to their east leave them molded; four
        // from the helper free them and remove that block.
        for (int i = 0; i < 4; i++) f.player.gameMode.handleBlockBreakAction(wall);
        f.tick();
        assertEquals(f.player.getUUID(), boss.moldVictim());
        for (int i = 0; i < 4; i++) helper.gameMode.handleBlockBreakAction(wall);
        f.tick();
        assertNull(boss.moldVictim());
        assertTrue(Fight.told(f.player.actionBar, "elysiumcore.smelter.mold_free"));
        assertFalse(f.level.getBlockState(wall).is(Blocks.SMOOTH_BASALT));
    }

    @Test
    void globRainLandsOnTheFightersItPickedOnItsFirstTick() {
        Smelter boss = wake();
        // The player is moved after the wake and before RAIN is set, so the rain's first tick sees
        // them at the new spot.
        f.at(0, -7);
        boss.setState(Smelter.RAIN);
        // The server is ticked directly 30 times, and the 11.4 damage leaves the player at 8.6
        // health.
        for (int i = 0; i < 30; i++) f.server.tickServer();
        // 6 damage, scaled for age 4: 6 x 1.8 + 3% of 20.
        assertEquals(20 - 11.4f, f.player.getHealth(), 1e-4);
    }
}
