// Stand-in for Minecraft's ArmorMaterials: the vanilla armour materials the mod names or its jobs use, registered under their ids.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.crafting.Ingredient;

public final class ArmorMaterials {
    public static final Holder<ArmorMaterial> IRON = register("iron", new ArmorMaterial(Map.of(ArmorItem.Type.BOOTS, 2,
            ArmorItem.Type.LEGGINGS, 5, ArmorItem.Type.CHESTPLATE, 6, ArmorItem.Type.HELMET, 2, ArmorItem.Type.BODY, 5), 9,
            SoundEvents.ARMOR_EQUIP_IRON, () -> Ingredient.of(Items.IRON_INGOT),
            List.of(new ArmorMaterial.Layer(ResourceLocation.withDefaultNamespace("iron"))), 0, 0));
    /**
     * The repair ingredient here is air, while Minecraft repairs diamond armour with diamonds.
     * Netherite below likewise uses air instead of netherite ingots.
     */
    public static final Holder<ArmorMaterial> DIAMOND = register("diamond", new ArmorMaterial(Map.of(ArmorItem.Type.BOOTS, 3,
            ArmorItem.Type.LEGGINGS, 6, ArmorItem.Type.CHESTPLATE, 8, ArmorItem.Type.HELMET, 3, ArmorItem.Type.BODY, 11), 10,
            SoundEvents.ARMOR_EQUIP_DIAMOND, () -> Ingredient.of(Items.AIR),
            List.of(new ArmorMaterial.Layer(ResourceLocation.withDefaultNamespace("diamond"))), 2.0F, 0));
    public static final Holder<ArmorMaterial> NETHERITE = register("netherite", new ArmorMaterial(Map.of(ArmorItem.Type.BOOTS, 3,
            ArmorItem.Type.LEGGINGS, 6, ArmorItem.Type.CHESTPLATE, 8, ArmorItem.Type.HELMET, 3, ArmorItem.Type.BODY, 19), 15,
            SoundEvents.ARMOR_EQUIP_NETHERITE, () -> Ingredient.of(Items.AIR),
            List.of(new ArmorMaterial.Layer(ResourceLocation.withDefaultNamespace("netherite"))), 3.0F, 0.1F));

    private ArmorMaterials() {
    }

    private static Holder<ArmorMaterial> register(String name, ArmorMaterial material) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        Registry.register(BuiltInRegistries.ARMOR_MATERIAL, id, material);
        return BuiltInRegistries.ARMOR_MATERIAL.getHolder(id).orElseThrow();
    }
}
