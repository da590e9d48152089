/*
 * Replaces the loading-screen logo texture. It injects at the head of getTextureImage in
 * LoadingOverlay's LogoTexture and reads a PNG packaged beside this class. If that PNG exists, it
 * returns the PNG as the texture image and the vanilla load is skipped; if it is absent or
 * unreadable, nothing is set and the vanilla image loads as usual.
 */
package com.landetec.core.mixin.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;

import net.minecraft.client.renderer.texture.SimpleTexture;
import net.minecraft.client.resources.metadata.texture.TextureMetadataSection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 加载画面的字标替换：注入 LogoTexture.getTextureImage，
 * 若模组内置的 loading_logo.png 存在则改用它，否则保持原版贴图。
 */
@Mixin(targets = "net.minecraft.client.gui.screens.LoadingOverlay$LogoTexture")
public abstract class LoadingLogoMixin extends SimpleTexture {
    /**
     * Needed only so the class compiles as a subclass of SimpleTexture, which takes a location in
     * its constructor.
     */
    protected LoadingLogoMixin(ResourceLocation loc) { super(loc); }

    /**
     * With require = 0, a failed injection (for example if the target method changes) is tolerated
     * instead of aborting startup.
     */
    @Inject(method = "getTextureImage", at = @At("HEAD"), cancellable = true, require = 0)
    private void elysiumcore$logo(ResourceManager rm, CallbackInfoReturnable<TextureImage> cir) {
        // Looks the file up through the class loader, so it comes from the mod's own jar; the
        // ResourceManager argument and resource packs are not consulted.
        try (InputStream in = LoadingLogoMixin.class.getResourceAsStream("/assets/elysiumcore/textures/gui/loading_logo.png")) {
            if (in != null) {
                // The metadata flags are blur and clamp. Setting a return value on this
                // cancellable callback ends the original method before its own loading runs.
                cir.setReturnValue(new TextureImage(new TextureMetadataSection(true, true), NativeImage.read(in)));
            }
        } catch (Exception ignored) {
        }
    }
}
