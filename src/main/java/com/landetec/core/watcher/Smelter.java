/*
 * Runs a furnace boss fight built around a heat value. Each server tick, fight() first advances
 * brittleness, the basalt mold, heat and coolant-tank draining, then runs the handler for the
 * current state. In FIGHT, choose() picks the next move by a fixed priority and hands it to
 * start(). Each attack handler counts stateTicks, telegraphs with rings or lines, strikes on one
 * fixed tick and returns to FIGHT. Heat rises every tick and with most strikes, and at 100 it
 * forces a meltdown; chill() zeroes it and doubles damage taken for 100 ticks. The mold is shared
 * by tickMold, hitMold (reached through the Molds click handler) and save/load, which keeps only
 * its block positions.
 */
package com.landetec.core.watcher;

import com.landetec.core.ElysiumCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.joml.Vector3f;

/**
 * A furnace boss that pours molten metal, stomps, rains globs, floods the
 * floor and summons slag golems.
 *
 * <p>The bar is built around heat: it climbs while the fight runs and at
 * full heat the furnace melts down. A nearby coolant tank chills it, resets
 * the heat and leaves it brittle for a while.
 */
public class Smelter extends WatcherBoss {

    /**
     * State ids handled in fight(); FIGHT is the choosing state.
     */
    static final int POUR = 2;
    static final int STOMP = 3;
    static final int SUMMON = 4;
    static final int FLOOD = 5;
    static final int RAIN = 6;
    static final int MELT = 7;
    static final int GRAB = 8;

    /**
     * The smelter reaches for a nearby player and casts them in basalt.
     * 8 presses to break out; 6 damage if it holds for {@link #MOLD_TICKS}.
     */
    public static final int MOLD_PRESSES = 8;
    /**
     * How long a mold holds, in ticks, before it casts the victim for MOLD_CAST_DAMAGE. If the
     * presses reach MOLD_PRESSES on that same tick, the victim goes free instead, because tickMold
     * checks presses first.
     */
    public static final int MOLD_TICKS = 120;
    /**
     * Ticks between grab attempts, counted down only inside choose(). The late value applies from
     * phase 1 onward, so a grab comes every 400 fighting ticks instead of 500.
     */
    public static final int MOLD_EVERY = 500;
    public static final int MOLD_EVERY_LATE = 400;
    private static final float MOLD_CAST_DAMAGE = 6.0f;
    private static final DustParticleOptions GLOW =
        new DustParticleOptions(new Vector3f(1.0f, 0.55f, 0.1f), 1.6f);

    private static final float STOMP_DAMAGE = 8.0f;
    private static final float MOLTEN_DAMAGE = 4.0f;
    private static final float GLOB_DAMAGE = 6.0f;
    private static final float MELT_DAMAGE = 13.0f;
    /**
     * Reach of the meltdown blast. Players within 11 blocks horizontally and less than 4 blocks
     * above or below the boss are hit.
     */
    private static final double MELT_RADIUS = 11.0;

    /**
     * Pour state: pourDir is the flat unit direction of the pour, which tracks the target for the
     * first 12 ticks and then stays fixed.
     */
    private final List<Vec3> pourLine = new ArrayList<>();
    private int brittle;                   // ticks of doubled damage taken after a chill

    /**
     * The cooldowns below are ticks counted down in choose() or fight(), and each is reset when
     * its move fires. Their starting values only delay the first use of each move.
     */
    private int summonCooldown = 300;
    private int cloudCooldown = 200;
    private int floodCooldown = 300;
    private Vec3 pourDir = Vec3.ZERO;
    /**
     * Clamped to 100 wherever it is raised. It is set to 35 after a meltdown and to 0 by a chill
     * or by clearMinions.
     */
    private float heat;                    // 0..100, climbs while fighting
    private int rainCooldown = 220;
    private final List<Vec3> globs = new ArrayList<>();
    private final List<BlockPos> tanks = new ArrayList<>();
    /**
     * Number of 20-tick checks that found a golem next to each charged tank. An entry is removed
     * only when it reaches three and the tank is drained, so the count is kept per tank and is not
     * reset when a golem walks away.
     */
    private final Map<BlockPos, Integer> draining = new HashMap<>();
    /**
     * Grab state: graspTarget and graspAt record the chosen player and where they stood when the
     * grab began. The cast at tick 20 only lands if the player is still on that spot.
     */
    private int moldCooldown = 160;
    @Nullable
    private UUID graspTarget;
    private Vec3 graspAt = Vec3.ZERO;
    /** The mold, while it holds a player. */
    @Nullable
    private Mold mold;
    /** Mold blocks read from the save, removed on the next tick. */
    private final List<BlockPos> moldLeftovers = new ArrayList<>();

