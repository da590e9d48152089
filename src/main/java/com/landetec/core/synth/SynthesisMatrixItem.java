/*
 * Item that stores one recorded target item id and a mastery XP counter in the stack's custom
 * data, with static helpers that read and write both. XP maps to levels 0–4 through fixed
 * thresholds, and a level maps to matter and craft-time multipliers. Main-hand use with a sample
 * in the offhand records that sample if it has a SynthesisCost and SynthesisKnowledge says the
 * player knows it; sneak-use wipes the record and its mastery. The tooltip shows the recipe, the
 * mastery progress and the current bonuses.
 */
package com.landetec.core.synth;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * Synthesis matrix. Records one item as {@code Record} custom data and gains mastery
 * ({@code Mastery}) with use; higher mastery lowers matter cost and craft time.
 */
public class SynthesisMatrixItem extends Item {
    /**
     * Key names inside the CUSTOM_DATA tag; stacks saved with them depend on these exact strings.
     */
    private static final String RECORD = "Record";
    private static final String MASTERY = "Mastery";

    /** Mastery XP needed to reach levels I–V. */
    public static final int[] LEVELS = {0, 200, 800, 2500, 8000};
    /** Craft-time multiplier per level: V crafts in half the base time. */
    private static final float[] TIME = {1.0F, 0.85F, 0.7F, 0.6F, 0.5F};
    /**
     * Indexed by level 0–4 through roman().
     */
    private static final String[] ROMAN = {"I", "II", "III", "IV", "V"};

    public SynthesisMatrixItem(Item.Properties properties) {
        super(properties);
    }

    // ---- record + mastery ------------------------------------------------------------------

    /** The recorded item, or null for a blank matrix / one whose record no longer resolves. */
    @Nullable
    public static Item recorded(ItemStack stack) {
        // Stacks of any other item are never treated as recorded.
        if (!(stack.getItem() instanceof SynthesisMatrixItem)) return null;
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return null;
        // A missing or unparsable Record gives null here.
        ResourceLocation id = ResourceLocation.tryParse(data.copyTag().getString(RECORD));
        if (id == null) return null;
        Item item = BuiltInRegistries.ITEM.get(id);
        // The item registry returns air for unknown ids, so a record naming a removed item reads
        // as blank.
        return item == Items.AIR ? null : item;
    }

