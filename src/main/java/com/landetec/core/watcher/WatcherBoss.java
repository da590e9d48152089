/*
 * Runs a server-side boss control loop that each AI tick updates the boss bar, checks every 20
 * ticks whether fighters are still near, pulls the boss back to its home, ticks the damage budget
 * and air guard, raises the phase, and then either plays the scripted awaken sequence or hands
 * control to the subclass's fight tick. Incoming damage passes through hurt, which drops
 * environmental sources, scales and caps each hit and then draws it from the budget. State and
 * phase are kept in synched entity data, and setState resets the per-state tick counter and the
 * per-move hit set. After die, tickDeath runs a 60-tick particle sequence before removal.
 */
package com.landetec.core.watcher;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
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
 * Shared base for the watcher bosses: boss bar, capped and budgeted
 * damage intake, an awaken sequence, a leash around home, chat lines,
 * telegraph decals and the death sequence.
 *
 * <p>Subclasses implement {@link #fight} for their combat behaviour.
 */
public abstract class WatcherBoss extends Monster implements GeoEntity {
    /**
     * AWAKEN and FIGHT are the only values this class writes to STATE; the awaken sequence ends
     * with setState(FIGHT).
     */
    public static final int AWAKEN = 0;
    public static final int FIGHT = 1;

    /**
     * Kept in synched entity data, so state() and moveLayer() read the value the server last set.
     */
    private static final EntityDataAccessor<Integer> STATE =
            SynchedEntityData.defineId(WatcherBoss.class, EntityDataSerializers.INT);
    /**
     * Only rises at runtime: customServerAiStep writes it only when phaseFor returns a higher
     * value, and otherwise it is set only when loading from save.
     */
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.defineId(WatcherBoss.class, EntityDataSerializers.INT);

    /** How long no fighter may be near before the boss resets and drops its key. */
    protected static final int RESET_TICKS = 20 * 30;

    /** Warning colour for telegraph particles. */
    protected static final DustParticleOptions WARN =
            new DustParticleOptions(new Vector3f(1.0F, 0.3F, 0.2F), 1.3F);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    protected final ServerBossEvent bossEvent;
    /**
     * UUIDs already damaged by the current attack move; in this class only setState clears it, so
     * a player can be hit again only after a state change.
     */
    protected final Set<UUID> hitThisMove = new HashSet<>();
    /**
     * Set by awaken, by loading a save, or on the first AI tick from the current block position.
     */
    @Nullable
    protected BlockPos home;
    /**
     * AI ticks since the last setState; the awaken timings count from this.
     */
    protected int stateTicks;
    protected int attackCooldown = 40;
    /**
     * Grows in steps of 20 per lonely check and drops back to 0 as soon as any fighter is near.
     */
    private int lonelyTicks;
    private final WatcherBalance.Budget budget = new WatcherBalance.Budget();
    private final WatcherBalance.AirGuard airGuard = new WatcherBalance.AirGuard();

    /**
     * Marks the boss as persistent so it is never despawned for distance; the boss bar is titled
     * with the entity type's name and drawn with 10 notches.
     */
    protected WatcherBoss(EntityType<? extends WatcherBoss> type, Level level, BossEvent.BossBarColor color) {
        super(type, level);
        this.xpReward = 600;
        this.bossEvent = new ServerBossEvent(type.getDescription(), color, BossEvent.BossBarOverlay.NOTCHED_10);
        this.setPersistenceRequired();
    }

    /** Id used in translation keys and animation names. */
    protected abstract String id();

    /** The key item dropped when the boss resets for lack of fighters. */
    protected abstract Item key();

    /** Refills the damage budget. */
    public void refillBudget() {
        budget.fill(this);
    }

    /** Damage multiplier applied to incoming hits and their cap. */
    protected float vulnerable() {
        // Multiplies both the incoming amount and the per-hit cap in hurt, and is also passed to
        // budget.tick each tick.
        return 1.0F;
    }

    /** Hits deal at most this fraction of max health, scaled by {@link #vulnerable()}. */
    protected float maxHitFraction() {
        // With 400 max health and the default 0.08, a single hit is capped at 32 before the budget
        // is applied.
        return 0.08F;
    }

    /** The phase for the given health fraction; by default phase 1 at half health or below. */
    protected int phaseFor(float hpFrac) {
        // 200 of 400 health gives 0.5, so phase 1; 201 of 400 stays in phase 0.
        return hpFrac <= 0.5F ? 1 : 0;
    }

    /** Called once when the boss enters a higher phase. */
    protected void onPhase(ServerLevel level, int phase) {
        // For phase 1 this sends the line key "phase1", resolved as elysiumcore.<id>.say.phase1.
        say(level, "phase" + phase);
    }

    /** One control tick of the fight. */
    protected abstract void fight(ServerLevel level, @Nullable LivingEntity target);

    /** Removes any minions this boss has summoned. */
    protected void clearMinions(ServerLevel level) {
    }

    /** Leash radius around home. */
    protected int leash() {
        return 22;
    }

    /** Triggerable action animation names. */
    protected abstract String[] actions();

    /** Triggerable action animations that hold their last frame. */
    protected String[] holdActions() {
        return new String[]{"death"};
    }

    /** Spawns the boss at {@code at}, bound to its home at {@code heart}. */
    public static <T extends WatcherBoss> T awaken(EntityType<T> type, ServerLevel level,
                                                   BlockPos heart, Vec3 at) {
        // type.create can return null, in which case the caller gets null rather than a boss.
        T boss = type.create(level);
        if (boss == null) {
            return null;
        }
        // Yaw is random in 0 to 360 degrees and pitch is level.
        boss.moveTo(at.x, at.y, at.z, level.random.nextFloat() * 360.0F, 0.0F);
        // Home is set before the entity is added, so the first AI tick keeps the heart position
        // instead of falling back to where the boss stands.
        boss.home = heart.immutable();
        // Difficulty is read at the heart, not at the spawn point.
        boss.finalizeSpawn(level, level.getCurrentDifficultyAt(heart), MobSpawnType.EVENT, null);
        level.addFreshEntity(boss);
        return boss;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // New bosses start in AWAKEN; bosses loaded from a save are forced to FIGHT in
        // readAdditionalSaveData.
        builder.define(STATE, AWAKEN);
        builder.define(PHASE, 0);
    }

    public int state() {
        return entityData.get(STATE);
    }

    protected void setState(int state) {
        entityData.set(STATE, state);
        // Resetting the counter makes each state's timings start from 0, and clearing the set lets
        // every player be hit once in the next move.
        stateTicks = 0;
        hitThisMove.clear();
    }

    /** The highest phase reached so far. */
    public int phase() {
        return entityData.get(PHASE);
    }

    /** Skips the awaken sequence. */
    public void forceFight() {
        setState(FIGHT);
    }

    @Override
    protected void registerGoals() {
        // Retaliation against whoever hurt the boss outranks picking the nearest player; the false
        // flag means the player target does not need to be in line of sight.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // The whole control loop runs only on the server.
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        // Incremented before the state checks, so the first tick after setState sees 1.
        stateTicks++;
        if (home == null) {
            home = blockPosition();
        }
        bossEvent.setProgress(getHealth() / getMaxHealth());
        // Checked once per second; if guardLonely has dropped the key and discarded the boss,
        // nothing else runs this tick.
        if (tickCount % 20 == 0 && guardLonely(server)) {
            return;
        }
        // Compares squared distances to avoid a square root; with the default leash of 22 the
        // limit is 484, and the boss is placed at the centre of the block above home.
        if (distanceToSqr(Vec3.atCenterOf(home)) > leash() * leash()) {
            teleportTo(home.getX() + 0.5, home.getY() + 1, home.getZ() + 0.5);
        }
        // The budget ticks even during the awaken sequence, while the air guard below does not.
        budget.tick(this, vulnerable());
        if (state() != AWAKEN) {
            airGuard.tick(this, server, home, fighters(server));
        }
        // Phase promotion is checked before the awaken branch, so it can fire during awakening
        // too.
        int target = phaseFor(getHealth() / getMaxHealth());
        if (target > phase()) {
            entityData.set(PHASE, target);
            onPhase(server, target);
        }
        if (state() == AWAKEN) {
            getNavigation().stop();
            // Timeline: tick 2 starts the awaken animation and onAwaken, tick 24 sends the awaken
            // line, and tick 44 switches to FIGHT, so fight first runs on the following tick.
            if (stateTicks == 2) {
                triggerAnim("action", "awaken");
            }
            if (stateTicks == 2) {
                onAwaken(server);
            }
            if (stateTicks == 24) {
                say(server, "awaken");
            }
            if (stateTicks >= 24 + 20) {
                setState(FIGHT);
            }
            return;
        }
        // The target can be null when no goal has picked one.
        fight(server, getTarget());
    }

    /** Runs once at the start of the awaken sequence. */
    protected void onAwaken(ServerLevel level) {
    }

    // Once no fighter has been near for RESET_TICKS, drop the key at home and despawn.
    private boolean guardLonely(ServerLevel server) {
        // Each call covers 20 ticks, so with RESET_TICKS of 600 the boss resets after 30
        // consecutive checks, about 30 seconds, with no fighter in range.
        lonelyTicks = fighters(server).isEmpty() ? lonelyTicks + 20 : 0;
        if (lonelyTicks < RESET_TICKS) {
            return false;
        }
        // The key drops at the centre of the block above home, or at the boss when home is unset.
        BlockPos at = home != null ? home.above() : blockPosition();
        ItemEntity item = new ItemEntity(server, at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5,
                new ItemStack(key()));
        // Unlimited lifetime keeps the dropped key from despawning while nobody is near.
        item.setUnlimitedLifetime();
        server.addFreshEntity(item);
        clearMinions(server);
        // discard removes the boss without calling die, so no death line, animation or death loot
        // happens on a reset.
        discard();
        return true;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage that bypasses invulnerability skips every filter, cap and the budget.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return super.hurt(source, amount);
        }
        // The boss cannot be hurt while awakening or once it is dying.
        if (state() == AWAKEN || isDeadOrDying()) {
            return false;
        }
        // Environmental damage is ignored.
        if (source.is(DamageTypes.FALL) || source.is(DamageTypes.IN_WALL)
                || source.is(DamageTypeTags.IS_DROWNING) || source.is(DamageTypes.CRAMMING)
                || source.is(DamageTypeTags.IS_FIRE) || source.is(DamageTypes.LAVA)) {
            return false;
        }
        // Non-player hits deal 0.3x; then clamp to the per-hit cap, then take from the budget.
        if (!(source.getEntity() instanceof Player)) {
            amount *= 0.3F;
        }
        float mult = vulnerable();
        // Example with 400 max health and mult 1: a mob hit of 10 becomes 3 and stays under the
        // cap of 32, while a player hit of 50 is clamped to 32.
        amount = Math.min(amount * mult, getMaxHealth() * maxHitFraction() * mult);
        amount = budget.take(this, amount);
        // A hit the budget reduces to zero or less is rejected without calling the parent.
        if (amount <= 0.0F) {
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (level() instanceof ServerLevel server) {
            // "death" is in the default holdActions, so the animation holds its last frame until
            // removal.
            triggerAnim("action", "death");
            bossEvent.setProgress(0.0F);
            say(server, "death");
            clearMinions(server);
        }
    }

    /** Three-second death with particles, ending in an explosion burst. */
    @Override
    protected void tickDeath() {
        // Counted on both sides, but particles and removal happen only on the server.
        deathTime++;
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        // A burst every 5 ticks gives 12 bursts over the 60 ticks before removal.
        if (deathTime % 5 == 0) {
            server.sendParticles(deathParticle(), getX(), getY() + getBbHeight() / 2.0F, getZ(),
                    10, getBbWidth() / 2.0F, getBbHeight() / 3.0F, getBbWidth() / 2.0F, 0.05);
        }
        if (deathTime >= 60) {
            server.sendParticles(ParticleTypes.EXPLOSION, getX(), getY() + 1.0, getZ(), 6, 1.0, 1.0, 1.0, 0.0);
            server.sendParticles(ParticleTypes.POOF, getX(), getY() + 1.0, getZ(), 40, 1.0, 1.0, 1.0, 0.05);
            // Removal is done here after 60 ticks rather than at the parent's usual death timing.
            remove(Entity.RemovalReason.KILLED);
        }
    }

    /** Particle emitted during the death sequence. */
    protected ParticleOptions deathParticle() {
        return ParticleTypes.LARGE_SMOKE;
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    @Override
    public boolean fireImmune() {
        // Fire immunity goes with hurt dropping fire and lava damage.
        return true;
    }

    /** Survival players within 40 blocks. */
    public List<ServerPlayer> fighters(ServerLevel server) {
        // Spectators and creative players never count as fighters, and the range test compares
        // squared distance against 40 squared.
        return server.getPlayers(p -> !p.isSpectator() && !p.isCreative()
                && p.distanceToSqr(this) < 40.0 * 40.0);
    }

    /** Sends a dialogue line to players within 48 blocks. */
    protected void say(ServerLevel server, String line) {
        Component text = Component.translatable("elysiumcore.watcher.say",
                getDisplayName(),
                Component.translatable("elysiumcore." + id() + ".say." + line))
                .withStyle(ChatFormatting.GOLD);
        // Unlike fighters, dialogue reaches every player within 48 blocks, including spectators
        // and creative players.
        for (ServerPlayer p : server.getPlayers(player -> player.distanceToSqr(this) < 48.0 * 48.0)) {
            p.sendSystemMessage(text);
        }
    }

    /** Shows a message on the fighters' action bar. */
    protected void tell(ServerLevel server, String key, ChatFormatting color) {
        for (ServerPlayer p : fighters(server)) {
            // The true flag shows the message on the action bar instead of in chat.
            p.displayClientMessage(Component.translatable(key).withStyle(color), true);
        }
    }

    /** Snaps the body and head yaw to the target. */
    protected void faceTarget(Entity target) {
        // The constant converts radians to degrees, and subtracting 90 turns the atan2 angle into
        // yaw where 0 faces +Z; a target straight along +Z gives atan2 of 90 degrees and so a yaw
        // of 0.
        float yaw = (float) (Mth.atan2(target.getZ() - getZ(), target.getX() - getX()) * 57.2957763671875) - 90.0F;
        setYRot(yaw);
        yBodyRot = yaw;
        yHeadRot = yaw;
    }

    /** Horizontal unit vector the body faces. */
    protected Vec3 forward() {
        float r = yBodyRot * Mth.DEG_TO_RAD;
        // Matches faceTarget's convention: yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0).
        return new Vec3(-Mth.sin(r), 0.0, Mth.cos(r));
    }

    /**
     * Distance in the XZ plane; height differences are ignored.
     */
    protected static double horizontal(Vec3 a, Vec3 b) {
        double dx = a.x - b.x;
        double dz = a.z - b.z;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Unsigned yaw difference between the facing and the target, degrees. */
    protected double angleTo(Vec3 p) {
        // The Y component is zeroed so only the horizontal bearing is compared.
        Vec3 to = p.subtract(position()).multiply(1, 0, 1);
        // A point almost on top of the boss returns 0 rather than normalising a near-zero vector.
        if (to.lengthSqr() < 1.0E-4) {
            return 0.0;
        }
        // The clamp keeps rounding error in the dot product from pushing acos outside its domain.
        return Math.toDegrees(Math.acos(Mth.clamp(to.normalize().dot(forward()), -1.0, 1.0)));
    }

    /** Telegraphs a ring with a ground decal and particles. */
    protected void ring(ServerLevel server, Vec3 c, double r, ParticleOptions dust) {
        Decals.ring(server, this, Decals.key("ring", c, r), c, r, Decals.tintOf(dust), 5);
        // Example: r of 4 gives 10 points, while r of 2 would give 5 and is raised to the minimum
        // of 6.
        int points = Math.max(6, (int) (r * 2.5));
        for (int i = 0; i < points; i++) {
            // Each point falls at a random angle inside its own equal slice of the circle, so the
            // ring stays evenly covered.
            double a = Math.PI * 2.0 * (i + random.nextDouble()) / points;
            server.sendParticles(dust,
                    c.x + Math.cos(a) * r, c.y + 0.2, c.z + Math.sin(a) * r,
                    1, 0.0, 0.05, 0.0, 0.0);
        }
    }

    /**
     * Telegraphs a line as a ground decal 1.6 wide plus particles; particle steps are multiples of
     * dir, so a unit dir gives 2.5-block spacing.
     */
    protected void line(ServerLevel server, Vec3 from, Vec3 dir, double length, ParticleOptions dust) {
        // The decal key includes the quantised direction angle.
        Decals.line(server, this,
                Decals.key("line", from, length)
                        + Math.round(Math.atan2(dir.z, dir.x) * 20.0), // 0.05 rad
                from, dir, length, 1.6, Decals.tintOf(dust), 5);
        // Example: a length of 10 gives steps at 0, 2.5, 5 and 7.5, so 4 particles, each pushed up
        // to one more unit along dir.
        for (double d = 0.0; d < length; d += 2.5) {
            Vec3 p = from.add(dir.scale(d + random.nextDouble()));
            server.sendParticles(dust, p.x, p.y + 0.2, p.z, 1, 0.0, 0.05, 0.0, 0.0);
        }
    }

    /** One hit per player per attack move - no double hits. */
    protected void hit(ServerLevel server, ServerPlayer p, float damage, Vec3 push) {
        // Set.add returns false for a UUID already present, which is what blocks a second hit in
        // the same move.
        if (!hitThisMove.add(p.getUUID())) {
            return;
        }
        p.hurt(damageSources().mobAttack(this), damage);
        p.push(push.x, push.y, push.z);
        // Marking the player hurt makes the server send the new velocity from push to the client.
        p.hurtMarked = true;
    }

    protected void sound(SoundEvent sound, float volume, float pitch) {
        playSound(sound, volume, pitch);
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // The boss bar is shown exactly to the players currently tracking the entity.
        bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossEvent.removePlayer(player);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (home != null) {
            // Home is written only when set; a missing tag reads back as null and is then filled
            // on the next AI tick.
            tag.put("Home", NbtUtils.writeBlockPos(home));
        }
        tag.putInt("Phase", phase());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        home = NbtUtils.readBlockPos(tag, "Home").orElse(null);
        // A save without the tag restores phase 0.
        entityData.set(PHASE, tag.getInt("Phase"));
        // Loaded bosses skip the awaken sequence.
        entityData.set(STATE, FIGHT);
    }

    /** Whether the idle/walk animation layer may play. */
    protected boolean moveLayer() {
        // The idle and walk layer plays only in FIGHT, so it stays off during awakening and death.
        return state() == FIGHT && !isDeadOrDying();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Every animation name is prefixed "animation.<id>.", for example "animation.<id>.idle".
        String anim = "animation." + id() + ".";
        RawAnimation idle = RawAnimation.begin().thenLoop(anim + "idle");
        RawAnimation walk = RawAnimation.begin().thenLoop(anim + "walk");
        RawAnimation machinery = RawAnimation.begin().thenLoop(anim + "machinery");
        // The machinery loop runs at all times with no transition ticks.
        controllers.add(new AnimationController<>(this, "machinery", 0,
                state -> state.setAndContinue(machinery)));
        // Switches between walk and idle with a 5-tick blend and stops whenever moveLayer is
        // false.
        controllers.add(new AnimationController<>(this, "move", 5,
                state -> moveLayer()
                        ? state.setAndContinue(state.isMoving() ? walk : idle)
                        : PlayState.STOP));
        // Triggerable layer: idle between triggers.
        AnimationController<WatcherBoss> action = new AnimationController<>(this, "action", 3,
                state -> PlayState.STOP);
        // Plain actions play once; the hold list below is registered with play-and-hold instead.
        for (String name : actions()) {
            action.triggerableAnim(name, RawAnimation.begin().thenPlay(anim + name));
        }
        for (String name : holdActions()) {
            action.triggerableAnim(name, RawAnimation.begin().thenPlayAndHold(anim + name));
        }
        controllers.add(action);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
