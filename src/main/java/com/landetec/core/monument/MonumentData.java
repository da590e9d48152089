/*
 * Persists every team's monument state in one SavedData on the overworld, keyed by team UUID, with
 * a counter that hands out slot numbers. get loads or creates that shared instance, and of maps a
 * player to their team through SynthesisKnowledge.team, creating the Team on first lookup. Team
 * holds the store, essence, awakening, placement, mythic, rift and trophy state. Its mutators mark
 * the owning data dirty so the world save writes it through save, and load rebuilds it from NBT,
 * dropping entries whose keys don't parse. storable is the single gate for what may enter the
 * store.
 */
package com.landetec.core.monument;

import com.landetec.core.synth.ModSynthesis;
import com.landetec.core.synth.SynthesisKnowledge;
import com.landetec.core.synth.SynthesisMatrixItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * All monument teams of the saved world, kept in the overworld's saved data on the server. Which
 * team a player is on comes from {@code SynthesisKnowledge.team}.
 */
public final class MonumentData extends SavedData {
    /**
     * Key under which the data is filed in the overworld's data storage.
     */
    private static final String NAME = "elysiumcore_monuments";

    /**
     * Keyed by team id, not player id; players on the same team share one Team.
     */
    private final Map<UUID, Team> teams = new HashMap<>();

    /** Next slot number to hand out to a team. */
    private int nextSlot;

    /**
     * computeIfAbsent reads the saved file through load or builds an empty instance. Every caller
     * goes through the overworld, so all dimensions share this one object.
     */
    public static MonumentData get(MinecraftServer server) {
        return server.overworld()
                .getDataStorage()
                .computeIfAbsent(new Factory<>(MonumentData::new, MonumentData::load, null), NAME);
    }

    /** The team a player belongs to, created on first use. */
    public Team of(UUID player) {
        // Two players whose team lookup returns the same UUID get the same Team object.
        return teams.computeIfAbsent(SynthesisKnowledge.team(player), id -> new Team(id, this));
    }

    public @Nullable Team byId(UUID team) {
        // Unlike of, never creates a team; returns null for an unknown id.
        return teams.get(team);
    }

    public Iterable<Team> all() {
        // A live view of the map's values, not a copy.
        return teams.values();
    }

    /** Whether a stack can go into the store: a Synthesis matrix material or one of the Synthesis cores. */
    public static boolean storable(ItemStack stack) {
        // Only plain stacks pass, because the store keeps nothing but item id and count, so any
        // component change would be lost.
        if (stack.isEmpty() || stack.has(DataComponents.CUSTOM_DATA) || !stack.getComponentsPatch().isEmpty()) {
            // stacks with custom data or any other changed components are never stored
            return false;
        }
        // Matrix materials are the items for which SynthesisMatrixItem.cost returns a value.
        if (SynthesisMatrixItem.cost(stack.getItem()) != null) {
            return true;
        }

        // Any other item qualifies only if its registry id is one of the three core items.
        var id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id.equals(ModSynthesis.CORE_SHARD)
                || id.equals(ModSynthesis.CORE_CRYSTAL)
                || id.equals(ModSynthesis.CORE_DUST);
    }

    /**
     * One team's monument state. Every mutator marks the owning MonumentData dirty, except record,
     * which does so only when the best run improves.
     */
    public static final class Team {
        public final UUID id;
        /**
         * Back reference used for setDirty and for drawing a slot number from the shared counter.
         */
        private final MonumentData data;

        /** Awakening level the team has reached, from 1 to 5. */
        int awakening = 1;

        /** The team store: deposited items, spent on awakening and other costs. */
        final Map<ResourceLocation, Long> store = new LinkedHashMap<>();

        /** Where the team's monument stands, if it has been placed. */
        @Nullable ResourceKey<Level> dimension;

        @Nullable BlockPos pos;

        /** The team's essence. */
        long essence;

        /** Best mythic trial result and key count per age. */
        final int[] mythicBest = new int[6];

