/*
 * Carries monument state both ways. The server pushes a whole CompoundTag snapshot to one player,
 * and the client sends small Action records naming an operation at a monument position. Both
 * payloads are registered under one protocol version when the mod bus fires
 * RegisterPayloadHandlersEvent, which reaches onPayloads only after register has added the
 * listener. On the client each snapshot replaces the static client tag and increments
 * clientVersion. On the server each action goes to MonumentActions.handle with the sending player.
 */
package com.landetec.core.monument;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Monument networking: the server sends full snapshots to the client, the client sends actions
 * back to the server, where they are handled.
 */
public final class MonumentNet {
    private MonumentNet() {}

    /** Client end of the snapshot channel; replaced wholesale on each receipt. */
    public static CompoundTag client = new CompoundTag();
    /** Bumps with every snapshot. */
    public static int clientVersion;

    public static void send(ServerPlayer player, CompoundTag snapshot) {
        // Players with no connection, or whose client has not registered the snapshot channel,
        // receive nothing.
        if (player.connection != null && player.connection.hasChannel(Snapshot.TYPE))
            PacketDistributor.sendToPlayer(player, new Snapshot(snapshot));
    }

    /**
     * Client-side call; the codec limits name to 64 and text to 256 characters, and longer strings
     * fail to encode.
     */
    public static void act(BlockPos pos, String name, int value, String text) {
        PacketDistributor.sendToServer(new Action(pos, name, value, text));
    }

    public static void register(IEventBus modBus) {
        modBus.addListener(MonumentNet::onPayloads);
    }

    private static void onPayloads(RegisterPayloadHandlersEvent event) {
        // "1" is the protocol version both ends must share for these payloads.
        final var r = event.registrar("1");
        // enqueueWork defers the update to the main thread, so the static fields are written only
        // from there.
        r.playToClient(Snapshot.TYPE, Snapshot.CODEC, (s, context) -> context.enqueueWork(() -> {
            client = s.tag();
            // A reader can compare this counter with a stored value to tell that a new snapshot
            // arrived, even when the tag content is unchanged.
            clientVersion++;
        }));
        r.playToServer(Action.TYPE, Action.CODEC, (a, context) -> context.enqueueWork(() -> {
            // Actions whose sender is not a server player are dropped.
            if (context.player() instanceof ServerPlayer player) MonumentActions.handle(player, a);
        }));
    }

    /** Present keys: Awakening, Age, Ward, Essence, Store, NextCost?, Mythic, OrderTier, Order,
     *  Stones, RiftBestTier, RiftBestDepth, Trophies, Running. */
    public record Snapshot(CompoundTag tag) implements CustomPacketPayload {
        public static final Type<Snapshot> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("elysiumcore", "monument_snapshot"));
        public static final StreamCodec<FriendlyByteBuf, Snapshot> CODEC = StreamCodec.of(
                (buf, s) -> buf.writeNbt(s.tag),
                buf -> new Snapshot(buf.readNbt()));

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record Action(BlockPos pos, String name, int value, String text) implements CustomPacketPayload {
        public static final Type<Action> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("elysiumcore", "monument_action"));
        /**
         * The writer's field order must match the reader below: position, name, value as a VarInt,
         * then text.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Action> CODEC = StreamCodec.of(
                (buf, a) -> {
                    buf.writeBlockPos(a.pos);
                    buf.writeUtf(a.name, 64);
                    buf.writeVarInt(a.value);
                    buf.writeUtf(a.text, 256);
                },
                buf -> new Action(buf.readBlockPos(), buf.readUtf(64), buf.readVarInt(), buf.readUtf(256)));

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
