// Stand-in for Minecraft's CompassItemPropertyFunction: a compass needle's turn (0..1) toward its target, spinning without one.
package net.minecraft.client.renderer.item;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class CompassItemPropertyFunction implements ClampedItemPropertyFunction {
    private final CompassTarget target;

    public CompassItemPropertyFunction(CompassTarget target) {
        this.target = target;
    }

    /**
     * With a target in the holder's dimension: the needle's turn from the holder's facing to the target (0 facing it,
     * 0.5 with it behind). Otherwise (no holder, no target, another dimension) it spins once every five seconds.
     */
    @Override
    public float unclampedCall(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity entity, int seed) {
        if (level == null && entity != null && entity.level() instanceof ClientLevel l) level = l;
        if (level == null) return 0f;
        GlobalPos pos = entity == null ? null : target.getPos(level, stack, entity);
        if (pos == null || pos.dimension() != level.dimension()) return (level.getGameTime() + seed) % 100 / 100f;
        double toTarget = Math.atan2(pos.pos().getZ() + 0.5 - entity.getZ(), pos.pos().getX() + 0.5 - entity.getX()) / (Math.PI * 2);
        double facing = entity.getYRot() / 360.0;
        double turn = 0.5 - (facing - 0.25 - toTarget);
        return (float) (turn - Math.floor(turn));
    }

    @FunctionalInterface
    public interface CompassTarget {
        @Nullable
        GlobalPos getPos(ClientLevel level, ItemStack stack, Entity entity);
    }
}
