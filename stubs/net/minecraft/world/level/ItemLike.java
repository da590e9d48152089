// Stand-in for Minecraft's ItemLike: anything that stands for an item (an item, a block, a registered holder).
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
