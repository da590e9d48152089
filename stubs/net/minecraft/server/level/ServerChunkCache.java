// Stand-in for Minecraft's ServerChunkCache: a server level's chunks, their storage and generator.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.storage.ChunkSerializer;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    /** Every structure set of the data (the biomes that would sort them per level aren't known here). */
    private final ChunkGeneratorStructureState generatorState;
    private final RandomState randomState = new RandomState(new Climate.Sampler() {
    });
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    public final ChunkMap chunkMap = new ChunkMap();

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
        Registry<StructureSet> sets = level.registryAccess().registryOrThrow(Registries.STRUCTURE_SET);
        List<Holder<StructureSet>> holders = new ArrayList<>();
        sets.forEach(set -> holders.add(sets.wrapAsHolder(set)));
        this.generatorState = new ChunkGeneratorStructureState(holders);
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public ChunkGeneratorStructureState getGeneratorState() {
        return generatorState;
    }

    public RandomState randomState() {
        return randomState;
    }

    /**
     * The chunk; when first asked for it is read from the storage (ChunkSerializer) if it was saved, else generated
     * (its terrain, ChunkGenerator.fillFromNoise, then its decoration, applyBiomeDecoration); then ChunkEvent.Load fires.
     */
    public LevelChunk getChunk(int x, int z) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(x, z));
        if (chunk == null) {
            CompoundTag saved = chunkMap.read(new ChunkPos(x, z)).orElse(null);
            chunk = saved != null ? ChunkSerializer.read(level, new ChunkPos(x, z), saved) : new LevelChunk(level, new ChunkPos(x, z));
            chunks.put(ChunkPos.asLong(x, z), chunk);
            if (saved == null) {
                generator.fillFromNoise(chunk);
                generator.applyBiomeDecoration(level, chunk, level.structureManager());
            }
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, level));
        }
        return chunk;
    }

    public boolean hasChunk(int x, int z) {
        return chunks.containsKey(ChunkPos.asLong(x, z));
    }
}
