/*
 * Checks rules shared by the watcher bosses, using the Steam Ram woken with 2 at the heart as the
 * subject. The tests cover leaving when no survival fighter is near, the per-hit cap and refilling
 * damage budget, and phase lines said once in chat with cleanup on death. They also cover
 * age-scaled damage to players and the air guard that grounds a hovering player.
 */
package com.landetec.core.watcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.landetec.core.armor.ModuleNet;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WatcherBossTest {
    private final Fight f = new Fight(18, Watchers.TOWER_BRICKS);

    @AfterEach
    void stop() {
        f.server.stopServer();
    }

    private SteamRam ram() {
        Watchers.wake(f.level, 2, f.heart);
        return f.level.getEntitiesOfClass(SteamRam.class, new AABB(f.heart).inflate(8)).get(0);
    }

    private String said(WatcherBoss boss, String line) {
        // Builds the expected chat text from the shared say line, the boss's display name and the
        // key elysiumcore.<id>.say.<line>, rendered with getString so it compares with the chat
        // strings.
        return Component.translatable("elysiumcore.watcher.say", boss.getDisplayName(),
                Component.translatable("elysiumcore." + boss.id() + ".say." + line)).getString();
    }

    @Test
    void aBossWithoutASurvivalFighterNearFor600TicksDropsItsKeyAtHomeAndLeaves() {
        f.player.setGameMode(GameType.CREATIVE);
        f.at(0, -6);
        // The only players are the creative one near the heart and a survival one 70 blocks east,
        // so no survival fighter is in range.
        ServerPlayer far = f.server.join("Far");
        far.moveTo(f.heart.getX() + 70, f.heart.getY(), f.heart.getZ());
        SteamRam ram = ram();
        // The ram is still there after 580 ticks and gone by 620, which brackets the 600 ticks in
        // the test name.
        for (int i = 0; i < 580; i++) f.tick();
        assertFalse(ram.isRemoved());
        for (int i = 0; i < 40; i++) f.tick();
        assertTrue(ram.isRemoved());
        // The key drops as an item in the block above the heart, and the block at (16, 0, 16) from
        // the heart no longer holds a lever.
        ItemEntity key = f.level.getEntitiesOfClass(ItemEntity.class, new AABB(f.heart.above())).get(0);
        assertEquals(Watchers.FOUNDRY_KEY.get(), key.getItem().getItem());
        assertFalse(f.level.getBlockState(f.heart.offset(16, 0, 16)).is(Blocks.LEVER), "its valves are taken down");
        // Ticking the item entity itself 6000 times reaches the age at which vanilla item entities
        // despawn, yet this one remains.
        for (int i = 0; i < 6000; i++) key.tick();
        assertFalse(key.isRemoved(), "the key never despawns");
    }

    @Test
    void hitsAreCappedAtAShareOfMaxHealthAndDrawnFromARefillingBudget() {
        f.at(0, -30);
        SteamRam ram = ram();
        ram.forceFight();
        f.tick();
        List<Float> dealt = new ArrayList<>();
        // Three player hits of 100 and then one from the ram itself, each followed by 11 ticks of
        // refill.
        for (LivingEntity by : List.of(f.player, f.player, f.player, ram)) {
            float before = ram.getHealth();
            ram.hurt(by == f.player ? f.level.damageSources().playerAttack(f.player) : f.level.damageSources().mobAttack(by), 100);
            dealt.add(before - ram.getHealth());
            for (int i = 0; i < 11; i++) f.tick();
        }
        // Cap 8% of 500; budget 20% of 500, refilled by 0.5 a tick; other hits count 30%. Then the ram's 12 armour:
        // 40 and 31 lose 9.6%, 5.5 loses 37%.
        float[] expected = {36.16f, 36.16f, 28.024f, 3.465f};
        // Budget trace: 100 less 40 is 60, plus 5.5 is 65.5; less 40 is 25.5, plus 5.5 is 31, so
        // the third hit is held to 31, and 31 × 0.904 = 28.024; the ram's own hit then finds only
        // 5.5 left, and 5.5 × 0.63 = 3.465.
        for (int i = 0; i < 4; i++) assertEquals(expected[i], dealt.get(i), 1e-3);
    }

    @Test
    void phasesAreAnnouncedOnceAndDeathClearsTheFight() {
        f.at(0, -8);
        SteamRam ram = ram();
        // After 50 ticks and two health drops, each followed by ticks, the chat must hold exactly
        // the awaken, phase1 and phase2 lines in order, so none is repeated.
        for (int i = 0; i < 50; i++) f.tick();
        ram.setHealth(290);
        f.tick();
        ram.setHealth(140);
        f.tick();
        f.tick();
        List<String> chat = f.player.chat.stream().map(Component::getString).toList();
        assertEquals(List.of(said(ram, "awaken"), said(ram, "phase1"), said(ram, "phase2")), chat);
        // The fist hit on 0.5 health kills the ram; the death line is the fourth chat line and the
        // valve list empties at once.
        ram.setHealth(0.5f);
        ram.forceFight();
        f.player.attack(ram);
        assertEquals(said(ram, "death"), f.player.chat.get(3).getString());
        assertTrue(ram.valves().isEmpty());
        // The body stays for 59 ticks and is removed on the 60th.
        for (int i = 0; i < 59; i++) f.tick();
        assertFalse(ram.isRemoved());
        f.tick();
        assertTrue(ram.isRemoved());
    }

    @Test
    void watcherHitsOnPlayersAreScaledByAgeAndTheAirGuardGroundsHoverers() {
        float[] expected = {5, 5.75f, 7.4f, 8.6f, 9.6f, 10.8f};
        List<EntityType<? extends LivingEntity>> types = List.of(Watchers.CLOCKWORK_MOUSE.get(), Watchers.CLOCKMAKER.get(),
                Watchers.STEAM_RAM.get(), Watchers.COPPER_SHEPHERD.get(), Watchers.SMELTER.get(), Watchers.OBSERVER.get());
        // Each age index is paired with the type at that place in the list, from the mouse at 0 to
        // the Observer at 5, and invulnerableTime is cleared so every hit lands; at age 4, 5 × 1.8
        // + 3% of 20 = 9.6.
        for (int age = 0; age < types.size(); age++) {
            f.player.setHealth(20);
            f.player.invulnerableTime = 0;
            f.player.hurt(f.level.damageSources().mobAttack(types.get(age).create(f.level)), 5);
            assertEquals(20 - expected[age], f.player.getHealth(), 1e-4, "age " + age);
        }

        // Out of the ram's reach while it walks up, and 8 above the floor.
        f.at(0, -34);
        f.player.moveTo(f.player.getX(), f.heart.getY() + 8, f.player.getZ());
        ram();
        // The loop ends when grounded is told, within 200 ticks, and the player is then moving
        // down at exactly 1.6.
        for (int i = 0; i < 200 && !Fight.told(f.player.actionBar, "elysiumcore.watcher.grounded"); i++) f.tick();
        assertTrue(Fight.told(f.player.actionBar, "elysiumcore.watcher.grounded"));
        assertEquals(-1.6, f.player.getDeltaMovement().y, 1e-9);
        // Of all packets sent to the player, only two module cooldown payloads may appear: jetpack
        // first, then glider.
        assertEquals(List.of("jetpack", "glider"), f.player.connection.sent.stream()
                .filter(p -> p instanceof ClientboundCustomPayloadPacket c && c.payload() instanceof ModuleNet.Cooldown)
                .map(p -> ((ModuleNet.Cooldown) ((ClientboundCustomPayloadPacket) p).payload()).module()).toList());
    }
}
