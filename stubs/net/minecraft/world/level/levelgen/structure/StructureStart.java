// Stand-in for Minecraft's StructureStart: one generated structure, its pieces and reference count; placed chunk by chunk, read from a save.
package net.minecraft.world.level.levelgen.structure;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public final class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), 0, new PiecesContainer(List.of()));

    @Nullable
    private final Structure structure;
    private final ChunkPos chunkPos;
    private int references;
    private final PiecesContainer pieces;

    public StructureStart(@Nullable Structure structure, ChunkPos chunkPos, int references, PiecesContainer pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.references = references;
        this.pieces = pieces;
    }

    /** The start its tag saved: "id" (INVALID for none), ChunkX/ChunkZ, references and the pieces' boxes; null for an unknown id. */
    @Nullable
    public static StructureStart loadStaticStart(StructurePieceSerializationContext context, CompoundTag tag, long seed) {
        String id = tag.getString("id");
        if ("INVALID".equals(id)) return INVALID_START;
        Structure structure = context.registryAccess().registryOrThrow(Registries.STRUCTURE).get(ResourceLocation.tryParse(id));
        if (structure == null) {
            LogUtils.getLogger().error("Unknown structure id: {}", id);
            return null;
        }
        List<StructurePiece> pieces = new ArrayList<>();
        ListTag children = tag.getList("Children", Tag.TAG_COMPOUND);
        for (int i = 0; i < children.size(); i++) {
            // Each saved piece becomes a box-only piece that places nothing, unlike Minecraft,
            // which rebuilds each piece by its saved type.
            pieces.add(new StructurePiece(children.getCompound(i)) {
            });
        }
        return new StructureStart(structure, new ChunkPos(tag.getInt("ChunkX"), tag.getInt("ChunkZ")), tag.getInt("references"),
                new PiecesContainer(pieces));
    }

    /** Places the pieces that reach into chunkBox, then the structure's afterPlace. */
    public void placeInChunk(WorldGenLevel level, StructureManager structures, ChunkGenerator generator, RandomSource random,
                             BoundingBox chunkBox, ChunkPos chunkPos) {
        List<StructurePiece> list = pieces.pieces();
        if (list.isEmpty()) return;
        BoundingBox first = list.get(0).getBoundingBox();
        BlockPos pivot = new BlockPos(first.getCenter().getX(), first.minY(), first.getCenter().getZ());
        for (StructurePiece piece : list) {
            if (piece.getBoundingBox().intersects(chunkBox)) piece.postProcess(level, structures, generator, random, chunkBox, chunkPos, pivot);
        }
        structure.afterPlace(level, structures, generator, random, chunkBox, chunkPos, pieces);
    }

    public boolean isValid() {
        return !pieces.isEmpty();
    }

    public BoundingBox getBoundingBox() {
        return pieces.calculateBoundingBox();
    }

    public ChunkPos getChunkPos() {
        return chunkPos;
    }

    public Structure getStructure() {
        return structure;
    }

    public List<StructurePiece> getPieces() {
        return pieces.pieces();
    }

    public void addReference() {
        references++;
    }

    public int getReferences() {
        return references;
    }
}
