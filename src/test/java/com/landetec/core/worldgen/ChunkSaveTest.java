/*
 * Writes hand-built chunk NBT that carries the old ilya_pylon structure id straight to the chunk
 * map, loads the chunks back, and checks that their structure start and references resolve to
 * galvan_pylon. chunk() and start() build the minimal saved layout. Chunk (4, 0) holds both ids,
 * to show that the saved galvan entry is kept over the renamed one.
 */
package com.landetec.core.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.neoforged.fml.loading.MixinLaunch;

import org.junit.jupiter.api.Test;

class ChunkSaveTest {
    static final String OLD = "elysiumcore:ilya_pylon", NEW = "elysiumcore:galvan_pylon";

    /** ChunkSerializerMixin: a saved ilya_pylon start and references load as galvan_pylon; saved galvan entries win. */
    @Test
    void ilyaPylonLoadsAsGalvanPylon() throws Throwable {
        // load is run by name through MixinLaunch rather than called directly from the test.
        MixinLaunch.run(ChunkSaveTest.class, "load");
    }

    static void load() {
        GameTestServer server = GameTestServer.create();
        try {
            ServerLevel level = server.overworld();
            Structure galvan = level.registryAccess().registryOrThrow(Registries.STRUCTURE).get(ResourceLocation.parse(NEW));
            // Chunk (3, 0) holds only the old id, with its start in chunk 3.
            level.getChunkSource().chunkMap.write(new ChunkPos(3, 0), chunk(OLD, 3));
            CompoundTag both = chunk(OLD, 3);
            both.getCompound("structures").getCompound("starts").put(NEW, start(NEW, 4));
            both.getCompound("structures").getCompound("References").putLongArray(NEW, new long[] {ChunkPos.asLong(4, 0)});
            // Chunk (4, 0) holds the old id's start in chunk 3, plus a galvan start and reference
            // in chunk 4.
            level.getChunkSource().chunkMap.write(new ChunkPos(4, 0), both);

            LevelChunk renamed = level.getChunk(3, 0), kept = level.getChunk(4, 0);
            assertEquals(new ChunkPos(3, 0), renamed.getStartForStructure(galvan).getChunkPos());
            assertEquals(Set.of(ChunkPos.asLong(3, 0)), renamed.getAllReferences().get(galvan));
            // A galvan start at (4, 0) and a reference set of only chunk 4 show that the saved
            // galvan entries won, since the renamed old entry points at chunk 3.
            assertEquals(new ChunkPos(4, 0), kept.getStartForStructure(galvan).getChunkPos());
            assertEquals(Set.of(ChunkPos.asLong(4, 0)), kept.getAllReferences().get(galvan));
        } finally {
            server.stopServer();
        }
    }

    /** A saved chunk whose "structures" hold the start of id made in chunk (x, 0) and a reference to it. */
    static CompoundTag chunk(String id, int x) {
        // Layout: structures, then starts, then id, then the start tag; and structures, then
        // References, then id, then one packed chunk position.
        CompoundTag starts = new CompoundTag(), references = new CompoundTag(), structures = new CompoundTag(), chunk = new CompoundTag();
        starts.put(id, start(id, x));
        references.putLongArray(id, new long[] {ChunkPos.asLong(x, 0)});
        structures.put("starts", starts);
        structures.put("References", references);
        chunk.put("structures", structures);
        return chunk;
    }

    static CompoundTag start(String id, int x) {
        CompoundTag piece = new CompoundTag(), start = new CompoundTag();
        // A one-block box at (x·16, 70, 0) with equal min and max corners; for x = 3 it is {48,
        // 70, 0, 48, 70, 0}.
        piece.putIntArray("BB", new int[] {x * 16, 70, 0, x * 16, 70, 0});
        ListTag children = new ListTag();
        children.add(piece);
        start.putString("id", id);
        start.putInt("ChunkX", x);
        start.putInt("ChunkZ", 0);
        start.put("Children", children);
        return start;
    }
}
