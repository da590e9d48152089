/*
 * Runs timed, instanced room gauntlets for teams: the lobby calls (order, fulfil, open, claim)
 * spend the team's stores through MonumentData.Team, open builds a row of rooms at a far-off spot
 * in the Depths level and teleports nearby teammates in, and the server tick then drives each run
 * room by room. All live runs sit in one static list that the tick handler prunes and server stop
 * empties; event handlers look a player's run up in it to scale damage, turn deaths into
 * knock-outs, cancel drops of tagged mobs and record the guardian's death. A run goes from open
 * through build, per-tick roomTick, complete or win (or fail), and a countdown into finish, which
 * sends players home and, only on success, credits the pot and essence to the team.
 */
package com.landetec.core.monument;

import com.landetec.core.boss.ConductorCrystal;
import com.landetec.core.boss.ElysiumGuardian;
import com.landetec.core.boss.ModEntities;
import com.landetec.core.synth.ModSynthesis;
import com.landetec.core.synth.SynthesisAspect;
import com.landetec.core.synth.SynthesisCost;
import com.landetec.core.synth.SynthesisKnowledge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Synthesis rifts. A team fulfils a synthesis order to earn a stone of that tier, then spends the stone
 * (plus the cost of any modifiers) to open a run of rooms in the depths. Clearing the last room wins the
 * run and the collected pot goes home to the team; failing loses it.
 */
@EventBusSubscriber(modid = "elysiumcore")
public final class Rifts {

    /**
     * Marks every mob, pylon crystal and guardian a run spawns; drop cancelling, the
     * guardian-death hook and cleanup all recognise run entities by this tag alone.
     */
    public static final String TAG = "elysium_rift";
    /**
     * One fixed modifier id for every rift health boost, so addOrReplacePermanentModifier replaces
     * a boost on the same entity instead of stacking a second one.
     */
    private static final ResourceLocation HEALTH_ID = ResourceLocation.fromNamespaceAndPath("elysiumcore", "rift_health");

    /**
     * Rifts are built far from normal play: a team's layout starts at x = 20,000,000 + slot ×
     * 1,024 and z = 20,000,000 + 7 × 1,024 = 20,007,168, so the team's slot picks its 1,024-block
     * strip and a new run of that team is rebuilt over the previous one.
     */
    private static final int ORIGIN = 20_000_000;
    private static final int SLOT_SPACING = 1_024;
    /**
     * Floor height of the threshold and every room; a player falling below y = 110 (ten under
     * this) is knocked out.
     */
    private static final int Y = 120;
    private static final int ROW = 7;

    /**
     * A room's interior is 19 × 19 blocks across and 9 high, with floor one below and ceiling one
     * above; with STRIDE 27 room i's interior starts 27 × i blocks further along +z, the 8 extra
     * blocks holding the two walls and the six-block corridor between them.
     */
    private static final int W = 19, H = 9;
    private static final int STRIDE = W + 8;
    private static final int CORRIDOR = 6;
    /**
     * The doorway in every wall spans x offsets 7 to 11 from the room's west edge (five wide) and
     * y offsets 1 to 5 above the floor; build, hall and seal all cut or fill exactly this opening.
     */
    private static final int DOOR_X0 = 7, DOOR_X1 = 11, DOOR_H = 5;

    /** Highest Synthesis matter an order (or a themed cache) of each tier may use. */
    private static final int[] MATTER_CAP = {0, 50, 100, 200, 400, Integer.MAX_VALUE,};

    /**
     * COMBAT clears waves, VAULT opens guarded caches, PYLONS destroys crystals, SURVIVE outlasts
     * a timer, GUARDIAN kills the boss and wins the run.
     */
    enum Kind { COMBAT, VAULT, PYLONS, SURVIVE, GUARDIAN }

    /**
     * Per-room state created by build; only the room at Run.room is advanced by roomTick each
     * tick.
     */
    static final class Room {
        final Kind kind;
        final BoundingBox inside;
        /**
         * Positions of this room's cache blocks: filled by hall for vault rooms and by win for the
         * two reward caches.
         */
        final List<BlockPos> caches = new ArrayList<>();
        /**
         * UUIDs of mobs spawned for this room; roomTick purges dead or missing ones each tick
         * before any rule reads the count.
         */
        final Set<UUID> mobs = new HashSet<>();
        /**
         * UUIDs of the pylon crystals; the PYLONS room is complete once none of them is a living
         * ConductorCrystal.
         */
        final List<UUID> crystals = new ArrayList<>();
        /**
         * Set the first tick any present player stands inside; start runs exactly then.
         */
        boolean active;
        /**
         * Guards complete so the doorway opens, the room index advances and the message plays only
         * once.
         */
        boolean done;
        /**
         * Set by onDeath when this room's guardian dies, which tells a real kill apart from the
         * guardian merely vanishing.
         */
        boolean killed;
        /**
         * Incremented by every spawnWave call, including the guard spawns in start, so COMBAT
         * reads its wave count from here.
         */
        int wave;
        /**
         * Tick counter used by SURVIVE for its length, by PYLONS for reinforcements and by
         * GUARDIAN while its boss is missing.
         */
        int timer;
        @Nullable UUID guardian;

        Room(Kind kind, BoundingBox inside) {
            this.kind = kind;
            this.inside = inside;
        }

        /**
         * Integer midpoint of the interior at its lowest layer, the first air block above the
         * floor: with interior x from ox to ox + 18 it gives ox + 9.
         */
        BlockPos centre() {
            return new BlockPos((inside.minX() + inside.maxX()) / 2, inside.minY(),
                    (inside.minZ() + inside.maxZ()) / 2);
        }
    }

    /**
     * One live rift from open until finish or server stop; it owns its rooms, its players' return
     * points, the boss bar and the unclaimed pot.
     */
    static final class Run {
        final UUID team;
        final int tier;
        final int depth;
        final @Nullable SynthesisAspect aspect;
        final boolean bounty;
        final ServerLevel level;
        final BlockPos origin;
        /**
         * Origin + (9, 1, −4): centred in the threshold hall, four blocks before the first room's
         * wall, standing on the light block build places below it.
         */
        final BlockPos spawn;
        final List<Room> rooms = new ArrayList<>();
        /**
         * Return point captured for each entering player; players stay listed after a knock-out,
         * so of() still finds them and present() drops them by distance instead.
         */
        final Map<UUID, Depths.Return> players = new HashMap<>();
        /**
         * Loot from opened caches, merged per item with counts allowed above the max stack size;
         * cleared by fail and handed to the team's trophies by finish on success.
         */
        final List<ItemStack> pot = new ArrayList<>();
        /**
         * Ten-notch bar whose name and progress tick refreshes every 10 ticks; win turns it green
         * and fail red.
         */
        final ServerBossEvent bar;
        /**
         * Essence accrued per opened cache; zeroed by fail, credited by finish on success.
         */
        long essence;
        /**
         * Ticks since open; drives the 40-tick grace, the time limit and the periodic aspect and
         * bar updates.
         */
        int ticks;
        /**
         * −1 while the run is live; win sets 3,600 and fail 60, after which tick counts down to
         * finish.
         */
        int endIn = -1;
        /**
         * Index of the room being played; complete advances it and win sets it to rooms.size(),
         * which stops roomTick.
         */
        int room;
        boolean success;

        Run(UUID team, int tier, int depth, @Nullable SynthesisAspect aspect, boolean bounty,
            ServerLevel level, BlockPos origin) {
            this.team = team;
            this.tier = tier;
            this.depth = depth;
            this.aspect = aspect;
            this.bounty = bounty;
            this.level = level;
            this.origin = origin;
            this.spawn = origin.offset(W / 2, 1, -4);
            this.bar = new ServerBossEvent(Component.empty(), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10);
        }

