// Stand-in for Minecraft's MapItem: a filled map.
package net.minecraft.world.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class MapItem extends Item {
    public MapItem(Properties properties) {
        super(properties);
    }

    /** A filled map stack; the stand-in keeps no map data (centre, scale, tracking). */
    public static ItemStack create(Level level, int x, int z, byte scale, boolean trackingPosition, boolean unlimitedTracking) {
        return new ItemStack(Items.FILLED_MAP);
    }

    /** Draws the biome colours into the map's data: nothing is drawn here. */
    public static void renderBiomePreviewMap(ServerLevel level, ItemStack stack) {
    }
}
