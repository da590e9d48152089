/*
 * Item that carries a numeric tier and lists it in its tooltip, with a second hint line chosen by
 * that tier.
 */
package com.landetec.core.armor;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** A socket item of a given tier; the tier is shown in its tooltip. */
public class ModuleSocketItem extends Item {

    /**
     * Fixed at construction and passed as the argument of the slot tooltip line.
     */
    public final int tier;

    public ModuleSocketItem(int tier, Properties properties) {
        super(properties);
        this.tier = tier;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("elysiumcore.socket.slot", tier).withStyle(ChatFormatting.GOLD));
        // Tiers 4 and up get the apex text: tier 3 shows the how-to key, and tier 4 shows the apex
        // key.
        tooltip.add(Component.translatable(tier >= 4
                ? "elysiumcore.socket.apex" : "elysiumcore.socket.how").withStyle(ChatFormatting.GRAY));
    }
}
