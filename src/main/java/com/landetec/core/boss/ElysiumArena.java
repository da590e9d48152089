/*
 * Builds and runs a boss arena in a custom dimension: players are teleported in, a guardian spawns
 * after a short delay, rewards are handed out when it is defeated, and everyone is then sent back
 * to where they came from. Static timers (spawnAt, returnAt) and per-second counters are shared
 * between bringIn, the commands, onGuardianDefeated and the per-tick handler, and only the arena
 * level's tick advances them. Event handlers stop block changes, pearl and chorus teleports and
 * explosion block damage inside the dimension, and they keep the core item through death. build
 * places the structure once, and a persisted version number triggers a wipe and rebuild when it is
 * raised.
 */
package com.landetec.core.boss;

import com.landetec.core.ElysiumCore;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.joml.Vector3f;

/**
 * The divine arena. Rather than pasting a structure file, the arena is built block by block from
 * code in a checkerboard-and-rune style.
 *
 * <p>All management (entry, death filtering, return) is centralised here.
 */
@EventBusSubscriber(modid = "elysiumcore")
public final class ElysiumArena {
    /**
     * isArena compares dimensions with ==, which works because ResourceKey.create returns one
     * shared instance for equal ids.
     */
    public static final ResourceKey<Level> ELYSIUM = ResourceKey.create(
            Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("elysiumcore", "elysium"));

    /** Tag on the guardian's minions, so the cleaners can tell them apart. */
    public static final String MINION_TAG = "elysium_minion";

    /**
     * All heights below hang off this: floor blocks sit at y 100, the roof barrier at 124 and the
     * pylon tops at 107.
     */
    public static final int FLOOR_Y = 100;
    /**
     * Horizontal radius of the walkable floor around (0,0); the perimeter ring fills distances
     * just over this, up to 27.5.
     */
    static final int RADIUS = 26;
    /**
     * Half-width of the square the builder scans and clearOldArena wipes, so x and z run from -29
     * to 29.
     */
    private static final int BOUND = 29;
    /** Top faces of the four recharge pylons. */
    public static final List<BlockPos> PYLON_TOPS = List.of(
            new BlockPos(16, FLOOR_Y + 7, 0), new BlockPos(-16, FLOOR_Y + 7, 0),
            new BlockPos(0, FLOOR_Y + 7, 16), new BlockPos(0, FLOOR_Y + 7, -16));

    /** Player entry point: the south edge, so nobody spawns at the guardian's feet. */
    private static final Vec3 ENTRY = new Vec3(0.5, FLOOR_Y + 1, 21.5);

    /**
     * Persistent-data key holding the saved dimension, position and yaw that a player returns to.
     */
    private static final String RETURN_KEY = "elysium_return";
    /**
     * Running count of core items taken from a player at death, paid back in onClone.
     */
    private static final String KEPT_CORES_KEY = "elysium_kept_cores";

    /**
     * These ids are looked up at runtime; an unregistered id resolves to air, and callers test for
     * air before using the item.
     */
    static final ResourceLocation CORE = ResourceLocation.fromNamespaceAndPath("elysium", "elysium_core");
    static final ResourceLocation QUANTUM_MATRIX = ResourceLocation.fromNamespaceAndPath("elysium", "quantum_matrix");
    private static final ResourceLocation HEART = ResourceLocation.fromNamespaceAndPath("elysium", "guardian_heart");
    private static final ResourceLocation SPARK = ResourceLocation.fromNamespaceAndPath("elysium", "creation_spark");
    private static final ResourceLocation FINAL_RECORD = ResourceLocation.fromNamespaceAndPath("elysium", "record_20");

    /**
     * Stack size of the spark reward given to each non-spectator at victory.
     */
    private static final int SPARKS_PER_PLAYER = 4;
    /**
     * AWAKEN_TICKS is the delay between bringIn and the guardian spawning, 5 seconds at 20 ticks
     * per second; RETURN_TICKS gives 20 seconds after victory before players are sent back.
     */
    private static final int AWAKEN_TICKS = 100;
    private static final int RETURN_TICKS = 400;

    /**
     * Absolute game times where -1 means nothing is pending; the code tests > 0 or < 0 rather than
     * a set value. They live only in memory, so a server restart drops a pending spawn or return.
     */
    private static long spawnAt = -1;
    private static long returnAt = -1;
    /**
     * Per-second counters advanced in onLevelTick: seconds a guardian has had nobody fighting it,
     * and seconds a fighter has stood in an empty hall.
     */
    private static int emptySeconds;
    private static int idleSeconds;

