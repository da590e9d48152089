/*
 * Runs a storm of floating block-display pieces around a boss, advanced one server tick at a time
 * by the caller. While the caller reports pulling, a piece appears every few ticks on a ring
 * around a home point, shakes briefly, flies toward a point above the owner, and then either joins
 * a spinning ring or shatters if the ring is full. When pulling stops, ringed pieces and pieces
 * still in flight are flung horizontally outward until they hit a fighter or a wall or go far
 * enough. Each Piece keeps its display's UUID; every tick that entity is looked up and moved to
 * the computed position, and clear shatters everything at once.
 */
package com.landetec.core.watcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A storm of scrap blocks around the Copper Shepherd:
 * <p>
 * RATTLE shakes a piece where it spawned, with a line marking its path · IN flies it
 * toward the Shepherd · ORBIT circles the Shepherd (capped; extra arrivals shatter),
 * with red rays marking where they will fly while closing · OUT flings them outward
 * once the pull ends.
 */
final class ScrapStorm {
    /**
     * Health taken from a fighter each time a flying piece connects in strike.
     */
    static final float SCRAP_DAMAGE = 5.0F;
    /**
     * Ticks a piece shakes before it starts flying in; guide lines turn red over the last few of
     * them.
     */
    static final int RATTLE = 10;
    /**
     * Ring capacity; a piece that arrives while this many are already orbiting shatters instead of
     * joining.
     */
    static final int MAX_ORBIT = 12;
    static final double SPAWN_RADIUS = 13.5;
    static final double ORBIT_RADIUS = 2.4;
    /**
     * Blocks moved per tick; a piece always moves at exactly this speed because its velocity is
     * recomputed toward the centre every tick.
     */
    static final double IN_SPEED = 0.7;
    /**
     * Also added to travelled each tick, so the 16-block limit in OUT is reached on the 19th tick
     * (19 × 0.85 = 16.15).
     */
    static final double OUT_SPEED = 0.85;
    /**
     * strike inflates each fighter's box by this minus 0.5, that is 0.6 blocks on every side.
     */
    static final double HIT_RADIUS = 1.1;

    private static final Block[] SCRAP = {
            Blocks.ANVIL, Blocks.IRON_BLOCK, Blocks.CHAIN, Blocks.IRON_BARS,
            Blocks.COPPER_GRATE, Blocks.WAXED_CUT_COPPER};

    private enum Stage {RATTLE, IN, ORBIT, OUT}

    /**
     * Server-side state for one scrap piece. The display entity is reached only through its UUID
     * and may vanish independently. pos is the logical position (the rattle jitter is not stored
     * into it), and slot is the piece's index on the orbit ring.
     */
    private static final class Piece {
        final UUID display;
        final BlockState block;
        Stage stage = Stage.RATTLE;
        Vec3 pos;
        Vec3 vel = Vec3.ZERO;
        int age;
        int slot;
        double travelled;

        Piece(final UUID display, final BlockState block, final Vec3 pos) {
            this.display = display;
            this.block = block;
            this.pos = pos;
        }
    }

    private final List<Piece> pieces = new ArrayList<>();
    /**
     * Counts down only on ticks that may spawn; it starts at zero, so the first such tick spawns
     * at once.
     */
    private int spawnTimer;
    private boolean raysShown;
    /**
     * Orbit phase in radians; frozen while closing so the red rays stay aligned with where pieces
     * will be flung.
     */
    private double spin;

