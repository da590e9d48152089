// Stand-in for Minecraft's client Main: the client with its integrated server, Dev playing on it, console lines run as Dev's commands.
package net.minecraft.client.main;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.MixinLaunch;

public final class Main {
    private Main() {
    }

    /**
     * The game's classes are loaded with the mods' mixins applied (MixinLaunch). The game directory is the working directory. The client starts (the mods loaded for the client, the title
     * screen shown), then single-player: its integrated server starts and Dev, an operator, joins it as the client's
     * player; the rest is the dedicated server's example (net.minecraft.server.Main), the client ticking after each
     * server tick.
     */
    public static void main(String[] args) throws Throwable {
        if (!(Main.class.getClassLoader() instanceof MixinLaunch.TransformingLoader)) {
            MixinLaunch.launch(Dist.CLIENT, Main.class, args);
            return;
        }
        Path gameDir = Path.of("");
        Minecraft minecraft = new Minecraft(gameDir.toAbsolutePath().toFile());
        ModLoader.load(Dist.CLIENT, gameDir);
        minecraft.setScreen(null);
        IntegratedServer server = new IntegratedServer(gameDir);
        server.initServer();
        server.getPlayerList().op(net.minecraft.server.Main.DEV);
        server.joinClient(net.minecraft.server.Main.DEV);
        net.minecraft.server.Main.run(server, minecraft::tick);
    }
}