        /**
         * Sums item counts over all pot stacks, so one stack of 40 counts as 40.
         */
        int potCount() {
            int n = 0;
            for (ItemStack s : pot) n += s.getCount();
            return n;
        }

        /**
         * Health multiplier for spawned mobs: tier 3 at depth 2 gives 1 + 0.6 + 0.6 = 2.2, which
         * spawnWave applies as a +1.2 ADD_MULTIPLIED_TOTAL modifier.
         */
        float mobHealth() { return 1f + 0.3f * (tier - 1) + 0.3f * depth; }

        /**
         * Multiplier on damage a run player takes from non-player sources: tier 3 at depth 2 gives
         * 1 + 0.3 + 0.4 = 1.7.
         */
        float mobDamage() { return 1f + 0.15f * (tier - 1) + 0.2f * depth; }
    }

    /**
     * Every live run; lookups scan it linearly, onTick removes finished runs through its iterator
     * and onStopping empties it.
     */
    private static final List<Run> RUNS = new ArrayList<>();

    private Rifts() {
    }

    /**
     * Finds the run that lists this player, whether or not they are still inside it; null when no
     * run does. The first match wins.
     */
    @Nullable
    static Run of(ServerPlayer player) {
        for (Run r : RUNS) if (r.players.containsKey(player.getUUID())) return r;
        return null;
    }

    /**
     * True while the team has any live run; open refuses a second one.
     */
    static boolean busy(UUID team) {
        for (Run r : RUNS) if (r.team.equals(team)) return true;
        return false;
    }

    /**
     * Tier of the team's live run, or 0 when it has none.
     */
    static int running(UUID team) {
        for (Run r : RUNS) if (r.team.equals(team)) return r.tier;
        return 0;
    }

    // --- Orders ------------------------------------------------------------

    public static Map<ResourceLocation, Long> makeOrder(int tier, RandomSource random) {
        // Builds an order as item id → count. Candidates are all synthesis-costed items within the
        // tier's matter cap, minus catalyst recipes and, below tier 4, items with a requirement.
        List<Map.Entry<ResourceKey<Item>, SynthesisCost>> pool = new ArrayList<>();
        for (Map.Entry<ResourceKey<Item>, SynthesisCost> e : BuiltInRegistries.ITEM.getDataMap(ModSynthesis.SYNTHESIS).entrySet()) {
            SynthesisCost c = e.getValue();
            if (c.matter() > MATTER_CAP[tier]) continue;
            if (c.catalyst().isPresent()) continue;         // recipes with a catalyst never appear in orders
            if (c.requires() && tier < 4) continue;          // items with a requirement only from tier 4 up
            pool.add(e);
        }
        pool.sort((a, b) -> a.getKey().location().compareTo(b.getKey().location())); // map order must not reach the rolls

        Map<ResourceLocation, Long> out = new LinkedHashMap<>();
        // Distinct items asked for: 2 + tier, capped at 6 and at the pool size, so tier 2 asks for
        // 4 kinds and tier 4 or more for 6.
        int kinds = Math.min(pool.size(), Math.min(6, 2 + tier));
        // Matter budget doubles per tier: 1,500 at tier 1, 3,000 at tier 2, 24,000 at tier 5; it
        // is split across the picked items in proportion to random weights.
        double budget = 1500D * Math.pow(2, tier - 1);
        double[] weights = new double[kinds];
        double sum = 0;
        // Each weight lies in [1, 3), so no item's share falls below a third of another's.
        for (int i = 0; i < kinds; i++) sum += weights[i] = 1 + random.nextDouble() * 2;
        for (int i = 0; i < kinds && !pool.isEmpty(); i++) {
            // Drawn without replacement, so an item appears once (Core Shards aside, merged
            // below).
            Map.Entry<ResourceKey<Item>, SynthesisCost> pick = pool.remove(random.nextInt(pool.size()));
            // Count = the item's budget share ÷ its matter, at least 1: budget 3,000, share 0.25
            // and matter 40 give 750 / 40 = 18.75 → 19, which the next line raises to 20, while 20
            // would stay 20.
            long n = Math.max(1, Math.round(budget * weights[i] / sum / pick.getValue().matter()));
            if (n > 16) n = (n + 3) / 4 * 4;                // large quantities round up to a multiple of four
            out.put(pick.getKey().location(), n);
        }
        // Every order also asks for 4 × tier Core Shards; if Core Shards were drawn above, the two
        // counts add up.
        out.merge(ModSynthesis.CORE_SHARD, 4L * tier, Long::sum);
        return out;
    }

    /** What re-rolling an open order costs in Core Shards. */
    public static long rerollCost(int tier) {
        // Matches the Core Shard share built into every order: 4 per tier.
        return 4L * tier;
    }

    // --- The price of the door ----------------------------------------------

    /** What a depth bump asks for, per open. */
    public static Map<ResourceLocation, Long> depthCost(int depth) {
        Map<ResourceLocation, Long> m = new LinkedHashMap<>();
        // Echo shards double per depth: 2 << depth gives 4, 8 and 16 for depths 1 to 3; depth 0
        // costs nothing.
        if (depth > 0) m.put(ResourceLocation.parse("minecraft:echo_shard"), 2L << depth);
        return m;
    }

    /** What carrying a theme in costs, per open. */
    public static Map<ResourceLocation, Long> aspectCost(@Nullable SynthesisAspect aspect, int tier) {
        Map<ResourceLocation, Long> m = new LinkedHashMap<>();
        // An unthemed rift costs nothing extra.
        if (aspect == null) return m;
        switch (aspect) {
            case FIERY -> m.put(ResourceLocation.parse("minecraft:blaze_rod"), 4L * tier);
            case STELLAR -> m.put(ResourceLocation.parse("minecraft:ender_pearl"), 4L * tier);
            case LIVING -> m.put(ResourceLocation.parse("minecraft:slime_ball"), 16L * tier);
            case DEEP -> m.put(ResourceLocation.parse("minecraft:amethyst_shard"), 16L * tier);
        }
        return m;
    }

    /** What adding the bounty costs, per open. */
    public static Map<ResourceLocation, Long> bountyCost(boolean bounty, int tier) {
        Map<ResourceLocation, Long> m = new LinkedHashMap<>();
        // The bounty adds a fourth cache to each vault room and one extra loot roll per cache
        // opened.
        if (bounty) m.put(ResourceLocation.parse("minecraft:emerald"), 8L * tier);
        return m;
    }

    /** Everything one rift asks for before it moves — stones are checked separately and spent after. */
    public static Map<ResourceLocation, Long> openCost(int tier, int depth, @Nullable SynthesisAspect aspect, boolean bounty) {
        // Merges the three parts by item id, so an item named by two parts would be summed rather
        // than overwritten.
        Map<ResourceLocation, Long> m = new LinkedHashMap<>();
        depthCost(depth).forEach((k, v) -> m.merge(k, v, Long::sum));
        aspectCost(aspect, tier).forEach((k, v) -> m.merge(k, v, Long::sum));
        bountyCost(bounty, tier).forEach((k, v) -> m.merge(k, v, Long::sum));
        return m;
    }

    public static int rooms(int tier, int depth) {
        // Three rooms plus the tier plus half the depth rounded down: tier 2 at depth 3 gives 3 +
        // 2 + 1 = 6; tier 1 at depth 0 gives 4, so there is at least one middle room.
        return 3 + tier + depth / 2;
    }

