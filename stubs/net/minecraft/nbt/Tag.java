// Stand-in for Minecraft's NBT Tag: one value of a saved tree.
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}
