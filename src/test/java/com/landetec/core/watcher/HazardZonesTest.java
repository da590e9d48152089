/*
 * Checks HazardZones and Decals on a 13 by 13 brick floor, with the fighter on the heart block.
 * Decals are item displays tagged with Decals.TAG, and decals() finds them within 20 blocks of the
 * heart. The first test adds molten, radiation and fire zones. It checks who takes damage on a
 * pulse, that a zone stops when it runs out or is cleared with its owner, and that a zone aimed at
 * monsters spares the player and shows no decal. The second test checks that ring decals are
 * refreshed, replaced and expired, that line decals are cleared with their owner, and how tintOf
 * maps particles to tints.
 */
package com.landetec.core.watcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HazardZonesTest {
    private final Fight f = new Fight(6, Watchers.TOWER_BRICKS).at(0, 0);
    /**
     * c is the bottom centre of the heart block, the spot where the fighter stands.
     */
    private final Vec3 c = Vec3.atBottomCenterOf(f.heart);

    @AfterEach
    void stop() {
        f.server.stopServer();
    }

    private List<Display.ItemDisplay> decals() {
        return f.level.getEntitiesOfClass(Display.ItemDisplay.class, new AABB(f.heart).inflate(20), d -> d.getTags().contains(Decals.TAG));
    }

    private static String item(Display.ItemDisplay d) {
        // The display's item is read from its saved NBT as the item id string.
        return d.saveWithoutId(new CompoundTag()).getCompound("item").getString("id");
    }

    private ServerPlayer at(String name, double dx, double dy) {
        ServerPlayer p = f.server.join(name);
        // Each extra player is offset dx along x and dy upward from c, keeping the same z.
        p.moveTo(c.x + dx, c.y + dy, c.z);
        return p;
    }

    @Test
    void zonesHurtSurvivalPlayersStandingInsideOnEachPulseUntilTheirLifeOrOwnerEnds() {
        Smelter owner = Watchers.SMELTER.get().create(f.level);
        // Three players must stay unharmed: one in creative at the centre, one 2.5 blocks east
        // (past the 2.0 radius) and one 1.5 blocks up.
        ServerPlayer builder = at("Builder", 0, 0), outside = at("Outside", 2.5, 0), above = at("Above", 0, 1.5);
        builder.setGameMode(GameType.CREATIVE);
        HazardZones.add(f.level, HazardZones.Kind.MOLTEN, c, 2.0, 4, 25, owner);
        // A molten zone shows at once as a fire disc decal.
        assertEquals("elysiumcore:vfx_disc_fire", item(decals().get(0)));
        while (f.level.getGameTime() % 10 != 9) f.server.tickServer();
        f.server.tickServer();
        // 4 damage from the owner, scaled for age 4: 4 x 1.8 + 3% of 20.
        assertEquals(20 - 7.8f, f.player.getHealth(), 1e-4);
        for (ServerPlayer spared : List.of(builder, outside, above)) assertEquals(20, spared.getHealth());
        // Healing before each of 30 ticks would hide no damage, so full health after the last tick
        // and no decals show the zone has ended.
        for (int i = 0; i < 30; i++) f.tick();
        assertEquals(20, f.player.getHealth(), "the zone has run out");
        assertTrue(decals().isEmpty());

        HazardZones.add(f.level, HazardZones.Kind.RADIATION, c, 2.0, 1, 400, owner);
        for (int i = 0; i < 10; i++) f.server.tickServer();
        // Radiation, unlike molten, reaches the player standing 1.5 blocks up: it poisons them and
        // costs one health point over ten ticks.
        assertNotNull(above.getEffect(MobEffects.POISON), "radiation reaches above the floor");
        assertEquals(19, above.getHealth(), "as unowned magic");
        // Clearing by owner removes the decal and the damage: the healed player stays at 20 for
        // ten more ticks.
        HazardZones.clear(f.level, owner);
        assertTrue(decals().isEmpty());
        above.setHealth(20);
        for (int i = 0; i < 10; i++) f.server.tickServer();
        assertEquals(20, above.getHealth());

        ClockworkMouse mouse = Watchers.CLOCKWORK_MOUSE.get().create(f.level);
        mouse.moveTo(c.x + 1, c.y, c.z);
        // The mouse is placed one block east with no AI, so it stays inside the fire zone.
        mouse.setNoAi(true);
        f.level.addFreshEntity(mouse);
        // A zone owned by the player and aimed at monsters draws no decal, brings the mouse down
        // to 4 health and leaves the fighter untouched.
        HazardZones.addAgainstMonsters(f.level, HazardZones.Kind.FIRE, c, 2.0, 2, 40, f.player);
        assertTrue(decals().isEmpty());
        for (int i = 0; i < 10; i++) f.tick();
        assertEquals(4, mouse.getHealth());
        assertEquals(20, f.player.getHealth());
    }

    @Test
    void decalsAreRefreshedInPlaceReplacedWhenMovedAndDroppedWhenExpiredOrCleared() {
        // A ring with radius 3 is scaled to 6 in its saved transformation, read from the float
        // list (NBT type 5).
        Decals.ring(f.level, "test", "k", c, 3, Decals.Tint.GOLD, 5);
        Display.ItemDisplay ring = decals().get(0);
        assertEquals("elysiumcore:vfx_ring_gold", item(ring));
        assertEquals(6f, ring.saveWithoutId(new CompoundTag()).getCompound("transformation").getList("scale", 5).getFloat(0));
        for (int i = 0; i < 4; i++) f.server.tickServer();
        Decals.ring(f.level, "test", "k", c.add(0.1, 0, 0), 3, Decals.Tint.GOLD, 5);
        for (int i = 0; i < 5; i++) f.server.tickServer();
        // After 4 ticks, a new ring under the same key moved only 0.1 keeps the same entity. That
        // entity is still there 9 ticks after it was made, longer than its 5, so the refresh
        // extended its life.
        assertEquals(List.of(ring), decals(), "refreshed, not replaced");
        Decals.ring(f.level, "test", "k", c.add(2, 0, 0), 3, Decals.Tint.GOLD, 5);
        // A move of 2 removes the old display at once; the new one is gone within 6 ticks.
        assertTrue(ring.isRemoved());
        for (int i = 0; i < 6; i++) f.server.tickServer();
        assertTrue(decals().isEmpty(), "expired");

        // This line call makes three decals tied to the player, and clearing the player removes
        // all of them.
        Decals.line(f.level, f.player, "beam", c, new Vec3(1, 0.5, 0), 6, 2, Decals.Tint.RED, 40);
        assertEquals(3, decals().size());
        Decals.clear(f.player);
        assertTrue(decals().isEmpty());

        // tintOf maps each dust colour to the tint listed in the same place and reads flame
        // particles as GOLD.
        assertEquals(List.of(Decals.Tint.STEAM, Decals.Tint.BLUE, Decals.Tint.TOXIC, Decals.Tint.RED, Decals.Tint.FIRE, Decals.Tint.GOLD,
                Decals.Tint.GOLD), List.of(dust(0.9f, 0.9f, 0.95f), dust(0.3f, 0.55f, 1), dust(0.45f, 1, 0.2f), dust(1, 0.3f, 0.1f),
                dust(1, 0.5f, 0.2f), dust(1, 0.78f, 0.25f), Decals.tintOf(ParticleTypes.FLAME)));
        // The fire dust colour is not read as red.
        assertNotEquals(Decals.tintOf(new DustParticleOptions(new Vector3f(1, 0.5f, 0.2f), 1)), Decals.Tint.RED);
    }

    private static Decals.Tint dust(float r, float g, float b) {
        return Decals.tintOf(new DustParticleOptions(new Vector3f(r, g, b), 1));
    }
}
