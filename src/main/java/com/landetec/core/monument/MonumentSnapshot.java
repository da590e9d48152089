/*
 * Assembles one viewer-specific snapshot tag from a team's monument data for MonumentNet to send.
 * Most values come from MonumentData.Team, while Age and Mythic also depend on the viewing player.
 * Item maps are flattened by list into lists of Id and N compounds.
 */
package com.landetec.core.monument;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Builds the CompoundTag that is sent to the client as a monument snapshot.
 */
public final class MonumentSnapshot {

    private MonumentSnapshot() {}

    public static CompoundTag of(ServerPlayer viewer, MonumentData.Team team) {
        final var tag = new CompoundTag();
        tag.putInt("Awakening", team.awakening());
        tag.putInt("Age", Awakening.age(viewer));
        tag.putInt("Ward", Awakening.ward(team.awakening()));
        tag.putLong("Essence", team.essence());
        tag.put("Store", list(team.store()));
        final var next = Awakening.costOf(team.awakening() + 1);
        // NextCost is left out when costOf returns null for the next awakening level, so the
        // client must treat it as optional.
        if (next != null) tag.put("NextCost", list(next));
        tag.put("Mythic", Mythics.snapshot(viewer, team));
        tag.putInt("OrderTier", team.orderTier());
        tag.put("Order", list(team.order()));
        // Index 0 stays 0 so that the index equals the tier: stones[3] holds team.stones(3).
        final var stones = new int[6];
        for (int t = 1; t <= 5; t++) stones[t] = team.stones(t);
        tag.putIntArray("Stones", stones);
        tag.putInt("RiftBestTier", team.riftBestTier());
        tag.putInt("RiftBestDepth", team.riftBestDepth());
        // trophies fold to counts by item
        final var trophies = new LinkedHashMap<ResourceLocation, Long>();
        // Stacks of one item add up into a single entry, so trophies of 16 and 4 become N = 20;
        // LinkedHashMap keeps first-seen order.
        for (var s : team.trophies())
            trophies.merge(BuiltInRegistries.ITEM.getKey(s.getItem()), (long) s.getCount(), Long::sum);
        tag.put("Trophies", list(trophies));
        tag.putInt("Running", Rifts.running(team.id));
        return tag;
    }

    /**
     * Writes one compound per entry, with the id string under Id and the count under N, in the
     * map's iteration order; an empty map gives an empty list.
     */
    public static ListTag list(Map<ResourceLocation, Long> map) {
        final var list = new ListTag();
        map.forEach((id, n) -> {
            final var t = new CompoundTag();
            t.putString("Id", id.toString());
            t.putLong("N", n);
            list.add(t);
        });
        return list;
    }
}
