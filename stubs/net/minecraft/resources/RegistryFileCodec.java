// Stand-in for Minecraft's RegistryFileCodec: a registry entry named by its id (looked up through RegistryOps) or written inline.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;

public final class RegistryFileCodec {
    private RegistryFileCodec() {
    }

    public static <E> Codec<Holder<E>> create(ResourceKey<? extends Registry<E>> registry, Codec<E> elementCodec) {
        return Codec.of(j -> j.isJsonPrimitive() ? RegistryOps.lookup(registry, ResourceLocation.parse(j.getAsString()))
                        : new Holder.Direct<>(elementCodec.parse(j)),
                h -> h.unwrapKey().<JsonElement>map(k -> new JsonPrimitive(k.location().toString())).orElseGet(() -> elementCodec.encode(h.value())));
    }
}
