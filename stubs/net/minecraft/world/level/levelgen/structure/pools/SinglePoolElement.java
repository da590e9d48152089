// Stand-in for Minecraft's SinglePoolElement: a pool element made of one structure template.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.datafixers.util.Either;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class SinglePoolElement extends StructurePoolElement {
    protected final Either<ResourceLocation, StructureTemplate> template;

    public SinglePoolElement(Either<ResourceLocation, StructureTemplate> template) {
        this.template = template;
    }

    @Override
    public BoundingBox getBoundingBox(StructureTemplateManager templates, BlockPos pos, Rotation rotation) {
        StructureTemplate t = template.map(templates::getOrCreate, x -> x);
        return t.getBoundingBox(new StructurePlaceSettings().setRotation(rotation), pos);
    }

    @Override
    public boolean place(StructureTemplateManager templates, WorldGenLevel level, BlockPos pos, BlockPos pivot, Rotation rotation,
                         BoundingBox box, RandomSource random) {
        // Places the template with its rotation and box only, with no processors, jigsaw
        // replacement or data-marker handling, which Minecraft's single element applies.
        return template.map(templates::getOrCreate, x -> x)
                .placeInWorld(level, pos, pivot, new StructurePlaceSettings().setRotation(rotation).setBoundingBox(box), random, 18);
    }
}
