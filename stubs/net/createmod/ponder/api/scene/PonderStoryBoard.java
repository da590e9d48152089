// Stand-in for Ponder's PonderStoryBoard: the code that writes a scene through a scene builder.
package net.createmod.ponder.api.scene;

public interface PonderStoryBoard {
    void program(SceneBuilder scene, SceneBuildingUtil util);
}
