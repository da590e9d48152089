// Stand-in for GeckoLib's RawAnimation: a sequence of named animation stages, each played once, held or looped.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animName) {
        return then(animName, LoopType.PLAY_ONCE);
    }

    public RawAnimation thenLoop(String animName) {
        return then(animName, LoopType.LOOP);
    }

    public RawAnimation thenPlayAndHold(String animName) {
        return then(animName, LoopType.HOLD_ON_LAST_FRAME);
    }

    /**
     * This is private here, whereas GeckoLib's then(name, loopType) is public.
     */
    private RawAnimation then(String animName, LoopType loopType) {
        stages.add(new Stage(animName, loopType));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return stages;
    }

    @Override
    public String toString() {
        return "RawAnimation" + stages;
    }

    public enum LoopType {
        PLAY_ONCE,
        HOLD_ON_LAST_FRAME,
        LOOP
    }

    public record Stage(String animationName, LoopType loopType) {
    }
}
