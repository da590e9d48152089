// Stand-in for Minecraft's StringTag: a string value in a saved tree.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    public String getAsString() {
        return value;
    }

    @Override
    public Tag copy() {
        return this;
    }
}
