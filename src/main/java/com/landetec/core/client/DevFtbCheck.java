/*
 * Drives a scripted FTB Quests check inside a running singleplayer game, stepped by a client tick
 * counter that only advances while a world, player and integrated server all exist. At fixed tick
 * counts it queues server commands that summon and kill a chicken, logs quest states, submits a
 * task by reflection, and finally stops the client. All server work runs through server.execute on
 * the first listed player. FTB Quests is reached only by reflection, so any lookup failure is
 * logged and that step is skipped.
 */
package com.landetec.core.client;

import com.landetec.core.ElysiumCore;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Dev-only check of FTB Quests progress in a running singleplayer game. Spawns and kills a chicken,
 * submits a task by reflection and logs the completion state and progress of quests A1 to A5 at
 * several points, then stops the client. Enabled by the ELYSIUM_FTBCHECK environment variable.
 * Listens on the client tick so it keeps running when the window loses focus.
 */
@EventBusSubscriber(modid = "elysiumcore", value = Dist.CLIENT)
public final class DevFtbCheck {
    private DevFtbCheck() {}

    /**
     * Read once at class load, so the variable must be set before the game starts.
     */
    private static final String ENV = System.getenv("ELYSIUM_FTBCHECK");
    /**
     * Counts only ticks that pass the guards below and is never reset, so each scripted step fires
     * exactly once.
     */
    private static int timer;

    public static boolean active() { return ENV != null; }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        if (!active()) return;
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer server = mc.getSingleplayerServer();
        // Waiting here keeps the timer at zero until a world is loaded, so the 200-tick delay
        // starts from world entry.
        if (mc.level == null || mc.player == null || server == null) return;
        // Keeps the integrated server running when the window is unfocused.
        mc.options.pauseOnLostFocus = false;
        if (++timer == 200) {
            cmd(server, "summon minecraft:chicken ~ ~ ~2");
        }
        if (timer == 220) {
            cmd(server, "damage @e[type=minecraft:chicken,limit=1,sort=nearest] 100 minecraft:player_attack by @p");
        }
        if (timer == 260) {
            // Queued on the server thread because quest data and the player list live there.
            server.execute(() -> report(server.getPlayerList().getPlayers().get(0), "before A"));
        }
        if (timer == 300) {
            server.execute(() -> click(server.getPlayerList().getPlayers().get(0)));
        }
        // At the client's 20 ticks per second, tick 420 is 120 ticks (6 s) after the submit at
        // 300, and tick 900 is 600 ticks (30 s) after it.
        if (timer == 420) server.execute(() -> report(server.getPlayerList().getPlayers().get(0), "after A +6s"));
        if (timer == 900) server.execute(() -> report(server.getPlayerList().getPlayers().get(0), "after A +30s"));
        // A second kill after the submit, reported at 1010 to see whether the now-open quest
        // counts it.
        if (timer == 950) {
            cmd(server, "summon minecraft:chicken ~ ~ ~2");
        }
        if (timer == 970) {
            cmd(server, "damage @e[type=minecraft:chicken,limit=1,sort=nearest] 100 minecraft:player_attack by @p");
        }
        if (timer == 1010) {
            server.execute(() -> report(server.getPlayerList().getPlayers().get(0), "after a kill once open"));
        }
        // The last step; the 40 ticks since the final report give the queued log task time to run.
        if (timer == 1050) mc.stop();
    }

    private static void cmd(MinecraftServer server, String c) {
        server.execute(() -> server.getCommands().performPrefixedCommand(
            server.createCommandSourceStack().withEntity(server.getPlayerList().getPlayers().get(0))
                .withPosition(server.getPlayerList().getPlayers().get(0).position()), c));
    }

    private static void click(net.minecraft.server.level.ServerPlayer player) {
        try {
            var sqf = Class.forName("dev.ftb.mods.ftbquests.quest.ServerQuestFile");
            var file = sqf.getField("INSTANCE").get(null);
            var team = sqf.getMethod("getOrCreateTeamData", net.minecraft.world.entity.Entity.class).invoke(file, player);
            // The task id is a fixed hex string parsed as an unsigned long, so ids above
            // Long.MAX_VALUE still fit.
            var task = file.getClass().getMethod("get", long.class).invoke(file, Long.parseUnsignedLong("1AAAAAAAAAAAAAB1", 16));
            var td = Class.forName("dev.ftb.mods.ftbquests.quest.TeamData");
            // Submits with an empty stack, so only progress that needs no item can advance.
            task.getClass().getMethod("submitTask", td, net.minecraft.server.level.ServerPlayer.class, net.minecraft.world.item.ItemStack.class)
                .invoke(task, team, player, net.minecraft.world.item.ItemStack.EMPTY);
        } catch (ReflectiveOperationException e) { ElysiumCore.LOGGER.error("[ftbcheck] click failed", e); }
    }

    private static void report(net.minecraft.server.level.ServerPlayer player, String when) {
        try {
            var sqf = Class.forName("dev.ftb.mods.ftbquests.quest.ServerQuestFile");
            var file = sqf.getField("INSTANCE").get(null);
            var team = sqf.getMethod("getOrCreateTeamData", net.minecraft.world.entity.Entity.class).invoke(file, player);
            StringBuilder sb = new StringBuilder("[ftbcheck] " + when + ":");
            // Each quest id is the shared hex prefix with the label appended, parsed the same way
            // as in click.
            for (String q : new String[]{"A1", "A2", "A3", "A4", "A5"}) {
                var obj = file.getClass().getMethod("get", long.class).invoke(file,
                    Long.parseUnsignedLong("1AAAAAAAAAAAAA" + q, 16));
                boolean done = (boolean) team.getClass().getMethod("isCompleted",
                    Class.forName("dev.ftb.mods.ftbquests.quest.QuestObject")).invoke(team, obj);
                // Maps the label digit to a letter, e.g. "A3": '3' minus '1' is 2, and charAt(2)
                // is 'C', so the log shows "C=true" or "C=false".
                sb.append(' ').append("ABCDE".charAt(q.charAt(1) - '1')).append('=').append(done);
                // Reported in brackets with a percent sign after each completion flag.
                var pr = team.getClass().getMethod("getRelativeProgress",
                    Class.forName("dev.ftb.mods.ftbquests.quest.QuestObject")).invoke(team, obj);
                sb.append('(').append(pr).append("%)");
            }
            ElysiumCore.LOGGER.info(sb.toString());
        } catch (ReflectiveOperationException e) { ElysiumCore.LOGGER.error("[ftbcheck] failed", e); }
    }
}
