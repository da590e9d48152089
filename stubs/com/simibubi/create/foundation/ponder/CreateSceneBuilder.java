// Stand-in for Create's CreateSceneBuilder: the Ponder scene builder with Create's kinetic world steps.
package com.simibubi.create.foundation.ponder;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.Selection;

public class CreateSceneBuilder extends SceneBuilder {
    public CreateSceneBuilder(SceneBuilder builder) {
        super(builder.getScene());
    }

    @Override
    public WorldInstructions world() {
        return new WorldInstructions();
    }

    public class WorldInstructions extends SceneBuilder.WorldInstructions {
        public void setKineticSpeed(Selection selection, float speed) {
            // Only records the step, while Create's sets the speed of the selected blocks.
            getScene().add("setKineticSpeed", "selection", selection, "speed", speed);
        }
    }
}
