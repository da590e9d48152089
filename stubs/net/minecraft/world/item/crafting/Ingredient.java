// Stand-in for Minecraft's Ingredient: the items a recipe slot accepts, read as {"item": id} or {"tag": id}.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

public final class Ingredient {
    private final String item;
    private final String tag;

    private Ingredient(String item, String tag) {
        this.item = item;
        this.tag = tag;
    }

    public static final Codec<Ingredient> CODEC_NONEMPTY = Codec.of(j -> {
        JsonObject o = j.getAsJsonObject();
        if (o.has("item")) return new Ingredient(o.get("item").getAsString(), null);
        if (o.has("tag")) return new Ingredient(null, o.get("tag").getAsString());
        throw new IllegalArgumentException("an ingredient needs an item or a tag: " + j);
    }, i -> {
        JsonObject o = new JsonObject();
        if (i.item != null) o.addProperty("item", i.item);
        else o.addProperty("tag", i.tag);
        return o;
    });
}
