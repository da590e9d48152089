/*
 * Constant cube lists for a four-layer armour model, placed by UV offset on one shared texture.
 * Each Box names the model part it belongs to and gives its texture offset, origin, size in pixels
 * and inflation; a negative inflation shrinks the cube slightly. CHEST holds the body and both
 * arms. LEGS and FEET both attach to the leg parts, but FEET boxes start near y 7, below the
 * greaves. Left and right boxes mirror each other; for example, the main leg box sits at x -2.725
 * on the right and -2.275 on the left, each 5 wide.
 */
package com.landetec.core.client;

/**
 * The resonant armour mesh, shared by foot, leg, chest and head layers,
 * laid out on a 128 x 128 texture.
 */
final class ResonantArmorMesh {

    /**
     * Width and height of the texture in pixels. In the usual cube unwrap, a box covers 2*(d+w) by
     * d+h pixels, and the first row tiles exactly. The head box at 0,0 (9,9,9) covers 36 by 18.
     * The body at 36,0 (9,13,5) covers 28 and ends at 64, where the right arm begins. The two arms
     * take 20 each and end at 104. The right leg there ends at 124, inside 128. Row v 18 starts
     * just below the 18-pixel head region.
     */
    static final int TEXTURE = 128;

    /** One cube on a model part: texture offset, origin, size and inflation. */
    record Box(String part, int u, int v, float x, float y, float z, int w, int h, int d, float grow) {}

    // ---- HEAD ----
    static final Box[] HEAD = {
            new Box("head", 0, 0,     -4.5f,   -8.55f,  -4.5f,  9, 9, 9,  -0.017f),
            new Box("head", 72, 18, -5.0f, -2.125f, -5.0f, 10, 1, 10, -0.208f),
            new Box("head", 6, 63,  -4.0f,  -4.75f, -5.175f, 8, 2, 1, -0.275f),
            new Box("head", 74, 63, -4.5f,  -5.5f,  -5.3f,   9, 1, 1, -0.033f),
            new Box("head", 40, 31, -1.0f,  -9.625f, -3.75f, 2, 1, 8, -0.125f),
            new Box("head", 24, 63, -1.0f,  -9.75f, -5.3f,   2, 2, 1,  0.033f),
            new Box("head", 78, 31, -5.15f, -3.1f,  -5.075f, 2, 4, 4, -0.175f),
            new Box("head", 90, 31,  3.15f, -3.1f,  -5.075f, 2, 4, 4, -0.175f),
            new Box("head", 30, 63, -4.5f,  -0.65f,  3.6f,   9, 2, 1, -0.017f),
    };

