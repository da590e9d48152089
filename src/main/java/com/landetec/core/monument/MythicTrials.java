package com.landetec.core.monument;

import com.landetec.core.ElysiumCore;
import com.landetec.core.boss.ConductorCrystal;
import com.landetec.core.boss.ElysiumGuardian;
import com.landetec.core.boss.ModEntities;
import com.landetec.core.synth.SynthesisKnowledge;
import com.landetec.core.watcher.LairHeart;
import com.landetec.core.watcher.LairIndex;
import com.landetec.core.watcher.TowerHeart;
import com.landetec.core.watcher.Watchers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Mythic Trials.
 *
 * A mythic key opens the lair: a copy of the boss's home built fresh from its
 * structure template, the boss inside, with the key level's affixes layered
 * on top. The group shares three lives.
 *
 * Death here does not end the run: one of the three lives burns, the player
 * is healed and put back at the trial entrance, and whoever is left keeps going.
 * The run fails when all three lives are gone, the run timer runs out,
 * or the whole group leaves the hall. Killing the boss pays essence and
 * raises the team's best level if it is a new record.
 */
@EventBusSubscriber(modid = "elysiumcore")
public final class MythicTrials {

    private MythicTrials() {}

    /** Entity tag: mobs of this trial. */
    public static final String TAG = "elysium_mythic";

    private static final ResourceLocation HEALTH_ID = ResourceLocation.fromNamespaceAndPath("elysiumcore", "mythic_health");
    private static final ResourceLocation SPEED_ID = ResourceLocation.fromNamespaceAndPath("elysiumcore", "mythic_haste");

    /** Trophy item per age, rolled on a win. */
    private static final String[] TROPHY = {null, "aurel_watch", "mara_valve", "galvan_magnet", "vesta_ladle", "teo_lens"};

    /** Hall placement: one spot per team along X and per age along Z. */
    private static final int SLOT_SPACING = 1024;
    private static final int HALL_Y = 96;
    /** radius of the pull-in ring around the monument when the run starts */
    private static final int GATHER = 12;
    private static final int ORIGIN = 20_000_000;

    private static final List<Trial> TRIALS = new ArrayList<>();

    static final class Trial {
        final UUID team;
        final int age;
        final int level;
        final List<String> affixes;
        final ServerLevel hall;
        final BoundingBox box;
        /** Arrival and respawn point, in front of the heart. */
        final BlockPos entry;
        final Map<UUID, Depths.Return> players = new HashMap<>();
        /** Crystals of the "Core Armor" affix; the boss takes no damage while any remain. */
        final List<UUID> crystals = new ArrayList<>();
        final ServerBossEvent bar;

        @Nullable
        UUID boss;
        int lives = Mythics.LIVES;
        int ticks;
        /**
         * A value of -1 means the run is live. A value of 0 or more is the number of ticks left
         * before everyone is sent back.
         */
        int endIn = -1;
        boolean echoed;
        boolean won;

        Trial(UUID team, int age, int level, ServerLevel hall, BoundingBox box, BlockPos entry) {
            this.team = team;
            this.age = age;
            this.level = level;
            this.affixes = Mythics.affixes(age, level);
            this.hall = hall;
            this.box = box;
            this.entry = entry;
            this.bar = new ServerBossEvent(Component.empty(), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);
        }

        boolean has(String affix) {
            return this.affixes.contains(affix);
        }

        @Nullable
        LivingEntity boss() {
            // This is null when no boss is set, when the entity is not in the hall, or when it is
            // dead.
            return this.boss != null && this.hall.getEntity(this.boss) instanceof LivingEntity e && e.isAlive() ? e : null;
        }

