// Stand-in for Minecraft's StructureTemplatePool: a weighted list of pool elements.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFileCodec;
import net.minecraft.util.RandomSource;

public class StructureTemplatePool {
    /** A pool file: its "elements", each an "element" with a "weight" (the fallback pool is not kept). */
    public static final Codec<StructureTemplatePool> DIRECT_CODEC = Codec.of(j -> {
        List<Pair<StructurePoolElement, Integer>> weighted = new ArrayList<>();
        for (JsonElement e : j.getAsJsonObject().getAsJsonArray("elements")) {
            JsonObject entry = e.getAsJsonObject();
            weighted.add(Pair.of(StructurePoolElement.CODEC.parse(entry.get("element")), Codec.intRange(1, 150).parse(entry.get("weight"))));
        }
        return new StructureTemplatePool(weighted);
    }, p -> {
        throw new UnsupportedOperationException("Template pools are not written here");
    });
    /** A pool of the template pool registry by id (or one written inline). */
    public static final Codec<Holder<StructureTemplatePool>> CODEC = RegistryFileCodec.create(Registries.TEMPLATE_POOL, DIRECT_CODEC);

    private final List<StructurePoolElement> templates = new ArrayList<>();

    /** Each element is listed as many times as its weight. */
    public StructureTemplatePool(List<Pair<StructurePoolElement, Integer>> weighted) {
        for (Pair<StructurePoolElement, Integer> p : weighted) {
            for (int i = 0; i < p.second(); i++) templates.add(p.first());
        }
    }

    public StructurePoolElement getRandomTemplate(RandomSource random) {
        return templates.isEmpty() ? EmptyPoolElement.INSTANCE : templates.get(random.nextInt(templates.size()));
    }
}
