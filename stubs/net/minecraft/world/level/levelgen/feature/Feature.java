// Stand-in for Minecraft's Feature: a kind of decoration placed during generation (none placed here).
package net.minecraft.world.level.levelgen.feature;

public abstract class Feature<FC> {
    public static final Feature<Void> FREEZE_TOP_LAYER = new Feature<>() {
    };
}
