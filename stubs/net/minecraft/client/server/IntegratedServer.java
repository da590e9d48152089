// Stand-in for Minecraft's IntegratedServer: the server a single-player client runs in the same JVM, and the client's joining it.
package net.minecraft.client.server;

import java.nio.file.Path;

import com.mojang.authlib.GameProfile;

import mezz.jei.library.JeiHost;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(Path serverDirectory) {
        super(serverDirectory);
    }

    /**
     * This JVM's client (Minecraft.getInstance()) plays on this server as the player of this profile: it gets a
     * connection, a client level and a LocalPlayer mirroring the server player (ClientPacketListener), then the player
     * logs in at the overworld spawn, so what is sent to it from then on reaches the client; JEI starts, as it does on
     * joining a world. No screen is left open.
     */
    public ServerPlayer joinClient(GameProfile profile) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.connection != null) minecraft.disconnect();
        ServerPlayer player = new ServerPlayer(this, overworld(), profile);
        minecraft.singleplayerServer = this;
        minecraft.connection = new ClientPacketListener(minecraft);
        PacketDistributor.clientPlayer = player;
        minecraft.connection.tick();
        getPlayerList().placeNewPlayer(player);
        JeiHost.start();
        minecraft.setScreen(null);
        return player;
    }
}
