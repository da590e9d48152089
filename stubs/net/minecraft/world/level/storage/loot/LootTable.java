// Stand-in for Minecraft's LootTable: rolls items from its pools, read from loot table JSON (item entries, set_count).
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    private final List<JsonObject> pools;

    private LootTable(List<JsonObject> pools) {
        this.pools = pools;
    }

    /**
     * The table of a loot table file: each pool rolls `rolls` times (a number or a uniform {min, max}) one of its
     * entries by weight; a minecraft:item entry gives its item, counted by a minecraft:set_count function; others
     * give nothing. Conditions and other functions are not read.
     */
    public static LootTable fromJson(JsonObject json) {
        List<JsonObject> pools = new ArrayList<>();
        if (json.has("pools")) json.getAsJsonArray("pools").forEach(p -> pools.add(p.getAsJsonObject()));
        return new LootTable(pools);
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        RandomSource random = params.getLevel().getRandom();
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        for (JsonObject pool : pools) {
            List<JsonObject> entries = new ArrayList<>();
            pool.getAsJsonArray("entries").forEach(e -> entries.add(e.getAsJsonObject()));
            int total = 0;
            for (JsonObject e : entries) total += weight(e);
            for (int rolls = number(pool.get("rolls"), random); rolls > 0 && total > 0; rolls--) {
                int pick = random.nextInt(total);
                JsonObject entry = entries.get(0);
                for (JsonObject e : entries) {
                    entry = e;
                    if ((pick -= weight(e)) < 0) break;
                }
                if (!"minecraft:item".equals(entry.get("type").getAsString())) continue;
                int count = 1;
                if (entry.has("functions")) {
                    for (JsonElement f : entry.getAsJsonArray("functions")) {
                        JsonObject fn = f.getAsJsonObject();
                        if ("minecraft:set_count".equals(fn.get("function").getAsString())) count = number(fn.get("count"), random);
                    }
                }
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString())), count);
                if (!stack.isEmpty()) out.add(stack);
            }
        }
        return out;
    }

    private static int weight(JsonObject entry) {
        return entry.has("weight") ? entry.get("weight").getAsInt() : 1;
    }

    private static int number(JsonElement value, RandomSource random) {
        if (value.isJsonPrimitive()) return value.getAsInt();
        int min = value.getAsJsonObject().get("min").getAsInt(), max = value.getAsJsonObject().get("max").getAsInt();
        return min + random.nextInt(max - min + 1);
    }
}
