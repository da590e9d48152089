// Stand-in for Minecraft's client Main: the client from its title screen, single-player on an integrated server, console lines run as Dev's commands.
package net.minecraft.client.main;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.server.IntegratedServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.MixinLaunch;

public final class Main {
    private Main() {
    }

    /**
     * The game's classes are loaded with the mods' mixins applied (MixinLaunch). The game directory is the working
     * directory. The client starts (the mods loaded for the client, the title screen shown); Dev's first console line
     * (or the end of the input) starts single-player: its integrated server starts and Dev, an operator, joins it as the
     * client's player, unless the client plays in a world already (one the menus created). The rest is the dedicated
     * server's example (net.minecraft.server.Main) on the server the client plays on; after each tick the client ticks
     * and draws a frame (the open screen); Minecraft.stop() ends the run.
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
        System.out.println("Title screen; type Dev's commands to play single-player");
        net.minecraft.server.Main.run(minecraft::getSingleplayerServer, () -> {
            IntegratedServer server = new IntegratedServer(gameDir);
            server.initServer();
            server.getPlayerList().op(net.minecraft.server.Main.DEV);
            server.joinClient(net.minecraft.server.Main.DEV);
            return server;
        }, () -> {
            minecraft.tick();
            if (minecraft.screen != null) minecraft.screen.render(new GuiGraphics(), 0, 0, 1.0F);
        }, minecraft::isRunning);
    }
}
