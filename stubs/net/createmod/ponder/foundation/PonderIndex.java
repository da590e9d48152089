// Stand-in for Ponder's PonderIndex: the added plugins and the storyboards they register for each item.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.resources.ResourceLocation;

public final class PonderIndex {
    private static final List<PonderPlugin> PLUGINS = new ArrayList<>();
    private static final Map<ResourceLocation, List<StoryBoard>> SCENES = new LinkedHashMap<>();

    private PonderIndex() {
    }

    /** A storyboard listed under an item: compile() runs it through a scene builder that records its steps. */
    public record StoryBoard(ResourceLocation component, ResourceLocation schematic, PonderStoryBoard board) {
        public PonderScene compile() {
            PonderScene scene = new PonderScene(component, schematic);
            board.program(new SceneBuilder(scene), new SceneBuildingUtil(scene));
            return scene;
        }
    }

    public static void addPlugin(PonderPlugin plugin) {
        PLUGINS.add(plugin);
    }

    public static List<PonderPlugin> plugins() {
        return PLUGINS;
    }

    /** Asks every added plugin for its scenes, as Ponder does at client setup. */
    public static void registerAll() {
        SCENES.clear();
        for (PonderPlugin p : PLUGINS) {
            p.registerScenes((component, schematic, board) -> SCENES.computeIfAbsent(component, k -> new ArrayList<>())
                    .add(new StoryBoard(component, ResourceLocation.fromNamespaceAndPath(p.getModId(), schematic), board)));
        }
    }

    public static Map<ResourceLocation, List<StoryBoard>> scenes() {
        return SCENES;
    }
}
