package com.landetec.core.boss;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredHolder;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Elysium Guardian — a levitating mechanical boss with five phases, one per fifth of its
 * health. Each phase brings its own ability pool; phase 3 is shielded by conductor crystals,
 * phase 4 screens itself with drones and phase 5 summons echoes that mirror its casts.
 */
public class ElysiumGuardian extends Monster implements GeoEntity {

    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.defineId(ElysiumGuardian.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> ECHO =
            SynchedEntityData.defineId(ElysiumGuardian.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> SHIELDED =
            SynchedEntityData.defineId(ElysiumGuardian.class, EntityDataSerializers.BOOLEAN);

    // Common prefix of every animation name.
    private static final String ANIM = "animation.elysium_guardian.";
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop(ANIM + "idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop(ANIM + "walk");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay(ANIM + "attack");
    private static final RawAnimation SLAM = RawAnimation.begin().thenPlay(ANIM + "slam");
    private static final RawAnimation CAST = RawAnimation.begin().thenPlay(ANIM + "cast");
    private static final RawAnimation SHIFT = RawAnimation.begin().thenPlay(ANIM + "shift");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold(ANIM + "death");
    private static final String[] SKILL_ANIMS = {
            "saws", "steam", "lightning", "laser", "summon",
            "blink", "echoes", "gravity", "dash", "flourish"
    };

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final ServerBossEvent bossEvent =
            new ServerBossEvent(Component.empty(), BossEvent.BossBarColor.WHITE, BossEvent.BossBarOverlay.NOTCHED_10);

    private enum Ability { NONE, PULSE, SLAM, SAWS, STEAM, BLAZES, LIGHTNING, LASER, DRONES, BLINK, ECHOES, GRAVITY }

    /** Largest single hit, as a fraction of max health. */
    private static final float MAX_HIT_FRACTION = 0.025f;
    /** Damage budget refill per second, as a fraction of max health. */
    private static final float DPS_FRACTION = 0.005f;
    /** Damage budget cap, as a fraction of max health. */
    private static final float BURST_FRACTION = 0.04f;
    /** Damage multiplier while the core is at armour. */
    private static final float CLOSED_FACTOR = 0.8f;
    /** Ticks the core stays open after an ability — the player's window. */
    private static final int OPEN_TICKS = 50;
    /** Shielded (phase 3, crystals up) damage multiplier. */
    private static final float SHIELD_FACTOR = 0.15f;
    /** Phase-1 plating, as a fraction of max hp — it must be stripped before the core
     *  takes damage at all. */
    private static final float PLATING_FRACTION = 0.08f;

    /** Each surviving imp flares this many extra vents in the steam ground wave. */
    private static final int VENTS_PER_IMP = 2;
    private static final double VENT_RADIUS = 2.5;
    /** Each imp in the swarm widens the vents' kill radius. */
    private static final double VENT_RADIUS_PER_IMP = 0.4;
    /** Phase 4: damage reduction per live combat drone, capped at {@link #DRONE_SCREEN_MAX}. */
    private static final float DRONE_SCREEN = 0.12f;
    private static final float DRONE_SCREEN_MAX = 0.6f;

    /** Ticks without a player hit before regeneration starts. */
    private static final int REGEN_AFTER = 200;
    /** Fraction of max hp recovered per second while regenerating, bounded by the age ceiling. */
    private static final float REGEN_FRACTION = 0.01f;

    /** Extra strike damage as a fraction of the struck player's max health. */
    private static final float PERCENT_DAMAGE = 0.05f;
    /** Share of strike damage dealt as {@link #CORE_REND}. */
    private static final float REND_SHARE = 0.30f;
    /** Damage type of the rend share of a strike. */
    public static final ResourceKey<DamageType> CORE_REND = ResourceKey.create(
            Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("elysiumcore", "core_rend"));

    /** Duration of the Decay effect applied by guardian hits (10 sec). */
    private static final int DECAY_TICKS = 200;

    /** Ticks between environmental hazards (lightning strikes). */
    private static final int HAZARD_EVERY = 100;
    /** Telegraph ticks before a hazard lands. */
    private static final int HAZARD_DELAY = 25;

    /** Anti-cheese: height above the floor at which a grounded player counts as camping. */
    private static final double CHEESE_HEIGHT = 4.5;
    /** The same for airborne players, with more room. */
    private static final double CHEESE_AIR_HEIGHT = 7.0;
    private static final double CHEESE_DISTANCE = 28.0;
    private static final int CHEESE_SECONDS = 4;

    /** How long a phase transition takes. */
    private static final int TRANSITION_TICKS = 50;
    /** Enrage window — after this long in phase 5, cooldowns halve and Core Bolts fire fast. */
    private static final int ENRAGE_TICKS = 3600;

    private static final int CRYSTAL_RESPAWN_TICKS = 200;

    /** Idle gap between abilities, per phase index (1-5). */
    private static final int[] COOLDOWN = {0, 60, 50, 45, 36, 28};

    /** Hover height above the floor. */
    private static final double HOVER = 3.0;
    /** Raid echo hover height above the floor. */
    private static final double RAID_HOVER = 0.8;
    /** Raid echo keep-distance. */
    private static final double RAID_KEEP = 3.0;
    /** Blocks scanned downwards for the raid echo's floor. */
    private static final int RAID_FLOOR_SCAN = 16;
    private static final double KEEP_DISTANCE = 8.0;

    /** A fighter inside this range makes the guardian dash away from them. */
    private static final double EVADE_RANGE = 4.5;
    private static final int EVADE_COOLDOWN = 140;
    private static final int BOLT_EVERY = 45;
    /** Base Core Bolt damage, plus the phase. */
    private static final float BOLT_DAMAGE = 5.0f;

    /** Random vents per steam burst, plus {@link #VENTS_PER_IMP} per imp. */
    private static final int STEAM_RANDOM_VENTS = 5;

    private static final double PULSE_RADIUS = 5.0;

    /** Bossbar tint per phase, index 1-5 (0 unused). */
    private static final BossEvent.BossBarColor[] BAR_COLOR = {
            BossEvent.BossBarColor.WHITE,  BossEvent.BossBarColor.WHITE,      BossEvent.BossBarColor.YELLOW,
            BossEvent.BossBarColor.BLUE,   BossEvent.BossBarColor.RED,        BossEvent.BossBarColor.PURPLE
    };

    private Ability ability = Ability.NONE;

    /** Last ability used — no immediate repeats (a fight that opens "steam, steam" reads as broken). */
    private Ability lastAbility = Ability.NONE;
    private int abilityTick;
    private int cooldown = 60;
    private int transitionTicks;
    private int phase5Start = -1;
    private int echoLife;

    private final List<Vec3> steamTargets = new ArrayList<>();
    /** Current steam-burst kill radius (grows with the imp swarm). */
    private double steamRadius = VENT_RADIUS;

    /** Laser: smoothly-steered aim yaw + the locked target, re-picked per cast. */
    private float laserYaw;
    private java.util.UUID laserTarget;

    /** Laser turn rates in degrees per tick: fast while charging, slower while firing,
     *  a little faster in phase 5; echoes turn at 0.8×. */
    private static final float LASER_LOCK_TURN = 6.0f;
    private static final float LASER_TURN = 2.0f;
    private static final float LASER_TURN_V = 2.5f;
    private static final float ECHO_LASER_TURN = 0.8f;

    /** Gravity Vortex: the well's point, fixed at the cast origin. */
    private Vec3 gravityPoint = Vec3.ZERO;

    private final List<java.util.UUID> crystals = new ArrayList<>();
    private boolean crystalsDone;
    private int firstCrystalBreak = -1;

    private int pulseCooldown;

    /** Cached floor Y; raid echoes rescan it every 10 ticks. */
    private double floorY = Double.NaN;

    private final List<Vec3> lightningTargets = new ArrayList<>();
    private LaserBeam laser;

    /** Idle-move cadences (ticks remaining). The boss never stands still. */
    private int dashCooldown = 120;
    /** Ticks until the guardian can evade again. */
    private int evadeCooldown;
    /** Countdown to the next Core Bolt volley. */
    private int boltCooldown = BOLT_EVERY;
    private int flourishCooldown = 200;
    /** Circle direction for combat orbiting; flipped now and then. */
    private float orbitSign = 1f;

    /** Damage the guardian can still take right now; refills every tick. -1 until first use. */
    private float damageBudget = -1f;

    /** Exposed-core window (the risk side of the tactical core). */
    private int openTicks;

    /** Phase-1 plating: armour that must be stripped before the core is exposed at all.
     *  -1 = not yet initialised. */
    private float plating = -1f;

    /** Tick of the last player hit (regen timing). */
    private int lastPlayerHit;
    private boolean regenAnnounced;
    /** Cooldown for the "the shell is holding" hint so the chat stays readable. */
    private int closedHintCooldown;

    // ---------- echo mirroring (the guardian is its own minion army) ----------

    private Ability mirrored = Ability.NONE;
    private int mirrorDelay;
    private static final float ECHO_DAMAGE = 0.5f;
    private static final int ECHO_MIRROR_DELAY = 10;

    // ---------- raid echo behaviour ----------

    /** Raid echo: a floor-bound echo with a real health pool that drops core crystals. */
    private boolean raidEcho;
    private int raidCastCooldown = 100;
    private static final int RAID_CAST_EVERY = 150;      // 7.5 s between skill casts on a raid echo
    private static final float RAID_ECHO_DAMAGE = 0.45f; // slightly weaker than arena echo (0.50)

    private static final net.minecraft.resources.ResourceLocation CORE_CRYSTAL =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("elysium", "core_crystal");

    /** Ticks until the next lightning hazard strike. */
    private int hazardCooldown = HAZARD_EVERY;
    /** Queued strikes awaiting detonation, each with the tick they fire. */
    private static final class Hazard {
        final Vec3 at;
        final int fireAt;
        Hazard(Vec3 at, int fireAt) { this.at = at; this.fireAt = fireAt; }
    }
    private final List<Hazard> hazards = new ArrayList<>();

    private final Map<UUID, Integer> cheese = new HashMap<>();

    public ElysiumGuardian(EntityType<? extends ElysiumGuardian> type, Level level) {
        super(type, level);
        this.xpReward = 1000;
        this.setNoGravity(true); // flight-style floating
        this.setPersistenceRequired();
        // Synced data is defined by the base constructor, so getPhase already reads 1 here.
        updateBossBar();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 3000.0)
                .add(Attributes.ARMOR, 16.0)
                .add(Attributes.ARMOR_TOUGHNESS, 8.0)
                .add(Attributes.ATTACK_DAMAGE, 18.0)
                .add(Attributes.ATTACK_KNOCKBACK, 1.2)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.FOLLOW_RANGE, 64.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(PHASE, 1);
        builder.define(ECHO, false);
        builder.define(SHIELDED, false);
    }

    @Override
    protected void registerGoals() {
        // Only floating and targeting goals are added. All movement comes from hover and the
        // ability scripts.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    public int getPhase() {
        return entityData.get(PHASE);
    }

    public boolean isEcho() {
        return entityData.get(ECHO);
    }

    public boolean isShielded() {
        return entityData.get(SHIELDED);
    }

    /** True while the exposed core presents full damage. */
    public boolean isOpen() {
        return this.openTicks > 0;
    }

    /** Keeps the shell open for at least the given ticks. */
    public void openShell(int ticks) {
        this.openTicks = Math.max(this.openTicks, ticks);
    }

    public float getPlating() {
        return Math.max(0f, this.plating);
    }

    public void stripPlating() {
        this.plating = 0f;
    }

    /** Current damage budget, starting full at {@link #BURST_FRACTION} of max health. */
    private float budget() {
        // With 3000 max health the pool starts at 120. The AI step refills 3000 × 0.005 / 20 =
        // 0.75 per tick (15 per second), never above 120. That allows a burst of 120 followed by a
        // steady 15 per second.
        if (this.damageBudget < 0f) this.damageBudget = this.getMaxHealth() * BURST_FRACTION;
        return this.damageBudget;
    }

    /** The Elysium Age defines the guardian: its ceiling of health. Phases press it down
     *  (100% → 80 → 60 → 40 → 20) and healing — including regeneration — never exceeds it. */
    private float ageCeiling() {
        // This ceiling is the upper edge of the current phase's health band. Regeneration can
        // therefore never lift health into an earlier phase. With 3000 max health, phase 3 caps at
        // 3000 × 0.6 = 1800.
        return this.getMaxHealth() * (1f - 0.2f * (this.getPhase() - 1));
    }

    /** Age-capped heal, for the boss's own sustain sources. */
    private void healWithinAge(float amount) {
        if (this.getHealth() < ageCeiling()) {
            this.setHealth(Math.min(ageCeiling(), this.getHealth() + amount));
        }
    }

    /** Phase 4 damage screen from the live tagged CombatDrone count. */
    private float droneScreen() {
        if (this.getPhase() != 4) return 0f;
        return Math.min(DRONE_SCREEN_MAX, this.minions(CombatDrone.class) * DRONE_SCREEN);
    }

    // ---------- arena-local floor + flight controller ----------

    /** Floor Y, settled once; a raid echo rescans it every 10 ticks. */
    private double floorY() {
        // Raid echoes wander over uneven ground, so their floor is rescanned every 10 ticks.
        // Everyone else keeps the first value found.
        if (this.raidEcho && (Double.isNaN(this.floorY) || this.tickCount % 10 == 0)) {
            this.floorY = groundBelow();
        }
        if (Double.isNaN(this.floorY)) {
            // Inside the arena the floor is always taken as Y 101.
            this.floorY = ElysiumArena.isArena(this.level())
                    ? 101.0 : Math.floor(this.getY());
        }
        return this.floorY;
    }

    /** Top of the first collision shape at or below the guardian, within {@link #RAID_FLOOR_SCAN} blocks. */
    private double groundBelow() {
        // The scan starts in the block holding the guardian's feet plus half a block and walks
        // down RAID_FLOOR_SCAN blocks. It returns the top of the first collision shape it meets.
        net.minecraft.core.BlockPos.MutableBlockPos at = BlockPos.containing(getX(), getY() + 0.5, getZ()).mutable();
        for (int i = 0; i < RAID_FLOOR_SCAN; i++) {
            net.minecraft.world.level.block.state.BlockState state = this.level().getBlockState(at);
            net.minecraft.world.phys.shapes.VoxelShape shape =
                    state.getCollisionShape(this.level(), at);
            if (!shape.isEmpty()) return at.getY() + shape.max(Direction.Axis.Y);
            at.move(0, -1, 0);
        }
        // When nothing solid is found, the previous floor is kept, or one block under the current
        // floored Y on the first scan.
        return Double.isNaN(this.floorY) ? Math.floor(this.getY()) - 1.0 : this.floorY;
    }

    private double hoverHeight() {
        return this.raidEcho ? RAID_HOVER : HOVER;
    }

    /** Levitate toward a point circling the target at {@code keep} distance, bobbing above
     *  the floor and facing the target. */
    private void hover(double keep, double speed) {
        Player target = this.getTarget() instanceof Player p && p.isAlive() ? p : null;

        Vec3 goal;
        double push = 0.02;
        if (target != null) {
            double dist = Math.sqrt(this.distanceToSqr(target.getX(), this.getY(), target.getZ()));
            if (dist < keep) {
                // Too close: back off faster.
                speed *= 1.0 + 0.6 * (keep - dist) / keep;
                push = 0.03;
            }
            // Strafe around the player so the fight reads as a duel, not a drift.
            Vec3 away = this.position().subtract(target.position()).multiply(1, 0, 1);
            away = away.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : away.normalize();
            if (this.random.nextInt(300) == 0) this.orbitSign = -this.orbitSign;
            // The goal sits on the keep circle, 0.3 rad further around from the guardian's current
            // bearing. Chasing it makes the guardian circle the player continuously.
            goal = target.position().add(away.yRot(0.3f * this.orbitSign).scale(keep));

            // atan2 measures from +X. Subtracting 90° converts to Minecraft yaw, where 0 faces +Z.
            float yaw = (float) (Mth.atan2(target.getZ() - this.getZ(),
                    target.getX() - this.getX()) * Mth.RAD_TO_DEG) - 90f;
            this.setYRot(yaw);
            this.yBodyRot = yaw;
            this.yHeadRot = yaw;
        } else {
            goal = this.position();
        }

        // A raid echo bobs ±0.2. The guardian's two waves add up to as much as ±1.4 around the
        // hover height.
        double bob = this.raidEcho
                ? Math.sin(this.tickCount * 0.05) * 0.2
                : Math.sin(this.tickCount * 0.05) * 0.4
                + Math.sin(this.tickCount * 0.013) * 1.0;
        goal = new Vec3(goal.x, this.floorY() + this.hoverHeight() + bob, goal.z);

        // Stay inside the arena.
        if (ElysiumArena.isArena(this.level())) {
            goal = ElysiumArena.clampToArena(goal);
        }

        Vec3 diff = goal.subtract(this.position());
        // Steering stops within 0.2 blocks (0.04 squared) of the goal and slows near it through
        // diff.length() × push. With 0.85 damping per tick, a steady 0.025 push settles near 0.025
        // / 0.15 ≈ 0.17 blocks per tick.
        Vec3 steer = diff.lengthSqr() > 0.04
                ? diff.normalize().scale(Math.min(speed, diff.length() * push))
                : Vec3.ZERO;
        this.setDeltaMovement(this.getDeltaMovement().scale(0.85).add(steer));
    }

    /** Middle of the boss hitbox — beams and particles rise from here rather than the feet. */
    private Vec3 center() {
        return this.position().add(0, this.getBbHeight() / 2f, 0);
    }

    /** The enrage window opens after three minutes in phase 5. */
    private boolean enraged() {
        // 3600 ticks is three minutes at 20 ticks per second. Enraged, the phase-5 ability gap
        // drops from 28 to 14 ticks and bolts fire every 22 ticks instead of 45.
        return this.getPhase() == 5 && this.phase5Start >= 0
                && this.tickCount - this.phase5Start > ENRAGE_TICKS;
    }

    /**
     * Turn this guardian into a raid echo of the given phase: a long-lived echo with a
     * real health pool that grows with the phase.
     */
    public void makeRaidEcho(int targetPhase) {
        // makeEcho must run first. It forces phase 5 and 1 health, and both are overwritten below.
        // The 6000-tick life is five minutes.
        this.makeEcho(6000);
        this.raidEcho = true;
        this.entityData.set(PHASE, Mth.clamp(targetPhase, 1, 5));
        // Higher phases get more health.
        double baseHp = 30.0 + 14.0 * targetPhase;
        this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(baseHp);
        this.setHealth(this.getMaxHealth());
    }

    /** True if this entity is a raid echo. */
    public boolean isRaidEcho() {
        return this.raidEcho;
    }

    /** Phase skill pool for raid echoes — no summons. */
    private Ability raidSkill() {
        List<Ability> pool;
        switch (this.getPhase()) {
            case 1: pool = List.of(Ability.SLAM, Ability.SAWS); break;
            case 2: pool = List.of(Ability.STEAM, Ability.SAWS); break;
            case 3: pool = List.of(Ability.LIGHTNING, Ability.STEAM); break;
            case 4: pool = List.of(Ability.LASER, Ability.SAWS); break;
            default: pool = List.of(Ability.BLINK, Ability.GRAVITY, Ability.LASER); break;
        }
        return pool.get(this.random.nextInt(pool.size()));
    }

    /** Turn this guardian into a transient shadow echo for {@code lifeTicks}. */
    public void makeEcho(int lifeTicks) {
        this.entityData.set(ECHO, true);
        this.entityData.set(PHASE, 5);
        // One hit point, weaker attack.
        this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1.0);
        this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(8.0);
        this.setHealth(1.0f);
        this.echoLife = lifeTicks;
        // Counted as a minion like the other summons.
        this.addTag(ElysiumArena.MINION_TAG);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (this.isEcho()) {
            if (source.is(DamageTypes.FALL) || source.is(DamageTypes.IN_WALL)
                    || source.is(DamageTypes.CRAMMING) || source.is(DamageTypeTags.IS_DROWNING)) {
                return false;
            }
            // Raid echoes: real health pool.
            if (this.raidEcho) return super.hurt(source, amount);
            // Arena echoes: any player hit kills them outright.
            return super.hurt(source, source.getEntity() instanceof Player ? 8.5070587E37F : amount);
        }
        // Damage that bypasses invulnerability skips every rule below: the cap, the multipliers,
        // the budget and the plating.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return super.hurt(source, amount);

        // No damage during a phase transition or while dying.
        if (this.transitionTicks > 0 || this.isDeadOrDying()) return false;

        // Falling, suffocation and drowning never chip the bar.
        if (source.is(DamageTypes.FALL) || source.is(DamageTypes.IN_WALL)
                || source.is(DamageTypeTags.IS_DROWNING)) {
            return false;
        }

        Player attacker = source.getEntity() instanceof Player p ? p : null;
        if (attacker != null) {
            this.lastPlayerHit = this.tickCount;
        } else {
            // Damage without a player behind it deals only a quarter.
            amount *= 0.25f;
        }

        // Truncate at the per-hit fraction before any multipliers stack.
        amount = Math.min(amount, this.getMaxHealth() * MAX_HIT_FRACTION);

        if (!this.isOpen()) amount *= CLOSED_FACTOR;          // core at armour
        if (this.isShielded()) amount *= SHIELD_FACTOR;        // crystals still up
        amount *= (1f - this.droneScreen());                   // CombatDrone screen
        // Damage beyond the current budget is dropped.
        amount = Math.min(amount, this.budget());
        if (!this.isOpen() && attacker != null && this.closedHintCooldown <= 0) {
            this.closedHintCooldown = 60;
            attacker.displayClientMessage(
                    Component.translatable("elysiumcore.shell.closed").withStyle(ChatFormatting.GRAY), true);
        }
        // The closed-shell hint above is sent even when the hit ends up deflected.
        if (amount < 0.01f) {
            deflect();
            return false;
        }

        // Plating soaks the hit first; only the overflow reaches the core.
        if (this.plating > 0f) {
            float soaked = Math.min(this.plating, amount);
            this.plating -= soaked;
            // damageBudget is already initialised at this point, because budget() ran a few lines
            // up. Plating hits therefore draw on the same pool as core hits.
            this.damageBudget -= soaked;
            amount -= soaked;
            this.onPlatingHit();
            // When the plating swallows the whole hit, super.hurt is never called. True is still
            // returned, so the attacker sees a landed hit while health stays untouched.
            if (amount < 0.01f) return true;
        }
        float before = this.getHealth();
        boolean hit = super.hurt(source, amount);
        // The budget is charged with the health actually lost, after vanilla armour and toughness
        // have had their say, not with the amount passed in. A hit that kills or is otherwise cut
        // short costs only what it took.
        this.damageBudget -= Math.max(0f, before - this.getHealth());
        return hit;
    }

    /** A hit that did nothing — the shell rejects it, so the break reads as defensive play. */
    private void deflect() {
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                ModSounds.DEFLECT.get(), SoundSource.HOSTILE, 1.5f, 0.9f + this.random.nextFloat() * 0.2f);
        if (this.level() instanceof ServerLevel server) {
            particles(server, net.minecraft.core.particles.ParticleTypes.CRIT, center(), 8, 1.2);
        }
    }

