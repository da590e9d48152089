// Stand-in for DataFixerUpper's Codec: reads a value from Gson JSON and writes it back (NBT goes through JSON).
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Works on Gson JSON only, and bad input throws IllegalArgumentException. DataFixerUpper's Codec
 * instead works through any DynamicOps and reports failures as a DataResult.
 */
public interface Codec<A> {
    /** Reads a value; throws IllegalArgumentException when the input doesn't fit. */
    A parse(JsonElement json);

    JsonElement encode(A value);

    static <A> Codec<A> of(Function<JsonElement, A> reader, Function<A, JsonElement> writer) {
        return new Codec<>() {
            @Override
            public A parse(JsonElement json) {
                try {
                    return reader.apply(json);
                } catch (RuntimeException e) {
                    throw e instanceof IllegalArgumentException iae ? iae
                            : new IllegalArgumentException("cannot read " + json + ": " + e.getMessage(), e);
                }
            }

            @Override
            public JsonElement encode(A value) {
                return writer.apply(value);
            }
        };
    }

    Codec<Integer> INT = of(j -> {
        if (!j.isJsonPrimitive() || !j.getAsJsonPrimitive().isNumber()) throw new IllegalArgumentException("not a number: " + j);
        return j.getAsInt();
    }, JsonPrimitive::new);
    Codec<Boolean> BOOL = of(j -> {
        if (!j.isJsonPrimitive() || !j.getAsJsonPrimitive().isBoolean()) throw new IllegalArgumentException("not a boolean: " + j);
        return j.getAsBoolean();
    }, JsonPrimitive::new);
    Codec<String> STRING = of(j -> {
        if (!j.isJsonPrimitive() || !j.getAsJsonPrimitive().isString()) throw new IllegalArgumentException("not a string: " + j);
        return j.getAsString();
    }, JsonPrimitive::new);

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max, v -> "value " + v + " outside [" + min + ";" + max + "]");
    }

    default Codec<A> validate(java.util.function.Predicate<A> ok, Function<A, String> message) {
        Codec<A> self = this;
        return of(j -> {
            A v = self.parse(j);
            if (!ok.test(v)) throw new IllegalArgumentException(message.apply(v));
            return v;
        }, this::encode);
    }

    default Codec<List<A>> listOf() {
        return of(j -> {
            if (!j.isJsonArray()) throw new IllegalArgumentException("not a list: " + j);
            List<A> out = new ArrayList<>();
            for (JsonElement e : j.getAsJsonArray()) out.add(parse(e));
            return out;
        }, list -> {
            JsonArray arr = new JsonArray();
            for (A a : list) arr.add(encode(a));
            return arr;
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }

    default MapCodec<java.util.Optional<A>> optionalFieldOf(String name) {
        return MapCodec.optionalField(name, this);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.optionalField(name, this).xmap(o -> o.orElse(defaultValue),
                a -> a.equals(defaultValue) ? java.util.Optional.empty() : java.util.Optional.of(a));
    }
}
