// Stand-in for Ponder's PonderScene: a scene as its storyboard wrote it - title, base plate and the steps in order.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class PonderScene {
    public final ResourceLocation component;
    public final ResourceLocation schematic;
    public String id;
    public String title;
    public int basePlateX;
    public int basePlateZ;
    public int basePlateSize;
    public final List<Step> steps = new ArrayList<>();

    /** One builder call: its name and its named arguments; chained element calls add to the arguments. */
    public record Step(String kind, Map<String, Object> args) {
    }

    public PonderScene(ResourceLocation component, ResourceLocation schematic) {
        this.component = component;
        this.schematic = schematic;
    }

    /** Records a step; keysAndValues alternate name, value. */
    public Step add(String kind, Object... keysAndValues) {
        Step s = new Step(kind, new LinkedHashMap<>());
        for (int i = 0; i < keysAndValues.length; i += 2) s.args().put((String) keysAndValues[i], keysAndValues[i + 1]);
        steps.add(s);
        return s;
    }
}
