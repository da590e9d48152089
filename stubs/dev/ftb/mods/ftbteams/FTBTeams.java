// Stand-in for FTB Teams: parties of players, formed with /ftbteams party create|invite|join, saved with the overworld's data.
package dev.ftb.mods.ftbteams;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class FTBTeams extends SavedData implements TeamManager {
    /** Party of each member; the names of the parties; who was invited to which party (not saved). */
    private final Map<UUID, UUID> partyOf = new HashMap<>();
    private final Map<String, UUID> parties = new HashMap<>();
    private final Map<UUID, Set<UUID>> invited = new HashMap<>();

    /** The loader starts the mod: its commands are registered with the server's. */
    public static void register() {
        // Only create, invite and join are registered here. FTB Teams also has party commands such
        // as leave and kick.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> e.getDispatcher().register(Commands.literal("ftbteams")
                .then(Commands.literal("party")
                        .then(Commands.literal("create").then(Commands.argument("name", w -> w).executes(c -> {
                            ServerPlayer p = c.getSource().getPlayerOrException();
                            FTBTeams m = manager(c);
                            if (m.partyOf.containsKey(p.getUUID()) || m.parties.containsKey(name(c))) return fail(c, "Can't create that party");
                            UUID id = UUID.randomUUID();
                            m.parties.put(name(c), id);
                            m.partyOf.put(p.getUUID(), id);
                            m.setDirty();
                            return 1;
                        })))
                        .then(Commands.literal("invite").then(Commands.argument("player", EntityArgument.player()).executes(c -> {
                            UUID party = manager(c).partyOf.get(c.getSource().getPlayerOrException().getUUID());
                            if (party == null) return fail(c, "You are not in a party");
                            manager(c).invited.computeIfAbsent(party, k -> new HashSet<>()).add(EntityArgument.getPlayer(c, "player").getUUID());
                            return 1;
                        })))
                        .then(Commands.literal("join").then(Commands.argument("name", w -> w).executes(c -> {
                            ServerPlayer p = c.getSource().getPlayerOrException();
                            FTBTeams m = manager(c);
                            UUID party = m.parties.get(name(c));
                            if (party == null || m.partyOf.containsKey(p.getUUID())
                                    || !m.invited.getOrDefault(party, Set.of()).remove(p.getUUID())) return fail(c, "You can't join that party");
                            m.partyOf.put(p.getUUID(), party);
                            m.setDirty();
                            return 1;
                        }))))));
    }

    private static String name(CommandContext<CommandSourceStack> c) {
        return c.getArgument("name", String.class);
    }

    private static int fail(CommandContext<CommandSourceStack> c, String message) {
        c.getSource().sendFailure(Component.literal(message));
        return 0;
    }

    private static FTBTeams manager(CommandContext<CommandSourceStack> c) {
        return manager(c.getSource().getServer());
    }

    @Nullable
    public static FTBTeams manager() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : manager(server);
    }

    private static FTBTeams manager(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(new Factory<>(FTBTeams::new, FTBTeams::load, null), "ftbteams");
    }

    @Override
    public Optional<Team> getTeamForPlayerID(UUID player) {
        UUID id = partyOf.getOrDefault(player, player);
        // Never empty here, even for a UUID that has never joined, and the team carries only an
        // id. The mod's manager holds teams only for players it knows, with names and members.
        return Optional.of(() -> id);
    }

    private static FTBTeams load(CompoundTag tag, HolderLookup.Provider registries) {
        FTBTeams m = new FTBTeams();
        CompoundTag parties = tag.getCompound("Parties");
        CompoundTag members = tag.getCompound("Members");
        for (String name : parties.getAllKeys()) m.parties.put(name, parties.getUUID(name));
        for (String member : members.getAllKeys()) m.partyOf.put(UUID.fromString(member), members.getUUID(member));
        return m;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag parties = new CompoundTag();
        CompoundTag members = new CompoundTag();
        this.parties.forEach(parties::putUUID);
        partyOf.forEach((member, party) -> members.putUUID(member.toString(), party));
        tag.put("Parties", parties);
        tag.put("Members", members);
        return tag;
    }
}
