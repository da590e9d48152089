/*
 * Checks that the texture registered under the loading overlay's logo location has the same width
 * and height as the mod's loading_logo.png. The test hands the static logo method to
 * MixinLaunch.run by class and name. logo then builds a Minecraft on a temporary directory and
 * compares only the two images' sizes.
 */
package com.landetec.core.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.renderer.texture.SimpleTexture;
import net.neoforged.fml.loading.MixinLaunch;

import org.junit.jupiter.api.Test;

class LoadingLogoTest {
    /** LoadingLogoMixin: the client's loading-overlay logo is the mod's loading_logo.png. */
    @Test
    void overlayLogoIsTheModsImage() throws Throwable {
        MixinLaunch.run(LoadingLogoTest.class, "logo");
    }

    static void logo() throws IOException {
        Minecraft minecraft = new Minecraft(Files.createTempDirectory("client").toFile());
        // Cast to SimpleTexture to reach the loaded image; if it is null, the next assertion fails
        // before any size is compared.
        NativeImage logo = ((SimpleTexture) minecraft.getTextureManager().getTexture(LoadingOverlay.MOJANG_STUDIOS_LOGO_LOCATION)).getLoadedImage();
        assertNotNull(logo);
        try (InputStream in = LoadingLogoTest.class.getResourceAsStream("/assets/elysiumcore/textures/gui/loading_logo.png")) {
            NativeImage mine = NativeImage.read(in);
            // Sizes are joined as "WxH" strings so that a failure message shows both dimensions
            // together.
            assertEquals(mine.getWidth() + "x" + mine.getHeight(), logo.getWidth() + "x" + logo.getHeight());
        }
    }
}
