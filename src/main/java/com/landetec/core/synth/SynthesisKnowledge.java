/*
 * Persists, per world, which item ids each team or solo player has unlocked for synthesis, and
 * mirrors the local player's set onto the client. The server state is one SavedData held in the
 * overworld's data storage, a map from UUID to item ids. Every lookup merges the player's own
 * entry with their team's entry, and the team comes from FTB Teams through reflection, falling
 * back to the player's own UUID. Learning writes to the team entry and pushes an additive Sync
 * payload to online team members; login pushes a full, replacing Sync that the client handler
 * applies to the static mirror.
 */
package com.landetec.core.synth;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Which items each player or team knows how to synthesise. */
@EventBusSubscriber(modid = "elysiumcore")
public final class SynthesisKnowledge extends SavedData {
    /**
     * Key under which the data storage saves and finds this instance; renaming it would orphan
     * existing saves.
     */
    private static final String NAME = "elysiumcore_synthesis_knowledge";

    /** Client-side mirror of what the local player may synthesise. */
    public static final Set<ResourceLocation> CLIENT = new HashSet<>();

    /**
     * Keys are team UUIDs or, for players without a team, the player's own UUID, because learn
     * stores under team(player) and that equals the player when there is no team.
     */
    private final Map<UUID, Set<ResourceLocation>> known = new HashMap<>();

