// Stand-in for Minecraft's Ingredient: the items a recipe slot accepts, read as {"item": id} or {"tag": id}.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class Ingredient {
    private final String item;
    private final String tag;

    private Ingredient(String item, String tag) {
        this.item = item;
        this.tag = tag;
    }

    /**
     * Only a single object is read here; the game's ingredient codec also takes a JSON array of
     * item and tag entries.
     */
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

    public static Ingredient of(Item item) {
        return new Ingredient(BuiltInRegistries.ITEM.getKey(item).toString(), null);
    }

    public boolean test(ItemStack stack) {
        return !stack.isEmpty() && matches(stack.getItem());
    }

    /** One stack of each registered item the ingredient accepts. */
    public ItemStack[] getItems() {
        List<ItemStack> out = new ArrayList<>();
        for (Item i : BuiltInRegistries.ITEM) {
            if (i != Items.AIR && matches(i)) out.add(new ItemStack(i));
        }
        return out.toArray(new ItemStack[0]);
    }

    private boolean matches(Item i) {
        if (item != null) return ResourceLocation.parse(item).equals(BuiltInRegistries.ITEM.getKey(i));
        return i.builtInRegistryHolder().is(TagKey.create(Registries.ITEM, ResourceLocation.parse(tag)));
    }
}
