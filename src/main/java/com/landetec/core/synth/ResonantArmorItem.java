/*
 * Armor item whose pieces all draw one shared texture and whose tooltip is built by
 * ResonantGear.tooltip with the armor flag set, so the set-bonus lines appear. Charge and effects
 * are handled by ResonantGear's event handlers, which find these pieces by checking for this
 * class.
 */
package com.landetec.core.synth;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** A piece of resonant armor. Its effects are handled in {@link ResonantGear}. */
public class ResonantArmorItem extends ArmorItem {

    /**
     * One texture for every piece, slot, layer and inner model.
     */
    private static final ResourceLocation WORN =
            ResourceLocation.fromNamespaceAndPath("elysiumcore", "textures/models/armor/resonant.png");

    public ResonantArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(material, type, properties);
    }

    @Override
    public ResourceLocation getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot,
            ArmorMaterial.Layer layer, boolean innerModel) {
        return WORN;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The key comes from the armor type: a chestplate yields elysiumcore.resonant.chestplate,
        // plus its .desc line.
        ResonantGear.tooltip(stack, "elysiumcore.resonant." + getType().getName(), true, tooltip);
    }
}
