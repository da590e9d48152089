/*
 * Calls ModuleNet.use and ModuleNet.toggle directly and checks what follows: the matter paid from
 * the worn piece, the cooldowns reported through ModuleNet.showCooldown, fall damage spared, and
 * mobs hit. The constructor swaps the cooldown hook for a recorder of "module left/total" strings,
 * and stop restores the captured hook and stops the server. Kit's static helpers wear armor with a
 * given matter amount and module list, read a slot's matter, and tick the server.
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
import java.util.ArrayList;
import java.util.List;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The server side of module_use and module_toggle, sent by this JVM's client, and the cooldowns pushed back to it. */
class ModuleNetTest {
    private final GameTestServer server = GameTestServer.create();
    private final ServerPlayer player = server.joinClient("Pilot");
    private final ModuleNet.CooldownSink clientCooldowns = ModuleNet.showCooldown;
    private final List<String> cooldowns = new ArrayList<>();

    ModuleNetTest() {
        ModuleNet.showCooldown = (module, left, total) -> cooldowns.add(module + " " + left + "/" + total);
    }

    @AfterEach
    void stop() {
        ModuleNet.showCooldown = clientCooldowns;
        server.stopServer();
    }

    private boolean hurtByFall() {
        // A 10-block fall with multiplier 1 would normally hurt, so a false result means the fall
        // was spared.
        return player.causeFallDamage(10, 1, player.damageSources().fall());
    }

    @Test
    void aDashPaysStartsItsCooldownShownOnTheClientAndSparesTheFall() {
        wear(player, ModSynthesis.RESONANT_LEGGINGS.get(), 100, STEAM_DASH);
        ModuleNet.use(STEAM_DASH);
        // One dash costs 12 mB: 100 leaves 88.
        assertEquals(88, matter(player, EquipmentSlot.LEGS));
        // The cooldown is reported at its full length, 25 of 25 ticks, as soon as the dash fires.
        assertEquals(List.of("steam_dash 25/25"), cooldowns);
        ModuleNet.use(STEAM_DASH);
        assertEquals(88, matter(player, EquipmentSlot.LEGS), "no second dash while cooling down");
        assertFalse(hurtByFall());
        // After 25 ticks the cooldown is over, so the third use pays another 12 (88 to 76) and
        // starts a fresh fall-spare window. The 41 ticks that follow outlast that window.
        tick(server, 25);
        ModuleNet.use(STEAM_DASH);
        assertEquals(76, matter(player, EquipmentSlot.LEGS));
        tick(server, 41);
        assertTrue(hurtByFall(), "the fall is spared for 40 ticks");
    }

    @Test
    void flightModulesPayEachPressAndTheCatapultSparesTheFallUntilItLands() {
        wear(player, ModSynthesis.RESONANT_CHESTPLATE.get(), 100, JETPACK, GLIDER);
        wear(player, ModSynthesis.RESONANT_BOOTS.get(), 100, CATAPULT);
        ModuleNet.use(JETPACK);
        ModuleNet.use(JETPACK);
        ModuleNet.use(GLIDER);
        // Two jetpack presses and one glider press cost 6 mB together (100 to 94). The split
        // between them is not asserted.
        assertEquals(94, matter(player, EquipmentSlot.CHEST));
        assertEquals(List.of(), cooldowns, "no cooldown for flight");
        // With no presses for 61 ticks, flight no longer spares the fall.
        tick(server, 61);
        assertTrue(hurtByFall());

        player.moveTo(player.getX(), player.getY() + 30, player.getZ()); // up where the catapult throws the pilot
        ModuleNet.use(CATAPULT);
        // The catapult costs 60 mB from the boots: 100 leaves 40.
        assertEquals(40, matter(player, EquipmentSlot.FEET));
        assertEquals(List.of("catapult 35/35"), cooldowns);
        tick(server, 100);
        assertFalse(hurtByFall(), "still in the air");
        // A block is set under the pilot so it can land. Until then the 100 ticks passed in
        // mid-air have kept the fall spared.
        player.level().setBlockAndUpdate(player.blockPosition().below(), Blocks.POLISHED_DEEPSLATE.defaultBlockState());
        tick(server, 1);
        assertFalse(hurtByFall(), "a short grace after landing");
        // One tick after landing the fall is still spared; twelve ticks after landing it no longer
        // is.
        tick(server, 11);
        assertTrue(hurtByFall());
    }

