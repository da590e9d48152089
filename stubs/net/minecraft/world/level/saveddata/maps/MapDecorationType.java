// Stand-in for Minecraft's MapDecorationType: a kind of mark drawn on maps.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.resources.ResourceLocation;

public record MapDecorationType(ResourceLocation assetId) {
}
