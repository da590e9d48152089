// Stand-in for Minecraft's ModelPart: a baked model part with its cubes, pose, children and visibility.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public final class ModelPart {
    /** Each cube as {u, v, x, y, z, width, height, depth, grow}. */
    public final List<float[]> cubes;
    public final PartPose pose;
    private final Map<String, ModelPart> children;
    public boolean visible = true;

    public ModelPart(List<float[]> cubes, PartPose pose, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.pose = pose;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }
}
