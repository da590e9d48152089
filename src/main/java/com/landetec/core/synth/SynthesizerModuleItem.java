/*
 * Upgrade item for the synthesizer's module slots, carrying a fixed Kind whose lowercase name
 * builds its tooltip translation keys.
 */
package com.landetec.core.synth;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** Core Synthesizer upgrade that goes into one of its module slots. */
public class SynthesizerModuleItem extends Item {
    public enum Kind {
        SPEED,
        ECONOMY,
        PARALLEL;

        /**
         * Example: PARALLEL gives "parallel", hence the key elysiumcore.module.parallel.effect.
         */
        public String key() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Fixed per registered item instance, so each Kind needs its own item.
     */
    public final Kind kind;

    public SynthesizerModuleItem(Kind kind, Item.Properties properties) {
        super(properties);
        this.kind = kind;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("elysiumcore.module." + kind.key() + ".effect").withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("elysiumcore.module." + kind.key() + ".cost").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("elysiumcore.module.how").withStyle(ChatFormatting.DARK_GRAY));
    }
}
