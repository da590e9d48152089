package com.landetec.core.watcher;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A lair's doorway block; it is registered without occlusion or collision, so it can be walked through. */
public class LairDoor extends Block {
    public LairDoor(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
