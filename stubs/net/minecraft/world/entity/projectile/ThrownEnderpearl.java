// Stand-in for Minecraft's ThrownEnderpearl: a thrown pearl; where it lands its thrower teleports, after EntityTeleportEvent.EnderPearl.
package net.minecraft.world.entity.projectile;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;

public class ThrownEnderpearl extends ThrowableItemProjectile {
    public ThrownEnderpearl(EntityType<? extends ThrownEnderpearl> type, Level level) {
        super(type, level);
    }

    public ThrownEnderpearl(Level level, LivingEntity shooter) {
        super(EntityType.ENDER_PEARL, shooter, level);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.ENDER_PEARL;
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (getOwner() instanceof ServerPlayer player
                && !NeoForge.EVENT_BUS.post(new EntityTeleportEvent.EnderPearl(player)).isCanceled()) {
            // Unlike Minecraft, the stub ignores any target or fall damage a listener sets on the
            // event, and no endermite can spawn.
            player.teleportTo(getX(), getY(), getZ());
            player.hurt(damageSources().fall(), 5.0F);
        }
        discard();
    }
}