        /**
         * Indexed by age 0..5; an age outside that range throws.
         */
        final int[] mythicKey = new int[6];

        /** This team's slot number, assigned on first use; -1 until then. */
        int slot = -1;

        /** The standing order: its tier, and the remaining amount per ingredient. */
        int orderTier;

        /**
         * Insertion order is kept, so ingredients list in the order they were set.
         */
        final Map<ResourceLocation, Long> order = new LinkedHashMap<>();

        /** The team's Rift Stones per tier (1-5). */
        final int[] stones = new int[6];

        /** Best Rift run: tier, and deepest room reached in it. */
        int riftBestTier;

        /**
         * Meaningful only together with riftBestTier.
         */
        int riftBestDepth;

        /** The trophy cache: collected loot waiting to be claimed. */
        final List<ItemStack> trophies = new ArrayList<>();

        Team(UUID id, MonumentData data) {
            this.id = id;
            this.data = data;
        }

        public int awakening() {
            return awakening;
        }

        public long essence() {
            return essence;
        }

        public Map<ResourceLocation, Long> store() {
            return store;
        }

        /**
         * A missing entry reads as zero.
         */
        public long count(Item item) {
            return store.getOrDefault(BuiltInRegistries.ITEM.getKey(item), 0L);
        }

        public long count(ResourceLocation id) {
            return store.getOrDefault(id, 0L);
        }

        public @Nullable BlockPos pos() {
            return pos;
        }

        public @Nullable ResourceKey<Level> dimension() {
            return dimension;
        }

        public int orderTier() {
            return orderTier;
        }

        public Map<ResourceLocation, Long> order() {
            return order;
        }

        /**
         * Replaces the whole order and copies the entries into this team's own map.
         */
        void setOrder(int tier, Map<ResourceLocation, Long> items) {
            orderTier = tier;
            order.clear();
            order.putAll(items);
            data.setDirty();
        }

        public int stones(int tier) {
            // The tier indexes the array directly, so only 0..5 are valid.
            return stones[tier];
        }

        public void addStones(int tier, int n) {
            // Clamped at zero: 3 stones plus -5 leaves 0, not -2.
            stones[tier] = Math.max(0, stones[tier] + n);
            data.setDirty();
        }

        public int riftBestTier() {
            return riftBestTier;
        }

        public int riftBestDepth() {
            return riftBestDepth;
        }

        /** Best = higher tier wins, within the same tier, deeper room. */
        void record(int tier, int depth) {
            // With a best of tier 2, depth 7: a run at (2, 9) replaces it, (1, 20) does not, and
            // (3, 1) does.
            if (tier > riftBestTier || (tier == riftBestTier && depth > riftBestDepth)) {
                riftBestTier = tier;
                riftBestDepth = depth;
                data.setDirty();
            }
        }

        public List<ItemStack> trophies() {
            // The live list; changes made through it are not marked dirty.
            return trophies;
        }

        /** Stacks merge on components, so plain items keep stacking, named/enchanted loot doesn't. */
        void addTrophies(List<ItemStack> items) {
            // Empty stacks are skipped. Merges ignore the maximum stack size, so a trophy's count
            // can grow past 64.
            for (ItemStack s : items) {
                if (s.isEmpty()) {
                    continue;
                }
                boolean merged = false;
                for (ItemStack t : trophies) {
                    if (ItemStack.isSameItemSameComponents(t, s)) {
                        t.grow(s.getCount());
                        merged = true;
                        break;
                    }
                }
                if (!merged) {
                    // Stores a copy so the caller's stack is not shared; a later identical stack
                    // in the same call merges into that copy.
                    trophies.add(s.copy());
                }
            }
            data.setDirty();
        }

        void clearTrophies() {
            trophies.clear();
            data.setDirty();
        }

        public int slot() {
            // Assigned on first call from the shared counter and never reused: the first team to
            // ask gets 0, the next 1.
            if (slot < 0) {
                slot = data.nextSlot++;
                data.setDirty();
            }
            return slot;
        }

