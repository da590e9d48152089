// Stand-in for Minecraft's ServerPlayer: a server-side player with its server, connection, game mode, actions and respawn point.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    GameType gameType = GameType.SURVIVAL;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private BlockPos respawnPosition;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.server = server;
        BlockPos spawn = level.getSharedSpawnPos();
        moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
    }

    /** What the player's commands run as: this player, at its permission level (4 for an operator). */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), server.getProfilePermissions(getGameProfile()), server, this);
    }

    /** Takes over from the player this one replaces on respawn: game mode, respawn point, and all else if kept. */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        setGameMode(old.gameType);
        setRespawnPosition(old.respawnDimension, old.respawnPosition, 0.0F, false, false);
        if (keepEverything || old.isSpectator()) getInventory().replaceWith(old.getInventory());
        if (keepEverything) setHealth(old.getHealth());
    }

    /** The player tick; then the open menu is closed if no longer valid for the player, else its changes are sent to the client. */
    @Override
    public void tick() {
        super.tick();
        if (containerMenu != null && !containerMenu.stillValid(this)) closeContainer();
        if (containerMenu != null) containerMenu.broadcastChanges();
    }

    /** Closes the open menu; the client's player closes its own and its screen. */
    @Override
    public void closeContainer() {
        super.closeContainer();
        if (this == PacketDistributor.clientPlayer) Minecraft.getInstance().player.closeContainer();
    }

    /** Opens the menu; for the player of this JVM's client its screen opens there (ClientPacketListener). */
    @Override
    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) {
        OptionalInt id = super.openMenu(provider, pos);
        if (id.isPresent() && this == PacketDistributor.clientPlayer)
            Minecraft.getInstance().connection.handleOpenScreen(containerMenu, provider.getDisplayName(), pos);
        return id;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /** Moves the player, into the given level if it is another one (which it joins as a fresh entity). */
    public void teleportTo(ServerLevel to, double x, double y, double z, float yRot, float xRot) {
        if (to != level()) {
            setLevel(to);
            to.addFreshEntity(this);
            moveTo(x, y, z, yRot, xRot);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
            return;
        }
        moveTo(x, y, z, yRot, xRot);
    }

    @Override
    public boolean isSpectator() { return gameType == GameType.SPECTATOR; }
    @Override
    public boolean isCreative() { return gameType == GameType.CREATIVE; }

    public boolean setGameMode(GameType mode) {
        if (mode == gameType) return false;
        gameType = mode;
        getAbilities().instabuild = mode == GameType.CREATIVE;
        if (mode != GameType.CREATIVE && mode != GameType.SPECTATOR) getAbilities().flying = false;
        return true;
    }

    public BlockPos getRespawnPosition() { return respawnPosition; }
    public ResourceKey<Level> getRespawnDimension() { return respawnDimension; }

    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced,
            boolean sendMessage) {
        respawnDimension = pos == null ? Level.OVERWORLD : dimension;
        respawnPosition = pos;
    }
}