    /** One server tick. {@code pulling}: still drawing in. {@code flipSoon}: closing. */
    void tick(final ServerLevel level, final CopperShepherd owner, final BlockPos home,
              final boolean pulling, final boolean flipSoon) {
        // Target point 1.4 blocks above the owner's feet; pieces fly to it, circle it, and are
        // flung away from it.
        Vec3 centre = owner.position().add(0, 1.4, 0);

        // spawn around home while pulling, faster once oxidised
        if (pulling && !flipSoon && --spawnTimer <= 0) {
            // One piece every 10 ticks once oxidised, otherwise every 14.
            spawnTimer = owner.oxidised() ? 10 : 14;
            spawn(level, owner, Vec3.atBottomCenterOf(home));
        }

        // show the would-flip rays while closing; fling the orbit once the pull ends
        if (pulling && flipSoon && !raysShown) {
            raysShown = true;
        }
        if (pulling && flipSoon) {
            for (Piece p : pieces) {
                if (p.stage != Stage.ORBIT) continue;
                // Horizontal direction from centre to piece, which is the same vector the fling
                // below normalises, so each ray previews that piece's exact path.
                Vec3 out = p.pos.subtract(centre).multiply(1, 0, 1);
                // Skips a piece sitting directly on the centre axis, where no direction can be
                // drawn.
                if (out.lengthSqr() < 1.0e-4) continue;
                Decals.line(level, owner, "ray" + p.display,
                        new Vec3(p.pos.x, owner.getY(), p.pos.z), out,
                        14, 1.2, Decals.Tint.RED, 4);
            }
        }
        // Fires once, on the first tick after pulling ends following a closing phase.
        if (!pulling && raysShown) {
            raysShown = false;
            boolean any = false;
            for (Piece p : pieces) {
                if (p.stage != Stage.ORBIT) continue;
                Vec3 out = p.pos.subtract(centre).multiply(1, 0, 1);
                // A piece exactly over the centre falls back to +X so normalize never sees a zero
                // vector.
                p.vel = (out.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : out.normalize()).scale(OUT_SPEED);
                p.stage = Stage.OUT;
                p.travelled = 0;
                any = true;
            }
            if (any) {
                level.playSound(null, owner.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 2.5f, 0.6f);
            }
        }

        // count the pieces already orbiting
        int orbiting = (int) pieces.stream().filter(p -> p.stage == Stage.ORBIT).count();
        if (!pulling || !flipSoon) spin += 0.08;

        Iterator<Piece> it = pieces.iterator();
        while (it.hasNext()) {
            Piece p = it.next();
            // age drives both the rattle colour switch and the RATTLE-to-IN transition.
            p.age++;
            Entity e = level.getEntity(p.display);
            // The display was removed elsewhere, so the piece is forgotten without a shatter
            // effect.
            if (e == null) {
                it.remove();
                continue;
            }
            switch (p.stage) {
                case RATTLE -> {
                    Vec3 way = centre.subtract(p.pos);
                    Decals.line(level, owner, "way" + p.display,
                            new Vec3(p.pos.x, owner.getY(), p.pos.z), way,
                            way.multiply(1, 0, 1).length(), 1.0,
                            p.age > RATTLE - 4 ? Decals.Tint.RED : Decals.Tint.GOLD, 3);
                    // Jitter of up to ±0.075 blocks on x and z is applied to the entity only;
                    // p.pos stays put, so the shake never drifts.
                    e.setPos(p.pos.x + (level.random.nextDouble() - 0.5) * 0.15,
                            p.pos.y, p.pos.z + (level.random.nextDouble() - 0.5) * 0.15);
                    if (p.age % 3 == 0) {
                        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.pos.x, p.pos.y + 0.3, p.pos.z,
                                3, 0.2, 0.2, 0.2, 0.05);
                    }
                    if (p.age >= RATTLE) {
                        p.stage = Stage.IN;
                        level.playSound(null, BlockPos.containing(p.pos),
                                SoundEvents.CHAIN_BREAK, SoundSource.HOSTILE, 1.2f, 0.7f);
                    }
                }
                case IN -> {
                    Vec3 to = centre.subtract(p.pos);
                    if (!pulling) {
                        // pull ended mid-flight — send it back the way it came
                        Vec3 back = to.multiply(-1, 0, -1);
                        // Reverses the horizontal approach direction so the piece retreats
                        // outward, keeping its current height.
                        p.vel = (back.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : back.normalize()).scale(OUT_SPEED);
                        p.stage = Stage.OUT;
                        p.travelled = 0;
                        break;
                    }
                    // Within 1.8 blocks counts as arrived; at 0.7 per tick a piece cannot step
                    // past the centre before this check catches it.
                    if (to.length() <= 1.8) {
                        // arrived — orbit if there's room, otherwise it shatters
                        if (orbiting >= MAX_ORBIT) {
                            shatter(level, p);
                            it.remove();
                        } else {
                            p.stage = Stage.ORBIT;
                            // Slots are handed out in arrival order, 0 upward.
                            p.slot = orbiting++;
                        }
                        break;
                    }
                    p.vel = to.normalize().scale(IN_SPEED);
                    p.pos = p.pos.add(p.vel);
                    e.setPos(p.pos);
                    level.sendParticles(ParticleTypes.CRIT, p.pos.x, p.pos.y + 0.3, p.pos.z, 1, 0.1, 0.1, 0.1, 0);
                    if (strike(level, owner, p)) {
                        shatter(level, p);
                        it.remove();
                    }
                }
                case ORBIT -> {
                    // Slots are spread evenly over the ring; for example with 4 orbiting, slot 1
                    // sits at spin + π/2. The max(1, …) guards against division by zero.
                    double a = spin + Math.PI * 2 * p.slot / Math.max(1, Math.min(MAX_ORBIT, orbiting));
                    // Radius 2.4 around the centre, bobbing between 0.3 and 0.9 blocks above it at
                    // twice the angular rate.
                    p.pos = centre.add(Math.cos(a) * ORBIT_RADIUS, 0.6 + 0.3 * Math.sin(a * 2),
                            Math.sin(a) * ORBIT_RADIUS);
                    e.setPos(p.pos);
                }
                case OUT -> {
                    p.pos = p.pos.add(p.vel);
                    p.travelled += OUT_SPEED;
                    e.setPos(p.pos);
                    level.sendParticles(ParticleTypes.CRIT, p.pos.x, p.pos.y + 0.3, p.pos.z, 1, 0.1, 0.1, 0.1, 0);
                    // Probes the block one step ahead, so a piece shatters before entering
                    // anything with a collision shape.
                    boolean wall = !level.getBlockState(BlockPos.containing(p.pos.add(p.vel)))
                            .getCollisionShape(level, BlockPos.containing(p.pos.add(p.vel))).isEmpty();
                    if (strike(level, owner, p) || wall || p.travelled > 16) {
                        shatter(level, p);
                        it.remove();
                    }
                }
            }
        }
    }

    /** Hits the first fighter the piece touches. True when it connected. */
    private boolean strike(final ServerLevel level, final CopperShepherd owner, final Piece p) {
        for (ServerPlayer pl : owner.fighters(level)) {
            // Tests a point 0.3 above the piece, matching where its particles are drawn.
            if (pl.getBoundingBox().inflate(HIT_RADIUS - 0.5).contains(p.pos.add(0, 0.3, 0))) {
                pl.hurt(owner.damageSources().mobAttack(owner), SCRAP_DAMAGE);
                Vec3 push = p.vel.multiply(1, 0, 1);
                // Knockback follows the piece's horizontal travel, scaled to 0.9; a near-zero
                // velocity leaves the push almost entirely vertical.
                if (push.lengthSqr() > 1.0e-4) push = push.normalize().scale(0.9);
                pl.push(push.x, 0.35, push.z);
                // Flags the player so the server sends the new velocity to their client.
                pl.hurtMarked = true;
                return true;
            }
        }
        return false;
    }

    /** Spawns one piece at a random point on a ring around home. */
    private void spawn(final ServerLevel level, final CopperShepherd owner, final Vec3 home) {
        double a = level.random.nextDouble() * Math.PI * 2;
        // Lands 13.5 blocks from home at a random angle, between 1.0 and 2.2 blocks above its
        // base.
        Vec3 at = home.add(Math.cos(a) * SPAWN_RADIUS, 1.0 + level.random.nextDouble() * 1.2,
                Math.sin(a) * SPAWN_RADIUS);
        // step inward while the spot is inside a solid block
        Vec3 in = home.subtract(at).multiply(1, 0, 1).normalize();
        // Moves at most 8 one-block steps toward home; if still inside a solid block after that,
        // the piece spawns there anyway.
        for (int i = 0; i < 8 && !level.getBlockState(BlockPos.containing(at))
                .getCollisionShape(level, BlockPos.containing(at)).isEmpty(); i++) {
            at = at.add(in);
        }
        BlockState block = SCRAP[level.random.nextInt(SCRAP.length)].defaultBlockState();
        Display.BlockDisplay d = display(level, block, at);
        // When no display could be created, the spawn is silently skipped.
        if (d != null) {
            pieces.add(new Piece(d.getUUID(), block, at));
        }
    }

    /**
     * Builds a block display by round-tripping its NBT, so block_state and transformation can be
     * set through tag keys; returns null only if the entity type cannot create one.
     */
    @Nullable
    private static Display.BlockDisplay display(final ServerLevel level, final BlockState block, final Vec3 at) {
        Display.BlockDisplay d = EntityType.BLOCK_DISPLAY.create(level);
        if (d == null) return null;
        CompoundTag tag = new CompoundTag();
        d.saveWithoutId(tag);
        CompoundTag state = new CompoundTag();
        state.putString("Name", BuiltInRegistries.BLOCK.getKey(block.getBlock()).toString());
        tag.put("block_state", state);
        // Renders the block at 0.7 scale, shifted by half its size so the model is centred on the
        // entity position.
        float s = 0.7f;
        double ax = level.random.nextDouble() * Math.PI, ay = level.random.nextDouble() * Math.PI;
        CompoundTag tf = new CompoundTag();
        tf.put("translation", floats(-s / 2, -s / 2, -s / 2));
        // Quaternions written as (x, y, z, w) from half-angles: a random tilt about X on the left
        // and a random turn about Y on the right, each under half a turn.
        tf.put("left_rotation", floats((float) Math.sin(ax / 2), 0, 0, (float) Math.cos(ax / 2)));
        tf.put("scale", floats(s, s, s));
        tf.put("right_rotation", floats(0, (float) Math.sin(ay / 2), 0, (float) Math.cos(ay / 2)));
        tag.put("transformation", tf);
        // Lets the client interpolate position changes over 2 ticks, smoothing the per-tick setPos
        // moves.
        tag.putInt("teleport_duration", 2);
        tag.putFloat("view_range", 2.5f);
        d.load(tag);
        d.moveTo(at.x, at.y, at.z, 0, 0);
        // Marks the entity with the shared decal tag alongside the guide-line entities.
        d.addTag(Decals.TAG);
        level.addFreshEntity(d);
        return d;
    }

    private static ListTag floats(final float... v) {
        ListTag list = new ListTag();
        for (float f : v) list.add(FloatTag.valueOf(f));
        return list;
    }

    /**
     * Removes the display if it still exists and plays the break effect at the piece's last
     * logical position; callers must drop the piece from the list themselves.
     */
    private static void shatter(final ServerLevel level, final Piece p) {
        Entity e = level.getEntity(p.display);
        if (e != null) e.discard();
        level.sendParticles(new net.minecraft.core.particles.BlockParticleOption(
                        ParticleTypes.BLOCK, p.block), p.pos.x, p.pos.y + 0.3, p.pos.z,
                14, 0.25, 0.25, 0.25, 0.1);
        level.playSound(null, BlockPos.containing(p.pos), SoundEvents.CHAIN_BREAK,
                SoundSource.HOSTILE, 1.0f, 1.2f);
    }

    /** Clears the whole storm. */
    void clear(final ServerLevel level) {
        for (Piece p : pieces) {
            shatter(level, p);
        }
        // Emptied after the loop because shatter does not touch the list.
        pieces.clear();
        // Resets the closing flag so the next storm does not start with an immediate fling.
        raysShown = false;
    }

    int count() {
        return pieces.size();
    }

    /**
     * Recounts on every call rather than caching the value from tick.
     */
    int orbiting() {
        return (int) pieces.stream().filter(p -> p.stage == Stage.ORBIT).count();
    }
}
