// Stand-in for Minecraft's GameRules: the world's named rules, registered by key.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;

public class GameRules {
    private static final Map<String, Key<?>> KEYS = new LinkedHashMap<>();

    public static <T extends Value<T>> Key<T> register(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        if (KEYS.putIfAbsent(name, key) != null) throw new IllegalStateException("Duplicate game rule registration for " + name);
        return key;
    }

    public enum Category { MISC }

    public record Key<T extends Value<T>>(String id, Category category) {}

    public static class Type<T extends Value<T>> {}

    public abstract static class Value<T extends Value<T>> {}
}
