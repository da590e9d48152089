// Stand-in for Minecraft's Component: a piece of chat text (literal or translatable) with style and siblings.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text: a literal's text or a translatable's text from the language files (its key when missing), then the siblings. */
    String getString();

    MutableComponent copy();

    ComponentContents getContents();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
