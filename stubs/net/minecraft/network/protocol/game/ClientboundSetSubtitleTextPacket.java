// Stand-in for Minecraft's ClientboundSetSubtitleTextPacket: a subtitle shown to a player.
package net.minecraft.network.protocol.game;

public record ClientboundSetSubtitleTextPacket(net.minecraft.network.chat.Component text) implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
}
