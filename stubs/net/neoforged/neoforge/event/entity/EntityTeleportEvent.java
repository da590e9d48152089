// Stand-in for NeoForge's EntityTeleportEvent: an entity is about to teleport; cancel to stop it.
package net.neoforged.neoforge.event.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Carries no target position, unlike NeoForge's event, which gives the target coordinates and lets
 * handlers change them.
 */
public abstract class EntityTeleportEvent extends EntityEvent implements net.neoforged.bus.api.ICancellableEvent {
    protected EntityTeleportEvent(Entity entity) {
        super(entity);
    }

    public static class EnderPearl extends EntityTeleportEvent {
        private final ServerPlayer player;

        public EnderPearl(ServerPlayer player) {
            super(player);
            this.player = player;
        }

        public ServerPlayer getPlayer() {
            return player;
        }
    }

    public static class ChorusFruit extends EntityTeleportEvent {
        private final LivingEntity entityLiving;

        public ChorusFruit(LivingEntity entity) {
            super(entity);
            this.entityLiving = entity;
        }

        public LivingEntity getEntityLiving() {
            return entityLiving;
        }
    }
}
