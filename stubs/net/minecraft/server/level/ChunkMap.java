// Stand-in for Minecraft's ChunkMap: a server level's chunk storage, the saved chunk tags kept in memory.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    private final Map<ChunkPos, CompoundTag> saved = new HashMap<>();

    /** The chunk's saved tag, if it was saved. */
    public Optional<CompoundTag> read(ChunkPos pos) {
        return Optional.ofNullable(saved.get(pos));
    }

    public void write(ChunkPos pos, CompoundTag tag) {
        saved.put(pos, tag);
    }
}
