// Stand-in for NeoForge's LevelTickEvent: fired around each level's tick.
package net.neoforged.neoforge.event.tick;

import net.minecraft.world.level.Level;

/**
 * Lacks NeoForge's hasTime, the check for time left in the tick.
 */
public abstract class LevelTickEvent extends net.neoforged.bus.api.Event {
    private final Level level;

    protected LevelTickEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    public static class Pre extends LevelTickEvent {
        public Pre(Level level) {
            super(level);
        }
    }

    public static class Post extends LevelTickEvent {
        public Post(Level level) {
            super(level);
        }
    }
}