    /**
     * One mold: the player held in the centre and the basalt shell
     * around them. Only the block positions are saved.
     */
    private static final class Mold {
        final UUID player;
        /**
         * Only the positions that were replaceable when the shell was placed, so blocks that were
         * already there are never removed on release.
         */
        final List<BlockPos> blocks = new ArrayList<>();
        Vec3 centre = Vec3.ZERO;
        /**
         * Raised by fresh sneaks in tickMold, by two for each strike from another player in
         * hitMold, and by pressMold. It can pass MOLD_PRESSES, so the display clamps it.
         */
        int presses;
        int ticks;
        /**
         * The sneak state on the previous tick, used to count a press only on the tick sneaking
         * starts.
         */
        boolean wasSneaking;

        Mold(UUID player) {
            this.player = player;
        }
    }

    public Smelter(EntityType<? extends Smelter> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW);
    }

    /**
     * Base attributes for the boss. Full knockback resistance keeps the stomps and pours anchored,
     * and the step height of 1.5 lets it climb over one-and-a-half-block ledges.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 1400.0)
            .add(Attributes.ARMOR, 16.0)
            .add(Attributes.ATTACK_DAMAGE, 8.0)
            .add(Attributes.MOVEMENT_SPEED, 0.2)
            .add(Attributes.FOLLOW_RANGE, 48.0)
            .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
            .add(Attributes.STEP_HEIGHT, 1.5);
    }

    @Override
    protected String id() {
        return "smelter";
    }

    @Override
    protected Item key() {
        return Watchers.WORKS_KEY.get();
    }

    @Override
    protected String[] actions() {
        // Animation names passed to triggerAnim. "pour" also covers the grab, and "summon" also
        // covers the glob rain.
        return new String[] { "awaken", "pour", "stomp", "summon", "flood", "shiver" };
    }

    @Override
    protected int phaseFor(float health) {
        // Thresholds at 0.66 and 0.33: a value of 0.8 gives phase 0, 0.5 gives phase 1, and 0.33
        // or less gives phase 2.
        return health <= 0.33f ? 2 : health <= 0.66f ? 1 : 0;
    }

    @Override
    protected float vulnerable() {
        // Damage multiplier: 2 while brittle ticks remain after a chill, otherwise 1.
        return brittle > 0 ? 2.0f : 1.0f;
    }

    public float heat() {
        return heat;
    }

    /** A coolant tank near this boss was triggered. Returns true if it chilled the boss. */
    public boolean chill(ServerLevel level, Vec3 tank) {
        // A tank more than 8 blocks away horizontally, or a boss that is still awakening, has no
        // effect, and false tells the caller the chill did nothing.
        if (horizontal(tank, position()) > 8.0 || state() == AWAKEN) return false;
        // Chilling cancels a meltdown mid-cast.
        brittle = 100;
        heat = 0.0f;
        if (state() == MELT) setState(FIGHT);
        triggerAnim("action", "shiver");
        sound(Watchers.SMELTER_BRITTLE.get(), 3.0f, 1.0f);
        level.sendParticles(ParticleTypes.SNOWFLAKE, getX(), getY() + 2.0, getZ(),
            80, 1.5, 1.5, 1.5, 0.05);
        tell(level, "elysiumcore.smelter.brittle", ChatFormatting.AQUA);
        return true;
    }

    @Override
    protected void fight(ServerLevel level, @Nullable LivingEntity target) {
        // Brittleness counts down every tick, whatever the state, and drops snowflake particles
        // every fourth tick while it lasts.
        if (brittle > 0) {
            brittle--;
            if (tickCount % 4 == 0) {
                level.sendParticles(ParticleTypes.SNOWFLAKE, getX(), getY() + 2.0, getZ(), 4,
                    1.0, 1.0, 1.0, 0.02);
            }
        }
        if (tickCount % 5 == 0) {
            // The pour spout, just behind it.
            Vec3 cup = position().add(forward().scale(-0.8)).add(0, 3.4, 0);
            level.sendParticles(ParticleTypes.LAVA, cup.x, cup.y, cup.z, 1, 0.4, 0.1, 0.4, 0.0);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 4.2, getZ(), 1,
                0.3, 0.1, 0.3, 0.02);
        }
        // Radiation only ticks its cooldown from phase 1 onward, so the first cloud comes 200
        // ticks after phase 1 begins.
        if (phase() >= 1 && --cloudCooldown <= 0) {
            radiation(level);
        }
        // Basalt from a mold that was saved with the entity is removed on
        // the first tick after loading.
        if (!moldLeftovers.isEmpty()) {
            for (BlockPos b : moldLeftovers) {
                if (level.getBlockState(b).is(Blocks.SMOOTH_BASALT)) {
                    level.removeBlock(b, false);
                }
            }
            moldLeftovers.clear();
        }
        // The mold, heat and golem checks run before the state handler so they keep going during
        // every attack. heat() can also move a FIGHT boss into MELT before the switch below reads
        // the state.
        tickMold(level);
        heat(level);
        golems(level);
        switch (state()) {
            case FIGHT -> choose(level, target);
            case POUR -> pour(level, target);
            case STOMP -> stomp(level);
            case SUMMON -> summon(level);
            case FLOOD -> flood(level);
            case RAIN -> rain(level);
            case MELT -> melt(level);
            case GRAB -> grab(level);
            default -> setState(FIGHT);
        }
    }

    // Heat -

    private void heat(ServerLevel level) {
        // Heat is frozen while brittle and during the meltdown itself. Per tick it rises by 0.18,
        // 0.24 or 0.3 by phase, so from zero a phase 0 boss reaches 100 in about 556 ticks, and a
        // phase 2 boss in about 334.
        if (brittle <= 0 && state() != MELT) {
            heat = Math.min(100.0f, heat + (phase() >= 2 ? 0.3f : phase() >= 1 ? 0.24f : 0.18f));
        }
        if (tickCount % 10 == 0) {
            bossEvent.setName(Component.translatable("elysiumcore.smelter.bar",
                getDisplayName(), Math.round(heat)));
        }
        // Above 70 heat, flames are spawned every fourth tick, (heat - 60) / 10 of them: 1 at heat
        // 75, 4 at heat 100.
        if (heat > 70.0f && tickCount % 4 == 0) {
            level.sendParticles(ParticleTypes.FLAME, getX(), getY() + 3.5, getZ(),
                (int) ((heat - 60.0f) / 10.0f), 1.2, 1.2, 1.2, 0.02);
        }
        // A meltdown only begins from FIGHT. If heat reaches 100 mid-attack, the meltdown starts
        // on the first tick after that attack returns to FIGHT.
        if (heat >= 100.0f && state() == FIGHT) {
            start(MELT, "flood", Watchers.SMELTER_FLOOD_WARN.get());
            tell(level, "elysiumcore.smelter.meltdown", ChatFormatting.RED);
        }
    }

    private void melt(ServerLevel level) {
        getNavigation().stop();
        // For the first 50 ticks an inner ring grows from radius 1 toward the blast edge: at
        // stateTicks 25 it is 11 * 25 / 50 + 1 = 6.5. The outer ring switches to the warning
        // colour after tick 35.
        if (stateTicks < 50 && stateTicks % 3 == 0) {
            ring(level, position(), MELT_RADIUS * stateTicks / 50.0 + 1.0, GLOW);
            ring(level, position(), MELT_RADIUS, stateTicks > 35 ? WARN : GLOW);
            level.sendParticles(ParticleTypes.LAVA, getX(), getY() + 3.0, getZ(), 4,
                1.0, 1.0, 1.0, 0.0);
        }
        // The blast lands on exactly tick 50. It damages, ignites and throws back each player in
        // reach, then leaves ten molten pools five blocks out at 36-degree steps.
        if (stateTicks == 50) {
            sound(Watchers.SMELTER_FLOOD.get(), 5.0f, 0.6f);
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, getX(), getY() + 1.0, getZ(),
                1, 0.0, 0.0, 0.0, 0.0);
            for (ServerPlayer p : fighters(level)) {
                if (horizontal(p.position(), position()) <= MELT_RADIUS
                        && Math.abs(p.getY() - getY()) < 4.0) {
                    p.hurt(damageSources().mobAttack(this), MELT_DAMAGE);
                    p.igniteForSeconds(5.0f);
                    Vec3 away = p.position().subtract(position()).multiply(1, 0, 1)
                        .normalize().scale(1.5);
                    p.push(away.x, 0.6, away.z);
                    p.hurtMarked = true;
                }
            }
            // A ring of molten pools around the boss.
            for (int i = 0; i < 10; i++) {
                double a = 2 * Math.PI * i / 10.0;
                HazardZones.add(level, HazardZones.Kind.MOLTEN,
                    position().add(Math.cos(a) * 5.0, 0.0, Math.sin(a) * 5.0), 1.6, 4.0f, 160, this);
            }
            // The meltdown leaves heat at 35, not zero, so the next meltdown comes sooner than the
            // first one did.
            heat = 35.0f;
        }
        // The state lasts 62 ticks, leaving 12 ticks after the blast before the 30-tick attack
        // cooldown starts.
        if (stateTicks >= 62) {
            attackCooldown = 30;
            setState(FIGHT);
        }
    }

    private void rain(ServerLevel level) {
        // Targets are fixed on the first tick: two per fighter, one where the player stands and
        // one scattered with a Gaussian spread of 3 blocks on each axis. A player who moves after
        // tick 1 can step out of the first one.
        if (stateTicks == 1) {
            globs.clear();
            for (ServerPlayer p : fighters(level)) {
                globs.add(p.position());
                // one on the player, one scattered nearby
                globs.add(p.position().add(random.nextGaussian() * 3.0, 0, random.nextGaussian() * 3.0));
            }
        }
        for (Vec3 g : globs) {
            if (stateTicks % 3 == 0) {
                ring(level, g, 1.8, stateTicks > 20 ? WARN : GLOW);
            }
        }
        if (stateTicks % 4 == 0 && stateTicks < 30) {
            level.sendParticles(ParticleTypes.LAVA, getX(), getY() + 4.2, getZ(),
                3, 0.3, 0.2, 0.3, 0.0);
        }
        // The globs fall on tick 30. A player within 1.9 blocks horizontally and 2 vertically of a
        // glob is hit, so a player inside two overlapping globs is hit twice. Each glob then
        // leaves a molten pool for 140 ticks.
        if (stateTicks == 30) {
            sound(Watchers.SMELTER_POUR.get(), 3.0f, 1.3f);
            for (Vec3 g : globs) {
                level.sendParticles(ParticleTypes.LAVA, g.x, g.y + 0.3, g.z, 14,
                    0.8, 0.2, 0.8, 0.0);
                level.sendParticles(ParticleTypes.LARGE_SMOKE, g.x, g.y + 0.5, g.z, 8,
                    0.6, 0.3, 0.6, 0.02);
                for (ServerPlayer p : fighters(level)) {
                    if (horizontal(p.position(), g) < 1.9
                            && Math.abs(p.getY() - g.y) < 2.0) {
                        p.hurt(damageSources().mobAttack(this), GLOB_DAMAGE);
                        p.igniteForSeconds(2.0f);
                    }
                }
                HazardZones.add(level, HazardZones.Kind.MOLTEN, g, 1.9, 4.0f, 140, this);
            }
            // Each rain adds 4 heat, once per rain however many globs fell.
            heat = Math.min(100.0f, heat + 4.0f);
        }
        if (stateTicks >= 38) {
            setState(FIGHT);
        }
    }

    // Coolant tanks -

    private void findTanks(ServerLevel level) {
        tanks.clear();
        // Tanks are looked for in a box around home, or around the boss when it has no home: 22
        // blocks either way on x, 20 on z, and from 2 below to 6 above.
        BlockPos h = home != null ? home : blockPosition();
        for (BlockPos p : BlockPos.betweenClosed(
            h.offset(-22, -2, -20), h.offset(22, 6, 20))) {
            if (level.getBlockState(p).getBlock() instanceof CoolantTank) {
                tanks.add(p.immutable());
            }
        }
    }

    /** Slag golems standing next to a charged coolant tank drain it after three checks. */
    private void golems(ServerLevel level) {
        // Runs once every 20 ticks. The tank list is cached, and it is scanned again only when the
        // list is empty, which also means every 20 ticks while no tank exists.
        if (tickCount % 20 != 0) return;
        if (tanks.isEmpty()) findTanks(level);
        for (SlagGolem golem : level.getEntitiesOfClass(SlagGolem.class,
            getBoundingBox().inflate(30.0))) {
            BlockPos best = null;
            // Only charged tanks within 14 blocks are compared, and the nearest one is kept. The
            // check below then requires the golem to be within 2.6 blocks of its centre.
            double bd = 14.0 * 14.0;
            for (BlockPos t : tanks) {
                if (!level.getBlockState(t).getOptionalValue(CoolantTank.CHARGED).orElse(false)) {
                    continue;
                }
                double d = golem.distanceToSqr(Vec3.atCenterOf(t));
                if (d < bd) {
                    bd = d;
                    best = t;
                }
            }
            if (best == null || bd > 2.6 * 2.6) continue;
            // Counts this check for the tank. With two golems next to the same tank it rises by
            // two per check, so the tank drains after two checks instead of three.
            int n = draining.merge(best, 1, Integer::sum);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, best.getX() + 0.5, best.getY() + 1,
                best.getZ() + 0.5, 6, 0.3, 0.3, 0.3, 0.02);
            if (n >= 3) {
                draining.remove(best);
                CoolantTank.drain(level, best);
                tell(level, "elysiumcore.smelter.drain", ChatFormatting.YELLOW);
            }
        }
    }

    // Decisions -

    private void choose(ServerLevel level, @Nullable LivingEntity target) {
        if (target == null || !target.isAlive()) {
            getNavigation().stop();
            return;
        }
        getLookControl().setLookAt(target, 30.0f, 30.0f);
        double dist = distanceTo(target);
        // Moves are tried in a fixed order: flood, grab, rain, summon, then the basic attack. A
        // move that fires returns early, so the cooldowns further down are not counted down on
        // that tick.
        if (phase() >= 2 && --floodCooldown <= 0) {
            floodCooldown = 600;
            start(FLOOD, "flood", Watchers.SMELTER_FLOOD_WARN.get());
            tell(level, "elysiumcore.smelter.flood", ChatFormatting.RED);
            return;
        }
        // The cooldown is reset even when no living fighter is within 18 blocks, so a missed grab
        // waits a full interval. It is only counted while no mold is active.
        if (--moldCooldown <= 0 && mold == null) {
            moldCooldown = phase() >= 1 ? MOLD_EVERY_LATE : MOLD_EVERY;
            List<ServerPlayer> near = fighters(level).stream()
                .filter(p -> p.distanceToSqr(this) < 18 * 18 && p.isAlive()).toList();
            if (!near.isEmpty()) {
                ServerPlayer victim = near.get(random.nextInt(near.size()));
                ElysiumCore.LOGGER.info("[watchers] Smelter reaches for {}",
                    victim.getGameProfile().getName());
                graspTarget = victim.getUUID();
                graspAt = victim.position();
                start(GRAB, "pour", Watchers.SMELTER_ROAR.get());
                victim.displayClientMessage(
                    Component.translatable("elysiumcore.smelter.grab_warn")
                        .withStyle(ChatFormatting.RED), true);
                return;
            }
        }
        // Rain comes every 190 ticks from phase 1 onward and every 260 before that, reusing the
        // summon animation.
        if (--rainCooldown <= 0) {
            rainCooldown = phase() >= 1 ? 190 : 260;
            start(RAIN, "summon", Watchers.SMELTER_ROAR.get());
            return;
        }
        // The cooldown is reset even when four or more slag golems are within 30 blocks; in that
        // case no summon happens and choose falls through to the attack below.
        if (--summonCooldown <= 0) {
            summonCooldown = 500;
            if (level.getEntitiesOfClass(SlagGolem.class, getBoundingBox().inflate(30.0)).size() < 4) {
                start(SUMMON, "summon", Watchers.SMELTER_SUMMON.get());
                return;
            }
        }
        // While the attack cooldown runs, the boss walks toward targets farther than 5 blocks, at
        // 0.6 speed while brittle. Once it is done, targets closer than 5.5 are stomped and
        // farther ones get a pour.
        if (--attackCooldown > 0) {
            if (dist > 5.0) getNavigation().moveTo(target, brittle > 0 ? 0.6 : 1.0);
            return;
        }
        faceTarget(target);
        if (dist < 5.5) {
            start(STOMP, "stomp", Watchers.SMELTER_STOMP.get());
        } else {
            start(POUR, "pour", Watchers.SMELTER_POUR.get());
            pourDir = target.position().subtract(position()).multiply(1, 0, 1).normalize();
        }
    }

    private void grab(ServerLevel level) {
        getNavigation().stop();
        // The ring marks the spot the player stood on when the grab began, and it turns to the
        // warning colour after tick 12.
        if (stateTicks % 2 == 0) {
            ring(level, graspAt, 1.6, stateTicks > 12 ? WARN : GLOW);
        }
        if (stateTicks == 20) {
            ServerPlayer victim = graspTarget == null ? null
                : level.getServer().getPlayerList().getPlayer(graspTarget);
            // The cast only lands if the player is alive, in this level, and still within 1.6
            // blocks horizontally and 1.5 vertically of that spot. Otherwise lava splashes there.
            // encase also refuses if a mold already exists.
            if (victim != null && victim.isAlive() && victim.level() == level
                    && horizontal(victim.position(), graspAt) <= 1.6
                    && Math.abs(victim.getY() - graspAt.y) < 1.5) {
                encase(level, victim);
            } else {
                level.sendParticles(ParticleTypes.LAVA, graspAt.x, graspAt.y + 0.3,
                    graspAt.z, 8, 0.6, 0.1, 0.6, 0.0);
            }
            graspTarget = null;
        }
        // The grab ends at tick 26 with a 20-tick cooldown before the next attack.
        if (stateTicks >= 26) {
            attackCooldown = 20;
            setState(FIGHT);
        }
    }

    /** Cast a player in basalt. Returns false if someone is already in a mold. */
    public boolean encase(ServerLevel level, ServerPlayer victim) {
        if (mold != null) return false;
        BlockPos feet = victim.blockPosition();
        Mold m = new Mold(victim.getUUID());
        // The centre is the middle of the feet block on x and z, at the player's exact height, and
        // tickMold pins the player to this point.
        m.centre = new Vec3(feet.getX() + 0.5, victim.getY(), feet.getZ() + 0.5);
        victim.teleportTo(m.centre.x, m.centre.y, m.centre.z);
        victim.setDeltaMovement(Vec3.ZERO);
        BlockState basalt = Blocks.SMOOTH_BASALT.defaultBlockState();
        // A 3x3x3 shell: walls around feet and head, and a cap above the head.
        for (int dy = 0; dy <= 2; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dy < 2 && dx == 0 && dz == 0) continue; // the space the player stands in
                    BlockPos b = feet.offset(dx, dy, dz);
                    if (level.getBlockState(b).canBeReplaced()) {
                        level.setBlock(b, basalt, 3);
                        m.blocks.add(b.immutable());
                    }
                }
            }
        }
        mold = m;
        ElysiumCore.LOGGER.info("[watchers] Smelter seals {} in a mold ({} blocks)",
            victim.getGameProfile().getName(), m.blocks.size());
        sound(Watchers.SMELTER_POUR.get(), 3.0f, 0.6f);
        level.sendParticles(ParticleTypes.LAVA, m.centre.x, m.centre.y + 2.5, m.centre.z,
            20, 0.6, 0.3, 0.6, 0.0);
        for (ServerPlayer p : fighters(level)) {
            if (p != victim) {
                p.displayClientMessage(Component.translatable("elysiumcore.smelter.mold_other",
                    victim.getDisplayName()).withStyle(ChatFormatting.GOLD), true);
            }
        }
        return true;
    }

    /** Pins the victim in place, counts sneak presses and burns them while they are held. */
    private void tickMold(ServerLevel level) {
        if (mold == null) return;
        ServerPlayer victim = level.getServer().getPlayerList().getPlayer(mold.player);
        if (victim == null || !victim.isAlive() || victim.level() != level) {
            // Dead, gone or in another dimension: the mold breaks.
            releaseMold(level, null);
            return;
        }
        mold.ticks++;
        // Held in place at the mold's centre.
        if (victim.position().distanceToSqr(mold.centre) > 0.5) {
            victim.teleportTo(mold.centre.x, mold.centre.y, mold.centre.z);
        }
        boolean sneaking = victim.isShiftKeyDown();
        // A press is a fresh sneak, not the seconds spent holding it.
        boolean pressed = sneaking && !mold.wasSneaking;
        if (pressed) mold.presses++;
        mold.wasSneaking = sneaking;
        // A slow burn while trapped.
        if (mold.ticks % 20 == 0) {
            victim.invulnerableTime = 0;
            victim.hurt(damageSources().magic(), 1.0f);
        }
        if (mold.ticks % 3 == 0) {
            level.sendParticles(ParticleTypes.LAVA, mold.centre.x, mold.centre.y + 3.0,
                mold.centre.z, 1, 0.3, 0.0, 0.3, 0.0);
        }
        // The progress bar refreshes every 10 ticks and at once on a press. Presses are clamped
        // for display because strikes from others can push them past the goal.
        if (mold.ticks % 10 == 0 || pressed) {
            victim.displayClientMessage(Component.translatable("elysiumcore.smelter.mold",
                Math.min(mold.presses, MOLD_PRESSES), MOLD_PRESSES)
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD), true);
        }
        // The goal is checked before the timeout, so eight presses by tick 120 free the player
        // without the cast damage.
        if (mold.presses >= MOLD_PRESSES) {
            victim.displayClientMessage(Component.translatable("elysiumcore.smelter.mold_free")
                .withStyle(ChatFormatting.GREEN), true);
            releaseMold(level, victim);
        } else if (mold.ticks >= MOLD_TICKS) {
            victim.invulnerableTime = 0;
            victim.hurt(damageSources().mobAttack(this), MOLD_CAST_DAMAGE);
            victim.displayClientMessage(Component.translatable("elysiumcore.smelter.mold_cast")
                .withStyle(ChatFormatting.GOLD), true);
            releaseMold(level, victim);
        }
    }

    /**
     * A basalt block was struck. Returns true if it belongs to the current
     * mold, so the click can be swallowed. A strike from anyone but the
     * trapped player counts as two presses.
     */
    public boolean hitMold(ServerLevel level, BlockPos pos, ServerPlayer by) {
        // Blocks outside the current mold are left to normal handling. The trapped player's own
        // strikes are swallowed but add nothing, so they can only escape by sneaking.
        if (mold == null || !mold.blocks.contains(pos)) return false;
        if (by.getUUID().equals(mold.player)) {
            return true;
        }
        // A strike from any other player adds two presses, so four strikes from allies break the
        // mold with no sneaking at all.
        mold.presses += 2;
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                Blocks.SMOOTH_BASALT.defaultBlockState()),
            pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 12, 0.3, 0.3, 0.3, 0.1);
        level.playSound(null, pos, SoundEvents.STONE_HIT, SoundSource.HOSTILE, 1.0f, 0.8f);
        return true;
    }

    private void releaseMold(ServerLevel level, @Nullable ServerPlayer victim) {
        if (mold == null) return;
        // Only positions that still hold smooth basalt are cleared, so a block that was changed
        // after the cast is left as it is.
        for (BlockPos b : mold.blocks) {
            if (level.getBlockState(b).is(Blocks.SMOOTH_BASALT)) {
                level.removeBlock(b, false);
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        Blocks.SMOOTH_BASALT.defaultBlockState()),
                    b.getX() + 0.5, b.getY() + 0.5, b.getZ() + 0.5, 6, 0.3, 0.3, 0.3, 0.1);
            }
        }
        // The sound plays and the mold is cleared even when no block was left, so releaseMold may
        // be called on any exit path.
        level.playSound(null, BlockPos.containing(mold.centre), SoundEvents.DECORATED_POT_SHATTER,
            SoundSource.HOSTILE, 1.5f, 0.6f);
        mold = null;
    }

    /** The player currently held in the mold, if any. */
    @Nullable
    public UUID moldVictim() {
        return mold == null ? null : mold.player;
    }

    /** Adds presses toward breaking the current mold. */
    public void pressMold(int presses) {
        if (mold != null) mold.presses += presses;
    }

    /**
     * Routes left clicks on smooth basalt to the molds of nearby smelters.
     */
    @EventBusSubscriber(modid = "elysiumcore")
    public static final class Molds {
        private Molds() {
        }

        @SubscribeEvent
        static void onHit(PlayerInteractEvent.LeftClickBlock event) {
            // The handler acts only for server players striking smooth basalt. It asks each
            // smelter within 40 blocks in turn and cancels the click for the first one that owns
            // the block.
            if (!(event.getLevel() instanceof ServerLevel level)) return;
            if (!(event.getEntity() instanceof ServerPlayer by)) return;
            if (!level.getBlockState(event.getPos()).is(Blocks.SMOOTH_BASALT)) return;
            for (Smelter s : level.getEntitiesOfClass(Smelter.class,
                    new AABB(event.getPos()).inflate(40.0))) {
                if (s.hitMold(level, event.getPos(), by)) {
                    event.setCanceled(true);
                    return;
                }
            }
        }
    }

    // ---------------------------------------------------------------- save

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only block positions are written, packed with BlockPos.asLong. The victim, the presses
        // and the timer are not kept.
        if (mold != null) {
            ListTag list = new ListTag();
            for (BlockPos b : mold.blocks) list.add(LongTag.valueOf(b.asLong()));
            tag.put("MoldBlocks", list);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // The queue is cleared first so that a second load does not add to old entries. It is
        // drained on the first fight tick after loading.
        moldLeftovers.clear();
        // Only entries written as LongTag are read. The
        // mold itself is not rebuilt; its blocks are only queued for removal.
        for (Tag t : tag.getList("MoldBlocks", Tag.TAG_LONG)) {
            moldLeftovers.add(BlockPos.of(((LongTag) t).getAsLong()));
        }
    }

    /**
     * Each move starts the same way: navigation stops, the state changes, the animation plays, and
     * the sound plays at pitch 0.8 to 1.0.
     */
    private void start(int state, String anim, SoundEvent sound) {
        getNavigation().stop();
        setState(state);
        triggerAnim("action", anim);
        sound(sound, 3.0f, 0.8f + random.nextFloat() * 0.2f);
    }

    // ---------------------------------------------------------------- pour

    private void pour(ServerLevel level, @Nullable LivingEntity target) {
        // The aim follows the target for the first 12 ticks and is then locked, giving players 12
        // ticks to step off the line before it lands at tick 24.
        if (stateTicks < 12 && target != null) {
            faceTarget(target);
            pourDir = target.position().subtract(position()).multiply(1, 0, 1).normalize();
        }
        // The line begins 2.5 blocks ahead of the boss and is 15 blocks long, switching to the
        // warning colour after tick 16.
        Vec3 start = position().add(pourDir.scale(2.5));
        if (stateTicks % 2 == 0) {
            line(level, start, pourDir, 15.0, stateTicks > 16 ? WARN : GLOW);
        }
        // On tick 24, pools are placed every 1.6 blocks from distance 0 to 14.4, ten in all. They
        // last 200 ticks from phase 1 onward and 160 before that, and the pour adds 5 heat.
        if (stateTicks == 24) {
            heat = Math.min(100.0f, heat + 5.0f);
            sound(Watchers.SMELTER_POUR.get(), 3.0f, 0.7f);
            // Molten pools along the line.
            for (double d = 0.0; d < 15.0; d += 1.6) {
                Vec3 c = start.add(pourDir.scale(d));
                HazardZones.add(level, HazardZones.Kind.MOLTEN, c, 1.4, MOLTEN_DAMAGE,
                    phase() >= 1 ? 200 : 160, this);
            }
        }
        if (stateTicks >= 34) {
            attackCooldown = phase() >= 1 ? 30 : 40;
            setState(FIGHT);
        }
    }

    private void stomp(ServerLevel level) {
        // The stomp centre is 1.5 blocks in front of the boss. Players within 5 blocks of it
        // horizontally and less than 2.5 blocks from the boss's height are hit on tick 18.
        Vec3 c = position().add(forward().scale(1.5));
        if (stateTicks < 18 && stateTicks % 2 == 0) {
            ring(level, c, 5.0, stateTicks > 13 ? WARN : GLOW);
        }
        if (stateTicks == 18) {
            heat = Math.min(100.0f, heat + 5.0f);
            sound(Watchers.SMELTER_STOMP.get(), 4.0f, 0.7f);
            level.sendParticles(ParticleTypes.EXPLOSION, c.x, c.y + 0.3, c.z, 4, 1.5, 0.1, 1.5, 0.0);
            for (ServerPlayer p : fighters(level)) {
                if (horizontal(p.position(), c) <= 5.0 && Math.abs(p.getY() - getY()) < 2.5) {
                    // Knockback points away from the stomp centre: 1.2 horizontally plus 0.8
                    // upward.
                    Vec3 away = p.position().subtract(c).multiply(1, 0, 1).normalize().scale(1.2);
                    hit(level, p, STOMP_DAMAGE, away.add(0, 0.8, 0));
                }
            }
        }
        if (stateTicks >= 30) {
            attackCooldown = 36;
            setState(FIGHT);
        }
    }

    private void summon(ServerLevel level) {
        // On tick 14 it tries to spawn two golems, each four blocks out at a random angle and
        // aimed at the boss's target. A golem that fails to create is skipped, not retried.
        if (stateTicks == 14) {
            for (int i = 0; i < 2; i++) {
                // Each golem appears at a random angle, four blocks out.
                SlagGolem golem = Watchers.SLAG_GOLEM.get().create(level);
                if (golem == null) continue;
                double a = random.nextDouble() * Math.PI * 2.0;
                golem.moveTo(getX() + Math.cos(a) * 4.0, getY(), getZ() + Math.sin(a) * 4.0,
                    random.nextFloat() * 360f, 0.0f);
                golem.setTarget(getTarget());
                level.addFreshEntity(golem);
                level.sendParticles(ParticleTypes.LAVA, golem.getX(), golem.getY() + 0.2, golem.getZ(),
                    12, 0.5, 0.1, 0.5, 0.0);
            }
        }
        if (stateTicks >= 24) setState(FIGHT);
    }

    private void radiation(ServerLevel level) {
        // Only called from phase 1 onward. It resets its own cooldown to 160 in phase 2 or 220 in
        // phase 1, then drops a radiation zone on at most two randomly shuffled fighters.
        cloudCooldown = phase() >= 2 ? 160 : 220;
        List<ServerPlayer> fighters = new ArrayList<>(fighters(level));
        Collections.shuffle(fighters);
        for (int i = 0; i < Math.min(2, fighters.size()); i++) {
            HazardZones.add(level, HazardZones.Kind.RADIATION, fighters.get(i).position(),
                3.0, 1.0f, 220, this);
        }
        sound(Watchers.SMELTER_HISS.get(), 2.0f, 0.6f);
    }

    private void flood(ServerLevel level) {
        // The floor is the home altitude, or the boss's own height without a home.
        BlockFloor floor = BlockFloor.of(home != null ? home.getY() : (int) getY());
        // The square root makes the telegraph points spread evenly over the 15-block disc instead
        // of bunching near the boss. They turn to the warning colour after tick 28.
        if (stateTicks < 40 && stateTicks % 4 == 0) {
            for (int i = 0; i < 40; i++) {
                double a = random.nextDouble() * Math.PI * 2.0;
                double r = Math.sqrt(random.nextDouble()) * 15.0;
                level.sendParticles(stateTicks > 28 ? WARN : GLOW,
                    getX() + Math.cos(a) * r, floor.y + 0.15, getZ() + Math.sin(a) * r,
                    1, 0.0, 0.0, 0.0, 0.0);
            }
        }
        if (stateTicks == 40) {
            sound(Watchers.SMELTER_FLOOD.get(), 4.0f, 0.8f);
            for (ServerPlayer p : fighters(level)) {
                // On tick 40, every fighter whose feet are less than 0.7 above the floor height
                // takes 9 damage and burns. There is no horizontal range check, so distance does
                // not protect a player, while height above the floor does.
                if (p.getY() - floor.y < 0.7) {
                    p.hurt(damageSources().mobAttack(this), 9.0f);
                    p.igniteForSeconds(4.0f);
                }
            }
            for (int i = 0; i < 160; i++) {
                double a = random.nextDouble() * Math.PI * 2.0;
                double r = Math.sqrt(random.nextDouble()) * 15.0;
                level.sendParticles(ParticleTypes.LAVA,
                    getX() + Math.cos(a) * r, floor.y + 0.1, getZ() + Math.sin(a) * r, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
        // The flood ends at tick 52 with a 30-tick attack cooldown.
        if (stateTicks >= 52) {
            attackCooldown = 30;
            setState(FIGHT);
        }
    }

    private record BlockFloor(int y) {
        static BlockFloor of(int heartY) {
            return new BlockFloor(heartY);
        }
    }

    // ------------------------------------------------------- housekeeping

    @Override
    protected void clearMinions(ServerLevel level) {
        // Resets the fight: the mold is broken without a victim, golems within 40 blocks are
        // discarded, and this boss's hazard zones, globs and heat are cleared.
        releaseMold(level, null);
        for (SlagGolem golem : level.getEntitiesOfClass(SlagGolem.class, getBoundingBox().inflate(40.0))) {
            golem.discard();
        }
        HazardZones.clear(level, this);
        globs.clear();
        heat = 0.0f;
    }

    @Override
    protected ParticleOptions deathParticle() {
        return ParticleTypes.LAVA;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return Watchers.SMELTER_ROAR.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        // Ambient roars are spaced about 60 ticks apart.
        return 60;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return Watchers.SMELTER_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return Watchers.SMELTER_DEATH.get();
    }

    @Override
    protected void onAwaken(ServerLevel level) {
        sound(Watchers.SMELTER_ROAR.get(), 4.0f, 0.6f);
    }
}
