// Stand-in for Minecraft's GameTestServer: a server started for tests, on mods the loader loads once per JVM.
package net.minecraft.gametest.framework;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

public class GameTestServer extends MinecraftServer {
    private GameTestServer(Path serverDirectory) {
        super(serverDirectory);
    }

    /**
     * Loads the mods (the first time in this JVM, dedicated-server side, with an empty game directory, so configs
     * take their defaults) and starts a fresh server in a new temporary directory.
     */
    public static GameTestServer create() {
        try {
            Path dir = Files.createTempDirectory("gametest");
            ModLoader.load(Dist.DEDICATED_SERVER, dir);
            GameTestServer server = new GameTestServer(dir);
            server.initServer();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A player of this name logs in at the overworld spawn, in survival, not an operator. */
    public ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(this, overworld(), new GameProfile(UUID.randomUUID(), name));
        getPlayerList().placeNewPlayer(player);
        return player;
    }
}
