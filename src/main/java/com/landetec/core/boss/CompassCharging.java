package com.landetec.core.boss;

import com.landetec.core.synth.ResonantGear;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Kill charging: a player who kills one of the Core's minions charges a carried Core Compass and
 * the resonant gear they wear or hold, by the minion's worth.
 */
@EventBusSubscriber(modid = "elysiumcore")
public final class CompassCharging {
    private CompassCharging() {}

    /** What a kill is worth: 1 for zombies and skeletons, 2 for imps and drones, 3 for a guardian
     *  echo; 0 for anything else, the guardian itself included. */
    public static int worth(LivingEntity entity) {
        if (entity instanceof CoreZombie || entity instanceof CoreSkeleton) return 1;
        if (entity instanceof SteamImp || entity instanceof CombatDrone) return 2;
        return entity instanceof ElysiumGuardian g && g.isEcho() ? 3 : 0;
    }

    @SubscribeEvent
    static void onDeath(LivingDeathEvent event) {
        int worth = worth(event.getEntity());
        if (worth <= 0) return;
        // Credit goes to the killer, or to the owner of the projectile that made the kill.
        if (!(Feats.attacker(event.getSource().getDirectEntity(), event.getSource().getEntity()) instanceof Player player)) return;
        // The first compass that still has room takes the whole worth, up to its cap.
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (inv.getItem(i).getItem() instanceof CoreCompassItem && CoreCompassItem.addCharges(inv.getItem(i), worth) > 0) break;
        }
        ResonantGear.onMinionKilled(player, worth);
    }
}
