// Stand-in for Minecraft's RegistryFriendlyByteBuf: a FriendlyByteBuf that payloads with registry values use.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