    public static int timeLimit(int tier) {
        // In ticks, 8 + 2 × tier minutes: tier 1 allows 12,000 ticks (10 minutes), tier 5 allows
        // 18 minutes.
        return 20 * 60 * (8 + 2 * tier);
    }

    /**
     * mods reads "depth,aspect,bounty". Checks run in this order: tier within 1..awakening with a
     * stone in store, no rift or trial running for the team, then payment of openCost; the stone
     * is taken only after payment succeeds, and any failed check returns false before this method
     * takes anything.
     */
    public static boolean open(ServerPlayer player, MonumentData.Team team, int tier, String mods, BlockPos monument) {
        if (tier < 1 || tier > team.awakening() || team.stones(tier) <= 0) return false;
        String[] m = mods.split(",");
        int depth = 0;
        try {
            // Depth is clamped to 0..3, and missing, empty or non-numeric text gives 0: "7" → 3,
            // "-2" → 0, "x" → 0.
            depth = m.length > 0 && !m[0].isEmpty() ? Math.max(0, Math.min(3, Integer.parseInt(m[0]))) : 0;
        } catch (NumberFormatException ignored) {
        }
        @Nullable SynthesisAspect aspect = null;
        // The aspect must equal a serialized name exactly; any other text leaves the run unthemed.
        if (m.length > 1) for (SynthesisAspect a : SynthesisAspect.values()) if (a.getSerializedName().equals(m[1])) aspect = a;
        // Only the exact text "1" buys the bounty.
        boolean bounty = m.length > 2 && m[2].equals("1");
        // A team may run one rift at a time and none while a mythic trial is running.
        if (busy(team.id) || MythicTrials.busy(team.id)) {
            player.displayClientMessage(Component.translatable("elysiumcore.mythic.busy").withStyle(ChatFormatting.RED), true);
            return false;
        }
        if (!team.pay(openCost(tier, depth, aspect, bounty))) {
            player.displayClientMessage(Component.translatable("elysiumcore.monument.need_store").withStyle(ChatFormatting.RED), true);
            return false;
        }
        team.addStones(tier, -1);

        ServerLevel level = Depths.level(player.server);
        BlockPos origin = new BlockPos(ORIGIN + team.slot() * SLOT_SPACING, Y, ORIGIN + ROW * SLOT_SPACING);
        Run run = new Run(team.id, tier, depth, aspect, bounty, level, origin);
        // Rooms are built before anyone is gathered or teleported, so players land in a finished
        // layout.
        build(run, player.getRandom());

        // Gathers teammates who are not spectating, are in the opener's dimension and stand within
        // 12 blocks (144 = 12²) of the monument's centre.
        for (ServerPlayer p : player.server.getPlayerList().getPlayers()) {
            if (SynthesisKnowledge.team(p.getUUID()).equals(team.id) && !p.isSpectator()
                    && p.level() == player.level()
                    && !(p.distanceToSqr(Vec3.atCenterOf(monument)) > 144D)) {
                run.players.put(p.getUUID(), Depths.Return.of(p));
            }
        }
        // The opener always goes in, even if the filter above skipped them.
        run.players.putIfAbsent(player.getUUID(), Depths.Return.of(player));
        RUNS.add(run);
        for (UUID id : run.players.keySet()) {
            // Offline ids are skipped.
            ServerPlayer p = player.server.getPlayerList().getPlayer(id);
            if (p == null) continue;
            p.teleportTo(level, run.spawn.getX() + 0.5, run.spawn.getY(), run.spawn.getZ() + 0.5, 0, 0);
            // Clears fall distance built up before the teleport so the landing does no damage.
            p.fallDistance = 0;
            run.bar.addPlayer(p);
            // The time limit is reported in whole minutes.
            p.sendSystemMessage(Component.translatable("elysiumcore.rift.begin", Mythics.roman(tier), depth,
                    run.rooms.size(), timeLimit(tier) / 20 / 60).withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        level.playSound(null, run.spawn, SoundEvents.END_PORTAL_SPAWN, SoundSource.HOSTILE, 1.5f, 1.2f);
        return true;
    }

    // --- Payments from the lobby ---------------------------------------------

    static void order(ServerPlayer player, MonumentData.Team team, int tier) {
        // Orders exist only for unlocked tiers.
        if (tier < 1 || tier > team.awakening()) return;
        // Only replacing an open order costs a fee, priced by the new tier; ordering with no open
        // order is free.
        if (team.orderTier() > 0) {
            Map<ResourceLocation, Long> fee = Map.of(ModSynthesis.CORE_SHARD, rerollCost(tier));
            if (!team.pay(fee)) {
                player.displayClientMessage(Component.translatable("elysiumcore.monument.need_store").withStyle(ChatFormatting.RED), true);
                return;
            }
        }
        // Replaces any open order, whatever its tier.
        team.setOrder(tier, makeOrder(tier, player.getRandom()));
        player.level().playSound(null, player.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 0.8f, 1.2f);
    }

    /** Pays the open order and grants a stone of its tier. */
    static void fulfil(ServerPlayer player, MonumentData.Team team) {
        int tier = team.orderTier();
        // Tier 0 means no order is open.
        if (tier <= 0) return;
        if (!team.pay(team.order())) {
            player.displayClientMessage(Component.translatable("elysiumcore.monument.need_store").withStyle(ChatFormatting.RED), true);
            return;
        }
        team.addStones(tier, 1);
        // Clearing the order makes the next order call free.
        team.setOrder(0, Map.of());
        player.level().playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.2f, 0.6f);
        MonumentActions.announce(player.server, team, Component.translatable("elysiumcore.rift.stone", Mythics.roman(tier)));
    }

    /** Hands the team's stored trophies to the player. */
    static void claim(ServerPlayer player, MonumentData.Team team) {
        // Each trophy stack is split into pieces of at most its max stack size, so 150 ender
        // pearls (max 16) go in as nine 16s and a 6, each handed to placeItemBackInInventory.
        if (team.trophies().isEmpty()) return;
        for (ItemStack s : team.trophies()) {
            int left = s.getCount();
            while (left > 0) {
                ItemStack part = s.copyWithCount(Math.min(left, s.getMaxStackSize()));
                left -= part.getCount();
                player.getInventory().placeItemBackInInventory(part);
            }
        }
        // Trophies are cleared only after every piece has been handed over.
        team.clearTrophies();
        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.8f, 1.1f);
    }

    // --- The wreck -----------------------------------------------------------

    private record Palette(BlockState floor, BlockState accent, BlockState wall, BlockState trim, BlockState pillar, BlockState light, BlockState deco) {
    }

