// Stand-in for Minecraft's ChunkSerializer: reads a saved chunk (its structure starts and references).
package net.minecraft.world.level.chunk.storage;

import java.util.HashMap;
import java.util.Map;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public class ChunkSerializer {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** The chunk at pos as its tag saved it: the "structures" starts and references (blocks stay in the level here). */
    public static LevelChunk read(ServerLevel level, ChunkPos pos, CompoundTag tag) {
        // This stub always builds a LevelChunk at the given pos and reads only the "structures"
        // tag. The game reads into a ProtoChunk and wraps a LevelChunk only for full chunks.
        LevelChunk chunk = new LevelChunk(level, pos);
        CompoundTag structures = tag.getCompound("structures");
        unpackStructureStart(StructurePieceSerializationContext.fromLevel(level), structures, level.getSeed()).forEach(chunk::setStartForStructure);
        unpackStructureReferences(level.registryAccess(), pos, structures)
                .forEach((structure, refs) -> refs.forEach(ref -> chunk.addReferenceForStructure(structure, ref)));
        chunk.setUnsaved(false);
        return chunk;
    }

    private static Map<Structure, StructureStart> unpackStructureStart(StructurePieceSerializationContext context, CompoundTag tag, long seed) {
        Map<Structure, StructureStart> starts = new HashMap<>();
        Registry<Structure> registry = context.registryAccess().registryOrThrow(Registries.STRUCTURE);
        CompoundTag saved = tag.getCompound("starts");
        for (String key : saved.getAllKeys()) {
            Structure structure = registry.get(ResourceLocation.tryParse(key));
            if (structure == null) {
                LOGGER.error("Unknown structure start: {}", key);
                continue;
            }
            StructureStart start = StructureStart.loadStaticStart(context, saved.getCompound(key), seed);
            if (start != null) starts.put(structure, start);
        }
        return starts;
    }

    /** The chunks (packed) whose starts reach this one, by structure; those more than 8 chunks away are dropped. */
    private static Map<Structure, LongSet> unpackStructureReferences(RegistryAccess registryAccess, ChunkPos pos, CompoundTag tag) {
        Map<Structure, LongSet> references = new HashMap<>();
        Registry<Structure> registry = registryAccess.registryOrThrow(Registries.STRUCTURE);
        CompoundTag saved = tag.getCompound("References");
        for (String key : saved.getAllKeys()) {
            Structure structure = registry.get(ResourceLocation.tryParse(key));
            if (structure == null) {
                LOGGER.warn("Found reference to unknown structure '{}' in chunk {}, discarding", key, pos);
                continue;
            }
            LongSet set = new LongOpenHashSet();
            for (long ref : saved.getLongArray(key)) {
                ChunkPos from = new ChunkPos(ref);
                if (Math.max(Math.abs(from.x - pos.x), Math.abs(from.z - pos.z)) <= 8) set.add(ref);
                else LOGGER.warn("Found invalid structure reference [ {} @ {} ] for chunk {}.", key, from, pos);
            }
            references.put(structure, set);
        }
        return references;
    }
}
