// Stand-in for Minecraft's TextureManager: the client's textures by id, loaded from its resources when registered.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final ResourceManager resourceManager;

    public TextureManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /** Loads the texture and keeps it under id; one that fails to load is kept without its image. */
    public void register(ResourceLocation id, AbstractTexture texture) {
        try {
            texture.load(resourceManager);
        } catch (IOException e) {
            LogUtils.getLogger().debug("Failed to load texture {}: {}", id, e.toString());
        }
        byPath.put(id, texture);
    }

    @Nullable
    public AbstractTexture getTexture(ResourceLocation id) {
        return byPath.get(id);
    }
}
