/*
 * Exercises the guardian's combat rules on a test server. Incoming hits are capped, split between
 * plating and health, and scaled by shell, shield, drones and armour. Other tests cover its floor
 * pulse, phase changes with crystals and the drone screen, each phase's ability pool, echoes, the
 * regeneration limit, pulling campers back, and the decay effect. A static event-bus listener
 * records every damage event against a player in PLAYER_DAMAGE. All test instances share that
 * list, so tests clear it before reading. Each test has its own server, arena and fighter, and
 * stop resets the arena before shutting the server down.
 */
package com.landetec.core.boss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ElysiumGuardianTest {
    /** Damage the players took: whether it was core_rend, and how much. */
    private static final List<Object[]> PLAYER_DAMAGE = new ArrayList<>();

    static {
        // Registered once when the class loads, on the global NeoForge bus, so it outlives each
        // test server. It keeps only damage to players, using the final amount reported after the
        // hit.
        NeoForge.EVENT_BUS.addListener((LivingDamageEvent.Post e) -> {
            if (e.getEntity() instanceof ServerPlayer)
                PLAYER_DAMAGE.add(new Object[] {e.getSource().is(ElysiumGuardian.CORE_REND), e.getNewDamage()});
        });
    }

    private final GameTestServer server = GameTestServer.create();
    private final ServerLevel arena = server.getLevel(ElysiumArena.ELYSIUM);
    private final ServerPlayer fighter = server.join("Fighter");

    @AfterEach
    void stop() {
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "/elysiumcore arena reset");
        server.stopServer();
    }

    /** The guardian summoned in the arena, the fighter standing 8 blocks south of it. */
    private ElysiumGuardian summon() {
        // The summon runs from the server's own command source, so the fighter needs no operator
        // status.
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "/elysiumcore arena summon");
        fighter.teleportTo(arena, 0.5, 101, 8.5, 0, 0);
        return ElysiumArena.findGuardian(arena);
    }

    /** Ticks with the fighter healed after each, so a long fight doesn't end it. */
    private void fight(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            fighter.setHealth(fighter.getMaxHealth());
        }
    }

    private DamageSource hit() {
        return fighter.damageSources().playerAttack(fighter);
    }

    /** Health in the middle of the phase's fifth. */
    private static void into(ElysiumGuardian g, int phase) {
        // Phase n spans health fractions 1 - 0.2n to 1.2 - 0.2n. Phase 2 gives 0.7, that is 2100
        // of the guardian's 3000.
        g.setHealth(g.getMaxHealth() * (1.1f - 0.2f * phase));
    }

    @Test
    void hitsAreCappedSoakedByPlatingAndLimitedByTheBudget() {
        ElysiumGuardian g = summon();
        server.tickServer();
        // 1000 is capped to 2.5% of 3000 = 75, then 0.8 while the shell is closed: the plating (240) takes 60.
        assertTrue(g.hurt(hit(), 1000));
        assertTrue(g.hurt(hit(), 1000));
        assertFalse(g.hurt(hit(), 1000), "the budget of 120 is spent");
        // Two 60-point hits have left the plating at 120 and health at the full 3000, and the
        // fighter has seen only the shell-closed notice.
        assertEquals(120, g.getPlating());
        assertEquals(3000, g.getHealth());
        assertEquals(List.of("elysiumcore.shell.closed"), Boss.keys(fighter.actionBar));

        // After 160 ticks the plating is stripped and the shell opened for 50 ticks, so the next
        // hit reaches health with only armour reducing it.
        fight(160);
        g.stripPlating();
        g.openShell(50);
        assertTrue(g.hurt(hit(), 1000));
        assertEquals(3000 - 65.4f, g.getHealth(), 1e-3, "75 less 12.8% for 16 armour, 8 toughness");
        fight(11);
        assertTrue(g.hurt(arena.damageSources().generic(), 100));
        assertEquals(2934.6f - 25, g.getHealth(), 1e-3, "damage without a player deals a quarter");
    }

    @Test
    void settledAtItsHoverHeightItsPulseHitsAFighterOnTheArenaFloor() {
        ElysiumGuardian g = summon();
        PLAYER_DAMAGE.clear();
        // The fighter keeps beside it on the floor; a pulse deals (18 + 5% of 20) x 30% as core_rend.
        java.util.function.BooleanSupplier pulsed =
                () -> PLAYER_DAMAGE.stream().anyMatch(d -> d[0].equals(true) && Math.abs((float) d[1] - 5.7f) < 1e-4);
        // For up to 400 ticks the fighter is put back 2 blocks east of the guardian at floor level
        // each tick. The loop stops once a 5.7 core_rend hit has been recorded.
        for (int i = 0; i < 400 && !pulsed.getAsBoolean(); i++) {
            fighter.moveTo(g.getX() + 2, ElysiumArena.FLOOR_Y + 1, g.getZ());
            fight(1);
        }
        assertTrue(pulsed.getAsBoolean());
    }

    @Test
    void phasesFollowHealthThroughTransitionsWithTheCrystalShieldAndTheDroneScreen() {
        ElysiumGuardian g = summon();
        into(g, 2);
        // One tick after health drops into the phase-2 band, the phase switches and announces
        // itself. Hits are refused during the transition, and 50 ticks wait it out.
        server.tickServer();
        assertEquals(2, g.getPhase());
        assertEquals("elysiumcore.phase.enter.2", Boss.last(fighter.actionBar));
        assertFalse(g.hurt(hit(), 10), "no damage during the transition");
        fight(50);

        into(g, 3);
        fight(51);
        // In phase 3 the shield rises with four conductor crystals, each on a pylon top.
        assertTrue(g.isShielded());
        List<ConductorCrystal> crystals = arena.getEntitiesOfClass(ConductorCrystal.class, g.getBoundingBox().inflate(40));
        assertEquals(4, crystals.size());
        assertTrue(crystals.stream().allMatch(c -> ElysiumArena.PYLON_TOPS.contains(c.blockPosition())));
        float before = g.getHealth();
        // While shielded, the capped 75 is cut to 15% and then to 47.25% by armour: 75 x 0.15 x
        // 0.4725, about 5.32 off.
        g.openShell(50);
        g.hurt(hit(), 1000);
        assertEquals(before - 75 * 0.15f * 0.4725f, g.getHealth(), 0.01f, "less 52.75% for the armour");

        // Crystals ignore non-player damage. After three of the four are killed, 220 ticks are
        // enough for the shield to come back with four crystals again. Killing all four brings it
        // down.
        assertFalse(crystals.get(0).hurt(arena.damageSources().generic(), 100));
        for (int i = 0; i < 3; i++) fighter.attack(crystals.get(i));
        fight(220);
        assertTrue(Boss.keys(fighter.actionBar).contains("elysiumcore.shield.restored"));
        crystals = arena.getEntitiesOfClass(ConductorCrystal.class, g.getBoundingBox().inflate(40));
        assertEquals(4, crystals.size());
        crystals.forEach(fighter::attack);
        fight(10);
        assertFalse(g.isShielded());
        assertTrue(Boss.keys(fighter.actionBar).contains("elysiumcore.shield.down"));

        into(g, 4);
        fight(51);
        assertEquals(4, g.getPhase());
        // Each of three tagged drones 3 blocks from the guardian screens 12% of a hit: 75 x 0.64 x
        // 0.84, about 40.32.
        for (int i = 0; i < 3; i++) {
            CombatDrone drone = ModEntities.COMBAT_DRONE.get().create(arena);
            drone.moveTo(g.getX(), g.getY(), g.getZ() + 3);
            drone.addTag(ElysiumArena.MINION_TAG);
            arena.addFreshEntity(drone);
        }
        fight(20);
        before = g.getHealth();
        g.openShell(50);
        g.hurt(hit(), 1000);
        assertEquals(before - 75 * (1 - 3 * 0.12f) * 0.84f, g.getHealth(), 0.01f, "three drones screen 36%");

        // At 0.5 health the guardian enters phase 5, and a later heal to full leaves it there.
        g.setHealth(0.5f);
        fight(51);
        g.setHealth(3000);
        fight(20);
        assertEquals(5, g.getPhase(), "healing never walks the phase back");
    }

    @Test
    void eachPhaseFiresTheAbilitiesOfItsPool() {
        ElysiumGuardian g = summon();
        // What each ability leaves in the level: its projectiles, summons and ground marks (kind and radius).
        List<List<String>> pools = List.of(List.of("GearSaw", "WARNING 6.0", "CoreBolt"),
                List.of("SteamImp", "VENT 1.8"), List.of("LightningBolt", "WARNING 2.2"),
                List.of("LaserBeam", "CombatDrone", "WARNING 2.5"), List.of("echo", "VORTEX 7.0", "WARNING 4.5", "SHOCKWAVE 5.5", "mirrored"));
        // Phase 1 keeps the summon's full health, and later phases are entered through into. In
        // each phase, 60 ticks clear the transition before watching starts.
        for (int phase = 1; phase <= 5; phase++) {
            if (phase > 1) into(g, phase);
            fight(60);
            Set<String> seen = new HashSet<>();
            // For up to 2000 ticks every arena entity is recorded, until the whole pool has been
            // seen. Effects are recorded by kind and radius, echoes as echo, and anything else by
            // class name.
            for (int t = 0; t < 2000 && !seen.containsAll(pools.get(phase - 1)); t++) {
                fight(1);
                for (Entity e : arena.getAllEntities()) {
                    if (e instanceof BossVfx v) seen.add(v.getKind() + " " + v.getRadius());
                    else seen.add(e instanceof ElysiumGuardian echo && echo.isEcho() ? "echo" : e.getClass().getSimpleName());
                }
                // An echo replays the guardian's gravity well or blink at its smaller size.
                if (seen.contains("VORTEX 4.0") || seen.contains("WARNING 3.0")) seen.add("mirrored");
            }
            assertTrue(seen.containsAll(pools.get(phase - 1)), "phase " + phase + ": " + seen);
        }
    }

    @Test
    void echoesStrikeWithCoreRendAndDecayDieToAnyPlayerHitAndFade() {
        ServerLevel level = server.overworld();
        fighter.moveTo(0.5, 64, 8.5);
        ElysiumGuardian echo = ModEntities.GUARDIAN.get().create(level);
        // makeEcho turns a freshly created guardian into an echo outside the arena.
        echo.makeEcho(60);
        // Its floor is 3 below the fighter's feet, so it hovers at the fighter's height.
        echo.moveTo(0.5, 61, 10.5);
        level.addFreshEntity(echo);
        PLAYER_DAMAGE.clear();
        Boss.ticks(server, 20);
        // (8 + 5% of 20) x 0.5 for an echo = 4.5: 70% as a mob attack, 30% as core_rend.
        assertEquals(2, PLAYER_DAMAGE.size());
        assertEquals(false, PLAYER_DAMAGE.get(0)[0]);
        assertEquals(3.15f, (float) PLAYER_DAMAGE.get(0)[1], 0.001f);
        assertEquals(true, PLAYER_DAMAGE.get(1)[0]);
        assertEquals(1.35f, (float) PLAYER_DAMAGE.get(1)[1], 0.001f);
        // The fighter takes 3.15 plus 1.35, so 20 - 4.5 leaves 15.5 health, and decay is applied.
        assertEquals(15.5f, fighter.getHealth(), 0.001f);
        assertTrue(fighter.hasEffect(ModEffects.DECAY));
        assertEquals(1, echo.getMaxHealth());
        assertFalse(echo.hurt(level.damageSources().source(net.minecraft.world.damagesource.DamageTypes.FALL, null, null), 5));
        echo.hurt(level.damageSources().generic(), 0.5f);
        assertEquals(0.5f, echo.getHealth());

        ElysiumGuardian other = ModEntities.GUARDIAN.get().create(level);
        other.makeEcho(60);
        level.addFreshEntity(other);
        // Even a 0.01 player hit kills an echo, and 40 more ticks remove both echoes.
        other.hurt(hit(), 0.01f);
        assertTrue(other.isDeadOrDying(), "a player's hit kills an echo outright");
        Boss.ticks(server, 40);
        assertTrue(echo.isRemoved() && other.isRemoved());
    }

    @Test
    void theGuardianRegeneratesOnlyUpToItsPhaseAndPullsCampersBack() {
        ServerLevel level = server.overworld();
        ElysiumGuardian g = ModEntities.GUARDIAN.get().create(level);
        g.moveTo(0.5, 64, 0.5);
        level.addFreshEntity(g);
        // The fighter camps on a pillar top 5 above the guardian's floor.
        level.setBlockAndUpdate(new BlockPos(10, 68, 0), Blocks.POLISHED_DEEPSLATE.defaultBlockState());
        fighter.moveTo(10.5, 69, 0.5);
        into(g, 2);
        fight(51);
        assertEquals(new Vec3(10.5, 69, 0.5), fighter.position());
        Vec3 at = g.position();
        // The guardian's position is sampled before each tick. Once the pull message appears, the
        // fighter stands 4 blocks from that spot, measured at the guardian's floor height of 64.
        for (int i = 0; i < 80 && !Boss.keys(fighter.actionBar).contains("elysiumcore.cheese.pulled"); i++) {
            at = g.position();
            fight(1);
        }
        assertEquals(4, Math.sqrt(fighter.distanceToSqr(at.x, 64, at.z)), 0.001, "4 blocks from the guardian");
        // From 2300, 400 ticks of regeneration stop at 2400, which is 0.8 of 3000 and the top of
        // phase 2, and the fighter is told of it.
        g.setHealth(2300);
        fight(400);
        assertEquals(2400, g.getHealth(), "the age ceiling of phase 2");
        assertTrue(Boss.keys(fighter.actionBar).contains("elysiumcore.regen"));
    }

    @Test
    void decayCutsHealingToFortyPercent() {
        // Without decay, healing 5 takes 10 to 15. With decay the same heal gives only 2, ending
        // at 17.
        fighter.setHealth(10);
        fighter.heal(5);
        fighter.addEffect(new net.minecraft.world.effect.MobEffectInstance(ModEffects.DECAY, 100));
        fighter.heal(5);
        assertEquals(17, fighter.getHealth());
    }
}
