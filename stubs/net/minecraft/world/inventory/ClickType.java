// Stand-in for Minecraft's ClickType: how a player clicked a menu slot.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP,
    QUICK_MOVE
}
