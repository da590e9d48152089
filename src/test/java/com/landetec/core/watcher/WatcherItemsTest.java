/*
 * Tests the watcher items outside a boss fight. Aurel's Watch must slow and weaken clockwork mice
 * by distance and then cool down. The lore, key, log and watch items must show translated tooltip
 * lines. A legacy Ilya magnet in the off hand must become a Galvan magnet without touching the
 * hotbar.
 */
package com.landetec.core.watcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WatcherItemsTest {
    private final Fight f = new Fight(0, Watchers.TOWER_BRICKS).at(0, 0);

    @AfterEach
    void stop() {
        f.server.stopServer();
    }

    private ClockworkMouse mouse(double dx) {
        ClockworkMouse mouse = Watchers.CLOCKWORK_MOUSE.get().create(f.level);
        // Spawns a mouse dx blocks east of the player at the same height and Z, so mouse(9) and
        // mouse(14) sit 9 and 14 blocks away.
        mouse.moveTo(f.player.getX() + dx, f.player.getY(), f.player.getZ());
        f.level.addFreshEntity(mouse);
        return mouse;
    }

    @Test
    void aurelsWatchSlowsAndWeakensHostilesWithinTenAndThenCoolsDown() {
        ClockworkMouse near = mouse(9), far = mouse(14);
        ItemStack watch = new ItemStack(Watchers.AUREL_WATCH.get());
        f.player.setItemInHand(InteractionHand.MAIN_HAND, watch);
        f.player.gameMode.useItem(f.player, f.level, watch, InteractionHand.MAIN_HAND);
        // Slowness amplifier 3 is level IV, weakness runs 100 ticks, and the mouse at 14 gets no
        // slowness.
        assertEquals(3, near.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertEquals(100, near.getEffect(MobEffects.WEAKNESS).getDuration());
        assertNull(far.getEffect(MobEffects.MOVEMENT_SLOWDOWN));
        // A second use right after the first returns PASS while the watch cools down.
        assertEquals(InteractionResult.PASS, f.player.gameMode.useItem(f.player, f.level, watch, InteractionHand.MAIN_HAND));
        // The cooldown still holds after 899 ticks and is gone after 900.
        for (int i = 0; i < 899; i++) f.tick();
        assertTrue(f.player.getCooldowns().isOnCooldown(watch.getItem()));
        f.tick();
        assertFalse(f.player.getCooldowns().isOnCooldown(watch.getItem()));
    }

    private static List<Component> tooltip(Item item) {
        List<Component> lines = new ArrayList<>();
        // Null is passed for both the context and the flag. Every line must differ from its own
        // text lowercased with spaces turned to underscores: a raw key such as
        // item.elysiumcore.tower_cog.lore.1 equals that form and fails, while a translated line
        // with a capital or a space passes.
        item.appendHoverText(new ItemStack(item), null, lines, null);
        for (Component line : lines) assertNotEquals(line.getString(), line.getString().toLowerCase().replace(' ', '_'), "untranslated");
        return lines;
    }

    @Test
    void loreKeyLogAndWatchTooltipsShowTheirTranslatedLines() {
        // The cog shows exactly its two lore lines in order, the pylon key's third line is the use
        // hint, the third log's first line is the volume line with 3 and 6, and the watch has
        // three lines.
        List<Component> cog = tooltip(Watchers.TOWER_COG.get());
        assertEquals(List.of(Component.translatable("item.elysiumcore.tower_cog.lore.1").getString(),
                Component.translatable("item.elysiumcore.tower_cog.lore.2").getString()), cog.stream().map(Component::getString).toList());
        assertEquals(Component.translatable("elysiumcore.lair_key.use").getString(), tooltip(Watchers.PYLON_KEY.get()).get(2).getString());
        assertEquals(Component.translatable("elysiumcore.watcher_log.volume", 3, 6).getString(),
                tooltip(Watchers.WATCHER_LOG_3.get()).get(0).getString());
        assertEquals(3, tooltip(Watchers.AUREL_WATCH.get()).size());
    }

    @Test
    void aLegacyIlyaMagnetInTheOffHandBecomesTheGalvanMagnetThereAndTheHotbarKeepsItsItems() {
        ItemStack old = new ItemStack(Watchers.LEGACY_ILYA_MAGNET.get());
        old.set(DataComponents.CUSTOM_NAME, Component.literal("Lucky"));
        f.player.setItemInHand(InteractionHand.OFF_HAND, old);
        f.player.getInventory().setItem(0, new ItemStack(Watchers.TOWER_COG.get()));
        // One server tick performs the swap: the off hand then holds a Galvan magnet that keeps
        // the custom name Lucky, and hotbar slot 0 still holds the cog.
        f.server.tickServer();
        ItemStack now = f.player.getOffhandItem();
        assertEquals(Watchers.GALVAN_MAGNET.get(), now.getItem());
        assertEquals("Lucky", now.get(DataComponents.CUSTOM_NAME).getString());
        assertEquals(Watchers.TOWER_COG.get(), f.player.getInventory().getItem(0).getItem());
    }
}
