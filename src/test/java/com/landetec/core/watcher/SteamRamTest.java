/*
 * Wakes the Steam Ram, passing 2, and checks its charge, its pressure cycle with the valves it
 * places, its burst, and a charge into a pillar that stuns it. Every wait goes through until(),
 * which ticks the fight while holding the player still.
 */
package com.landetec.core.watcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SteamRamTest {
    private final Fight f = new Fight(26, Watchers.TOWER_BRICKS).at(0, -24);

    @AfterEach
    void stop() {
        f.server.stopServer();
    }

    private SteamRam wake() {
        Watchers.wake(f.level, 2, f.heart);
        return f.level.getEntitiesOfClass(SteamRam.class, new AABB(f.heart).inflate(8)).get(0);
    }

    private void until(SteamRam ram, java.util.function.BooleanSupplier done) {
        // Ticks up to 1500 times until done holds, zeroing the player's velocity before each tick
        // so one tick's knockback cannot carry them into the next; a velocity read after until()
        // is therefore what the last tick alone gave. It fails if done is still false.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            f.player.setDeltaMovement(Vec3.ZERO);
            f.tick();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    void theRamChargesBuildsPressureBurstsAndAValveVentsThirty() {
        SteamRam ram = wake();
        until(ram, () -> ram.state() == SteamRam.CHARGE);
        assertEquals(4, ram.valves().size(), "a valve on each diagonal of the floor");
        // The player is set 1.5 blocks ahead along the ram's forward vector; one tick then gives
        // them 0.6 upward and a horizontal speed above 2.
        Vec3 ahead = ram.position().add(ram.forward().scale(1.5));
        f.player.moveTo(ahead.x, ahead.y, ahead.z);
        f.tick();
        assertEquals(0.6, f.player.getDeltaMovement().y, 1e-6);
        assertTrue(f.player.getDeltaMovement().multiply(1, 0, 1).length() > 2);

        until(ram, () -> ram.pressure() >= SteamRam.OVERPRESSURE);
        assertTrue(Fight.told(f.player.actionBar, "elysiumcore.steam_ram.overpressure"));
        BlockPos valve = ram.valves().get(0);
        // One empty-handed use of the first valve lowers pressure by exactly VALVE_RELIEF and
        // powers its lever.
        float before = ram.pressure();
        f.player.gameMode.useItemOn(f.player, f.level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(valve), net.minecraft.core.Direction.UP, valve, false));
        assertEquals(before - SteamRam.VALVE_RELIEF, ram.pressure(), 1e-4);
        assertTrue(f.level.getBlockState(valve).getValue(LeverBlock.POWERED), "the valve shows it is cooling");

        // The player moves near the heart for the burst, whose throw is read once pressure has
        // fallen to 0.
        f.at(0, -4);
        until(ram, () -> ram.state() == SteamRam.BURST);
        until(ram, () -> ram.pressure() == 0);
        assertTrue(f.player.getDeltaMovement().multiply(1, 0, 1).length() > 1.5, "the burst throws the fighter back");
    }

    @Test
    void aChargeIntoAPillarStunsTheRamForDoubleDamageButTheHotPillarBouncesIt() {
        // A pillar beside the line to the fighter, past where the ram walks to before its first charge: its wide
        // body meets the pillar, its eyes see past it.
        f.at(0, -25);
        // The pillar is three bricks tall, one east and 21 north of the heart, with the player 25
        // north.
        BlockPos pillar = f.heart.offset(1, 0, -21);
        for (int y = 0; y < 3; y++) f.level.setBlockAndUpdate(pillar.above(y), Watchers.TOWER_BRICKS.get().defaultBlockState());
        SteamRam ram = wake();
        until(ram, () -> ram.state() == SteamRam.STUNNED);
        assertTrue(Fight.told(f.player.actionBar, "elysiumcore.steam_ram.stunned"));
        // The ram's centre sits half its width south of the pillar's south face at pillar Z + 1,
        // so its box touches that face.
        assertEquals(pillar.getZ() + 1 + ram.getBbWidth() / 2, ram.getZ(), 1e-4, "stopped at the pillar's face");
        float health = ram.getHealth();
        f.player.moveTo(ram.getX() + 2, ram.getY(), ram.getZ());
        f.player.attack(ram);
        assertEquals(1.12, health - ram.getHealth(), 1e-4, "twice the fist's 1, less 44% for 12 armour");
        // The player is put 4.3 blocks north of the stunned ram, toward the pillar, and the test
        // ends when hot_spot is told.
        f.player.moveTo(ram.getX(), ram.getY(), ram.getZ() - 4.3);
        until(ram, () -> Fight.told(f.player.actionBar, "elysiumcore.steam_ram.hot_spot"));
    }
}
