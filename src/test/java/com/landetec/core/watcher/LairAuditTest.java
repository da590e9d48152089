/*
 * Runs the lairaudit command end to end. The test saves a 3 by 3 brick floor as the lair_audit
 * template, generates and places that structure in a chunk 160 blocks east of the heart, and
 * removes the block at its centre. It then runs the command twice: first as a plain player, then
 * as an operator with stop. The report file in the server directory must hold a header, one line
 * for the lair showing a single missing block, a detail line for that block, a summary row, and a
 * closing line.
 */
package com.landetec.core.watcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.junit.jupiter.api.Test;

class LairAuditTest {
    @Test
    void theAuditComparesEachLairWithItsTemplateAndWritesItsReport() throws IOException {
        Fight f = new Fight(1, Watchers.TOWER_BRICKS);
        ServerLevel level = f.level;
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("elysiumcore", "lair_audit");
        // The lair's template, saved from the world as a structure block saves one: a 3 x 3 floor of bricks.
        level.getStructureManager().getOrCreate(id).fillFromWorld(level, f.heart.offset(-1, -1, -1), new Vec3i(3, 1, 3), false, null);
        // Its generator starts it in a chunk and places it.
        Structure lair = level.registryAccess().registryOrThrow(Registries.STRUCTURE).get(id);
        // Placing the lair 160 blocks east keeps it clear of the one-block arena floor.
        ChunkPos at = new ChunkPos(f.heart.offset(160, 0, 0));
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        // The last argument accepts every biome, so the start is made wherever the chunk lies.
        StructureStart start = lair.generate(level.registryAccess(), generator, generator.getBiomeSource(),
                level.getChunkSource().randomState(), level.getStructureManager(), 0, at, 0, level, b -> true);
        // The start is recorded in its chunk before being placed, so the audit can find the lair
        // in that chunk.
        level.getChunk(at.x, at.z).setStartForStructure(lair, start);
        start.placeInChunk(level, level.structureManager(), generator, level.random, start.getBoundingBox(), at);
        BlockPos centre = start.getBoundingBox().getCenter();
        // Removing the centre brick creates the one missing block the report must show, as
        // tower_bricks->air.
        level.removeBlock(centre, false);

        Path report = f.server.getServerDirectory().resolve("lair-audit.txt");
        f.server.getCommands().performPrefixedCommand(f.player.createCommandSourceStack(), "/elysiumcore lairaudit 1");
        // A player who is not an operator gets no report.
        assertFalse(Files.exists(report), "operators only");
        f.server.getPlayerList().op(f.player.getGameProfile());
        f.server.getCommands().performPrefixedCommand(f.player.createCommandSourceStack(), "/elysiumcore lairaudit 1 stop");
        // Ticks for up to 200 steps, until the stop argument halts the server once the audit
        // finishes.
        for (int i = 0; i < 200 && f.server.isRunning(); i++) f.server.tickServer();
        assertFalse(f.server.isRunning(), "stop halts the server when done");
        List<String> lines = Files.readAllLines(report);
        assertTrue(lines.get(0).startsWith("[lairaudit] auditing "));
        // Nothing floats: the lair's legs reach down under its bottom layer.
        assertTrue(lines.contains(String.format("[lairaudit] lair_audit @%d,70,%d (?): fluid=0 flora=0 snow=0 blocked=0 missing=1 replaced=0"
                + " floating=0 | ground -60..-60 (box y 70) wet 0%%", centre.getX(), centre.getZ())), String.join("\n", lines));
        // Each missing block gets an indented line with its position and the change from template
        // block to world block.
        assertTrue(lines.contains("    missing: " + centre.toShortString() + " elysiumcore:tower_bricks->air"));
        // A summary row per structure name gives the count of lairs and the totals.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("[lairaudit]   lair_audit       n=1  fluid 0")));
        assertEquals("[lairaudit] done", lines.get(lines.size() - 1));
        f.server.stopServer();
    }
}
