/*
 * Runs timed mob raids against a player, from validation through spawning to a win or a retreat.
 * start checks the player, picks a portal spot with findPortal, fills a spawn queue sized by age
 * and party, then registers the raid in the shared static RAIDS list with a boss bar. The
 * post-tick handler then drives each raid: it drains the queue one mob at a time, pushes raiders
 * out of monument wards, and refreshes who sees the bar. It ends the raid when nothing is left or
 * the time runs out. The damage handler, the stop command and the server-stopping handler read or
 * change the same RAIDS list.
 */
package com.landetec.core.boss;

import com.landetec.core.monument.MonumentWard;
import com.landetec.core.watcher.Clockmaker;
import com.landetec.core.watcher.LairIndex;
import com.landetec.core.watcher.WatcherBoss;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Raids - a portal opens near a player and releases the age's guardian
 * echoes plus minions.
 * <ul>
 *   <li>the pack grows with the players near the target (+2 per extra
 *       player);</li>
 *   <li>raiders are persistent and kept out of monument wards;</li>
 *   <li>a <b>boss bar</b> shows the raid's progress to everyone near
 *       the portal.</li>
 * </ul>
 * Raiders still alive after three minutes retreat and are removed.
 */
@EventBusSubscriber(modid = "elysiumcore")
public final class CoreRaids {

    /**
     * Added to every spawned raider; inBossFight skips tagged mobs so raid echoes never block a
     * raid, and onDamage uses it to recognise raider attackers.
     */
    public static final String RAID_TAG = "elysium_raid";

    /** Guardian echoes and minions per age. */
    private static final int[] ECHOES  = {0, 1, 1, 2, 2, 3};
    /**
     * Both tables are indexed by age after start clamps it to 1..5, so index 0 is never read; e.g.
     * age 3 with three players gives 2 echoes and 8 + 2*2 = 12 minions.
     */
    private static final int[] MINIONS = {0, 5, 6, 8, 9, 11};

    /** Extra minions added per player beyond the first. */
    private static final int EXTRA_PER_PLAYER = 2;

    /**
     * 3600 ticks; the stop command sets a raid's ticks to this value so the timeout branch in tick
     * fires on the next tick.
     */
    private static final int RAID_TICKS = 20 * 180;
    /**
     * One queued mob per 6 ticks, at ticks 6, 12, 18 and so on; a queue of 14 drains by tick 84.
     */
    private static final int SPAWN_EVERY = 6;

    /** Players within this of the target count toward the party. */
    private static final double PARTY_RADIUS = 32.0;
    /** Raids are refused within this of a boss fight. */
    private static final double BOSS_RADIUS = 64.0;

    /**
     * Every active raid, added by start and removed only by onTick (through its iterator) or
     * onStopping.
     */
    private static final List<Raid> RAIDS = new ArrayList<>();

    private CoreRaids() {}

    /**
     * Per-raid state, mutated only by tick, spawnNext and onDamage after construction.
     */
    private static final class Raid {
        final ServerLevel level;
        final UUID target;
        final Vec3 portal;
        final int age;
        /**
         * Consumed from the front: echoes first, then minions, then any age-specific extras.
         */
        final List<EntityType<? extends Mob>> queue = new ArrayList<>();
        /**
         * UUIDs of every mob spawned so far; entries are never removed, so dead or missing mobs
         * are simply not counted as alive.
         */
        final List<UUID> raiders = new ArrayList<>();
        /** Players who took damage from a raider. */
        final Set<UUID> hurt = new HashSet<>();
        /**
         * Membership is set by start, then by distance every 20 ticks, and cleared when the raid
         * ends.
         */
        final ServerBossEvent bar;
        /**
         * Queue size at start, the fixed denominator for bar progress.
         */
        int total;
        /**
         * Raid age in server ticks, incremented at the top of tick.
         */
        int ticks;

        Raid(ServerLevel level, ServerPlayer target, Vec3 portal, int age) {
            this.level = level;
            this.target = target.getUUID();
            this.portal = portal;
            this.age = age;
            this.bar = new ServerBossEvent(
                    Component.translatable("elysiumcore.raid.bar",
                            Component.translatable("elysiumcore.phase." + age)),
                    BossEvent.BossBarColor.PURPLE,
                    BossEvent.BossBarOverlay.NOTCHED_10);
        }
    }

    /**
     * Linear scan by target UUID; start uses it to refuse a second raid on the same player.
     */
    public static boolean hasRaid(ServerPlayer player) {
        return RAIDS.stream().anyMatch(r -> r.target.equals(player.getUUID()));
    }

