// Stand-in for Minecraft's ClientPacketListener: the client's connection to the server in this JVM, taking in what the server sends.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class ClientPacketListener {
    /** The server's view distance in chunks (its default). */
    private static final int VIEW_DISTANCE = 10;
    private final Minecraft minecraft;
    @Nullable
    private ServerPlayer mirrored;
    /** The server's entities the client holds, each with its client copy, and the player they were sent to. */
    private final Map<Entity, Entity> tracked = new HashMap<>();
    @Nullable
    private ServerPlayer viewer;
    /** Where the client level world holds copies of the server's block entities. */
    private final Set<BlockPos> blocks = new HashSet<>();
    @Nullable
    private ClientLevel world;
    private final Map<ServerBossEvent, LerpingBossEvent> bars = new HashMap<>();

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
        mirrorWorld(from);
    }

    /**
     * The rest of what the server sends: its game time; its entities within their tracking range of the player
     * (clientTrackingRange chunks, at most the view distance) as client copies of the same type, added, moved, given
     * the server's synced data and health, and removed (startSeenByPlayer and stopSeenByPlayer on the server's
     * entity); the blocks with block entities within the view distance with their update tags; the boss bars shown
     * to the player, as LerpingBossEvents in the boss overlay. Nothing before the player has logged in.
     */
    private void mirrorWorld(ServerPlayer from) {
        if (from.connection == null) return;
        ServerLevel level = from.serverLevel();
        ClientLevel client = minecraft.level;
        client.setGameTime(level.getGameTime());
        tracked.entrySet().removeIf(t -> {
            Entity e = t.getKey();
            if (viewer == from && t.getValue().level() == client && !e.isRemoved() && e.level() == level
                    && near(from, e.position(), e.getType().clientTrackingRange())) return false;
            e.stopSeenByPlayer(viewer);
            t.getValue().discard();
            return true;
        });
        viewer = from;
        for (Entity e : level.getAllEntities()) {
            if (e == from || e.isRemoved() || tracked.containsKey(e) || !near(from, e.position(), e.getType().clientTrackingRange())) continue;
            Entity copy = e.getType().create(client);
            if (copy == null) continue;
            copy.setUUID(e.getUUID());
            copy.moveTo(e.getX(), e.getY(), e.getZ(), e.getYRot(), 0);
            tracked.put(e, copy);
            client.addFreshEntity(copy);
            e.startSeenByPlayer(from);
        }
        tracked.forEach((e, copy) -> {
            copy.moveTo(e.getX(), e.getY(), e.getZ(), e.getYRot(), 0);
            copy.setDeltaMovement(e.getDeltaMovement());
            copy.getEntityData().assignValues(e.getEntityData());
            if (e instanceof LivingEntity living && copy instanceof LivingEntity c) c.setHealth(living.getHealth());
        });

        if (world != client) blocks.clear();
        world = client;
        for (BlockEntity be : level.blockEntities()) {
            if (near(from, be.getBlockPos().getCenter(), VIEW_DISTANCE)) blocks.add(be.getBlockPos());
        }
        for (BlockPos pos : blocks) {
            BlockState state = level.getBlockState(pos);
            if (client.getBlockState(pos) != state) client.setBlock(pos, state, Block.UPDATE_ALL);
            BlockEntity server = level.getBlockEntity(pos), copy = client.getBlockEntity(pos);
            if (server != null && copy != null) copy.loadWithComponents(server.getUpdateTag(level.registryAccess()), level.registryAccess());
        }

        Map<UUID, LerpingBossEvent> shown = minecraft.gui.getBossOverlay().events;
        bars.entrySet().removeIf(b -> {
            if (from.connection.bossEvents.contains(b.getKey())) return false;
            shown.remove(b.getValue().getId());
            return true;
        });
        for (ServerBossEvent bar : from.connection.bossEvents) {
            LerpingBossEvent copy = bars.computeIfAbsent(bar, b -> new LerpingBossEvent(UUID.randomUUID(), b.getName(),
                    b.getProgress(), b.getColor(), b.getOverlay()));
            copy.setName(bar.getName());
            copy.setProgress(bar.getProgress());
            copy.setColor(bar.getColor());
            copy.setDarkenScreen(bar.shouldDarkenScreen());
            shown.putIfAbsent(copy.getId(), copy);
        }
    }

    /** Whether pos is within range chunks (at most the view distance) of the player, horizontally. */
    private static boolean near(ServerPlayer player, Vec3 pos, int range) {
        double r = Math.min(range, VIEW_DISTANCE) * 16.0, dx = pos.x - player.getX(), dz = pos.z - player.getZ();
        return dx * dx + dz * dz <= r * r;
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
