/*
 * Supplies the guardian boss's GeckoLib model, texture and animation locations, and hides rig
 * bones by phase. Echo instances swap to the quantum_echo model, texture and animation and skip
 * bone visibility. Other instances use the default elysium_guardian assets with one texture per
 * phase. On each setCustomAnimations call the phase is clamped to 1-5 and the baked bone tree is
 * walked recursively, setting each bone's hidden flag from visible().
 */
package com.landetec.core.client;

import com.landetec.core.boss.ElysiumGuardian;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;

/** The five phase textures, per-phase module visibility, and the echo model swap. */
public class GuardianModel extends DefaultedEntityGeoModel<ElysiumGuardian> {
    /** Module bone group shown in each phase; phase 4 uses {@link #PHASE_FOUR} instead. */
    private static final String[] TYPE_BY_PHASE = {"", "gears", "steam", "electric", "", "quantum"};
    /**
     * In phase 4, one named bone from each of four module types plus industry_shell is shown,
     * instead of a whole type.
     */
    private static final Set<String> PHASE_FOUR =
            Set.of("gears_ul", "steam_ur", "electric_ll", "industry_lr", "industry_shell");
    /**
     * Bone-name prefixes treated as modules; bones with any other prefix always render.
     */
    private static final Set<String> MODULE_TYPES = Set.of("gears", "steam", "electric", "industry", "quantum");

    /**
     * Index 0 stays empty so the phase number can index the array directly.
     */
    private static final ResourceLocation[] TEXTURES = new ResourceLocation[6];

    static {
        for (int p = 1; p <= 5; p++)
            TEXTURES[p] = ResourceLocation.fromNamespaceAndPath("elysiumcore",
                    "textures/entity/elysium_guardian_p" + p + ".png");
    }

    private static final ResourceLocation ECHO_MODEL = ResourceLocation.fromNamespaceAndPath("elysiumcore",
            "geo/entity/quantum_echo.geo.json");
    private static final ResourceLocation ECHO_TEXTURE = ResourceLocation.fromNamespaceAndPath("elysiumcore",
            "textures/entity/quantum_echo.png");
    private static final ResourceLocation ECHO_ANIMATIONS = ResourceLocation.fromNamespaceAndPath("elysiumcore",
            "animations/entity/quantum_echo.animation.json");

    public GuardianModel() {
        super(ResourceLocation.fromNamespaceAndPath("elysiumcore", "elysium_guardian"));
    }

    @Override
    public ResourceLocation getModelResource(ElysiumGuardian guardian) {
        return guardian.isEcho() ? ECHO_MODEL : super.getModelResource(guardian);
    }

    @Override
    public ResourceLocation getAnimationResource(ElysiumGuardian guardian) {
        return guardian.isEcho() ? ECHO_ANIMATIONS : super.getAnimationResource(guardian);
    }

    @Override
    public ResourceLocation getTextureResource(ElysiumGuardian guardian) {
        if (guardian.isEcho()) return ECHO_TEXTURE;
        // Clamps the phase into 1-5, so phase 0 uses the p1 texture and phase 7 the p5 texture.
        return TEXTURES[Math.max(1, Math.min(5, guardian.getPhase()))];
    }

    @Override
    public void setCustomAnimations(ElysiumGuardian guardian, long instanceId, AnimationState<ElysiumGuardian> animationState) {
        super.setCustomAnimations(guardian, instanceId, animationState);
        if (guardian.isEcho()) return;
        int phase = Math.max(1, Math.min(5, guardian.getPhase()));
        // Echoes have already returned above, so this fetches the default guardian model.
        BakedGeoModel model = this.getBakedModel(this.getModelResource(guardian));
        for (GeoBone bone : model.topLevelBones()) applyVisibility(bone, phase);
    }

    /** Whether a rig bone renders in the given boss phase; non-module bones always render. */
    static boolean visible(String bone, int phase) {
        // The type is the text before the first underscore, or the whole name. Phase 2 shows
        // steam_ur and hides gears_ul; phase 4 shows gears_ul; a bone such as core_body shows in
        // every phase. The caller must pass a phase from 0 to 5 so the array index is valid.
        int cut = bone.indexOf('_');
        String type = cut < 0 ? bone : bone.substring(0, cut);
        if (!MODULE_TYPES.contains(type)) return true;
        if (phase == 4) return PHASE_FOUR.contains(bone);
        return type.equals(TYPE_BY_PHASE[phase]);
    }

    private static void applyVisibility(GeoBone bone, int phase) {
        bone.setHidden(!visible(bone.getName(), phase));
        // Every bone is set explicitly on each call, so a bone hidden in one phase reappears when
        // a later phase shows it.
        for (GeoBone child : bone.getChildBones()) applyVisibility(child, phase);
    }
}
