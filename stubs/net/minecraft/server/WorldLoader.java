// Stand-in for Minecraft's WorldLoader: reads the data packs on the classpath (data/) into a starting server.
package net.minecraft.server;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

public final class WorldLoader {
    private WorldLoader() {
    }

    /**
     * Fills the server's registries from data/: damage types, template pools, structures and structure sets (placements not read) (datapack registries), then the tags of
     * every registry, NeoForge data maps and loot tables. Gives the dimensions (data/NS/dimension/*.json) the data adds.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<ResourceKey<Level>> load(MinecraftServer server) {
        RegistryAccess access = server.registryAccess();
        Registry<DamageType> damageTypes = access.registryOrThrow(Registries.DAMAGE_TYPE);
        // Only message_id and exhaustion are read; the scaling field and the optional effects and
        // death_message_type fields that Minecraft reads are ignored.
        read("damage_type").forEach((id, json) -> Registry.register(damageTypes, id, new DamageType(
                json.getAsJsonObject().get("message_id").getAsString(), json.getAsJsonObject().get("exhaustion").getAsFloat())));
        Registry<StructureTemplatePool> pools = access.registryOrThrow(Registries.TEMPLATE_POOL);
        read("worldgen/template_pool").forEach((id, json) -> Registry.register(pools, id, StructureTemplatePool.DIRECT_CODEC.parse(json)));
        Registry<Structure> structures = access.registryOrThrow(Registries.STRUCTURE);
        RegistryOps.withRegistries(access, () -> read("worldgen/structure").forEach((id, json) -> Registry.register(structures, id,
                BuiltInRegistries.STRUCTURE_TYPE.get(ResourceLocation.parse(json.getAsJsonObject().get("type").getAsString())).codec()
                        .decode(json.getAsJsonObject()))));
        Registry<StructureSet> sets = access.registryOrThrow(Registries.STRUCTURE_SET);
        read("worldgen/structure_set").forEach((id, json) -> {
            List<StructureSet.StructureSelectionEntry> entries = new ArrayList<>();
            for (JsonElement e : json.getAsJsonObject().getAsJsonArray("structures")) {
                Structure structure = structures.get(ResourceLocation.parse(e.getAsJsonObject().get("structure").getAsString()));
                entries.add(new StructureSet.StructureSelectionEntry(structures.wrapAsHolder(structure), e.getAsJsonObject().get("weight").getAsInt()));
            }
            Registry.register(sets, id, new StructureSet(entries));
        });

        // Tags are bound only for the built-in registries, damage types and structures; template
        // pool and structure set tags, which Minecraft loads, are not read.
        List<Registry<?>> registries = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(registries::add);
        registries.add(damageTypes);
        registries.add(structures);
        for (Registry<?> registry : registries) bindTags((Registry) registry);

        for (DataMapType<?, ?> type : ModLoader.dataMapTypes()) {
            Registry registry = access.registryOrThrow(type.registryKey());
            Map values = registry.getDataMap(type);
            values.clear();
            // Only the values object of the last file for the map is read; NeoForge also applies
            // replace and remove and merges the files of every pack.
            JsonElement file = read("data_maps/" + type.registryKey().location().getPath()).get(type.id());
            if (file == null) continue;
            for (Map.Entry<String, JsonElement> e : file.getAsJsonObject().getAsJsonObject("values").entrySet()) {
                Object value = type.codec().parse(e.getValue());
                for (Object key : members(registry, e.getKey())) values.put(key, value);
            }
        }
        server.reloadableRegistries().lootTables.clear();
        read("loot_table").forEach((id, json) -> server.reloadableRegistries().lootTables
                .put(ResourceKey.create(Registries.LOOT_TABLE, id), LootTable.fromJson(json.getAsJsonObject())));
        return read("dimension").keySet().stream().map(id -> ResourceKey.create(Registries.DIMENSION, id)).toList();
    }

    /** Binds each entry of the registry to the tags of data/NS/tags/REGISTRY/, entries and #tags resolved. */
    private static <T> void bindTags(Registry<T> registry) {
        // The last file read for each tag id wins, since read keeps one JSON per id; Minecraft
        // merges same-named tag files from every pack unless one sets replace.
        Map<ResourceLocation, JsonElement> files = read("tags/" + registry.key().location().getPath());
        registry.defineTags(files.keySet().stream().map(tag -> TagKey.create(registry.key(), tag)).toList());
        Map<T, Set<TagKey<T>>> tagsOf = new HashMap<>();
        for (ResourceLocation tag : files.keySet()) {
            for (T value : resolve(registry, files, tag, new HashSet<>())) {
                tagsOf.computeIfAbsent(value, v -> new HashSet<>()).add(TagKey.create(registry.key(), tag));
            }
        }
        for (T value : registry) {
            if (registry.wrapAsHolder(value) instanceof Holder.Reference<T> ref) ref.bindTags(tagsOf.getOrDefault(value, Set.of()));
        }
    }

