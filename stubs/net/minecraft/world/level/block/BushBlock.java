// Stand-in for Minecraft's BushBlock: small plants such as grass and flowers.
package net.minecraft.world.level.block;

public class BushBlock extends Block {
    public BushBlock(Properties properties) {
        super(properties);
    }
}
