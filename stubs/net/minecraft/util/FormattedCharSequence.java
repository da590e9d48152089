// Stand-in for Minecraft's FormattedCharSequence: one laid-out line of text; here it keeps its plain string.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