    private static <T> Set<T> resolve(Registry<T> registry, Map<ResourceLocation, JsonElement> files, ResourceLocation tag,
                                      Set<ResourceLocation> seen) {
        Set<T> out = new HashSet<>();
        if (!seen.add(tag) || !files.containsKey(tag)) return out;
        for (JsonElement value : files.get(tag).getAsJsonObject().getAsJsonArray("values")) {
            boolean required = !value.isJsonObject() || !value.getAsJsonObject().has("required")
                    || value.getAsJsonObject().get("required").getAsBoolean();
            String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
            Set<T> found = id.startsWith("#") ? resolve(registry, files, ResourceLocation.parse(id.substring(1)), seen)
                    : registry.containsKey(ResourceLocation.parse(id)) ? Set.of(registry.get(ResourceLocation.parse(id))) : Set.of();
            // A missing required entry throws and stops the load, where Minecraft logs the tag as
            // unloadable and goes on; a #tag with no file adds nothing, which Minecraft counts as
            // a missing reference.
            if (found.isEmpty() && required && !id.startsWith("#")) {
                throw new IllegalStateException("Tag " + tag + " of " + registry + " names the missing " + id);
            }
            out.addAll(found);
        }
        return out;
    }

    /** The keys of the entries a data map names: one id (if registered), or #tag for every entry in the tag. */
    private static <T> List<ResourceKey<T>> members(Registry<T> registry, String id) {
        List<ResourceKey<T>> keys = new ArrayList<>();
        if (!id.startsWith("#")) {
            if (registry.containsKey(ResourceLocation.parse(id))) keys.add(ResourceKey.create(registry.key(), ResourceLocation.parse(id)));
            return keys;
        }
        TagKey<T> tag = TagKey.create(registry.key(), ResourceLocation.parse(id.substring(1)));
        for (T value : registry) {
            if (registry.wrapAsHolder(value).is(tag)) registry.getResourceKey(value).ifPresent(keys::add);
        }
        return keys;
    }

    /** Each file data/NS/DIR/PATH.json of the vanilla pack, then on the classpath, by NS:PATH. */
    private static Map<ResourceLocation, JsonElement> read(String dir) {
        Map<ResourceLocation, JsonElement> out = new LinkedHashMap<>(net.minecraft.server.packs.VanillaPackResources.read(dir));
        try {
            for (URL url : Collections.list(WorldLoader.class.getClassLoader().getResources("data"))) {
                Path data = ModLoader.root(url.toURI());
                List<Path> namespaces;
                try (Stream<Path> list = Files.list(data)) {
                    namespaces = list.sorted().toList();
                }
                for (Path ns : namespaces) {
                    Path root = ns.resolve(dir);
                    if (!Files.isDirectory(root)) continue;
                    List<Path> files;
                    try (Stream<Path> walk = Files.walk(root)) {
                        files = walk.filter(p -> p.toString().endsWith(".json")).sorted().toList();
                    }
                    for (Path file : files) {
                        String path = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                        try (Reader in = Files.newBufferedReader(file)) {
                            out.put(ResourceLocation.fromNamespaceAndPath(ns.getFileName().toString().replace("/", ""),
                                    path.substring(0, path.length() - 5)), JsonParser.parseReader(in));
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Reading data/" + dir + " failed", e);
        }
        return out;
    }
}
