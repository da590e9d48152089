/*
 * Controls placement of the monument block item. On the server it refuses placement when the space
 * above can't be replaced or the team's monument still stands. Otherwise it places the block,
 * binds the new block entity to the placer's team, sets the top block above, announces the
 * placement and syncs stages. Placements without a server player fall back to plain BlockItem
 * behaviour. standing checks the live world rather than only the stored position, so once the
 * monument's block entity is gone or belongs to another team, the team can place again.
 */
package com.landetec.core.monument;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;

/** Placement rules for the monument: one per team, and it needs free space above for its top. */
public class MonumentItem extends BlockItem {
    /**
     * Adds no state of its own; the block and properties go straight to BlockItem.
     */
    public MonumentItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        // Without a server player, for example on the client or with no player at all, the team
        // checks are skipped.
        if (!(context.getPlayer() instanceof ServerPlayer player)) {
            return super.place(context);
        }
        MonumentData.Team team = MonumentData.get(player.server).of(player.getUUID());
        // The top part takes the block directly above the placement position.
        BlockPos above = context.getClickedPos().above();
        // Room is checked first, so a team with a standing monument and no room sees the no_room
        // message.
        if (!player.level().getBlockState(above).canBeReplaced(context)) {
            player.displayClientMessage(
                    Component.translatable("elysiumcore.monument.no_room").withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        // A stored position alone does not block placement; the monument must still be standing
        // there.
        if (standing(player, team)) {
            BlockPos at = team.pos();
            player.displayClientMessage(
                    Component.translatable(
                    "elysiumcore.monument.already", at.getX(), at.getY(), at.getZ()).withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        // Binding happens only if placement went through and a monument block entity now exists at
        // the position.
        InteractionResult result = super.place(context);
        if (!result.consumesAction()
                || !(player.level().getBlockEntity(context.getClickedPos()) instanceof MonumentBlock.Entity be)) {
            return result;
        }
        // player.level() is a ServerLevel here because the player is a ServerPlayer.
        be.adopt(team, (ServerLevel) player.level(), context.getClickedPos());
        // The top is set after binding; UPDATE_ALL notifies neighbours and clients.
        player.level()
                .setBlock(above, Monuments.MONUMENT_TOP.get().defaultBlockState(), Block.UPDATE_ALL);
        MonumentActions.announce(
                player.server,
                team,
                Component.translatable("elysiumcore.monument.placed", player.getDisplayName()));
        MonumentStages.sync(player.server, team);
        return result;
    }

    /** Whether the team's monument still stands: its dimension exists and the block entity at the stored position belongs to the team. */
    static boolean standing(ServerPlayer player, MonumentData.Team team) {
        if (team.pos() == null || team.dimension() == null) {
            return false;
        }
        // Returns null for a dimension the server does not have.
        ServerLevel level = player.server.getLevel(team.dimension());
        if (level == null) {
            return false;
        }
        // A monument block entity bound to a different team at the stored position does not count.
        return level.getBlockEntity(team.pos()) instanceof MonumentBlock.Entity be && team.id.equals(be.team());
    }

    @Override
    public void appendHoverText(
            ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Three fixed tooltip lines, the same for every stack.
        tooltip.add(Component.translatable("elysiumcore.monument.tip1").withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.translatable("elysiumcore.monument.tip2").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("elysiumcore.monument.tip3").withStyle(ChatFormatting.DARK_GRAY));
    }
}
