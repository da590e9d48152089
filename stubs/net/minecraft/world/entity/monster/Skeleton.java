// Stand-in for Minecraft's Skeleton: the plain bow skeleton.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Skeleton extends AbstractSkeleton {
    public Skeleton(EntityType<? extends Skeleton> type, Level level) {
        super(type, level);
    }

    /** Turning into a stray after freezing; nothing freezes here. */
    protected void doFreezeConversion() {
    }
}
