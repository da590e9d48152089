/*
 * Checks that monument and progress stages reach KubeJS as "kubejs stages add <player> <stage>"
 * commands, but only once a mod container with id kubejs exists. A brigadier tree registered
 * inside the test records every such command into added, so the assertions can compare the exact
 * order of grants. Placing the monument before the container exists sends nothing. Picking it up
 * and placing it again afterwards sends monument_placed. A rejoin then replays the team's progress
 * while skipping stages the player already holds as tags.
 */
package com.landetec.core.monument;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.arguments.ArgumentType;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MonumentStagesTest {
    private final GameTestServer server = GameTestServer.create();
    /** What KubeJS's stage command was asked to add, as "player stage". */
    private final List<String> added = new ArrayList<>();

    @AfterEach
    void stop() throws ReflectiveOperationException {
        // ModList.get() returns one shared instance, so deleting the kubejs entry from its private
        // mods map keeps the container created in the test from making KubeJS look loaded in later
        // tests.
        Field mods = ModList.class.getDeclaredField("mods");
        mods.setAccessible(true);
        ((Map<?, ?>) mods.get(ModList.get())).remove("kubejs");
        server.stopServer();
    }

    @Test
    void theTeamsStagesAreAddedThroughKubeJsWhenItIsLoadedOnPlacingAndAtLoginUnlessAlreadyHeld() {
        ArgumentType<String> word = w -> w;
        // Each execution appends "player stage" and returns 1, mirroring the real command's syntax
        // so the mod's dispatch lands here.
        server.getCommands().getDispatcher().register(Commands.literal("kubejs").then(Commands.literal("stages")
                .then(Commands.literal("add").then(Commands.argument("player", word).then(Commands.argument("stage", word)
                        .executes(c -> added.add(c.getArgument("player", String.class) + " " + c.getArgument("stage", String.class)) ? 1 : 0))))));
        ServerPlayer a = server.join("A");
        BlockPos at = Mon.place(a, new BlockPos(3, 64, 0));
        assertEquals(List.of(), added);

        new ModContainer("kubejs");
        // A sneaking use picks the monument up, and a plain use on the block below places it
        // again, this time with kubejs present.
        a.setShiftKeyDown(true);
        Mon.use(a, at);
        a.setShiftKeyDown(false);
        Mon.use(a, at.below());
        assertEquals(List.of("A monument_placed"), added);

        // This progress must come back at login as rift_1, rift_2, mythic_1 and mythic_5.
        MonumentData.Team team = MonumentData.get(server).of(a.getUUID());
        team.record(2, 0);
        team.setMythic(3, 7, 0);
        Mon.cmd(server, a, "/elysiumcore monument awaken 2");
        // Because monument_placed and monument_2 are already tags, neither shows up again in the
        // expected list.
        a.addTag("monument_placed");
        a.addTag("monument_2");
        // Removing and re-adding the player through the player list runs the login path that
        // grants stages.
        server.getPlayerList().remove(a);
        server.getPlayerList().placeNewPlayer(a);
        assertEquals(List.of("A monument_placed", "A rift_1", "A rift_2", "A mythic_1", "A mythic_5"), added);
    }
}
