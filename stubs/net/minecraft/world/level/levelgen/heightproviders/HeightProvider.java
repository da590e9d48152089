// Stand-in for Minecraft's HeightProvider: picks a y for generation (constant heights only here).
package net.minecraft.world.level.levelgen.heightproviders;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.WorldGenerationContext;

public abstract class HeightProvider {
    /** Reads a constant: a number, {"absolute": y} or {"type": "minecraft:constant", "value": ...}. */
    public static final Codec<HeightProvider> CODEC = Codec.of(HeightProvider::read, h -> {
        JsonObject o = new JsonObject();
        o.add("absolute", new JsonPrimitive(((Constant) h).y));
        return o;
    });

    public abstract int sample(RandomSource random, WorldGenerationContext context);

    /**
     * Only constant heights are read here: an above_bottom or below_top anchor, or any other
     * provider type, throws, where Minecraft's codec accepts them.
     */
    private static HeightProvider read(com.google.gson.JsonElement json) {
        if (json.isJsonPrimitive()) return new Constant(json.getAsInt());
        JsonObject o = json.getAsJsonObject();
        if (o.has("absolute")) return new Constant(o.get("absolute").getAsInt());
        if (o.has("value") && "minecraft:constant".equals(o.get("type").getAsString())) return read(o.get("value"));
        throw new IllegalArgumentException("Unsupported height provider " + json);
    }

    private static final class Constant extends HeightProvider {
        final int y;

        Constant(int y) {
            this.y = y;
        }

        @Override
        public int sample(RandomSource random, WorldGenerationContext context) {
            return y;
        }
    }
}
