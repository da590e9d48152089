/*
 * Drives lair hearts on a test server: a key is pressed onto a heart block through the player's
 * own item-use path, and the heart's LairLock block entity is then read for its phase, stored key
 * and spawned boss. The first test walks one lock from the key offer through RITUAL, ACTIVE and
 * REST back to IDLE by ticking the fight. The second checks the refusals (a wrong key, a busy
 * lock, the age gate) and the creative bypass, then confirms a ritual's boss arrives at its set
 * spot.
 */
package com.landetec.core.watcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LairLockTest {
    /**
     * JUnit makes a new instance for each test method, so each test builds its own Fight and
     * server, and stop() shuts that server down after the test.
     */
    private final Fight f = new Fight(12, Watchers.TOWER_BRICKS).at(0, -6);

    @AfterEach
    void stop() {
        f.server.stopServer();
    }

    private LairLock heart(BlockPos pos, BlockState state) {
        // Places the state and casts its block entity, so a state whose block carries no LairLock
        // fails here with a ClassCastException.
        f.level.setBlockAndUpdate(pos, state);
        return (LairLock) f.level.getBlockEntity(pos);
    }

    /** The fighter uses a stack of the key on the heart; what is left of the stack. */
    private ItemStack offer(BlockPos heart, Item key) {
        ItemStack stack = new ItemStack(key);
        f.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        f.player.gameMode.useItemOn(f.player, f.level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(heart), Direction.UP, heart, false));
        // The returned stack is the same object that went into the hand, so its count after the
        // use tells the outcome: 0 when the lock took the key, 1 when it refused it.
        return stack;
    }

    @Test
    void theTowerKeyRunsTheRitualToTheClockmakerAndTheLockRestsWhenItFalls() {
        LairLock lock = heart(f.heart, Watchers.TOWER_HEART.get().defaultBlockState());
        assertEquals(0, offer(f.heart, Watchers.TOWER_KEY.get()).getCount());
        assertEquals(LairLock.Phase.RITUAL, lock.phase());
        assertEquals(Watchers.TOWER_KEY.get(), lock.key().getItem());
        // RITUAL_TICKS - 1 ticks must leave the area empty and the next tick must bring the boss,
        // which pins the ritual to exactly RITUAL_TICKS ticks.
        for (int i = 0; i < LairLock.RITUAL_TICKS - 1; i++) f.tick();
        AABB around = new AABB(f.heart).inflate(8);
        assertTrue(f.level.getEntitiesOfClass(Clockmaker.class, around).isEmpty());
        f.tick();
        Clockmaker boss = f.level.getEntitiesOfClass(Clockmaker.class, around).get(0);
        // The Clockmaker stands at the bottom centre of the block three north of the heart.
        assertEquals(Vec3.atBottomCenterOf(f.heart.north(3)), boss.position());
        assertEquals(LairLock.Phase.ACTIVE, lock.phase());

        boss.forceFight();
        // With 0.5 health the single fist hit kills the boss; the loop then waits at most 20 ticks
        // for the lock to leave ACTIVE.
        boss.setHealth(0.5f);
        f.player.attack(boss);
        for (int i = 0; i < 20 && lock.phase() == LairLock.Phase.ACTIVE; i++) f.tick();
        assertEquals(LairLock.Phase.REST, lock.phase());
        // 15 ticks into REST the stored key is gone, and 15 more bring the lock back to IDLE.
        for (int i = 0; i < 15; i++) f.tick();
        assertTrue(lock.key().isEmpty(), "the key is shed");
        for (int i = 0; i < 15; i++) f.tick();
        assertEquals(LairLock.Phase.IDLE, lock.phase());
    }

    @Test
    void wrongKeysBusyLocksAndPlayersBelowTheAgeGateAreRefused() {
        LairLock tower = heart(f.heart, Watchers.TOWER_HEART.get().defaultBlockState());
        // Called with its result unused, before the offers whose fail sounds are counted below.
        f.heard();
        assertEquals(1, offer(f.heart, Watchers.FOUNDRY_KEY.get()).getCount());
        offer(f.heart, Watchers.TOWER_KEY.get());
        assertEquals(1, offer(f.heart, Watchers.TOWER_KEY.get()).getCount(), "the lock is busy");
        // Two fail sounds are expected: one for the foundry key at the tower heart and one for the
        // second tower key at the busy lock; the accepted key adds none.
        assertEquals(2, f.heard().get(SoundEvents.VAULT_INSERT_ITEM_FAIL).size());

        BlockPos pylon = f.heart.offset(6, 0, 0);
        // AGE 3 on a lair heart asks for the Steel Age: the pylon key is refused with that name on
        // the action bar until the age_steel tag is added by command to the player named Fighter.
        LairLock lair = heart(pylon, Watchers.LAIR_HEART.get().defaultBlockState().setValue(LairHeart.AGE, 3));
        assertEquals(1, offer(pylon, Watchers.PYLON_KEY.get()).getCount());
        assertTrue(Fight.told(f.player.actionBar, "elysiumcore.lair.too_early", "Steel Age"));
        assertEquals(LairLock.Phase.IDLE, lair.phase());
        f.server.getCommands().performPrefixedCommand(f.server.createCommandSourceStack(), "/tag Fighter add age_steel");
        assertEquals(0, offer(pylon, Watchers.PYLON_KEY.get()).getCount());
        assertEquals(LairLock.Phase.RITUAL, lair.phase());

        BlockPos apex = f.heart.offset(-6, 0, 0);
        LairLock top = heart(apex, Watchers.LAIR_HEART.get().defaultBlockState().setValue(LairHeart.AGE, 5));
        f.player.setGameMode(GameType.CREATIVE);
        offer(apex, Watchers.RIFT_KEY.get());
        assertEquals(LairLock.Phase.RITUAL, top.phase(), "creative passes the age gate");
        assertEquals(LairLock.Phase.RITUAL, tower.phase());
        // The pylon ritual began before these RITUAL_TICKS ticks, so by their end its
        // CopperShepherd stands at the bottom centre of the block four north of that heart.
        for (int i = 0; i < LairLock.RITUAL_TICKS; i++) f.tick();
        assertEquals(Vec3.atBottomCenterOf(pylon.north(4)),
                f.level.getEntitiesOfClass(CopperShepherd.class, new AABB(pylon).inflate(8)).get(0).position());
    }
}
