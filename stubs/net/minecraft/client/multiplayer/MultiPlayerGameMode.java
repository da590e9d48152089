// Stand-in for Minecraft's MultiPlayerGameMode: the client's game mode and its menu-button clicks sent to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.network.PacketDistributor;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private GameType localPlayerMode = GameType.SURVIVAL;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setLocalMode(GameType mode) {
        localPlayerMode = mode;
    }

    public GameType getPlayerMode() {
        return localPlayerMode;
    }

    /** The server player's open menu with this id, if still valid, handles the button (no spectators). */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer player = PacketDistributor.clientPlayer;
        if (player != null && !player.isSpectator() && player.containerMenu != null
                && player.containerMenu.containerId == containerId && player.containerMenu.stillValid(player))
            player.containerMenu.clickMenuButton(player, buttonId);
    }
}