    /**
     * Block set per theme: unthemed rifts use deepslate, purpur and amethyst, and each aspect
     * swaps all seven roles.
     */
    private static Palette palette(@Nullable SynthesisAspect aspect) {
        if (aspect == null) return new Palette(
                Blocks.POLISHED_DEEPSLATE.defaultBlockState(), Blocks.PURPUR_BLOCK.defaultBlockState(),
                Blocks.DEEPSLATE_BRICKS.defaultBlockState(), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(),
                Blocks.PURPUR_PILLAR.defaultBlockState(), Blocks.SEA_LANTERN.defaultBlockState(),
                Blocks.AMETHYST_BLOCK.defaultBlockState());
        return switch (aspect) {
            case FIERY -> new Palette(
                    Blocks.POLISHED_BLACKSTONE.defaultBlockState(), Blocks.MAGMA_BLOCK.defaultBlockState(),
                    Blocks.NETHER_BRICKS.defaultBlockState(), Blocks.RED_NETHER_BRICKS.defaultBlockState(),
                    Blocks.BASALT.defaultBlockState(), Blocks.SHROOMLIGHT.defaultBlockState(),
                    Blocks.CRYING_OBSIDIAN.defaultBlockState());
            case STELLAR -> new Palette(
                    Blocks.END_STONE_BRICKS.defaultBlockState(), Blocks.PURPUR_BLOCK.defaultBlockState(),
                    Blocks.PURPUR_BLOCK.defaultBlockState(), Blocks.END_STONE_BRICKS.defaultBlockState(),
                    Blocks.PURPUR_PILLAR.defaultBlockState(), Blocks.PEARLESCENT_FROGLIGHT.defaultBlockState(),
                    Blocks.OBSIDIAN.defaultBlockState());
            case DEEP -> new Palette(
                    Blocks.DEEPSLATE_TILES.defaultBlockState(), Blocks.SCULK.defaultBlockState(),
                    Blocks.DEEPSLATE_TILES.defaultBlockState(), Blocks.REINFORCED_DEEPSLATE.defaultBlockState(),
                    Blocks.POLISHED_DEEPSLATE.defaultBlockState(), Blocks.VERDANT_FROGLIGHT.defaultBlockState(),
                    Blocks.SCULK_CATALYST.defaultBlockState());
            case LIVING -> new Palette(
                    Blocks.MOSSY_STONE_BRICKS.defaultBlockState(), Blocks.MOSS_BLOCK.defaultBlockState(),
                    Blocks.MOSSY_COBBLESTONE.defaultBlockState(), Blocks.STONE_BRICKS.defaultBlockState(),
                    Blocks.STRIPPED_JUNGLE_LOG.defaultBlockState(), Blocks.OCHRE_FROGLIGHT.defaultBlockState(),
                    Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState());
        };
    }

    /**
     * Lays out the threshold hall, then n rooms each followed by a corridor whose doorway on the
     * room's far wall is filled with seal blocks; only the first room's entrance is reachable at
     * start, and complete opens each later door.
     */
    private static void build(Run run, RandomSource random) {
        ServerLevel level = run.level;
        int n = rooms(run.tier, run.depth);
        BlockPos o = run.origin;
        // The cleared volume runs four blocks past n strides along +z, beyond the last room's far
        // wall.
        int zEnd = o.getZ() + n * STRIDE + 4;

        // Discards every non-player entity in a margin around the whole layout, removing what is
        // left of the team's previous run at this slot.
        AABB area = new AABB(o.getX() - 3, o.getY() - 3, o.getZ() - CORRIDOR - 6,
                o.getX() + W + 3, o.getY() + H + 4, zEnd);
        for (Entity e : level.getEntities((Entity) null, area, entity -> !(entity instanceof ServerPlayer))) e.discard();
        // Clears the volume to air without drops; only non-air blocks are written, so empty space
        // costs a read but no write.
        for (BlockPos p : BlockPos.betweenClosed(o.getX() - 2, o.getY() - 2, o.getZ() - CORRIDOR - 5, o.getX() + W + 1, o.getY() + H + 2, zEnd)) {
            if (!level.getBlockState(p).isAir()) level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_SUPPRESS_DROPS | Block.UPDATE_CLIENTS);
        }

        Palette pal = palette(run.aspect);

        // the threshold: a short hall leading to the mouth of the first room
        box(level, o.getX() + DOOR_X0 - 1, o.getY(), o.getZ() - CORRIDOR - 2,
                o.getX() + DOOR_X1 + 1, o.getY() + DOOR_H + 1, o.getZ() - 1, pal.wall, pal.floor, pal.wall);
        // Light block under the spawn point, which sits inside the hall's floor.
        level.setBlock(run.spawn.below(), pal.light, Block.UPDATE_CLIENTS);

        // the itinerary — combat first, at least one vault in between, the guardian last
        List<Kind> kinds = new ArrayList<>();
        kinds.add(Kind.COMBAT);
        // Middle rooms are drawn uniformly from the four non-guardian kinds.
        for (int i = 1; i < n - 1; i++) kinds.add(new Kind[]{Kind.COMBAT, Kind.VAULT, Kind.PYLONS, Kind.SURVIVE}[random.nextInt(4)]);
        // If no vault was drawn, one middle room (index 1..n − 2) becomes VAULT, so every run has
        // at least one.
        if (!kinds.contains(Kind.VAULT) && n > 2) kinds.set(1 + random.nextInt(n - 2), Kind.VAULT);
        kinds.add(Kind.GUARDIAN);

        for (int i = 0; i < n; i++) {
            int z0 = o.getZ() + i * STRIDE;
            // The interior starts one above the origin's floor and extends W along x and z.
            BoundingBox inside = new BoundingBox(o.getX(), o.getY() + 1, z0, o.getX() + W - 1, o.getY() + H, z0 + W - 1);
            Room room = new Room(kinds.get(i), inside);
            hall(level, run, pal, room, random);
            run.rooms.add(room);
            // Non-last rooms get a corridor whose near end overwrites this room's far wall and
            // whose far end becomes the next room's entrance wall, rebuilt by the next hall call;
            // seal then fills this room's far doorway.
            if (i < n - 1) {
                int c0 = z0 + W + 1;
                box(level, o.getX() + DOOR_X0 - 1, o.getY(), c0 - 1,
                        o.getX() + DOOR_X1 + 1, o.getY() + DOOR_H + 1, c0 + CORRIDOR, pal.wall, pal.floor, pal.trim);
                seal(level, o.getX(), o.getY(), z0 + W, true);
            }
        }

