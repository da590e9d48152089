package com.landetec.core.boss;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.Level;

/**
 * The Core Compass. Each use spends one charge and points the needle at the nearest wreckage that
 * nobody has found yet; charges come from the Core Resonator and from minion kills.
 */
public class CoreCompassItem extends Item {
    public static final int MAX_CHARGES = 8;
    /**
     * Key inside the stack's custom data component; a stack without custom data reads as 0
     * charges.
     */
    private static final String CHARGES = "CompassCharges";
    /** Search radius in chunks. */
    private static final int RADIUS = 100;

    public CoreCompassItem(Properties properties) {
        super(properties);
    }

    public static int charges(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? 0 : Mth.clamp(data.copyTag().getInt(CHARGES), 0, MAX_CHARGES);
    }

    /** Adds charges, clamped to 0..MAX_CHARGES; returns the amount actually gained. */
    public static int addCharges(ItemStack stack, int n) {
        int before = charges(stack);
        int after = Mth.clamp(before + n, 0, MAX_CHARGES);
        if (after != before) {
            // Other keys in the custom data are kept.
            CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            tag.putInt(CHARGES, after);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        return after - before;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The search and the charge are handled on the server; the client only reports success.
        if (!(level instanceof ServerLevel server)) return InteractionResultHolder.success(stack);
        if (charges(stack) <= 0) {
            player.displayClientMessage(Component.translatable("elysiumcore.core_compass.empty")
                    .withStyle(ChatFormatting.GRAY), true);
            return InteractionResultHolder.fail(stack);
        }
        // Passing true skips wreckage that already holds a reference (a woken beacon adds one, and so does a
        // search that finds it, so each charge reveals another wreck).
        BlockPos found = server.findNearestMapStructure(ModBlocks.WRECKAGE_TAG, player.blockPosition(), RADIUS, true);
        if (found == null) {
            // Nothing left to find: the old pointer goes and the charge is kept.
            stack.remove(DataComponents.LODESTONE_TRACKER);
            player.displayClientMessage(Component.translatable("elysiumcore.core_compass.none")
                    .withStyle(ChatFormatting.GRAY), true);
            return InteractionResultHolder.consume(stack);
        }
        addCharges(stack, -1);
        // The needle reads the target from the vanilla lodestone tracker component.
        stack.set(DataComponents.LODESTONE_TRACKER,
                new LodestoneTracker(Optional.of(GlobalPos.of(level.dimension(), found)), false));
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1f, 1.2f);
        return InteractionResultHolder.consume(stack);
    }
}
