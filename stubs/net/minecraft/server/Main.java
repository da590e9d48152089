// Stand-in for Minecraft's server Main: loads the mods, starts a server with one operator player and runs console lines as its commands.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.MixinLaunch;

public final class Main {
    private Main() {
    }

    /**
     * The game's classes are loaded with the mods' mixins applied (MixinLaunch). The game directory is the working
     * directory (config/ is read from it). The player "Dev" (an operator) joins at
     * the overworld spawn; the server ticks 20 times a second; each line on standard input runs as Dev's command and
     * what Dev is told (chat, action bar, titles) is printed. At the end of the input the server runs 100 more ticks
     * and stops.
     */
    public static void main(String[] args) throws Throwable {
        if (!(Main.class.getClassLoader() instanceof MixinLaunch.TransformingLoader)) {
            MixinLaunch.launch(Dist.DEDICATED_SERVER, Main.class, args);
            return;
        }
        Path gameDir = Path.of("");
        ModLoader.load(Dist.DEDICATED_SERVER, gameDir);
        MinecraftServer server = new MinecraftServer(gameDir);
        server.initServer();
        server.getPlayerList().op(DEV);
        server.getPlayerList().placeNewPlayer(new ServerPlayer(server, server.overworld(), DEV));
        run(server, () -> {});
    }

    /** The example's player, an operator. */
    public static final GameProfile DEV = new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8)), "Dev");

    /** Runs Dev's console lines on the started server as main describes, running clientTick after each server tick. */
    public static void run(MinecraftServer server, Runnable clientTick) throws InterruptedException {
        System.out.println("Dev joined " + server.overworld().dimension().location() + "; type Dev's commands, e.g. /elysiumcore arena summon");

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        boolean[] ended = {false};
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                System.err.println("Console closed: " + e);
            }
            synchronized (ended) {
                ended[0] = true;
            }
        }, "Server console");
        console.setDaemon(true);
        console.start();

        ServerPlayer shown = null;
        int chat = 0, actionBar = 0, packets = 0, ticksLeft = -1;
        while (ticksLeft != 0) {
            long start = System.nanoTime();
            ServerPlayer player = server.getPlayerList().getPlayer(DEV.getId());
            for (String line; (line = lines.poll()) != null; ) {
                if (line.isBlank() || player == null) continue;
                System.out.println("> " + line);
                server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
            }
            server.tickServer();
            clientTick.run();
            player = server.getPlayerList().getPlayer(DEV.getId());
            if (player != shown) {
                shown = player;
                chat = actionBar = packets = 0;
            }
            if (player != null) {
                chat = print("chat", player.chat, chat);
                actionBar = print("action bar", player.actionBar, actionBar);
                List<Packet<?>> sent = player.connection.sent;
                for (; packets < sent.size(); packets++) {
                    if (sent.get(packets) instanceof ClientboundSetTitleTextPacket p) System.out.println("[title] " + p.text().getString());
                    if (sent.get(packets) instanceof ClientboundSetSubtitleTextPacket p) System.out.println("[subtitle] " + p.text().getString());
                }
            }
            synchronized (ended) {
                if (ended[0] && lines.isEmpty() && ticksLeft < 0) ticksLeft = 100;
            }
            if (ticksLeft > 0) ticksLeft--;
            Thread.sleep(Math.max(0, 50 - (System.nanoTime() - start) / 1_000_000));
        }
        server.stopServer();
    }

    private static int print(String kind, List<Component> messages, int from) {
        for (; from < messages.size(); from++) System.out.println("[" + kind + "] " + messages.get(from).getString());
        return from;
    }
}