    /** Record an item (null wipes). Re-recording a different item restarts mastery. */
    public static void record(ItemStack stack, @Nullable Item item) {
        // Read before editing so the old and new items can be compared below.
        Item before = recorded(stack);
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (item == null) {
            tag.remove(RECORD);
        } else {
            tag.putString(RECORD, BuiltInRegistries.ITEM.getKey(item).toString());
        }
        // Identity compare: recording the same item again keeps its mastery, while wiping or
        // swapping removes it.
        if (item != before) tag.remove(MASTERY); // wiped or swapped: the old know-how resets
        // With no keys left the component is removed entirely, so a wiped matrix matches a
        // never-used one.
        if (tag.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    /** The recipe for an item, or null when no {@code SynthesisCost} exists. */
    @Nullable
    public static SynthesisCost cost(@Nullable Item item) {
        // Looks up the SynthesisCost data-map entry attached to the item's registry holder.
        return item == null ? null : item.builtInRegistryHolder().getData(ModSynthesis.SYNTHESIS);
    }

    public static int xp(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // getInt returns 0 when Mastery is absent, so fresh matrices start at 0 XP.
        return data == null ? 0 : data.copyTag().getInt(MASTERY);
    }

    /** Mastery level 0 (I) through 4 (V). */
    public static int level(ItemStack stack) {
        return levelFor(xp(stack));
    }

    /**
     * Climbs while the next threshold is reached; e.g. xp 900 passes 200 and 800 but not 2500,
     * giving level 2 (III).
     */
    public static int levelFor(int xp) {
        int level = 0;
        while (level + 1 < LEVELS.length && xp >= LEVELS[level + 1]) level++;
        return level;
    }

    /** Mastery one craft is worth (at least 1). */
    public static int xpFor(SynthesisCost cost) {
        // Example: matter 100 gives 4 XP; matter 10 gives 0, raised to the minimum of 1.
        return Math.max(1, cost.matter() / 25);
    }

    /** Add mastery; true when this crossed a level threshold. No-op on blank matrices. */
    public static boolean addXp(ItemStack stack, int amount) {
        // Blank matrices and non-positive amounts change nothing.
        if (recorded(stack) == null || amount <= 0) return false;
        int before = xp(stack);
        // Adds in long and caps at Integer.MAX_VALUE so the stored int cannot wrap negative.
        int after = (int) Math.min(Integer.MAX_VALUE, (long) before + amount);
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putInt(MASTERY, after);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // Example: 150 + 100 = 250 crosses the 200 threshold, so this returns true.
        return levelFor(after) > levelFor(before);
    }

    /** Per-craft matter multiplier by level: -10% at II, -20% at III, -30% at IV, -40% at V. */
    public static float matterFactor(int level) {
        // Example: level 2 gives 1.0 - 0.2 = 0.8 of the base matter.
        return 1.0F - 0.1F * Math.min(4, level);
    }

    /** Craft-time multiplier by level. */
    public static float timeFactor(int level) {
        // The clamp turns any int into an index 0–4, e.g. level 7 reads TIME[4] = 0.5.
        return TIME[Math.max(0, Math.min(4, level))];
    }

    public static String roman(int level) {
        return ROMAN[Math.max(0, Math.min(4, level))];
    }

    // ---- interaction + tooltip -------------------------------------------------------------

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack matrix = player.getItemInHand(hand);
        // Only main-hand use acts, since the offhand holds the sample.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResultHolder.pass(matrix);

        if (player.isShiftKeyDown()) { // wipe (loses all mastery — recording anew starts at I)
            if (recorded(matrix) == null) return InteractionResultHolder.pass(matrix);
            // Only the server changes the stack; the client still returns success so the arm
            // swings.
            if (!level.isClientSide) {
                record(matrix, null);
                player.displayClientMessage(Component.translatable("elysiumcore.matrix.wiped")
                        .withStyle(ChatFormatting.GRAY), true);
                level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_BREAK,
                        SoundSource.PLAYERS, 0.8F, 1.4F);
            }
            return InteractionResultHolder.sidedSuccess(matrix, level.isClientSide);
        }

        // The sample is whatever sits in the offhand; an empty offhand does nothing.
        ItemStack sample = player.getOffhandItem();
        if (sample.isEmpty()) return InteractionResultHolder.pass(matrix);
        // Checks run in order: the sample must have a recipe, then the player must know it
        // (creative bypasses this).
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            if (cost(sample.getItem()) == null) {
                player.displayClientMessage(Component.translatable("elysiumcore.matrix.cannot", sample.getHoverName())
                        .withStyle(ChatFormatting.RED), true);
            } else if (!SynthesisKnowledge.knows(sp, sample.getItem())) {
                player.displayClientMessage(Component.translatable("elysiumcore.matrix.unknown", sample.getHoverName())
                        .withStyle(ChatFormatting.RED), true);
            } else {
                // Recording the item already on the matrix passes, keeping mastery and skipping
                // the message and sound.
                if (recorded(matrix) == sample.getItem()) return InteractionResultHolder.pass(matrix);
                record(matrix, sample.getItem()); // mastery resets via the compare in record()
                player.displayClientMessage(Component.translatable("elysiumcore.matrix.recorded", sample.getHoverName())
                        .withStyle(ChatFormatting.LIGHT_PURPLE), true);
                level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                        SoundSource.PLAYERS, 1.0F, 1.2F);
            }
        }
        return InteractionResultHolder.sidedSuccess(matrix, level.isClientSide);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return recorded(stack) != null && level(stack) == 0; // only recorded matrices at level I glint
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        Item item = recorded(stack);
        SynthesisCost cost = cost(item);
        // A record whose item has lost its recipe is shown as blank too.
        if (item == null || cost == null) {
            tooltip.add(Component.translatable("elysiumcore.matrix.blank").withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.translatable("elysiumcore.matrix.how").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        tooltip.add(Component.translatable("elysiumcore.matrix.makes", cost.count(), item.getDescription())
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        // The energy uses %,d, so it gets the default locale's digit grouping.
        tooltip.add(Component.translatable("elysiumcore.matrix.cost", cost.matter(),
                        String.format("%,d", cost.energy()))
                .withStyle(ChatFormatting.GRAY));
        cost.catalyst().ifPresent(catalyst -> {
            // Shows only the first stack the catalyst ingredient lists; an empty list shows no
            // line.
            ItemStack[] items = catalyst.getItems();
            if (items.length > 0) {
                tooltip.add(Component.translatable("elysiumcore.matrix.catalyst", items[0].getHoverName())
                        .withStyle(ChatFormatting.GRAY));
            }
        });
        cost.aspect().ifPresent(aspect -> tooltip.add(Component.translatable(
                        cost.requires() ? "elysiumcore.matrix.aspect_required" : "elysiumcore.matrix.aspect",
                        Component.translatable(aspect.translationKey()).withColor(aspect.color))
                .withStyle(ChatFormatting.GRAY)));

        int xp = xp(stack);
        int lvl = levelFor(xp);
        // Shows progress to the next threshold, e.g. " (900 / 2500)" at level III, or the max
        // label at V.
        Component next = lvl + 1 < LEVELS.length
                ? Component.literal(" (" + xp + " / " + LEVELS[lvl + 1] + ")")
                : Component.translatable("elysiumcore.matrix.mastery_max");
        tooltip.add(Component.translatable("elysiumcore.matrix.mastery", roman(lvl)).append(next)
                .withStyle(lvl >= 4 ? ChatFormatting.GOLD : ChatFormatting.AQUA));
        if (lvl > 0) {
            // Matter bonus lvl*10 matches matterFactor and the time bonus comes from TIME, e.g.
            // level 2 shows 20% and 30%.
            tooltip.add(Component.translatable("elysiumcore.matrix.mastery_bonus", Math.round(lvl * 10.0F),
                            Math.round((1.0F - timeFactor(lvl)) * 100.0F))
                    .withStyle(ChatFormatting.DARK_AQUA));
        }
        tooltip.add(Component.translatable("elysiumcore.matrix.wipe").withStyle(ChatFormatting.DARK_GRAY));
    }
}
