/*
 * Runs a server-side boss as a tick-driven state machine whose current state is a synced integer
 * that the client animation controllers also read. Each server tick, customServerAiStep advances
 * stateTicks, updates the boss bar, checks every 20 ticks for an empty arena, pulls the boss back
 * to its home, refills the damage budget and grows any shockwave. It then hands control to the
 * method for the current state. Every state method counts from zero because setState resets
 * stateTicks, and each ends by returning to FIGHT. Incoming damage passes through hurt, which
 * filters, scales, caps and budgets it and sets the enraged flag the attack methods consult. A
 * time stop spans three methods that share the echo, dash, mouse and caught-player fields:
 * startTimeStop fills them, timeStop repaints them and releaseTime resolves and clears them.
 */
package com.landetec.core.watcher;

import com.landetec.core.ElysiumCore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Clockmaker boss. It fights with a hammer slam, a pendulum sweep and
 * summoned clockwork mice, choosing its attack at random when in reach.
 *
 * At half health it ENRAGES (chime): faster cadence, a shockwave after the
 * hammer and an extra pendulum echo during the time stop. Every so often it
 * WINDS DOWN and stands open, taking double damage. Below 85% health it
 * STOPS TIME: it paints echoes of its attacks and releases them all at once.
 * Damage taken is capped per hit and drawn from a budget.
 */
public class Clockmaker extends Monster implements GeoEntity {
    /**
     * State ids stored in the synced STATE value; any id outside this set sends
     * customServerAiStep's default branch back to FIGHT.
     */
    static final int AWAKEN = 0, FIGHT = 1, HAMMER = 2, PENDULUM = 3, SUMMON = 4, WOUND = 5, REWIND = 6, TIMESTOP = 7;
    /** Time stop: how long the freeze lasts, and how often it is cast. */
    public static final int STOP_TICKS = 70;
    /**
     * stopCooldown is reset to one of these after each time stop, but it only counts down on FIGHT
     * ticks with a live target while health is at or below STOP_FROM, so the real gap in world
     * time is longer.
     */
    public static final int STOP_EVERY = 400;
    public static final int STOP_EVERY_ENRAGED = 320;
    /**
     * With MAX_HEALTH 250 the first time stop becomes possible at 212.5 health or less.
     */
    static final float STOP_FROM = 0.85f;
    /**
     * Strike radius of each echo hammer at release; it is smaller than the live hammer's 3.2.
     */
    private static final double ECHO_RADIUS = 2.2;
    /**
     * Half-width of the dash hit zone: releaseTime hits within this distance of the dash segment,
     * and the decal is drawn at twice this width.
     */
    private static final double DASH_WIDTH = 1.3;

    /**
     * Synced so the client-side "move" controller can stop the walk loop during WOUND and AWAKEN.
     */
    private static final EntityDataAccessor<Integer> STATE =
        SynchedEntityData.defineId(Clockmaker.class, EntityDataSerializers.INT);

