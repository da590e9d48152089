// Stand-in for Minecraft's Structure: a structure kind's settings, where it may generate and its start made there.
package net.minecraft.world.level.levelgen.structure;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class Structure {
    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    /**
     * The settings field of a structure codec. The biomes, spawn overrides and terrain settings are
     * registry references this codec can't resolve, so it keeps none of them.
     */
    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> settingsCodec(RecordCodecBuilder.Instance<S> instance) {
        MapCodec<StructureSettings> codec = new MapCodec<>() {
            @Override
            public StructureSettings decode(JsonObject object) {
                return new StructureSettings();
            }

            @Override
            public void encode(StructureSettings value, JsonObject into) {
            }
        };
        return codec.forGetter(s -> s.settings);
    }

    public abstract StructureType<?> type();

    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    /** The start made in the chunk at the generation point found (when its biome passes), or INVALID_START. */
    public StructureStart generate(RegistryAccess registryAccess, ChunkGenerator generator, BiomeSource biomeSource, RandomState randomState,
                                   StructureTemplateManager templates, long seed, ChunkPos chunkPos, int references,
                                   LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {
        // The random is seeded from seed XOR the packed chunk position, unlike Minecraft, which
        // seeds a large-feature random from seed and chunk coordinates, so rolls differ from the
        // game's.
        GenerationContext context = new GenerationContext(generator, biomeSource, randomState, templates,
                RandomSource.create(seed ^ chunkPos.toLong()), chunkPos, heightAccessor, validBiome);
        Optional<GenerationStub> stub = findGenerationPoint(context).filter(s -> validBiome.test(biomeSource.getNoiseBiome(
                QuartPos.fromBlock(s.position().getX()), QuartPos.fromBlock(s.position().getY()), QuartPos.fromBlock(s.position().getZ()),
                randomState.sampler())));
        if (stub.isEmpty()) return StructureStart.INVALID_START;
        StructureStart start = new StructureStart(this, chunkPos, references, stub.get().getPiecesBuilder().build());
        return start.isValid() ? start : StructureStart.INVALID_START;
    }

    /** Runs after the structure's pieces were placed in a chunk. */
    public void afterPlace(WorldGenLevel level, StructureManager structures, ChunkGenerator generator, RandomSource random,
                           BoundingBox chunkBox, ChunkPos chunkPos, PiecesContainer pieces) {
    }

    public record StructureSettings() {
    }

    public record GenerationContext(ChunkGenerator chunkGenerator, BiomeSource biomeSource, RandomState randomState,
                                    StructureTemplateManager structureTemplateManager, RandomSource random, ChunkPos chunkPos,
                                    LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {
    }

    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
        public StructurePiecesBuilder getPiecesBuilder() {
            StructurePiecesBuilder builder = new StructurePiecesBuilder();
            generator.accept(builder);
            return builder;
        }
    }
}
