// Stand-in for NeoForge FML's ModLoader: finds the mods on the classpath, builds them and runs their loading steps.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.CapabilityHooks;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

public final class ModLoader {
    private static final List<IEventBus> MOD_BUSES = new ArrayList<>();
    private static final List<DataMapType<?, ?>> DATA_MAP_TYPES = new ArrayList<>();
    @Nullable
    private static Dist dist;
    @Nullable
    private static Throwable failure;

    private ModLoader() {
    }

    /**
     * Loads the mods once per JVM: a later call does nothing, but a client load can't follow a dedicated-server one
     * (a client, as in single-player, also serves a server). Each mod named in a
     * META-INF/neoforge.mods.toml gets a container and a mod bus; the @Mod classes of its classpath root meant for
     * this side are built, its @EventBusSubscriber classes for this side subscribed to the game bus. Then the COMMON
     * configs are read from gameDir/config, the deferred registers filled and the mod-bus loading events posted; on
     * the client then its own: key mappings (into Minecraft.getInstance()'s options), client extensions, menu screens,
     * model layers, renderers, FMLClientSetupEvent, and Ponder's collecting of its plugins' scenes.
     */
    public static synchronized void load(Dist side, Path gameDir) {
        if (failure != null) throw new IllegalStateException("Loading the mods failed before", failure);
        if (dist != null) {
            if (dist != side && side == Dist.CLIENT) throw new IllegalStateException("Mods were loaded for " + dist + " already");
            return;
        }
        dist = side;
        try {
            loadMods(side, gameDir);
        } catch (RuntimeException | Error e) {
            failure = e;
            throw e;
        }
    }

    private static void loadMods(Dist side, Path gameDir) {
        try {
            for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                Config toml;
                try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    toml = new TomlParser().parse(in);
                }
                List<Class<?>> classes = annotatedClasses(root(url.toURI()).getParent().getParent());
                for (Config mod : toml.<List<Config>>get("mods")) {
                    String modId = mod.get("modId");
                    IEventBus bus = BusBuilder.builder().build();
                    ModContainer container = new ModContainer(modId);
                    MOD_BUSES.add(bus);
                    for (Class<?> c : classes) {
                        Mod m = c.getAnnotation(Mod.class);
                        if (m != null && m.value().equals(modId) && List.of(m.dist()).contains(side)) {
                            construct(c, bus, container, side);
                        }
                    }
                    for (Class<?> c : classes) {
                        EventBusSubscriber s = c.getAnnotation(EventBusSubscriber.class);
                        if (s != null && (s.modid().isEmpty() || s.modid().equals(modId)) && List.of(s.value()).contains(side)) {
                            NeoForge.EVENT_BUS.register(c);
                        }
                    }
                }
            }
        } catch (IOException | ReflectiveOperationException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Loading the mods failed", e);
        }
        elysium.ElysiumItems.register(BusBuilder.builder().build());
        dev.ftb.mods.ftbteams.FTBTeams.register();
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, gameDir.resolve("config"));
        DeferredRegister.registerAll();
        postEvent(new EntityAttributeCreationEvent()).getAttributes().forEach(DefaultAttributes::put);
        CapabilityHooks.registerVanillaProviders(postEvent(new RegisterCapabilitiesEvent()));
        postEvent(new RegisterPayloadHandlersEvent());
        DATA_MAP_TYPES.addAll(postEvent(new RegisterDataMapTypesEvent()).getDataMapTypes());
        postEvent(new FMLCommonSetupEvent());
        if (side != Dist.CLIENT) return;
        postEvent(new RegisterKeyMappingsEvent(Minecraft.getInstance().options));
        postEvent(new RegisterClientExtensionsEvent());
        postEvent(new RegisterMenuScreensEvent());
        postEvent(new EntityRenderersEvent.RegisterLayerDefinitions());
        postEvent(new EntityRenderersEvent.RegisterRenderers());
        postEvent(new FMLClientSetupEvent());
        PonderIndex.registerAll();
    }

    /** Posts the event on every mod's bus, in load order. */
    public static <T extends Event> T postEvent(T event) {
        for (IEventBus bus : MOD_BUSES) bus.post(event);
        return event;
    }

    /** The data map types the mods registered; the server reads their data/ files. */
    public static List<DataMapType<?, ?>> dataMapTypes() {
        return DATA_MAP_TYPES;
    }

    /** The path of a classpath resource, in a jar's file system where it is in a jar. */
    public static Path root(URI uri) throws IOException {
        if ("jar".equals(uri.getScheme())) {
            try {
                FileSystems.newFileSystem(uri, Map.of());
            } catch (FileSystemAlreadyExistsException ignored) {
                // opened before
            }
        }
        return Path.of(uri);
    }

    /** The classes under root whose class file names @Mod or @EventBusSubscriber, loaded but not initialised. */
    private static List<Class<?>> annotatedClasses(Path root) throws IOException, ClassNotFoundException {
        List<Class<?>> found = new ArrayList<>();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(p -> p.toString().endsWith(".class")).sorted().toList();
        }
        for (Path file : files) {
            String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
            if (!bytes.contains("Lnet/neoforged/fml/common/Mod;") && !bytes.contains("Lnet/neoforged/fml/common/EventBusSubscriber;")) {
                continue;
            }
            String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
            found.add(Class.forName(name.substring(0, name.length() - 6), false, ModLoader.class.getClassLoader()));
        }
        return found;
    }

    private static void construct(Class<?> modClass, IEventBus bus, ModContainer container, Dist side)
            throws ReflectiveOperationException {
        Constructor<?> ctor = modClass.getConstructors()[0];
        Object[] args = new Object[ctor.getParameterCount()];
        Class<?>[] types = ctor.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            args[i] = types[i] == IEventBus.class ? bus : types[i] == ModContainer.class ? container : types[i] == Dist.class ? side : null;
        }
        try {
            ctor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        }
    }
}
