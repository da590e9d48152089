/*
 * Checks the minions and items around the fight in the overworld of a test server. It covers imps
 * that rise and shoot fireballs, drones that charge or burn out, saws that hurt only players,
 * decay on zombie and skeleton hits, spawn eggs, and raid echoes with their drops. spawn creates a
 * mob from a type supplier, places it and adds it to the level. The one joined player is the
 * target throughout, and each test has its own server, stopped afterwards.
 */
package com.landetec.core.boss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MinionsTest {
    private final GameTestServer server = GameTestServer.create();
    private final ServerLevel level = server.overworld();
    private final ServerPlayer player = server.join("Player");

    @AfterEach
    void stop() {
        server.stopServer();
    }

    /**
     * Resolves the entity type from its supplier each time a mob is spawned.
     */
    private <T extends Mob> T spawn(java.util.function.Supplier<net.minecraft.world.entity.EntityType<T>> type,
            double x, double y, double z) {
        T mob = type.get().create(level);
        mob.moveTo(x, y, z);
        level.addFreshEntity(mob);
        return mob;
    }

    @Test
    void impsHoverAndShootFireballsAndDronesChargeAndExplodeOnContactOrBurnOut() {
        SteamImp imp = spawn(ModEntities.STEAM_IMP, 0, 64, 0);
        player.moveTo(6, 64, 0);
        // The first fireball leaves on the 40th tick, and 10 ticks later it has hit the player for
        // 5.
        Boss.ticks(server, 39);
        assertTrue(level.getEntitiesOfClass(SmallFireball.class, imp.getBoundingBox().inflate(50)).isEmpty());
        server.tickServer();
        SmallFireball shot = level.getEntitiesOfClass(SmallFireball.class, imp.getBoundingBox().inflate(50)).get(0);
        assertTrue(shot.getOwner() == imp);
        assertEquals(67.5, imp.getY(), 0.5, "it has risen to hover 3.5 above its target");
        Boss.ticks(server, 10);
        assertEquals(15, player.getHealth());
        imp.discard();

        player.setHealth(20);
        // The charging drone starts 8 blocks from the player, and the idle one 200 blocks away.
        player.moveTo(40, 64, 0);
        CombatDrone drone = spawn(ModEntities.COMBAT_DRONE, 48, 64, 0);
        CombatDrone idle = spawn(ModEntities.COMBAT_DRONE, 40, 64, 200);
        Boss.ticks(server, 50);
        assertEquals(20, player.getHealth(), "40 ticks of orbiting, then a ten-tick wind-up");
        // Within 16 more ticks the drone charges and removes itself without dying. The player's
        // health ends between 6 and 11.6, so the blast dealt more than 8.4 and less than 14.
        for (int i = 0; i < 16 && !drone.isRemoved(); i++) server.tickServer();
        assertTrue(drone.isRemoved() && !drone.isDeadOrDying(), "it charges and detonates, without dying");
        assertTrue(player.getHealth() < 20 - 14 * 0.6f && player.getHealth() > 6);
        // 50 ticks, up to 16 more and then 750 add up to at least 800, which covers the idle
        // drone's 40 seconds.
        Boss.ticks(server, 750);
        assertTrue(idle.isDeadOrDying(), "its 40 seconds are up");
    }

    @Test
    void sawsHitOnlyPlayersFlyOnAndBreakOnBlocks() {
        CoreZombie bystander = spawn(ModEntities.CORE_ZOMBIE, 3, 64, 0);
        bystander.setNoAi(true);
        player.moveTo(6, 64, 0);
        level.setBlockAndUpdate(new BlockPos(10, 64, 0), Blocks.POLISHED_DEEPSLATE.defaultBlockState());
        // The saw is owned by the zombie and carries 10 damage. It flies east at 0.6 a tick from x
        // 0 toward the block at x 10.
        GearSaw saw = new GearSaw(level, bystander, 10);
        saw.setPos(0, 64.1, 0);
        saw.shoot(1, 0, 0, 0.6f, 0);
        level.addFreshEntity(saw);
        Boss.ticks(server, 12);
        // After 12 ticks the saw has passed the zombie at x 3 without harming it, hit the player
        // at x 6 for 10 and knocked them upward, and it is still flying. By tick 18 it has reached
        // the block and is removed.
        assertEquals(30, bystander.getHealth());
        assertEquals(10, player.getHealth());
        assertTrue(player.getDeltaMovement().y > 0, "knocked up");
        assertFalse(saw.isRemoved());
        Boss.ticks(server, 6);
        assertTrue(saw.isRemoved());
    }

    @Test
    void coreZombiesAndSkeletonsLaceTheirHitsWithDecay() {
        Boss.floor(level, 0, 64, 0, 12);
        player.moveTo(0, 64, 0);
        CoreZombie zombie = spawn(ModEntities.CORE_ZOMBIE, 1, 64, 0);
        server.tickServer();
        // The zombie beside the player hits for 5 within one tick and applies decay.
        assertEquals(15, player.getHealth());
        assertTrue(player.hasEffect(ModEffects.DECAY));
        zombie.discard();
        player.removeAllEffects();
        player.setHealth(20);

        // The skeleton 10 blocks off hits for 6 within 30 ticks, also with decay.
        spawn(ModEntities.CORE_SKELETON, 10, 64, 0);
        Boss.ticks(server, 30);
        // base 2 + 1.5 at speed 1.6, rounded up.
        assertEquals(14, player.getHealth());
        assertTrue(player.hasEffect(ModEffects.DECAY));
    }

    @Test
    void anEggUsedOnTheGroundHatchesItsMobOnTheClickedFaceAndIsUsedUpOutOfCreative() {
        ItemStack egg = new ItemStack(ModItems.CORE_ZOMBIE_EGG.get(), 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, egg);
        // Clicking the top of the block under the player hatches the zombie centred on the block
        // above and uses one of the two eggs. In creative a second zombie hatches and the count
        // stays at 1.
        BlockPos grass = player.blockPosition().below();
        BlockHitResult top = new BlockHitResult(Vec3.atCenterOf(grass), Direction.UP, grass, false);
        player.gameMode.useItemOn(player, level, egg, InteractionHand.MAIN_HAND, top);
        List<CoreZombie> hatched = level.getEntitiesOfClass(CoreZombie.class, new AABB(grass).inflate(2));
        assertEquals(Vec3.atBottomCenterOf(grass.above()), hatched.get(0).position());
        assertEquals(1, egg.getCount());
        player.setGameMode(GameType.CREATIVE);
        player.gameMode.useItemOn(player, level, egg, InteractionHand.MAIN_HAND, top);
        assertEquals(2, level.getEntitiesOfClass(CoreZombie.class, new AABB(grass).inflate(2)).size());
        assertEquals(1, egg.getCount());
    }

    @Test
    void raidEchoesHaveARealHealthPoolAndDropCoreCrystals() {
        for (int phase : new int[] {2, 4}) {
            // Echoes are spaced 10 blocks per phase along x. Max health is 30 + 14 per phase: 58
            // at phase 2 and 86 at phase 4.
            ElysiumGuardian echo = spawn(ModEntities.GUARDIAN, phase * 10, 64, 0);
            echo.makeRaidEcho(phase);
            assertTrue(echo.isEcho() && echo.isRaidEcho());
            assertEquals(phase, echo.getPhase());
            assertEquals(30 + 14 * phase, echo.getMaxHealth());
            echo.hurt(player.damageSources().playerAttack(player), 10);
            assertEquals(30 + 14 * phase - 4.6f, echo.getHealth(), 1e-4, "10 less 54% for 16 armour, 8 toughness");
            // Clearing the hurt cooldown lets the 100-point hit land at once and kill the echo. It
            // drops one core crystal below phase 4 and two from phase 4.
            echo.invulnerableTime = 0;
            echo.hurt(player.damageSources().playerAttack(player), 100);
            List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, echo.getBoundingBox().inflate(2));
            assertEquals(phase >= 4 ? 2 : 1, drops.get(0).getItem().getCount());
            assertTrue(drops.get(0).getItem().is(Boss.elysium("core_crystal")));
        }
    }
}
