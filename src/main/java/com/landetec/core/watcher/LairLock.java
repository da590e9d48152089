/*
 * Drives a lock block through IDLE, RITUAL, ACTIVE and REST, counting server ticks in one shared
 * field that every phase change resets to zero. begin stores a single copy of the offered key and
 * starts the ritual. serverTick then advances tick, which plays turn effects at ticks 24, 36 and
 * 48 and unlock effects at 56, and at 80 wakes the watcher for the block's age and enters ACTIVE.
 * ACTIVE draws a widening ring for its first 14 ticks and checks every 20 ticks for a living
 * watcher; once none is found, REST clears the key at tick 15 and returns to IDLE at 30. Each
 * change is saved and synced so the client's main animation controller can follow the phase.
 */
package com.landetec.core.watcher;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The heart's lock. It accepts a key and plays out a ritual: three turns,
 * then the unlock, then the lair's watcher is woken and a widening wave
 * spreads from the lock.
 *
 * <p>Once no watcher is left alive nearby the lock rests, sheds its key and
 * returns to idle.</p>
 */
public class LairLock extends BlockEntity implements GeoBlockEntity {

    /**
     * Ritual length in ticks; at this count tick wakes the watcher and switches to ACTIVE, 24
     * ticks after UNLOCK.
     */
    public static final int RITUAL_TICKS = 80;
    /** Length of the rest phase after the fight ends; the key is shed partway
     *  through. */
    public static final int REST_TICKS = 30;
    /**
     * ACTIVE ticks 1 to 14 each redraw the wave ring; at 1 + ticks * 1.6 the radius grows from 2.6
     * to 23.4 blocks.
     */
    public static final int WAVE_TICKS = 14;

    /**
     * Ritual marks that tick compares against; the three turns are 12 ticks apart, which the turn
     * pitch formula relies on.
     */
    static final int INSERT = 8, TURN_1 = 24, TURN_2 = 36, TURN_3 = 48, UNLOCK = 56;

    /**
     * Phases are saved by name, so a renamed constant makes saved locks fall back to IDLE on load.
     */
    public enum Phase { IDLE, RITUAL, ACTIVE, REST }

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    /**
     * Plays ritual once and then loops active, the same loop that ACTIVE uses.
     */
    private static final RawAnimation RITUAL = RawAnimation.begin()
            .thenPlay("ritual").thenLoop("active");
    private static final RawAnimation ACTIVE = RawAnimation.begin().thenLoop("active");
    /**
     * Plays rest once and then loops idle, ready for the return to IDLE.
     */
    private static final RawAnimation REST = RawAnimation.begin()
            .thenPlay("rest").thenLoop("idle");
    private static final RawAnimation REJECT = RawAnimation.begin().thenPlay("reject");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private Phase phase = Phase.IDLE;
    /**
     * Ticks spent in the current phase; each non-idle tick increments it before any check, so the
     * first value checked is 1.
     */
    private int ticks;
    /**
     * Holds at most one item, or EMPTY; cleared at REST tick 15.
     */
    private ItemStack key = ItemStack.EMPTY;
    /** Client-only: phase changed since the last controller tick. */
    private boolean restart;

    public LairLock(BlockPos pos, BlockState state) {
        super(Watchers.LAIR_LOCK.get(), pos, state);
    }

    /** The age from the block state, or 1 if the block has none. */
    public int age() {
        BlockState state = getBlockState();
        return state.hasProperty(LairHeart.AGE) ? state.getValue(LairHeart.AGE) : 1;
    }

    public Phase phase() { return phase; }

    public ItemStack key() { return key; }

    // ---------------------------------------------------------------- flow

    /** The assembling player offers a key. */
    public void begin(ServerLevel level, ItemStack used) {
        // Storing a one-item copy leaves the caller's stack and its count to the caller.
        key = used.copyWithCount(1);
        set(Phase.RITUAL);
        level.playSound(null, worldPosition, SoundEvents.VAULT_INSERT_ITEM,
                SoundSource.BLOCKS, 1.4F, 0.7F);
    }

    /** Refuses a key: plays the reject animation, a failure sound and red dust. */
    public void reject(ServerLevel level) {
        // Only the fx controller plays this, so the main phase animation and the phase itself are
        // unchanged.
        triggerAnim("fx", "reject");
        level.playSound(null, worldPosition, SoundEvents.VAULT_INSERT_ITEM_FAIL,
                SoundSource.BLOCKS, 1.4F, 0.8F);
        // Dust colour is RGB 1.0, 0.25, 0.2 at scale 1.2, with 14 particles spread around a point
        // 1.1 above the block's centre.
        level.sendParticles(new DustParticleOptions(new Vector3f(1.0F, 0.25F, 0.2F), 1.2F),
                worldPosition.getX() + 0.5, worldPosition.getY() + 1.1, worldPosition.getZ() + 0.5,
                14, 0.25, 0.2, 0.25, 0.0);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, LairLock lock) {
        // Nothing happens outside a ServerLevel, so phases only advance on the server and reach
        // clients through sync.
        if (level instanceof ServerLevel server) lock.tick(server);
    }

