// Stand-in for Minecraft's SplashManager: the title screen's splash texts; none are loaded here.
package net.minecraft.client.resources;

import javax.annotation.Nullable;

import net.minecraft.client.gui.components.SplashRenderer;

public class SplashManager {
    @Nullable
    public SplashRenderer getSplash() {
        return null;
    }
}
