// Stand-in for Minecraft's StringRepresentable: a value written by its serialized name.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.google.gson.JsonPrimitive;
import java.util.function.Supplier;

public interface StringRepresentable {
    String getSerializedName();

    /** Reads an enum constant by its serialized name. */
    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        return Codec.of(j -> {
            String name = j.getAsString();
            for (E e : values.get()) if (e.getSerializedName().equals(name)) return e;
            throw new IllegalArgumentException("unknown value " + name);
        }, e -> new JsonPrimitive(e.getSerializedName()));
    }
}