        public int mythicBest(int age) {
            return mythicBest[age];
        }

        public int mythicKey(int age) {
            return mythicKey[age];
        }

        /** Adds a storable stack's items to the store and returns how many were added; other stacks add nothing. */
        public int deposit(ItemStack stack) {
            // Rechecks storable; the stack itself is not emptied, so the caller must clear it.
            if (!storable(stack)) {
                return 0;
            }

            // Counts merge by item id; the int count is widened so totals can exceed the int
            // range.
            store.merge(BuiltInRegistries.ITEM.getKey(stack.getItem()), (long) stack.getCount(), Long::sum);
            data.setDirty();
            return stack.getCount();
        }

        public void add(ResourceLocation id, long n) {
            // A negative n subtracts; a result at or below zero removes the entry, so the store
            // never holds zero or negative counts (10 plus -10 removes it).
            long v = count(id) + n;
            if (v <= 0) {
                store.remove(id);
            } else {
                store.put(id, v);
            }
            data.setDirty();
        }

        /** Whether the store holds the whole cost. */
        public boolean has(Map<ResourceLocation, Long> cost) {
            // Every entry must be covered; an empty cost always passes.
            for (var e : cost.entrySet()) {
                if (count(e.getKey()) < e.getValue()) {
                    return false;
                }
            }
            return true;
        }

        /** Takes a cost out of the store, whole or not at all. {@link #has} checks first. */
        public boolean pay(Map<ResourceLocation, Long> cost) {
            if (!has(cost)) {
                return false;
            }
            for (var e : cost.entrySet()) {
                // has passed, so left is never negative; exactly zero removes the entry.
                long left = count(e.getKey()) - e.getValue();
                if (left <= 0) {
                    store.remove(e.getKey());
                } else {
                    store.put(e.getKey(), left);
                }
            }
            data.setDirty();
            return true;
        }

        /**
         * No range check here; only load clamps the value to 1..5.
         */
        void setAwakening(int level) {
            awakening = level;
            data.setDirty();
        }

        void place(ResourceKey<Level> dimension, BlockPos pos) {
            this.dimension = dimension;
            this.pos = pos;
            data.setDirty();
        }

        void clearPlace() {
            this.dimension = null;
            this.pos = null;
            data.setDirty();
        }

        public void addEssence(long amount) {
            // Clamped at zero: 5 plus -8 leaves 0.
            essence = Math.max(0L, essence + amount);
            data.setDirty();
        }

        /**
         * age indexes both arrays, so it must be 0..5.
         */
        public void setMythic(int age, int best, int key) {
            mythicBest[age] = best;
            mythicKey[age] = key;
            data.setDirty();
        }

        /**
         * Builds the team's NBT. Store and order become compounds keyed by item id string, and
         * integer arrays are written whole.
         */
        CompoundTag save(HolderLookup.Provider registries) {
            CompoundTag tag = new CompoundTag();
            tag.putInt("Awakening", awakening);
            CompoundTag s = new CompoundTag();
            store.forEach((id, n) -> s.putLong(id.toString(), n));
            tag.put("Store", s);
            // The placement is written only when both parts are set.
            if (dimension != null && this.pos != null) {
                tag.putString("Dimension", dimension.location().toString());
                tag.put("Pos", NbtUtils.writeBlockPos(pos));
            }
            tag.putLong("Essence", essence);
            tag.putIntArray("MythicBest", mythicBest);
            tag.putIntArray("MythicKey", mythicKey);
            tag.putInt("Slot", slot);
            tag.putInt("OrderTier", orderTier);
            CompoundTag o = new CompoundTag();
            order.forEach((id, n) -> o.putLong(id.toString(), n));
            tag.put("Order", o);
            tag.putIntArray("Stones", stones);
            tag.putInt("RiftBestTier", riftBestTier);
            tag.putInt("RiftBestDepth", riftBestDepth);
            ListTag t = new ListTag();
            for (ItemStack stack : trophies) {
                CompoundTag e = new CompoundTag();
                // A one-item copy plus a separate Count keeps merged totals larger than a normal
                // stack intact across a save.
                e.put("Item", stack.copyWithCount(1).save(registries));
                e.putInt("Count", stack.getCount());
                t.add(e);
            }
            tag.put("Trophies", t);
            return tag;
        }

