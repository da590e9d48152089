// Stand-in for Minecraft's Fluid: a fluid type such as water, with its bucket and block.
package net.minecraft.world.level.material;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Fluid {
    private final FluidState defaultFluidState = new FluidState(this);

    public final FluidState defaultFluidState() {
        return defaultFluidState;
    }

    /** The filled bucket of this fluid; air for none. */
    public Item getBucket() {
        return Items.AIR;
    }

    /** The block that stands for the fluid's state in the world; air for none. */
    protected BlockState createLegacyState(FluidState state) {
        return Blocks.AIR.defaultBlockState();
    }
}
