// Stand-in for Minecraft's RegistryAccess: the registries a world holds.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    /** The built-in registries, plus for any other key (damage types, dimensions, structures...) a datapack
     *  registry of this access, empty until the host fills it. */
    final class Frozen implements RegistryAccess {
        private final Map<ResourceKey<?>, Registry<?>> datapack = new ConcurrentHashMap<>();

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            Registry<?> builtIn = BuiltInRegistries.REGISTRY.get(key.location());
            return Optional.of((Registry<E>) (builtIn != null ? builtIn
                    : datapack.computeIfAbsent(key, k -> new Registry((ResourceKey) key, null))));
        }
    }
}
