/*
 * Equips a player with resonant armour and blade at chosen charge levels and checks what the gear
 * does in play. Core zombie kills charge the worn pieces, the chestplate's plating cuts heavy hits
 * and then cools down, and every third blade hit echoes. A crouched attack with a fully charged
 * set pulses nearby enemies, and crouched boots slow a fall and pay for the landing. The helmet
 * makes minions glow and shortens decay, and the leggings add roll attributes only when those are
 * registered. Mobs made by spawn stand still with AI off; only the armour test's zombies act on
 * their own.
 */
package com.landetec.core.synth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.landetec.core.boss.ModEffects;
import com.landetec.core.boss.ModEntities;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ResonantGearTest {
    private final GameTestServer server = GameTestServer.create();
    private final ServerPlayer player = server.join("Knight");

    @AfterEach
    void stop() {
        server.stopServer();
    }

    /**
     * Sets the charge before putting the stack in the slot, and returns the stack so its charge
     * can be read back later.
     */
    private ItemStack wear(EquipmentSlot slot, net.minecraft.world.item.Item item, int charge) {
        ItemStack stack = new ItemStack(item);
        ResonantGear.setCharge(stack, charge);
        player.setItemSlot(slot, stack);
        return stack;
    }

    private ItemStack[] fullSet(int chestCharge) {
        return new ItemStack[] {wear(EquipmentSlot.HEAD, ModSynthesis.RESONANT_HELMET.get(), 0),
                wear(EquipmentSlot.CHEST, ModSynthesis.RESONANT_CHESTPLATE.get(), chestCharge),
                wear(EquipmentSlot.LEGS, ModSynthesis.RESONANT_LEGGINGS.get(), 0),
                wear(EquipmentSlot.FEET, ModSynthesis.RESONANT_BOOTS.get(), 0)};
    }

    /**
     * Spawns the mob dx blocks east of the player with AI off, so it neither moves nor strikes
     * back.
     */
    private <T extends Mob> T spawn(EntityType<T> type, double dx) {
        T mob = type.create(server.overworld());
        mob.setNoAi(true);
        mob.moveTo(player.getX() + dx, player.getY(), player.getZ());
        server.overworld().addFreshEntity(mob);
        return mob;
    }

    @Test
    void minionKillsChargeTheGearWhichPaysForPlatingAndEveryThirdHitsEcho() {
        // One kill adds 4 to each piece checked: helmet 0 to 4, chest 36 to 40, blade 1 to 5.
        ItemStack[] set = fullSet(36);
        ItemStack blade = wear(EquipmentSlot.MAINHAND, ModSynthesis.ECHO_BLADE.get(), 1);
        spawn(ModEntities.CORE_ZOMBIE.get(), 2).hurt(player.damageSources().playerAttack(player), 100);
        assertEquals(4, ResonantGear.charge(set[0]));
        assertEquals(40, ResonantGear.charge(set[1]));
        assertEquals(5, ResonantGear.charge(blade));

        // A hit of 8 is cut to a quarter, 2, leaving 18 health; the chest pays PLATE_COST and gets
        // 2 back for the damage that got through.
        player.hurt(player.damageSources().generic(), 8);
        assertEquals(18, player.getHealth(), "a heavy hit is cut to a quarter");
        assertEquals(40 - ResonantGear.PLATE_COST + 2, ResonantGear.charge(set[1]), "and what gets through charges the set");
        assertEquals("Your resonant plating absorbs the blow.", player.actionBar.get(0).getString());
        // Twenty ticks later the plate is still cooling down, so the next 8 lands in full, taking
        // health from 18 to 10.
        Machines.tick(server, 20);
        player.hurt(player.damageSources().generic(), 8);
        assertEquals(10, player.getHealth(), "the plate is cooling down");

        Mob target = spawn(ModEntities.CORE_ZOMBIE.get(), 1);
        target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(60);
        target.setHealth(60);
        // Three hits ten ticks apart on a 60-health target each take 12.584 after its 4 armour,
        // and the third also sets off an echo of 6.077, after which the blade's charge of 5 is
        // gone.
        for (int hit = 0; hit < 3; hit++) {
            player.attack(target);
            if (hit == 0) assertEquals(60 - 12.584f, target.getHealth(), 1e-3, "1 + 7 + the tier's 5, less 3.2% for 4 armour");
            Machines.tick(server, 10);
        }
        assertEquals(60 - 3 * 12.584f - 6.077f, target.getHealth(), 1e-3, "and an echo of half a hit, less 3.4%");
        assertEquals(0, ResonantGear.charge(blade));
    }

    @Test
    void resonantArmourCutsACoreZombiesBlowAndWhatGetsThroughChargesTheSet() {
        ItemStack chest = fullSet(0)[1];
        ServerPlayer bare = server.join("Squire");
        // The bare player stands 30 blocks from the armoured one, and each has a zombie spawned
        // one block off.
        bare.moveTo(player.getX() + 30, player.getY(), player.getZ());
        for (ServerPlayer p : List.of(player, bare)) {
            Mob zombie = ModEntities.CORE_ZOMBIE.get().create(server.overworld());
            zombie.moveTo(p.getX() + 1, p.getY(), p.getZ());
            server.overworld().addFreshEntity(zombie);
        }
        // Ticks at most 40 times, stopping once both players have been hurt.
        for (int i = 0; i < 40 && (player.getHealth() == 20 || bare.getHealth() == 20); i++) server.tickServer();
        assertEquals(20 - 5, bare.getHealth());
        // The bare player takes the zombie's full 5; the armour keeps 80% off, so 1 gets through
        // and adds 1 to the chest's charge.
        assertEquals(20 - 1, player.getHealth(), 1e-4, "24 armour and 20 toughness keep 80% of the 5 off");
        assertEquals(1, ResonantGear.charge(chest));
    }

    @Test
    void aChargedFullSetCrouchAttackPulsesNearbyEnemiesButSparesBosses() {
        ItemStack chest = fullSet(ResonantGear.MAX_CHARGE)[1];
        // The near zombie is 3 blocks off, the boss 4 and the far zombie 9; the far one becomes
        // the crouched attack's target.
        Mob near = spawn(ModEntities.CORE_ZOMBIE.get(), 3);
        Mob far = spawn(ModEntities.CORE_ZOMBIE.get(), 9);
        Mob boss = spawn(ModEntities.GUARDIAN.get(), 4);
        // Standing up, the hit on near deals only the fist's 0.86 and sets off no pulse.
        player.attack(near);
        float full = near.getMaxHealth(), fist = 0.86f;
        assertEquals(full - fist, near.getHealth(), 1e-4, "no pulse standing up");
        player.setShiftKeyDown(true);
        // Crouched, and after 20 ticks, the attack on far pulses near for PULSE_DAMAGE while far
        // takes only the fist and the boss nothing; the pulse empties the chest's charge.
        Machines.tick(server, 20);
        player.attack(far);
        assertEquals(full - fist - ResonantGear.PULSE_DAMAGE, near.getHealth(), 1e-4);
        assertEquals(full - fist, far.getHealth(), 1e-4);
        assertEquals(boss.getMaxHealth(), boss.getHealth());
        assertEquals(0, ResonantGear.charge(chest));
    }

    @Test
    void bootsSlowAFastCrouchedFallAndPayForTheLanding() {
        ItemStack boots = wear(EquipmentSlot.FEET, ModSynthesis.RESONANT_BOOTS.get(), 3);
        player.moveTo(player.getX(), player.getY() + 30, player.getZ());
        // The player is 30 blocks up and falling at 0.5 blocks per tick.
        player.setDeltaMovement(0, -0.5, 0);
        Machines.tick(server, 1);
        assertFalse(player.hasEffect(MobEffects.SLOW_FALLING), "not while standing up");
        player.setShiftKeyDown(true);
        // Ten crouched ticks of falling bring slow falling and cost the boots 1 charge, 3 down to
        // 2.
        Machines.tick(server, 10);
        assertTrue(player.hasEffect(MobEffects.SLOW_FALLING));
        assertEquals(2, ResonantGear.charge(boots));
        // An 8-block fall with a multiplier of 1 deals 5; the boots hold only 2 of the 5 charge
        // needed, so 60% of it, 3, lands and the remaining charge is spent.
        player.causeFallDamage(8, 1, player.damageSources().fall());
        assertEquals(20 - 3, player.getHealth(), "2 of 5 charge short: 60% of the fall's damage");
        assertEquals(0, ResonantGear.charge(boots));
    }

    @Test
    void theHelmetLightsUpMinionsAndHalvesDecay() {
        wear(EquipmentSlot.HEAD, ModSynthesis.RESONANT_HELMET.get(), 0);
        Mob minion = spawn(ModEntities.CORE_ZOMBIE.get(), 20);
        // The minion 20 blocks off is glowing within 40 ticks of the helmet being worn.
        Machines.tick(server, 40);
        assertTrue(minion.hasEffect(MobEffects.GLOWING));
        player.addEffect(new MobEffectInstance(ModEffects.DECAY, 200));
        // A 200-tick decay on the helmet's wearer is stored at half, 100.
        assertEquals(100, player.getEffect(ModEffects.DECAY).getDuration());
    }

    @Test
    void leggingsAddCombatRollAttributesOnlyWhenThoseExist() {
        ItemStack leggings = new ItemStack(ModSynthesis.RESONANT_LEGGINGS.get());
        // Without the combat_roll attributes, the leggings carry only the material's three
        // modifiers.
        assertEquals(3, leggings.getAttributeModifiers().modifiers().size(), "the material's armour, toughness, knockback resistance");
        for (String name : new String[] {"distance", "count"}) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("combat_roll", name);
            // Each attribute is registered only if absent, so one the registry already has is left
            // as it is.
            if (!BuiltInRegistries.ATTRIBUTE.containsKey(id))
                Registry.register(BuiltInRegistries.ATTRIBUTE, id, new RangedAttribute("attribute.combat_roll." + name, 0, 0, 10));
        }
        assertEquals(5, leggings.getAttributeModifiers().modifiers().size());
        // The two added modifiers follow the material's three: the first adds 1.5 and the second
        // is tied to the legs slot group, while the boots gain none.
        var rolls = leggings.getAttributeModifiers().modifiers().subList(3, 5);
        assertEquals(1.5, rolls.get(0).modifier().amount());
        assertEquals(net.minecraft.world.entity.EquipmentSlotGroup.LEGS, rolls.get(1).slot());
        assertEquals(3, new ItemStack(ModSynthesis.RESONANT_BOOTS.get()).getAttributeModifiers().modifiers().size());
    }
}
