// Stand-in for Minecraft's ComponentContents: what a text component holds (literal text or a translation).
package net.minecraft.network.chat;

public interface ComponentContents {
}
