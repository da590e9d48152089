/*
 * Cancels block breaking, block placing and bucket use inside a lair for anyone not in creative
 * mode, and removes lair positions from the blocks an explosion would destroy. Each handler asks
 * LairRules.inLair about the event's position. Cancelled player actions show a grey action-bar
 * message through tell.
 */
package com.landetec.core.watcher;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * Keeps lairs intact: players outside creative mode cannot break, place or use
 * buckets inside one, and explosions spare its blocks.
 */
@EventBusSubscriber(modid = "elysiumcore")
public final class LairProtection {

    private LairProtection() { }

    @SubscribeEvent
    static void onBreak(BlockEvent.BreakEvent event) {
        // Creative players skip the lair lookup entirely.
        if (event.getPlayer().isCreative()) return;
        if (LairRules.inLair(event.getPlayer().level(), event.getPos())) {
            event.setCanceled(true);
            tell(event.getPlayer());
        }
    }

    @SubscribeEvent
    static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Only creative players are exempt; placements by non-player entities are still cancelled,
        // just without a message.
        if (event.getEntity() instanceof Player player && player.isCreative()) return;
        // The event gives a LevelAccessor, so a placement in one that is not a Level is not
        // checked.
        if (event.getLevel() instanceof Level level
                && LairRules.inLair(level, event.getPos())) {
            event.setCanceled(true);
            if (event.getEntity() instanceof Player player) tell(player);
        }
    }

    /** Buckets cannot be used on blocks inside a lair. */
    @SubscribeEvent
    static void onBucket(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity().isCreative()) return;
        // Any BucketItem, full or empty, is blocked, and only when the clicked block lies inside a
        // lair.
        if (!(event.getItemStack().getItem() instanceof BucketItem)) return;
        if (LairRules.inLair(event.getLevel(), event.getPos())) {
            event.setCanceled(true);
            tell(event.getEntity());
        }
    }

    /** Explosions leave blocks inside a lair untouched. */
    @SubscribeEvent
    static void onExplosion(ExplosionEvent.Detonate event) {
        // Filtering the list in place spares only lair blocks; every other block in the blast is
        // still destroyed.
        event.getAffectedBlocks().removeIf(pos -> LairRules.inLair(event.getLevel(), pos));
    }

    private static void tell(Player player) {
        // Passing true sends the text to the action bar rather than chat.
        player.displayClientMessage(
                Component.translatable("elysiumcore.lair.protected").withStyle(ChatFormatting.GRAY), true);
    }
}
