// Stand-in for Minecraft's TextureMetadataSection: a texture's blur and clamp flags.
package net.minecraft.client.resources.metadata.texture;

public record TextureMetadataSection(boolean blur, boolean clamp) {}
