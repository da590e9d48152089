// Stand-in for Minecraft's AbstractTexture: a texture the texture manager holds (nothing is uploaded).
package net.minecraft.client.renderer.texture;

import java.io.IOException;

import net.minecraft.server.packs.resources.ResourceManager;

public abstract class AbstractTexture {
    public abstract void load(ResourceManager resourceManager) throws IOException;
}