    // ---- BODY/CHEST ----
    static final Box[] CHEST = {
            new Box("body", 36, 0,  -4.5f,  -0.45f, -2.5f,  9, 13, 5, -0.017f),
            new Box("body", 60, 31, -4.0f,   0.65f, -3.325f, 8, 8, 1, -0.125f),
            new Box("body", 68, 56, -2.0f,   2.5f,  -3.8f,  4, 4, 1, -0.100f),
            new Box("body", 78, 56, -1.0f,   3.0f,  -4.125f, 2, 3, 1, -0.025f),
            new Box("body", 0, 49,  -4.5f,  -0.6f,  -3.0f,  9, 1, 6, -0.050f),
            new Box("body", 0, 41,  -4.5f,   10.75f, -3.0f, 9, 2, 6, -0.100f),
            new Box("body", 112, 18, -3.0f,  1.5f,   2.325f, 6, 8, 2, -0.075f),
            new Box("body", 30, 49, -2.75f,  2.75f,  3.85f,  2, 6, 1, -0.250f),
            new Box("body", 36, 49, 0.75f,  2.75f,   3.85f,  2, 6, 1, -0.250f),
            // right arm
            new Box("right_arm", 64, 0,  -3.5f,  -0.55f, -2.5f,  5, 11, 5, -0.017f),
            new Box("right_arm", 20, 18, -4.45f, -2.8f,  -3.5f,  6, 5, 7, -0.083f),
            new Box("right_arm", 42, 49, -4.15f, -3.6f,  -3.0f,  5, 1, 6, -0.083f),
            new Box("right_arm", 84, 56, -3.2f,  -5.6f,  -1.0f,  2, 2, 2, -0.133f),
            new Box("right_arm", 30, 41, -4.95f,  1.1f,  -3.5f,  7, 1, 7, -0.083f),
            new Box("right_arm", 64, 49, -4.0f,   6.7f,  -3.0f,  6, 1, 6, -0.100f),
            // left arm
            new Box("left_arm", 84, 0,   -1.5f,  -0.55f, -2.5f,  5, 11, 5, -0.017f),
            new Box("left_arm", 46, 18,  -1.55f, -2.8f,  -3.5f,  6, 5, 7, -0.083f),
            new Box("left_arm", 88, 49,  -0.85f, -3.6f,  -3.0f,  5, 1, 6, -0.083f),
            new Box("left_arm", 92, 56,   1.2f,  -5.6f,  -1.0f,  2, 2, 2, -0.133f),
            new Box("left_arm", 58, 41,  -2.05f,  1.1f,  -3.5f,  7, 1, 7, -0.083f),
            new Box("left_arm", 0, 56,   -2.0f,   6.7f,  -3.0f,  6, 1, 6, -0.100f),
    };

    // ---- LEGS (greaves) ----
    static final Box[] LEGS = {
            new Box("right_leg", 104, 0, -2.725f, -0.5f,   -2.5f, 5, 8, 5, -0.125f),
            new Box("right_leg", 86, 41, -2.725f, -0.4f,   -2.5f, 5, 3, 5,  0.075f),
            new Box("right_leg", 100, 56, -2.25f, 4.8f,   -3.275f, 4, 3, 1, -0.075f),
            new Box("right_leg", 94, 63, -0.75f, 5.7f,    -3.75f,  1, 1, 1,  0.033f),

            new Box("left_leg", 0, 18,   -2.275f, -0.5f,   -2.5f, 5, 8, 5, -0.125f),
            new Box("left_leg", 106, 41, -2.275f, -0.4f,   -2.5f, 5, 3, 5,  0.075f),
            new Box("left_leg", 116, 56, -1.75f,  4.8f,   -3.275f, 4, 3, 1, -0.075f),
            new Box("left_leg", 98, 63,  -0.25f,  5.7f,   -3.75f,  1, 1, 1,  0.033f),
    };

    // ---- FEET (sabatons) ----
    static final Box[] FEET = {
            new Box("right_leg", 0, 31,   -2.725f, 7.025f,  -2.5f,  5, 5, 5, 0.0f),
            new Box("right_leg", 50, 63,  -2.725f, 9.925f,  -3.55f, 5, 2, 1, 0.017f),
            new Box("right_leg", 24, 56,  -2.725f, 6.95f,   -3.0f,  5, 1, 6, 0.008f),
            new Box("right_leg", 110, 56, -1.25f,  8.4f,    2.55f,  2, 3, 1, -0.133f),
            new Box("left_leg", 20, 31,   -2.275f, 7.025f,  -2.5f,  5, 5, 5, 0.0f),
            new Box("left_leg", 62, 63,   -2.275f, 9.925f,  -3.55f, 5, 2, 1, 0.017f),
            new Box("left_leg", 46, 56,   -2.275f, 6.95f,   -3.0f,  5, 1, 6, 0.008f),
            new Box("left_leg", 0, 63,    -0.75f,  8.4f,    2.55f,  2, 3, 1, -0.133f),
    };

    /**
     * The private constructor means the class cannot be instantiated; it exists only to hold the
     * static arrays.
     */
    private ResonantArmorMesh() {
    }
}
