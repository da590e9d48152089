// Stand-in for Minecraft's MapDecorationTypes: the vanilla map marks.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class MapDecorationTypes {
    /**
     * A direct holder outside any registry, unlike Minecraft's registered entry.
     */
    public static final Holder<MapDecorationType> RED_X =
            new Holder.Direct<>(new MapDecorationType(ResourceLocation.withDefaultNamespace("red_x")));

    private MapDecorationTypes() {
    }
}