    /**
     * ensureBuilt compares this with the saved version and rebuilds when the saved one is lower.
     */
    private static final int ARENA_VERSION = 3; // bump when the layout changes so existing builds rebuild
    /**
     * Height above FLOOR_Y of the barrier roof, which is also the upper limit keepInArena allows
     * survival players.
     */
    static final int CEILING = 24;

    private ElysiumArena() {}

    public static boolean isArena(Level level) {
        return level.dimension() == ELYSIUM;
    }

    /**
     * Pulls a position back horizontally inside a disk a few blocks within the arena radius; the height is kept.
     */
    public static Vec3 clampToArena(Vec3 pos) {
        // Distances are measured from (0.5, 0.5), the centre of block (0,0). Example: x 30.5, z
        // 0.5 gives horizontal 30, beyond the limit 23, so x becomes 0.5 + 30 × 23 / 30 = 23.5.
        double dx = pos.x - 0.5D;
        double dz = pos.z - 0.5D;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        double limit = RADIUS - 3.0D;
        // Points already inside come back unchanged, which also keeps the later division away from
        // a zero distance.
        if (horizontal <= limit) return pos;
        return new Vec3(0.5D + dx * limit / horizontal, pos.y, 0.5D + dz * limit / horizontal);
    }

    static Item item(ResourceLocation id) {
        // The item registry is defaulted, so a missing id gives Items.AIR rather than null.
        return BuiltInRegistries.ITEM.get(id);
    }

    static ElysiumGuardian findGuardian(ServerLevel level) {
        // Returns the first living guardian that isn't an echo, or null; callers read null as no
        // fight running.
        for (ElysiumGuardian guardian : level.getEntities(ModEntities.GUARDIAN.get(),
                g -> g.isAlive() && !g.isEcho())) {
            return guardian; // a fight has exactly one guardian
        }
        return null;
    }

    /** A guardian exists or is about to spawn. */
    static boolean fightActive(ServerLevel arena) {
        // spawnAt is positive only between bringIn scheduling a spawn and the tick that uses it
        // up.
        return spawnAt > 0 || findGuardian(arena) != null;
    }

    static int victories(MinecraftServer server) {
        // The victory count lives in saved data, so it survives restarts, unlike the static
        // timers.
        return ArenaData.get(server).victories;
    }

    // -- flow -------------------------------------------------------------------------------

    static void bringIn(MinecraftServer server, List<ServerPlayer> players) {
        // When the dimension isn't loaded, nobody is moved and nothing is scheduled.
        ServerLevel level = server.getLevel(ELYSIUM);
        if (level == null) {
            ElysiumCore.LOGGER.error("Dimension {} is missing; is the elysiumcore datapack loaded?", ELYSIUM.location());
            return;
        }
        // Building happens before the first teleport, so players land on a finished floor.
        ensureBuilt(level);
        for (int i = 0; i < players.size(); i++) {
            ServerPlayer player = players.get(i);
            // A player already in the arena keeps the spot saved on first entry, instead of having
            // it overwritten with arena coordinates.
            if (!isArena(player.level())) {
                saveReturn(player);
            }
            // Spreads the group 1.5 blocks apart along x, centred on the entry: three players get
            // offsets -1.5, 0 and 1.5. Yaw 180 faces north, toward the centre.
            double offset = (i - (players.size() - 1) / 2.0) * 1.5;
            player.teleportTo(level, ENTRY.x + offset, ENTRY.y, ENTRY.z, 180f, 0f);
            // Cleared so that a fall before the teleport doesn't hurt on landing.
            player.fallDistance = 0f;
        }
        // A spawn is scheduled only when no guardian is alive and none is pending, so a second
        // group joining mid-fight doesn't restart the countdown. returnAt is cleared so that a
        // leftover victory return can't eject the new fight.
        if (findGuardian(level) == null && spawnAt < 0) {
            spawnAt = level.getGameTime() + AWAKEN_TICKS;
            returnAt = -1;
            for (ServerPlayer player : players) {
                title(player, Component.translatable("elysiumcore.arena.awakening").withStyle(ChatFormatting.LIGHT_PURPLE),
                        Component.translatable("elysiumcore.arena.awakening.sub").withStyle(ChatFormatting.GRAY));
            }
        }
    }

