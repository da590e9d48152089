// Stand-in for Minecraft's LerpingBossEvent: a boss bar as the client holds it, with its id.
package net.minecraft.client.gui.components;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class LerpingBossEvent extends BossEvent {
    private final UUID id;

    public LerpingBossEvent(UUID id, Component name, float progress, BossBarColor color, BossBarOverlay overlay) {
        super(name, color, overlay);
        this.id = id;
        setProgress(progress);
    }

    public UUID getId() {
        return id;
    }
}
