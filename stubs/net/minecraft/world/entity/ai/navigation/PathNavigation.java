// Stand-in for Minecraft's PathNavigation: turns a mob and moves it in a straight line towards a place or an entity (no path-finding).
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable
    private Vec3 destination;
    @Nullable
    private Entity following;
    private double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        this.destination = new Vec3(x, y, z);
        this.following = null;
        this.speedModifier = speedModifier;
        return true;
    }

    public boolean moveTo(Entity entity, double speedModifier) {
        this.destination = entity.position();
        this.following = entity;
        this.speedModifier = speedModifier;
        return true;
    }

    public boolean isDone() {
        return destination == null;
    }

    public void stop() {
        destination = null;
        following = null;
    }

    /**
     * Turns the mob (yRot, yBodyRot) toward the destination and steps straight at its movement speed times the speed
     * modifier; done within a block.
     */
    public void tick() {
        if (destination == null) return;
        if (following != null) destination = following.position();
        Vec3 to = destination.subtract(mob.position());
        if (to.x * to.x + to.z * to.z > 1.0E-7) {
            float yaw = (float) Math.toDegrees(Math.atan2(to.z, to.x)) - 90.0F;
            mob.setYRot(yaw);
            mob.yBodyRot = yaw;
        }
        double step = speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        if (to.length() <= Math.max(step, 1.0)) {
            if (following == null) mob.setPos(destination);
            stop();
            return;
        }
        mob.setPos(mob.position().add(to.normalize().scale(step)));
    }
}
