/*
 * Lets CleanGround veto a feature placement. Before ConfiguredFeature.place runs, the feature and
 * its origin go to CleanGround.blocks, and a true answer cancels the call.
 */
package com.landetec.core.mixin;

import com.landetec.core.worldgen.CleanGround;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ConfiguredFeature.class)
abstract class ConfiguredFeatureMixin {

    @Inject(method = "place", at = @At("HEAD"), cancellable = true)
    private void elysium$keepOut(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin,
            CallbackInfoReturnable<Boolean> cir) {
        if (CleanGround.blocks(((ConfiguredFeature<?, ?>) (Object) this).feature(), origin)) {
            // The cancelled call returns false, the same result place gives when a feature placed
            // nothing.
            cir.setReturnValue(false);
        }
    }
}
