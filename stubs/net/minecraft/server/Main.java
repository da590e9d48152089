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
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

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
     * and stops; the run ends when the server is asked to stop.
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
        run(() -> server, () -> server, () -> {}, () -> true);
    }

    /** The example's player, an operator. */
    public static final GameProfile DEV = new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8)), "Dev");

    /**
     * Runs Dev's console lines as main describes on the server played on, server() (null while there is none: then
     * start() makes one, for the first line or at the end of the input), running clientTick after each tick, at the
     * server's tick rate (/tick rate); the run also ends when running() turns false or the server played on is asked
     * to stop (MinecraftServer.halt), and the server played on stops.
     */
    public static void run(Supplier<MinecraftServer> server, Supplier<MinecraftServer> start, Runnable clientTick,
            BooleanSupplier running) throws InterruptedException {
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

        MinecraftServer joined = null;
        ServerPlayer shown = null;
        int chat = 0, actionBar = 0, packets = 0, ticksLeft = -1;
        while (ticksLeft != 0 && running.getAsBoolean() && (joined == null || joined.isRunning())) {
            long begin = System.nanoTime();
            MinecraftServer current = server.get();
            synchronized (ended) {
                if (current == null && (ended[0] || !lines.isEmpty())) current = start.get();
            }
            if (current != null && current != joined) {
                joined = current;
                System.out.println("Dev joined " + current.overworld().dimension().location() + "; type Dev's commands, e.g. /elysiumcore arena summon");
            }
            if (current != null) {
                ServerPlayer player = current.getPlayerList().getPlayer(DEV.getId());
                for (String line; (line = lines.poll()) != null; ) {
                    if (line.isBlank() || player == null) continue;
                    System.out.println("> " + line);
                    current.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
                }
                current.tickServer();
            }
            clientTick.run();
            current = server.get();
            ServerPlayer player = current == null ? null : current.getPlayerList().getPlayer(DEV.getId());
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
            long tick = current == null ? 50_000_000L : current.tickRateManager().nanosecondsPerTick();
            Thread.sleep(Math.max(0, (tick - (System.nanoTime() - begin)) / 1_000_000));
        }
        if (joined != null) joined.stopServer();
    }

    private static int print(String kind, List<Component> messages, int from) {
        for (; from < messages.size(); from++) System.out.println("[" + kind + "] " + messages.get(from).getString());
        return from;
    }
}
