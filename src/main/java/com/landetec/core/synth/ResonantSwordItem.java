/*
 * Sword item that only supplies its tooltip; ResonantGear checks for it in the main hand to queue
 * echo hits.
 */
package com.landetec.core.synth;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;

/** The resonant sword. Its echo strikes are handled in {@link ResonantGear}. */
public class ResonantSwordItem extends SwordItem {

    public ResonantSwordItem(Tier tier, Properties properties) {
        super(tier, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Passing false leaves out the armor set-bonus lines; the charge lines still show.
        ResonantGear.tooltip(stack, "elysiumcore.resonant.sword", false, tooltip);
    }
}
