// Stand-in for Minecraft's ClientboundSetTitleTextPacket: a title shown to a player.
package net.minecraft.network.protocol.game;

public record ClientboundSetTitleTextPacket(net.minecraft.network.chat.Component text) implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
}
