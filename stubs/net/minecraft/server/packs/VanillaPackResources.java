// Stand-in for Minecraft's VanillaPackResources: the game's own data pack (data/minecraft), the files of it the mod's jobs read.
package net.minecraft.server.packs;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

/**
 * Serves a few vanilla data files kept as JSON strings in code, unlike Minecraft, which reads the
 * whole built-in pack; read returns only files directly under dir, not deeper ones.
 */
public final class VanillaPackResources {
    private static final String[][] FILES = {
            {"damage_type/fall", "{\"message_id\": \"fall\", \"exhaustion\": 0.0}"},
            {"damage_type/in_fire", "{\"message_id\": \"inFire\", \"exhaustion\": 0.1}"},
            {"damage_type/lava", "{\"message_id\": \"lava\", \"exhaustion\": 0.1}"},
            {"damage_type/hot_floor", "{\"message_id\": \"hotFloor\", \"exhaustion\": 0.1}"},
            {"damage_type/fireball", "{\"message_id\": \"fireball\", \"exhaustion\": 0.1}"},
            {"damage_type/generic", "{\"message_id\": \"generic\", \"exhaustion\": 0.0}"},
            {"damage_type/magic", "{\"message_id\": \"magic\", \"exhaustion\": 0.0}"},
            {"damage_type/indirect_magic", "{\"message_id\": \"indirectMagic\", \"exhaustion\": 0.0}"},
            {"tags/damage_type/bypasses_armor", "{\"values\": [\"minecraft:generic\", \"minecraft:fall\", \"minecraft:magic\", \"minecraft:indirect_magic\"]}"},
            {"tags/damage_type/is_fall", "{\"values\": [\"minecraft:fall\"]}"},
            {"tags/damage_type/is_fire", "{\"values\": [\"minecraft:in_fire\", \"minecraft:lava\", \"minecraft:hot_floor\", \"minecraft:fireball\"]}"},
            {"tags/fluid/water", "{\"values\": [\"minecraft:water\"]}"}};

    private VanillaPackResources() {
    }

    /** Each file data/minecraft/DIR/PATH.json of the pack, by minecraft:PATH. */
    public static Map<ResourceLocation, JsonElement> read(String dir) {
        Map<ResourceLocation, JsonElement> out = new LinkedHashMap<>();
        for (String[] file : FILES) {
            if (file[0].startsWith(dir + "/") && file[0].indexOf('/', dir.length() + 1) < 0) {
                out.put(ResourceLocation.withDefaultNamespace(file[0].substring(dir.length() + 1)), JsonParser.parseString(file[1]));
            }
        }
        return out;
    }
}
