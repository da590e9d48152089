// Stand-in for Minecraft's SimpleTexture: a texture read from one image file; nothing is uploaded.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.client.resources.metadata.texture.TextureMetadataSection;
import net.minecraft.resources.ResourceLocation;

public class SimpleTexture {
    protected final ResourceLocation location;

    public SimpleTexture(ResourceLocation location) {
        this.location = location;
    }

    public record TextureImage(TextureMetadataSection metadata, NativeImage image) {}
}
