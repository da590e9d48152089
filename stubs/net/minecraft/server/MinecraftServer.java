// Stand-in for Minecraft's MinecraftServer: the server's levels, players, registries and commands; its start, tick and stop.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer implements CommandSource {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Path serverDirectory;
    private final RegistryAccess registryAccess = new RegistryAccess.Frozen();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    private final StructureTemplateManager structureTemplateManager = new StructureTemplateManager();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final ServerTickRateManager tickRateManager = new ServerTickRateManager();
    private boolean running = true;
    private int tickCount;

    public MinecraftServer(Path serverDirectory) {
        this.serverDirectory = serverDirectory;
    }

    /**
     * The server's start: reads the data packs on the classpath (WorldLoader), registers the commands
     * (RegisterCommandsEvent), then makes the overworld, the nether, the end and each dimension in the data, firing
     * LevelEvent.Load: the overworld is vanilla's superflat world (each new chunk gets bedrock, two dirt and grass from
     * the bottom up) with the spawn on top of it at (0, 0); the other levels are empty, their generator's terrain the
     * blocks the level holds (nothing is generated).
     */
    public void initServer() {
        ServerLifecycleHooks.handleServerAboutToStart(this);
        List<ResourceKey<Level>> dimensions = new ArrayList<>(List.of(Level.OVERWORLD, Level.NETHER, Level.END));
        for (ResourceKey<Level> key : WorldLoader.load(this)) {
            if (!dimensions.contains(key)) dimensions.add(key);
        }
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        Holder<Biome> biome = new Holder.Direct<>(new Biome());
        BiomeSource biomes = new BiomeSource() {
            @Override
            public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
                return biome;
            }
        };
        for (ResourceKey<Level> key : dimensions) {
            List<BlockState> layers = key == Level.OVERWORLD ? List.of(Blocks.BEDROCK.defaultBlockState(),
                    Blocks.DIRT.defaultBlockState(), Blocks.DIRT.defaultBlockState(), Blocks.GRASS_BLOCK.defaultBlockState()) : List.of();
            ServerLevel[] made = new ServerLevel[1];
            ChunkGenerator terrain = new ChunkGenerator(biomes) {
                /** No terrain is generated: a column is the blocks the level holds there. */
                @Override
                public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
                    BlockState[] column = new BlockState[level.getMaxBuildHeight() - level.getMinBuildHeight()];
                    for (int i = 0; i < column.length; i++) column[i] = made[0].getBlockState(new BlockPos(x, level.getMinBuildHeight() + i, z));
                    return new NoiseColumn(level.getMinBuildHeight(), column);
                }

                @Override
                public void fillFromNoise(ChunkAccess chunk) {
                    int x = chunk.getPos().getMinBlockX(), z = chunk.getPos().getMinBlockZ();
                    for (int i = 0; i < layers.size(); i++) {
                        int y = made[0].getMinBuildHeight() + i;
                        for (BlockPos pos : BlockPos.betweenClosed(x, y, z, x + 15, y, z + 15)) made[0].setBlock(pos, layers.get(i), Block.UPDATE_CLIENTS);
                    }
                }
            };
            ServerLevel level = made[0] = new ServerLevel(this, key, terrain);
            levels.put(key, level);
            NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        }
        overworld().setDefaultSpawnPos(overworld().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, BlockPos.ZERO), 0.0F);
    }

    /** One server tick: ServerTickEvent.Pre, each level's tick inside LevelTickEvent.Pre/Post, ServerTickEvent.Post. */
    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        // Minecraft also advances the tick-rate manager and autosaves on a timer during its tick;
        // neither happens here.
        tickCount++;
        for (ServerLevel level : List.copyOf(levels.values())) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(level));
            level.tick();
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public ServerTickRateManager tickRateManager() {
        return tickRateManager;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Runs the task now (there is one thread here). */
    public void execute(Runnable task) {
        // Minecraft runs a task at once only on its server thread and queues one given from any
        // other thread.
        task.run();
    }

    public void setDifficulty(Difficulty difficulty, boolean forced) {
        // The forced flag is ignored here; Minecraft leaves a locked difficulty unchanged unless
        // forced is true.
        for (ServerLevel level : levels.values()) level.setDifficulty(difficulty);
    }

    /** Stops the server: ServerStoppingEvent, players logged out, levels' data saved and unloaded (LevelEvent.Unload). */
    public void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) playerList.remove(player);
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        }
        running = false;
        ServerLifecycleHooks.handleServerStopped(this);
    }

    /** The permission level of a player: 4 for an operator (PlayerList.op), else 0. */
    public int getProfilePermissions(GameProfile profile) {
        // Minecraft gives an operator the level stored in its ops-list entry, which need not be 4.
        return playerList.isOp(profile) ? 4 : 0;
    }

    public Path getServerDirectory() {
        return serverDirectory;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public StructureTemplateManager getStructureManager() {
        return structureTemplateManager;
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    /** A source for commands run by the server itself, at permission level 4. */
    public CommandSourceStack createCommandSourceStack() {
        ServerLevel overworld = overworld();
        BlockPos spawn = overworld == null ? BlockPos.ZERO : overworld.getSharedSpawnPos();
        return new CommandSourceStack(this, new Vec3(spawn.getX(), spawn.getY(), spawn.getZ()), 4, this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        LOGGER.info(message.getString());
    }

    public boolean isRunning() {
        return running;
    }

    /** Asks the server to stop. */
    public void halt(boolean waitForShutdown) {
        // waitForShutdown is ignored here; when it is true, Minecraft also waits for the server
        // thread to end.
        running = false;
    }
}
