// Stand-in for Minecraft's ServerLevel: a level on the server, with its chunks, saved data, structures, scheduled ticks and its tick.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.DifficultyInstance;
import com.mojang.datafixers.util.Pair;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.core.QuartPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * One dimension's chunks, saved data, spawn point, forced-chunk keys, pending block ticks and
 * entities, with lookups that scan the entity list.
 */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final StructureManager structureManager = new StructureManager(this);
    private final DimensionDataStorage dataStorage;
    private final LongSet forcedChunks = new LongOpenHashSet();
    private final List<BlockTick> blockTicks = new ArrayList<>();
    private BlockPos sharedSpawnPos = BlockPos.ZERO;

    /** A block's tick due at a game time. */
    private record BlockTick(BlockPos pos, Block block, long triggerTick) {
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ChunkGenerator generator) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this, generator);
        this.dataStorage = new DimensionDataStorage(server.getServerDirectory().resolve(dimension == OVERWORLD ? "world/data"
                : "world/dimensions/" + dimension.location().getNamespace() + "/" + dimension.location().getPath() + "/data"),
                server.registryAccess());
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunkSource.getChunk(chunkX, chunkZ);
    }

    /** The block there; its chunk is generated first if it never was (ServerChunkCache.getChunk). */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isLoaded(pos)) chunkSource.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        return super.getBlockState(pos);
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        // Samples the biome source directly at the quarter cell, unlike Minecraft, whose
        // BiomeManager shifts cell borders by a seeded offset.
        return chunkSource.getGenerator().getBiomeSource().getNoiseBiome(QuartPos.fromBlock(pos.getX()),
                QuartPos.fromBlock(pos.getY()), QuartPos.fromBlock(pos.getZ()), chunkSource.randomState().sampler());
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public StructureTemplateManager getStructureManager() {
        return server.getStructureManager();
    }

    /** The world's seed; worlds here are made with seed 0. */
    public long getSeed() {
        return 0L;
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Inhabited time and moon brightness are fixed at zero, unlike Minecraft, which reads them
        // from the chunk and the moon phase.
        return new DifficultyInstance(getDifficulty(), getDayTime(), 0L, 0.0F);
    }

    /** The nearest start of a structure in the tag (see ChunkGenerator.findNearestMapStructure), or null. */
    @Nullable
    public BlockPos findNearestMapStructure(TagKey<Structure> tag, BlockPos pos, int radius, boolean skipKnownStructures) {
        // There is no generate-structures check here, unlike Minecraft, which returns null when
        // structures are turned off.
        Registry<Structure> registry = registryAccess().registryOrThrow(Registries.STRUCTURE);
        List<Holder<Structure>> tagged = new ArrayList<>();
        for (Structure s : registry) {
            Holder<Structure> h = registry.wrapAsHolder(s);
            if (h.is(tag)) tagged.add(h);
        }
        @SuppressWarnings("unchecked")
        Holder<Structure>[] holders = tagged.toArray(new Holder[0]);
        Pair<BlockPos, Holder<Structure>> found = chunkSource.getGenerator()
                .findNearestMapStructure(this, HolderSet.direct(holders), pos, radius, skipKnownStructures);
        return found == null ? null : found.getFirst();
    }

    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        // The angle is ignored, while Minecraft stores it as well.
        sharedSpawnPos = pos.immutable();
    }

    /** Keeps the chunk loaded (or lets it go); true when that changed. */
    public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        // Only a key set changes, while Minecraft also adds or removes a chunk ticket so the chunk
        // really loads or may unload.
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        // Duplicates are kept, so one block can tick twice, unlike Minecraft, which keeps one
        // pending tick per position and block.
        blockTicks.add(new BlockTick(pos.immutable(), block, gameTime + delay));
    }

    public void setDayTime(long time) {
        dayTime = time;
    }

    /**
     * One game tick: game and day time advance, due block ticks run (if the block is still there), each entity
     * ticks inside EntityTickEvent.Pre (a cancel skips it) and .Post, then the block entities' tickers.
     */
    public void tick() {
        gameTime++;
        dayTime++;
        List<BlockTick> due = blockTicks.stream().filter(t -> t.triggerTick() <= gameTime).toList();
        blockTicks.removeAll(due);
        for (BlockTick t : due) {
            BlockState state = getBlockState(t.pos());
            if (state.is(t.block())) state.tick(this, t.pos(), random);
        }
        for (Entity entity : entities()) {
            if (entity.isRemoved() || entity.level() != this) continue;
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) continue;
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        tickBlockEntities();
    }

    // ---------------------------------------------------------------- entities and players

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities()) {
            if (e instanceof ServerPlayer p) out.add(p);
        }
        return out;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players()) {
            if (filter.test(p)) out.add(p);
        }
        return out;
    }

    @Nullable
    public Entity getEntity(UUID id) {
        for (Entity e : entities()) {
            if (e.getUUID().equals(id)) return e;
        }
        return null;
    }

    public Iterable<Entity> getAllEntities() {
        return entities();
    }

    /** The live entities of this type that pass the filter. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> List<? extends T> getEntities(EntityType<T> type, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities()) {
            if (e.getType() == type && filter.test((T) e)) out.add((T) e);
        }
        return out;
    }

    /** Sends the sound to this level's players (but except) within 16 blocks, or 16 x volume when louder. */
    @Override
    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        double range = volume > 1.0F ? 16.0 * volume : 16.0;
        for (ServerPlayer p : players()) {
            if (p != except && p.connection != null && p.distanceToSqr(x, y, z) < range * range) {
                p.connection.send(new ClientboundSoundPacket(sound, source, x, y, z, volume, pitch));
            }
        }
    }

    /** Particles are not shown; true when the player is in this level and close enough (32, or 512 if forced). */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean longDistance, double x,
                                                             double y, double z, int count, double dx, double dy, double dz,
                                                             double speed) {
        double ax = player.getX() - x, ay = player.getY() - y, az = player.getZ() - z;
        double range = longDistance ? 512 : 32;
        return player.level() == this && ax * ax + ay * ay + az * az < range * range;
    }

    /** Particles are not shown; gives the number of players close enough (32 blocks) to have been sent them. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (ServerPlayer p : players()) {
            double ax = p.getX() - x, ay = p.getY() - y, az = p.getZ() - z;
            if (ax * ax + ay * ay + az * az <= 32 * 32) sent++;
        }
        return sent;
    }
}
