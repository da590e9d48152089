// Stand-in for Minecraft's WorldOpenFlows: creating a world from the menus, a new integrated server the client's player (Dev) joins.
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;

public class WorldOpenFlows {
    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Starts the world in saves/levelName of the game directory (its dimensions are those of the server's data) with
     * the settings' difficulty; the client's player joins it in the settings' game mode, an operator if commands are allowed.
     */
    public void createFreshLevel(String levelName, LevelSettings settings, WorldOptions options,
            Function<RegistryAccess, WorldDimensions> dimensions, Screen lastScreen) {
        IntegratedServer server = new IntegratedServer(minecraft.gameDirectory.toPath().resolve("saves").resolve(levelName));
        server.initServer();
        server.setDifficulty(settings.difficulty(), false);
        if (settings.allowCommands()) server.getPlayerList().op(net.minecraft.server.Main.DEV);
        server.joinClient(net.minecraft.server.Main.DEV).setGameMode(settings.gameType());
    }
}