        // open the door onto the mouth of the first room
        for (int x = DOOR_X0; x <= DOOR_X1; x++) for (int y = 1; y <= DOOR_H; y++) {
            level.setBlock(new BlockPos(o.getX() + x, o.getY() + y, o.getZ() - 1), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Hollow shell: floor at y0, ceiling at y1, walls on the perimeter columns between them, and
     * every inner block set to air, overwriting whatever was there.
     */
    private static void box(ServerLevel level, int x0, int y0, int z0, int x1, int y1, int z1,
                             BlockState wall, BlockState floor, BlockState ceiling) {
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            level.setBlock(new BlockPos(x, y0, z), floor, Block.UPDATE_CLIENTS);
            level.setBlock(new BlockPos(x, y1, z), ceiling, Block.UPDATE_CLIENTS);
            for (int y = y0 + 1; y < y1; y++) {
                boolean edge = x == x0 || x == x1 || z == z0 || z == z1;
                level.setBlock(new BlockPos(x, y, z), edge ? wall : Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
    }

    private static void seal(ServerLevel level, int ox, int oy, int z, boolean closed) {
        // closed fills the doorway with seal blocks, otherwise clears it to air; UPDATE_ALL here
        // also notifies neighbours, unlike the building writes.
        BlockState s = closed ? Monuments.RIFT_SEAL.get().defaultBlockState() : Blocks.AIR.defaultBlockState();
        for (int x = DOOR_X0; x <= DOOR_X1; x++) for (int y = 1; y <= DOOR_H; y++) {
            level.setBlock(new BlockPos(ox + x, oy + y, z), s, Block.UPDATE_ALL);
        }
    }

    /**
     * Builds one room in place: shell, open entrance, floor sigil, trim band, ceiling lights,
     * pillars, rubble and, for vaults, the caches.
     */
    private static void hall(ServerLevel level, Run run, Palette pal, Room room, RandomSource random) {
        BoundingBox b = room.inside;
        // y0 is the floor layer and y1 the ceiling layer around the interior.
        int y0 = b.minY() - 1, y1 = b.maxY() + 1;
        box(level, b.minX() - 1, y0, b.minZ() - 1, b.maxX() + 1, y1, b.maxZ() + 1, pal.wall, pal.floor, pal.wall);
        // the entrance doorway stays open
        for (int x = DOOR_X0; x <= DOOR_X1; x++) for (int y = 1; y <= DOOR_H; y++) {
            level.setBlock(new BlockPos(b.minX() + x, y0 + y, b.minZ() - 1), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        int cx = (b.minX() + b.maxX()) / 2, cz = (b.minZ() + b.maxZ()) / 2;
        // the sigil
        for (int x = b.minX(); x <= b.maxX(); x++) for (int z = b.minZ(); z <= b.maxZ(); z++) {
            // Chebyshev distance from the centre: d == 6 draws a 13 × 13 square ring into the
            // floor, and d ≤ 1 on the centre row or column draws a small plus.
            int d = Math.max(Math.abs(x - cx), Math.abs(z - cz));
            if (d == 6 || (d <= 1 && (x == cx || z == cz))) {
                level.setBlock(new BlockPos(x, y0, z), pal.accent, Block.UPDATE_CLIENTS);
            }
        }
        // rim and lights
        for (int x = b.minX() - 1; x <= b.maxX() + 1; x++) {
            // Trim band four above the floor on all four walls.
            level.setBlock(new BlockPos(x, y0 + 4, b.minZ() - 1), pal.trim, Block.UPDATE_CLIENTS);
            level.setBlock(new BlockPos(x, y0 + 4, b.maxZ() + 1), pal.trim, Block.UPDATE_CLIENTS);
        }
        for (int z = b.minZ() - 1; z <= b.maxZ() + 1; z++) {
            level.setBlock(new BlockPos(b.minX() - 1, y0 + 4, z), pal.trim, Block.UPDATE_CLIENTS);
            level.setBlock(new BlockPos(b.maxX() + 1, y0 + 4, z), pal.trim, Block.UPDATE_CLIENTS);
        }
        for (int x = DOOR_X0; x <= DOOR_X1; x++) {   // the same breach, in the trim
            level.setBlock(new BlockPos(b.minX() + x, y0 + 4, b.minZ() - 1), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        // Ceiling lights five blocks out at each corner and one at the centre.
        for (int[] l : new int[][]{{-5, -5}, {5, -5}, {-5, 5}, {5, 5}, {0, 0}}) {
            level.setBlock(new BlockPos(cx + l[0], y1, cz + l[1]), pal.light, Block.UPDATE_CLIENTS);
        }
        // pillars, then scattered rubble away from the centre and the doorway
        for (int[] p : new int[][]{{-6, -6}, {6, -6}, {-6, 6}, {6, 6}}) {
            for (int y = y0 + 1; y < y1; y++) {
                // Pillars rise on the corners of the sigil ring; the third block above the floor
                // uses the deco block.
                level.setBlock(new BlockPos(cx + p[0], y, cz + p[1]), y == y0 + 3 ? pal.deco : pal.pillar, Block.UPDATE_CLIENTS);
            }
        }
        // Six random attempts; a spot within 2 of the centre or in the door's columns (x offsets
        // 6..12) is skipped, so a room gets at most six rubble blocks.
        for (int i = 0; i < 6; i++) {
            int x = b.minX() + 1 + random.nextInt(W - 2), z = b.minZ() + 1 + random.nextInt(W - 2);
            if (Math.abs(x - cx) < 3 && Math.abs(z - cz) < 3) continue;
            if (x >= b.minX() + DOOR_X0 - 1 && x <= b.minX() + DOOR_X1 + 1) continue;
            level.setBlock(new BlockPos(x, y0 + 1, z), random.nextBoolean()
                    ? Blocks.POLISHED_BLACKSTONE_BRICK_SLAB.defaultBlockState() : Blocks.CHISELED_DEEPSLATE.defaultBlockState(), Block.UPDATE_CLIENTS);
        }

        if (room.kind == Kind.VAULT) {
            // Three caches, four with the bounty, placed at the first entries of spots in order.
            int caches = 3 + (run.bounty ? 1 : 0);
            int[][] spots = {{-4, 4}, {4, 4}, {0, 6}, {-4, -2}, {4, -2}};
            for (int i = 0; i < caches; i++) {
                BlockPos at = new BlockPos(cx + spots[i][0], y0 + 1, cz + spots[i][1]);
                level.setBlock(at, Monuments.RIFT_CACHE.get().defaultBlockState(), Block.UPDATE_ALL);
                // Recorded so the VAULT rule and skipRoom can read each cache's OPENED state.
                room.caches.add(at);
            }
        }
    }

    // --- The game ------------------------------------------------------------

    @SubscribeEvent
    static void onTick(ServerTickEvent.Post event) {
        // The iterator lets finished runs be removed during the loop; their bar is emptied first
        // so no player keeps a stale bar.
        Iterator<Run> it = RUNS.iterator();
        while (it.hasNext()) {
            Run r = it.next();
            if (tick(event.getServer(), r)) {
                r.bar.removeAllPlayers();
                it.remove();
            }
        }
    }

    /**
     * Players counted as inside: online, in the run's level, not spectating and within 400 blocks
     * of the origin; anyone sent home drops out of this list.
     */
    private static List<ServerPlayer> present(MinecraftServer server, Run r) {
        List<ServerPlayer> out = new ArrayList<>();
        for (UUID id : r.players.keySet()) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null && p.level() == r.level && !p.isSpectator()
                    && p.distanceToSqr(Vec3.atCenterOf(r.origin)) < 400D * 400D) out.add(p);
        }
        return out;
    }

    private static boolean tick(MinecraftServer server, Run r) {
        r.ticks++;
        List<ServerPlayer> present = present(server, r);

        // after a win or a failure: count down, or end at once when nobody is left
        if (r.endIn >= 0) {
            // Counts down one per tick and finishes when the counter reaches 0 or at once when
            // nobody is present; after fail sets 60, finish runs 60 ticks later if players stay.
            if (--r.endIn > 0 && !present.isEmpty()) return false;
            finish(server, r);
            return true;
        }
        // The 40-tick grace lets teleported players arrive before an empty run counts as
        // abandoned; fail only arms the countdown and finish follows on a later tick.
        if (present.isEmpty() && r.ticks > 40) {
            fail(server, r, "elysiumcore.rift.fail_left");
            return false;
        }
        for (ServerPlayer p : present) {
            // Falling more than ten below the floor counts as a knock-out, the same as dying.
            if (p.getY() < r.origin.getY() - 10) knockOut(server, r, p);
        }
        // A knock-out above may have failed the run; the rest of this tick is skipped.
        if (r.endIn >= 0) return false;
        if (r.ticks >= timeLimit(r.tier)) {
            fail(server, r, "elysiumcore.rift.fail_time");
            return false;
        }

        // Only the current room is driven; after win the index equals the room count and nothing
        // runs.
        if (r.room < r.rooms.size()) roomTick(r, r.rooms.get(r.room), present);

        // Deep runs give present players Darkness for 100 ticks every 300 ticks (15 s), with
        // particles hidden.
        if (r.aspect == SynthesisAspect.DEEP && r.ticks % 300 == 0) {
            for (ServerPlayer p : present) p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 100, 0, false, false));
        }

        if (r.ticks % 10 == 0) {
            // Remaining whole seconds: tier 1 at tick 600 gives (12,000 − 600) / 20 = 570, shown
            // as 9:30; the room shown is 1-based and capped at the room count.
            int left = Math.max(0, (timeLimit(r.tier) - r.ticks) / 20);
            r.bar.setName(Component.translatable("elysiumcore.rift.bar", Mythics.roman(r.tier),
                    Math.min(r.room + 1, r.rooms.size()), r.rooms.size(), r.potCount(),
                    String.format("%d:%02d", left / 60, left % 60)));
            // Progress is the fraction of rooms cleared.
            r.bar.setProgress((float) r.room / r.rooms.size());
        }
        return false;
    }

    /**
     * Activates the room the first tick a present player stands inside, then applies its kind's
     * completion rule every tick.
     */
    private static void roomTick(Run r, Room room, List<ServerPlayer> present) {
        ServerLevel level = r.level;
        if (!room.active) {
            for (ServerPlayer p : present) if (room.inside.isInside(p.blockPosition())) room.active = true;
            if (!room.active) return;
            start(r, room, present);
        }
        // Purge the dead (and anything gone) before counting.
        room.mobs.removeIf(id -> {
            Entity e = level.getEntity(id);
            return !(e instanceof LivingEntity l) || !l.isAlive();
        });

        switch (room.kind) {
            case COMBAT -> {
                // Waves are 2 + tier / 2: tier 1 → 2, tier 3 → 3, tier 5 → 4. Start spawns nothing
                // for COMBAT, so the first wave arrives on activation and each emptied room brings
                // another of 3 + tier + depth mobs.
                int waves = 2 + r.tier / 2;
                if (room.mobs.isEmpty()) {
                    if (room.wave >= waves) complete(r, room);
                    else spawnWave(r, room, present, 3 + r.tier + r.depth);
                }
            }
            case VAULT -> {
                // A cache counts as opened once its block is no longer an unopened cache,
                // including when it has been replaced by another block.
                boolean closed = false;
                for (BlockPos c : room.caches) {
                    BlockState s = level.getBlockState(c);
                    if (s.is(Monuments.RIFT_CACHE.get()) && !s.getValue(RiftBlocks.Cache.OPENED)) closed = true;
                }
                if (!closed && room.mobs.isEmpty()) complete(r, room);  // every cache opened and every guard down
            }
            case PYLONS -> {
                // Drops crystals that are dead or no longer found as a ConductorCrystal.
                room.crystals.removeIf(id -> {
                    Entity e = level.getEntity(id);
                    return !(e instanceof ConductorCrystal c) || !c.isAlive();
                });
                if (room.crystals.isEmpty()) complete(r, room);
                else if (++room.timer % 160 == 0 && room.mobs.size() < 4 + r.tier) spawnWave(r, room, present, 2);
            }
            case SURVIVE -> {
                // Length in ticks, 20 × (30 + 10 × tier): tier 2 lasts 1,000 ticks (50 s).
                int length = 20 * (30 + 10 * r.tier);
                room.timer++;
                if (room.timer >= length) {
                    // Survivors are discarded, not killed, so they neither drop nor trigger death
                    // hooks.
                    for (UUID id : room.mobs) if (level.getEntity(id) instanceof Entity e) e.discard();
                    room.mobs.clear();
                    complete(r, room);
                } else if (room.timer % 100 == 0 && room.mobs.size() < 5 + r.tier) {
                    spawnWave(r, room, present, 2 + r.depth / 2);
                }
                // The countdown is shown in the action bar once a second.
                if (room.timer % 20 == 0) for (ServerPlayer p : present)
                    p.displayClientMessage(Component.translatable("elysiumcore.rift.survive", Math.max(0, (length - room.timer) / 20))
                            .withStyle(ChatFormatting.YELLOW), true);
            }
            case GUARDIAN -> {
                // killed is set by onDeath; win moves the room index past the end, so this branch
                // runs once.
                if (room.killed) {
                    room.guardian = null;
                    win(r, room);
                } else if (room.guardian != null && !(level.getEntity(room.guardian) instanceof LivingEntity g && g.isAlive())) {
                    if (++room.timer % 40 == 0) start(r, room, present); // the guardian vanished without dying: bring it back
                }
            }
        }
    }

    /**
     * Announces the room and spawns its opening contents; COMBAT and SURVIVE spawn nothing here.
     */
    private static void start(Run r, Room room, List<ServerPlayer> present) {
        ServerLevel level = r.level;
        BlockPos c = room.centre();
        for (ServerPlayer p : present) p.displayClientMessage(Component.translatable(
                "elysiumcore.rift.room." + room.kind.name().toLowerCase(Locale.ROOT)).withStyle(ChatFormatting.GOLD), true);
        level.playSound(null, c, SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 0.4f, 1.6f);
        switch (room.kind) {
            case VAULT -> spawnWave(r, room, present, 2 + r.tier); // guards for the caches
            case PYLONS -> {
                for (int i = 0; i < 3; i++) {
                    // Three crystals 120° apart on a six-block circle around the centre, 1.5 above
                    // floor level.
                    double a = i * Math.PI * 2 / 3D;
                    ConductorCrystal cr = ConductorCrystal.create(level, c.getX() + 0.5 + Math.cos(a) * 6, c.getY() + 1.5, c.getZ() + 0.5 + Math.sin(a) * 6);
                    cr.addTag(TAG);
                    level.addFreshEntity(cr);
                    room.crystals.add(cr.getUUID());
                }
                spawnWave(r, room, present, 2 + r.tier);
            }
            case GUARDIAN -> {
                // When creation returns null no guardian UUID is recorded, and only the guard wave
                // spawns.
                ElysiumGuardian g = ModEntities.GUARDIAN.get().create(level);
                if (g != null) {
                    g.makeRaidEcho(r.tier);
                    g.moveTo(c.getX() + 0.5, c.getY(), c.getZ() + 3.5, 180, 0);
                    g.addTag(TAG);
                    AttributeInstance health = g.getAttribute(Attributes.MAX_HEALTH);
                    if (health != null) {
                        // Guardian health becomes (2.5 + 0.5 × depth) × base: at depth 2 the
                        // multiplier amount is 2.5, so max health is 3.5 × base, then the guardian
                        // is healed to that maximum.
                        health.addOrReplacePermanentModifier(new AttributeModifier(HEALTH_ID, 1.5 + 0.5 * r.depth,
                                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                        g.setHealth(g.getMaxHealth());
                    }
                    level.addFreshEntity(g);
                    room.guardian = g.getUUID();
                }
                spawnWave(r, room, present, 2 + r.tier);
            }
            default -> {
            }
        }
    }

    /**
     * Spawns count mobs inside the room, registers them and counts as one wave.
     */
    private static void spawnWave(Run r, Room room, List<ServerPlayer> present, int count) {
        ServerLevel level = r.level;
        room.wave++;
        // Tier 1 draws from two mob types, tiers 2–3 from three and tier 4 and up from four.
        List<EntityType<? extends net.minecraft.world.entity.Mob>> pool = new ArrayList<>(List.of(ModEntities.CORE_ZOMBIE.get(), ModEntities.CORE_SKELETON.get()));
        if (r.tier >= 2) pool.add(ModEntities.STEAM_IMP.get());
        if (r.tier >= 4) pool.add(ModEntities.COMBAT_DRONE.get());
        BoundingBox b = room.inside;
        for (int i = 0; i < count; i++) {
            net.minecraft.world.entity.Mob m = pool.get(level.random.nextInt(pool.size())).create(level);
            if (m == null) continue;
            // Random point with a two-block margin, interior offsets 2 to 17 in x and z, at floor
            // level.
            double x = b.minX() + 2 + level.random.nextDouble() * (W - 4), z = b.minZ() + 2 + level.random.nextDouble() * (W - 4);
            m.moveTo(x, b.minY(), z, level.random.nextFloat() * 360, 0);
            // finalizeSpawn runs before the health modifier, so the setHealth below fills the
            // scaled maximum.
            m.finalizeSpawn(level, level.getCurrentDifficultyAt(m.blockPosition()), MobSpawnType.EVENT, null);
            m.addTag(TAG);
            m.addTag("elysium_raid");
            m.setPersistenceRequired();
            AttributeInstance health = m.getAttribute(Attributes.MAX_HEALTH);
            if (health != null) {
                health.addOrReplacePermanentModifier(new AttributeModifier(HEALTH_ID, r.mobHealth() - 1f,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                m.setHealth(m.getMaxHealth());
            }
            // Duration −1 makes these effects last indefinitely.
            if (r.aspect == SynthesisAspect.FIERY) m.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, -1, 0, false, false));
            if (r.aspect == SynthesisAspect.STELLAR) m.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, -1, 0, false, false));
            if (r.aspect == SynthesisAspect.LIVING) m.addEffect(new MobEffectInstance(MobEffects.REGENERATION, -1, 0, false, false));
            // Each mob targets a random present player, if any.
            if (!present.isEmpty()) m.setTarget(present.get(level.random.nextInt(present.size())));
            level.addFreshEntity(m);
            room.mobs.add(m.getUUID());
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, x, b.minY() + 1, z, 20, 0.4, 0.8, 0.4, 0.1);
        }
    }

    /**
     * Runs once per room thanks to done; opens the sealed doorway on this room's far wall unless
     * it is the last room, and moves the run on to the next room.
     */
    private static void complete(Run r, Room room) {
        if (room.done) return;
        room.done = true;
        int i = r.rooms.indexOf(room);
        BlockPos c = room.centre();
        // maxZ + 1 is the far wall, where build placed the seal at z0 + W.
        if (i < r.rooms.size() - 1) seal(r.level, r.origin.getX(), r.origin.getY(), room.inside.maxZ() + 1, false);
        r.room = i + 1;
        r.level.playSound(null, c, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.2f, 1.4f);
        r.level.sendParticles(ParticleTypes.END_ROD, c.getX() + 0.5, c.getY() + 2, c.getZ() + 0.5, 40, 3, 1, 3, 0.05);
        for (ServerPlayer p : present(r.level.getServer(), r)) p.displayClientMessage(
                Component.translatable("elysiumcore.rift.cleared").withStyle(ChatFormatting.GREEN), true);
    }

    /**
     * Marks success, puts two reward caches three blocks toward the entrance either side of the
     * centre and a 3 × 3 exit pad four to six blocks past it, then arms the loot countdown.
     */
    private static void win(Run r, Room room) {
        room.done = true;
        r.success = true;
        r.room = r.rooms.size();
        BlockPos c = room.centre();
        for (int dx : new int[]{-3, 3}) {
            BlockPos at = c.offset(dx, 0, -3);
            r.level.setBlock(at, Monuments.RIFT_CACHE.get().defaultBlockState(), Block.UPDATE_ALL);
            room.caches.add(at);
        }
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            r.level.setBlock(c.offset(dx, 0, dz + 5), Monuments.RIFT_EXIT.get().defaultBlockState(), Block.UPDATE_ALL);
        }
        r.endIn = 3 * 20 * 60;   // three minutes to loot before everyone is sent home
        r.level.playSound(null, c, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.5f, 1.0f);
        for (ServerPlayer p : present(r.level.getServer(), r)) p.sendSystemMessage(
                Component.translatable("elysiumcore.rift.won").withStyle(ChatFormatting.GOLD));
        r.bar.setColor(BossEvent.BossBarColor.GREEN);
        r.bar.setName(Component.translatable("elysiumcore.rift.bar_won", r.potCount()));
        r.bar.setProgress(1f);
    }

    // --- Leaving ---------------------------------------------------------------

    /** A cache is opened: roll its loot into the run's pot. */
    public static boolean openCache(ServerLevel level, BlockPos pos, ServerPlayer player) {
        // Works only for a player in a run and in its level; otherwise it returns false, and
        // skipRoom then leaves the cache unopened.
        Run r = of(player);
        if (r == null || r.level != level) return false;
        boolean won = r.success;
        ResourceLocation table = ResourceLocation.fromNamespaceAndPath("elysiumcore",
                r.tier <= 2 && !won ? "chests/wreckage_small" : "chests/wreckage_large");
        LootTable loot = level.getServer().reloadableRegistries().getLootTable(ResourceKey.create(Registries.LOOT_TABLE, table));
        LootParams params = new LootParams.Builder(level).withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withLuck(player.getLuck()).create(LootContextParamSets.CHEST);
        // Rolls 1 + depth / 2 + bounty times with the same parameters: depth 3 with bounty rolls 3
        // times.
        int rolls = 1 + r.depth / 2 + (r.bounty ? 1 : 0);
        List<ItemStack> got = new ArrayList<>();
        for (int i = 0; i < rolls; i++) got.addAll(loot.getRandomItems(params));

        // A themed rift also yields a stack of a synthesis item of that aspect.
        if (r.aspect != null) {
            List<net.minecraft.world.item.Item> own = new ArrayList<>();
            for (Map.Entry<ResourceKey<net.minecraft.world.item.Item>, SynthesisCost> e
                    : BuiltInRegistries.ITEM.getDataMap(ModSynthesis.SYNTHESIS).entrySet()) {
                // Candidates are synthesis items of the run's aspect within the tier's matter cap.
                if (e.getValue().aspect().orElse(null) == r.aspect && e.getValue().matter() <= MATTER_CAP[r.tier]) {
                    own.add(BuiltInRegistries.ITEM.get(e.getKey()));
                }
            }
            // Count is 4 + r × tier with r in 0..7: tier 3 yields 4 to 25 in steps of 3.
            if (!own.isEmpty()) got.add(new ItemStack(own.get(level.random.nextInt(own.size())), 4 + level.random.nextInt(8) * r.tier));
        }
        addToPot(r, got);
        // Essence per cache is 5 × tier × (1 + depth), tripled after the win: tier 2 at depth 1
        // gives 20, or 60 for a reward cache.
        r.essence += 5L * r.tier * (1 + r.depth) * (won ? 3 : 1);

        // Items from this cache alone, shown next to the pot total.
        int n = got.stream().mapToInt(ItemStack::getCount).sum();
        level.playSound(null, pos, SoundEvents.CHEST_OPEN, SoundSource.BLOCKS, 1f, 0.7f);
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1f, 1.2f);
        level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, 25, 0.3, 0.4, 0.3, 0.3);
        for (ServerPlayer p : present(level.getServer(), r)) p.displayClientMessage(
                Component.translatable("elysiumcore.rift.cache", n, r.potCount()).withStyle(ChatFormatting.LIGHT_PURPLE), true);
        return true;
    }