    /** Start a raid; false if it cannot (arena, busy player, boss near,
     *  or no ground found). */
    public static boolean start(ServerPlayer player, int age) {
        if (!(player.level() instanceof ServerLevel level)) {
            return false;
        }
        // These refusals come before the portal search, so a refused raid never touches the random
        // source or chunk checks.
        if (ElysiumArena.isArena(level) || hasRaid(player) || inBossFight(level, player)) {
            return false;
        }
        // Out-of-range ages are pulled in, e.g. 7 becomes 5 and 0 becomes 1, because start is
        // public and the command's 1..5 limit is not the only caller.
        age = Mth.clamp(age, 1, 5);
        // Returns null when all 24 placement attempts fail, which makes start return false.
        Vec3 portal = findPortal(level, player);
        if (portal == null) {
            return false;
        }

        Raid raid = new Raid(level, player, portal, age);

        // scale the pack for the group actually present
        int party = (int) level.players().stream()
                .filter(p -> !p.isSpectator() && !p.isCreative()
                        && p.distanceToSqr(player) < PARTY_RADIUS * PARTY_RADIUS)
                .count();
        // The target counts toward party unless creative or spectator; max keeps a zero party from
        // subtracting. Example: age 1 with four players gives 5 + 2*3 = 11 minions.
        int minions = MINIONS[age] + EXTRA_PER_PLAYER * Math.max(0, party - 1);

        RandomSource random = level.getRandom();
        for (int i = 0; i < ECHOES[age]; i++) {
            raid.queue.add(ModEntities.GUARDIAN.get());
        }
        for (int i = 0; i < minions; i++) {
            // Each minion is an even coin flip between zombie and skeleton.
            raid.queue.add(random.nextBoolean() ? ModEntities.CORE_ZOMBIE.get() : ModEntities.CORE_SKELETON.get());
        }
        // Ages 2 and 4 add two extra mobs each, and these also count toward total.
        if (age == 2) {
            for (int i = 0; i < 2; i++) {
                raid.queue.add(ModEntities.STEAM_IMP.get());
            }
        }
        if (age == 4) {
            for (int i = 0; i < 2; i++) {
                raid.queue.add(ModEntities.COMBAT_DRONE.get());
            }
        }
        // Fixed now so progress falls from 1 towards 0 as the queue drains and raiders die.
        raid.total = raid.queue.size();

        RAIDS.add(raid);
        level.playSound(null, portal.x, portal.y, portal.z, ModSounds.AWAKEN.get(),
                SoundSource.HOSTILE, 4.0F, 1.2F);
        BossVfx.spawn(level, BossVfx.Kind.PORTAL, portal.add(0, 0.6, 0), 2.6F, 60);
        for (ServerPlayer p : level.players()) {
            // The 96-block radius is the raid's single notion of "near the portal": bar, messages,
            // defenders and hurt tracking all use it, compared squared to avoid a square root.
            if (p.distanceToSqr(portal) < 96.0 * 96.0) {
                p.displayClientMessage(Component.translatable("elysiumcore.raid.start")
                        .withStyle(ChatFormatting.LIGHT_PURPLE), true);
                // Initial viewers only; tick re-evaluates membership every 20 ticks.
                raid.bar.addPlayer(p);
            }
        }
        return true;
    }

