// Stand-in for Minecraft's ClientPacketListener: the client's connection to the server in this JVM, taking in what the server sends.
package net.minecraft.client.multiplayer;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.PacketDistributor;

public class ClientPacketListener {
    private final Minecraft minecraft;
    @Nullable
    private ServerPlayer mirrored;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
        minecraft.gameMode = new MultiPlayerGameMode(minecraft);
    }

    /**
     * What the server sent about the client's player (PacketDistributor.clientPlayer) since the last time: for a new
     * server player (log-in, respawn) or another dimension, a LocalPlayer (in a new client level of that dimension);
     * then its position, game mode and a copy of its inventory.
     */
    public void tick() {
        ServerPlayer from = PacketDistributor.clientPlayer;
        if (from == null) return;
        if (minecraft.level == null || minecraft.level.dimension() != from.level().dimension()) {
            minecraft.level = new ClientLevel(from.level().dimension(), from.level().registryAccess());
            mirrored = null;
        }
        if (from != mirrored) {
            mirrored = from;
            minecraft.player = new LocalPlayer(minecraft, minecraft.level, from.getGameProfile());
            minecraft.player.moveTo(from.getX(), from.getY(), from.getZ(), from.getYRot(), 0);
            minecraft.level.addFreshEntity(minecraft.player);
        }
        minecraft.player.setPos(from.position());
        minecraft.gameMode.setLocalMode(from.gameMode.getGameModeForPlayer());
        Inventory inventory = minecraft.player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) inventory.setItem(i, from.getInventory().getItem(i).copy());
        inventory.selected = from.getInventory().selected;
    }

    /**
     * The server opened this menu for the client's player at pos: the client builds its own from the menu type over the
     * data the server wrote (the position), opens the screen registered for the type, and the server menu syncs to it.
     */
    public <T extends AbstractContainerMenu> void handleOpenScreen(AbstractContainerMenu menu, Component title, BlockPos pos) {
        tick();
        RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf();
        data.writeBlockPos(pos);
        @SuppressWarnings("unchecked")
        MenuType<T> type = (MenuType<T>) menu.getType();
        T local = type.create(menu.containerId, minecraft.player.getInventory(), data);
        menu.setRemote(local);
        MenuScreens.create(type, local, minecraft, title);
    }
}
