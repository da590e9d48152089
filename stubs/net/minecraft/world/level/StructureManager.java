// Stand-in for Minecraft's StructureManager: finds a level's structure starts through its chunks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final LevelReader level;

    public StructureManager(LevelReader level) {
        this.level = level;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    /** The valid starts of matching structures that reach the chunk. */
    public List<StructureStart> startsForStructure(ChunkPos pos, Predicate<Structure> test) {
        // The result is a mutable ArrayList, whereas Minecraft's StructureManager returns an
        // immutable list.
        List<StructureStart> out = new ArrayList<>();
        for (Map.Entry<Structure, LongSet> e : level.getChunk(pos.x, pos.z).getAllReferences().entrySet()) {
            if (!test.test(e.getKey())) continue;
            for (long packed : e.getValue()) {
                ChunkPos from = new ChunkPos(packed);
                StructureStart start = level.getChunk(from.x, from.z).getStartForStructure(e.getKey());
                if (start != null && start.isValid()) out.add(start);
            }
        }
        return out;
    }

    /** The start of a matching structure with a piece holding pos, or INVALID_START. */
    public StructureStart getStructureWithPieceAt(BlockPos pos, Predicate<Holder<Structure>> test) {
        Registry<Structure> registry = registryAccess().registryOrThrow(Registries.STRUCTURE);
        for (StructureStart start : startsForStructure(new ChunkPos(pos), s -> test.test(registry.wrapAsHolder(s)))) {
            for (StructurePiece piece : start.getPieces()) {
                if (piece.getBoundingBox().isInside(pos)) return start;
            }
        }
        return StructureStart.INVALID_START;
    }
}