    private void tick(ServerLevel level) {
        switch (phase) {
            case RITUAL -> {
                ticks++;
                // Effects point 1.1 blocks above the block's bottom centre, shared by the turn
                // particles, unlock and later ritual particles.
                Vec3 c = Vec3.atBottomCenterOf(worldPosition).add(0, 1.1, 0);
                if (ticks == TURN_1 || ticks == TURN_2 || ticks == TURN_3) {
                    // Pitch rises 0.15 per turn because the turns are 12 ticks apart: 0.6 at 24,
                    // 0.75 at 36, 0.9 at 48.
                    float pitch = 0.6F + 0.15F * (ticks - TURN_1) / 12F;
                    level.playSound(null, worldPosition, SoundEvents.VAULT_OPEN_SHUTTER,
                            SoundSource.BLOCKS, 1.5F, pitch);
                    level.playSound(null, worldPosition, SoundEvents.IRON_TRAPDOOR_CLOSE,
                            SoundSource.BLOCKS, 1.0F, 0.5F);
                    level.sendParticles(ParticleTypes.CRIT, c.x, c.y, c.z, 6, 0.15, 0.1, 0.15, 0.05);
                }
                if (ticks == UNLOCK) unlock(level, c);
                // Emits age particles on ticks 60, 64, 68, 72, 76 and 80, the last just before the
                // wake.
                if (ticks > UNLOCK && ticks % 4 == 0) {
                    level.sendParticles(particle(), c.x, c.y + 0.3, c.z, 3, 0.35, 0.3, 0.35, 0.02);
                }
                // With >= rather than ==, a ticks value already past 80, such as one loaded from
                // saved data, still ends the ritual.
                if (ticks >= RITUAL_TICKS) {
                    wake(level);
                    set(Phase.ACTIVE);
                }
            }
            case ACTIVE -> {
                ticks++;
                // After tick 14 the ring is no longer redrawn here.
                if (ticks <= WAVE_TICKS) wave(level);
                // Checked once a second: the fight is over when no watcher is
                // alive near the lock.
                if (ticks % 20 == 0 && !watcherAwake(level)) {
                    // The earliest check is at ACTIVE tick 20, after the wave ends; if no living
                    // watcher is found in range then, the lock goes straight to REST.
                    level.playSound(null, worldPosition, SoundEvents.VAULT_DEACTIVATE,
                            SoundSource.BLOCKS, 1.4F, 0.7F);
                    set(Phase.REST);
                }
            }
            case REST -> {
                ticks++;
                if (ticks == 15) {
                    // The key is shed in a burst of wax particles with an
                    // amethyst break sound.
                    Vec3 c = Vec3.atBottomCenterOf(worldPosition).add(0, 1.2, 0);
                    level.sendParticles(ParticleTypes.WAX_OFF, c.x, c.y, c.z, 24, 0.15, 0.2, 0.15, 0.08);
                    level.playSound(null, worldPosition, SoundEvents.AMETHYST_CLUSTER_BREAK,
                            SoundSource.BLOCKS, 1.0F, 0.6F);
                    // Clearing the key needs its own sync because the phase does not change here;
                    // otherwise clients keep the old key until IDLE at tick 30.
                    key = ItemStack.EMPTY;
                    sync();
                }
                if (ticks >= REST_TICKS) set(Phase.IDLE);
            }
            case IDLE -> { }
        }
    }

    private void unlock(ServerLevel level, Vec3 c) {
        // Ages 1 to 4 each have their own sting; any other age value falls to the default.
        SoundEvent sting = switch (age()) {
            case 1 -> SoundEvents.BELL_BLOCK;
            case 2 -> SoundEvents.FIRE_EXTINGUISH;
            // TRIDENT_THUNDER is a holder, so its SoundEvent is unwrapped to match the other
            // cases.
            case 3 -> SoundEvents.TRIDENT_THUNDER.value();
            case 4 -> SoundEvents.BUCKET_EMPTY_LAVA;
            default -> SoundEvents.BEACON_ACTIVATE;
        };
        // Age 1 plays its sting at pitch 0.6, every other age at 0.8.
        level.playSound(null, worldPosition, sting, SoundSource.BLOCKS, 2.0F, age() == 1 ? 0.6F : 0.8F);
        level.playSound(null, worldPosition, SoundEvents.VAULT_ACTIVATE, SoundSource.BLOCKS, 1.6F, 0.8F);
        // Age 2 uses clouds only for this burst; its later ritual particles still come from
        // particle().
        level.sendParticles(age() == 2 ? ParticleTypes.CLOUD : particle(),
                c.x, c.y + 0.4, c.z, 10, 0.25, 0.3, 0.25, 0.04);
    }

