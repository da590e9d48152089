// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection, recording the packets sent and the boss bars shown.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    /** Packets sent to this player, in order. */
    public final List<Packet<?>> sent = new ArrayList<>();
    /** The boss bars shown to this player (ServerBossEvent adds and removes itself). */
    public final java.util.Set<net.minecraft.server.level.ServerBossEvent> bossEvents = new java.util.LinkedHashSet<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
        player.connection = this;
    }

    public void send(Packet<?> packet) {
        sent.add(packet);
    }

    /** NeoForge's check that the client has the payload's channel: the mod registered it. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return PayloadRegistrar.channels().contains(type.id());
    }
}