    /**
     * Merges into pot stacks with the same item and components, with no stack-size cap, so one
     * entry can hold hundreds; claim splits them later. New entries are copies, so the pot holds
     * its own stack instances.
     */
    private static void addToPot(Run r, List<ItemStack> got) {
        for (ItemStack s : got) {
            if (s.isEmpty()) continue;
            boolean merged = false;
            for (ItemStack t : r.pot) if (ItemStack.isSameItemSameComponents(t, s)) {
                t.grow(s.getCount());
                merged = true;
                break;
            }
            if (!merged) r.pot.add(s.copy());
        }
    }

    /** The exit is taken: once the run is won, the player goes back to where they came from. */
    static void leave(ServerPlayer player) {
        Run r = of(player);
        // Does nothing before the win; a player without a stored return point stays where they
        // are.
        if (r == null || !r.success) return;
        Depths.Return back = r.players.get(player.getUUID());
        if (back != null) back.send(player);
    }

    /**
     * Sends listed players still in the level and within 400 blocks to their return points,
     * discards tagged entities, and on success credits pot, essence and record before syncing the
     * team.
     */
    private static void finish(MinecraftServer server, Run r) {
        MonumentData.Team team = MonumentData.get(server).byId(r.team);
        for (Map.Entry<UUID, Depths.Return> e : r.players.entrySet()) {
            ServerPlayer p = server.getPlayerList().getPlayer(e.getKey());
            // Players already sent home or offline are left where they are.
            if (p != null && p.level() == r.level && p.distanceToSqr(Vec3.atCenterOf(r.origin)) < 400D * 400D) e.getValue().send(p);
        }
        cleanup(r);
        // If the team record no longer exists, nothing is credited or synced.
        if (team == null) return;
        if (r.success) {
            team.addTrophies(r.pot);
            team.addEssence(r.essence);
            team.record(r.tier, r.depth);
            MonumentStages.sync(server, team);
            MonumentActions.announce(server, team, Component.translatable("elysiumcore.rift.home", Mythics.roman(r.tier), r.potCount(), r.essence));
        }
        MonumentActions.syncTeam(server, team);
    }

