// Stand-in for GeckoLib's GeoModel: an animatable's model, texture and animation files; the model's bones are read from its
// geo.json, and a missing model file, or a missing animation file when a controller plays an animation, is refused.
package software.bernie.geckolib.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

public abstract class GeoModel<T extends GeoAnimatable> {
    private static final Map<ResourceLocation, BakedGeoModel> BAKED = new HashMap<>();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }

    /** The bones of assets/namespace/path on the classpath, baked once; a missing file is refused. */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        return BAKED.computeIfAbsent(location, GeoModel::bake);
    }

    /** Runs the animatable's controllers, as each frame does (a controller playing an animation needs the animation file), then the custom animations. */
    @SuppressWarnings("unchecked")
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
        for (AnimationController<?> controller : animatable.getAnimatableInstanceCache().getManager().getAnimationControllers().values()) {
            ((AnimationController<T>) controller).handleAnimationState(animationState);
            ResourceLocation file = getAnimationResource(animatable);
            if (controller.getCurrentRawAnimation() != null
                    && GeoModel.class.getClassLoader().getResource("assets/" + file.getNamespace() + "/" + file.getPath()) == null)
                throw new IllegalStateException(file + ": Unable to find animation file.");
        }
        setCustomAnimations(animatable, instanceId, animationState);
    }

    private static BakedGeoModel bake(ResourceLocation location) {
        List<GeoBone> top = new ArrayList<>();
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        try (InputStream in = GeoModel.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException(location + ": Unable to find model");
            JsonObject geometry = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
            Map<String, GeoBone> bones = new HashMap<>();
            List<JsonElement> pending = new ArrayList<>();
            if (geometry.has("bones")) geometry.getAsJsonArray("bones").forEach(pending::add);
            // Parents may come after their children in the file, so bones are placed once their parent is.
            while (!pending.isEmpty()) {
                int before = pending.size();
                pending.removeIf(e -> {
                    JsonObject b = e.getAsJsonObject();
                    String parent = b.has("parent") ? b.get("parent").getAsString() : null;
                    if (parent != null && !bones.containsKey(parent)) return false;
                    GeoBone bone = new GeoBone(parent == null ? null : bones.get(parent), b.get("name").getAsString());
                    bones.put(bone.getName(), bone);
                    if (parent == null) top.add(bone);
                    return true;
                });
                if (pending.size() == before) throw new IllegalStateException("Bones with missing parents in " + path);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Can't read " + path, e);
        }
        return new BakedGeoModel(top);
    }
}
