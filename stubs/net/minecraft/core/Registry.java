// Stand-in for Minecraft's Registry: a map between ids and values, with holders, tags and NeoForge data maps.
package net.minecraft.core;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<DataMapType<T, ?>, Map<ResourceKey<T>, ?>> dataMaps = new HashMap<>();
    private final Set<net.minecraft.tags.TagKey<T>> tags = new HashSet<>();

    /** defaultKey: the entry get/getKey fall back to for unknown ids/values (air for items), or null. */
    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    /** Puts value under id (replacing an entry of the same id) and returns it. */
    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        Holder.Reference<V> old = registry.byId.put(id, new Holder.Reference<>(registry, ResourceKey.create(registry.key, id), value));
        if (old != null) {
            registry.byValue.remove(old.value());
        }
        registry.byValue.put(value, registry.byId.get(id));
        return value;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public ResourceLocation getKey(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h != null ? h.key().location() : defaultKey;
    }

    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    public T get(ResourceLocation id) {
        Holder.Reference<T> h = byId.get(id);
        if (h == null && defaultKey != null) {
            h = byId.get(defaultKey);
        }
        return h == null ? null : h.value();
    }

    public T get(ResourceKey<T> id) {
        return get(id.location());
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> id) {
        return getHolder(id.location());
    }

    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> id) {
        return getHolder(id).orElseThrow(() -> new IllegalStateException("Missing key in " + key + ": " + id));
    }

    /** The registered holder of value, or a loose holder if value isn't registered. */
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h != null ? h : new Holder.Direct<>(value);
    }

    /** The tags the data defines: getTag gives each of them, even an empty one. */
    public void defineTags(Collection<net.minecraft.tags.TagKey<T>> defined) {
        tags.clear();
        tags.addAll(defined);
    }

    /** The entries bound to the tag, or empty when the tag isn't defined and no entry is bound to it. */
    public Optional<HolderSet.Named<T>> getTag(net.minecraft.tags.TagKey<T> tag) {
        java.util.List<Holder<T>> in = new java.util.ArrayList<>();
        for (Holder.Reference<T> h : byId.values()) {
            if (h.is(tag)) in.add(h);
        }
        return in.isEmpty() && !tags.contains(tag) ? Optional.empty() : Optional.of(new HolderSet.Named<>(tag, in));
    }

    /** The data map's values by entry; the host fills the returned map from data-map data. */
    @SuppressWarnings("unchecked")
    public <A> Map<ResourceKey<T>, A> getDataMap(DataMapType<T, A> type) {
        return (Map<ResourceKey<T>, A>) dataMaps.computeIfAbsent(type, t -> new LinkedHashMap<>());
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().stream().map(Holder.Reference::value).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
