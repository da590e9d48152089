// Stand-in for Minecraft's ChunkAccess: a chunk's position, structure starts and references.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public abstract class ChunkAccess {
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor levelHeightAccessor;
    private final Map<Structure, StructureStart> structureStarts = new HashMap<>();
    private final Map<Structure, LongSet> structuresRefences = new HashMap<>();
    private boolean unsaved;

    protected ChunkAccess(ChunkPos chunkPos, LevelHeightAccessor levelHeightAccessor) {
        this.chunkPos = chunkPos;
        this.levelHeightAccessor = levelHeightAccessor;
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    public abstract LevelChunkSection[] getSections();

    /** The section y (block y / 16) of the section at this index, counted from the bottom. */
    public int getSectionYFromSectionIndex(int index) {
        return (levelHeightAccessor.getMinBuildHeight() >> 4) + index;
    }

    @Nullable
    public StructureStart getStartForStructure(Structure structure) {
        return structureStarts.get(structure);
    }

    public void setStartForStructure(Structure structure, StructureStart start) {
        structureStarts.put(structure, start);
        unsaved = true;
    }

    public Map<Structure, StructureStart> getAllStarts() {
        // Returns the live map, so changes made through it skip the unsaved flag; Minecraft
        // returns an unmodifiable view.
        return structureStarts;
    }

    /** Notes that a structure started in the chunk with this packed position reaches this chunk. */
    public void addReferenceForStructure(Structure structure, long startChunk) {
        structuresRefences.computeIfAbsent(structure, s -> new LongOpenHashSet()).add(startChunk);
        unsaved = true;
    }

    public Map<Structure, LongSet> getAllReferences() {
        // Also the live map here; Minecraft wraps it as unmodifiable.
        return structuresRefences;
    }

    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }

    public boolean isUnsaved() {
        return unsaved;
    }
}
