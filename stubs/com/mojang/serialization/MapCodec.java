// Stand-in for DataFixerUpper's MapCodec: reads and writes one or more fields of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import java.util.function.Function;

/**
 * Reads and writes a Gson JsonObject and throws on bad input. DataFixerUpper's MapCodec reads any
 * DynamicOps map and returns a DataResult instead.
 */
public interface MapCodec<A> {
    A decode(JsonObject object);

    void encode(A value, JsonObject into);

    static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public A decode(JsonObject object) {
                JsonElement e = object.get(name);
                if (e == null) throw new IllegalArgumentException("no key " + name + " in " + object);
                return codec.parse(e);
            }

            @Override
            public void encode(A value, JsonObject into) {
                into.add(name, codec.encode(value));
            }
        };
    }

    static <A> MapCodec<Optional<A>> optionalField(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public Optional<A> decode(JsonObject object) {
                JsonElement e = object.get(name);
                return e == null ? Optional.empty() : Optional.of(codec.parse(e));
            }

            @Override
            public void encode(Optional<A> value, JsonObject into) {
                value.ifPresent(v -> into.add(name, codec.encode(v)));
            }
        };
    }

    default <S> MapCodec<S> xmap(Function<A, S> to, Function<S, A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public S decode(JsonObject object) {
                return to.apply(self.decode(object));
            }

            @Override
            public void encode(S value, JsonObject into) {
                self.encode(from.apply(value), into);
            }
        };
    }

    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    /** The codec of a whole JSON object holding these fields. */
    default Codec<A> codec() {
        return Codec.of(j -> {
            if (!j.isJsonObject()) throw new IllegalArgumentException("not an object: " + j);
            return decode(j.getAsJsonObject());
        }, a -> {
            JsonObject o = new JsonObject();
            encode(a, o);
            return o;
        });
    }
}
