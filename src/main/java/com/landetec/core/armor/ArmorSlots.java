package com.landetec.core.armor;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.ItemStack;

/**
 * Module slots on armor pieces: how many a piece carries, what is installed in
 * the piece a player wears, and the matter those modules spend.
 */
public final class ArmorSlots {
    /** Equipment order — one slot per piece. */
    public static final EquipmentSlot[] PIECES = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /** Fractional matter owed per player and worn piece (indexed by equipment slot);
     *  it is taken from the piece in whole mB once it reaches one. */
    private static final Map<UUID, float[]> OWED = new HashMap<>();

    private ArmorSlots() {
    }

    /**
     * The armor slot an item is worn in, or {@code null} if it is not wearable
     * humanoid armor.
     */
    @Nullable
    public static EquipmentSlot piece(ItemStack stack) {
        Equipable equipable = Equipable.get(stack);
        if (equipable == null) return null;
        EquipmentSlot slot = equipable.getEquipmentSlot();
        // Equipable items may name a hand or body slot; only the four humanoid armor slots count
        // as pieces.
        return slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR ? slot : null;
    }

    /** Module slots a piece carries: 0 for non-armor, 5 for resonant pieces, 3 for
     *  the Mekasuit, otherwise 1-3 graded by the armor material's defense and toughness. */
    public static int maxSlots(ItemStack stack) {
        if (piece(stack) == null) return 0;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // The name prefixes are checked before the ArmorItem test, so these pieces get their count
        // whatever class they use.
        if (id.getNamespace().equals("elysiumcore") && id.getPath().startsWith("resonant_")) return 5;
        if (id.getNamespace().equals("mekanism") && id.getPath().startsWith("mekasuit")) return 3;
        if (!(stack.getItem() instanceof ArmorItem mail)) return 1;
        ArmorMaterial material = mail.getMaterial().value();
        int total = 0;
        for (ArmorItem.Type type : new ArmorItem.Type[]{
                ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE, ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS
        }) {
            // Defense is summed over all four piece types, not just this piece, so every piece of
            // one material gets the same count. BODY defense is never added.
            total += material.defense().getOrDefault(type, 0);
        }
        // Worked example: defenses 3+8+6+3 = 20, plus toughness 2.0 × 4 = 8, gives 28, which is 2
        // slots. Toughness 3.0 gives 32, which is 3 slots.
        total += Math.round(material.toughness() * 4);
        return total >= 31 ? 3 : total >= 24 ? 2 : 1;
    }

    /** The modules installed in a piece (empty if none). */
    public static ModuleData data(ItemStack stack) {
        ModuleData data = stack.get(ModArmor.MODULES.get());
        return data == null ? ModuleData.EMPTY : data;
    }

    public static void set(ItemStack stack, ModuleData data) {
        stack.set(ModArmor.MODULES.get(), data);
    }

    /** The piece the player wears in this module's slot. */
    public static ItemStack worn(Player player, ArmorModule module) {
        return player.getItemBySlot(module.slot);
    }

    /** Whether the worn piece has this module working. */
    public static boolean works(Player player, ArmorModule module) {
        return data(worn(player, module)).works(module);
    }

    /** Whether the worn piece has this module working and enough matter to cover
     *  {@code mb}, counting what is already owed. */
    public static boolean canPay(Player player, ArmorModule module, float mb) {
        ModuleData data = data(worn(player, module));
        // The check compares matter with the whole mB that spend would take. For example, 0.7 owed
        // and mb 2 gives ceil(1.3) = 2 mB needed.
        return data.works(module) && data.matter() >= Math.ceil(mb - owed(player, module.slot));
    }

    private static float owed(Player player, EquipmentSlot slot) {
        float[] owed = OWED.get(player.getUUID());
        // Armor slot indices run 0-3, which fits the four-entry arrays.
        return owed == null ? 0 : owed[slot.getIndex()];
    }

    /**
     * Charge {@code mb} to the module in the worn piece. Fractions accrue per
     * piece and are taken from its matter in whole mB; the player is told when
     * the piece runs dry.
     *
     * @return {@code true} if the module is working and was charged
     */
    public static boolean spend(Player player, ArmorModule module, float mb) {
        ItemStack piece = worn(player, module);
        ModuleData data = data(piece);
        if (!data.works(module)) return false;
        // One array per player, kept until forget removes it; all four pieces share it by slot
        // index.
        float[] owed = OWED.computeIfAbsent(player.getUUID(), id -> new float[4]);
        int slot = module.slot.getIndex();
        owed[slot] += mb;
        // The cast truncates, leaving only the fraction behind. For example, two 0.5 charges: the
        // first leaves 0.5 owed and takes nothing; the second reaches 1.0, takes 1 and leaves 0.
        int taken = (int) owed[slot];
        if (taken > 0) {
            owed[slot] -= taken;
            // Matter never goes below zero. A charge larger than the remaining matter still
            // returns true and leaves the piece at 0.
            int left = Math.max(0, data.matter() - taken);
            set(piece, data.withMatter(left));
            // This fires on every charge that takes whole mB and ends at zero.
            if (left == 0) ModuleHints.discharged(player, piece);
        }
        return true;
    }

    /** Drop a player's owed fractions. */
    public static void forget(Player player) {
        // Pending fractions are lost; the next spend starts a fresh array at zero.
        OWED.remove(player.getUUID());
    }
}
