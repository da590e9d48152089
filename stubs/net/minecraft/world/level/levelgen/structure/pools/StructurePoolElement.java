// Stand-in for Minecraft's StructurePoolElement: one piece a template pool can give.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class StructurePoolElement {
    /** Reads a minecraft:single_pool_element (its template by "location") or the minecraft:empty_pool_element; no others here. */
    public static final Codec<StructurePoolElement> CODEC = Codec.of(j -> switch (j.getAsJsonObject().get("element_type").getAsString()) {
        case "minecraft:single_pool_element" ->
                new SinglePoolElement(Either.left(ResourceLocation.parse(j.getAsJsonObject().get("location").getAsString())));
        case "minecraft:empty_pool_element" -> EmptyPoolElement.INSTANCE;
        default -> throw new IllegalArgumentException("Unsupported pool element " + j);
    }, e -> {
        throw new UnsupportedOperationException("Pool elements are not written here");
    });

    public abstract BoundingBox getBoundingBox(StructureTemplateManager templates, BlockPos pos, Rotation rotation);

    /** Places the element at pos, turned about pivot, only inside box; true when placed. */
    public abstract boolean place(StructureTemplateManager templates, WorldGenLevel level, BlockPos pos, BlockPos pivot, Rotation rotation,
                                  BoundingBox box, RandomSource random);

    public int getGroundLevelDelta() {
        return 1;
    }
}
