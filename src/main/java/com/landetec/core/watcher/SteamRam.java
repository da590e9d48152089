/*
 * Runs a pressure-driven boss fight. Each server tick, fight raises pressure according to the
 * phase, draws effects, renames the boss bar, and then dispatches on the current state; each
 * attack state hands back to FIGHT after its own tick count. Pressure is the shared state at the
 * centre of the fight. At 100 it forces a burst that resets it, and floor levers placed diagonally
 * from home drain it through turnValve, which the nested Valves listener calls on right-click. A
 * charge ends at a horizontal collision, where crash uses pillarCentre to find the struck column
 * and stuns the ram unless the run was short or the spot is still hot.
 */
package com.landetec.core.watcher;

import com.landetec.core.boss.ModEntities;
import com.landetec.core.boss.SteamImp;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.joml.Vector3f;

/**
 * The Steam Ram. Builds pressure over the fight: valves vent it, full pressure
 * releases a steam burst, and a long charge into a pillar stalls it.
 */
public class SteamRam extends WatcherBoss {

    /**
     * FIGHT is the choosing state.
     */
    static final int PAW = 2;
    /**
     * States 2 to 8 are the action states matched by the switch in fight; any other value except
     * FIGHT falls to the default branch and is reset to FIGHT.
     */
    static final int CHARGE = 3;
    static final int STUNNED = 4;
    static final int BURST = 5;
    static final int GORE = 6;
    static final int KICK = 7;
    static final int SUMMON = 8;

    /**
     * White dust at scale 1.6, used for the non-warning tick of the telegraph lines and rings.
     */
    private static final DustParticleOptions STEAM = new DustParticleOptions(new Vector3f(1f, 1f, 1f), 1.6f);

    private static final float CHARGE_DAMAGE = 9.0f;
    private static final float BURST_DAMAGE = 7.0f;
    private static final float GORE_DAMAGE = 7.0f;
    private static final float KICK_DAMAGE = 6.0f;

    /** At or above this, damage taken is halved. */
    static final float OVERPRESSURE = 70.0f;
    /** Pressure one valve drains. */
    static final float VALVE_RELIEF = 30.0f;
    /** Ticks before the same valve can be turned again. */
    static final int VALVE_COOLDOWN = 400;
    /** Ticks before venting to zero can stall it again. */
    static final int STALL_COOLDOWN = 400;

    /** How long a scorched cell stays lit. */
    static final int HOT_TICKS = 400;
    /** A charge that carries this far has earned the stall. */
    static final double MIN_RUN = 4.0;
    /** A crash this close to a live hot spot earns no stall. */
    static final double HOT_RADIUS = 3.0;

    /** pillar cell to the tick it cools. */
    private final Map<BlockPos, Integer> hotSpots = new HashMap<>();

    /**
     * Feet position when the paw wind-up ends, so crash can measure how far the charge carried
     * horizontally.
     */
    private Vec3 chargeFrom = Vec3.ZERO;

    /** Pressure gained per tick, by phase. */
    private static final float[] PRESSURE_RISE = {0.35f, 0.5f, 0.6f};

    /**
     * Kept in 0..100: fight caps the rise at 100 with min, and turnValve floors the drain at 0
     * with max.
     */
    private float pressure;

    /**
     * Horizontal unit vector for the charge, fixed once pawing stops tracking the target.
     */
    private Vec3 chargeDir = Vec3.ZERO;
    /**
     * Counted down only while choose runs with a live target in phase 1 or later, so the first
     * summon comes at least 300 such calls in.
     */
    private int summonCooldown = 300;
    /**
     * Follow-up charges still to come in this sequence, seeded from phase() in choose, so phase 2
     * allows three charges in a row.
     */
    private int chargesLeft;
    /**
     * 24 ticks for the opening wind-up and 12 for follow-ups; the last 8 ticks of either keep the
     * direction locked.
     */
    private int pawLen = 24;
    private final List<BlockPos> valves = new ArrayList<>();
    /**
     * Valve position to the tick it becomes usable again; a missing entry reads as 0, which means
     * ready.
     */
    private final Map<BlockPos, Integer> valveReady = new HashMap<>();
    private int stallCooldown;
    /**
     * Starts at 0, so the first pre-decrement in fight drops it to -1 and placement is tried at
     * once; after that it is retried every 100 ticks.
     */
    private int valveRetry;
    /**
     * Set on the first overpressure tick and never cleared here, so the warning message goes out
     * only once.
     */
    private boolean overheatTold;

