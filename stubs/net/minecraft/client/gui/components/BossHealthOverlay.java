// Stand-in for Minecraft's BossHealthOverlay: the boss bars the server sent, drawn at the top of the screen.
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.common.NeoForge;

public class BossHealthOverlay {
    private final Minecraft minecraft;
    /** The bars shown, by id; the client's connection keeps them in step with the server. */
    public final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();

    public BossHealthOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Each bar, from y 12 down to a third of the screen: CustomizeGuiOverlayEvent.BossEventProgress, then unless a
     * handler cancels, the vanilla bar (its name over it); the next bar goes the event's increment lower.
     */
    public void render(GuiGraphics g) {
        int width = minecraft.getWindow().getGuiScaledWidth();
        int y = 12;
        for (LerpingBossEvent bar : events.values()) {
            CustomizeGuiOverlayEvent.BossEventProgress event = NeoForge.EVENT_BUS.post(
                    new CustomizeGuiOverlayEvent.BossEventProgress(g, bar, width / 2 - 91, y, 10 + minecraft.font.lineHeight));
            if (!event.isCanceled()) {
                g.drawString(minecraft.font, bar.getName(), width / 2 - minecraft.font.width(bar.getName()) / 2, y - 9, 0xFFFFFF);
            }
            y += event.getIncrement();
            if (y >= minecraft.getWindow().getGuiScaledHeight() / 3) break;
        }
    }

    public void reset() {
        events.clear();
    }
}
