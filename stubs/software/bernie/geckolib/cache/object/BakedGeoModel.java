// Stand-in for GeckoLib's BakedGeoModel: a model's bone tree, from its top-level bones down.
package software.bernie.geckolib.cache.object;

import java.util.List;

public record BakedGeoModel(List<GeoBone> topLevelBones) {
}
