// Stand-in for NeoForge's PacketDistributor: sends payloads between the server and the client in this JVM.
package net.neoforged.neoforge.network;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    /** The server player of this JVM's client; the host sets it when the local player logs in. */
    @Nullable
    public static ServerPlayer clientPlayer;

    /** Sent on the player's connection; only the local client is in this JVM, so only it handles it (its handlers see its LocalPlayer). */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (player.connection != null) player.connection.send(new ClientboundCustomPayloadPacket(payload));
        if (player == clientPlayer) PayloadRegistrar.deliver(true, payload, Minecraft.getInstance().player);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        PayloadRegistrar.deliver(false, payload, clientPlayer);
    }

    private PacketDistributor() {
    }
}
