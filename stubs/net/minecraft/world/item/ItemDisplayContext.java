// Stand-in for Minecraft's ItemDisplayContext: where an item is shown (on the ground, in a fixed frame ...).
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE, FIXED, GROUND
}
