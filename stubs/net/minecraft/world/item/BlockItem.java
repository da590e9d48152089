// Stand-in for Minecraft's BlockItem: the item that places a block.
package net.minecraft.world.item;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    @Override
    public Component getDescription() {
        return block.getName();
    }

    /**
     * Sets the block's default state at the clicked spot (undone when a player's BlockEvent.EntityPlaceEvent is
     * cancelled) and takes one item from the stack.
     */
    public InteractionResult place(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // Minecraft asks the block for its placement state from the context, but this stub always
        // places the default state.
        BlockState state = block.defaultBlockState();
        BlockState old = level.getBlockState(pos);
        if (!old.canBeReplaced(context) || !level.setBlock(pos, state, Block.UPDATE_ALL)) {
            return InteractionResult.FAIL;
        }
        if (context.getPlayer() != null && NeoForge.EVENT_BUS.post(
                new BlockEvent.EntityPlaceEvent(level, pos, context.getPlayer())).isCanceled()) {
            level.setBlock(pos, old, Block.UPDATE_ALL);
            return InteractionResult.FAIL;
        }
        block.setPlacedBy(level, pos, state, context.getPlayer(), context.getItemInHand());
        // Minecraft skips this shrink for players with instabuild, but this stub always takes one
        // item.
        context.getItemInHand().shrink(1);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