    private static final String ANIM = "animation.clockmaker.";
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop(ANIM + "idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop(ANIM + "walk");
    private static final RawAnimation CLOCKWORK = RawAnimation.begin().thenLoop(ANIM + "clockwork");
    /**
     * Each of these plays once; wind_down and death are registered separately so they hold their
     * last frame.
     */
    private static final String[] ACTIONS = {"hammer", "pendulum", "summon", "rewind", "awaken"};

    static final float MAX_HEALTH = 250f;
    /**
     * With 250 max health the cap is 20 per hit, or 40 while wound down.
     */
    private static final float MAX_HIT_FRACTION = 0.08f; // at most 8% of max health per hit
    private static final float HAMMER_DAMAGE = 8f;
    private static final float PENDULUM_DAMAGE = 6f;
    private static final float WAVE_DAMAGE = 4f;
    private static final double HAMMER_RADIUS = 3.2;
    private static final double PENDULUM_RADIUS = 4.6;
    /**
     * guardLonely adds 20 per check, so 30 checks in a row without fighters end the fight.
     */
    private static final int RESET_TICKS = 600; // 30s without fighters ends the encounter
    /**
     * Compared as a squared distance to the home block's centre, so straying more than 20 blocks
     * teleports the boss back above home.
     */
    private static final int LEASH = 20;
    /**
     * miceAlive counts every mouse within 30 blocks, including ones this boss did not summon.
     */
    private static final int MAX_MICE = 6;

    private static final DustParticleOptions GOLD = new DustParticleOptions(new Vector3f(1.0f, 0.78f, 0.25f), 1.4f);
    private static final DustParticleOptions RED = new DustParticleOptions(new Vector3f(1.0f, 0.35f, 0.2f), 1.2f);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final ServerBossEvent bossEvent = new ServerBossEvent(
        Component.translatable("entity.elysiumcore.clockmaker"), BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.NOTCHED_6);
    private final Set<UUID> sweptThisSwing = new HashSet<>(); // pendulum: once per victim per swing
    /**
     * Set by awaken or by loading a save; when it is still null, the first tick fills it with the
     * boss's own position.
     */
    @Nullable private BlockPos home;
    /** The depletion budget: its own class, with its own update. */
    private final WatcherBalance.Budget budget = new WatcherBalance.Budget();

    // --- phase state ---------------------------------------------------
    private int stateTicks;
    /**
     * Counts FIGHT ticks toward the next wind-down and is saved, so a reload does not reset it.
     */
    private int windTimer;
    /**
     * Delay in FIGHT ticks before the first melee attack.
     */
    private int attackCooldown = 40;
    /**
     * Delay before the first summon; it only counts down on FIGHT ticks that reach the summon
     * check.
     */
    private int summonCooldown = 200;
    /**
     * Grows by 20 at each empty check and drops to zero as soon as a fighter is present.
     */
    private int lonelyTicks;
    private boolean enraged;
    private boolean saidWound;

    // --- attack state ----------------------------------------------------
    private Vec3 slamCenter = Vec3.ZERO;
    private Vec3 waveCenter = Vec3.ZERO;
    /**
     * A negative radius means no shockwave is running; tickWave checks it first.
     */
    private double waveRadius = -1;
    private int stopCooldown = 100;           // shorter than STOP_EVERY, so the first time stop comes early
    private final List<Vec3> echoHammers = new ArrayList<>(); // hammer echoes released when time resumes
    /**
     * Filled by startTimeStop, painted by timeStop and used by releaseTime for hits and the final
     * teleport.
     */
    private Vec3 dashFrom = Vec3.ZERO, dashTo = Vec3.ZERO;
    /**
     * Mice with AI switched off by the time stop, held still each tick and given their AI back at
     * release.
     */
    private final List<UUID> frozenMice = new ArrayList<>();
    private final List<UUID> stopped = new ArrayList<>(); // players caught by the time stop

    /**
     * Persistence keeps the boss from despawning as an ordinary monster would.
     */
    public Clockmaker(EntityType<? extends Clockmaker> type, Level level) {
        super(type, level);
        this.xpReward = 400;
        this.setPersistenceRequired();
    }

    /**
     * Full knockback resistance keeps the boss where its telegraphs were painted; the attack
     * damage attribute mirrors the hammer value.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, MAX_HEALTH)
            .add(Attributes.ARMOR, 8)
            .add(Attributes.ATTACK_DAMAGE, HAMMER_DAMAGE)
            .add(Attributes.MOVEMENT_SPEED, 0.24)
            .add(Attributes.FOLLOW_RANGE, 40)
            .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
            .add(Attributes.STEP_HEIGHT, 1.0);
    }

    /** Spawns one at {@code at} with {@code heart} as its home; null if it could not be created. */
    public static Clockmaker awaken(ServerLevel level, BlockPos heart, Vec3 at) {
        // The entity type's create can return null, which the caller receives unchanged.
        Clockmaker boss = Watchers.CLOCKMAKER.get().create(level);
        if (boss == null) return null;
        boss.moveTo(at.x, at.y, at.z, level.random.nextFloat() * 360f, 0f);
        // immutable() keeps a mutable position passed by the caller from changing the home later.
        boss.home = heart.immutable();
        boss.finalizeSpawn(level, level.getCurrentDifficultyAt(heart), MobSpawnType.EVENT, null);
        level.addFreshEntity(boss);
        return boss;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // New bosses start in AWAKEN; loading a save overrides this with FIGHT.
        builder.define(STATE, AWAKEN);
    }

    public int state() { return entityData.get(STATE); }
    public void forceFight() { setState(FIGHT); }
    public void forceWound() { setState(WOUND); }

    /**
     * Every state change goes through here so that each state's tick timeline starts again at
     * zero.
     */
    private void setState(int state) {
        entityData.set(STATE, state);
        stateTicks = 0;
    }

    // --- brain: only target goals; movement and attack choice are driven
    // by the state machine in customServerAiStep.

    @Override
    protected void registerGoals() {
        // Only targeting goals are registered; HurtByTargetGoal at priority 1 lets whoever hurt it
        // take over from the nearest-player goal.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // All fight logic runs on the server; client copies only see the synced state.
        if (!(level() instanceof ServerLevel server)) return;

        stateTicks++;
        bossEvent.setProgress(getHealth() / getMaxHealth());

        if (home == null) home = blockPosition(); // no home given: stay where it stands
        // When guardLonely discards the boss, the rest of the tick is skipped.
        if (tickCount % 20 == 0 && guardLonely(server)) return;
        // Checked every tick, in any state, including mid-attack.
        if (distanceToSqr(Vec3.atCenterOf(home)) > LEASH * LEASH) {
            teleportTo(home.getX() + 0.5, home.getY() + 1, home.getZ() + 0.5);
        }

        // the damage budget refills, twice as fast while wound down
        budget.tick(this, state() == WOUND ? 2f : 1f);
        // Ticked outside the switch so a shockwave keeps expanding after the hammer state has
        // ended.
        tickWave(server);

        LivingEntity target = getTarget();
        switch (state()) {
            case AWAKEN -> {
                getNavigation().stop();
                // Timeline: animation at tick 2, speech at tick 20, fighting from tick 40; hurt
                // refuses all damage meanwhile except damage that bypasses invulnerability.
                if (stateTicks == 2) {
                    triggerAnim("action", "awaken");
                    playSound(Watchers.CLOCK_AWAKEN.get(), 3f, 1f);
                }
                if (stateTicks == 20) say(server, "awaken");
                if (stateTicks >= 40) setState(FIGHT);
            }
            case FIGHT -> fight(server, target);
            case HAMMER -> hammer(server, target);
            case PENDULUM -> pendulum(server);
            case SUMMON -> summon(server);
            case WOUND -> wound(server);
            // Plays out the rewind animation for 20 ticks after a wind-down before fighting
            // resumes.
            case REWIND -> {
                getNavigation().stop();
                if (stateTicks >= 20) setState(FIGHT);
            }
            case TIMESTOP -> timeStop(server);
            default -> setState(FIGHT);
        }
    }

    /**
     * Number of FIGHT ticks between wind-downs: 400 normally, 500 once enraged.
     */
    private int windInterval() { return enraged ? 500 : 400; }

    private void fight(ServerLevel server, @Nullable LivingEntity target) {
        // The wind-down check comes first, so it fires even when there is no target.
        if (++windTimer >= windInterval()) {
            windTimer = 0;
            setState(WOUND);
            getNavigation().stop();
            triggerAnim("action", "wind_down");
            playSound(Watchers.CLOCK_WIND_DOWN.get(), 2.5f, 1f);
            for (ServerPlayer p : fighters(server)) {
                p.displayClientMessage(Component.translatable("elysiumcore.clockmaker.wound")
                    .withStyle(ChatFormatting.GOLD), true);
            }
            if (!saidWound) { saidWound = true; say(server, "wound"); }
            return;
        }
        if (target == null || !target.isAlive()) {
            getNavigation().stop();
            return;
        }
        getLookControl().setLookAt(target, 30, 30);
        double dist = distanceTo(target);

        // below STOP_FROM health, time stops on a cooldown
        if (getHealth() <= getMaxHealth() * STOP_FROM && --stopCooldown <= 0) {
            // Because of the short-circuit above, the cooldown only decrements once health is at
            // or below STOP_FROM.
            stopCooldown = enraged ? STOP_EVERY_ENRAGED : STOP_EVERY;
            startTimeStop(server, target);
            return;
        }

        // Stops within 3 blocks; melee needs 4.2, so it stops while already in reach.
        if (dist > 3.0) getNavigation().moveTo(target, enraged ? 1.15 : 1.0);
        else getNavigation().stop();

        // summon mice when the target is far, or at random, while few are around
        if (--summonCooldown <= 0 && (dist > 7.0 || random.nextInt(3) == 0)
            && miceAlive(server) < MAX_MICE) {
            // After a summon the next one waits 300 counted ticks, or 220 when enraged.
            summonCooldown = enraged ? 220 : 300;
            setState(SUMMON);
            getNavigation().stop();
            triggerAnim("action", "summon");
            return;
        }

        // Decremented only on ticks that get this far; once it reaches zero it stays there until
        // an attack starts, so the attack fires as soon as the target comes within 4.2.
        if (--attackCooldown > 0) return;
        if (dist <= 4.2) {
            getNavigation().stop();
            faceTarget(target);
            // random choice: hammer 60% of the time, pendulum otherwise
            if (random.nextFloat() < 0.6f) {
                setState(HAMMER);
                triggerAnim("action", "hammer");
                playSound(Watchers.CLOCK_WINDUP.get(), 2f, 1f);
            } else {
                setState(PENDULUM);
                sweptThisSwing.clear();
                triggerAnim("action", "pendulum");
            }
        }
    }

    // --- attacks ---------------------------------------------------------

    private void hammer(ServerLevel server, @Nullable LivingEntity target) {
        // Hammer timeline: the boss faces the target during ticks 0–13, the telegraph shows on
        // even ticks 6–18 (red at 16 and 18), the impact lands at 20 and the state ends at 32.
        getNavigation().stop();
        if (stateTicks < 14 && target != null) faceTarget(target);
        // the slam point follows the facing until tick 14, then stays locked
        if (stateTicks <= 14) slamCenter = position().add(forward().scale(2.4));

        if (stateTicks >= 6 && stateTicks < 20 && stateTicks % 2 == 0) {
            ring(server, slamCenter, HAMMER_RADIUS, stateTicks > 15 ? RED : GOLD);
        }
        if (stateTicks == 20) {
            playSound(Watchers.CLOCK_SLAM.get(), 3f, 0.9f + random.nextFloat() * 0.2f);
            // Reads the block under the slam point so the debris particles match the floor.
            BlockState floor = level().getBlockState(BlockPos.containing(slamCenter).below());
            server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, floor),
                slamCenter.x, slamCenter.y + 0.1, slamCenter.z, 60, 1.4, 0.1, 1.4, 0.15);
            server.sendParticles(ParticleTypes.EXPLOSION, slamCenter.x, slamCenter.y + 0.3, slamCenter.z,
                2, 0.4, 0.0, 0.4, 0.0);
            for (ServerPlayer p : fighters(server)) {
                // A hit needs to be within 2.2 blocks vertically and inside the horizontal radius;
                // there is no line-of-sight check.
                if (Math.abs(p.getY() - slamCenter.y) < 2.2
                    && horizontal(p.position(), slamCenter) <= HAMMER_RADIUS) {
                    p.hurt(damageSources().mobAttack(this), HAMMER_DAMAGE);
                    p.push(0, 0.55, 0);
                    p.hurtMarked = true;
                }
            }
            // The enraged shockwave starts from the locked slam point at radius 1.0.
            if (enraged) { waveCenter = slamCenter; waveRadius = 1.0; }
        }
        if (stateTicks >= 32) endAttack(enraged ? 24 : 34);
    }

    /**
     * The enraged hammer's shockwave: a ring expanding along the ground that
     * hits grounded players at its edge. Ticked every server tick.
     */
    private void tickWave(ServerLevel server) {
        // Worked growth: from 1.0 at 0.55 per tick the radius passes 13 after 22 ticks (13.1),
        // after which the wave is painted and checked once more before it stops.
        if (waveRadius < 0) return;
        waveRadius += 0.55;
        ring(server, waveCenter, waveRadius, GOLD);
        for (ServerPlayer p : fighters(server)) {
            double d = horizontal(p.position(), waveCenter);
            // The 0.6 band on each side of the edge (1.2 wide) is wider than the 0.55 step, so a
            // grounded player standing still is crossed by the edge; players still in hurt
            // cooldown are skipped.
            if (p.onGround() && Math.abs(d - waveRadius) < 0.6 && Math.abs(p.getY() - waveCenter.y) < 1.5
                && p.invulnerableTime == 0) {
                p.hurt(damageSources().mobAttack(this), WAVE_DAMAGE);
                p.push(0, 0.45, 0);
                p.hurtMarked = true;
            }
        }
        if (waveRadius > 13) waveRadius = -1;
    }

    private void pendulum(ServerLevel server) {
        getNavigation().stop();
        // Ticks come closer together and rise in pitch by 0.04 per tick as the swing nears.
        if (stateTicks == 1 || stateTicks == 6 || stateTicks == 10 || stateTicks == 13 || stateTicks == 15) {
            playSound(Watchers.CLOCK_TICK.get(), 2f, 1f + stateTicks * 0.04f);
        }
        // ground telegraph over the full disc, turning red just before the swing
        if (stateTicks >= 4 && stateTicks < 16 && stateTicks % 2 == 0) {
            ring(server, position(), PENDULUM_RADIUS, stateTicks > 11 ? RED : GOLD);
        }
        if (stateTicks == 16) playSound(Watchers.CLOCK_SWING.get(), 2.5f, 1f);
        // The hit window stays open for ticks 16–22, and sweptThisSwing limits each player to one
        // hit per swing.
        if (stateTicks >= 16 && stateTicks <= 22) {
            for (ServerPlayer p : fighters(server)) {
                if (sweptThisSwing.contains(p.getUUID())) continue;
                // A player who is airborne and more than 0.6 above the boss's feet is jumping over
                // the swing and is not hit.
                boolean overIt = !p.onGround() && p.getY() - getY() > 0.6;
                if (!overIt && horizontal(p.position(), position()) <= PENDULUM_RADIUS
                    && Math.abs(p.getY() - getY()) < 2.5) {
                    sweptThisSwing.add(p.getUUID());
                    p.hurt(damageSources().mobAttack(this), PENDULUM_DAMAGE);
                    // Pushes horizontally straight away from the boss at 1.3, plus a 0.35 lift.
                    Vec3 away = p.position().subtract(position()).multiply(1, 0, 1).normalize().scale(1.3);
                    p.push(away.x, 0.35, away.z);
                    p.hurtMarked = true;
                }
            }
        }
        if (stateTicks >= 26) endAttack(enraged ? 24 : 34);
    }

    // --- time stop --------------------------------------------------------

    /** Time stop over every fighter in range. */
    private void startTimeStop(ServerLevel server, @Nullable LivingEntity target) {
        // Uses every survival or adventure player within 40 blocks as the caught set.
        startTimeStop(server, target, fighters(server));
    }

    /**
     * Start the time stop catching only {@code fighters}. Callers that know
     * who belongs to the fight pass them in.
     */
    public void startTimeStop(ServerLevel server, @Nullable LivingEntity target,
                              List<ServerPlayer> fighters) {
        ElysiumCore.LOGGER.info(
            "[watchers] Clockmaker stops time for {} fighter(s)", fighters.size());

        getNavigation().stop();
        setDeltaMovement(Vec3.ZERO);
        // Entering TIMESTOP resets stateTicks, which timeStop compares against STOP_TICKS.
        setState(TIMESTOP);
        triggerAnim("action", "rewind");
        playSound(Watchers.CLOCK_CHIME.get(), 3f, 0.5f);
        playSound(Watchers.CLOCK_REWIND.get(), 3f, 0.6f);

        // an echo hammer under each of the first four fighters
        echoHammers.clear();
        stopped.clear();
        for (ServerPlayer p : fighters) {
            stopped.add(p.getUUID());
            // Echoes take each player's x and z but the boss's y, so they sit at the boss's floor
            // height; only the first four players get one, yet every listed player is slowed and
            // recorded.
            if (echoHammers.size() < 4) echoHammers.add(new Vec3(p.getX(), getY(), p.getZ()));
            // Slowness at amplifier 4 for the whole freeze, with particles hidden and the icon
            // shown.
            p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, STOP_TICKS, 4, false, false, true));
            p.displayClientMessage(Component.translatable("elysiumcore.clockmaker.timestop")
                .withStyle(ChatFormatting.GOLD), true);
        }

        // the dash: toward the target (or a random way), cut short by the first collision
        dashFrom = position();
        Vec3 aim = target != null
            ? target.position().subtract(position()).multiply(1, 0, 1) : Vec3.ZERO;
        // A missing target, or one less than a block away horizontally, gets a random heading
        // instead, since the direction would be unusable.
        if (aim.lengthSqr() < 1.0) {
            double a = random.nextDouble() * Math.PI * 2;
            aim = new Vec3(Math.cos(a), 0, Math.sin(a));
        }
        // Dash length is the horizontal distance plus 4, capped at 10: a target 3 blocks away
        // gives a 7-block dash past it, one 8 blocks away gives 10.
        Vec3 to = position().add(aim.normalize()
            .scale(Math.min(10.0, aim.length() + 4.0)));
        Vec3 step = to.subtract(dashFrom).normalize();
        Vec3 free = dashFrom;
        // Tests the boss's box in 0.5-block steps and stops at the first blocked step; if the
        // first step is blocked, dashTo equals dashFrom and the dash has no length.
        for (double d = 0.5; d <= dashFrom.distanceTo(to); d += 0.5) {
            Vec3 at = dashFrom.add(step.scale(d));
            if (!server.noCollision(this, getBoundingBox().move(at.subtract(position())))) break;
            free = at;
        }
        dashTo = free;

        // freeze nearby mice
        frozenMice.clear();
        // Freezes every mouse within 30 blocks, whether or not this boss summoned it.
        for (ClockworkMouse mouse : server.getEntitiesOfClass(ClockworkMouse.class,
                getBoundingBox().inflate(30))) {
            mouse.setNoAi(true);
            mouse.setDeltaMovement(Vec3.ZERO);
            frozenMice.add(mouse.getUUID());
        }
    }

    private void timeStop(ServerLevel server) {
        getNavigation().stop();
        setDeltaMovement(Vec3.ZERO);
        // With STOP_TICKS 70, ticks 53 onward count as late and are painted red.
        boolean late = stateTicks > STOP_TICKS - 18; // the last ticks turn red

        if (stateTicks % 4 == 0) {
            // repaint the echoes so they stay visible for the whole freeze
            Decals.Tint tint = late ? Decals.Tint.RED : Decals.Tint.GOLD;
            for (int i = 0; i < echoHammers.size(); i++) {
                Vec3 h = echoHammers.get(i);
                Decals.disc(server, this, "echo" + i, h, ECHO_RADIUS, tint, 6);
                server.sendParticles(ParticleTypes.WAX_ON, h.x, h.y + 1.6, h.z, 2, 0.2, 0.3, 0.2, 0.0);
            }
            // The line decal runs from the dash start along this vector for its full length.
            Vec3 d = dashTo.subtract(dashFrom);
            Decals.line(server, this, "echo_dash", dashFrom, d, d.length(), DASH_WIDTH * 2, tint, 6);
            server.sendParticles(GOLD, dashTo.x, dashTo.y + 1.4, dashTo.z, 12, 0.4, 0.9, 0.4, 0.0);
            // The extra pendulum echo is only painted and struck when enraged.
            if (enraged) Decals.ring(server, this, "echo_pendulum", dashTo, PENDULUM_RADIUS, tint, 6);
        }
        if (stateTicks % 10 == 0)
            playSound(Watchers.CLOCK_TICK.get(), 1.5f, 0.5f + stateTicks * 0.01f);

        // hold the frozen mice in place
        for (UUID id : frozenMice) {
            // Mice that have been unloaded or killed are simply skipped.
            if (server.getEntity(id) instanceof ClockworkMouse m) m.setDeltaMovement(Vec3.ZERO);
        }

        // Releases at tick 70; releaseTime changes the state, so this runs once per time stop.
        if (stateTicks >= STOP_TICKS) releaseTime(server);
    }

    /** Time resumes: every echo strikes at once. */
    private void releaseTime(ServerLevel server) {
        playSound(Watchers.CLOCK_SLAM.get(), 3.5f, 0.8f);

        // only the caught players who are still alive are hit
        List<ServerPlayer> fighters = new ArrayList<>();
        // Only players recorded at the start are gathered again, so anyone who joined during the
        // freeze is unaffected.
        for (UUID id : stopped) {
            if (server.getPlayerByUUID(id) instanceof ServerPlayer p && p.isAlive()) fighters.add(p);
        }
        // Overlapping echoes can hit the same player more than once, since strike clears hurt
        // cooldown before each hit.
        for (Vec3 h : echoHammers) {
            server.sendParticles(ParticleTypes.EXPLOSION, h.x, h.y + 0.3, h.z, 2, 0.4, 0.0, 0.4, 0.0);
            for (ServerPlayer p : fighters) {
                if (Math.abs(p.getY() - h.y) < 2.2 && horizontal(p.position(), h) <= ECHO_RADIUS) {
                    strike(p, HAMMER_DAMAGE, 0.55);
                }
            }
        }
        // For each player, the dash and the enraged pendulum ring are checked separately, so one
        // player can take both.
        for (ServerPlayer p : fighters) {
            // the dash hits along its whole path
            if (Math.abs(p.getY() - dashFrom.y) < 2.5
                && distanceToSegment(p.position(), dashFrom, dashTo) <= DASH_WIDTH) {
                strike(p, PENDULUM_DAMAGE, 0.4);
            }
            if (enraged && horizontal(p.position(), dashTo) <= PENDULUM_RADIUS
                && Math.abs(p.getY() - dashTo.y) < 2.5) {
                strike(p, PENDULUM_DAMAGE, 0.35);
            }
        }

        // the boss ends up at the end of the dash
        teleportTo(dashTo.x, dashTo.y, dashTo.z);
        server.sendParticles(GOLD, dashTo.x, dashTo.y + 1.0, dashTo.z, 40, 0.5, 1.0, 0.5, 0.0);

        for (UUID id : frozenMice) {
            if (server.getEntity(id) instanceof ClockworkMouse m) m.setNoAi(false);
        }
        frozenMice.clear();
        // Slowness is removed early only from players who were gathered above.
        for (ServerPlayer p : fighters) p.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        echoHammers.clear();
        // Mouse ids and echo positions are cleared, but the caught-player list and dash points are
        // kept until the next startTimeStop overwrites them.
        endAttack(enraged ? 24 : 34);
    }

    private void strike(ServerPlayer p, float damage, double lift) {
        p.invulnerableTime = 0; // ignore i-frames so overlapping echoes all land
        p.hurt(damageSources().mobAttack(this), damage);
        p.push(0, lift, 0);
        p.hurtMarked = true;
    }

    /**
     * Horizontal distance from p to segment ab: project onto ab, clamp to the ends, measure the
     * gap. With a=(0,0,0), b=(10,0,0): p=(4,0,1) gives t=0.4 and distance 1; p=(12,0,0) clamps t
     * to 1 and gives 2; a zero-length segment uses t=0, the distance to a.
     */
    private static double distanceToSegment(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = b.subtract(a).multiply(1, 0, 1), ap = p.subtract(a).multiply(1, 0, 1);
        double len = ab.lengthSqr();
        double t = len < 1e-6 ? 0 : Mth.clamp(ap.dot(ab) / len, 0, 1);
        return ap.subtract(ab.scale(t)).length();
    }

    /** Current echo hammer positions. */
    public List<Vec3> echoes() { return echoHammers; }

    /**
     * Summon timeline: mice appear at tick 10 and the state ends at 20 with a 20-tick attack
     * cooldown.
     */
    private void summon(ServerLevel server) {
        getNavigation().stop();
        if (stateTicks == 10) {
            playSound(Watchers.CLOCK_CHIME.get(), 2f, 1.2f);
            int count = enraged ? 4 : 3;
            for (int i = 0; i < count; i++) {
                ClockworkMouse mouse = Watchers.CLOCKWORK_MOUSE.get().create(server);
                if (mouse == null) continue;
                // Even spacing around the circle plus a random offset of up to 1 radian; with 3
                // mice the base angles are 0, 2.09 and 4.19 radians at radius 1.6.
                double a = Math.PI * 2 * i / count + random.nextDouble();
                mouse.moveTo(getX() + Math.cos(a) * 1.6, getY() + 0.2, getZ() + Math.sin(a) * 1.6,
                    random.nextFloat() * 360f, 0f);
                mouse.setTarget(getTarget()); // mice share the boss's target
                server.addFreshEntity(mouse);
                server.sendParticles(ParticleTypes.CRIT, mouse.getX(), mouse.getY() + 0.3, mouse.getZ(),
                    6, 0.2, 0.2, 0.2, 0.1);
            }
        }
        if (stateTicks >= 20) endAttack(20);
    }

    // --- wind-down ---------------------------------------------------------

    private void wound(ServerLevel server) {
        // While in this state hurt doubles incoming damage and its cap, and the budget refills
        // twice as fast; it lasts 80 ticks, or 60 when enraged.
        getNavigation().stop();
        if (stateTicks % 4 == 0) { // sparks at the winding key on its back
            // forward() scaled by -0.9 puts the sparks behind the boss, 2 blocks up.
            Vec3 key = position().add(forward().scale(-0.9)).add(0, 2.0, 0);
            server.sendParticles(ParticleTypes.WAX_ON, key.x, key.y, key.z, 3, 0.35, 0.35, 0.35, 0.02);
            server.sendParticles(GOLD, key.x, key.y, key.z, 2, 0.3, 0.3, 0.3, 0.0);
        }
        if (stateTicks % 20 == 10) playSound(Watchers.CLOCK_TICK.get(), 1.5f, 0.6f);
        if (stateTicks >= (enraged ? 60 : 80)) {
            // rewind, then back to fighting
            setState(REWIND);
            triggerAnim("action", "rewind");
            playSound(Watchers.CLOCK_REWIND.get(), 2.5f, 1f);
            // Set before the 20-tick REWIND, so the boss can attack 20 FIGHT ticks after it
            // resumes.
            attackCooldown = 20;
        }
    }

    /**
     * Every attack ends here, setting the melee delay and returning to FIGHT with stateTicks
     * reset.
     */
    private void endAttack(int cooldown) {
        attackCooldown = cooldown;
        setState(FIGHT);
    }

    // --- helpers --------------------------------------------------------

    private void faceTarget(LivingEntity target) {
        // atan2 gives the mathematical angle from +X; subtracting 90 converts it to Minecraft yaw,
        // where 0 faces +Z. A target due +Z gives atan2(1,0)=90°, so a yaw of 0.
        float yaw = (float) (Mth.atan2(target.getZ() - getZ(), target.getX() - getX()) * (float) (180 / Math.PI)) - 90f;
        // Head and body are set along with yaw, because forward() reads yBodyRot.
        this.setYRot(yaw); this.yBodyRot = yaw; this.yHeadRot = yaw;
    }

    private Vec3 forward() {
        float r = yBodyRot * Mth.DEG_TO_RAD;
        // Yaw 0 gives (0,0,1), consistent with faceTarget's convention.
        return new Vec3(-Mth.sin(r), 0, Mth.cos(r));
    }

    private static double horizontal(Vec3 a, Vec3 b) {
        double dx = a.x - b.x, dz = a.z - b.z;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** A ground decal plus a circle of dust particles. */
    private void ring(ServerLevel server, Vec3 c, double r, DustParticleOptions dust) {
        // The decal key is built from centre and radius, so rings at the same place and size share
        // one key.
        Decals.ring(server, this, Decals.key("ring", c, r), c, r, Decals.tintOf(dust), 5);
        // Particle count grows with the radius and never drops below 12: 28 for the hammer (3.2),
        // 41 for the pendulum (4.6), 117 for a 13-block wave.
        int points = Math.max(12, (int) (r * 9));
        for (int i = 0; i < points; i++) {
            double a = Math.PI * 2 * i / points;
            server.sendParticles(dust, c.x + Math.cos(a) * r, c.y + 0.15, c.z + Math.sin(a) * r,
                1, 0, 0, 0, 0);
        }
    }

    List<ServerPlayer> fighters(ServerLevel server) {
        // Spectators and creative players never count, so they are not hit, not caught by time
        // stops and do not keep the fight alive.
        return server.getPlayers(p -> !p.isSpectator() && !p.isCreative()
            && p.distanceToSqr(this) < 40 * 40);
    }

    private int miceAlive(ServerLevel server) {
        // Uses the same 30-block box as the freeze and cleanup, so it counts any mouse nearby.
        return server.getEntitiesOfClass(ClockworkMouse.class, getBoundingBox().inflate(30)).size();
    }

    private boolean guardLonely(ServerLevel server) {
        // Called every 20 ticks, so it adds 20 per call; one present fighter resets the count.
        lonelyTicks = fighters(server).isEmpty() ? lonelyTicks + 20 : 0;
        if (lonelyTicks < RESET_TICKS) return false;
        // alone too long: drop the tower key at home and despawn together with the mice
        BlockPos at = home != null ? home.above() : blockPosition();
        ItemEntity key = new ItemEntity(server, at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5,
            new ItemStack(Watchers.TOWER_KEY.get()));
        // Unlimited lifetime keeps the dropped key from despawning.
        key.setUnlimitedLifetime();
        server.addFreshEntity(key);
        for (ClockworkMouse mouse : server.getEntitiesOfClass(ClockworkMouse.class, getBoundingBox().inflate(30))) {
            mouse.discard();
        }
        discard();
        return true;
    }

    private void say(ServerLevel server, String line) {
        Component message = Component.translatable("elysiumcore.clockmaker.say", getDisplayName(),
            Component.translatable("elysiumcore.clockmaker.say." + line)).withStyle(ChatFormatting.GOLD);
        // Uses a 48-block radius and does not filter spectators or creative players, unlike
        // fighters().
        for (ServerPlayer p : server.getPlayers(player -> player.distanceToSqr(this) < 48 * 48)) {
            p.sendSystemMessage(message);
        }
    }

    // --- damage -------------------------------------------------------------

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return super.hurt(source, amount); // /kill
        // Refuses damage during the awakening and once dying, so hits cannot land during the death
        // animation.
        if (state() == AWAKEN || isDeadOrDying()) return false;
        // Environmental damage from falling, suffocation, drowning and cramming is ignored
        // entirely.
        if (source.is(DamageTypes.FALL) || source.is(DamageTypes.IN_WALL)
            || source.is(DamageTypeTags.IS_DROWNING) || source.is(DamageTypes.CRAMMING)) return false;
        // damage not caused by a player is cut to 30%
        if (!(source.getEntity() instanceof Player)) amount *= 0.3f;

        // per-hit cap; damage and cap both double while wound down
        float cap = getMaxHealth() * MAX_HIT_FRACTION;
        // Worked: a 30-damage player hit is cut to the cap of 20; while wound down it becomes 60
        // against a cap of 40, so 40. A 30-damage non-player hit becomes 9 first.
        if (state() == WOUND) { amount *= 2f; cap *= 2f; }
        // The budget gets the capped amount and returns the portion that is actually applied.
        amount = budget.take(this, Math.min(amount, cap));
        if (amount <= 0) return false; // budget exhausted
        boolean hit = super.hurt(source, amount);
        // Enrage triggers once, on the first hit that leaves health at 125 or less; the flag is
        // saved and restored with the boss.
        if (hit && !enraged && getHealth() <= getMaxHealth() * 0.5f && level() instanceof ServerLevel server) {
            enraged = true;
            playSound(Watchers.CLOCK_CHIME.get(), 3f, 0.8f);
            say(server, "half");
        }
        return hit;
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (!(level() instanceof ServerLevel server)) return;
        triggerAnim("action", "death");
        bossEvent.setProgress(0);
        say(server, "death");
        // Kills every mouse within 30 blocks when the boss dies.
        for (ClockworkMouse mouse : server.getEntitiesOfClass(ClockworkMouse.class,
                getBoundingBox().inflate(30))) mouse.kill();
    }

    @Override
    protected void tickDeath() {
        // Replaces the default death tick with a 60-tick sequence: wax particles every 5 ticks, a
        // slam at 34, then removal at 60.
        deathTime++;
        if (!(level() instanceof ServerLevel server)) return;
        if (deathTime % 5 == 0) {
            server.sendParticles(ParticleTypes.WAX_ON, getX(), getY() + 1.5, getZ(), 8, 0.8, 1.0, 0.8, 0.05);
        }
        if (deathTime == 34) playSound(Watchers.CLOCK_SLAM.get(), 2f, 0.6f);
        if (deathTime >= 60) {
            server.sendParticles(ParticleTypes.POOF, getX(), getY() + 1.0, getZ(), 40, 0.8, 0.8, 0.8, 0.05);
            server.sendParticles(GOLD, getX(), getY() + 1.0, getZ(), 60, 1.2, 1.0, 1.2, 0.0);
            remove(Entity.RemovalReason.KILLED);
        }
    }

    // --- the rulebook -----------------------------------------------------

    @Override
    public boolean causeFallDamage(float distance, float damageMultiplier, DamageSource source) { return false; }
    @Override
    public boolean removeWhenFarAway(double distance) { return false; }
    @Override
    protected boolean shouldDespawnInPeaceful() { return false; }
    @Override
    public boolean canBeLeashed() { return false; }

    @Override
    protected SoundEvent getAmbientSound() { return Watchers.CLOCK_TICK.get(); }
    @Override
    public int getAmbientSoundInterval() { return 30; }
    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return Watchers.CLOCK_HURT.get(); }
    @Override
    protected SoundEvent getDeathSound() { return Watchers.CLOCK_DEATH.get(); }

    /**
     * The boss bar is shown to exactly the players tracking the entity.
     */
    @Override
    public void startSeenByPlayer(ServerPlayer player) { super.startSeenByPlayer(player); bossEvent.addPlayer(player); }
    @Override
    public void stopSeenByPlayer(ServerPlayer player) { super.stopSeenByPlayer(player); bossEvent.removePlayer(player); }

    /**
     * Only home, enraged and windTimer are saved; cooldowns, the current state and time-stop data
     * start fresh after a reload.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (home != null) tag.put("Home", NbtUtils.writeBlockPos(home));
        tag.putBoolean("Enraged", enraged);
        tag.putInt("WindTimer", windTimer);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // readBlockPos yields an Optional, so a save without a home leaves home null until the
        // next tick fills it.
        this.home = NbtUtils.readBlockPos(tag, "Home").orElse(null);
        this.enraged = tag.getBoolean("Enraged");
        this.windTimer = tag.getInt("WindTimer");
        // a reloaded boss resumes fighting instead of replaying its awakening
        this.entityData.set(STATE, FIGHT);
        // Refreshes the bar title so a custom name loaded from the save shows on it.
        this.bossEvent.setName(getDisplayName());
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Runs the clockwork loop at all times, alongside the other controllers.
        controllers.add(new AnimationController<>(this, "clockwork", 0, state -> state.setAndContinue(CLOCKWORK)));
        controllers.add(new AnimationController<>(this, "move", 5, state -> {
            int s = state();
            // Stopping here leaves the body free for the held wind_down, awaken and death
            // animations.
            if (s == WOUND || s == AWAKEN || isDeadOrDying()) return PlayState.STOP; // the one-shot owns the body
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
        // The default handler always stops, so this controller only plays animations triggered by
        // name through triggerAnim.
        AnimationController<Clockmaker> action = new AnimationController<>(this, "action", 3, state -> PlayState.STOP)
            .triggerableAnim("wind_down", RawAnimation.begin().thenPlayAndHold(ANIM + "wind_down"))
            .triggerableAnim("death", RawAnimation.begin().thenPlayAndHold(ANIM + "death"));
        for (String name : ACTIONS) action.triggerableAnim(name, RawAnimation.begin().thenPlay(ANIM + name));
        controllers.add(action);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
