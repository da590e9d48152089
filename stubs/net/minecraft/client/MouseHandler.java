// Stand-in for Minecraft's MouseHandler: button events click the open screen at the cursor, or else the key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The cursor moved to window pixel (x, y). */
    public void onMove(long window, double x, double y) {
        xpos = x;
        ypos = y;
    }

    public void onPress(long window, int button, int action, int modifiers) {
        InputConstants.Key k = InputConstants.Type.MOUSE.getOrCreate(button);
        if (action == InputConstants.RELEASE) {
            KeyMapping.set(k, false);
        } else if (minecraft.screen != null) {
            int scale = minecraft.getWindow().guiScale;
            minecraft.screen.mouseClicked(xpos / scale, ypos / scale, button);
        } else {
            KeyMapping.set(k, true);
            KeyMapping.click(k);
        }
    }
}