    public SteamRam(EntityType<? extends SteamRam> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED);
    }

    /**
     * Knockback resistance 1.0 keeps hits from pushing the ram off its charge line, and step
     * height 1.5 lets it walk over single blocks.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 500.0).add(Attributes.ARMOR, 12.0)
                .add(Attributes.ATTACK_DAMAGE, CHARGE_DAMAGE).add(Attributes.MOVEMENT_SPEED, 0.26)
                .add(Attributes.FOLLOW_RANGE, 48.0).add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.STEP_HEIGHT, 1.5);
    }

    @Override protected String id() { return "steam_ram"; }
    @Override protected Item key() { return Watchers.FOUNDRY_KEY.get(); }

    @Override protected String[] actions() {
        return new String[] {"awaken", "paw", "burst", "gore", "kick", "summon"};
    }

    @Override protected String[] holdActions() {
        return new String[] {"death", "charge", "stunned"};
    }

    /**
     * Adds FIGHT to the states where the base class's moveLayer reports true, so the choosing and
     * walking state counts as well.
     */
    @Override protected boolean moveLayer() {
        return super.moveLayer() || state() == FIGHT;
    }

    /** Double damage while stunned, half at overpressure. */
    @Override protected float vulnerable() {
        // Checked before pressure, so a stun takes precedence even at overpressure.
        if (state() == STUNNED) return 2f;
        return pressure >= OVERPRESSURE ? 0.5f : 1f;
    }

    @Override protected int phaseFor(float health) {
        // Takes a health fraction. For example, 0.45 is above 0.30 but at or below 0.60, so it
        // gives phase 1.
        return health <= 0.30f ? 2 : health <= 0.60f ? 1 : 0;
    }

    public float pressure() { return pressure; }
    public void setPressure(float value) { pressure = value; }
    public List<BlockPos> valves() { return valves; }

    @Override protected void fight(ServerLevel level, @Nullable LivingEntity target) {
        // Also covers the case where onAwaken found no free floor, for example before home was
        // set.
        if (valves.isEmpty() && --valveRetry <= 0) {
            valveRetry = 100; // retry every 100 ticks until valves are placed
            placeValves(level);
        }
        if (stallCooldown > 0) stallCooldown--;

        if (tickCount % 10 == 0) showValves(level);
        if (tickCount % 4 == 0) showHotSpots(level);
        // Pressure holds still while bursting or stunned, so a stun gives players a window to vent
        // it.
        if (state() != BURST && state() != STUNNED) {
            pressure = Math.min(100f, pressure + PRESSURE_RISE[Math.min(2, phase())]);
        }
        // Crossing OVERPRESSURE is also where vulnerable() starts halving damage; for example,
        // pressure 85 vented once drops to 55 and ends the halving.
        if (pressure >= OVERPRESSURE) {
            if (!overheatTold) {
                overheatTold = true;
                tell(level, "elysiumcore.steam_ram.overpressure", ChatFormatting.GOLD);
            }
            if (tickCount % 3 == 0) {
                level.sendParticles(ParticleTypes.FLAME, getX(), getY() + 1.6, getZ(), 2, 0.6, 0.4, 0.6, 0.01);
            }
        }
        // Show the pressure in the boss bar name.
        if (tickCount % 10 == 0) {
            // The bar shows the rounded pressure, for example 69.6 displays as 70.
            bossEvent.setName(Component.translatable("elysiumcore.steam_ram.bar",
                getDisplayName(), Math.round(pressure)));
        }

        if (pressure > 60f && tickCount % 4 == 0) {
            // Particle speed scales with pressure, from 0.03 at 60 to 0.05 at 100.
            level.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 2.6, getZ(), 2, 0.3, 0.1, 0.3, 0.05 * pressure / 100.0);
        }
        switch (state()) {
            case FIGHT -> choose(level, target);
            case PAW -> paw(level, target);
            case CHARGE -> charge(level);
            case STUNNED -> stunned(level);
            case BURST -> burst(level);
            case GORE -> gore(level);
            case KICK -> kick(level);
            case SUMMON -> summon(level);
            default -> setState(FIGHT);
        }
    }

    private void choose(ServerLevel level, @Nullable LivingEntity target) {
        // Tested before the target check, so full pressure forces a burst even with no one to
        // fight.
        if (pressure >= 100f) {
            start(BURST, "burst", Watchers.RAM_HISS.get());
            return;
        }
        if (target == null || !target.isAlive()) {
            getNavigation().stop();
            return;
        }
        getLookControl().setLookAt(target, 30.0f, 30.0f);
        double dist = distanceTo(target);

        if (phase() > 0 && --summonCooldown <= 0) {
            summonCooldown = 500;
            start(SUMMON, "summon", Watchers.RAM_WHISTLE.get());
            return;
        }
        // Decremented on each call that gets this far, so a cooldown of 20 means 20 choosing ticks
        // with a live target.
        if (--attackCooldown > 0) {
            if (dist > 4.5) getNavigation().moveTo(target, 1.0); // close the gap while cooling down
            return;
        }

        // Something behind it gets kicked before anything gets struck.
        for (ServerPlayer p : fighters(level)) {
            if (distanceTo(p) < 3.8 && angleTo(p.position()) > 120) {
                start(KICK, "kick", Watchers.RAM_SNORT.get());
                return;
            }
        }
        if (dist < 4.2) {
            faceTarget(target);
            start(GORE, "gore", Watchers.RAM_SNORT.get());
        } else if (dist < 26 && hasLineOfSight(target)) {
            faceTarget(target);
            chargesLeft = phase();
            pawLen = 24;
            start(PAW, "paw", Watchers.RAM_PAW.get());
        } else {
            getNavigation().moveTo(target, 1.0);
        }
    }

    /**
     * Shared entry into every action: it stops pathing so the state's own movement is not
     * overridden, sets the state, plays the animation and the sound with a pitch of 0.9 to 1.1.
     */
    private void start(int state, String anim, SoundEvent sound) {
        getNavigation().stop();
        setState(state);
        triggerAnim("action", anim);
        sound(sound, 2.5f, 0.9f + random.nextFloat() * 0.2f);
    }

    private void paw(ServerLevel level, @Nullable LivingEntity target) {
        // Stop tracking shortly before the charge starts.
        if (stateTicks < pawLen - 8 && target != null) {
            faceTarget(target);
            // Flattened to the horizontal plane before normalizing, so a target above or below
            // does not shorten or tilt the charge.
            chargeDir = target.position().subtract(position()).multiply(1, 0, 1).normalize();
        }
        if (stateTicks % 2 == 0) {
            line(level, position(), chargeDir, 22, stateTicks > pawLen - 8 ? WARN : STEAM);
        }
        if (stateTicks % 6 == 0) {
            level.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.3, getZ(), 6, 0.6, 0.1, 0.6, 0.05);
        }
        if (stateTicks >= pawLen) {
            // Recorded at the moment the state becomes CHARGE, so crash measures the run from
            // here.
            chargeFrom = position();
            setState(CHARGE);
            triggerAnim("action", "charge");
            sound(Watchers.RAM_CHARGE.get(), 3.0f, 1.0f);
        }
    }

    private void charge(ServerLevel level) {
        double speed = phase() > 0 ? 1.0 : 0.85;
        // Horizontal speed is set directly each tick, 1.0 from phase 1 or 0.85 before; the
        // vertical component is kept so gravity and steps still apply.
        setDeltaMovement(chargeDir.x * speed, getDeltaMovement().y, chargeDir.z * speed);
        // Converts the direction to Minecraft yaw, where 0 faces +Z. For example, (0, 0, 1) gives
        // atan2 = 90 degrees, and 90 minus 90 is 0.
        float yaw = (float) Math.toDegrees(Math.atan2(chargeDir.z, chargeDir.x)) - 90f;
        setYRot(yaw);
        yBodyRot = yaw;

        if (stateTicks % 2 == 0) {
            level.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 2.4, getZ(), 3, 0.2, 0.1, 0.2, 0.05);
        }
        // From phase 1 on, the charge leaves fire behind it.
        if (phase() > 0 && stateTicks % 2 == 0) {
            HazardZones.add(level, HazardZones.Kind.FIRE, position(), 1.3, 2f, 120, this);
        }

        for (ServerPlayer p : fighters(level)) {
            // Every fighter inside the radius is hit on every tick of the charge, not just once.
            if (p.distanceToSqr(this) < 5.76) { // 2.4 blocks
                hit(level, p, CHARGE_DAMAGE, chargeDir.scale(2.2).add(0, 0.6, 0));
            }
        }

        // Ignores collisions in the first three ticks, so touching a block at the start does not
        // end the charge at once.
        if (horizontalCollision && stateTicks > 3) {
            // The run passed to crash is the horizontal distance from chargeFrom, so a charge that
            // rams a pillar after one block (run 1 < MIN_RUN) only bounces.
            crash(level, impactBlock(level), horizontal(position(), chargeFrom));
        } else if (stateTicks > 26) {
            setDeltaMovement(Vec3.ZERO);
            LivingEntity target = getTarget();
            if (chargesLeft > 0 && target != null && target.isAlive()) {
                chargesLeft--;
                pawLen = 12;
                start(PAW, "paw", Watchers.RAM_PAW.get());
            } else {
                attackCooldown = 20;
                setState(FIGHT);
            }
        }
    }

    /**
     * Ends a charge against a block. A long enough run into a spot that is not
     * already hot lights that spot and stalls the ram; otherwise it bounces back.
     *
     * @return whether it earned the stall.
     */
    public boolean crash(ServerLevel level, BlockPos hitBlock, double run) {
        setDeltaMovement(Vec3.ZERO);
        sound(Watchers.RAM_CRASH.get(), 3.0f, 0.8f);
        level.sendParticles(ParticleTypes.EXPLOSION, hitBlock.getX() + 0.5, hitBlock.getY() + 0.5, hitBlock.getZ() + 0.5,
            3, 0.5, 0.5, 0.5, 0.0);

        // Centre the hot spot on the pillar that was hit.
        BlockPos at = pillarCentre(level, hitBlock);

        // Entries past their cooling tick are ignored here even if showHotSpots has not yet pruned
        // them. The distance includes Y and is compared against 3 squared, that is 9.
        boolean hot = hotSpots.entrySet().stream()
            .anyMatch(e -> e.getValue() > tickCount && e.getKey().distSqr(at) <= HOT_RADIUS * HOT_RADIUS);
        if (hot || run < MIN_RUN) {
            // Pushes the ram back along its charge with a small hop, then returns to choosing
            // after a 15-tick cooldown.
            setDeltaMovement(chargeDir.scale(-0.6).add(0, 0.25, 0));
            if (hot) tell(level, "elysiumcore.steam_ram.hot_spot", ChatFormatting.RED);
            attackCooldown = 15;
            setState(FIGHT);
            return false;
        }

        // The key is stored with immutable() so a mutable position from the caller cannot shift
        // the map key.
        hotSpots.put(at.immutable(), tickCount + HOT_TICKS);
        HazardZones.add(level, HazardZones.Kind.FIRE,
            new Vec3(at.getX() + 0.5, getY(), at.getZ() + 0.5), 3.0, 2f, HOT_TICKS, this);
        setState(STUNNED);
        triggerAnim("action", "stunned");
        tell(level, "elysiumcore.steam_ram.stunned", ChatFormatting.GOLD);
        return true;
    }

    private BlockPos impactBlock(ServerLevel level) {
        // Probes eight points, 0.5 to 4.0 blocks ahead at one block above the feet, and returns
        // the first full solid block; if none is found, it uses the cell 1.5 blocks ahead.
        for (double d = 0.5; d <= 4.0; d += 0.5) {
            BlockPos p = BlockPos.containing(getX() + chargeDir.x * d, getY() + 1, getZ() + chargeDir.z * d);
            if (level.getBlockState(p).isCollisionShapeFullBlock(level, p)) return p;
        }
        Vec3 ahead = position().add(chargeDir.scale(1.5));
        return BlockPos.containing(ahead.x, getY() + 1, ahead.z);
    }

    /**
     * The centre of the small solid column around a hit block, on the hit's
     * level. Returns the hit itself if it is not solid, if the solid area is too
     * large, or if it reaches the edge of the search area (a wall).
     */
    static BlockPos pillarCentre(ServerLevel level, BlockPos hit) {
        // A flood fill over horizontal neighbours on the hit's Y level, limited to a 7 by 7 box
        // around the hit; only full solid blocks are queued, so sx and sz sum solid cells.
        if (!level.getBlockState(hit).isCollisionShapeFullBlock(level, hit)) return hit;
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> seen = new HashSet<>();
        queue.add(hit);
        seen.add(hit);
        long sx = 0, sz = 0;
        while (!queue.isEmpty()) {
            BlockPos p = queue.poll();
            sx += p.getX();
            sz += p.getZ();
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos n = p.relative(d);
                if (Math.abs(n.getX() - hit.getX()) > 3 || Math.abs(n.getZ() - hit.getZ()) > 3) continue;
                if (seen.add(n) && level.getBlockState(n).isCollisionShapeFullBlock(level, n)) queue.add(n);
            }
            // The seen set also holds the non-solid neighbours that were checked, so the limit of
            // 30 counts those cells too.
            if (seen.size() > 30) return hit; // not a column: keep the raw spot
        }
        // A solid block at the edge of the search area means a wall, not a pillar
        int n = (int) seen.stream().filter(b -> level.getBlockState(b).isCollisionShapeFullBlock(level, b)).count();
        boolean wall = seen.stream().anyMatch(b ->
            level.getBlockState(b).isCollisionShapeFullBlock(level, b)
                && (Math.abs(b.getX() - hit.getX()) == 3 || Math.abs(b.getZ() - hit.getZ()) == 3));
        if (wall || n == 0) return hit;
        // Rounds the mean of the solid cells. For example, a 2 by 2 pillar at x 0..1 and z 0..1
        // sums to 2 and 2 over 4 cells; Math.round(0.5) gives 1, so the centre is (1, y, 1).
        return new BlockPos((int) Math.round((double) sx / n), hit.getY(), (int) Math.round((double) sz / n));
    }

    /** Drops cooled hot spots and draws the live ones: a floor ring plus a
     *  column of flame, lava and smoke. */
    private void showHotSpots(ServerLevel level) {
        // Prunes by expiry tick before drawing, so cooled spots vanish within the 4-tick draw
        // cadence.
        hotSpots.values().removeIf(until -> until <= tickCount);
        for (BlockPos h : hotSpots.keySet()) {
            // The decal key is built from the packed position, so each spot gets its own ring.
            Decals.ring(level, this, "hot" + h.asLong(),
                new Vec3(h.getX() + 0.5, getY(), h.getZ() + 0.5), HOT_RADIUS, Decals.Tint.FIRE, 8);
            for (int k = 0; k < 10; k++) {
                // Ten flames at random angles on a circle of radius 1.8 and at heights 0 to 4.5
                // above the ram's feet Y.
                double a = random.nextDouble() * Math.PI * 2, y = getY() + random.nextDouble() * 4.5;
                level.sendParticles(ParticleTypes.FLAME,
                    h.getX() + 0.5 + Math.cos(a) * 1.8, y, h.getZ() + 0.5 + Math.sin(a) * 1.8,
                    1, 0, 0.05, 0, 0.01);
            }
            level.sendParticles(ParticleTypes.LAVA, h.getX() + 0.5, getY() + 2, h.getZ() + 0.5,
                3, 1.2, 1.5, 1.2, 0);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, h.getX() + 0.5, getY() + 4.5, h.getZ() + 0.5,
                2, 0.8, 0.3, 0.8, 0.01);
        }
    }

    private void stunned(ServerLevel level) {
        // Motion and pathing are zeroed every tick, so nothing moves the ram during a stun.
        getNavigation().stop();
        setDeltaMovement(Vec3.ZERO);
        if (stateTicks % 3 == 0) {
            Vec3 box = position().add(forward().scale(1.4)).add(0, 1.2, 0);
            level.sendParticles(ParticleTypes.FLAME, box.x, box.y, box.z, 3, 0.25, 0.2, 0.25, 0.02);
            level.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 2.5, getZ(), 2, 0.4, 0.2, 0.4, 0.02);
        }
        // The stun lasts 60 ticks in phase 0 and 50 later, and exits with the gore animation and a
        // 20-tick cooldown.
        if (stateTicks >= (phase() > 0 ? 50 : 60)) {
            triggerAnim("action", "gore");
            attackCooldown = 20;
            setState(FIGHT);
        }
    }

    private void burst(ServerLevel level) {
        // From phase 1 on, the whole burst is replaced by scald, which has its own timings.
        if (phase() > 0) {
            scald(level);
            return;
        }
        double r = 6.0;
        // The ring switches to WARN after tick 14, giving six ticks of warning before the hit on
        // tick 20.
        if (stateTicks % 2 == 0) ring(level, position(), r, stateTicks > 14 ? WARN : STEAM);
        if (stateTicks == 20) {
            sound(Watchers.RAM_BURST.get(), 3.0f, 1.0f);
            level.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 1.0, getZ(), 120, 2.5, 0.8, 2.5, 0.25);
            for (ServerPlayer p : fighters(level)) {
                // Uses the horizontal reach of 6 plus a vertical gap under 3, so players on a
                // ledge well above or below are spared.
                if (horizontal(p.position(), position()) <= r && Math.abs(p.getY() - getY()) < 3.0) {
                    Vec3 away = p.position().subtract(position()).multiply(1, 0, 1).normalize().scale(1.6);
                    hit(level, p, BURST_DAMAGE, away.add(0, 0.5, 0));
                }
            }
            // Pressure empties only on the release tick, and it does not rise while in BURST.
            pressure = 0f;
        }
        if (stateTicks >= 30) {
            attackCooldown = 20;
            setState(FIGHT);
        }
    }

    /** The later-phase burst: hits every fighter within 22 blocks that it can see. */
    private void scald(ServerLevel level) {
        if (stateTicks == 2) tell(level, "elysiumcore.steam_ram.scald_warn", ChatFormatting.RED);
        if (stateTicks % 4 == 0) {
            // Every 4 ticks it draws rings at radii 4, 8, 12 and 16; these turn WARN after tick
            // 22, ahead of the release on tick 30.
            for (double d = 4; d <= 16; d += 4) ring(level, position(), d, stateTicks > 22 ? WARN : STEAM);
        }
        if (stateTicks == 30) {
            sound(Watchers.RAM_BURST.get(), 4.0f, 0.8f);
            level.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 1.5, getZ(), 300, 8.0, 1.5, 8.0, 0.2);
            Vec3 eye = position().add(0, 2.2, 0);
            for (ServerPlayer p : fighters(level)) {
                if (p.distanceToSqr(this) > 22.0 * 22.0) continue;
                // Traces from 2.2 blocks above the ram's feet to the player's eyes, ignoring
                // fluids; any block collider in between gives a non-MISS result and spares that
                // player.
                HitResult hitResult = level.clip(new ClipContext(eye, p.getEyePosition(),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
                if (hitResult.getType() != HitResult.Type.MISS) continue;
                // The knockback is half the close burst's, 0.8 against 1.6, since this reaches
                // across the arena.
                Vec3 away = p.position().subtract(position()).multiply(1, 0, 1).normalize().scale(0.8);
                hit(level, p, BURST_DAMAGE, away.add(0, 0.4, 0));
            }
            pressure = 0f;
        }
        if (stateTicks >= 40) {
            attackCooldown = 20;
            setState(FIGHT);
        }
    }

    // ---- valves ----

    /**
     * Places a lever on the farthest free floor cell along each diagonal from
     * home, scanning until the first solid block.
     */
    private void placeValves(ServerLevel level) {
        // With no home, nothing is placed and valves stay empty, so fight keeps retrying.
        if (home == null) return;
        for (int sx : new int[] {-1, 1}) {
            for (int sz : new int[] {-1, 1}) {
                BlockPos last = null;
                // Walks 2 to 16 cells out along one diagonal, keeping the last air cell with a
                // sturdy floor; the first full solid block stops the walk, so a wall cuts it
                // short.
                for (int i = 2; i <= 16; i++) {
                    BlockPos p = home.offset(sx * i, 0, sz * i);
                    BlockState st = level.getBlockState(p);
                    if (st.isCollisionShapeFullBlock(level, p)) break; // a solid block ends it
                    if (st.isAir() && level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP)) {
                        last = p;
                    }
                }
                if (last == null) continue;
                // Face back toward home
                Direction facing = Math.abs(sx) >= Math.abs(sz) ? (sx > 0 ? Direction.WEST : Direction.EAST)
                    : (sz > 0 ? Direction.NORTH : Direction.SOUTH);
                level.setBlock(last,
                    Blocks.LEVER.defaultBlockState().setValue(LeverBlock.FACE, AttachFace.FLOOR)
                        .setValue(LeverBlock.FACING, facing), 3);
                // A diagonal with no free cell adds nothing, so there may be fewer than four
                // valves.
                valves.add(last.immutable());
            }
        }
    }

    /** Keeps each lever's POWERED state showing whether its valve is cooling,
     *  and puffs steam from the ready ones. */
    private void showValves(ServerLevel level) {
        for (BlockPos v : valves) {
            BlockState st = level.getBlockState(v);
            if (!st.is(Blocks.LEVER)) continue;
            // Compares against the expiry tick, so a valve never turned (default 0) is ready.
            boolean ready = valveReady.getOrDefault(v, 0) <= tickCount;
            // Writes only when POWERED disagrees with !ready, so powered means cooling and
            // unchanged levers cause no block update.
            if (st.getValue(LeverBlock.POWERED) == ready) {
                level.setBlock(v, st.setValue(LeverBlock.POWERED, !ready), 3);
            }
            if (ready) {
                level.sendParticles(ParticleTypes.CLOUD, v.getX() + 0.5, v.getY() + 0.6, v.getZ() + 0.5,
                    1, 0.1, 0.1, 0.1, 0.02);
            }
        }
    }

    /** Vents pressure through the valve at {@code pos}.
     *  @return whether {@code pos} is one of this ram's valves. */
    public boolean turnValve(ServerLevel level, BlockPos pos, @Nullable ServerPlayer player) {
        // Positions not in this ram's list are left alone, which lets the listener try the next
        // ram.
        if (!valves.contains(pos)) return false;

        int ready = valveReady.getOrDefault(pos, 0);
        if (ready > tickCount) {
            // The remaining ticks are shown rounded up to seconds. For example, 21 ticks left
            // gives (21 + 19) / 20 = 2, and a fresh 400-tick cooldown shows 20.
            if (player != null) player.displayClientMessage(Component.translatable(
                    "elysiumcore.steam_ram.valve_hot", (ready - tickCount + 19) / 20)
                .withStyle(ChatFormatting.GRAY), true);
            return true; // consume the click while the valve cools
        }

        float before = pressure;
        pressure = Math.max(0f, pressure - VALVE_RELIEF);
        valveReady.put(pos, tickCount + VALVE_COOLDOWN);
        level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH,
            SoundSource.HOSTILE, 1.2f, 0.7f);
        level.sendParticles(ParticleTypes.CLOUD, pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5,
            40, 0.3, 1.2, 0.3, 0.12);
        // Refreshes the lever at once instead of waiting up to 10 ticks for the next cadence.
        showValves(level);

        // Venting to zero stalls it, but not during a charge, burst or stun.
        int s = state();
        boolean safe = s == FIGHT || s == PAW || s == GORE || s == KICK || s == SUMMON;
        // Needs pressure that was above zero before this turn, so turning a valve at zero does not
        // stall. It also needs the 400-tick stall cooldown to be over.
        if (pressure <= 0f && before > 0f && stallCooldown <= 0 && safe) {
            stallCooldown = STALL_COOLDOWN;
            getNavigation().stop();
            setDeltaMovement(Vec3.ZERO);
            setState(STUNNED);
            triggerAnim("action", "stunned");
            sound(Watchers.RAM_CRASH.get(), 2.0f, 0.6f);
            tell(level, "elysiumcore.steam_ram.cooled", ChatFormatting.GOLD);
        }
        return true;
    }

    private void removeValves(ServerLevel level) {
        for (BlockPos v : valves) {
            if (level.getBlockState(v).is(Blocks.LEVER)) level.setBlock(v, Blocks.AIR.defaultBlockState(), 3);
        }
        valves.clear();
        valveReady.clear();
    }

    @EventBusSubscriber(modid = "elysiumcore")
    public static final class Valves {
        private Valves() {}

        @SubscribeEvent
        static void onClick(PlayerInteractEvent.RightClickBlock event) {
            // Handled only on the server side; client events return before any lever or ram is
            // touched.
            if (!(event.getLevel() instanceof ServerLevel level)) return;
            if (!level.getBlockState(event.getPos()).is(Blocks.LEVER)) return;
            // Searches for rams within 32 blocks of the clicked lever; the first ram that owns the
            // position takes the click.
            for (SteamRam ram : level.getEntitiesOfClass(SteamRam.class, new AABB(event.getPos()).inflate(32))) {
                if (ram.turnValve(level, event.getPos(), event.getEntity() instanceof ServerPlayer sp ? sp : null)) {
                    // Cancelling with SUCCESS stops the normal lever toggle, so the lever's
                    // POWERED state stays under showValves' control.
                    event.setCanceled(true);
                    event.setCancellationResult(InteractionResult.SUCCESS);
                    return;
                }
            }
        }
    }

    @Override public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        ListTag list = new ListTag();
        // Valve positions are packed into longs with asLong and unpacked with BlockPos.of in
        // readAdditionalSaveData.
        for (BlockPos v : valves) list.add(LongTag.valueOf(v.asLong()));
        tag.put("Valves", list);
        tag.putFloat("Pressure", pressure);
    }

    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Cleared first, so loading replaces the list rather than adding to it.
        valves.clear();
        for (Tag t : tag.getList("Valves", Tag.TAG_LONG)) valves.add(BlockPos.of(((LongTag) t).getAsLong()));
        pressure = tag.getFloat("Pressure");
    }

    private void gore(ServerLevel level) {
        // A single hit on tick 10 reaches fighters under 4.6 blocks and within 60 degrees of the
        // ram's facing, throwing them forward and up.
        if (stateTicks == 10) {
            for (ServerPlayer p : fighters(level)) {
                if (distanceTo(p) < 4.6 && angleTo(p.position()) < 60) {
                    hit(level, p, GORE_DAMAGE, forward().scale(1.2).add(0, 0.7, 0));
                }
            }
        }
        if (stateTicks >= 18) {
            attackCooldown = 26;
            setState(FIGHT);
        }
    }

    private void kick(ServerLevel level) {
        // Strikes on tick 12 behind the ram, beyond 110 degrees of its facing, and kicks players
        // backward along -forward.
        if (stateTicks == 12) {
            sound(Watchers.RAM_CRASH.get(), 1.5f, 1.4f);
            for (ServerPlayer p : fighters(level)) {
                if (distanceTo(p) < 4.4 && angleTo(p.position()) > 110) {
                    hit(level, p, KICK_DAMAGE, forward().scale(-1.6).add(0, 0.5, 0));
                }
            }
        }
        if (stateTicks >= 20) {
            attackCooldown = 24;
            setState(FIGHT);
        }
    }

    private void summon(ServerLevel level) {
        // Spawns only when fewer than 4 imps are within 30 blocks; since each summon adds two, the
        // count there can reach 5.
        if (stateTicks == 12 && level.getEntitiesOfClass(SteamImp.class, getBoundingBox().inflate(30))
                .size() < 4) {
            for (int i = 0; i < 2; i++) {
                SteamImp imp = ModEntities.STEAM_IMP.get().create(level);
                if (imp != null) {
                    // The two imps appear 1.5 blocks to either side on X and 3 blocks up.
                    imp.moveTo(getX() + (i == 0 ? 1.5 : -1.5), getY() + 3.0, getZ(), 0, 0);
                    level.addFreshEntity(imp);
                }
            }
            level.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 3.0, getZ(), 30, 1.0, 0.5, 1.0, 0.1);
        }
        if (stateTicks >= 20) setState(FIGHT);
    }

    /**
     * Discards imps within 40 blocks, clears this ram's hazard zones, and removes its levers along
     * with their cooldowns.
     */
    @Override protected void clearMinions(ServerLevel level) {
        for (SteamImp imp : level.getEntitiesOfClass(SteamImp.class, getBoundingBox().inflate(40))) {
            imp.discard();
        }
        HazardZones.clear(level, this);
        removeValves(level);
    }

    @Override protected SoundEvent getAmbientSound() { return Watchers.RAM_CHUG.get(); }
    @Override public int getAmbientSoundInterval() { return 40; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return Watchers.RAM_HURT.get(); }
    @Override protected SoundEvent getDeathSound() { return Watchers.RAM_DEATH.get(); }

    @Override protected void onAwaken(ServerLevel level) {
        sound(Watchers.RAM_WHISTLE.get(), 4.0f, 0.8f);
        // fight also retries placement every 100 ticks while the valve list is empty.
        placeValves(level);
        tell(level, "elysiumcore.steam_ram.valves_hint", ChatFormatting.YELLOW);
    }
}
