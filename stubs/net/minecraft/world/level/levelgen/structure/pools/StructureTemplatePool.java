// Stand-in for Minecraft's StructureTemplatePool: a weighted list of pool elements.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.ArrayList;
import java.util.List;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;

public class StructureTemplatePool {
    /** Pools are registry entries named by id; reading one needs the registry, which this codec lacks. */
    public static final Codec<Holder<StructureTemplatePool>> CODEC = Codec.of(j -> {
        throw new UnsupportedOperationException("template pool " + j + " needs a registry lookup");
    }, h -> new com.google.gson.JsonPrimitive(h.unwrapKey().orElseThrow().location().toString()));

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
