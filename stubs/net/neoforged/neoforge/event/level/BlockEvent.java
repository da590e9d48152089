// Stand-in for NeoForge's BlockEvent: a block is about to be broken or placed; cancel to stop it.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelReader;

/**
 * Carries no block state, unlike NeoForge's BlockEvent and its getState.
 */
public abstract class BlockEvent extends net.neoforged.bus.api.Event {
    private final LevelReader level;
    private final BlockPos pos;

    protected BlockEvent(LevelReader level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public LevelReader getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public static class BreakEvent extends BlockEvent implements net.neoforged.bus.api.ICancellableEvent {
        private final Player player;

        public BreakEvent(LevelReader level, BlockPos pos, Player player) {
            super(level, pos);
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }
    }

    /**
     * Lacks NeoForge's placed block, placed-against state and block snapshot.
     */
    public static class EntityPlaceEvent extends BlockEvent implements net.neoforged.bus.api.ICancellableEvent {
        private final Entity entity;

        public EntityPlaceEvent(LevelReader level, BlockPos pos, Entity entity) {
            super(level, pos);
            this.entity = entity;
        }

        public Entity getEntity() {
            return entity;
        }
    }
}