        void load(CompoundTag tag, HolderLookup.Provider registries) {
            // Clamped to 1..5, so a missing tag, which reads as 0, becomes step 1.
            awakening = Math.max(1, Math.min(5, tag.getInt("Awakening")));
            CompoundTag s = tag.getCompound("Store");
            for (String key : s.getAllKeys()) {
                // Keys that don't parse as an id are dropped.
                ResourceLocation id = ResourceLocation.tryParse(key);
                if (id != null) {
                    store.put(id, s.getLong(key));
                }
            }

            if (tag.contains("Dimension")) {
                ResourceLocation d = ResourceLocation.tryParse(tag.getString("Dimension"));
                if (d != null) {
                    this.dimension = ResourceKey.create(Registries.DIMENSION, d);
                }
                this.pos = NbtUtils.readBlockPos(tag, "Pos").orElse(null);
            }
            essence = tag.getLong("Essence");
            int[] best = tag.getIntArray("MythicBest");
            int[] key = tag.getIntArray("MythicKey");
            // Copies at most six entries, so longer saved arrays are cut and shorter or missing
            // ones leave the remaining slots at zero.
            System.arraycopy(best, 0, mythicBest, 0, Math.min(best.length, mythicBest.length));
            System.arraycopy(key, 0, mythicKey, 0, Math.min(key.length, mythicKey.length));
            // A missing Slot keeps -1, so a number is drawn on first use.
            slot = tag.contains("Slot") ? tag.getInt("Slot") : -1;
            orderTier = tag.getInt("OrderTier");
            CompoundTag o = tag.getCompound("Order");
            for (String k : o.getAllKeys()) {
                ResourceLocation id = ResourceLocation.tryParse(k);
                if (id != null) {
                    order.put(id, o.getLong(k));
                }
            }
            int[] st = tag.getIntArray("Stones");
            System.arraycopy(st, 0, stones, 0, Math.min(st.length, stones.length));
            riftBestTier = tag.getInt("RiftBestTier");
            riftBestDepth = tag.getInt("RiftBestDepth");
            for (var x : tag.getList("Trophies", Tag.TAG_COMPOUND)) {
                CompoundTag e = (CompoundTag) x;
                // Items that fail to parse come back empty and are dropped; the saved Count then
                // restores the merged total.
                ItemStack stack = ItemStack.parseOptional(registries, e.getCompound("Item"));
                if (!stack.isEmpty()) {
                    stack.setCount(e.getInt("Count"));
                    trophies.add(stack);
                }
            }
        }
    }

    /**
     * Rebuilds the teams from the Teams compound; a key that is not a valid UUID makes fromString
     * throw, and that team is skipped.
     */
    private static MonumentData load(CompoundTag tag, HolderLookup.Provider registries) {
        MonumentData d = new MonumentData();
        CompoundTag teams = tag.getCompound("Teams");
        for (String key : teams.getAllKeys()) {
            try {
                UUID id = UUID.fromString(key);
                Team t = new Team(id, d);
                t.load(teams.getCompound(key), registries);
                d.teams.put(id, t);
            } catch (IllegalArgumentException ignored) {
            }
        }

        // A missing NextSlot reads as 0.
        d.nextSlot = tag.getInt("NextSlot");
        return d;
    }

    /**
     * Writes every team under its UUID string, together with the slot counter.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag teams = new CompoundTag();
        this.teams.forEach((id, t) -> teams.put(id.toString(), t.save(registries)));
        tag.put("Teams", teams);
        tag.putInt("NextSlot", nextSlot);
        return tag;
    }
}
