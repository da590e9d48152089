// Stand-in for Create's KineticStats: the stress impact line of a kinetic block's item tooltip.
package com.simibubi.create.foundation.item;

import java.util.List;
import java.util.function.DoubleSupplier;

import javax.annotation.Nullable;

import com.simibubi.create.api.stress.BlockStressValues;
import com.simibubi.create.content.kinetics.base.KineticBlock;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class KineticStats implements TooltipModifier {
    private final Block block;

    private KineticStats(Block block) {
        this.block = block;
    }

    /** Stats for the item of a kinetic block; null for any other item. */
    @Nullable
    public static KineticStats create(Item item) {
        return item instanceof BlockItem && BuiltInRegistries.BLOCK.get(BuiltInRegistries.ITEM.getKey(item)) instanceof KineticBlock b
                ? new KineticStats(b) : null;
    }

    @Override
    public void modify(List<Component> tooltip) {
        DoubleSupplier impact = BlockStressValues.IMPACTS.get(block);
        if (impact != null)
            tooltip.add(Component.translatable("create.tooltip.stressImpact", impact.getAsDouble()).withStyle(ChatFormatting.GRAY));
    }
}
