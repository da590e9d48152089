// Stand-in for Minecraft's SimpleTexture: a texture read from one image file; nothing is uploaded, the image is kept.
package net.minecraft.client.renderer.texture;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.client.resources.metadata.texture.TextureMetadataSection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class SimpleTexture extends AbstractTexture {
    protected final ResourceLocation location;
    @Nullable
    private NativeImage image;

    public SimpleTexture(ResourceLocation location) {
        this.location = location;
    }

    /** Reads the image (getTextureImage) and keeps it; fails when it can't be read. */
    @Override
    public void load(ResourceManager resourceManager) throws IOException {
        image = getTextureImage(resourceManager).getImage();
    }

    protected TextureImage getTextureImage(ResourceManager resourceManager) {
        return TextureImage.load(resourceManager, location);
    }

    /** The image loaded, or null before (or when loading failed). */
    @Nullable
    public NativeImage getLoadedImage() {
        return image;
    }

    public static class TextureImage {
        @Nullable
        private final IOException exception;
        @Nullable
        private final NativeImage image;

        public TextureImage(IOException exception) {
            this.exception = exception;
            this.image = null;
        }

        public TextureImage(@Nullable TextureMetadataSection metadata, NativeImage image) {
            this.exception = null;
            this.image = image;
        }

        /** The image file of the resource at id, or the failure to read it. */
        public static TextureImage load(ResourceManager resourceManager, ResourceLocation id) {
            Optional<Resource> resource = resourceManager.getResource(id);
            if (resource.isEmpty()) return new TextureImage(new FileNotFoundException(id.toString()));
            try (InputStream in = resource.get().open()) {
                return new TextureImage(null, NativeImage.read(in));
            } catch (IOException e) {
                return new TextureImage(e);
            }
        }

        public NativeImage getImage() throws IOException {
            if (exception != null) throw exception;
            return image;
        }
    }
}
