package com.landetec.core.synth;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** The four synthesis aspects. Each names a matter fluid, a tint color and a light level. */
public enum SynthesisAspect implements StringRepresentable {
    /**
     * Colors are opaque ARGB with alpha FF. Light values sit in the game's 0..15 light range.
     */
    FIERY("fiery", 0xFFFF7A2E, 13),
    STELLAR("stellar", 0xFF7FE8D8, 10),
    DEEP("deep", 0xFF2A7A8C, 4),
    LIVING("living", 0xFF8FDB4A, 7);

    /**
     * Encoded by name, so renaming an aspect breaks recipes and saved data that use it.
     */
    public static final Codec<SynthesisAspect> CODEC = StringRepresentable.fromEnum(SynthesisAspect::values);

    private final String name;
    /** Tint color. ARGB. */
    public final int color;
    /** Light level. */
    public final int light;

    SynthesisAspect(String name, int color, int light) {
        this.name = name;
        this.color = color;
        this.light = light;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /** The aspect's processed fluid (`fiery_matter` …). */
    public String fluid() {
        // DEEP gives "deep_matter".
        return name + "_matter";
    }

    /** Translation key of the aspect's name. */
    public String translationKey() {
        return "elysiumcore.aspect." + name;
    }
}
