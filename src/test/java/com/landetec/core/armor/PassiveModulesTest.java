/*
 * Checks the modules that act without a key press. Some pay per second of upkeep, others per meal,
 * effect, shot, hit or jump. Each test wears resonant pieces with a set matter amount through
 * Kit.wear, builds a scene in the overworld, ticks the server, and compares health, effects,
 * attributes and the matter left in each slot. zombie spawns a CoreZombie with no AI at y -60, so
 * it stays where placed, and lost gives the health it has lost.
 */
package com.landetec.core.armor;

import static com.landetec.core.armor.ArmorModule.*;
import static com.landetec.core.armor.Kit.matter;
import static com.landetec.core.armor.Kit.tick;
import static com.landetec.core.armor.Kit.wear;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landetec.core.boss.CoreZombie;
import com.landetec.core.boss.ModEntities;
import com.landetec.core.synth.ModSynthesis;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PassiveModulesTest {
    private final GameTestServer server = GameTestServer.create();
    private final ServerLevel level = server.overworld();
    private final ServerPlayer player = server.join("Wearer");

    @AfterEach
    void stop() {
        server.stopServer();
    }

    private CoreZombie zombie(double x) {
        CoreZombie zombie = ModEntities.CORE_ZOMBIE.get().create(level);
        // Every zombie shares y and z and differs only in x, so the distances in the attack test
        // are just differences in x.
        zombie.moveTo(x, -60, 0.5);
        zombie.setNoAi(true);
        level.addFreshEntity(zombie);
        return zombie;
    }

    private static float lost(CoreZombie zombie) {
        return zombie.getMaxHealth() - zombie.getHealth();
    }

    @Test
    void upkeepModulesWorkWhileWornAndPayByTheSecondOrByTheirUse() {
        wear(player, ModSynthesis.RESONANT_HELMET.get(), 1000, NIGHT_VISION, GILLS, AUTO_FEED, INSULATOR, DRONE);
        wear(player, ModSynthesis.RESONANT_LEGGINGS.get(), 500, CLOCKWORK_STRIDE, MAGNET);
        // Water is put at the eye position so the gills module has something to react to.
        level.setBlockAndUpdate(BlockPos.containing(player.getEyePosition()), Blocks.WATER.defaultBlockState());
        // Food level 14 leaves 6 points below the cap of 20. Bread's 5 fits and brings it to 19,
        // while beef's 8 would overshoot.
        player.getFoodData().setFoodLevel(14);
        player.getInventory().add(new ItemStack(Items.COOKED_BEEF));
        player.getInventory().add(new ItemStack(Items.BREAD));
        // The poison lasts 400 ticks, longer than the 60-tick run, so its absence can only come
        // from the insulator.
        player.addEffect(new MobEffectInstance(MobEffects.POISON, 400));
        CoreZombie target = zombie(6.5);
        // The loot sits at positive x and z, so a pull toward the wearer shows as negative x and z
        // below.
        ItemEntity loot = new ItemEntity(level, 4.5, -60, 4.5, new ItemStack(Items.IRON_INGOT));
        level.addFreshEntity(loot);

        tick(server, 60);
        assertTrue(player.hasEffect(MobEffects.NIGHT_VISION));
        assertTrue(player.hasEffect(MobEffects.WATER_BREATHING), "gills work with the eyes under water");
        assertFalse(player.hasEffect(MobEffects.POISON), "the insulator strips harmful effects");
        // 6 of 6 hunger free: the bread that fits is eaten, not the larger beef found first.
        assertEquals(19, player.getFoodData().getFoodLevel());
        assertTrue(player.getInventory().items.get(0).is(Items.COOKED_BEEF) && player.getInventory().items.get(1).isEmpty());
        // Two shots taking 12 health means 6 damage each.
        assertEquals(12f, lost(target), "two drone shots in three seconds");
        assertEquals(0.35, loot.getDeltaMovement().length(), 1e-6, "the magnet pulls the item in");
        assertTrue(loot.getDeltaMovement().x < 0 && loot.getDeltaMovement().z < 0);
        // Players step 0.6 by default, so 1.1 shows the stride bonus is applied.
        assertEquals(1.1, player.getAttributeValue(Attributes.STEP_HEIGHT), 1e-6, "stride raises the step");
        // helmet: 3 s of night vision (0.1/s) and gills (0.2/s), one effect and one meal (15 each), two shots (4)
        assertEquals(1000 - 38, matter(player, EquipmentSlot.HEAD));
        // The extra 100 ticks bring the run to 160 ticks, or 8 s. Two modules at 8 mB a minute
        // come to about 2.13 mB, and the whole 2 is taken.
        tick(server, 100);
        // leggings: 8 s of stride and magnet at 8 mB a minute each
        assertEquals(500 - 2, matter(player, EquipmentSlot.LEGS));
    }

    @Test
    void aModuleSwitchedOffOrOutOfMatterDoesNothingAndPaysNothing() {
        ItemStack helmet = wear(player, ModSynthesis.RESONANT_HELMET.get(), 100, NIGHT_VISION);
        // toggled(0) switches off the first module, and set writes the changed data back onto the
        // helmet stack.
        ArmorSlots.set(helmet, ArmorSlots.data(helmet).toggled(0));
        ServerPlayer dry = server.join("Dry");
        wear(dry, ModSynthesis.RESONANT_LEGGINGS.get(), 0, CLOCKWORK_STRIDE);
        tick(server, 40);
        assertFalse(player.hasEffect(MobEffects.NIGHT_VISION));
        assertEquals(100, matter(player, EquipmentSlot.HEAD));
        // Leggings with 0 mB leave the step at the default 0.6.
        assertEquals(0.6, dry.getAttributeValue(Attributes.STEP_HEIGHT), 1e-6);

        wear(dry, ModSynthesis.RESONANT_LEGGINGS.get(), 1, CLOCKWORK_STRIDE);
        tick(server, 20);
        assertEquals(1.1, dry.getAttributeValue(Attributes.STEP_HEIGHT), 1e-6);
        // After 1 + 7 seconds the single mB is used up, yet the stride still holds; it lapses at
        // the next one-second check.
        tick(server, 20 * 7);
        assertEquals(0, matter(dry, EquipmentSlot.LEGS), "8 s at 8 mB a minute");
        assertEquals(1.1, dry.getAttributeValue(Attributes.STEP_HEIGHT), 1e-6);
        tick(server, 20);
        assertEquals(0.6, dry.getAttributeValue(Attributes.STEP_HEIGHT), 1e-6, "stride ends with the matter");
    }

    @Test
    void attackModulesHitHarderChainToNearbyEnemiesAndBurstBackAtCloseAttackers() {
        wear(player, ModSynthesis.RESONANT_CHESTPLATE.get(), 500, GEAR_FIST, DISCHARGER);
        wear(player, ModSynthesis.RESONANT_LEGGINGS.get(), 500, STEAM_EXHAUST);
        // The near and far zombies are 2 and 4 blocks from the victim, so both are inside the
        // discharger's 5-block reach.
        CoreZombie victim = zombie(1.5), near = zombie(3.5), far = zombie(5.5);

        player.attack(victim);
        // The gear fist adds 2 to the attack damage, and the zombie's armour then cuts the total
        // by 10%.
        assertEquals((player.getAttributeValue(Attributes.ATTACK_DAMAGE) + 2) * 0.9, lost(victim), 1e-6, "less 10% for 4 armour");
        assertTrue(victim.getDeltaMovement().x > 0, "the gear fist knocks the victim away");
        assertEquals(4f, lost(near), "the discharger arcs to enemies within 5 of the victim");
        assertEquals(4f, lost(far));
        // One hit with both chest modules costs 7 mB: 1 for the fist and 6 for the discharger
        // arcs.
        assertEquals(500 - 1 - 6, matter(player, EquipmentSlot.CHEST));

        tick(server, 20);
        float victimLost = lost(victim);
        victim.doHurtTarget(player);
        // The burst takes 3 from the victim and from the near zombie, but not from the far one,
        // which is out of reach.
        assertEquals(victimLost + 3, lost(victim), "the exhaust bursts back within 3.5 blocks");
        assertEquals(4f + 3, lost(near));
        assertEquals(4f, lost(far));
        // The exhaust burst costs the leggings 15 mB.
        assertEquals(500 - 15, matter(player, EquipmentSlot.LEGS));
    }

    @Test
    void defenceModulesCutFallFireAndHitsAndTheCircuitRevivesOncePerCooldown() {
        wear(player, ModSynthesis.RESONANT_CHESTPLATE.get(), 1000, BOILER, CORE_SHIELD, EMERGENCY_CIRCUIT);
        wear(player, ModSynthesis.RESONANT_BOOTS.get(), 500, SHOCK_ABSORBER);

        player.causeFallDamage(13, 1, player.damageSources().fall());
        // 10 damage: the absorber saves 6, the shield 30% of the 4 left
        assertEquals(20 - 2.8f, player.getHealth(), 1e-4);
        // Absorbing the fall costs the boots 12 mB.
        assertEquals(500 - 12, matter(player, EquipmentSlot.FEET));
        tick(server, 20);
        player.hurt(player.damageSources().inFire(), 10);
        // the boiler keeps 30% of 10, the shield takes 30% of that, chestplate and boots (13 armour, 10 toughness) half the rest
        assertEquals(20 - 2.8f - 1.0472f, player.getHealth(), 1e-4);
        assertEquals(1000 - 3 - 6, matter(player, EquipmentSlot.CHEST), "shield 3.6 + boiler 3 + shield 2.7");

        tick(server, 20);
        // A hit of 100 would kill outright; the circuit leaves the player at 10 health instead.
        player.hurt(player.damageSources().generic(), 100);
        assertEquals(10f, player.getHealth(), "the circuit revives");
        assertTrue(player.hasEffect(MobEffects.REGENERATION) && player.hasEffect(MobEffects.DAMAGE_RESISTANCE));
        // Starting from the 991 mB left after the fall and the fire, the revival takes 340 more,
        // counted as 90 and 250.
        assertEquals(991 - 90 - 250, matter(player, EquipmentSlot.CHEST));
        tick(server, 20);
        // This second lethal hit comes only 20 ticks later, still inside the circuit's cooldown,
        // so the player dies.
        player.hurt(player.damageSources().generic(), 100);
        assertTrue(player.isDeadOrDying(), "not twice within its cooldown");
    }

    @Test
    void springJumpPaysPerJumpAndTheDigDriveMinesFaster() {
        wear(player, ModSynthesis.RESONANT_BOOTS.get(), 10, SPRING_JUMP);
        wear(player, ModSynthesis.RESONANT_CHESTPLATE.get(), 10, DIG_DRIVE);
        // Each jump costs the boots 1 mB, so two jumps take 10 down to 8.
        player.jumpFromGround();
        player.jumpFromGround();
        assertEquals(8, matter(player, EquipmentSlot.FEET));
        // 1.4 is the plain factor of 1 raised by the dig drive's 40%.
        assertEquals(1.4f, player.getDigSpeed(Blocks.IRON_BLOCK.defaultBlockState(), BlockPos.ZERO), 1e-6);
    }
}
