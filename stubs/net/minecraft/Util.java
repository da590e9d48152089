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

    /** The operating system; there is no desktop to open links on here, so the links asked for are kept. */
    public enum OS {
        UNKNOWN;

        public final java.util.List<String> opened = new java.util.ArrayList<>();

        public void openUri(String uri) {
            opened.add(uri);
        }
    }

    /** Hands value to init and returns it. */
    public static <T> T make(T value, Consumer<? super T> init) {
        init.accept(value);
        return value;
    }
}
