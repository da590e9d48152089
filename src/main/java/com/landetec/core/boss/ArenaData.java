/*
 * Persists three arena values, a built flag, a victory count and a version, in the overworld's
 * data storage under one id. get loads or creates that instance, and load and save map the fields
 * to and from NBT keys.
 */
package com.landetec.core.boss;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Arena state kept in the overworld's saved data. */
public class ArenaData extends SavedData {
    private static final String ID = "elysium_arena";

    boolean built;
    int victories;
    /** Stored arena version. */
    int version;

    /**
     * Always reads from the overworld, whatever level the caller is in, so every dimension shares
     * one record.
     */
    static ArenaData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(ArenaData::new, ArenaData::load, null), ID);
    }

    private static ArenaData load(CompoundTag tag, HolderLookup.Provider registries) {
        ArenaData data = new ArenaData();
        // Missing keys read as false or 0, so a fresh tag gives an unbuilt arena with zero
        // victories at version 0.
        data.built = tag.getBoolean("Built");
        data.victories = tag.getInt("Victories");
        data.version = tag.getInt("Version");
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean("Built", built);
        tag.putInt("Victories", victories);
        tag.putInt("Version", version);
        return tag;
    }
}
