/*
 * Carries armor-module actions between client and server over four custom payloads: Use and Toggle
 * go client to server, and Cooldown and Hint go server to client. register must be given the mod
 * event bus so that onPayloads adds the codecs and handlers when the payload registration event
 * fires. Every handler defers its work with enqueueWork. Server handlers then act on the player's
 * worn equipment, and client handlers call the showCooldown and showHint hooks. Those two static
 * hooks are shared state and do nothing until something assigns them.
 */
package com.landetec.core.armor;

import java.util.function.BiConsumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModuleNet {

    /** Client → server: use this module. */
    public record Use(String module) implements CustomPacketPayload {
        public static final Type<Use> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("elysiumcore", "module_use"));
        /**
         * Encodes the id with a 64-character cap, and writing or reading a longer string fails, so
         * module ids must stay within it.
         */
        public static final StreamCodec<FriendlyByteBuf, Use> CODEC = StreamCodec.of(
                (buf, u) -> buf.writeUtf(u.module, 64),
                buf -> new Use(buf.readUtf(64)));

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Pushes a module's remaining cooldown to the client. */
    public record Cooldown(String module, int left, int total)
            implements CustomPacketPayload {
        public static final Type<Cooldown> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("elysiumcore", "module_cooldown"));
        /**
         * The field order on the wire is id, left, total, and both lambdas must keep it. The
         * counts go as VarInts, so a small value such as 40 takes one byte.
         */
        public static final StreamCodec<FriendlyByteBuf, Cooldown> CODEC = StreamCodec.of(
                (buf, c) -> { buf.writeUtf(c.module, 64); buf.writeVarInt(c.left); buf.writeVarInt(c.total); },
                buf -> new Cooldown(buf.readUtf(64), buf.readVarInt(), buf.readVarInt()));

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Toggle a module's power on/off — {@code piece} is the ArmorSlots index. */
    public record Toggle(int piece, int index) implements CustomPacketPayload {
        public static final Type<Toggle> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("elysiumcore", "module_toggle"));
        /**
         * Sends the raw piece and index with no limits; the server handler range-checks both.
         */
        public static final StreamCodec<FriendlyByteBuf, Toggle> CODEC = StreamCodec.of(
                (buf, t) -> { buf.writeVarInt(t.piece); buf.writeVarInt(t.index); },
                buf -> new Toggle(buf.readVarInt(), buf.readVarInt()));

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record Hint(String key, String arg) implements CustomPacketPayload {
        public static final Type<Hint> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("elysiumcore", "module_hint"));
        /**
         * Both strings use the same 64-character cap as the other payloads.
         */
        public static final StreamCodec<FriendlyByteBuf, Hint> CODEC = StreamCodec.of(
                (buf, h) -> { buf.writeUtf(h.key, 64); buf.writeUtf(h.arg, 64); },
                buf -> new Hint(buf.readUtf(64), buf.readUtf(64)));

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Client-side hook fed by the Cooldown handler; the default lambda drops the data until a real
     * sink is assigned.
     */
    public static CooldownSink showCooldown = (m, left, total) -> {};
    /**
     * Same pattern for Hint payloads, which receive the key first and then the arg.
     */
    public static BiConsumer<String, String> showHint = (key, arg) -> {};
    public interface CooldownSink { void accept(String module, int left, int total); }

    private ModuleNet() {}

    /** Server → one player: send this module's cooldown. */
    public static void cooldown(ServerPlayer player, ArmorModule m, int left, int total) {
        // Skips players with no connection or whose client did not register the cooldown channel,
        // so the packet only goes to clients that can decode it.
        if (player.connection != null
                && player.connection.hasChannel(Cooldown.TYPE)) {
            PacketDistributor.sendToPlayer(player, new Cooldown(m.id, left, total));
        }
    }

    public static void use(ArmorModule m) {
        // Only the module id travels; the server resolves it again with ArmorModule.byId.
        PacketDistributor.sendToServer(new Use(m.id));
    }

    public static void toggle(int piece, int index) {
        PacketDistributor.sendToServer(new Toggle(piece, index));
    }

    /**
     * Package-private, and guarded the same way as cooldown.
     */
    static void hint(ServerPlayer player, String key, String arg) {
        if (player.connection != null
                && player.connection.hasChannel(Hint.TYPE)) {
            PacketDistributor.sendToPlayer(player, new Hint(key, arg));
        }
    }

    public static void register(IEventBus modBus) {
        // Only adds the listener; the payloads themselves are registered when onPayloads runs.
        modBus.addListener(ModuleNet::onPayloads);
    }

    private static void onPayloads(RegisterPayloadHandlersEvent event) {
        // Both directions are registered under the network version string "1".
        PayloadRegistrar r = event.registrar("1");
        r.playToServer(Use.TYPE, Use.CODEC, (u, context) -> {
            // Queues the work onto the server thread before it touches the player.
            context.enqueueWork(() -> {
                ArmorModule m = ArmorModule.byId(u.module);
                // Unknown ids, for which byId returns null, and non-server players are silently
                // ignored.
                if (m != null && context.player() instanceof ServerPlayer p) {
                    ModuleEffects.onUse(p, m);
                }
            });
        });
        r.playToServer(Toggle.TYPE, Toggle.CODEC, (t, context) -> {
            context.enqueueWork(() -> {
                if (!(context.player() instanceof ServerPlayer p)) return;
                // Rejects pieces outside 0..3 before they index ArmorSlots.PIECES; piece 4, for
                // example, returns here.
                if (t.piece < 0 || t.piece > 3) return;
                EquipmentSlot slot = ArmorSlots.PIECES[t.piece];
                ItemStack stack = p.getItemBySlot(slot);
                ModuleData d = ArmorSlots.data(stack);
                // Bounds the module index by the stack's module list: with three modules, index 3
                // or -1 is dropped.
                if (t.index < 0 || t.index >= d.modules().size()) return;
                // Writes the result of toggled back onto the worn stack through ArmorSlots.set.
                ArmorSlots.set(stack, d.toggled(t.index));
            });
        });
        r.playToClient(Cooldown.TYPE, Cooldown.CODEC, (c, context) -> {
            // Runs whatever sink is current on the main thread, so reassigning showCooldown
            // changes what later packets do.
            context.enqueueWork(() -> showCooldown.accept(c.module, c.left, c.total));
        });
        r.playToClient(Hint.TYPE, Hint.CODEC,
                (h, context) -> context.enqueueWork(() -> showHint.accept(h.key, h.arg)));
    }
}
