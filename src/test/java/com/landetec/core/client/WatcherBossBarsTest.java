/*
 * Checks how the client's boss-bar overlay draws the mod's bars. GuiGraphics here records drawn
 * strings in texts and texture blits in blits. The first test awakens a steam ram watcher next to
 * a vanilla-named ServerBossEvent, waits for the watcher's bar to reach the client, and checks
 * that only the watcher's bar uses the mod's textures and gauge. The second summons the guardian
 * in the arena dimension and counts its age-row blits at full and at half health. The after-each
 * hook resets the arena by command before stopping the server, whichever test ran.
 */
package com.landetec.core.client;

import static com.landetec.core.client.Gui.MC;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import com.landetec.core.boss.ElysiumArena;
import com.landetec.core.boss.ElysiumGuardian;
import com.landetec.core.boss.ModEntities;
import com.landetec.core.watcher.WatcherBoss;
import com.landetec.core.watcher.Watchers;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WatcherBossBarsTest {
    private final GameTestServer server = GameTestServer.create();
    private final ServerPlayer player = server.joinClient("Dev");

    @AfterEach
    void stop() {
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "/elysiumcore arena reset");
        server.stopServer();
    }

    /**
     * A new GuiGraphics for each draw, so texts and blits hold only what this single overlay
     * render produced.
     */
    private static GuiGraphics drawBars() {
        GuiGraphics g = new GuiGraphics();
        MC.gui.getBossOverlay().render(g);
        return g;
    }

    /**
     * Builds the bar texture ids compared against recorded blits, in the elysiumcore namespace
     * under textures/gui/bossbar.
     */
    private static ResourceLocation bar(String name) {
        return ResourceLocation.fromNamespaceAndPath("elysiumcore", "textures/gui/bossbar/" + name + ".png");
    }

    @Test
    void aWatchersBarIsDrawnInItsStyleWithTheGaugeFromItsNameAndOtherBarsStayVanilla() {
        ServerLevel level = server.overworld();
        // The watcher's heart sits ten blocks south of the player.
        BlockPos heart = player.blockPosition().south(10);
        WatcherBoss ram = WatcherBoss.awaken(Watchers.STEAM_RAM.get(), level, heart, Vec3.atCenterOf(heart));
        ram.forceFight();
        // A plain boss event with the game's wither name and a purple progress bar, used to show
        // that bars not owned by a watcher keep the game's drawing.
        ServerBossEvent wither = new ServerBossEvent(Component.translatable("entity.minecraft.wither"),
                BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);
        wither.addPlayer(player);
        LerpingBossEvent shown = null;
        // Polls for up to 20 single ticks and stops once a bar whose name uses the key
        // elysiumcore.steam_ram.bar is on the client. If none appears, shown stays null and the
        // read of its name below throws.
        for (int i = 0; i < 20 && shown == null; i++) {
            Gui.tick(server, 1);
            shown = MC.gui.getBossOverlay().events.values().stream().filter(b -> b.getName().getContents()
                    instanceof TranslatableContents t && t.getKey().equals("elysiumcore.steam_ram.bar")).findFirst().orElse(null);
        }
        // The second argument, at index 1, of the bar's translated name is the pressure value that
        // the drawn gauge must show followed by "%".
        Object pressure = ((TranslatableContents) shown.getName().getContents()).getArgs()[1];
        // Exactly two events on the client: the watcher's bar and the wither bar.
        assertEquals(2, MC.gui.getBossOverlay().events.size());

        GuiGraphics g = drawBars();
        assertTrue(g.texts.contains(ram.getDisplayName().getString()));
        assertTrue(g.texts.contains(pressure + "%"));
        // The bar's own translated title must not be drawn, because the watcher style draws the
        // display name and gauge instead.
        assertFalse(g.texts.contains(shown.getName().getString()), "not the vanilla bar's name");
        assertTrue(g.texts.contains(wither.getName().getString()));
        // The watcher's texture appears three times, and the recorded blits hold nothing else, so
        // the wither bar adds no blits to this list although its name is drawn.
        assertEquals(3, Collections.frequency(g.blits, bar("steam_ram")), "frame, fill and gauge");
        assertEquals(3, g.blits.size(), "the other bar is the game's");

        ram.discard();
        wither.removePlayer(player);
        // One tick after discarding the watcher and removing the player from the wither bar is
        // enough to clear both bars on the client.
        Gui.tick(server, 1);
        assertTrue(MC.gui.getBossOverlay().events.isEmpty());
    }

    @Test
    void theGuardiansBarKeepsItsNameAndFillsOneAgeRowPerFifthOfHealth() {
        ServerLevel arena = server.getLevel(ElysiumArena.ELYSIUM);
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "/elysiumcore arena summon");
        // Moving the player into the arena, near the summoned guardian, is what puts the
        // guardian's bar on its overlay.
        player.teleportTo(arena, 0.5, 101, 8.5, 0, 0);
        // Takes the first guardian in the arena; get(0) throws if the summon command made none.
        ElysiumGuardian guardian = arena.getEntities(ModEntities.GUARDIAN.get(), e -> true).get(0);
        Gui.tick(server, 1);
        GuiGraphics g = drawBars();
        // The first drawn string is the title built from the guardian's display name and the phase
        // 1 label.
        assertEquals(Component.translatable("elysiumcore.guardian.bar", guardian.getDisplayName(),
                Component.translatable("elysiumcore.phase.1")).getString(), g.texts.get(0));
        assertEquals(1 + 5, Collections.frequency(g.blits, bar("elysium_guardian")), "frame and five age rows");

        // At half health the test expects three rows: 0.5 of five fifths is 2.5, and the partial
        // fifth still counts as a row.
        guardian.setHealth(guardian.getMaxHealth() * 0.5f);
        Gui.tick(server, 1);
        assertEquals(1 + 3, Collections.frequency(drawBars().blits, bar("elysium_guardian")));
    }
}