    /** True if the player is in a watcher lair or near a living boss that
     *  is not itself a raider. */
    static boolean inBossFight(ServerLevel level, ServerPlayer player) {
        // Lair membership is checked first and short-circuits the entity search.
        if (LairIndex.contains(level, player.blockPosition())) {
            return true;
        }
        // The inflated box is a cube reaching 64 blocks along each axis, not a sphere; a living
        // untagged entity counts as a boss if its type is in the bosses tag or it is one of the
        // three listed classes.
        return !level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(BOSS_RADIUS),
                e -> e.isAlive()
                        && !e.getTags().contains(RAID_TAG)
                        && (e.getType().is(Tags.EntityTypes.BOSSES)
                        || e instanceof WatcherBoss
                        || e instanceof Clockmaker
                        || e instanceof ElysiumGuardian))
                .isEmpty();
    }

    private static Vec3 findPortal(ServerLevel level, ServerPlayer player) {
        RandomSource random = level.getRandom();
        MonumentWard.Ward ward = MonumentWard.at(level, player.position());
        // Up to 24 random tries; without a ward each sits 16 to 20 blocks from the player at a
        // random bearing.
        for (int attempt = 0; attempt < 24; attempt++) {
            double a = random.nextDouble() * Math.PI * 2;
            double d = 16 + random.nextDouble() * 4;
            double ox = player.getX();
            double oz = player.getZ();
            // Under a ward the origin moves to the ward centre, the bearing is the player's own
            // bearing from it plus or minus 0.4 radians, and the distance is radius + 3 to radius
            // + 6; a radius of 20 gives 23 to 26 blocks.
            if (ward != null) {
                // inside a monument ward: open the portal just outside its
                // edge, on the player's side
                double base = Math.atan2(player.getZ() - ward.centre().z,
                        player.getX() - ward.centre().x);
                a = base + (random.nextDouble() - 0.5) * 0.8;
                d = ward.radius() + 3 + random.nextDouble() * 3;
                ox = ward.centre().x;
                oz = ward.centre().z;
            }
            int x = Mth.floor(ox + Math.cos(a) * d);
            int z = Mth.floor(oz + Math.sin(a) * d);
            // Columns under any ward or in unloaded chunks are skipped, so the search never loads
            // chunks or lands inside protection.
            if (MonumentWard.covers(level, new Vec3(x + 0.5, player.getY(), z + 0.5))
                    || !level.hasChunkAt(new BlockPos(x, 0, z))) {
                continue;
            }
            // look near the player's height first, then fall back to the surface
            for (int dy = 4; dy >= -6; dy--) {
                // Scans from 4 above to 6 below the player's Y, top down, so the highest standable
                // block in that window wins.
                BlockPos pos = BlockPos.containing(x, player.getY() + dy, z);
                if (standable(level, pos)) {
                    return Vec3.atBottomCenterOf(pos);
                }
            }
            // Fallback to the surface column, taken only when the height window found nothing.
            BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    new BlockPos(x, 0, z));
            // the surface only counts near the player's height, unless under a ward
            if ((ward != null || Math.abs(top.getY() - player.getY()) < 12)
                    && standable(level, top)) {
                return Vec3.atBottomCenterOf(top);
            }
        }
        return null;
    }

    /**
     * A spot is standable when the block below has a sturdy top face, the feet and head blocks
     * have no collision, and the feet block holds no fluid.
     */
    private static boolean standable(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)
                && level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
                && level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty()
                && level.getFluidState(pos).isEmpty();
    }

    @SubscribeEvent
    static void onTick(ServerTickEvent.Post event) {
        // Removal goes through the iterator so ending a raid mid-loop doesn't break the iteration;
        // the bar is emptied first so clients stop showing it.
        Iterator<Raid> it = RAIDS.iterator();
        while (it.hasNext()) {
            Raid raid = it.next();
            if (tick(event.getServer(), raid)) {
                raid.bar.removeAllPlayers();
                it.remove();
            }
        }
    }

    /** @return true when the raid is over */
    private static boolean tick(MinecraftServer server, Raid raid) {
        // Incremented before the modulo checks, so the first spawn happens on tick 6, not tick 0.
        raid.ticks++;
        ServerLevel level = raid.level;
        // Null while the target is offline; spawnNext then leaves new mobs without a target.
        ServerPlayer target = server.getPlayerList().getPlayer(raid.target);

        if (!raid.queue.isEmpty() && raid.ticks % SPAWN_EVERY == 0) {
            spawnNext(raid, target);
        }
        if (raid.ticks % 4 == 0) {
            keepOutOfWards(raid);
        }
        // Once per second: refresh the portal effect while mobs are still queued and re-sync bar
        // viewers by distance.
        if (raid.ticks % 20 == 0) {
            if (!raid.queue.isEmpty()) {
                BossVfx.spawn(level, BossVfx.Kind.PORTAL, raid.portal.add(0, 0.6, 0), 2.6F, 22);
            }
            // the bar follows whoever is at the portal right now
            for (ServerPlayer p : level.players()) {
                if (p.distanceToSqr(raid.portal) < 96.0 * 96.0) {
                    raid.bar.addPlayer(p);
                } else {
                    raid.bar.removePlayer(p);
                }
            }
        }

        // A raider that cannot be found in the level or is dead does not count as alive.
        int alive = 0;
        for (UUID id : raid.raiders) {
            if (level.getEntity(id) instanceof Mob m && m.isAlive()) {
                alive++;
            }
        }
        // Queued mobs count as remaining, so a raid cannot be won before everything has spawned;
        // e.g. total 14 with 3 queued and 4 alive shows 7/14 = 0.5.
        int remaining = alive + raid.queue.size();
        raid.bar.setProgress(raid.total == 0 ? 0f : (float) remaining / raid.total);

        // Won only when the queue is empty and no tracked raider is alive.
        if (remaining == 0) {
            // Defenders exclude spectators but, unlike the party count, include creative players.
            List<ServerPlayer> defenders = level.players().stream()
                    .filter(p -> !p.isSpectator()
                            && p.distanceToSqr(raid.portal) < 96.0 * 96.0)
                    .toList();
            Feats.raidWon(defenders, defenders.size(), raid.age, raid.hurt);
            for (ServerPlayer p : level.players()) {
                if (p.distanceToSqr(raid.portal) < 96.0 * 96.0) {
                    p.displayClientMessage(Component.translatable("elysiumcore.raid.won")
                            .withStyle(ChatFormatting.GOLD), true);
                    level.playSound(null, p.getX(), p.getY(), p.getZ(),
                            SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 0.8F, 1.2F);
                }
            }
            return true;
        }
        // Checked after the win test, so clearing the raid on its last tick still counts as a win.
        if (raid.ticks >= RAID_TICKS) {
            for (UUID id : raid.raiders) {
                Entity e = level.getEntity(id);
                if (e != null && e.isAlive()) {
                    level.sendParticles(ParticleTypes.REVERSE_PORTAL, e.getX(), e.getY() + 1, e.getZ(), 20, 0.4, 0.8, 0.4, 0.05);
                    // Survivors are discarded, not killed, so they leave no death effects.
                    e.discard();
                }
            }
            for (ServerPlayer p : level.players()) {
                if (p.distanceToSqr(raid.portal) < 96.0 * 96.0) {
                    p.displayClientMessage(Component.translatable("elysiumcore.raid.retreat")
                            .withStyle(ChatFormatting.GRAY), true);
                }
            }
            return true;
        }
        return false;
    }

    /** Pushes every living raider of the raid back out of monument wards. */
    private static void keepOutOfWards(Raid raid) {
        for (UUID id : raid.raiders) {
            if (raid.level.getEntity(id) instanceof Mob mob && mob.isAlive()) {
                keepOut(raid.level, mob);
            }
        }
    }

    /** Push a mob out of any monument ward it is inside. @return true if pushed. */
    public static boolean keepOut(ServerLevel level, Mob mob) {
        // Public so other mob code can reuse the same ward push.
        MonumentWard.Ward ward = MonumentWard.at(level, mob.position());
        if (ward == null) {
            return false;
        }
        // Horizontal direction from the ward centre; Y is zeroed so pushes never go up or down.
        Vec3 out = mob.position().subtract(ward.centre()).multiply(1, 0, 1);
        double d = out.length();
        // A mob within 0.001 blocks of the centre is pushed along +X, avoiding division by zero.
        out = d < 1.0E-3 ? new Vec3(1, 0, 0) : out.scale(1 / d);
        // More than 1.5 blocks inside the edge means teleport, otherwise knockback; with radius
        // 20, d = 10 teleports and d = 19 gets knocked back.
        if (ward.radius() - d > 1.5) {
            // well inside: teleport it just beyond the ward's edge
            Vec3 edge = ward.centre().add(out.scale(ward.radius() + 5));
            Vec3 at = SpawnSpots.find(level, mob, new Vec3(edge.x, mob.getY(), edge.z), 0, 3);
            if (at == null) {
                // If no free spot is found near the target point, the mob goes to the surface at
                // the edge point.
                at = Vec3.atBottomCenterOf(level.getHeightmapPos(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.containing(edge)));
            }
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, mob.getX(), mob.getY() + 1, mob.getZ(), 20, 0.4, 0.8, 0.4, 0.05);
            mob.teleportTo(at.x, at.y, at.z);
        } else {
            // near the edge: knock it back out
            mob.setDeltaMovement(out.x * 0.9, 0.35, out.z * 0.9);
            // Marks the velocity change so it is sent to clients.
            mob.hurtMarked = true;
        }
        // The effects play where the push direction crosses the ward edge, at the mob's height.
        Vec3 flash = ward.centre().add(out.scale(ward.radius()));
        level.sendParticles(ParticleTypes.END_ROD, flash.x, mob.getY() + 1, flash.z,
                12, 0.1, 0.8, 0.6, 0.02);
        level.playSound(null, flash.x, mob.getY(), flash.z,
                SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.HOSTILE, 1.2F, 0.7F);
        return true;
    }

    private static void spawnNext(Raid raid, ServerPlayer target) {
        // The type is taken off the queue before creation, so a failed create simply skips it.
        EntityType<? extends Mob> type = raid.queue.remove(0);
        ServerLevel level = raid.level;
        Mob mob = type.create(level);
        if (mob == null) {
            return;
        }
        RandomSource random = level.getRandom();
        if (mob instanceof ElysiumGuardian echo) {
            // Echoes are configured for the raid's age before placement.
            echo.makeRaidEcho(raid.age);
        }
        // find free room near the portal, else use the portal itself
        Vec3 at = SpawnSpots.find(level, mob, raid.portal, 0, 3);
        if (at == null) {
            at = raid.portal;
        }
        mob.moveTo(at.x, at.y, at.z, random.nextFloat() * 360, 0);
        // Guardians skip finalizeSpawn; other mobs get difficulty-based setup as an EVENT spawn.
        if (!(mob instanceof ElysiumGuardian)) {
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()),
                    MobSpawnType.EVENT, null);
        }
        mob.addTag(RAID_TAG);
        // Tagged for identification and made persistent so raiders don't despawn mid-raid.
        mob.setPersistenceRequired();
        // Aggro goes straight to the target only if they are online, in this level, and neither
        // creative nor spectator.
        if (target != null && target.level() == level
                && !target.isCreative() && !target.isSpectator()) {
            mob.setTarget(target);
        }
        level.addFreshEntity(mob);
        // The UUID is recorded after the entity joins the level, so tick can count it from the
        // next tick on.
        raid.raiders.add(mob.getUUID());
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, at.x, at.y + 1, at.z, 25, 0.4, 0.8, 0.4, 0.1);
        level.playSound(null, at.x, at.y, at.z, ModSounds.BLINK.get(),
                SoundSource.HOSTILE, 1.2F, 0.8F + random.nextFloat() * 0.4F);
    }

    /** Records players near a raid who take damage from a raider. */
    @SubscribeEvent
    static void onDamage(LivingDamageEvent.Post event) {
        // Only players who actually lose health are considered.
        if (!(event.getEntity() instanceof ServerPlayer p) || event.getNewDamage() <= 0.0F) {
            return;
        }
        var source = event.getSource();
        Entity attacker = Feats.attacker(source.getDirectEntity(), source.getEntity());
        // Damage counts only when the resolved attacker carries the raid tag.
        if (attacker == null || !attacker.getTags().contains(RAID_TAG)) {
            return;
        }
        for (Raid raid : RAIDS) {
            // A player near several portals is recorded in every one of those raids.
            if (raid.level == p.level() && p.distanceToSqr(raid.portal) < 96.0 * 96.0) {
                raid.hurt.add(p.getUUID());
            }
        }
    }

    @SubscribeEvent
    static void onStopping(ServerStoppingEvent event) {
        // RAIDS is static, so it is emptied here; a later server in the same process would
        // otherwise inherit raids tied to old levels.
        RAIDS.forEach(r -> r.bar.removeAllPlayers());
        RAIDS.clear();
    }

    // ---------------------------------------------------------------------
    // /elysiumcore raid start <player> [age] | /elysiumcore raid stop
    // ---------------------------------------------------------------------
    @SubscribeEvent
    static void onCommands(RegisterCommandsEvent event) {
        // Requires permission level 2; start defaults age to 1 when omitted, and the optional
        // argument is limited to 1..5.
        event.getDispatcher().register(Commands.literal("elysiumcore")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("raid")
                        .then(Commands.literal("start")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> run(ctx.getSource(),
                                                EntityArgument.getPlayer(ctx, "player"), 1))
                                        .then(Commands.argument("age", IntegerArgumentType.integer(1, 5))
                                                .executes(ctx -> run(ctx.getSource(),
                                                        EntityArgument.getPlayer(ctx, "player"),
                                                        IntegerArgumentType.getInteger(ctx, "age"))))))
                        .then(Commands.literal("stop").executes(ctx -> {
                            // Counted now; the raids only end on the next tick, as a win if
                            // already cleared, otherwise as a retreat.
                            int n = RAIDS.size();
                            for (Raid r : RAIDS) {
                                r.ticks = RAID_TICKS; // wind down on next tick
                            }
                            ctx.getSource().sendSuccess(
                                    () -> Component.literal("Ending " + n + " raid(s)"), true);
                            return n;
                        }))));
    }

    /**
     * Returns 1 or 0 as the command result, with feedback sent to the command source either way.
     */
    private static int run(CommandSourceStack source, ServerPlayer player, int age) {
        boolean ok = start(player, age);
        if (ok) {
            source.sendSuccess(() -> Component.literal(
                    "Raid (age " + age + ") on " + player.getName().getString()), true);
        } else {
            source.sendFailure(Component.literal("No raid: arena, an active raid, or no ground nearby"));
        }
        return ok ? 1 : 0;
    }
}
