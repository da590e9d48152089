package com.landetec.core.synth;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The Synthesis Codex: using it opens the codex screen on the client. */
public class SynthesisCodexItem extends Item {
    /**
     * Opens the screen. The client sets it at start; until then, and on a dedicated server, it
     * does nothing, so this class never names the client-only screen.
     */
    public static Runnable openScreen = () -> {};

    public SynthesisCodexItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide) openScreen.run();
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }
}
