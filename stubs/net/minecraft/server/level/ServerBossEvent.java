// Stand-in for Minecraft's ServerBossEvent: a boss bar with the set of players who see it, shown on their connections.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(name, color, overlay);
    }

    public void addPlayer(ServerPlayer player) {
        // Records the bar on the connection whatever its visibility; Minecraft sends the add
        // packet only while the bar is visible.
        if (players.add(player) && player.connection != null) player.connection.bossEvents.add(this);
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player) && player.connection != null) player.connection.bossEvents.remove(this);
    }

    public void removeAllPlayers() {
        for (ServerPlayer player : java.util.List.copyOf(players)) removePlayer(player);
    }

    public Collection<ServerPlayer> getPlayers() { return Collections.unmodifiableSet(players); }
}