    private static void fail(MinecraftServer server, Run r, String why) {
        r.success = false;
        // 60 ticks (3 s) before finish.
        r.endIn = 60;
        for (ServerPlayer p : present(server, r)) {
            p.sendSystemMessage(Component.translatable(why).withStyle(ChatFormatting.RED));
            p.sendSystemMessage(Component.translatable("elysiumcore.rift.lost", r.potCount()).withStyle(ChatFormatting.DARK_RED));
        }
        // The pot and essence are zeroed here, so finish has nothing to credit for a failed run.
        r.pot.clear();
        r.essence = 0;
        r.bar.setColor(BossEvent.BossBarColor.RED);
        r.bar.setName(Component.translatable("elysiumcore.rift.bar_failed"));
    }

    private static void cleanup(Run r) {
        // Searches a box around the origin reaching 64 blocks in x, 32 in y and 400 in z; the
        // longest layout, 9 rooms at tier 5 depth 3, spans 243 blocks.
        for (Entity e : r.level.getEntities((Entity) null,
                new AABB(r.origin).inflate(64, 32, 400), entity -> entity.getTags().contains(TAG))) e.discard();
    }

    /**
     * A knock-out replaces death: full health, no fire or effects, and a trip to the return point;
     * the player stays listed in players but drops out of present by distance.
     */
    private static void knockOut(MinecraftServer server, Run r, ServerPlayer p) {
        p.setHealth(p.getMaxHealth());
        p.clearFire();
        p.removeAllEffects();
        Depths.Return back = r.players.get(p.getUUID());
        if (back != null) back.send(p);
        p.sendSystemMessage(Component.translatable("elysiumcore.rift.out").withStyle(ChatFormatting.RED));
        for (ServerPlayer o : present(server, r)) o.displayClientMessage(
                Component.translatable("elysiumcore.rift.fallen", p.getDisplayName()).withStyle(ChatFormatting.RED), true);
        // Knocking out the last present player of an unwon run fails it.
        if (present(server, r).isEmpty() && !r.success) fail(server, r, "elysiumcore.rift.fail_dead");
    }

