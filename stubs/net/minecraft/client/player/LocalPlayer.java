// Stand-in for Minecraft's LocalPlayer: the client's own player, whose game mode is the client's game mode.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.network.PacketDistributor;

public class LocalPlayer extends Player {
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
    }

    private GameType mode() {
        return minecraft.gameMode == null ? GameType.SURVIVAL : minecraft.gameMode.getPlayerMode();
    }

    @Override
    public boolean isSpectator() {
        return mode() == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return mode() == GameType.CREATIVE;
    }

    /** Closes the open menu, on the server too (the server player's menu of the same id), and its screen. */
    @Override
    public void closeContainer() {
        ServerPlayer server = PacketDistributor.clientPlayer;
        if (server != null && containerMenu != null && server.containerMenu != null
                && server.containerMenu.containerId == containerMenu.containerId) server.closeContainer();
        super.closeContainer();
        minecraft.setScreen(null);
    }
}