    /**
     * Creates an empty instance on first use, otherwise reads it through load; the null data-fix
     * type means no datafixer is applied to the stored tag.
     */
    public static SynthesisKnowledge get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(SynthesisKnowledge::new, SynthesisKnowledge::load, null), NAME);
    }

    // ---- network resolution (FTB Teams optional, solo-keyed otherwise) ---------------------

    private static Method api;
    /**
     * Reflective handles are resolved together on the first call to team(), and a non-null api
     * marks them as looked up.
     */
    private static Method manager;
    private static Method teamFor;
    private static Method teamId;
    /**
     * Set once a FTB Teams class or method is missing, so every later call returns the player's
     * UUID without reflection.
     */
    private static boolean noTeams;

    /** Team UUID for a player via FTB Teams, or the player's own UUID when there is no team.
     *  Reflection keeps FTB Teams optional. */
    public static UUID team(UUID player) {
        if (noTeams) return player;
        try {
            // Method lookups run once; the invocations below run on each call, so team changes are
            // seen immediately.
            if (api == null) {
                var apiClass = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI");
                var apiIface = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI$API");
                var managerIface = Class.forName("dev.ftb.mods.ftbteams.api.TeamManager");
                var teamIface = Class.forName("dev.ftb.mods.ftbteams.api.Team");
                api = apiClass.getMethod("api");
                manager = apiIface.getMethod("getManager");
                teamFor = managerIface.getMethod("getTeamForPlayerID", UUID.class);
                teamId = teamIface.getMethod("getId");
            }
            // api() is static, hence the null receiver; a null API or manager falls back to solo.
            Object apiObj = api.invoke(null);
            Object managerObj = apiObj == null ? null : manager.invoke(apiObj);
            if (managerObj == null) return player;
            // The manager returns an Optional team; an empty one means the player is solo.
            var teamOpt = (Optional<?>) teamFor.invoke(managerObj, player);
            return teamOpt.isPresent() ? (UUID) teamId.invoke(teamOpt.get()) : player;
        } catch (ClassNotFoundException | NoSuchMethodException absent) {
            // A missing class or method is permanent, so reflection is switched off; other
            // failures below are per call and are retried next time.
            noTeams = true;
            return player;
        } catch (ReflectiveOperationException | RuntimeException error) {
            return player; // FTB Teams present but unavailable for this player — treat as solo
        }
    }

    /**
     * Returns a fresh mutable set, the union of the player's own entry and the team entry, e.g.
     * own {a} plus team {b} gives {a, b}.
     */
    public Set<ResourceLocation> known(UUID player) {
        Set<ResourceLocation> out = new HashSet<>(known.getOrDefault(player, Set.of()));
        UUID team = team(player);
        if (!team.equals(player)) out.addAll(known.getOrDefault(team, Set.of()));
        return out;
    }

    /**
     * The player's own entry is checked first, so a hit skips the reflective team lookup.
     */
    public boolean knows(UUID player, Item item) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        if (known.getOrDefault(player, Set.of()).contains(id)) return true;
        UUID team = team(player);
        return !team.equals(player) && known.getOrDefault(team, Set.of()).contains(id);
    }

    public static boolean knows(ServerPlayer player, Item item) {
        // Creative players with instant build may synthesise anything without having learned it.
        return player.getAbilities().instabuild || get(player.server).knows(player.getUUID(), item);
    }

    /** Teach the player's whole team; announces to everyone in that team. */
    public boolean learn(MinecraftServer server, UUID player, Item item) {
        // Already known through either entry returns false, so nothing is stored twice and no
        // second announcement is made.
        if (knows(player, item)) return false;
        UUID team = team(player);
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        // Stored under the team key, so every current member of that team knows it from now on.
        known.computeIfAbsent(team, k -> new HashSet<>()).add(id);
        setDirty();
        // The description is copied before styling so the item's own component is not changed.
        Component name = item.getDescription().copy().withStyle(ChatFormatting.LIGHT_PURPLE);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Each online member, and the learner, gets an additive Sync (replace=false) holding
            // only the new id, plus a chat line and a sound.
            if (p.getUUID().equals(player) || team(p.getUUID()).equals(team)) {
                send(p, new Sync(List.of(id), false));
                p.displayClientMessage(Component.translatable("elysiumcore.analyzer.learned", name)
                        .withStyle(ChatFormatting.GRAY), false);
                // A null player in playSound lets every nearby client hear it, including the
                // learner.
                p.level().playSound(null, p.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.6F, 1.6F);
            }
        }
        return true;
    }

    /** Forget everything known by the player and by their team. */
    public void forget(UUID player) {
        // Both the solo entry and the shared team entry go, so every member of the team loses what
        // the team knew; for a solo player both keys are the same.
        known.remove(player);
        known.remove(team(player));
        setDirty();
    }

    // ---- persistence -----------------------------------------------------------------------

    private static SynthesisKnowledge load(CompoundTag tag, HolderLookup.Provider registries) {
        var knowledge = new SynthesisKnowledge();
        // A missing "Teams" tag reads as an empty compound, so a fresh save loads with nothing
        // known.
        var teams = tag.getCompound("Teams");
        for (String key : teams.getAllKeys()) {
            var set = new HashSet<ResourceLocation>();
            // Entries that are not strings yield an empty list rather than an error.
            for (Tag entry : teams.getList(key, Tag.TAG_STRING)) {
                // Ids that fail to parse are skipped one by one instead of discarding the whole
                // set.
                ResourceLocation id = ResourceLocation.tryParse(entry.getAsString());
                if (id != null) set.add(id);
            }
            try {
                // UUID.fromString throws IllegalArgumentException on a malformed key, caught just
                // below.
                knowledge.known.put(UUID.fromString(key), set);
            } catch (IllegalArgumentException ignored) {
                // malformed team key — drop it
            }
        }
        return knowledge;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Layout: Teams -> { "<uuid>": ["namespace:path", ...] }; empty sets are written as empty
        // lists.
        var teams = new CompoundTag();
        known.forEach((team, set) -> {
            var list = new ListTag();
            for (ResourceLocation id : set) list.add(StringTag.valueOf(id.toString()));
            teams.put(team.toString(), list);
        });
        tag.put("Teams", teams);
        return tag;
    }

    // ---- syncing ---------------------------------------------------------------------------

    @SubscribeEvent
    static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Every login sends a full snapshot so the client mirror starts from the server's state.
        if (event.getEntity() instanceof ServerPlayer player) syncAll(player);
    }

    public static void syncAll(ServerPlayer player) {
        // replace=true makes the client clear its mirror first, dropping ids from an earlier
        // session.
        send(player, new Sync(new ArrayList<>(get(player.server).known(player.getUUID())), true));
    }

    private static void send(ServerPlayer player, Sync sync) {
        // Clients that did not negotiate this payload channel are skipped, since sending to them
        // would fail.
        if (player.connection != null && player.connection.hasChannel(Sync.TYPE)) {
            PacketDistributor.sendToPlayer(player, sync);
        }
    }

    /**
     * Must be given the mod event bus, because payload registration fires there; onLogin is picked
     * up separately through the class annotation.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener(SynthesisKnowledge::onPayloads);
    }

    private static void onPayloads(RegisterPayloadHandlersEvent event) {
        // "1" is the payload protocol version; enqueueWork runs the update on the client main
        // thread, so CLIENT is only changed there.
        event.registrar("1").playToClient(Sync.TYPE, Sync.CODEC,
                (Sync sync, IPayloadContext context) -> context.enqueueWork(() -> {
                    // A replacing sync clears first; an additive one only adds, so order of
                    // arrival matters only for full syncs.
                    if (sync.replace()) CLIENT.clear();
                    CLIENT.addAll(sync.ids());
                }));
    }

    /**
     * Client-bound payload carrying item ids and whether they replace or extend the client set.
     */
    public record Sync(List<ResourceLocation> ids, boolean replace) implements CustomPacketPayload {
        public static final Type<Sync> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("elysiumcore", "synthesis_knowledge"));

        /**
         * Wire format: replace flag, varint count, then that many ids; e.g. Sync([a, b], false)
         * writes false, 2, a, b.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Sync> CODEC = StreamCodec.of(
                (buf, sync) -> {
                    buf.writeBoolean(sync.replace());
                    buf.writeVarInt(sync.ids().size());
                    for (ResourceLocation id : sync.ids()) buf.writeResourceLocation(id);
                },
                buf -> {
                    boolean replace = buf.readBoolean();
                    int count = buf.readVarInt();
                    // The decoded count sizes the list up front before reading the ids.
                    var ids = new ArrayList<ResourceLocation>(count);
                    for (int i = 0; i < count; i++) ids.add(buf.readResourceLocation());
                    return new Sync(ids, replace);
                });

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
