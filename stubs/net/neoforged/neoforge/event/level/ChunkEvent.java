// Stand-in for NeoForge's ChunkEvent: a chunk of a level was loaded.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.chunk.ChunkAccess;

public abstract class ChunkEvent extends LevelEvent {
    private final ChunkAccess chunk;

    protected ChunkEvent(ChunkAccess chunk, LevelReader level) {
        super(level);
        this.chunk = chunk;
    }

    public ChunkAccess getChunk() {
        return chunk;
    }

    /**
     * Unlike NeoForge's Load, this one lacks isNewChunk.
     */
    public static class Load extends ChunkEvent {
        public Load(ChunkAccess chunk, LevelReader level) {
            super(chunk, level);
        }
    }
}
