/*
 * Wraps each StructurePiece.postProcess call made by StructureStart.placeInChunk in a condition,
 * so a piece builds only when CleanGround.yields returns false for the world-gen level, the
 * structure manager, this start's structure and that piece. When the wrapper returns false, that
 * one postProcess call is skipped and the other pieces are still tried.
 */
package com.landetec.core.mixin;

import com.landetec.core.worldgen.CleanGround;
import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Mixin merges these members into StructureStart, so the class is abstract and package-private
 * rather than used as a type of its own.
 */
@Mixin(StructureStart.class)
abstract class StructureStartMixin {

    /**
     * Places a piece only when CleanGround lets its structure build there, so a foreign piece
     * overlapping one of our boxes armed for this chunk is skipped.
     */
    @WrapWithCondition(method = "placeInChunk", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/levelgen/structure/StructurePiece;postProcess(Lnet/minecraft/world/level/WorldGenLevel;Lnet/minecraft/world/level/StructureManager;Lnet/minecraft/world/level/chunk/ChunkGenerator;Lnet/minecraft/util/RandomSource;Lnet/minecraft/world/level/levelgen/structure/BoundingBox;Lnet/minecraft/world/level/ChunkPos;Lnet/minecraft/core/BlockPos;)V"))
    private boolean elysium$cleanGroundPiece(StructurePiece piece, WorldGenLevel level, StructureManager structures,
            ChunkGenerator generator, RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
        // At runtime this code runs inside a StructureStart, so the cast through Object holds; a
        // true from yields skips the piece.
        return !CleanGround.yields(level, structures, ((StructureStart) (Object) this).getStructure(), piece);
    }
}