    @Test
    void theSingularityPullsThenBlowsUpMobsAheadAndTheScannerPaysOncePerCooldown() {
        wear(player, ModSynthesis.RESONANT_CHESTPLATE.get(), 500, SINGULARITY);
        wear(player, ModSynthesis.RESONANT_HELMET.get(), 100, ORE_SCANNER, NIGHT_VISION);
        // The center lies 4 blocks ahead of the eyes along the look direction. The zombies sit 2
        // and 6 blocks past it on x and one lower, and the friend stands under it.
        Vec3 center = player.getEyePosition().add(player.getLookAngle().scale(4));
        CoreZombie near = zombie(center.add(2, -1, 0)), far = zombie(center.add(6, -1, 0));
        ServerPlayer friend = server.join("Friend");
        friend.moveTo(center.x, center.y - 1, center.z);

        ModuleNet.use(SINGULARITY);
        ModuleNet.use(ORE_SCANNER);
        ModuleNet.use(ORE_SCANNER);
        ModuleNet.use(NIGHT_VISION);
        // The singularity costs 120 mB (500 to 380). The helmet's 30 mB is one ore scan, since the
        // second scan falls within its cooldown.
        assertEquals(380, matter(player, EquipmentSlot.CHEST));
        assertEquals(70, matter(player, EquipmentSlot.HEAD), "a passive module's use does nothing");
        assertEquals(List.of("singularity 400/400", "ore_scanner 400/400"), cooldowns);
        tick(server, 19);
        // Both zombies sit at greater x than the center, so a negative x velocity means they are
        // being pulled back toward it.
        assertTrue(near.getDeltaMovement().x < 0 && far.getDeltaMovement().x < 0, "pulled in");
        assertEquals(near.getMaxHealth(), near.getHealth());
        // The blast lands on the 20th tick after use and takes 14 health from the near zombie
        // only.
        tick(server, 1);
        assertEquals(near.getMaxHealth() - 14, near.getHealth());
        assertEquals(far.getMaxHealth(), far.getHealth(), "only within 4 blocks");
        assertEquals(20f, friend.getHealth(), "players are spared");
    }

    private CoreZombie zombie(Vec3 at) {
        CoreZombie zombie = ModEntities.CORE_ZOMBIE.get().create(server.overworld());
        zombie.moveTo(at.x, at.y, at.z);
        zombie.setNoAi(true);
        server.overworld().addFreshEntity(zombie);
        return zombie;
    }

    @Test
    void toggleSwitchesAWornModuleOffAndOnAndIgnoresBadIndices() {
        wear(player, ModSynthesis.RESONANT_HELMET.get(), 100, NIGHT_VISION, GILLS);
        // Here the first argument 0 addresses the worn helmet and the second picks the module by
        // position, so index 1 is GILLS.
        ModuleNet.toggle(0, 1);
        assertFalse(ArmorSlots.works(player, GILLS));
        assertTrue(ArmorSlots.works(player, NIGHT_VISION));
        ModuleNet.toggle(0, 1);
        assertTrue(ArmorSlots.works(player, GILLS));
        // Index 2 is past the two fitted modules, and 4 and -1 are out of range. A zero off()
        // afterwards shows none of these calls switched anything off, and the earlier second
        // toggle turned GILLS back on.
        ModuleNet.toggle(0, 2);
        ModuleNet.toggle(4, 0);
        ModuleNet.toggle(-1, 0);
        assertEquals(0, ArmorSlots.data(player.getItemBySlot(EquipmentSlot.HEAD)).off());
    }
}
