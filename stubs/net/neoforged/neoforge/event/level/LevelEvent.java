// Stand-in for NeoForge's LevelEvent: a level was loaded or is being unloaded.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.LevelReader;

/**
 * Only Load and Unload; NeoForge's LevelEvent also has CreateSpawnPosition and PotentialSpawns.
 */
public abstract class LevelEvent extends net.neoforged.bus.api.Event {
    private final LevelReader level;

    protected LevelEvent(LevelReader level) {
        this.level = level;
    }

    public LevelReader getLevel() {
        return level;
    }

    public static class Load extends LevelEvent {
        public Load(LevelReader level) {
            super(level);
        }
    }

    public static class Unload extends LevelEvent {
        public Unload(LevelReader level) {
            super(level);
        }
    }
}
