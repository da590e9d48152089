// Stand-in for NeoForge's DeferredRegister: named suppliers for one registry, built and registered by the host.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    /** Registries whose entries others' constructors read are filled first; the rest follow in hook order. */
    private static final List<String> ORDER = List.of("sound_event", "fluid_type", "fluid", "mob_effect",
            "data_component_type", "armor_material", "block", "entity_type", "item");
    private static final List<DeferredRegister<?>> HOOKED = new ArrayList<>();

    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public static Blocks createBlocks(String namespace) {
        return new Blocks(namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public static DataComponents createDataComponents(ResourceKey<Registry<DataComponentType<?>>> registryKey,
                                                      String namespace) {
        return new DataComponents(registryKey, namespace);
    }

    /**
     * A name given twice gets a second holder and a second entry here, while NeoForge's
     * DeferredRegister throws for a duplicate name; entries added after registerAll has run are
     * also accepted here and are built on its next run, while NeoForge throws once registration
     * has fired.
     */
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        DeferredHolder<T, I> holder = createHolder(
                ResourceKey.create(registryKey, ResourceLocation.fromNamespaceAndPath(namespace, name)));
        entries.put(holder, supplier);
        return holder;
    }

    protected <I extends T> DeferredHolder<T, I> createHolder(ResourceKey<T> key) {
        return new DeferredHolder<>(key);
    }

    /** Hooks this register on the mod bus: its entries are built when the host runs {@link #registerAll}. */
    public void register(IEventBus bus) {
        // The bus is ignored and a repeated call does nothing, while NeoForge adds registration
        // listeners to the bus and throws if the register is hooked to a second bus.
        if (!HOOKED.contains(this)) HOOKED.add(this);
    }

    /**
     * The host's registration step: builds every entry of every hooked register, registry by registry,
     * binds its holder and puts it into the built-in registry of that key (if there is one).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void registerAll() {
        List<DeferredRegister<?>> sorted = new ArrayList<>(HOOKED);
        sorted.sort(Comparator.comparingInt(r -> {
            int i = ORDER.indexOf(r.registryKey.location().getPath());
            return i < 0 ? ORDER.size() : i;
        }));
        for (DeferredRegister<?> reg : sorted) {
            Registry registry = BuiltInRegistries.REGISTRY.get(reg.registryKey.location());
            for (Map.Entry<? extends DeferredHolder<?, ?>, ? extends Supplier<?>> e : reg.entries.entrySet()) {
                DeferredHolder holder = e.getKey();
                if (holder.isBound()) continue;
                Object value = e.getValue().get();
                holder.bind(value);
                if (registry != null) Registry.register(registry, holder.getId(), value);
            }
        }
    }

    public static class Blocks extends DeferredRegister<net.minecraft.world.level.block.Block> {
        protected Blocks(String namespace) {
            super(Registries.BLOCK, namespace);
        }

        @Override
        public <B extends net.minecraft.world.level.block.Block> DeferredBlock<B> register(
                String name, Supplier<? extends B> supplier) {
            return (DeferredBlock<B>) super.register(name, supplier);
        }

        @Override
        protected <I extends net.minecraft.world.level.block.Block> DeferredHolder<net.minecraft.world.level.block.Block, I> createHolder(
                ResourceKey<net.minecraft.world.level.block.Block> key) {
            return new DeferredBlock<>(key);
        }
    }

    public static class Items extends DeferredRegister<net.minecraft.world.item.Item> {
        protected Items(String namespace) {
            super(Registries.ITEM, namespace);
        }

        @Override
        public <I extends net.minecraft.world.item.Item> DeferredItem<I> register(
                String name, Supplier<? extends I> supplier) {
            return (DeferredItem<I>) super.register(name, supplier);
        }

        public DeferredItem<net.minecraft.world.item.Item> registerSimpleItem(String name) {
            return register(name, () -> new net.minecraft.world.item.Item(new net.minecraft.world.item.Item.Properties()));
        }

        @Override
        protected <I extends net.minecraft.world.item.Item> DeferredHolder<net.minecraft.world.item.Item, I> createHolder(
                ResourceKey<net.minecraft.world.item.Item> key) {
            return new DeferredItem<>(key);
        }
    }

    public static class DataComponents extends DeferredRegister<DataComponentType<?>> {
        protected DataComponents(ResourceKey<Registry<DataComponentType<?>>> registryKey, String namespace) {
            super(registryKey, namespace);
        }

        public <D> DeferredHolder<DataComponentType<?>, DataComponentType<D>> registerComponentType(
                String name, UnaryOperator<DataComponentType.Builder<D>> builder) {
            return register(name, () -> builder.apply(DataComponentType.builder()).build());
        }
    }
}
