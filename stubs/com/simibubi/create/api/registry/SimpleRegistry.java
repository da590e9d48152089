// Stand-in for Create's SimpleRegistry: a plain map from objects (blocks) to values.
package com.simibubi.create.api.registry;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class SimpleRegistry<K, V> {
    private final Map<K, V> values = new HashMap<>();

    public void register(K object, V value) {
        values.put(object, value);
    }

    @Nullable
    public V get(K object) {
        return values.get(object);
    }
}
