// Stand-in for Minecraft's Entity: position, motion and moves stopped by blocks, rotation, tags, saved data and removal.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create(UUID.randomUUID().getMostSignificantBits());
    protected final SynchedEntityData entityData;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    @Nullable
    private RemovalReason removalReason;
    @Nullable
    private Collection<ItemEntity> capturedDrops;
    private boolean noGravity;
    private int remainingFireTicks;
    private int airSupply = 300;
    protected boolean onGround;
    protected boolean wasTouchingWater;
    protected boolean shiftKeyDown;
    public int tickCount;
    public float fallDistance;
    public int invulnerableTime;
    public boolean hurtMarked;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean noPhysics;
    public boolean noCulling;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public EntityType<?> getType() {
        return type;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public Level level() {
        return level;
    }

    /** Moves the entity into another level (changing dimension). */
    protected void setLevel(Level level) {
        this.level = level;
    }

    @Nullable
    public MinecraftServer getServer() {
        return level.getServer();
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public RandomSource getRandom() {
        return random;
    }

    public Component getName() {
        // No custom names here: Minecraft's getName gives the custom name when one is set and the
        // type's description otherwise.
        return type.getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    public void sendSystemMessage(Component message) {
    }

    // -- ticking and removal

    public void tick() {
        tickCount++;
        if (invulnerableTime > 0) invulnerableTime--;
        // Fire only counts down here; Minecraft's baseTick also hurts a burning entity that is not
        // fire-immune once every 20 ticks and puts the fire out in water.
        if (remainingFireTicks > 0) remainingFireTicks--;
        checkInsideBlocks();
    }

    /** Each block the bounding box is in learns that the entity is inside it (entityInside). */
    protected void checkInsideBlocks() {
        AABB box = getBoundingBox().inflate(-1.0E-7);
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            level.getBlockState(pos).entityInside(level, pos.immutable(), this);
        }
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean shouldBeSaved() {
        return !isRemoved() && type.canSerialize();
    }

    // -- position and motion

    public Vec3 position() {
        return position;
    }

    /** Where the entity is drawn between ticks; no previous position is kept, so where it is. */
    public Vec3 getPosition(float partialTick) {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void moveTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    public void push(double x, double y, double z) {
        deltaMovement = deltaMovement.add(x, y, z);
    }

    /**
     * Moves by the movement, stopped axis by axis (up or down first, then the longer horizontal axis) by the collision
     * boxes of the blocks in the way; sets horizontalCollision, verticalCollision and onGround (stopped while moving
     * down), and the motion on a stopped axis becomes 0. An entity with noPhysics moves through blocks.
     */
    public void move(MoverType type, Vec3 movement) {
        // Unlike Minecraft's move, this one never steps up onto a block, builds no fall distance
        // and deals no fall damage.
        if (noPhysics) {
            setPos(position.add(movement));
            return;
        }
        double dx = movement.x, dy = movement.y, dz = movement.z;
        if (movement.lengthSqr() > 0.0) {
            AABB box = getBoundingBox();
            List<AABB> blocks = blockBoxes(new AABB(box.minX + Math.min(dx, 0), box.minY + Math.min(dy, 0),
                    box.minZ + Math.min(dz, 0), box.maxX + Math.max(dx, 0), box.maxY + Math.max(dy, 0),
                    box.maxZ + Math.max(dz, 0)));
            dy = collide(blocks, box, 1, dy);
            box = box.move(new Vec3(0, dy, 0));
            if (Math.abs(dx) < Math.abs(dz)) {
                dz = collide(blocks, box, 2, dz);
                dx = collide(blocks, box.move(new Vec3(0, 0, dz)), 0, dx);
            } else {
                dx = collide(blocks, box, 0, dx);
                dz = collide(blocks, box.move(new Vec3(dx, 0, 0)), 2, dz);
            }
            setPos(getX() + dx, getY() + dy, getZ() + dz);
        }
        boolean stopX = dx != movement.x, stopZ = dz != movement.z;
        horizontalCollision = stopX || stopZ;
        verticalCollision = dy != movement.y;
        onGround = verticalCollision && movement.y < 0.0;
        if (horizontalCollision || verticalCollision) {
            Vec3 motion = getDeltaMovement();
            setDeltaMovement(stopX ? 0.0 : motion.x, verticalCollision ? 0.0 : motion.y, stopZ ? 0.0 : motion.z);
        }
    }

    /** The collision boxes, in level coordinates, of the blocks the area reaches into. */
    private List<AABB> blockBoxes(AABB area) {
        List<AABB> out = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(area.minX, area.minY, area.minZ),
                BlockPos.containing(area.maxX, area.maxY, area.maxZ))) {
            for (AABB b : level.getBlockState(p).getCollisionShape(level, p).toAabbs()) {
                out.add(new AABB(b.minX + p.getX(), b.minY + p.getY(), b.minZ + p.getZ(),
                        b.maxX + p.getX(), b.maxY + p.getY(), b.maxZ + p.getZ()));
            }
        }
        return out;
    }

    /** How far the box gets along the axis (0 x, 1 y, 2 z) before a block box across its path stops it. */
    private static double collide(List<AABB> blocks, AABB box, int axis, double d) {
        double[] lo = {box.minX, box.minY, box.minZ}, hi = {box.maxX, box.maxY, box.maxZ};
        for (AABB b : blocks) {
            double[] bLo = {b.minX, b.minY, b.minZ}, bHi = {b.maxX, b.maxY, b.maxZ};
            boolean across = true;
            for (int i = 0; i < 3; i++) across &= i == axis || bHi[i] > lo[i] && bLo[i] < hi[i];
            if (!across) continue;
            if (d > 0.0 && bLo[axis] >= hi[axis] - 1.0E-7) d = Math.min(d, bLo[axis] - hi[axis]);
            else if (d < 0.0 && bHi[axis] <= lo[axis] + 1.0E-7) d = Math.max(d, bHi[axis] - lo[axis]);
        }
        return d;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** Unit vector of the entity's view from its pitch and yaw. */
    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public float getBbWidth() {
        return type.getDimensions().width();
    }

    public float getBbHeight() {
        return type.getDimensions().height();
    }

    public Vec3 getEyePosition() {
        return position.add(0.0, type.getDimensions().eyeHeight(), 0.0);
    }

    public AABB getBoundingBox() {
        return type.getDimensions().makeBoundingBox(position);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isInWater() {
        // Nothing in this class sets this flag, while Minecraft refreshes it each tick from the
        // water around the bounding box.
        return wasTouchingWater;
    }

    /** Whether the fluid in the block space of the eyes is in the tag. */
    public boolean isEyeInFluid(TagKey<Fluid> fluid) {
        return level.getFluidState(BlockPos.containing(getEyePosition())).is(fluid);
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSpectator() {
        return false;
    }

    // -- fire, air, damage

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20.0F));
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    public boolean fireImmune() {
        return type.fireImmune();
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public void setAirSupply(int air) {
        airSupply = air;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public boolean isInvulnerableTo(DamageSource source) {
        // Only removal gives immunity here; Minecraft's also covers entities set invulnerable and
        // fire-immune entities hit by fire.
        return isRemoved();
    }

    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean isPushable() {
        return false;
    }

    protected boolean canRide(Entity vehicle) {
        return true;
    }

    public boolean canChangeDimensions(Level from, Level to) {
        return isAlive();
    }

    /** Drops the stack as an item entity at this entity's feet. */
    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) {
        if (stack.isEmpty() || level.isClientSide) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY(), getZ(), stack);
        item.setPickUpDelay(10);
        if (capturedDrops != null) capturedDrops.add(item);
        else level.addFreshEntity(item);
        return item;
    }

    /** NeoForge: while set, the entity's drops are collected here instead of entering the level. */
    @Nullable
    public Collection<ItemEntity> captureDrops(@Nullable Collection<ItemEntity> drops) {
        Collection<ItemEntity> old = capturedDrops;
        capturedDrops = drops;
        return old;
    }

    @Nullable
    public Collection<ItemEntity> captureDrops() {
        return capturedDrops;
    }

    /** Played at the entity for the players near it (server side only). */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        // Always NEUTRAL and never silenced, unlike Minecraft's, which uses the entity's own
        // getSoundSource (hostile for monsters) and skips silent entities.
        if (!level.isClientSide) level.playSound(null, getX(), getY(), getZ(), sound, SoundSource.NEUTRAL, volume, pitch);
    }

    public void startSeenByPlayer(ServerPlayer player) {
    }

    public void stopSeenByPlayer(ServerPlayer player) {
    }

    // -- tags and saved data

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    /** NeoForge's per-entity data kept with the save. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Only position, rotation, UUID, tags and NeoForge data are written before the subclass's
        // fields; Minecraft's also saves motion, fire, air, fall distance, no-gravity and more.
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(getX()));
        pos.add(DoubleTag.valueOf(getY()));
        pos.add(DoubleTag.valueOf(getZ()));
        tag.put("Pos", pos);
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rotation);
        tag.putUUID("UUID", uuid);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(StringTag.valueOf(t));
            tag.put("Tags", list);
        }
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", 6);
        if (pos.size() == 3) setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        ListTag rotation = tag.getList("Rotation", 5);
        if (rotation.size() == 2) {
            setYRot(rotation.getFloat(0));
            setXRot(rotation.getFloat(1));
        }
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        // Loaded tags join any already held, with no cap, whereas Minecraft's load clears the set
        // first and reads at most 1024.
        ListTag list = tag.getList("Tags", 8);
        for (int i = 0; i < list.size(); i++) tags.add(list.getString(i));
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData").copy();
        readAdditionalSaveData(tag);
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_WITH_PLAYER
    }
}
