/*
 * Brackets each ChunkGenerator.applyBiomeDecoration call for one chunk with two CleanGround calls.
 * begin runs at method entry and is given the generator, the chunk and the structure manager. end
 * runs when the method returns normally.
 */
package com.landetec.core.mixin;

import com.landetec.core.worldgen.CleanGround;

import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ChunkGenerator.class)
abstract class ChunkGeneratorMixin {

    @Inject(method = "applyBiomeDecoration", at = @At("HEAD"))
    private void elysium$cleanGroundBegin(WorldGenLevel level, ChunkAccess chunk,
            StructureManager structures, CallbackInfo ci) {
        CleanGround.begin((ChunkGenerator) (Object) this, chunk, structures);
    }

    @Inject(method = "applyBiomeDecoration", at = @At("RETURN"))
    private void elysium$cleanGroundEnd(WorldGenLevel level, ChunkAccess chunk,
            StructureManager structures, CallbackInfo ci) {
        CleanGround.end();
    }
}
