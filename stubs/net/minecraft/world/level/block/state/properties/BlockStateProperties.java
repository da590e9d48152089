// Stand-in for Minecraft's BlockStateProperties: block-state properties shared by vanilla blocks.
package net.minecraft.world.level.block.state.properties;

public final class BlockStateProperties {
    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    private BlockStateProperties() {
    }
}
