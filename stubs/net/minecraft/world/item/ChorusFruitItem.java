// Stand-in for Minecraft's ChorusFruitItem: eaten (at once here), it teleports the eater up to 8 blocks away, after EntityTeleportEvent.ChorusFruit.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;

public class ChorusFruitItem extends Item {
    public ChorusFruitItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide) return InteractionResultHolder.consume(stack);
        if (!NeoForge.EVENT_BUS.post(new EntityTeleportEvent.ChorusFruit(player)).isCanceled()) {
            // Minecraft tries up to 16 checked spots that also vary in height. This stub makes one
            // unchecked jump at the same height.
            player.teleportTo(player.getX() + (player.getRandom().nextDouble() - 0.5) * 16.0, player.getY(),
                    player.getZ() + (player.getRandom().nextDouble() - 0.5) * 16.0);
        }
        if (!player.getAbilities().instabuild) stack.shrink(1);
        return InteractionResultHolder.consume(stack);
    }
}
