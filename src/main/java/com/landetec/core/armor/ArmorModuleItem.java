package com.landetec.core.armor;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * The item form of an {@link ArmorModule}. Its tooltip lists what the module
 * does, the piece it fits and its age, how it is used (if not passive), and its
 * matter cost per {@linkplain ArmorModule#unit unit}.
 */
public class ArmorModuleItem extends Item {
    /**
     * Each item is bound to one module for life; ModArmor registers exactly one per module.
     */
    public final ArmorModule module;

    public ArmorModuleItem(ArmorModule module, Properties properties) {
        super(properties);
        this.module = module;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Lines, top to bottom: description (gray), piece + age (dark aqua),
        // use (gold, non-passive only), cost (light purple), how-to (dark gray).
        tooltip.add(Component.translatable("elysiumcore.module." + module.id + ".desc").withStyle(ChatFormatting.GRAY));

        // The piece name comes from the slot's name, so FEET reads
        // "elysiumcore.module.piece.feet"; the age goes in as a second argument.
        tooltip.add(
                Component.translatable("elysiumcore.module.piece",
                        Component.translatable("elysiumcore.module.piece." + module.slot.getName()),
                        ModuleHints.roman(module.age)
                ).withStyle(ChatFormatting.DARK_AQUA)
        );

        // Only modules with an active trigger get a use line.
        if (module.use != ArmorModule.Use.PASSIVE) {
            tooltip.add(
                    Component.translatable("elysiumcore.module.use." + module.use.key()).withStyle(ChatFormatting.GOLD)
            );
        }

        // Number and unit go in as arguments so each locale can order them.
        tooltip.add(
                Component.translatable(
                        "elysiumcore.module.cost",
                        fmt(module.cost),
                        Component.translatable("elysiumcore.module.unit." + module.unit.key())
                ).withStyle(ChatFormatting.LIGHT_PURPLE)
        );

        tooltip.add(Component.translatable("elysiumcore.module.how").withStyle(ChatFormatting.DARK_GRAY));
    }

    /** 2 stays "2", 1.5 stays "1.5" — no ".0" on the clean numbers. */
    public static String fmt(float mb) {
        // The int cast truncates, so equality holds only for whole values. For example, 250f gives
        // "250", and 0.5f casts to 0, fails the check and prints "0.5".
        return mb == (int) mb ? String.valueOf((int) mb) : String.valueOf(mb);
    }
}
