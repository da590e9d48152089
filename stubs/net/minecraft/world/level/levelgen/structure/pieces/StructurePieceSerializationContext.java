// Stand-in for Minecraft's StructurePieceSerializationContext: what reading saved structure pieces needs.
package net.minecraft.world.level.levelgen.structure.pieces;

public record StructurePieceSerializationContext() {
}