    private static void ensureBuilt(ServerLevel level) {
        ArenaData data = ArenaData.get(level.getServer());
        // The version check lets a raised ARENA_VERSION rebuild over an already saved world.
        if (data.built && data.version >= ARENA_VERSION) return;
        if (data.built) clearOldArena(level); // layout changed: wipe the previous build first
        build(level);
        // The flags are set only after build finishes, then the saved data is marked dirty so it
        // gets written.
        data.built = true;
        data.version = ARENA_VERSION;
        data.setDirty();
    }

    /**
     * Registers /elysiumcore arena enter, summon and reset at permission level 2; each branch
     * returns 1 on success and 0 when the arena dimension is absent.
     */
    @SubscribeEvent
    static void onCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("elysiumcore")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("arena")
                        .then(Commands.literal("enter").executes(ctx -> {
                            // Enter goes through the normal bringIn path, so it saves a return
                            // spot and may schedule a spawn.
                            bringIn(ctx.getSource().getServer(), List.of(ctx.getSource().getPlayerOrException()));
                            return 1;
                        }))
                        .then(Commands.literal("summon").executes(ctx -> {
                            ServerLevel level = ctx.getSource().getServer().getLevel(ELYSIUM);
                            if (level == null) return 0;
                            ensureBuilt(level);
                            // Spawns at once without the awaken delay, and only when no guardian
                            // is alive.
                            if (findGuardian(level) == null) spawnGuardian(level);
                            ctx.getSource().sendSuccess(() -> Component.literal("Guardian summoned in "
                                    + ELYSIUM.location()), true);
                            return 1;
                        }))
                        .then(Commands.literal("reset").executes(ctx -> {
                            ServerLevel level = ctx.getSource().getServer().getLevel(ELYSIUM);
                            if (level == null) return 0;
                            ElysiumGuardian guardian = findGuardian(level);
                            if (guardian != null) guardian.discard();
                            clearMinions(level);
                            // Only the pending spawn timer is cleared here; players in the arena
                            // are not moved.
                            spawnAt = -1;
                            ctx.getSource().sendSuccess(() -> Component.literal("Arena reset"), true);
                            return 1;
                        }))));
    }

    // -- bookkeeping ------------------------------------------------------------------------

    private static void saveReturn(ServerPlayer player) {
        CompoundTag tag = new CompoundTag();
        // Stored as the dimension id string so that sendBack can rebuild the ResourceKey from it.
        tag.putString("Dim", player.level().dimension().location().toString());
        tag.putDouble("X", player.getX());
        tag.putDouble("Y", player.getY());
        tag.putDouble("Z", player.getZ());
        tag.putFloat("Yaw", player.getYRot());
        player.getPersistentData().put(RETURN_KEY, tag);
    }

    static void sendBack(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) return;
        ServerLevel level = null;
        // getCompound yields an empty tag when the key is absent, and the isEmpty test treats that
        // as no saved spot.
        CompoundTag tag = player.getPersistentData().getCompound(RETURN_KEY);
        if (!tag.isEmpty()) {
            level = server.getLevel(ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.parse(tag.getString("Dim"))));
        }
        // A saved dimension that no longer resolves also ends up at the overworld spawn.
        if (level == null || isArena(level)) {
            // No saved spot, or it was the arena: return to the overworld spawn.
            level = server.overworld();
            BlockPos spawn = level.getSharedSpawnPos();
            // Y is the first free block above the top of the spawn column, ignoring leaves, so the
            // player doesn't land inside terrain.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn.getX(), spawn.getZ());
            player.teleportTo(level, spawn.getX() + 0.5, y, spawn.getZ() + 0.5, player.getYRot(), 0f);
        } else {
            player.teleportTo(level, tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"),
                    tag.getFloat("Yaw"), 0f);
        }
        player.fallDistance = 0f;
        // Removed after use, so the next entry saves a fresh spot.
        player.getPersistentData().remove(RETURN_KEY);
    }

    private static void title(ServerPlayer player, Component title, Component subtitle) {
        // Fade-in 10, stay 70 and fade-out 20 ticks. The subtitle goes out before the title
        // because the client shows the stored subtitle when the title packet arrives.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 70, 20));
        player.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
        player.connection.send(new ClientboundSetTitleTextPacket(title));
    }

    // -- guardian ---------------------------------------------------------------------------

    private static void spawnGuardian(ServerLevel level) {
        // create may return null, and then nothing else happens, including the effects and the
        // start notice.
        ElysiumGuardian guardian = ModEntities.GUARDIAN.get().create(level);
        if (guardian == null) return;
        // Placed five blocks above the centre of the floor.
        guardian.moveTo(0.5, FLOOR_Y + 5, 0.5, 0f, 0f);
        level.addFreshEntity(guardian);
        Feats.fightStarted(level.getGameTime());

        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt != null) {
            bolt.moveTo(0.5, FLOOR_Y + 1, 0.5);
            // Visual-only lightning gives the flash and sound without fire or damage.
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
        }
        // Every player in the level gets the sound and title, spectators included.
        for (ServerPlayer player : level.players()) {
            player.playNotifySound(ModSounds.AWAKEN.get(), SoundSource.HOSTILE, 1f, 1f);
            title(player, guardian.getDisplayName().copy().withStyle(ChatFormatting.GOLD),
                    Component.translatable("elysiumcore.arena.fight").withStyle(ChatFormatting.GRAY));
        }
    }

    static void onGuardianDefeated(ServerLevel level, ElysiumGuardian guardian) {
        ArenaData data = ArenaData.get(level.getServer());
        // Counted before the rewards, so victories(server) already reflects this win.
        data.victories++;
        data.setDirty();

        clearMinions(level);
        Feats.fightWon(level.players(), level.getGameTime());

        Item heart = item(HEART);
        Item spark = item(SPARK);
        Item record = item(FINAL_RECORD);
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) continue;
            // Items that resolve to air are skipped, so a missing reward item just leaves that
            // reward out.
            if (heart != Items.AIR) give(player, new ItemStack(heart));
            if (spark != Items.AIR) give(player, new ItemStack(spark, SPARKS_PER_PLAYER));
            if (record != Items.AIR) give(player, new ItemStack(record));
            player.playNotifySound(ModSounds.VICTORY.get(), SoundSource.MASTER, 1f, 1f);
            player.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.MASTER, 0.6f, 1f);
            title(player, Component.translatable("elysiumcore.arena.victory").withStyle(ChatFormatting.GOLD),
                    Component.translatable("elysiumcore.arena.victory.sub").withStyle(ChatFormatting.YELLOW));
        }
        // Starts the 20-second countdown that onLevelTick turns into sendBack for every present
        // player.
        returnAt = level.getGameTime() + RETURN_TICKS;
    }

    private static void give(ServerPlayer player, ItemStack stack) {
        // add shrinks the stack by what fits, so only the leftover is dropped at the player's
        // feet.
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }

    private static void clearMinions(ServerLevel level) {
        var victims = new ArrayList<Entity>();
        // Entities are collected first and discarded afterwards, so the entity list isn't changed
        // while it is being iterated.
        for (Entity e : level.getAllEntities()) if (e.getTags().contains(MINION_TAG)) victims.add(e);
        victims.forEach(Entity::discard);
    }

    // -- forever arena ----------------------------------------------------------------------

    @SubscribeEvent
    static void onLevelTick(LevelTickEvent.Post event) {
        // Runs only on the arena level, once per tick after the level has ticked.
        if (!(event.getLevel() instanceof ServerLevel level) || !isArena(level)) return;
        long now = level.getGameTime();
        List<ServerPlayer> present = new ArrayList<>();
        // Spectators are left out of every check below: they are never clamped, returned or
        // counted as fighters.
        for (ServerPlayer p : level.players()) if (!p.isSpectator()) present.add(p);
        present.forEach(ElysiumArena::keepInArena);

        // Fires once, because the timer is cleared first; the guardian appears only if a
        // non-spectator is still there.
        if (spawnAt > 0 && now >= spawnAt) {
            spawnAt = -1;
            if (!present.isEmpty() && findGuardian(level) == null) spawnGuardian(level);
        }
        // The return ends this tick's work, so the beam and the counters are skipped on that tick.
        if (returnAt > 0 && now >= returnAt) {
            returnAt = -1;
            present.forEach(ElysiumArena::sendBack);
            return;
        }

        // Every 2 ticks: draw the particle beam over the guardian, or over the centre when there is none.
        if (now % 2 == 0 && !present.isEmpty()) lightBeam(level);

        // Everything below runs once per second, every 20 ticks.
        if (now % 20 != 0) return;
        boolean someoneFights = present.stream().anyMatch(p -> !p.isCreative());
        ElysiumGuardian guardian = findGuardian(level);

        if (guardian != null) {
            // A live guardian resets the idle counter.
            idleSeconds = 0;
            // Nobody fighting (all logged out, all creative, all dead): reset and let it be.
            emptySeconds = someoneFights ? 0 : emptySeconds + 1;
            // After 30 one-second checks without a non-creative player, the guardian and its
            // minions are removed; nobody is sent back.
            if (emptySeconds >= 30) {
                guardian.discard();
                clearMinions(level);
                emptySeconds = 0;
            }
        } else if (spawnAt < 0 && returnAt < 0 && someoneFights) {
            // Nothing to fight: the hall is not a resting place for long.
            if (++idleSeconds >= 10) {
                // After 10 seconds with nothing pending, only non-creative players are sent home;
                // creative players may stay.
                idleSeconds = 0;
                for (ServerPlayer p : present) {
                    if (!p.isCreative()) sendBack(p);
                }
            }
        } else {
            // Any other state (a pending spawn or return, or no fighters) restarts the idle count.
            idleSeconds = 0;
        }
    }

    /** Creative players keep flight; everyone else is grounded and kept within the arena bounds. */
    private static void keepInArena(ServerPlayer player) {
        if (player.isCreative()) return;
        // Flight is switched off and synced to the client through onUpdateAbilities; elytra flight
        // is stopped just below.
        if (player.getAbilities().flying) {
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
        }
        if (player.isFallFlying()) player.stopFallFlying();
        double dx = player.getX() - 0.5;
        double dz = player.getZ() - 0.5;
        // The limits are 29 blocks from the centre (841 squared), below y 88 or above y 124.
        // Crossing any of them puts the player back at the entry point in the same level.
        if (dx * dx + dz * dz > (RADIUS + 3.0) * (RADIUS + 3.0) || player.getY() < FLOOR_Y - 12
                || player.getY() > FLOOR_Y + CEILING) {
            player.teleportTo(ENTRY.x, ENTRY.y, ENTRY.z);
            player.fallDistance = 0f;
        }
    }

    @SubscribeEvent
    static void onBreak(BlockEvent.BreakEvent event) {
        // Creative players may still edit the arena.
        if (event.getLevel() instanceof Level level && isArena(level) && !event.getPlayer().isCreative()) {
            event.setCanceled(true); // survival cannot mine the floor
        }
    }

    @SubscribeEvent
    static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Non-player entities that place blocks are blocked too, since only a creative
        // ServerPlayer passes.
        if (event.getLevel() instanceof Level level && isArena(level)
                && !(event.getEntity() instanceof ServerPlayer p && p.isCreative())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    static void onPearl(EntityTeleportEvent.EnderPearl event) {
        if (isArena(event.getPlayer().level()) && !event.getPlayer().isCreative()) {
            event.setCanceled(true);
            event.getPlayer().displayClientMessage(Component.translatable("elysiumcore.arena.no_teleport")
                    .withStyle(ChatFormatting.RED), true);
        }
    }

    @SubscribeEvent
    static void onChorus(EntityTeleportEvent.ChorusFruit event) {
        // Covers any living entity eating chorus fruit, not just players.
        if (isArena(event.getEntityLiving().level())
                && !(event.getEntityLiving() instanceof ServerPlayer p && p.isCreative())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    static void onExplosion(ExplosionEvent.Detonate event) {
        // Emptying the affected-block list stops explosions from breaking blocks, while their
        // entity damage still applies.
        if (isArena(event.getLevel())) event.getAffectedBlocks().clear();
    }

    /**
     * Lowest priority plus the isCanceled check lets any earlier handler that prevents the death
     * run first, so cores are removed only on a death that goes ahead. This applies in every
     * dimension, not just the arena.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    static void onDeath(LivingDeathEvent event) {
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)) return;
        Item core = item(CORE);
        // With no core item registered, there is nothing to keep.
        if (core == Items.AIR) return;
        // Cores do not drop: take every stack out of the inventory...
        Inventory inv = player.getInventory();
        int kept = 0;
        // Scans every slot, armour and offhand included, summing the counts: two stacks of 3 and 5
        // give kept 8.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.is(core)) {
                kept += stack.getCount();
                inv.setItem(i, ItemStack.EMPTY);
            }
        }
        // ...and the same count returns on respawn, however many there were to begin with.
        if (kept > 0) {
            // Added to any count already stored, so an earlier total that hasn't been paid out is
            // not lost.
            player.getPersistentData().putInt(KEPT_CORES_KEY,
                    player.getPersistentData().getInt(KEPT_CORES_KEY) + kept);
        }
    }

    @SubscribeEvent
    static void onClone(PlayerEvent.Clone event) {
        // Only deaths count: returning from the End also clones the player and must not duplicate
        // cores.
        if (!event.isWasDeath()) return;
        CompoundTag old = event.getOriginal().getPersistentData();
        int kept = old.getInt(KEPT_CORES_KEY);
        // The core count isn't copied into the new player's persistent data, so each stored total
        // is paid out once.
        if (kept > 0) event.getEntity().getInventory().add(new ItemStack(item(CORE), kept));
        // Copied so that a player who dies in the arena still returns to their saved spot
        // afterwards.
        if (old.contains(RETURN_KEY)) {
            event.getEntity().getPersistentData().put(RETURN_KEY, old.getCompound(RETURN_KEY));
        }
    }

    // -- builder ----------------------------------------------------------------------------

    private static BlockState block(String id, Block fallback) {
        // Missing ids resolve to air in the defaulted block registry, which selects the fallback.
        Block b = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id));
        return (b == Blocks.AIR ? fallback : b).defaultBlockState();
    }

    /**
     * Gold-coloured dust with RGB components from 0 to 1, at scale 2.2.
     */
    private static final DustParticleOptions GOLD_DUST =
            new DustParticleOptions(new Vector3f(1.0f, 0.78f, 0.32f), 2.2f);

    /**
     * A vertical stream of particles over the guardian, or over the arena centre when none is alive: visible from far
     * across the hall, so a fight is never hidden by the architecture.
     */
    private static void lightBeam(ServerLevel level) {
        ElysiumGuardian guardian = findGuardian(level);
        // Without a guardian, the beam is drawn over the floor centre, starting one block above
        // the floor.
        double x = guardian != null ? guardian.getX() : 0.5;
        double z = guardian != null ? guardian.getZ() : 0.5;
        double base = guardian != null ? guardian.getY() + guardian.getBbHeight() : FLOOR_Y + 1;
        // Six dust particles per call, scattered up to 40 blocks above the base with a Gaussian
        // horizontal jitter of 0.35 blocks; with count 1 and zero spread, each sendParticles
        // places exactly one particle.
        for (int i = 0; i < 6; i++) {
            double y = base + level.random.nextDouble() * 40.0;
            level.sendParticles(GOLD_DUST, x + level.random.nextGaussian() * 0.35, y,
                    z + level.random.nextGaussian() * 0.35, 1, 0.0, 0.0, 0.0, 0.0);
        }
        // One end-rod particle up to 30 blocks up, with a small horizontal spread.
        level.sendParticles(ParticleTypes.END_ROD, x, base + level.random.nextDouble() * 30.0, z, 1, 0.15, 0.0, 0.15, 0.0);
    }

    private static void clearOldArena(ServerLevel level) {
        BlockState air = Blocks.AIR.defaultBlockState();
        // Wipes the 59 × 59 column square from y 98 to 133.
        for (int x = -BOUND; x <= BOUND; x++) {
            for (int z = -BOUND; z <= BOUND; z++) {
                for (int y = FLOOR_Y - 2; y <= FLOOR_Y + 33; y++) {
                    // Flag 2 sends the change to clients without neighbour updates, so the removal
                    // doesn't cascade into physics or drops.
                    level.setBlock(new BlockPos(x, y, z), air, 2);
                }
            }
        }
    }

    private static void put(ServerLevel level, int x, int y, int z, BlockState state) {
        // Uses the same flag as clearOldArena: client update, no neighbour notifications.
        level.setBlock(new BlockPos(x, y, z), state, 2);
    }

    private static void build(ServerLevel level) {
        BlockState tiles = Blocks.DEEPSLATE_TILES.defaultBlockState();
        BlockState polished = Blocks.POLISHED_DEEPSLATE.defaultBlockState();
        BlockState bricks = Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        BlockState cracked = Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState();
        BlockState glow = Blocks.GLOWSTONE.defaultBlockState();
        BlockState gold = Blocks.GOLD_BLOCK.defaultBlockState();
        BlockState gilded = Blocks.GILDED_BLACKSTONE.defaultBlockState();
        BlockState blackBricks = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        BlockState chiseled = Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState();
        BlockState barrier = Blocks.BARRIER.defaultBlockState();
        BlockState wall = Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState();

        // Radii of the glowing rune rings in the floor.
        double[] runeRings = {6.0, 13.0, 20.0, 24.5};
        for (int x = -BOUND + 1; x <= BOUND - 1; x++) {
            for (int z = -BOUND + 1; z <= BOUND - 1; z++) {
                // Distance from block (0,0), unlike clampToArena and keepInArena, which measure
                // from its centre (0.5, 0.5).
                double dist = Math.sqrt((double) x * x + (double) z * z);
                if (dist <= RADIUS) {
                    // Even x+z gives tiles, odd gives polished.
                    BlockState floor = ((x + z) & 1) == 0 ? tiles : polished; // checkerboard
                    for (double ring : runeRings) {
                        // A cell joins a ring when it lies within half a block of the ring's
                        // radius; the rings are far enough apart that a cell matches at most one.
                        if (Math.abs(dist - ring) < 0.5) {
                            // Splits each ring into about ring × 2.2 angular segments. Example: on
                            // ring 6 at (6, 0), atan2 is 0; adding π and dividing by 2π gives 0.5,
                            // and times 13.2 that is 6.6, so seg is 6 and the cell is glowstone.
                            int seg = (int) Math.floor((Math.atan2(z, x) + Math.PI) / (2 * Math.PI) * ring * 2.2);
                            // Mostly pure light: only a sparing accent, so the rings stay readable from across the hall.
                            floor = (seg % 7 == 0) ? gold : (seg % 7 == 3 ? gilded : glow);
                        }
                    }
                    // Overrides any ring: glowstone within 1.5 blocks, chiseled blackstone within
                    // 3.5.
                    if (dist < 3.5) floor = dist < 1.5 ? glow : chiseled; // central dais
                    put(level, x, FLOOR_Y, z, floor);
                    put(level, x, FLOOR_Y - 1, z, polished);
                    // Each floor column also gets a barrier at y 124, and together these form the
                    // roof.
                    put(level, x, FLOOR_Y + CEILING, z, barrier); // invisible roof over the hall
                } else if (dist <= RADIUS + 1.5) {
                    // The band from 26 to 27.5 blocks gets a base, a low wall block at y 101 and
                    // barriers from y 102 up to the roof height.
                    put(level, x, FLOOR_Y - 1, z, polished);
                    put(level, x, FLOOR_Y, z, blackBricks);
                    put(level, x, FLOOR_Y + 1, z, wall);
                    for (int y = 2; y <= CEILING; y++) put(level, x, FLOOR_Y + y, z, barrier); // perimeter wall
                }
            }
        }

        // Keep the arena's chunks loaded.
        for (int cx = -2; cx <= 1; cx++) {
            // Chunks -2 to 1 cover block coordinates -32 to 31 on both axes, which holds the whole
            // ±29 square.
            for (int cz = -2; cz <= 1; cz++) level.setChunkForced(cx, cz, true);
        }

        // Four recharge pylons.
        for (BlockPos top : PYLON_TOPS) {
            int tx = top.getX(), tz = top.getZ();
            for (int h = 1; h <= 6; h++) {
                // Levels 1 to 3 form a 3×3 base and levels 4 to 6 a single column, capped with
                // obsidian at y 106, just below the listed top position.
                int radius = h <= 3 ? 1 : 0;
                for (int ox = -radius; ox <= radius; ox++) {
                    for (int oz = -radius; oz <= radius; oz++) {
                        BlockState b = h == 6 ? Blocks.OBSIDIAN.defaultBlockState()
                                : (h == 1 ? chiseled : ((ox + oz + h) % 3 == 0 ? cracked : bricks));
                        put(level, tx + ox, FLOOR_Y + h, tz + oz, b);
                    }
                }
            }
            // Gilded accents on both sides of each pylon's upper shaft.
            put(level, tx, FLOOR_Y + 4, tz + 1, gilded);
            // Placed at level 4 on either z side of the shaft, where the 3×3 base has already
            // narrowed.
            put(level, tx, FLOOR_Y + 4, tz - 1, gilded);
        }

        // Colonnade: a ring of weathered columns around the arena.
        RandomSource rnd = RandomSource.create(1987L);
        for (int i = 0; i < 14; i++) {
            // 14 evenly spaced angles with up to 0.2 radians of jitter, at radius 31 to 36, beyond
            // the 27.5-block perimeter band.
            double angle = (Math.PI * 2 * i / 14.0) + rnd.nextDouble() * 0.2;
            double ringR = 31 + rnd.nextInt(6);
            int cx = (int) Math.round(Math.cos(angle) * ringR);
            int cz = (int) Math.round(Math.sin(angle) * ringR);
            // Bases sit 2 to 5 blocks under the floor.
            int base = FLOOR_Y - 2 - rnd.nextInt(4);

            // Weathered plinth
            for (int ox = -2; ox <= 2; ox++) {
                for (int oz = -2; oz <= 2; oz++) {
                    // A diamond footprint inside the 5×5 square with the four corners cut off; the
                    // centre and its four neighbours also get a polished block underneath.
                    if (Math.abs(ox) + Math.abs(oz) <= 3) {
                        put(level, cx + ox, base, cz + oz, rnd.nextInt(4) == 0 ? cracked : bricks);
                        if (Math.abs(ox) + Math.abs(oz) <= 1) put(level, cx + ox, base - 1, cz + oz, polished);
                    }
                }
            }

            // Shaft, with occasional cracked bricks and a widened foot.
            int colH = 5 + rnd.nextInt(12);
            for (int h = 1; h <= colH; h++) {
                put(level, cx, base + h, cz, rnd.nextInt(5) == 0 ? cracked : blackBricks);
                // The first two levels get a brick on each side to form the widened foot.
                if (h <= 2) for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                    put(level, cx + d[0], base + h, cz + d[1], bricks);
                }
            }
            // A scarce cap accent keeps the columns from becoming beacon pillars.
            if (rnd.nextInt(3) == 0) put(level, cx, base + colH + 1, cz, glow);

            // Every third tall column carries a lintel over to a second column beside it.
            if (i % 3 == 0 && colH > 9) {
                // Only columns 0, 3, 6, 9 and 12 that are taller than 9 get a lintel. The brace
                // column stands at a fixed extra angle on the same ring radius, without the
                // jitter.
                double braceAngle = angle + 0.4487989505128276D;
                int bx = (int) Math.round(Math.cos(braceAngle) * ringR);
                int bz = (int) Math.round(Math.sin(braceAngle) * ringR);
                // The number of steps equals the longer axis distance, so the lintel gets one
                // block per step along that axis.
                int braceLen = Math.max(Math.abs(bx - cx), Math.abs(bz - cz));
                for (int k = 0; k <= braceLen; k++) {
                    // Integer interpolation from column to brace; max(1, …) avoids division by
                    // zero when both points round to the same cell, which gives a single block.
                    // Every fourth step, starting at step 2, is gilded.
                    int x = cx + (bx - cx) * k / Math.max(1, braceLen);
                    int z = cz + (bz - cz) * k / Math.max(1, braceLen);
                    put(level, x, base + colH, z, k % 4 == 2 ? gilded : blackBricks);
                }
                // The brace column rises to one block below the lintel, so the lintel rests on it.
                for (int h = 1; h < colH; h++) {
                    put(level, bx, base + h, bz, h % 6 == 5 ? cracked : blackBricks);
                }
            }
        }

        // Sanctuary towers beyond the colonnade give the horizon some structure.
        for (int i = 0; i < 7; i++) {
            // Seven towers at evenly spaced angles offset by 0.4 radians, 58 to 71 blocks out,
            // with bases 18 to 27 below the floor and heights of 32 to 47.
            double angle = (Math.PI * 2 * i / 7.0) + 0.4D;
            double ringR = 58 + rnd.nextInt(14);
            int cx = (int) Math.round(Math.cos(angle) * ringR);
            int cz = (int) Math.round(Math.sin(angle) * ringR);
            int base = FLOOR_Y - 18 - rnd.nextInt(10);
            int h = 32 + rnd.nextInt(16);
            for (int y = 0; y < h; y++) {
                // The bottom three layers are a solid 3×3 foot; above them is a hollow 5×5 shell.
                int radius = y < 3 ? 1 : 2;
                for (int ox = -radius; ox <= radius; ox++) {
                    for (int oz = -radius; oz <= radius; oz++) {
                        boolean shell = Math.abs(ox) == radius || Math.abs(oz) == radius || y < 3;
                        if (shell) {
                            // Windows appear at layers 9, 15, 21 and so on, on the middle block of
                            // each face.
                            boolean window = y > 4 && y % 6 == 3 && (ox == 0 || oz == 0);
                            put(level, cx + ox, base + y, cz + oz, window ? glow : (rnd.nextInt(6) == 0 ? cracked : bricks));
                        }
                    }
                }
            }
            // Crown: a 7×7 ring one layer above the top of the shell, with alternating cells
            // raised one more block as battlements.
            for (int ox = -3; ox <= 3; ox++) {
                for (int oz = -3; oz <= 3; oz++) {
                    if (Math.abs(ox) >= 3 || Math.abs(oz) >= 3) {
                        put(level, cx + ox, base + h, cz + oz, blackBricks);
                        if (((ox + oz) & 1) == 0) put(level, cx + ox, base + h + 1, cz + oz, blackBricks);
                    }
                }
            }
        }

    }
}
