// Stand-in for Minecraft's KeyboardHandler: key events go to the open screen, or else press and click key mappings.
package net.minecraft.client;

import java.util.HashSet;
import java.util.Set;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyboardHandler {
    private final Minecraft minecraft;
    private final Set<Integer> held = new HashSet<>();

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** A key event as GLFW reports it: action is InputConstants.PRESS, REPEAT or RELEASE. */
    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        InputConstants.Key k = InputConstants.getKey(key, scanCode);
        if (action == InputConstants.RELEASE) {
            held.remove(key);
            KeyMapping.set(k, false);
            return;
        }
        held.add(key);
        if (minecraft.screen != null) {
            minecraft.screen.keyPressed(key, scanCode, modifiers);
        } else {
            KeyMapping.set(k, true);
            if (action == InputConstants.PRESS) KeyMapping.click(k);
        }
    }

    public boolean isDown(int key) {
        return held.contains(key);
    }
}
