/*
 * Rewrites saved chunk data so that structures stored under elysiumcore:ilya_pylon load as
 * elysiumcore:galvan_pylon. Both injections run at HEAD, so the tag is already edited when the
 * game's own method reads it. Structure starts move to the new key with their inner id rewritten,
 * and structure references move unchanged.
 */
package com.landetec.core.mixin;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.storage.ChunkSerializer;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChunkSerializer.class)
public abstract class ChunkSerializerMixin {

    private static final String OLD = "elysiumcore:ilya_pylon";
    private static final String NEW = "elysiumcore:galvan_pylon";

    /**
     * If both keys exist, the old entry is dropped and the existing new entry wins. The inner "id"
     * is rewritten only when present.
     */
    private static void elysiumcore$rename(CompoundTag structures) {
        if (!structures.contains(OLD)) {
            return;
        }
        CompoundTag start = structures.getCompound(OLD).copy();
        structures.remove(OLD);
        if (start.contains("id")) {
            start.putString("id", NEW);
        }
        if (!structures.contains(NEW)) {
            structures.put(NEW, start);
        }
    }

    // При загрузке чанка старый id пилона заменяется новым — и в стартах структур, и в ссылках.
    @Inject(method = "unpackStructureStart", at = @At("HEAD"))
    private static void elysiumcore$renameStarts(StructurePieceSerializationContext context, CompoundTag tag, long seed,
            CallbackInfoReturnable<?> cir) {
        elysiumcore$rename(tag.getCompound("starts"));
    }

    @Inject(method = "unpackStructureReferences", at = @At("HEAD"))
    private static void elysiumcore$renameReferences(RegistryAccess registryAccess, ChunkPos pos, CompoundTag tag,
            CallbackInfoReturnable<?> cir) {
        // Reference values are moved as a generic Tag, whatever their stored type, under the same
        // keep-existing rule as starts.
        CompoundTag references = tag.getCompound("References");
        if (!references.contains(OLD)) {
            return;
        }
        Tag refs = references.get(OLD);
        references.remove(OLD);
        if (!references.contains(NEW)) {
            references.put(NEW, refs);
        }
    }
}
