// Stand-in for Minecraft's NarrationElementOutput: where a widget's narration goes; nothing is narrated here.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
