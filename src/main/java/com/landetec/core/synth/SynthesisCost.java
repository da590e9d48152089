package com.landetec.core.synth;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.util.Mth;
import net.minecraft.world.item.crafting.Ingredient;

/** Cost and constraints of one synthesis. */
public record SynthesisCost(
        int matter, int energy, int count,
        Optional<Ingredient> catalyst, int samples,
        Optional<SynthesisAspect> aspect, boolean requires) {

    /** Highest matter a synthesis may need and still count as crucible work. */
    public static final int CRUCIBLE_MAX_MATTER = 50;

    /**
     * Ranges: matter 1..1,000,000, energy at least 1, count 1..64 (default 1). Samples are 0..256,
     * where 0 means derived. A catalyst must not be empty.
     */
    public static final Codec<SynthesisCost> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.intRange(1, 1_000_000).fieldOf("matter").forGetter(SynthesisCost::matter),
            Codec.intRange(1, Integer.MAX_VALUE).fieldOf("energy").forGetter(SynthesisCost::energy),
            Codec.intRange(1, 64).optionalFieldOf("count", 1).forGetter(SynthesisCost::count),
            Ingredient.CODEC_NONEMPTY.optionalFieldOf("catalyst").forGetter(SynthesisCost::catalyst),
            Codec.intRange(0, 256).optionalFieldOf("samples", 0).forGetter(SynthesisCost::samples),
            SynthesisAspect.CODEC.optionalFieldOf("aspect").forGetter(SynthesisCost::aspect),
            Codec.BOOL.optionalFieldOf("requires", false).forGetter(SynthesisCost::requires)
    ).apply(i, SynthesisCost::new));

    /** Samples needed. Authored where given; otherwise derived from matter (square root, clamped to 3..32). */
    public int samplesNeeded() {
        if (samples > 0) return samples;
        // Matter 1 gives sqrt 1, raised to 3. Matter 50 gives 7.07, so 7. Matter 2000 gives 44.7,
        // capped at 32.
        return Mth.clamp(Math.round((float) Math.sqrt(matter)), 3, 32);
    }

    /** Crucible-grade: little matter, no catalyst, no required aspect. */
    public boolean crucible() {
        // An aspect alone doesn't stop crucible work; only requires does.
        return matter <= CRUCIBLE_MAX_MATTER && catalyst.isEmpty() && !requires;
    }

    /** Does the chamber accept this fluid for this tech? */
    public boolean accepts(SynthesisAspect fluid) {
        // With requires but no aspect, every fluid is accepted.
        return !requires || aspect.isEmpty() || aspect.get() == fluid;
    }

    /** Matter drawn from this fluid: half (at least 1) when it matches the recipe's aspect. */
    public int matterFrom(SynthesisAspect fluid) {
        // Matter 7 from the matching fluid costs 3; matter 1 still costs 1.
        if (aspect.isPresent() && aspect.get() == fluid) return Math.max(1, matter / 2);
        return matter;
    }
}
