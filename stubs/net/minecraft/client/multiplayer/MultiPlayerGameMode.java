// Stand-in for Minecraft's MultiPlayerGameMode: the client's game mode, and its item use and menu-button clicks sent to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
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

    /**
     * Use in the air: on the client side PlayerInteractEvent.RightClickItem (a cancel gives its result) and Item.use,
     * the hand taking the resulting stack; then the use is sent to the server (the server player's useItem).
     */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        if (localPlayerMode == GameType.SPECTATOR) return InteractionResult.PASS;
        ItemStack stack = player.getItemInHand(hand);
        InteractionResult result = InteractionResult.PASS;
        if (!player.getCooldowns().isOnCooldown(stack.getItem())) {
            PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
            if (event.isCanceled()) {
                result = event.getCancellationResult();
            } else {
                InteractionResultHolder<ItemStack> used = stack.getItem().use(minecraft.level, player, hand);
                player.setItemInHand(hand, used.getObject());
                result = used.getResult();
            }
        }
        ServerPlayer server = PacketDistributor.clientPlayer;
        if (server != null) server.gameMode.useItem(server, server.level(), server.getItemInHand(hand), hand);
        return result;
    }
}
