// Stand-in for GeckoLib's GeoBlockEntity: an animated block entity; triggered animations are recorded on its controllers.
package software.bernie.geckolib.animatable;

public interface GeoBlockEntity extends GeoAnimatable {
    default void triggerAnim(String controllerName, String animName) {
        getAnimatableInstanceCache().getManager().tryTriggerAnimation(controllerName, animName);
    }
}
