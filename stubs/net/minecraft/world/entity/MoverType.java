// Stand-in for Minecraft's MoverType: what moves an entity (here only the entity's own motion).
package net.minecraft.world.entity;

public enum MoverType {
    SELF
}
