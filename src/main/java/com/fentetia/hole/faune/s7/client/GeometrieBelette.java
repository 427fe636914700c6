/*
 * Static skeleton tables for a small animated creature on a 64x64 texture. Its 18 bones are kept
 * in parallel arrays, so one index gives a bone's name (NOMS), its parent's name (PARENTS), its
 * pivot and rest rotation (POSES) and its textured boxes (BOITES). Adding, removing or reordering
 * a bone means editing that same index in all four arrays, or names, poses and boxes drift out of
 * step.
 */
package com.fentetia.hole.faune.s7.client;

final class GeometrieBelette {

    /**
     * Texture size in pixels for the U and V columns of BOITES. corps at V 0 has dimZ 16 plus dimY
     * 6, which is 22, and tete starts at V 22.
     */
    static final int TEX_L = 64;
    static final int TEX_H = 64;

    /**
     * Right-side bones come before their left mirrors. Each left pose repeats the right pivot with
     * X negated and rotZ flipped, as with oreille_d at 0.25 and oreille_g at -0.25.
     */
    static final String[] NOMS = {
        "corps", "tete", "machoire", "oeil_d_x", "oreille_d",
        "patte_avd", "patte_ard", "oeil_g_x", "oreille_g",
        "patte_avg", "patte_arg",
        "epine0_x", "epine1_x", "epine2_x", "epine3_x",
        "flamme0", "queue0", "queue1"
    };

    /**
     * A parent is named by its NOMS string, and the empty string marks the root corps. Every
     * parent sits at a lower index than its child, as queue0 at 16 precedes queue1 at 17, so a
     * pass in index order meets each parent first.
     */
    static final String[] PARENTS = {
        "", "corps", "tete", "tete", "tete",
        "corps", "corps", "tete", "tete",
        "corps", "corps",
        "corps", "corps", "corps", "corps",
        "corps", "corps", "queue0"
    };

    /** {pivotX, pivotY, pivotZ, rotX, rotY, rotZ}, rotations en radians. */
    static final float[][] POSES = {
        {0f, 15f, 0f, 0f, 0f, 0f},                 // corps
        {0f, -2f, -8f, 0f, 0f, 0f},            // tete
        {0f, 1f, -5f, 0f, 0f, 0f},
        {1.6f, -2.5f, -5f, 0f, 0f, 0f},
        {2f, -4f, -2f, 0f, 0f, 0.25f},     // oreille_d, repos
        {2f, 2f, -6f, 0f, 0f, 0f},         // patte_avd
        {2f, 2f, 6f, 0f, 0f, 0f},          // patte_ard
        {-1.6f, -2.5f, -5f, 0f, 0f, 0f},
        {-2f, -4f, -2f, 0f, 0f, -0.25f},   // oreille_g, repos
        {-2f, 2f, -6f, 0f, 0f, 0f},        // patte_avg
        {-2f, 2f, 6f, 0f, 0f, 0f},         // patte_arg
        {0f, -3f, -6f, -0.5f, 0f, 0f},     // epines du dos, inclinees
        {0f, -3f, -2f, -0.5f, 0f, 0f},
        {0f, -3f, 2f, -0.5f, 0f, 0f},
        {0f, -3f, 6f, -0.5f, 0f, 0f},
        {0f, -1f, -8.6f, 0f, 0f, 0f},      // flamme0
        {0f, -2f, 8f, -0.4f, 0f, 0f},      // queue0
        {0f, 0f, 7f, 0.6f, 0f, 0f}         // queue1
    };

    /** Par os : {U, V, offX, offY, offZ, dimX, dimY, dimZ, dilate}. */
    static final float[][][] BOITES = {
        { {0f, 0f, -3f, -3f, -8f, 6f, 6f, 16f, 0f},          // corps
          {42f, 22f, -2.5f, -1f, -8.5f, 5f, 5f, 4f, 0f} },
        { {0f, 22f, -3f, -4f, -5f, 6f, 5f, 5f, 0f},          // tete
          {46f, 32f, -1.5f, -1.5f, -8f, 3f, 3f, 3f, 0f},
          {40f, 46f, -0.5f, -1.8f, -8.3f, 1f, 1f, 1f, 0f} },
        { {32f, 41f, -1.5f, 0f, -3f, 3f, 1f, 3f, 0f} },      // machoire
        { {44f, 46f, -0.5f, 0f, -0.1f, 2f, 1f, 0f, 0f} },    // oeil_d_x
        { {28f, 46f, -1f, -3f, -0.5f, 2f, 3f, 1f, 0f} },     // oreille_d
        { {0f, 32f, -1f, 0f, -1f, 2f, 7f, 2f, 0f},           // patte_avd
          {44f, 41f, -1.2f, 6f, -1.8f, 2f, 1f, 3f, 0f} },
        { {8f, 32f, -1f, 0f, -1f, 2f, 7f, 2f, 0f},           // patte_ard
          {54f, 41f, -1.2f, 6f, -1.8f, 2f, 1f, 3f, 0f} },
        { {48f, 46f, -0.5f, 0f, -0.1f, 2f, 1f, 0f, 0f} },    // oeil_g_x
        { {34f, 46f, -1f, -3f, -0.5f, 2f, 3f, 1f, 0f} },     // oreille_g
        { {16f, 32f, -1f, 0f, -1f, 2f, 7f, 2f, 0f},          // patte_avg
           {0f, 46f, -1.2f, 6f, -1.8f, 2f, 1f, 3f, 0f} },
        { {24f, 32f, -1f, 0f, -1f, 2f, 7f, 2f, 0f},          // patte_arg
           {10f, 46f, -1.2f, 6f, -1.8f, 2f, 1f, 3f, 0f} },
        { {8f, 41f, -0.5f, -2.5f, -0.5f, 1f, 3f, 2f, 0f} },  // epine
        { {14f, 41f, -0.5f, -2.5f, -0.5f, 1f, 3f, 2f, 0f} }, // epine
        { {20f, 41f, -0.5f, -2.5f, -0.5f, 1f, 3f, 2f, 0f} }, // epine
        { {26f, 41f, -0.5f, -2.5f, -0.5f, 1f, 3f, 2f, 0f} }, // epine
        { {0f, 41f, -2f, -2f, -0.2f, 4f, 5f, 0f, 0f} },      // flamme0 (quad plat)
        { {22f, 22f, -1.5f, -1.5f, 0f, 3f, 3f, 7f, 0f} },    // queue0
        { {32f, 32f, -1f, -1f, 0f, 2f, 2f, 5f, 0f},          // queue1
          {20f, 46f, -0.5f, -0.5f, 4f, 1f, 1f, 3f, 0f} },
    };

    /**
     * The private constructor keeps the class from being instantiated; only its static tables are
     * used.
     */
    private GeometrieBelette() {}
}
