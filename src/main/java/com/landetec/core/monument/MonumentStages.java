package com.landetec.core.monument;

import com.landetec.core.synth.SynthesisKnowledge;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Grants KubeJS stages that reflect a team's monument progress. Stages are derived from
 * {@link MonumentData} in {@link #of}, granted in {@link #sync} and on login, and never removed.
 */
@EventBusSubscriber(modid = "elysiumcore")
public final class MonumentStages {
    private MonumentStages() {}

    /** The stages a team has earned. */
    static List<String> of(MonumentData.Team team) {
        final List<String> out = new ArrayList<>();
        out.add("monument_placed");
        // Awakening 1 adds no numbered stage; awakening 3 adds monument_2 and monument_3.
        for (int s = 2; s <= team.awakening(); s++) out.add("monument_" + s);
        for (int t = 1; t <= team.riftBestTier(); t++) out.add("rift_" + t);
        int best = 0;
        // Only the best mythic result across ages 1–5 counts. A best of 7 grants mythic_1 and
        // mythic_5.
        for (int age = 1; age <= 5; age++) best = Math.max(best, team.mythicBest(age));
        for (int m : new int[] {1, 5, 10}) if (best >= m) out.add("mythic_" + m);
        return out;
    }

    /** Grants the team's stages to every online member of the team. */
    public static void sync(MinecraftServer server, MonumentData.Team team) {
        final var stages = of(team);
        for (var p : server.getPlayerList().getPlayers()) {
            if (SynthesisKnowledge.team(p.getUUID()).equals(team.id)) grant(server, p, stages);
        }
    }

    // KubeJS is optional; without it no stages are granted.
    private static void grant(MinecraftServer server, ServerPlayer player, List<String> stages) {
        if (!ModList.get().isLoaded("kubejs")) return;
        // Permission level 4 with suppressed output lets the command run silently, whatever the
        // player's own permissions are.
        final var source = server.createCommandSourceStack().withSuppressedOutput().withPermission(4);
        for (final var s : stages) {
            // A stage already among the player's tags is skipped, so repeated syncs and logins do
            // not rerun the command.
            if (player.getTags().contains(s)) continue;
            server.getCommands().performPrefixedCommand(source,
                    "kubejs stages add " + player.getGameProfile().getName() + " " + s);
        }
    }

    /** Grants the player's team stages again on login. */
    @SubscribeEvent static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        final var team = MonumentData.get(p.server).byId(SynthesisKnowledge.team(p.getUUID()));
        // Players with no team get no stages.
        if (team != null) grant(p.server, p, of(team));
    }
}
