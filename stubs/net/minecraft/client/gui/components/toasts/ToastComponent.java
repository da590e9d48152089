// Stand-in for Minecraft's ToastComponent: the shown toasts; rendering one asks it whether to stay and drops it on HIDE.
package net.minecraft.client.gui.components.toasts;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class ToastComponent {
    private final Minecraft minecraft;
    /** The toasts showing, each with the time it was added. */
    private final Map<Toast, Long> shown = new LinkedHashMap<>();

    public ToastComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void addToast(Toast toast) {
        shown.put(toast, Util.getMillis());
    }

    public void render(GuiGraphics g) {
        long now = Util.getMillis();
        shown.entrySet().removeIf(e -> e.getKey().render(g, this, now - e.getValue()) == Toast.Visibility.HIDE);
    }

    public Minecraft getMinecraft() {
        return minecraft;
    }

    public double getNotificationDisplayTimeMultiplier() {
        return minecraft.options.notificationDisplayTime().get();
    }
}
