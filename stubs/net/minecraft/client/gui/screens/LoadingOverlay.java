// Stand-in for Minecraft's LoadingOverlay: the loading screen's overlay; its logo texture only here.
package net.minecraft.client.gui.screens;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.SimpleTexture;
import net.minecraft.client.resources.metadata.texture.TextureMetadataSection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class LoadingOverlay {
    public static final ResourceLocation MOJANG_STUDIOS_LOGO_LOCATION = ResourceLocation.withDefaultNamespace("textures/gui/title/mojangstudios.png");

    /** Registers the logo texture, as the client does when it starts. */
    public static void registerTextures(Minecraft minecraft) {
        minecraft.getTextureManager().register(MOJANG_STUDIOS_LOGO_LOCATION, new LogoTexture());
    }

    static class LogoTexture extends SimpleTexture {
        LogoTexture() {
            super(MOJANG_STUDIOS_LOGO_LOCATION);
        }

        /** The game's own logo (the client's resources hold no vanilla assets here, so it fails to read). */
        @Override
        protected TextureImage getTextureImage(ResourceManager resourceManager) {
            Optional<Resource> resource = resourceManager.getResource(MOJANG_STUDIOS_LOGO_LOCATION);
            if (resource.isEmpty()) return new TextureImage(new FileNotFoundException(MOJANG_STUDIOS_LOGO_LOCATION.toString()));
            try (InputStream in = resource.get().open()) {
                return new TextureImage(new TextureMetadataSection(true, true), NativeImage.read(in));
            } catch (IOException e) {
                return new TextureImage(e);
            }
        }
    }
}
