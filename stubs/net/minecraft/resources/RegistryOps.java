// Stand-in for Minecraft's RegistryOps: the registries codecs look registry entries up in while the host reads data.
package net.minecraft.resources;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;

public final class RegistryOps {
    private static final ThreadLocal<RegistryAccess> REGISTRIES = new ThreadLocal<>();

    private RegistryOps() {
    }

    /** Runs the reading with registry entries looked up in these registries. */
    public static void withRegistries(RegistryAccess registries, Runnable read) {
        RegistryAccess before = REGISTRIES.get();
        REGISTRIES.set(registries);
        try {
            read.run();
        } finally {
            REGISTRIES.set(before);
        }
    }

    /** The entry of the registry the reading is done with; fails when there is no such entry or no registries. */
    public static <E> Holder<E> lookup(ResourceKey<? extends Registry<? extends E>> registry, ResourceLocation id) {
        RegistryAccess registries = REGISTRIES.get();
        if (registries == null) throw new IllegalArgumentException("No registries to look up " + id + " in");
        return registries.<E>registryOrThrow(registry).getHolder(id).<Holder<E>>map(h -> h)
                .orElseThrow(() -> new IllegalArgumentException("Unknown " + registry.location() + " entry " + id));
    }
}
