// Stand-in for Minecraft's DataComponentPatch: the component values an item stack holds on top of its item.
package net.minecraft.core.component;

import java.util.Map;

public record DataComponentPatch(Map<DataComponentType<?>, Object> values) {
    public boolean isEmpty() {
        return values.isEmpty();
    }
}
