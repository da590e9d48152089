// Stand-in for Minecraft (Blaze3D)'s InputConstants: GLFW key codes, press/release actions and keys by type and code.
package com.mojang.blaze3d.platform;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    public static final int KEY_SPACE = 32, KEY_E = 69, KEY_M = 77, KEY_W = 87, KEY_ESCAPE = 256;
    public static final int KEY_LSHIFT = 340, KEY_RSHIFT = 344;
    public static final int MOUSE_BUTTON_LEFT = 0;
    public static final int RELEASE = 0, PRESS = 1, REPEAT = 2;

    private InputConstants() {
    }

    public static Key getKey(int keyCode, int scanCode) {
        return Type.KEYSYM.getOrCreate(keyCode);
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        public Key getOrCreate(int code) {
            return new Key(this, code);
        }
    }

    public record Key(Type getType, int getValue) {
        /** A printable key shows its character, others their type and code. */
        public Component getDisplayName() {
            return Component.literal(getType == Type.KEYSYM && getValue > 32 && getValue < 127
                    ? String.valueOf((char) getValue) : getType.name().toLowerCase() + " " + getValue);
        }
    }
}