    /** Sparks and a tink — plating absorbs the work, the player sees the skill check. */
    private void onPlatingHit() {
        if (!(this.level() instanceof ServerLevel level)) return;
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.CRIT, this.getX(), this.getY() + 1.5,
                this.getZ(), 12, 1.2, 1.2, 1.2, 0.2);
        if (this.plating <= 0f) {
            sound(ModSounds.PLATING_BREAK.get(), 3.0f, 1.0f);
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.EXPLOSION, this.getX(),
                    this.getY() + 1.5, this.getZ(), 6, 1.2, 1.2, 1.2, 0.0);
            for (Player p : this.fighters()) {
                p.displayClientMessage(Component.translatable("elysiumcore.plating.broken")
                        .withStyle(ChatFormatting.GOLD), true);
            }
        } else {
            sound(ModSounds.PLATING_HIT.get(), 1.6f, 0.9f + this.random.nextFloat() * 0.2f);
        }
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        this.triggerAnim("action", "attack");
        return super.doHurtTarget(target);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (!(this.level() instanceof ServerLevel level)) return;

        // Echoes return out of this branch before the budget refill, boss bar, plating, hazards,
        // phase checks and regeneration. None of that applies to them.
        if (this.isEcho()) {
            // Replay a cast mirrored from the guardian once its delay runs out.
            if (this.mirrored != Ability.NONE && --this.mirrorDelay <= 0) {
                this.startAbility(this.mirrored);
                this.mirrored = Ability.NONE;
            }
            if (this.ability != Ability.NONE) {
                this.setDeltaMovement(this.getDeltaMovement().scale(0.6));
                this.tickAbility(level);
            } else if (this.raidEcho) {
                // Raid echo: orbit the player and cast a phase skill now and then.
                this.hover(RAID_KEEP, 0.03);
                if (--this.raidCastCooldown <= 0 && this.getTarget() instanceof Player) {
                    this.raidCastCooldown = RAID_CAST_EVERY;
                    this.startAbility(this.raidSkill());
                }
            } else {
                this.hover(1.5, 0.035);
            }

            // Contact strike — any fighter within 3.5 blocks is hit once per second.
            if (this.ability == Ability.NONE && this.tickCount % 20 == 0) {
                for (Player hit : this.fighters()) {
                    // 12.25 is 3.5 squared. With a 20-hp player an arena echo hits for (8 + 1) ×
                    // 0.5 = 4.5, split 3.15 main and 1.35 rend.
                    if (hit.distanceToSqr(this.center()) < 12.25) {
                        this.strike(hit, 8.0f);
                        this.knock(hit, this.center(), 1.0, 0.4);
                        this.triggerAnim("action", "attack");
                    }
                }
            }

            if (--this.echoLife <= 0) {
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.REVERSE_PORTAL,
                        this.getX(), this.getY() + 1.5, this.getZ(), 40, 0.8, 1.2, 0.8, 0.05);
                if (this.laser != null) this.laser.discard();
                this.discard();
            }
            return;
        }

        this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());

        // Refill the damage budget by 0.5 % of max health per second, up to its cap.
        this.damageBudget = Math.min(this.getMaxHealth() * BURST_FRACTION,
                this.budget() + this.getMaxHealth() * DPS_FRACTION / 20f);
        if (this.closedHintCooldown > 0) this.closedHintCooldown--;
        if (this.openTicks > 0) {
            this.openTicks--;
            if (this.openTicks % 4 == 0) {
                particles(level, net.minecraft.core.particles.ParticleTypes.END_ROD, this.center(), 6, 1.0);
            }
        }

        // Phase 1 starts with its plating.
        if (this.getPhase() == 1 && this.plating < 0f) {
            // 3000 × 0.08 = 240 points must be soaked before the core loses health. This only
            // happens while plating is still the -1 sentinel, so a stripped or loaded 0 stays 0.
            this.plating = this.getMaxHealth() * PLATING_FRACTION; // age one's armour
        }

        this.tickHazards(level);

        if (this.pulseCooldown > 0) this.pulseCooldown--;

        // A transition freezes everything below it: crystals, age rules, phase checks and
        // abilities. hurt also refuses damage while it counts down. onPhaseEntered runs when it
        // reaches 0, 50 ticks after the shift.
        if (this.transitionTicks > 0) {
            this.setDeltaMovement(this.getDeltaMovement().scale(0.6));
            if (this.transitionTicks % 5 == 0) {
                particles(level, net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK,
                        this.center(), 30, 1.5);
            }
            if (--this.transitionTicks == 0) {
                this.onPhaseEntered(level);
            }
            return;
        }

        if (this.getPhase() == 3 && this.tickCount % 10 == 0) {
            this.updateCrystals(level);
        }

        // The Age's defining rules — sustain is part of the fight.
        if (this.tickCount % 20 == 0) this.ageRules(level);

        // Below the next fifth of health? Begin the transition.
        int wanted = Math.min(5, 1 + (int) ((1f - this.getHealth() / this.getMaxHealth()) * 5f));
        // wanted only ever raises the phase, so healing never walks it back down. At 2300/3000
        // health (1 − 0.767) × 5 = 1.17 gives phase 2, and at 0 health the value 6 is capped to 5.
        if (wanted > this.getPhase()) {
            this.startTransition(level, wanted);
            return;
        }

        if (this.ability != Ability.NONE) {
            // Mobile casts keep hovering; the rooted ones damp movement to a near-stop.
            if (this.ability == Ability.PULSE || this.ability == Ability.SAWS || this.ability == Ability.BLAZES || this.ability == Ability.DRONES) {
                this.hover(KEEP_DISTANCE, 0.02);
            } else {
                this.setDeltaMovement(this.getDeltaMovement().scale(0.6));
            }
            this.tickAbility(level);
            return;
        }

        // Reposition between abilities — the boss never holds a pose.
        this.hover(KEEP_DISTANCE, 0.025);
        this.idleMoves();

        // A fighter inside EVADE_RANGE makes the guardian dash away from them.
        if (this.evadeCooldown > 0) this.evadeCooldown--;
        Player close = nearestFighter();
        // Evasion is checked before the pulse. A fighter within 4.5 blocks therefore triggers a
        // dash whenever evade is off cooldown, and the 5-block pulse only catches them otherwise.
        if (close != null && this.evadeCooldown == 0
                && close.distanceToSqr(this.center()) < EVADE_RANGE * EVADE_RANGE) {
            evade(level, close);
            return;
        }

        // Core Pulse first: a melee rush triggers it instead of waiting out its cooldown.
        if (this.pulseCooldown == 0
                && this.fighters().stream().anyMatch(p -> p.distanceToSqr(this.center()) < 25.0)) {
            this.startAbility(Ability.PULSE);
            return;
        }

        // Core Bolts keep up the ranged pressure between abilities.
        if (--this.boltCooldown <= 0) {
            this.boltCooldown = this.enraged() ? BOLT_EVERY / 2 : BOLT_EVERY;
            if (this.getTarget() instanceof Player t && t.isAlive() && this.hasLineOfSight(t)) {
                this.volley(t);
            }
        }

        if (this.cooldown > 0) {
            this.cooldown--;
            return;
        }
        if (this.getTarget() != null && !this.fighters().isEmpty()) {
            this.startAbility(this.pickAbility());
        }
    }

    /** Players within 48 blocks that are actually fighting — no spectators, creative or
     *  dead players. */
    private List<Player> fighters() {
        List<Player> out = new ArrayList<>();
        for (Player p : this.level().players()) {
            // 2304 is 48 squared, measured to the guardian's position.
            if (!p.isSpectator() && !p.isCreative() && p.isAlive() && p.distanceToSqr(this) < 2304) out.add(p);
        }
        return out;
    }

    private Player nearestFighter() {
        Player best = null;
        for (Player p : this.fighters()) {
            if (best == null || p.distanceToSqr(this) < best.distanceToSqr(this)) best = p;
        }
        return best;
    }

    /** Dash away from {@code from}, slightly sideways and up, with a volley soon after. */
    private void evade(ServerLevel server, Player from) {
        this.evadeCooldown = EVADE_COOLDOWN;
        Vec3 away = this.position().subtract(from.position()).multiply(1, 0, 1);
        away = away.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : away.normalize();
        // The dash heads away from the player plus 0.4 sideways in the orbit direction,
        // normalised, at 0.9 speed with a small lift.
        Vec3 dash = away.add(away.yRot((float) (Math.PI / 2) * orbitSign).scale(0.4)).normalize();
        this.setDeltaMovement(this.getDeltaMovement().add(dash.scale(0.9)).add(0, 0.12, 0));
        this.triggerAnim("action", "dash");
        play(ModSounds.BLINK, 0.7f);
        particles(server, net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK, center(), 20, 1.0);
        // Fire the next volley right after the dash.
        this.boltCooldown = 6;
    }

    /** Fires Core Bolts at the target: one bolt, two from phase 3, three from phase 5. */
    private void volley(Player target) {
        // One bolt in phases 1–2, two in 3–4, three in 5.
        int bolts = this.getPhase() >= 5 ? 3 : this.getPhase() >= 3 ? 2 : 1;
        net.minecraft.world.phys.Vec3 from = this.center().add(0, 0.5, 0);
        net.minecraft.world.phys.Vec3 aim = target.position().add(0, target.getBbHeight() * 0.5, 0)
                .subtract(from).normalize();
        for (int i = 0; i < bolts; i++) {
            // Fan: 10° between neighbouring bolts.
            double yaw = (i - (bolts - 1) / 2.0) * 10.0;
            net.minecraft.world.phys.Vec3 dir = aim.yRot((float) Math.toRadians(yaw));
            CoreBolt bolt = new CoreBolt(this.level(), this, dir,
                    (BOLT_DAMAGE + this.getPhase()) * this.mult());
            bolt.setPos(from.x + dir.x, from.y, from.z + dir.z);
            this.level().addFreshEntity(bolt);
        }
        this.sound(ModSounds.BOLT.get(), 2.0f, 0.9f + this.random.nextFloat() * 0.2f);
    }

    /** Small fireball that deals magic damage plus Decay on a player hit and never
     *  starts fires. */
    private static final class CoreBolt extends net.minecraft.world.entity.projectile.SmallFireball {
        private final float damage;
        CoreBolt(net.minecraft.world.level.Level level, ElysiumGuardian owner,
                net.minecraft.world.phys.Vec3 dir, float damage) {
            super(level, owner, dir.scale(0.9));
            this.damage = damage;
        }
        @Override
        protected void onHitEntity(net.minecraft.world.phys.EntityHitResult result) {
            if (!this.level().isClientSide && this.getOwner() instanceof ElysiumGuardian owner) {
                // Only players take the bolt's damage and Decay; other entities it touches take
                // nothing from this handler.
                if (result.getEntity() instanceof Player p) {
                    p.hurt(owner.damageSources().indirectMagic(this, owner), this.damage);
                    ElysiumGuardian.decay(p);
                }
            }
        }
        @Override protected void onHitBlock(net.minecraft.world.phys.BlockHitResult result) {
            // Hitting terrain starts no fire.
        }
    }

    private Player randomFighter() {
        List<Player> fighters = this.fighters();
        return fighters.isEmpty() ? null : fighters.get(this.random.nextInt(fighters.size()));
    }

    /** Damage multiplier: reduced for echoes, raised while enraged. */
    private float mult() {
        if (this.isEcho()) return this.raidEcho ? RAID_ECHO_DAMAGE : ECHO_DAMAGE;
        return this.enraged() ? 1.5f : 1f;
    }

    /** Hits a player for {@code amount} plus a share of their own max health. From phase 4
     *  the hit is magic. Part of it lands separately as {@link #CORE_REND}
     *  (see {@link #REND_SHARE}), except for raid echoes. */
    private void strike(Player player, float amount) {
        DamageSource source = this.getPhase() >= 4
                ? this.damageSources().indirectMagic(this, this)
                : this.damageSources().mobAttack(this);
        // Example: a phase-1 slam of 22 against a 20-max-health player gives (22 + 1) × 1 = 23.
        // That lands as 16.1 of the main type plus 6.9 rend. The mult is 1.5 while enraged and 0.5
        // or 0.45 for echoes.
        float fixed = (amount + player.getMaxHealth() * PERCENT_DAMAGE) * this.mult();
        // Raid echoes skip the rend split.
        float rend = this.raidEcho ? 0f : REND_SHARE;
        player.hurt(source, fixed * (1f - rend));
        if (rend > 0f) {
            // Clear the i-frames so the rend part lands right after the main hit.
            player.invulnerableTime = 0;
            player.hurt(new DamageSource(this.level().registryAccess()
                    .registryOrThrow(Registries.DAMAGE_TYPE)
                    .getHolderOrThrow(CORE_REND), this), fixed * rend);
        }
        decay(player);
    }

    /** Apply the core's Decay; a new application refreshes it rather than stacking. */
    private static void decay(Player player) {
        player.addEffect(new MobEffectInstance(
                ModEffects.DECAY, DECAY_TICKS, 0));
    }

    /** Horizontal thrust away from a point. */
    private void knock(Entity e, Vec3 from, double strength, double up) {
        Vec3 dir = e.position().subtract(from).multiply(1, 0, 1);
        // Standing exactly on the origin pushes along +X instead of dividing by zero.
        dir = dir.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : dir.normalize();
        e.push(dir.x * strength, up, dir.z * strength);
        // hurtMarked makes the server send the new velocity to the client, so the push reaches
        // players.
        e.hurtMarked = true;
    }

    private void sound(SoundEvent sound, float volume, float pitch) {
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(), sound,
                SoundSource.HOSTILE, volume, pitch);
    }

    private static void particles(ServerLevel server, net.minecraft.core.particles.ParticleOptions type,
                                  Vec3 at, int count, double spread) {
        server.sendParticles(type, at.x, at.y, at.z, count, spread, spread, spread, 0.02);
    }

    private static void ring(ServerLevel server, net.minecraft.core.particles.ParticleOptions type,
                             Vec3 center, double radius, int points) {
        for (int i = 0; i < points; i++) {
            double a = Math.PI * 2 * i / points;
            server.sendParticles(type, center.x + Math.cos(a) * radius, center.y,
                    center.z + Math.sin(a) * radius, 1, 0.0, 0.05, 0.0, 0.0);
        }
    }

    private void startTransition(ServerLevel server, int newPhase) {
        this.ability = Ability.NONE;
        // Plating is only armed while phase 1 is current, so cracking it here keeps it off for
        // good.
        this.plating = 0f; // crack whatever plating remained
        this.hazards.clear();
        if (this.laser != null) {
            this.laser.discard();
            this.laser = null;
        }
        this.transitionTicks = TRANSITION_TICKS;
        this.entityData.set(PHASE, newPhase);
        this.updateBossBar();
        this.triggerAnim("action", "shift");
        this.play(ModSounds.SHIFT, 0.9f + newPhase * 0.05f);
        particles(server, net.minecraft.core.particles.ParticleTypes.EXPLOSION_EMITTER,
                this.center(), 2, 1.0);
        // The room answers a new phase.
        BossVfx.spawn(server, BossVfx.Kind.PULSE, this.center().subtract(0, 1, 0), 4.0f, 10);
        BossVfx.spawn(server, BossVfx.Kind.SHOCKWAVE, this.floorBelow(), 10.0f, 12);
        for (Player p : this.fighters()) {
            if (p.distanceToSqr(this) < 144) this.knock(p, this.center(), 1.6, 0.6);
            p.displayClientMessage(Component.translatable("elysiumcore.phase.enter." + newPhase)
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        }
    }

    private void onPhaseEntered(ServerLevel server) {
        this.cooldown = 20;
        switch (this.getPhase()) {
            // Crystals and the shield appear only when the transition ends, not when the phase
            // number changes.
            case 3 -> this.spawnCrystals(server, false);
            case 4 -> {
                this.discardCrystals(server);
                this.entityData.set(SHIELDED, false);
            }
            case 5 -> {
                this.phase5Start = this.tickCount;
                this.bossEvent.setDarkenScreen(true);
            }
            default -> { /* phases 1–2 just carry their new parameters */ }
        }
    }

    private void updateBossBar() {
        int phase = this.getPhase();
        this.bossEvent.setName(Component.translatable("elysiumcore.guardian.bar",
                this.getDisplayName(), Component.translatable("elysiumcore.phase." + phase)));
        // The clamp keeps an out-of-range phase from indexing past the colour table.
        this.bossEvent.setColor(BAR_COLOR[Mth.clamp(phase, 0, 5)]);
    }

    private void spawnCrystals(ServerLevel server, boolean onlyMissing) {
        // In the arena the crystals sit on the pylon tops, elsewhere around the guardian.
        List<BlockPos> tops = ElysiumArena.isArena(server)
                ? ElysiumArena.PYLON_TOPS
                : List.of(
                        this.blockPosition().offset(10, 2, 0), this.blockPosition().offset(-10, 2, 0),
                        this.blockPosition().offset(0, 2, 10), this.blockPosition().offset(0, 2, -10)
                );
        // Keep the crystals that are still alive.
        List<UUID> alive = new ArrayList<>();
        // Dead or unloaded ids are pruned first, so the list only ever holds live crystals plus
        // the ones spawned below.
        for (UUID id : this.crystals) {
            if (server.getEntity(id) instanceof EndCrystal c && c.isAlive()) alive.add(id);
        }
        this.crystals.clear();
        this.crystals.addAll(alive);
        for (BlockPos top : tops) {
            // Any end crystal within 1.5 blocks of a top counts as present, not only ones listed
            // in crystals.
            if (onlyMissing && !server.getEntitiesOfClass(EndCrystal.class,
                    new AABB(top).inflate(1.5)).isEmpty()) continue;
            ConductorCrystal crystal = ConductorCrystal.create(server, top.getX() + 0.5, top.getY(), top.getZ() + 0.5);
            crystal.setBeamTarget(BlockPos.containing(this.center()));
            // Tagged as a minion like the other summons.
            crystal.addTag(ElysiumArena.MINION_TAG);
            server.addFreshEntity(crystal);
            this.crystals.add(crystal.getUUID());
            server.sendParticles(net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK,
                    top.getX() + 0.5, top.getY() + 1, top.getZ() + 0.5, 30, 0.5, 1.0, 0.5, 0.1);
        }
        this.crystalsDone = false;
        this.firstCrystalBreak = -1;
        this.entityData.set(SHIELDED, true);
        play(ModSounds.SHIELD_UP, 1.0f);
    }

    private void updateCrystals(ServerLevel server) {
        if (this.crystalsDone) return;
        int alive = 0;
        for (java.util.UUID id : this.crystals) {
            if (server.getEntity(id) instanceof EndCrystal c && c.isAlive()) {
                alive++;
                // The guardian keeps moving, so the beam target is re-aimed every time this runs
                // (every 10 ticks).
                c.setBeamTarget(BlockPos.containing(this.center())); // keep the beam on the guardian
            }
        }
        // crystalsDone keeps the shield down for the rest of phase 3; no later check revives it.
        if (alive == 0) {
            this.crystalsDone = true;
            this.entityData.set(SHIELDED, false);
            play(ModSounds.SHIELD_DOWN, 1.0f);
            for (Player p : this.fighters()) {
                p.displayClientMessage(Component.translatable("elysiumcore.shield.down")
                        .withStyle(ChatFormatting.AQUA), true);
            }
            return;
        }
        // Once one crystal falls, all must fall within CRYSTAL_RESPAWN_TICKS (10 s). After that
        // the missing ones respawn and the timer resets through spawnCrystals.
        if (alive < this.crystals.size()) {
            if (this.firstCrystalBreak < 0) {
                this.firstCrystalBreak = this.tickCount;
            } else if (this.tickCount - this.firstCrystalBreak > CRYSTAL_RESPAWN_TICKS) {
                this.spawnCrystals(server, true);
                for (Player p : this.fighters()) {
                    p.displayClientMessage(Component.translatable("elysiumcore.shield.restored")
                            .withStyle(ChatFormatting.RED), true);
                }
            }
        }
    }

    private void discardCrystals(ServerLevel server) {
        for (java.util.UUID id : this.crystals) {
            Entity e = server.getEntity(id);
            // getEntity only finds loaded entities; ids of unloaded crystals are dropped from the
            // list without being discarded.
            if (e != null) e.discard();
        }
        this.crystals.clear();
    }

    /** Weighted by phase, no immediate repeats, and summons are population-capped. */
    private Ability pickAbility() {
        List<Ability> pool;
        switch (this.getPhase()) {
            case 1 -> pool = List.of(Ability.SLAM, Ability.SAWS);
            case 2 -> pool = List.of(Ability.SLAM, Ability.SAWS, Ability.STEAM, Ability.STEAM, Ability.BLAZES);
            case 3 -> pool = List.of(Ability.SLAM, Ability.STEAM, Ability.LIGHTNING, Ability.LIGHTNING);
            case 4 -> pool = List.of(Ability.LASER, Ability.DRONES, Ability.SAWS, Ability.STEAM);
            default -> pool = List.of(Ability.BLINK, Ability.ECHOES, Ability.GRAVITY, Ability.LASER);
        }
        // Fresh copy: List.of is immutable and must never be mutated in place.
        List<Ability> draw = new ArrayList<>(pool);
        // List.remove(Object) drops only the first copy. A doubled entry, such as STEAM in phase 2
        // or LIGHTNING in phase 3, can therefore still follow itself at reduced odds. The size
        // check keeps a one-element pool from being emptied.
        if (draw.size() > 1) draw.remove(this.lastAbility);
        if (this.minions(SteamImp.class) >= 2) draw.remove(Ability.BLAZES);
        // A cast adds three drones, so with up to five alive one more cast brings the count to
        // eight.
        if (this.minions(CombatDrone.class) >= 6) draw.remove(Ability.DRONES);
        if (this.minions(ElysiumGuardian.class) >= 3) draw.remove(Ability.ECHOES);
        return draw.isEmpty() ? Ability.SLAM : draw.get(this.random.nextInt(draw.size()));
    }

    private int minions(Class<? extends Entity> type) {
        // Only entities carrying the minion tag within 48 blocks count. Echoes, including raid
        // echoes, carry the tag and count under ElysiumGuardian.
        return this.level().getEntitiesOfClass(type, this.getBoundingBox().inflate(48.0),
                e -> e.getTags().contains(ElysiumArena.MINION_TAG)).size();
    }

    private void startAbility(Ability next) {
        this.ability = next;
        this.lastAbility = next;
        this.abilityTick = 0;
        // Only the phase-5 guardian propagates casts. Echoes never forward what they replay, and
        // PULSE and ECHOES are never mirrored. Only echoes with no cast running pick up the
        // mirror.
        if (this.isEcho() || this.getPhase() != 5
                || next == Ability.PULSE || next == Ability.ECHOES) return;
        // In phase 5, idle echoes replay the guardian's cast after a short delay.
        for (ElysiumGuardian echo : this.level().getEntitiesOfClass(
                ElysiumGuardian.class, this.getBoundingBox().inflate(48), ElysiumGuardian::isEcho)) {
            if (echo.ability == Ability.NONE && !echo.isDeadOrDying()) {
                echo.mirrored = next;
                echo.mirrorDelay = ECHO_MIRROR_DELAY;
            }
        }
    }

    private void endAbility() {
        if (this.laser != null) {
            this.laser.discard();
            this.laser = null;
        }
        // The micro Core Pulse reuses this hook for its own cooldown, never its open window.
        if (this.ability == Ability.PULSE) {
            // Ending a pulse leaves cooldown and openTicks untouched. Only pulseCooldown is set.
            this.ability = Ability.NONE;
            this.pulseCooldown = 40;
            return;
        }
        if (this.isEcho()) {
            this.ability = Ability.NONE;
            return;
        }
        this.ability = Ability.NONE;
        // Phase 5 waits 28 ticks (1.4 s), or 14 while enraged. The COOLDOWN index is the phase, so
        // the phase must stay in 1..5.
        this.cooldown = this.enraged() ? COOLDOWN[this.getPhase()] / 2 : COOLDOWN[this.getPhase()];
        // The open window is the player's damage window — crack the shell after every big
        // ability, the armour regrowing when the window closes.
        if (!this.isOpen() && this.level() instanceof ServerLevel server) {
            // Armour cracked open — the shell going down is an event, not a state change.
            play(ModSounds.SHIELD_DOWN, 1.6f);
            BossVfx.spawn(server, BossVfx.Kind.PULSE, this.center().subtract(0, 1, 0), 2.5f, 8);
        }
        // openShell takes the larger value, so a window already running longer is never shortened.
        // The sound and VFX play only on a closed-to-open change.
        this.openShell(OPEN_TICKS);
    }

    /** Plays a mod sound at full boss volume. */
    private void play(DeferredHolder<SoundEvent, SoundEvent> sound, float pitch) {
        sound(sound.get(), 3.0f, pitch);
    }

    /** Contact point for ground-impact effects — the arena floor, not a raised centre. */
    private Vec3 floorBelow() {
        return new Vec3(this.getX(), this.floorY() + 0.05, this.getZ());
    }

    /** Between abilities: now and then a sideways dash around the target, otherwise an
     *  occasional flourish. */
    private void idleMoves() {
        if (!(this.getTarget() instanceof Player target)) return;
        // The flourish only counts down on ticks when the dash isn't due. Both need a player
        // target.
        if (--this.dashCooldown <= 0) {
            // The next dash comes 140 to 239 ticks later.
            this.dashCooldown = 140 + this.random.nextInt(100);
            Vec3 away = this.position().subtract(target.position()).multiply(1, 0, 1);
            away = away.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : away.normalize();
            Vec3 side = away.yRot((float) (Math.PI / 2) * this.orbitSign);
            this.setDeltaMovement(this.getDeltaMovement().add(side.scale(1.1)).add(0, 0.12, 0));
            this.triggerAnim("action", "dash");
            this.play(ModSounds.BLINK, 0.6f);
        } else if (--this.flourishCooldown <= 0) {
            this.flourishCooldown = 200 + this.random.nextInt(200);
            this.triggerAnim("action", "flourish");
        }
    }

    /** One authored script per ability, on a 20 t/s clock. Telegraph durations double as the
     *  answer: every dangerous shape draws itself on the ground before it counts. */
    private void tickAbility(ServerLevel server) {
        int t = ++this.abilityTick;
        switch (this.ability) {
            case PULSE -> {
                if (t == 1) { this.triggerAnim("action", "attack"); this.play(ModSounds.PULSE, 1.0f); }
                if (t == 6) {
                    BossVfx.spawn(server, BossVfx.Kind.PULSE, this.center().subtract(0, 1, 0), 3.0f, 10);
                    BossVfx.spawn(server, BossVfx.Kind.SHOCKWAVE, this.floorBelow(), 5.5f, 12);
                    for (Player p : this.fighters()) {
                        if (p.distanceToSqr(this.center()) < 25) {
                            this.strike(p, (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE));
                            this.knock(p, this.center(), 1.8, 0.5);
                        }
                    }
                }
                if (t >= 16) this.endAbility();
            }
            case SLAM -> {
                if (t == 1) {
                    this.triggerAnim("action", "slam");
                    BossVfx.spawn(server, BossVfx.Kind.WARNING, this.floorBelow(), 6.0f, 18);
                }
                if (t == 3) this.play(ModSounds.DIVE, 1.0f);
                if (t == 18) this.slam(server, 6.0, 22.0f);
                if (t >= 30) this.endAbility();
            }
            case SAWS -> {
                if (t == 1) this.triggerAnim("action", "saws");
                if (t == 14 || t == 20 || t == 26) this.throwSaws();
                if (t >= 32) this.endAbility();
            }
            case STEAM -> this.tickSteam(server, t);
            case BLAZES -> {
                if (t == 1) { this.triggerAnim("action", "summon"); this.play(ModSounds.SUMMON, 0.8f); }
                if (t == 12) {
                    for (int i = 0; i < 2; i++) {
                        this.summon(server, ModEntities.STEAM_IMP.get().create(server), 4.0);
                    }
                }
                if (t >= 28) this.endAbility();
            }
            case LIGHTNING -> this.tickLightning(server, t);
            case LASER -> this.tickLaser(server, t);
            case DRONES -> {
                if (t == 1) { this.triggerAnim("action", "summon"); this.play(ModSounds.SUMMON, 1.1f); }
                if (t == 12) {
                    for (int i = 0; i < 3; i++) {
                        this.summon(server, ModEntities.COMBAT_DRONE.get().create(server), 3.0);
                    }
                }
                if (t >= 28) this.endAbility();
            }
            case BLINK -> this.tickBlink(server, t);
            case ECHOES -> {
                if (t == 1) { this.triggerAnim("action", "echoes"); this.play(ModSounds.SUMMON, 1.4f); }
                if (t == 15) {
                    for (int i = 0; i < 3; i++) {
                        ElysiumGuardian echo = ModEntities.GUARDIAN.get().create(server);
                        if (echo == null) continue;
                        echo.makeEcho(20 * 20);
                        // The three echoes sit 6 blocks out at 120° spacing, all turned by the
                        // same random offset of up to 1 radian. Each lives 400 ticks (20 s).
                        double a = Math.PI * 2 * i / 3 + this.random.nextDouble();
                        echo.moveTo(this.getX() + Math.cos(a) * 6.0, this.getY(),
                                this.getZ() + Math.sin(a) * 6.0, this.getYRot(), 0.0f);
                        server.addFreshEntity(echo);
                        BossVfx.spawn(server, BossVfx.Kind.PORTAL, echo.position().add(0, 0.5, 0), 1.6f, 16);
                    }
                }
                if (t >= 26) this.endAbility();
            }
            case GRAVITY -> this.tickGravity(server, t);
            case NONE -> this.endAbility();
        }
    }

    private void slam(ServerLevel server, double radius, float damage) {
        Vec3 c = new Vec3(this.getX(), this.floorY(), this.getZ());
        BossVfx.spawn(server, BossVfx.Kind.SHOCKWAVE, c.add(0, 0.05, 0), (float) radius + 1.0f, 12);
        server.sendParticles(net.minecraft.core.particles.ParticleTypes.EXPLOSION_EMITTER,
                c.x, c.y + 0.5, c.z, 1, 0.0, 0.0, 0.0, 0.0);
        ring(server, net.minecraft.core.particles.ParticleTypes.CAMPFIRE_COSY_SMOKE,
                c.add(0, 0.3, 0), radius, (int) (radius * 6));
        for (Player p : this.fighters()) {
            double dx = p.getX() - c.x;
            double dz = p.getZ() - c.z;
            // The hit area is a vertical cylinder: inside the radius and less than 4 blocks above
            // the floor, with no lower bound.
            if (dx * dx + dz * dz <= radius * radius && p.getY() - c.y < 4.0) {
                this.strike(p, damage);
                this.knock(p, c, 1.4, 0.55);
            }
        }
    }

    private void throwSaws() {
        List<Player> targets = this.fighters();
        // The fan spacing is 18°. Five saws spread across -36° to 36°.
        int fan = this.getPhase() >= 4 ? 5 : 3;
        Vec3 base = targets.isEmpty()
                ? Vec3.directionFromRotation(0, this.getYRot())
                : targets.get(this.random.nextInt(targets.size())).position()
                        .subtract(this.position()).multiply(1, 0, 1).normalize();
        for (int i = 0; i < fan; i++) {
            double angle = Math.toRadians((i - (fan - 1) / 2.0) * 18.0);
            Vec3 dir = base.yRot((float) angle);
            GearSaw saw = new GearSaw(this.level(), this, 10.0f * this.mult());
            // Saws start 2 blocks out at floor height and travel flat.
            saw.setPos(this.getX() + dir.x * 2.0, this.floorY() + 0.1, this.getZ() + dir.z * 2.0);
            saw.shoot(dir.x, 0.0, dir.z, 0.6f, 0.0f);
            this.level().addFreshEntity(saw);
        }
        play(ModSounds.SAWS, 0.9f + this.random.nextFloat() * 0.2f);
    }

    private void tickSteam(ServerLevel server, int t) {
        if (t == 1) {
            this.triggerAnim("action", "steam");
            play(ModSounds.STEAM_CHARGE, 1.0f);
            this.steamTargets.clear();
            int imps = this.minions(SteamImp.class);
            // The swarm IS the trap — each imp widens the bursts.
            this.steamRadius = VENT_RADIUS + imps * VENT_RADIUS_PER_IMP;
            for (Player p : this.fighters()) {
                // Marks are fixed at cast start on each fighter's floor spot. Leaving the spot
                // during the 34-tick warning is the dodge.
                this.steamTargets.add(new Vec3(p.getX(), this.floorY(), p.getZ()));
            }
            // Five random vents plus two per imp: two imps give 9 random vents, on a ring 4 to 14
            // blocks out, on top of one per fighter.
            for (int i = 0; i < STEAM_RANDOM_VENTS + imps * VENTS_PER_IMP; i++) {
                double a = this.random.nextDouble() * Math.PI * 2;
                double r = 4.0 + this.random.nextDouble() * 10.0;
                this.steamTargets.add(new Vec3(this.getX() + Math.cos(a) * r, this.floorY(),
                        this.getZ() + Math.sin(a) * r));
            }
            for (Vec3 v : this.steamTargets) {
                BossVfx.spawn(server, BossVfx.Kind.WARNING, v.add(0, 0.05, 0),
                        (float) this.steamRadius + 0.3f, 34);
                BossVfx.spawn(server, BossVfx.Kind.VENT, v.add(0, 0.02, 0), 1.8f, 52);
            }
        }
        if (t == 35) {
            play(ModSounds.STEAM_BURST, 1.0f);
            for (Vec3 v : this.steamTargets) {
                server.sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD,
                        v.x, v.y + 1.0, v.z, 40, 1.0, 1.8, 1.0, 0.12);
                for (Player p : this.fighters()) {
                    // This is a 3D squared distance against a vent at floor height, padded by 1.
                    // With two imps the radius is 2.5 + 0.8 = 3.3. A player inside several
                    // overlapping vents goes through strike once per vent.
                    if (p.position().distanceToSqr(v) < this.steamRadius * this.steamRadius + 1.0) {
                        this.strike(p, 14.0f);
                        p.push(0, 1.1, 0);
                        p.hurtMarked = true;
                    }
                }
            }
        }
        if (t >= 45) this.endAbility();
    }

    private void tickLightning(ServerLevel server, int t) {
        if (t == 1) {
            this.triggerAnim("action", "lightning");
            this.lightningTargets.clear();
        }
        // Marks are placed at ticks 2 and 17, plus 32 while shielded. Strikes follow 10 ticks
        // later at 12, 27 and 42. Without the third mark the list is empty at 42 and that strike
        // is skipped.
        if (t == 2 || t == 17 || (t == 32 && this.isShielded())) {
            Player p = this.randomFighter();
            if (p != null) {
                Vec3 v = new Vec3(p.getX(), this.floorY() + 0.05, p.getZ());
                this.lightningTargets.add(v);
                BossVfx.spawn(server, BossVfx.Kind.WARNING, v, 2.2f, 10);
            }
        }
        if (t == 12 || t == 27 || t == 42) {
            if (!this.lightningTargets.isEmpty()) {
                // Marks are consumed first in, first out, so each strike lands on the oldest mark.
                Vec3 v = this.lightningTargets.remove(0);
                LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(server);
                if (bolt != null) {
                    bolt.moveTo(v.x, v.y, v.z);
                    bolt.setVisualOnly(true); // damage is owed, fire is not
                    server.addFreshEntity(bolt);
                }
                BossVfx.spawn(server, BossVfx.Kind.SHOCKWAVE, v, 2.5f, 12);
                this.sound(ModSounds.ZAP.get(), 3.0f, 0.9f + this.random.nextFloat() * 0.2f);
                for (Player p : this.fighters()) {
                    double dx = p.getX() - v.x;
                    double dz = p.getZ() - v.z;
                    // The hit radius matches the 2.2 warning circle. The bolt itself is visual
                    // only, so all damage comes from this loop.
                    if (dx * dx + dz * dz < 2.2 * 2.2 && p.getY() - v.y < 4.0) {
                        p.hurt(this.damageSources().indirectMagic(this, this), 14.0f * this.mult());
                        // Slowness amplifier 1 is level II, for 2 seconds.
                        p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
                        decay(p);
                    }
                }
            }
        }
        if (t >= 50) this.endAbility();
    }

    private void tickLaser(ServerLevel server, int t) {
        if (t == 1) {
            // Echoes always aim at a random fighter, never at their own target.
            Player pick = !this.isEcho() && this.getTarget() instanceof Player p
                    && p.isAlive() ? p : this.randomFighter();
            this.laserTarget = pick == null ? null : pick.getUUID();
            this.laserYaw = pick == null ? this.getYRot() : this.yawTo(pick);
            this.triggerAnim("action", "laser");
            play(ModSounds.LASER_CHARGE, 1.0f);
            this.laser = ModEntities.LASER_BEAM.get().create(server);
        }
        // Keep tracking the locked target only while it is still a live fighter.
        Player target = this.laserTarget != null
                && server.getPlayerByUUID(this.laserTarget) instanceof Player p
                && p.isAlive() && this.fighters().contains(p) ? p : null;
        // Turn fast while charging, slower once the beam fires; echoes turn at 0.8×.
        if (target != null) {
            // Ticks 1 to 25 are the charge, turning at 6° per tick (4.8 for echoes). From tick 26
            // the beam fires. Damage is checked every 5 ticks from 30 to 85, 12 checks in all.
            float turn = t <= 25 ? LASER_LOCK_TURN : (this.getPhase() >= 5 ? LASER_TURN_V : LASER_TURN);
            if (this.isEcho()) turn *= ECHO_LASER_TURN;
            this.laserYaw = Mth.approachDegrees(this.laserYaw, this.yawTo(target), turn);
        }
        this.setYRot(this.laserYaw);
        this.yBodyRot = this.laserYaw;
        this.yHeadRot = this.laserYaw;

        Vec3 dir = Vec3.directionFromRotation(0, this.laserYaw);
        // The beam starts 1.2 above the floor and 1.5 blocks ahead. Its hit test uses this
        // floor-anchored height, not the hover height the visual is drawn from.
        Vec3 from = new Vec3(this.getX(), this.floorY() + 1.2, this.getZ()).add(dir.scale(1.5));
        Vec3 to = from.add(dir.scale(this.isEcho() ? 14.0 : 28.0));
        HitResult hit = this.level().clip(
                new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        double length = hit.getLocation().distanceTo(from);

        boolean firing = t > 25;
        if (this.laser != null) {
            this.laser.aim(this.center(), hit.getLocation(), firing,
                    this.getPhase() >= 5 ? 0xFFC890FF : 0xFFFF8A3C);
            // The beam entity is aimed before it is added, so its first synced state already
            // points the right way.
            if (t == 1) server.addFreshEntity(this.laser);
        }
        if (firing) {
            if (t == 26) play(ModSounds.LASER_FIRE, 1.0f);
            if (t % 3 == 0) {
                server.sendParticles(net.minecraft.core.particles.ParticleTypes.LAVA,
                        hit.getLocation().x, hit.getLocation().y, hit.getLocation().z,
                        2, 0.2, 0.1, 0.2, 0.0);
            }
            if (t % 5 == 0) {
                for (Player p : this.fighters()) {
                    Vec3 rel = p.position().subtract(from);
                    double along = rel.x * dir.x + rel.z * dir.z;
                    if (along < 0 || along > length) continue;
                    // The test projects onto the beam in the horizontal plane. A player counts
                    // when between the start and the first block hit, within 1.6 blocks sideways,
                    // and vertically overlapping the band from 1 below to 1.5 above the beam line.
                    double side = Math.abs(rel.x * dir.z - rel.z * dir.x);
                    if (side < 1.6 && p.getY() < from.y + 1.5 && p.getY() + p.getBbHeight() > from.y - 1.0) {
                        this.strike(p, 8.0f);
                    }
                }
            }
        }
        if (t >= 85) this.endAbility();
    }

    private float yawTo(Entity e) {
        return (float) (Mth.atan2(e.getZ() - this.getZ(), e.getX() - this.getX()) * Mth.RAD_TO_DEG) - 90f;
    }

    private void tickBlink(ServerLevel server, int t) {
        if (t == 1) {
            Player target = this.randomFighter();
            // With no fighter the blink ends at once. endAbility clears the ability, so later
            // ticks never run.
            if (target == null) { this.endAbility(); return; }
            BossVfx.spawn(server, BossVfx.Kind.PORTAL, this.center().subtract(0, 1, 0), 1.8f, 16);
            Vec3 look = target.getLookAngle().multiply(1, 0, 1);
            look = look.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : look.normalize();
            // The arrival point is 3 blocks behind the target's horizontal facing. A target
            // looking straight up or down falls back to +Z.
            Vec3 dest = target.position().subtract(look.scale(3.0));
            // Only the arrival point needs clamping into the arena.
            if (ElysiumArena.isArena(server)) dest = ElysiumArena.clampToArena(dest);
            this.teleportTo(dest.x, this.floorY() + this.hoverHeight(), dest.z);
            BossVfx.spawn(server, BossVfx.Kind.PORTAL, this.center().subtract(0, 1, 0), 1.8f, 16);
            this.play(ModSounds.BLINK, 1.0f);
            this.triggerAnim("action", "blink");
        }
        if (t == 4) {
            this.triggerAnim("action", "slam");
            BossVfx.spawn(server, BossVfx.Kind.WARNING, this.floorBelow(),
                    this.isEcho() ? 3.0f : 4.5f, 18);
        }
        if (t == 6) play(ModSounds.DIVE, 1.1f);
        // The slam lands at tick 21, right as the 18-tick warning drawn at tick 4 runs out.
        if (t == 21) this.slam(server, this.isEcho() ? 3.0 : 4.5, 20.0f);
        if (t >= 32) this.endAbility();
    }

    private void tickGravity(ServerLevel server, int t) {
        if (t == 1) {
            this.triggerAnim("action", "gravity");
            this.gravityPoint = new Vec3(this.getX(), this.floorY(), this.getZ());
            play(ModSounds.GRAVITY, 1.0f);
            BossVfx.spawn(server, BossVfx.Kind.VORTEX, this.gravityPoint.add(0, 0.05, 0),
                    this.isEcho() ? 4.0f : 7.0f, 62);
        }
        if (t < 60) {
            if (t % 2 == 0) {
                double a = t * 0.4;
                // The spiral closes from 14 blocks toward about 2.4 by the last particle tick.
                double r = 14.0 - t * 0.2;
                server.sendParticles(net.minecraft.core.particles.ParticleTypes.REVERSE_PORTAL,
                        this.gravityPoint.x + Math.cos(a) * r, this.gravityPoint.y + 0.5,
                        this.gravityPoint.z + Math.sin(a) * r, 2, 0.2, 0.2, 0.2, 0.0);
            }
            for (Player p : this.fighters()) {
                Vec3 pull = this.gravityPoint.subtract(p.position()).multiply(1, 0, 1);
                double reach = this.isEcho() ? 9.0 : 16.0;
                // There is no pull within 1 block of the point. Outside that, up to 16 blocks (9
                // for echoes), players are pushed 0.11 (0.06) per tick for 59 ticks.
                if (pull.lengthSqr() > 1.0 && pull.lengthSqr() < reach * reach) {
                    Vec3 v = pull.normalize().scale(this.isEcho() ? 0.06 : 0.11);
                    p.push(v.x, 0, v.z);
                    p.hurtMarked = true;
                }
            }
        }
        if (t == 60) {
            BossVfx.spawn(server, BossVfx.Kind.SHOCKWAVE, this.gravityPoint.add(0, 0.05, 0),
                    this.isEcho() ? 3.5f : 6.0f, 12);
            BossVfx.spawn(server, BossVfx.Kind.PULSE, this.gravityPoint, 2.5f, 10);
            for (Player p : this.fighters()) {
                double blast = this.isEcho() ? 3.0 : 5.0;
                // The blast at tick 60 hits within 5 blocks (3 for echoes) of the fixed point,
                // wherever the guardian has drifted.
                if (p.position().distanceToSqr(this.gravityPoint) < blast * blast) {
                    this.strike(p, 20.0f);
                    this.knock(p, this.gravityPoint, 1.8, 0.6);
                }
            }
        }
        if (t >= 70) this.endAbility();
    }

    /** The Elysium Age's rules, run once a second:
     *  1. Minion tethers: imps (and in phase 4 drones) are beamed to the guardian.
     *  2. Regeneration: a stretch without player hits heals — bounded by the age ceiling.
     *  3. Anti-cheese: campers and stragglers get pulled back to the guardian. */
    private void ageRules(ServerLevel server) {
        // 1 — imps are tethered by a flame beam.
        for (SteamImp imp : this.level().getEntitiesOfClass(SteamImp.class,
                this.getBoundingBox().inflate(48), e -> e.getTags().contains(ElysiumArena.MINION_TAG))) {
            beam(server, net.minecraft.core.particles.ParticleTypes.FLAME, imp.position().add(0, 0.6, 0));
        }
        // Phase 4 drones get a spark beam.
        if (this.getPhase() == 4) {
            for (CombatDrone drone : this.level().getEntitiesOfClass(CombatDrone.class,
                    this.getBoundingBox().inflate(48), e -> e.getTags().contains(ElysiumArena.MINION_TAG))) {
                beam(server, net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK,
                        drone.position().add(0, 0.3, 0));
            }
        }
        // 2 — recovery only after REGEN_AFTER ticks without a player hit, never above the age.
        if (this.tickCount - this.lastPlayerHit > REGEN_AFTER) {
            if (this.getHealth() < this.ageCeiling()) {
                this.healWithinAge(this.getMaxHealth() * REGEN_FRACTION);
                particles(server, net.minecraft.core.particles.ParticleTypes.HAPPY_VILLAGER,
                        this.center(), 6, 1.2);
                // The announcement fires once per regeneration stretch and is re-armed by the next
                // player hit.
                if (!this.regenAnnounced) {
                    this.regenAnnounced = true;
                    for (Player p : this.fighters()) {
                        p.displayClientMessage(Component.translatable("elysiumcore.regen")
                                .withStyle(ChatFormatting.RED), true);
                    }
                }
            }
        } else {
            this.regenAnnounced = false;
        }

        this.antiCheese(server);
    }

    private void beam(ServerLevel server, net.minecraft.core.particles.ParticleOptions type, Vec3 from) {
        Vec3 to = this.center();
        for (int i = 1; i < 8; i++) {
            Vec3 v = from.lerp(to, i / 8.0);
            server.sendParticles(type, v.x, v.y, v.z, 1, 0.05, 0.05, 0.05, 0.0);
        }
    }

    private void antiCheese(ServerLevel server) {
        List<Player> watched = new ArrayList<>();
        // In the arena every player in the level is watched regardless of distance. Elsewhere only
        // fighters within 48 blocks are watched.
        if (ElysiumArena.isArena(server)) {
            for (Player p : server.players()) {
                if (!p.isSpectator() && !p.isCreative() && p.isAlive()) watched.add(p);
            }
        } else {
            watched.addAll(this.fighters());
        }
        for (Player p : watched) {
            double dx = p.getX() - this.getX();
            double dz = p.getZ() - this.getZ();
            double up = p.getY() - this.floorY();
            // Airborne players get more room than grounded ones.
            boolean camping = (p.onGround() && up > CHEESE_HEIGHT) || (!p.onGround() && up > CHEESE_AIR_HEIGHT)
                    // straying too far from the guardian counts as well
                    || dx * dx + dz * dz > CHEESE_DISTANCE * CHEESE_DISTANCE;
            // The count is in seconds, because this runs once per second from ageRules. Four
            // consecutive camping seconds trigger the pull, and any clean second resets it.
            int seconds = camping ? this.cheese.getOrDefault(p.getUUID(), 0) + 1 : 0;
            if (seconds >= CHEESE_SECONDS) {
                seconds = 0;
                double a = this.random.nextDouble() * Math.PI * 2;
                // The pull lands 4 blocks from the guardian at floor height, clamped into the
                // arena there.
                Vec3 dest = new Vec3(this.getX() + Math.cos(a) * 4.0, this.floorY(), this.getZ() + Math.sin(a) * 4.0);
                if (ElysiumArena.isArena(server)) dest = ElysiumArena.clampToArena(dest);
                BossVfx.spawn(server, BossVfx.Kind.PORTAL, p.position().add(0, 0.5, 0), 1.4f, 16);
                p.teleportTo(dest.x, dest.y, dest.z);
                // Clearing fallDistance keeps the pull from turning into fall damage.
                p.fallDistance = 0.0f;
                BossVfx.spawn(server, BossVfx.Kind.PORTAL, dest.add(0, 0.5, 0), 1.4f, 16);
                this.play(ModSounds.BLINK, 0.8f);
                p.displayClientMessage(Component.translatable("elysiumcore.cheese.pulled")
                        .withStyle(ChatFormatting.RED), true);
            }
            // Only players with a running count stay in the map.
            if (seconds == 0) this.cheese.remove(p.getUUID());
            else this.cheese.put(p.getUUID(), seconds);
        }
    }

    /** Ground-targeted lightning from phase 4: every fighter's spot is marked, and the mark
     *  is struck after {@link #HAZARD_DELAY} ticks. Moving off the mark is the dodge. */
    private void tickHazards(ServerLevel server) {
        // hazardCooldown does not advance during a transition.
        if (this.transitionTicks > 0) return; // no hazards during a transition
        // From phase 4, every 100 ticks (60 while enraged), each fighter's spot is marked. It is
        // struck 25 ticks later within 2.5 blocks (6.25 squared) and less than 4 blocks above the
        // mark.
        if (this.getPhase() >= 4 && --this.hazardCooldown <= 0) {
            this.hazardCooldown = this.enraged() ? 60 : HAZARD_EVERY;
            for (Player p : this.fighters()) {
                Vec3 v = new Vec3(p.getX(), this.floorY() + 0.05, p.getZ());
                this.hazards.add(new Hazard(v, this.tickCount + HAZARD_DELAY));
                BossVfx.spawn(server, BossVfx.Kind.WARNING, v, 2.5f, HAZARD_DELAY);
            }
        }
        Iterator<Hazard> it = this.hazards.iterator();
        while (it.hasNext()) {
            Hazard h = it.next();
            // fireAt is an absolute tickCount. startTransition clears the queue so no strike fires
            // mid-transition.
            if (this.tickCount < h.fireAt) continue;
            it.remove();
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(server);
            if (bolt != null) {
                bolt.moveTo(h.at.x, h.at.y, h.at.z);
                bolt.setVisualOnly(true);
                server.addFreshEntity(bolt);
            }
            BossVfx.spawn(server, this.getPhase() >= 5 ? BossVfx.Kind.PULSE : BossVfx.Kind.SHOCKWAVE,
                    h.at, 2.5f, 10);
            this.sound(ModSounds.ZAP.get(), 2.0f, 0.7f + this.random.nextFloat() * 0.2f);
            for (Player p : this.fighters()) {
                double dx = p.getX() - h.at.x;
                double dz = p.getZ() - h.at.z;
                if (dx * dx + dz * dz < 6.25 && p.getY() - h.at.y < 4.0) {
                    this.strike(p, 10.0f);
                }
            }
        }
    }

    /** Summons are minions: tagged as such, persistent so they never despawn,
     *  and handed the current aggro. */
    private void summon(ServerLevel server, Mob mob, double radius) {
        if (mob == null) return;
        double a = this.random.nextDouble() * Math.PI * 2;
        mob.moveTo(this.getX() + Math.cos(a) * radius, this.getY() + 1.0,
                this.getZ() + Math.sin(a) * radius, this.random.nextFloat() * 360f, 0f);
        mob.addTag(ElysiumArena.MINION_TAG);
        mob.setPersistenceRequired();
        if (this.getTarget() != null) mob.setTarget(this.getTarget());
        server.addFreshEntity(mob);
        BossVfx.spawn(server, BossVfx.Kind.PORTAL, mob.position().add(0, -0.4, 0), 1.2f, 16);
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // Raid echoes drop core crystals: two from phase 4, otherwise one.
        if (this.raidEcho && !this.level().isClientSide) {
            net.minecraft.world.item.ItemStack crystals = new net.minecraft.world.item.ItemStack(
                    net.minecraft.core.registries.BuiltInRegistries.ITEM.get(CORE_CRYSTAL),
                    this.getPhase() >= 4 ? 2 : 1);
            // An unregistered item id looks up as air, giving an empty stack, so nothing drops.
            if (!crystals.isEmpty()) this.spawnAtLocation(crystals);
        }
        if (!this.level().isClientSide) {
            this.triggerAnim("action", "death");
            this.bossEvent.setProgress(0.0f);
            if (this.laser != null) this.laser.discard();
        }
    }

    /** The defeat sequence; echoes just vanish. */
    @Override
    protected void tickDeath() {
        ++this.deathTime;
        if (!(this.level() instanceof ServerLevel server)) return;
        if (this.isEcho()) {
            if (this.deathTime == 1) {
                particles(server, net.minecraft.core.particles.ParticleTypes.REVERSE_PORTAL,
                        this.center(), 50, 1.0);
            }
            // Echoes vanish after 4 ticks. The guardian plays its sequence for 70 ticks (3.5 s)
            // and calls the arena's defeat hook once on the first tick.
            if (this.deathTime >= 4) this.remove(Entity.RemovalReason.KILLED);
            return;
        }
        if (this.deathTime == 1) {
            this.discardCrystals(server);
            ElysiumArena.onGuardianDefeated(server, this);
        }
        if (this.deathTime % 4 == 0) {
            server.sendParticles(net.minecraft.core.particles.ParticleTypes.EXPLOSION,
                    this.getX() + this.random.nextGaussian() * 1.5, this.getY() + this.random.nextDouble() * 3.0,
                    this.getZ() + this.random.nextGaussian() * 1.5, 1, 0.0, 0.0, 0.0, 0.0);
            server.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
                    this.getX(), this.getY() + 1.5, this.getZ(), 10, 1.0, 1.0, 1.0, 0.1);
        }
        if (this.deathTime >= 70) {
            server.sendParticles(net.minecraft.core.particles.ParticleTypes.TOTEM_OF_UNDYING,
                    this.getX(), this.getY() + 1.5, this.getZ(), 200, 1.5, 1.5, 1.5, 0.6);
            BossVfx.spawn(server, BossVfx.Kind.PULSE, this.center().subtract(0, 1, 0), 5.0f, 10);
            BossVfx.spawn(server, BossVfx.Kind.SHOCKWAVE, this.floorBelow(), 14.0f, 14);
            this.remove(Entity.RemovalReason.KILLED);
        }
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Echoes never join the boss bar. Removal is unconditional because removing an absent
        // player is harmless.
        if (!this.isEcho()) this.bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Phase", this.getPhase());
        tag.putBoolean("Echo", this.isEcho());
        tag.putBoolean("RaidEcho", this.raidEcho);
        tag.putInt("EchoLife", this.echoLife);
        tag.putBoolean("CrystalsDone", this.crystalsDone);
        tag.putFloat("Plating", this.plating);
        ListTag list = new ListTag();
        for (java.util.UUID id : this.crystals) list.add(net.minecraft.nbt.NbtUtils.createUUID(id));
        tag.put("Crystals", list);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing tag reads as 0, so the phase is floored at 1.
        this.entityData.set(PHASE, Math.max(1, tag.getInt("Phase")));
        this.entityData.set(ECHO, tag.getBoolean("Echo"));
        this.raidEcho = tag.getBoolean("RaidEcho");
        this.echoLife = tag.getInt("EchoLife");
        this.crystalsDone = tag.getBoolean("CrystalsDone");
        // An absent Plating tag restores the -1 sentinel, so phase 1 re-arms its plating on the
        // next server tick.
        this.plating = tag.contains("Plating") ? tag.getFloat("Plating") : -1f;
        this.crystals.clear();
        // 11 is the NBT int-array type, which is the form NbtUtils.createUUID writes.
        for (net.minecraft.nbt.Tag t : tag.getList("Crystals", 11)) {
            this.crystals.add(net.minecraft.nbt.NbtUtils.loadUUID(t));
        }
        // SHIELDED is not saved. It is rebuilt from the phase, the crystals-done flag and whether
        // any crystal ids were stored.
        this.entityData.set(SHIELDED, this.getPhase() == 3 && !this.crystalsDone && !this.crystals.isEmpty());
        // tickCount starts over when the entity loads, so the enrage timer restarts from the full
        // three minutes after a reload.
        if (this.getPhase() == 5) this.phase5Start = this.tickCount;
        this.updateBossBar();
    }

    // The guardian never despawns, can't be pushed, leashed or ridden, never changes
    // dimension and takes no fall damage.
    @Override public boolean removeWhenFarAway(double distance) { return false; }
    @Override public boolean isPushable() { return false; }
    @Override protected void doPush(Entity entity) { /* no-op */ }
    @Override public boolean canBeLeashed() { return false; }
    @Override protected boolean canRide(Entity vehicle) { return false; }
    @Override public boolean canChangeDimensions(Level from, Level to) { return false; }
    @Override public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }

    @Override
    protected SoundEvent getAmbientSound() {
        return this.isEcho() ? null : ModSounds.HUM.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        return 60;
    }

    @Override
    protected SoundEvent getHurtSound(net.minecraft.world.damagesource.DamageSource source) {
        return this.isEcho() ? ModSounds.BLINK.get() : ModSounds.HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return this.isEcho() ? ModSounds.BLINK.get() : ModSounds.DEATH.get();
    }

    // The guardian is loud; its echoes are not.
    @Override
    protected float getSoundVolume() {
        return this.isEcho() ? 1.0f : 3.0f;
    }

    // ---------- animation ----------

    @Override
    public void registerControllers(software.bernie.geckolib.animation.AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "move", 5, state ->
                state.setAndContinue(state.isMoving() ? WALK : IDLE)));
        // This controller returns STOP, so it only plays triggered animations. Every name passed
        // to triggerAnim must be registered here or among SKILL_ANIMS.
        AnimationController<ElysiumGuardian> action = new AnimationController<>(this, "action", 2, state -> PlayState.STOP)
                .triggerableAnim("attack", ATTACK)
                .triggerableAnim("slam", SLAM)
                .triggerableAnim("cast", CAST)
                .triggerableAnim("shift", SHIFT)
                .triggerableAnim("death", DEATH);
        for (String cast : SKILL_ANIMS) {
            action.triggerableAnim(cast, RawAnimation.begin().thenPlay(ANIM + cast));
        }
        controllers.add(action);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
