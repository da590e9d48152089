// Stand-in for Ponder's SceneBuilder: the storyboard's calls, each recorded as a step of its PonderScene.
package net.createmod.ponder.api.scene;

import java.util.function.UnaryOperator;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike Ponder, whose builder schedules instructions that animate the scene as it plays, this
 * stub only records each call as a named step with its arguments in the PonderScene; chained text
 * and input element calls add to that same step's arguments.
 */
public class SceneBuilder {
    private final PonderScene scene;

    public SceneBuilder(PonderScene scene) {
        this.scene = scene;
    }

    public PonderScene getScene() {
        return scene;
    }

    public void title(String sceneId, String title) {
        scene.id = sceneId;
        scene.title = title;
    }

    public void configureBasePlate(int xOffset, int zOffset, int size) {
        scene.basePlateX = xOffset;
        scene.basePlateZ = zOffset;
        scene.basePlateSize = size;
    }

    public void showBasePlate() {
        scene.add("showBasePlate");
    }

    public void idle(int ticks) {
        scene.add("idle", "ticks", ticks);
    }

    public void markAsFinished() {
        scene.add("markAsFinished");
    }

    public WorldInstructions world() {
        return new WorldInstructions();
    }

    public OverlayInstructions overlay() {
        return new OverlayInstructions();
    }

    public class WorldInstructions {
        public void showSection(Selection selection, Direction fadeInDirection) {
            scene.add("showSection", "selection", selection, "direction", fadeInDirection);
        }

        /** Recorded with its state function, which the scene applies to the block when it plays. */
        public void modifyBlock(BlockPos pos, UnaryOperator<BlockState> stateFunc, boolean spawnParticles) {
            scene.add("modifyBlock", "pos", pos, "state", stateFunc, "particles", spawnParticles);
        }
    }

    public class OverlayInstructions {
        public TextElementBuilder showText(int duration) {
            return new TextElementBuilder(scene.add("showText", "duration", duration));
        }

        public InputElementBuilder showControls(Vec3 pos, Pointing direction, int duration) {
            return new InputElementBuilder(scene.add("showControls", "pos", pos, "pointing", direction, "duration", duration));
        }

        public void showOutline(PonderPalette color, Object slot, Selection selection, int duration) {
            scene.add("showOutline", "color", color, "slot", slot, "selection", selection, "duration", duration);
        }
    }

    public record TextElementBuilder(PonderScene.Step step) {
        public TextElementBuilder text(String text) {
            step.args().put("text", text);
            return this;
        }

        public TextElementBuilder colored(PonderPalette color) {
            step.args().put("color", color);
            return this;
        }

        public TextElementBuilder pointAt(Vec3 point) {
            step.args().put("pointAt", point);
            return this;
        }

        public TextElementBuilder placeNearTarget() {
            step.args().put("placeNearTarget", true);
            return this;
        }

        public TextElementBuilder attachKeyFrame() {
            step.args().put("keyFrame", true);
            return this;
        }
    }

    public record InputElementBuilder(PonderScene.Step step) {
        public InputElementBuilder rightClick() {
            step.args().put("rightClick", true);
            return this;
        }

        public InputElementBuilder withItem(ItemStack stack) {
            step.args().put("item", stack);
            return this;
        }
    }
}
