/*
 * Uses lair keys from the main hand. A pylon key with a galvan pylon lair nearby gets a lodestone
 * target at the corner of the lair's start chunk. It shows a direction and distance, goes on
 * cooldown and chimes, then keeps giving headings and ticking as its bearer walks. A tower key
 * with no lair in range says so and later hints. A pylon key whose target is in another world
 * loses that target.
 */
package com.landetec.core.watcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LairKeyTest {
    private final Fight f = new Fight(0, Watchers.TOWER_BRICKS).at(0, 0);

    @AfterEach
    void stop() {
        f.server.stopServer();
    }

    /**
     * Puts the key in the main hand, uses it and returns whatever stack the hand now holds, so the
     * test reads the stack after use.
     */
    private ItemStack use(ItemStack key) {
        f.player.setItemInHand(InteractionHand.MAIN_HAND, key);
        f.player.gameMode.useItem(f.player, f.player.level(), key, InteractionHand.MAIN_HAND);
        return f.player.getMainHandItem();
    }

    private String lastActionBar() {
        // The newest action bar message as plain text.
        List<Component> bar = f.player.actionBar;
        return bar.get(bar.size() - 1).getString();
    }

    @Test
    void aPylonKeyPointsAtThePylonAndGuidesItsBearerThere() {
        // The lair starts 300 blocks east and 8 north of the heart; loading its start chunk
        // indexes it.
        BlockPos from = f.heart.offset(300, 0, -8);
        Fight.lair(f.level, "elysiumcore:galvan_pylon", from, from.offset(15, 12, 15));
        f.level.getChunk(from.getX() >> 4, from.getZ() >> 4);
        ItemStack key = use(new ItemStack(Watchers.PYLON_KEY.get()));
        // The target is the north-west corner of the start chunk at y 0, made by clearing the low
        // four bits of x and z; for example, x 620 becomes 608.
        BlockPos corner = new BlockPos(from.getX() & ~15, 0, from.getZ() & ~15);
        assertEquals(GlobalPos.of(Level.OVERWORLD, corner), key.get(DataComponents.LODESTONE_TRACKER).target().get());
        // The distance shown is the horizontal distance to the centre of the corner block,
        // truncated to a whole number.
        int dist = (int) Math.sqrt(Math.pow(corner.getX() + 0.5 - f.player.getX(), 2) + Math.pow(corner.getZ() + 0.5 - f.player.getZ(), 2));
        // Facing south (yaw 0), a lair to the east lies to the left.
        assertEquals("⬅  " + Component.translatable("elysiumcore.lair_key.points.3", dist).getString() + "  ⬅", lastActionBar());
        // Using the key starts its cooldown and sends one chime at pitch 1.6.
        assertTrue(f.player.getCooldowns().isOnCooldown(key.getItem()));
        assertEquals(List.of(1.6f), f.heard().get(Watchers.CLOCK_CHIME.get()));

        f.player.actionBar.clear();
        // Turning to yaw -90 faces east toward the lair, so over 20 ticks two headings arrive and
        // the last points ahead; the trail's clock tick is heard too.
        f.player.setYRot(-90);
        for (int i = 0; i < 20; i++) f.tick();
        assertEquals(2, f.player.actionBar.size(), "a heading every 10 ticks");
        assertTrue(lastActionBar().startsWith("⬆"));
        assertTrue(f.heard().containsKey(Watchers.CLOCK_TICK.get()), "the trail ticks every 20");
        // Standing ten blocks west of the corner, on the same z, gives the arrival message within
        // ten ticks.
        f.player.moveTo(corner.getX() - 10, f.player.getY(), corner.getZ());
        for (int i = 0; i < 10; i++) f.tick();
        assertEquals(Component.translatable("elysiumcore.lair_key.here.3").getString(), lastActionBar());
    }

    @Test
    void aKeyFindsNothingInTheWrongWorldOrWithNoLairInRange() {
        // A tower key with no tower lair in range shows the silent message and stores no target;
        // 40 ticks later exactly one hint message has appeared.
        ItemStack tower = use(new ItemStack(Watchers.TOWER_KEY.get()));
        assertEquals(Component.translatable("elysiumcore.lair_key.silent").getString(), lastActionBar());
        assertNull(tower.get(DataComponents.LODESTONE_TRACKER));
        f.player.actionBar.clear();
        for (int i = 0; i < 40; i++) f.tick();
        assertEquals(List.of(Component.translatable("elysiumcore.lair_key.hint").getString()),
                f.player.actionBar.stream().map(Component::getString).toList());

        ServerLevel nether = f.server.getLevel(Level.NETHER);
        f.player.teleportTo(nether, 0, 64, 0, 0, 0);
        ItemStack pylon = new ItemStack(Watchers.PYLON_KEY.get());
        // A pylon key holding an overworld target, used in the Nether, loses that target and shows
        // the wrong-world message.
        pylon.set(DataComponents.LODESTONE_TRACKER, new LodestoneTracker(Optional.of(GlobalPos.of(Level.OVERWORLD, f.heart)), false));
        assertNull(use(pylon).get(DataComponents.LODESTONE_TRACKER), "a stale target is dropped");
        assertEquals(Component.translatable("elysiumcore.lair_key.wrong_world.3").getString(), lastActionBar());
    }
}
