// Stand-in for Minecraft's Util: small general helpers.
package net.minecraft;

import java.util.function.Consumer;

public final class Util {
    private Util() {
    }

    /** Hands value to init and returns it. */
    public static <T> T make(T value, Consumer<? super T> init) {
        init.accept(value);
        return value;
    }
}