        /**
         * Multiplier on damage a player takes. Level scaling plus Fury
         * that burns harder as the boss's health drops, so the last stretch
         * hurts more than the first.
         */
        float damageFactor() {
            float factor = Mythics.damageFactor(this.level);
            LivingEntity boss = this.boss();
            if (this.has("fury") && boss != null) {
                // Fury scales with the share of health the boss has lost. At half health the
                // factor is 1.25 times the base, and it approaches 1.5 times the base as the boss
                // nears zero.
                factor *= 1.0F + 0.5F * (1.0F - boss.getHealth() / boss.getMaxHealth());
            }
            return factor;
        }
    }

    /**
     * Returns the first trial that lists the player, found by a linear scan.
     */
    @Nullable
    static Trial of(ServerPlayer player) {
        for (Trial trial : TRIALS) {
            if (trial.players.containsKey(player.getUUID())) {
                return trial;
            }
        }
        return null;
    }

    /** Whether the team already has a trial running. */
    static boolean busy(UUID team) {
        for (Trial trial : TRIALS) {
            if (trial.team.equals(team)) {
                return true;
            }
        }
        return false;
    }

    public static boolean inTrial(ServerPlayer player) {
        return of(player) != null;
    }

    /**
     * Forges a key for the given age and level, paid from the team's store.
     * A team holds at most one key per age.
     */
    static void forgeKey(ServerPlayer player, MonumentData.Team team, int age, int level) {
        // Age runs from 1 to 5, matching the BOSS and TROPHY indexes. TROPHY[0] is unused.
        if (age < 1 || age > 5) {
            return;
        }
        if (!Mythics.unlocked(team.awakening(), age)) {
            player.displayClientMessage(
                    Component.translatable("elysiumcore.mythic.locked").withStyle(ChatFormatting.RED), true);
            return;
        }
        // The highest level that can be forged depends on the team's best level for this age.
        if (level < 1 || level > Mythics.maxLevel(team.mythicBest(age))) {
            return; //level outside the unlocked range
        }
        // A non-zero mythicKey means a key is held, and its value is the key level.
        if (team.mythicKey(age) > 0) {
            player.displayClientMessage(
                    Component.translatable("elysiumcore.mythic.has_key").withStyle(ChatFormatting.YELLOW), true);
            return;
        }
        if (!team.pay(Mythics.cost(age, level))) {
            player.displayClientMessage(
                    Component.translatable("elysiumcore.monument.need_store").withStyle(ChatFormatting.RED), true);
            return;
        }
        // The best level is kept and the key slot set to the forged level. This is written only
        // after payment succeeds.
        team.setMythic(age, team.mythicBest(age), level);
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.SMITHING_TABLE_USE, SoundSource.PLAYERS, 1.0F, 0.8F);
        MonumentActions.announce(player.server, team, Component.translatable("elysiumcore.mythic.forged",
                Component.translatable("entity.elysiumcore." + Mythics.BOSS[age]), level));
    }

    /**
     * Opens a trial with the team's key for the age. Team members near the
     * monument are taken along with the player.
     */
    public static boolean start(ServerPlayer player, MonumentData.Team team, int age, BlockPos monumentPos) {
        if (age < 1 || age > 5 || team.mythicKey(age) <= 0) {
            return false;
        }
        // One trial per team. A running rift also blocks a new trial.
        for (Trial running : TRIALS) {
            if (running.team.equals(team.id)) {
                player.displayClientMessage(
                        Component.translatable("elysiumcore.mythic.busy").withStyle(ChatFormatting.RED), true);
                return false;
            }
        }
        if (Rifts.busy(team.id)) {
            player.displayClientMessage(
                    Component.translatable("elysiumcore.mythic.busy").withStyle(ChatFormatting.RED), true);
            return false;
        }

        ServerLevel hall = Depths.level(player.server);
        // The key level is read here because it is zeroed further down.
        int level = team.mythicKey(age);

        //each team and age gets its own spot in the hall
        BlockPos origin = new BlockPos(ORIGIN + team.slot() * SLOT_SPACING, HALL_Y, ORIGIN + age * SLOT_SPACING);
        // The lair is built and the heart found before the key is spent, so a missing template or
        // heart returns false and the team keeps its key.
        BoundingBox box = build(hall, Watchers.lairTemplate(age), origin);
        if (box == null) {
            ElysiumCore.LOGGER.warn("Mythic trial: no template {}", Watchers.lairTemplate(age));
            player.displayClientMessage(Component.literal("No lair template for age " + age)
                    .withStyle(ChatFormatting.RED), false);
            return false;
        }
        BlockPos heart = findHeart(hall, box);
        if (heart == null) {
            ElysiumCore.LOGGER.warn("Mythic trial: no heart in {} at {}", Watchers.lairTemplate(age), box);
            return false;
        }

        //players arrive three blocks south of the heart
        BlockPos entry = heart.south(3).above();
        Trial trial = new Trial(team.id, age, level, hall, box, entry);

        //take along team members standing near the monument
        for (ServerPlayer near : player.server.getPlayerList().getPlayers()) {
            // Only same-team, non-spectator players in the starter's dimension are gathered. They
            // must be within GATHER blocks of the monument centre, compared as squared distances
            // (144).
            if (SynthesisKnowledge.team(near.getUUID()).equals(team.id) && !near.isSpectator()
                    && near.level() == player.level()
                    && near.distanceToSqr(Vec3.atCenterOf(monumentPos)) <= GATHER * GATHER) {
                trial.players.put(near.getUUID(), Depths.Return.of(near));
            }
        }
        // The starting player is always included, even if they are a spectator or outside the
        // ring. Using putIfAbsent keeps the return point already recorded for them above.
        trial.players.putIfAbsent(player.getUUID(), Depths.Return.of(player));

        //the key is used up as the trial begins
        team.setMythic(age, team.mythicBest(age), 0);
        TRIALS.add(trial);

        for (UUID id : trial.players.keySet()) {
            ServerPlayer gather = player.server.getPlayerList().getPlayer(id);
            if (gather == null) {
                continue;
            }
            gather.teleportTo(hall, entry.getX() + 0.5D, entry.getY(), entry.getZ() + 0.5D, 180.0F, 0.0F);
            // This clears any fall distance built up before the teleport, so it is not applied on
            // landing.
            gather.fallDistance = 0.0F;
            trial.bar.addPlayer(gather);
            gather.sendSystemMessage(Component.translatable("elysiumcore.mythic.begin",
                    Component.translatable("entity.elysiumcore." + Mythics.BOSS[age]), level)
                    .withStyle(ChatFormatting.GOLD));
            for (String affix : trial.affixes) {
                gather.sendSystemMessage(Component.literal(" • ")
                        .append(Component.translatable("elysiumcore.affix." + affix))
                        .withStyle(ChatFormatting.RED)
                        .append(Component.literal(" — ").withStyle(ChatFormatting.DARK_GRAY))
                        .append(Component.translatable("elysiumcore.affix." + affix + ".desc").withStyle(ChatFormatting.GRAY)));
            }
        }

        // If no boss spawns, the trial still runs, with no health scaling and no crystals.
        Mob boss = Watchers.wakeForTrial(hall, age, heart);
        if (boss != null) {
            setUpBoss(trial, boss);
        }
        hall.playSound(null, entry, SoundEvents.END_PORTAL_SPAWN, SoundSource.HOSTILE, 1.5F, 0.8F);
        return true;
    }

    /**
     * Builds the lair template at `origin` after clearing the area of blocks
     * and of entities other than players, and registers the box with the
     * LairIndex. Returns null if the template is missing.
     */
    @Nullable
    static BoundingBox build(ServerLevel hall, ResourceLocation template, BlockPos origin) {
        Optional<StructureTemplate> opt = hall.getStructureManager().get(template);
        if (opt.isEmpty()) {
            return null;
        }
        StructureTemplate tpl = opt.get();
        BoundingBox box = BoundingBox.fromCorners(origin, origin.offset(
                tpl.getSize().getX() - 1, tpl.getSize().getY() - 1, tpl.getSize().getZ() - 1));

        //players are kept, everything else in the area goes
        for (Entity old : hall.getEntities((Entity) null, AABB.of(box).inflate(4.0D), e -> !(e instanceof ServerPlayer))) {
            old.discard();
        }
        for (BlockPos p : BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ())) {
            if (!hall.getBlockState(p).isAir()) {
                // Flags 2 | 32 send the change to clients and suppress drops, without neighbour
                // updates. The slot is cleared first so that blocks from an earlier run do not
                // remain wherever the template places nothing.
                hall.setBlock(p, Blocks.AIR.defaultBlockState(), 2 | 32);
            }
        }
        tpl.placeInWorld(hall, origin, origin, new StructurePlaceSettings(), hall.getRandom(), 2);
        LairIndex.add(hall, box);
        return box;
    }

    /** Position of the first lair or tower heart in the box, or null. */
    @Nullable
    static BlockPos findHeart(ServerLevel hall, BoundingBox box) {
        // The whole box is scanned in order and the first heart found is used.
        for (BlockPos p : BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ())) {
            if (hall.getBlockState(p).getBlock() instanceof LairHeart
                    || hall.getBlockState(p).getBlock() instanceof TowerHeart) {
                return p.immutable();
            }
        }
        return null;
    }

    private static void setUpBoss(Trial trial, Mob boss) {
        trial.boss = boss.getUUID();
        // The tag marks the boss for drop cancelling, Core Armor, win detection and cleanup.
        boss.addTag(TAG);

        AttributeInstance health = boss.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) {
            // The modifier uses ADD_MULTIPLIED_TOTAL with factor minus one. A healthFactor of 2.5
            // adds 1.5, so max health becomes 2.5 times the base. The fixed id replaces any
            // earlier modifier instead of stacking.
            health.addOrReplacePermanentModifier(new AttributeModifier(HEALTH_ID,
                    Mythics.healthFactor(trial.level) - 1.0F, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            // Raising max health does not raise current health, so the boss is filled to the new
            // maximum.
            boss.setHealth(boss.getMaxHealth());
        }
        if (trial.has("haste")) {
            AttributeInstance speed = boss.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null) {
                // Haste adds 30 percent movement speed, using a fixed id so it does not stack.
                speed.addOrReplacePermanentModifier(new AttributeModifier(SPEED_ID, 0.3D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }
        if (trial.has("core_armor")) {
            //three crystals on a ring, beaming at the boss
            for (int i = 0; i < 3; i++) {
                // The three crystals sit 120 degrees apart on a ring of radius 7, two blocks up.
                // The ring is centred four blocks north of the entry, which is one block north of
                // the heart. The beam points at the boss's position at setup and does not follow
                // the boss.
                double a = i * Math.PI * 2.0D / 3.0D;
                Vec3 at = Vec3.atBottomCenterOf(trial.entry).add(Math.cos(a) * 7.0D, 2.0D, -4.0D + Math.sin(a) * 7.0D);
                ConductorCrystal crystal = ConductorCrystal.create(trial.hall, at.x, at.y, at.z);
                crystal.addTag(TAG);
                crystal.setBeamTarget(boss.blockPosition());
                trial.hall.addFreshEntity(crystal);
                trial.crystals.add(crystal.getUUID());
            }
        }
    }

    @SubscribeEvent
    static void onTick(ServerTickEvent.Post event) {
        Iterator<Trial> it = TRIALS.iterator();
        while (it.hasNext()) {
            Trial trial = it.next();
            if (tick(event.getServer(), trial)) {
                // Removing through the iterator avoids a concurrent modification of TRIALS during
                // the loop.
                trial.bar.removeAllPlayers();
                it.remove();
            }
        }
    }

    /** Returns true when the run is over and the trial leaves the list. */
    private static boolean tick(MinecraftServer server, Trial trial) {
        trial.ticks++;

        // Once win or fail sets endIn, the trial skips every other check and only counts down. The
        // trial is dropped on the tick the count reaches zero, so endIn 200 (a win) is ten seconds
        // and 60 (a fail) is three seconds.
        if (trial.endIn >= 0) {
            if (--trial.endIn <= 0) {
                sendAllBack(server, trial);
                return true;
            }
            return false; //counting down to the return
        }

        List<ServerPlayer> here = present(server, trial);
        // This 40-tick grace period lets the opening teleports settle before an empty hall counts
        // as the group leaving. fail returns without ending the trial, and the countdown removes
        // it later.
        if (here.isEmpty() && trial.ticks > 40) {
            fail(server, trial, "elysiumcore.mythic.fail_left");
            return false;
        }

        //falling below the hall costs a life
        for (ServerPlayer player : here) {
            // A player more than 8 blocks below the bottom of the lair box is treated as a death.
            // This is checked every tick.
            if (player.getY() < trial.box.minY() - 8) {
                loseLife(server, trial, player);
            }
        }

        LivingEntity boss = trial.boss();
        // boss() is also null when the boss entity is not found in the hall, so losing it that way
        // fails the run. If the boss never spawned, trial.boss is null and this check is skipped.
        // The run can then end only by time, lives or leaving.
        if (boss == null && trial.boss != null && !trial.won && trial.ticks > 40) {
            fail(server, trial, "elysiumcore.mythic.fail_left"); //the boss is gone without being killed
            return false;
        }
        // The run timer is 7200 ticks, which is six minutes at 20 ticks per second.
        if (trial.ticks >= Mythics.TIMER_TICKS) {
            fail(server, trial, "elysiumcore.mythic.fail_time");
            return false;
        }

        affixes(trial, boss, here);

        if (trial.ticks % 10 == 0) {
            // Remaining time is shown in whole seconds. For example, tick 6000 leaves (7200 -
            // 6000) / 20 = 60, shown as 1:00. Below 60 seconds the bar turns red.
            int left = Math.max(0, (Mythics.TIMER_TICKS - trial.ticks) / 20);
            trial.bar.setName(Component.translatable("elysiumcore.mythic.bar", trial.level, trial.lives,
                    String.format("%d:%02d", left / 60, left % 60)));
            trial.bar.setProgress(Math.max(0.0F, 1.0F - trial.ticks / (float) Mythics.TIMER_TICKS));
            trial.bar.setColor(left < 60 ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.YELLOW);
        }
        return false;
    }

    /** Players of the trial that are still in the hall. */
    private static List<ServerPlayer> present(MinecraftServer server, Trial trial) {
        List<ServerPlayer> out = new ArrayList<>();
        for (UUID id : trial.players.keySet()) {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player != null && player.level() == trial.hall && !player.isSpectator()) {
                out.add(player);
            }
        }
        return out;
    }

    /** Recurring affix effects while the boss is alive. */
    private static void affixes(Trial trial, @Nullable LivingEntity boss, List<ServerPlayer> here) {
        if (boss == null) {
            return;
        }
        ServerLevel hall = trial.hall;

        //Scorched: a ring of fire around the boss every two seconds, burning grounded players inside it
        if (trial.has("scorched") && trial.ticks % 40 == 0) {
            for (int i = 0; i < 24; i++) {
                double a = i * Math.PI / 12.0D;
                hall.sendParticles(ParticleTypes.FLAME, boss.getX() + Math.cos(a) * 4.0D, boss.getY() + 0.1D,
                        boss.getZ() + Math.sin(a) * 4.0D, 1, 0.0D, 0.02D, 0.0D, 0.01D);
            }
            for (ServerPlayer player : here) {
                if (player.distanceTo(boss) < 4.5D && player.onGround()) {
                    player.igniteForSeconds(3.0F);
                    player.hurt(hall.damageSources().hotFloor(), 2.0F);
                }
            }
        }

        //Retinue: core mobs join the boss every thirty seconds, more at higher levels
        if (trial.has("retinue") && trial.ticks % 600 == 300) {
            // Pack size uses integer division. Levels 1–4 spawn 2 mobs, levels 5–9 spawn 3, and so
            // on. The first wave comes at tick 300, then every 600 ticks.
            int pack = 2 + trial.level / 5;
            for (int i = 0; i < pack; i++) {
                Mob add = (hall.random.nextBoolean() ? ModEntities.CORE_ZOMBIE.get() : ModEntities.CORE_SKELETON.get()).create(hall);
                if (add == null) {
                    continue;
                }
                add.moveTo(boss.getX() + hall.random.nextGaussian() * 3.0D, boss.getY(),
                        boss.getZ() + hall.random.nextGaussian() * 3.0D, hall.random.nextFloat() * 360.0F, 0.0F);
                add.finalizeSpawn(hall, hall.getCurrentDifficultyAt(add.blockPosition()), MobSpawnType.EVENT, null);
                add.addTag(TAG);
                add.addTag("elysium_raid");
                if (!here.isEmpty()) {
                    add.setTarget(here.get(hall.random.nextInt(here.size())));
                }
                hall.addFreshEntity(add);
                hall.sendParticles(ParticleTypes.REVERSE_PORTAL, add.getX(), add.getY() + 1.0D, add.getZ(), 20, 0.4D, 0.8D, 0.4D, 0.1D);
            }
        }

        //Twin: two echoes appear once the boss drops to half health
        if (trial.has("twin") && !trial.echoed && boss.getHealth() <= boss.getMaxHealth() / 2.0F) {
            // echoed is set before spawning, so the echoes are tried only once even if creation
            // returns null.
            trial.echoed = true;
            for (int i = 0; i < 2; i++) {
                ElysiumGuardian echo = ModEntities.GUARDIAN.get().create(hall);
                if (echo == null) {
                    continue;
                }
                echo.makeRaidEcho(trial.age);
                echo.moveTo(boss.getX() + (i == 0 ? 3 : -3), boss.getY(), boss.getZ(), 0.0F, 0.0F);
                echo.addTag(TAG);
                hall.addFreshEntity(echo);
            }
            for (ServerPlayer player : here) {
                player.displayClientMessage(Component.translatable("elysiumcore.affix.twin.now")
                        .withStyle(ChatFormatting.LIGHT_PURPLE), true);
            }
        }

        //Darkness: every ten seconds players get a short spell of darkness
        if (trial.has("darkness") && trial.ticks % 200 == 0) {
            for (ServerPlayer player : here) {
                // Darkness lasts 120 ticks out of each 200, with no particles.
                player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 120, 0, false, false));
            }
        }

        //core_armor: dead crystals get pruned every second, sparks show the boss is still shielded
        if (trial.has("core_armor") && trial.ticks % 20 == 0) {
            // Dead or unloaded crystals are pruned only every 20 ticks. onDamage reads this list,
            // so the boss can stay shielded for up to a second after the last crystal dies.
            trial.crystals.removeIf(id -> {
                Entity entity = hall.getEntity(id);
                return !(entity instanceof ConductorCrystal crystal) || !crystal.isAlive();
            });
            if (!trial.crystals.isEmpty()) {
                hall.sendParticles(ParticleTypes.ELECTRIC_SPARK, boss.getX(), boss.getY() + boss.getBbHeight() / 2.0F,
                        boss.getZ(), 8, 0.6D, 0.8D, 0.6D, 0.05D);
            }
        }
    }

    private static void win(MinecraftServer server, Trial trial) {
        // The win is guarded so that repeated death events for the boss pay out only once.
        if (trial.won) {
            return;
        }
        trial.won = true;
        trial.endIn = 200;
        // The team can be null here. Essence and the record are then skipped, but the trophy roll
        // still happens.
        MonumentData.Team team = MonumentData.get(server).byId(trial.team);

        long essence = Mythics.essence(trial.age, trial.level);
        boolean record = false;
        if (team != null) {
            team.addEssence(essence);
            if (trial.level > team.mythicBest(trial.age)) {
                // The new best level is recorded while the current key slot is kept as it is.
                team.setMythic(trial.age, trial.level, team.mythicKey(trial.age));
                record = true;
            }
        }

        //the trophy is a raffle, one survivor brings it home
        boolean trophy = trial.hall.random.nextFloat() < 0.15F + 0.03F * trial.level;
        List<ServerPlayer> here = present(server, trial);
        if (trophy && !here.isEmpty()) {
            ServerPlayer lucky = here.get(trial.hall.random.nextInt(here.size()));
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(
                    ResourceLocation.fromNamespaceAndPath("elysiumcore", TROPHY[trial.age])));
            // An unknown item id resolves to air, which gives an empty stack, so nothing is handed
            // out.
            if (!stack.isEmpty()) {
                lucky.getInventory().placeItemBackInInventory(stack);
            }
        }

        for (ServerPlayer player : here) {
            player.sendSystemMessage(Component.translatable("elysiumcore.mythic.won", trial.level, essence)
                    .withStyle(ChatFormatting.GOLD));
            if (record) {
                player.sendSystemMessage(Component.translatable("elysiumcore.mythic.record",
                        Component.translatable("entity.elysiumcore." + Mythics.BOSS[trial.age]), trial.level)
                        .withStyle(ChatFormatting.LIGHT_PURPLE));
            }
            player.level().playSound(null, player.blockPosition(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.0F, 1.0F);
        }
        trial.bar.setName(Component.translatable("elysiumcore.mythic.bar_won"));
        trial.bar.setColor(BossEvent.BossBarColor.GREEN);
        trial.bar.setProgress(1.0F);
        if (team != null) {
            MonumentActions.syncTeam(server, team);
            MonumentStages.sync(server, team);
        }
    }

    private static void fail(MinecraftServer server, Trial trial, String reason) {
        // This does nothing once a win or fail has started the countdown. Running out of time or
        // lives during the win countdown therefore cannot turn the win into a failure.
        if (trial.endIn >= 0) {
            return;
        }
        trial.endIn = 60;
        //clear the boss and every trial mob
        LivingEntity boss = trial.boss();
        if (boss != null) {
            boss.discard();
        }
        // The box is inflated by 8 so that tagged mobs which strayed just outside the lair are
        // also removed.
        for (Entity leftover : trial.hall.getEntities((Entity) null, AABB.of(trial.box).inflate(8.0D),
                e -> e.getTags().contains(TAG))) {
            leftover.discard();
        }
        for (ServerPlayer player : present(server, trial)) {
            player.sendSystemMessage(Component.translatable(reason).withStyle(ChatFormatting.RED));
            player.level().playSound(null, player.blockPosition(), SoundEvents.WITHER_DEATH, SoundSource.PLAYERS, 0.5F, 1.4F);
        }
        trial.bar.setName(Component.translatable("elysiumcore.mythic.bar_failed"));
        trial.bar.setColor(BossEvent.BossBarColor.RED);
    }

    private static void sendAllBack(MinecraftServer server, Trial trial) {
        for (Map.Entry<UUID, Depths.Return> entry : trial.players.entrySet()) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            // Only players still in the hall are sent back. Anyone who left another way stays
            // where they are.
            if (player != null && player.level() == trial.hall) {
                entry.getValue().send(player);
            }
        }
        //clear whatever is left of the trial
        for (Entity leftover : trial.hall.getEntities((Entity) null, AABB.of(trial.box).inflate(8.0D),
                e -> e.getTags().contains(TAG))) {
            leftover.discard();
        }
    }

    /**
     * Death does not end the run: the player is healed and put back at the
     * entry, and the team loses one life.
     */
    private static void loseLife(MinecraftServer server, Trial trial, ServerPlayer death) {
        // The player is always healed and moved, even after the run has started ending, so a death
        // in the hall never goes through. Only the life count is skipped during the countdown.
        death.setHealth(death.getMaxHealth());
        death.clearFire();
        death.removeAllEffects();
        death.teleportTo(trial.hall, trial.entry.getX() + 0.5D, trial.entry.getY(), trial.entry.getZ() + 0.5D, 180.0F, 0.0F);
        death.fallDistance = 0.0F;
        // This gives 60 ticks of damage immunity after the respawn.
        death.invulnerableTime = 60;

        if (trial.endIn >= 0) {
            return; //run already ending
        }
        trial.lives--;
        for (ServerPlayer other : present(server, trial)) {
            other.displayClientMessage(Component.translatable("elysiumcore.mythic.life_lost",
                    death.getDisplayName(), trial.lives).withStyle(ChatFormatting.RED), true);
            other.level().playSound(null, other.blockPosition(), SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 0.6F, 0.7F);
        }
        if (trial.lives <= 0) {
            fail(server, trial, "elysiumcore.mythic.fail_lives");
        }
    }

    //--- events ---

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Trial trial = of(player);
            if (trial != null && player.level() == trial.hall) {
                event.setCanceled(true);
                loseLife(player.server, trial, player);
            }
        } else if (event.getEntity().level() instanceof ServerLevel level && event.getEntity().getTags().contains(TAG)) {
            for (Trial trial : TRIALS) {
                // Only the boss's death wins the run. Echoes, the retinue and crystals carry the
                // tag but do not count.
                if (trial.hall == level && event.getEntity().getUUID().equals(trial.boss)) {
                    win(level.getServer(), trial);
                }
            }
        }
    }

    /** Trial mobs drop nothing. */
    @SubscribeEvent
    static void onDrops(LivingDropsEvent event) {
        if (event.getEntity().getTags().contains(TAG)) {
            event.setCanceled(true);
        }
    }

    /** Scales damage taken by trial players; Core Armor blocks hits on the boss while crystals live. */
    @SubscribeEvent
    static void onDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (target instanceof ServerPlayer player) {
            Trial trial = of(player);
            //damage from other players is left unscaled
            if (trial != null && player.level() == trial.hall && !(event.getSource().getEntity() instanceof ServerPlayer)) {
                event.setAmount(event.getAmount() * trial.damageFactor());
            }
        } else if (target.getTags().contains(TAG) && target.level() instanceof ServerLevel level) {
            for (Trial trial : TRIALS) {
                if (trial.hall == level && target.getUUID().equals(trial.boss)
                        && trial.has("core_armor") && !trial.crystals.isEmpty()) {
                    // The hit is cancelled entirely, and the attacking player is told how many
                    // crystals are still listed.
                    event.setCanceled(true);
                    if (event.getSource().getEntity() instanceof ServerPlayer player) {
                        player.displayClientMessage(Component.translatable("elysiumcore.affix.core_armor.now",
                                trial.crystals.size()).withStyle(ChatFormatting.AQUA), true);
                    }
                }
            }
        }
    }

    /** Brittle: players in the trial heal at half rate. */
    @SubscribeEvent
    static void onHeal(LivingHealEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Trial trial = of(player);
            if (trial != null && trial.has("brittle")) {
                event.setAmount(event.getAmount() * 0.5F);
            }
        }
    }

    /** Logging out in the hall sends the player back to where they came from. */
    @SubscribeEvent
    static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Trial trial = of(player);
            if (trial != null && player.level() == trial.hall) {
                // The map lookup cannot miss here, because of() found the player by this key.
                trial.players.get(player.getUUID()).send(player);
            }
        }
    }

    /** Sends everyone back and drops all trials when the server stops. */
    @SubscribeEvent
    static void onStopping(ServerStoppingEvent event) {
        // Everyone is sent back before the trials are dropped, so no one is left in the hall when
        // the server stops.
        for (Trial trial : TRIALS) {
            sendAllBack(event.getServer(), trial);
            trial.bar.removeAllPlayers();
        }
        TRIALS.clear();
    }
}
