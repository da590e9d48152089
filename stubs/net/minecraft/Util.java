// Stand-in for Minecraft's Util: small general helpers, the clock and the platform.
package net.minecraft;

import java.util.function.Consumer;

public final class Util {
    private Util() {
    }

    /** Milliseconds of a steady clock. */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    public static OS getPlatform() {
        return OS.UNKNOWN;
    }

    /** The operating system; there is no desktop to open links on here. */
    public enum OS {
        UNKNOWN;

        public void openUri(String uri) {
        }
    }

    /** Hands value to init and returns it. */
    public static <T> T make(T value, Consumer<? super T> init) {
        init.accept(value);
        return value;
    }
}