    /**
     * Age 1 awakens the Clockmaker, facing a point three blocks north of the
     * lock; every other age wakes its watcher at the lock.
     */
    private void wake(ServerLevel level) {
        if (age() == 1) Clockmaker.awaken(level, worldPosition, Vec3.atBottomCenterOf(worldPosition.north(3)));
        else Watchers.wake(level, age(), worldPosition);
    }

    private void wave(ServerLevel level) {
        double r = 1.0 + ticks * 1.6;
        // The id is lock/ plus the packed block position, the same on every call for one lock and
        // different between locks.
        Decals.ring(level, "lock/" + worldPosition.asLong(), "wave",
                Vec3.atBottomCenterOf(worldPosition), r, tint(), 2);
    }

    private boolean watcherAwake(ServerLevel level) {
        // Observer copies do not count as an awake watcher.
        AABB area = new AABB(worldPosition).inflate(48);
        // The search box is the block grown 48 blocks on each side, 97 blocks across; age 1 counts
        // living Clockmakers, other ages count living WatcherBoss entities.
        return age() == 1
                ? !level.getEntitiesOfClass(Clockmaker.class, area, Entity::isAlive).isEmpty()
                : !level.getEntitiesOfClass(WatcherBoss.class, area,
                        b -> b.isAlive() && !(b instanceof Observer o && o.isCopy())).isEmpty();
    }

    /**
     * Ages 2 and 4 share FIRE; any age outside 1 to 4 gets VIOLET.
     */
    private Decals.Tint tint() {
        return switch (age()) {
            case 1 -> Decals.Tint.GOLD;
            case 2, 4 -> Decals.Tint.FIRE;
            case 3 -> Decals.Tint.BLUE;
            default -> Decals.Tint.VIOLET;
        };
    }

    ParticleOptions particle() {
        return switch (age()) {
            case 1 -> ParticleTypes.WAX_ON;
            case 2 -> ParticleTypes.FLAME;
            case 3 -> ParticleTypes.ELECTRIC_SPARK;
            case 4 -> ParticleTypes.SMALL_FLAME;
            default -> ParticleTypes.REVERSE_PORTAL;
        };
    }

    /**
     * Zeroing ticks lets each phase count from 1, and the sync sends the new phase to clients.
     */
    private void set(Phase next) {
        phase = next;
        ticks = 0;
        sync();
    }

    private void sync() {
        setChanged();
        // Flag 3 notifies neighbours and sends the update to clients; the null check covers calls
        // made before the block entity has a level.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    // --------------------------------------------------------------- sync

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("Phase", phase.name());
        tag.putInt("Ticks", ticks);
        // An empty key writes no Key entry, which loadAdditional reads back as EMPTY.
        if (!key.isEmpty()) tag.put("Key", key.save(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // The previous phase is kept so a client can tell whether this load changed it.
        Phase was = phase;
        try {
            // A missing or unrecognised name falls back to IDLE instead of failing the load.
            phase = Phase.valueOf(tag.getString("Phase"));
        } catch (IllegalArgumentException e) {
            phase = Phase.IDLE;
        }
        ticks = tag.getInt("Ticks");
        key = tag.contains("Key") ? ItemStack.parseOptional(registries, tag.getCompound("Key")) : ItemStack.EMPTY;
        // On the client, a synced phase change restarts the main animation
        // controller.
        if (level != null && level.isClientSide && was != phase) restart = true;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Phase, ticks and key all reach the client, both in chunk data and in each update packet
        // that getUpdatePacket builds.
        return saveWithoutMetadata(registries);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    // ----------------------------------------------------------- animation

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The 2 is the transition time in ticks between phase animations.
        controllers.add(new AnimationController<>(this, "main", 2, state -> {
            if (restart) {
                restart = false;
                // Forcing a reset restarts the new phase's animation from its start, instead of
                // continuing a loop the old and new phases share, such as active.
                state.getController().forceAnimationReset();
            }
            return state.setAndContinue(switch (phase) {
            case IDLE -> IDLE;
            case RITUAL -> RITUAL;
            case ACTIVE -> ACTIVE;
            case REST -> REST;
            });
        }));
        // The fx controller stops by default and plays only when triggerAnim fires reject.
        controllers.add(new AnimationController<>(this, "fx", 0, state -> PlayState.STOP)
                .triggerableAnim("reject", REJECT));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
