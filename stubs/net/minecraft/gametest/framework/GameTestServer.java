// Stand-in for Minecraft's GameTestServer: a server started for tests in the client's JVM, on mods the loader loads once per JVM.
package net.minecraft.gametest.framework;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

public class GameTestServer extends IntegratedServer {
    private GameTestServer(Path serverDirectory) {
        super(serverDirectory);
    }

    /**
     * Loads the mods (the first time in this JVM, client side, as single-player does, with an empty game directory, so
     * configs take their defaults) and starts a fresh server in a new temporary directory; no client joins it until
     * joinClient.
     */
    public static GameTestServer create() {
        try {
            return create(Files.createTempDirectory("gametest"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** As create(), in the given directory: the saved data of a world stopped there before is read again. */
    public static GameTestServer create(Path dir) {
        ModLoader.load(Dist.CLIENT, dir);
        GameTestServer server = new GameTestServer(dir);
        server.initServer();
        return server;
    }

    /** A player of this name logs in at the overworld spawn, in survival, not an operator. */
    public ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(this, overworld(), new GameProfile(UUID.randomUUID(), name));
        getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** This JVM's client joins as a player of this name (IntegratedServer.joinClient); its server player. */
    public ServerPlayer joinClient(String name) {
        return joinClient(new GameProfile(UUID.randomUUID(), name));
    }
}
