// Stand-in for NeoForge's AttackEntityEvent: a player is about to attack an entity; cancel to stop the attack.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class AttackEntityEvent extends PlayerEvent implements net.neoforged.bus.api.ICancellableEvent {
    public AttackEntityEvent(Player player) {
        super(player);
    }
}