    // --- Administration ----------------------------------------------------------

    public static boolean skipRoom(ServerPlayer player) {
        // Force-clears the current room; returns false for players outside a run, after the win or
        // past the last room.
        Run r = of(player);
        if (r == null || r.success || r.room >= r.rooms.size()) return false;
        Room room = r.rooms.get(r.room);
        // An inactive room is started first so its guardian or crystals exist and are removed
        // below; the guards it spawns are discarded at once.
        if (!room.active) {
            room.active = true;
            start(r, room, present(player.server, r));
        }
        for (UUID id : room.mobs) if (r.level.getEntity(id) instanceof Entity e) e.discard();
        room.mobs.clear();
        for (UUID id : room.crystals) if (r.level.getEntity(id) instanceof Entity e) e.discard();
        room.crystals.clear();
        // Unopened caches are rolled into the pot through openCache and then marked opened, so a
        // skipped vault still yields loot.
        for (BlockPos c : room.caches) {
            BlockState s = r.level.getBlockState(c);
            if (s.is(Monuments.RIFT_CACHE.get()) && !s.getValue(RiftBlocks.Cache.OPENED) && openCache(r.level, c, player)) {
                r.level.setBlock(c, s.setValue(RiftBlocks.Cache.OPENED, true), Block.UPDATE_ALL);
            }
        }
        // A guardian room wins the run directly; any other room completes and opens the next door.
        if (room.kind == Kind.GUARDIAN) {
            if (room.guardian != null && r.level.getEntity(room.guardian) instanceof Entity g) g.discard();
            room.killed = true;
            win(r, room);
        } else {
            complete(r, room);
        }
        return true;
    }

    public static int potSize(ServerPlayer player) {
        Run r = of(player);
        // −1 means no run, distinct from an empty pot's 0.
        return r == null ? -1 : r.potCount();
    }

    // --- Events --------------------------------------------------------------

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    static void onDeath(LivingDeathEvent event) {
        // Deaths of tagged entities only mark a matching guardian as killed; the player branch
        // below is never reached for them.
        if (event.getEntity().getTags().contains(TAG)) {
            for (Run r : RUNS) for (Room room : r.rooms) if (event.getEntity().getUUID().equals(room.guardian)) room.killed = true;
            return;
        }
        if (event.getEntity() instanceof ServerPlayer p) {
            // A player's death in the run's level is cancelled and turned into a knock-out; deaths
            // elsewhere proceed normally.
            Run r = of(p);
            if (r == null || p.level() != r.level) return;
            event.setCanceled(true);
            knockOut(p.server, r, p);
        }
    }

    @SubscribeEvent
    static void onDrops(LivingDropsEvent event) {
        // Tagged mobs drop nothing, so a run's loot comes only from caches.
        if (event.getEntity().getTags().contains(TAG)) event.setCanceled(true);
    }

    @SubscribeEvent
    static void onDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        Run r = of(p);
        // Damage from other players or outside the rift level is left unchanged; damage with no
        // source entity, such as falling, is scaled too.
        if (r == null || p.level() != r.level || event.getSource().getEntity() instanceof ServerPlayer) return; // damage from players is not scaled
        event.setAmount(event.getAmount() * r.mobDamage());
        // aspect effects on hit
        if (r.aspect == SynthesisAspect.FIERY && event.getSource().getEntity() != null) p.igniteForSeconds(2);
        if (r.aspect == SynthesisAspect.STELLAR && event.getSource().getEntity() != null && p.getRandom().nextInt(4) == 0) p.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 20, 0));
    }

    @SubscribeEvent
    static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        Run r = of(p);
        // The return point is present because of() found the player in this map.
        if (r != null && p.level() == r.level) r.players.get(p.getUUID()).send(p);
    }

    @SubscribeEvent
    static void onStopping(ServerStoppingEvent event) {
        // Runs are not saved: players still in the rift level are sent home and bars cleared, then
        // the list is emptied without finish, so no rewards are credited.
        for (Run r : RUNS) {
            for (Map.Entry<UUID, Depths.Return> e : r.players.entrySet()) {
                ServerPlayer p = event.getServer().getPlayerList().getPlayer(e.getKey());
                if (p != null && p.level() == r.level) e.getValue().send(p);
            }
            r.bar.removeAllPlayers();
        }
        RUNS.clear();
    }
}
