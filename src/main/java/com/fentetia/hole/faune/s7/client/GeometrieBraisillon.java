package com.fentetia.hole.faune.s7.client;

/**
 * Same parallel-array layout as the other geometry holders, with 16 bones and one entry per bone
 * in NOMS, PARENTS, POSES and BOITES.
 */
final class GeometrieBraisillon {

    /**
     * Sheet is 64 by 64 pixels, and BOITES origins stay at or below U 50 and V 23.
     */
    static final int TEX_L = 64;
    static final int TEX_H = 64;

    /**
     * Index order is shared with the other arrays. jambe_d (7) and jambe_g (12) sit between the
     * side bones, so inserting a bone shifts every later entry in all four arrays.
     */
    static final String[] NOMS = {
        "corps", "tete", "machoire", "flamme0", "oeil_d_x", "corne_d_x", "bras_d", "jambe_d", "aile_d", // 0..8
        "oeil_g_x", "corne_g_x", "bras_g", "jambe_g", "aile_g", "queue0", "flamme1"                     // 9..15
    };                                       // queue0 (14) = ancre de la flamme de queue (flamme1)

    /**
     * There are three roots here: corps, jambe_d and jambe_g all have an empty parent. The legs'
     * pivot Y of 14 matches corps rather than the small offsets used by bones placed under corps.
     */
    static final String[] PARENTS = {
        "", "corps", "tete", "tete", "tete", "tete", "corps", "", "corps",
        "tete", "tete", "corps", "", "corps", "corps", "queue0"
    };

    /** {pivotX, pivotY, pivotZ, rotX, rotY, rotZ}, rotations en radians. */
    static final float[][] POSES = {
        {0f, 14f, 0f, 0.12f, 0f, 0f},       // corps
        {0f, -6f, -0.5f, 0f, 0f, 0f},      // tete
        {0f, -1f, -3f, 0f, 0f, 0f},        // machoire
        {0f, -5f, 0f, 0f, 0f, 0f},         // flamme0
        {1.4f, -3.5f, -3f, 0f, 0f, 0f},    // oeil_d_x
        {2.4f, -4.5f, -1f, -0.3f, 0f, 0.5f}, // corne_d_x
        {3.5f, -5.5f, 0f, 0f, 0f, 0f},     // bras_d
        {1.5f, 14f, 0f, 0f, 0f, 0f},       // jambe_d
        {1.5f, -5f, 2f, 0f, 0.5f, 0f},     // aile_d : repos en V
        {-1.4f, -3.5f, -3f, 0f, 0f, 0f},   // oeil_g_x
        {-2.4f, -4.5f, -1f, -0.3f, 0f, -0.5f}, // corne_g_x
        {-3.5f, -5.5f, 0f, 0f, 0f, 0f},    // bras_g
        {-1.5f, 14f, 0f, 0f, 0f, 0f},      // jambe_g
        {-1.5f, -5f, 2f, 0f, -0.5f, 0f},   // aile_g : repos en V (miroir)
        {0f, -1f, 2f, 0.6f, 0f, 0f},       // queue0
        {0f, 0f, 5f, 0f, 0f, 0f},          // flamme1 : fille de queue0
    };

    /** Par os : {U, V, offX, offY, offZ, dimX, dimY, dimZ, dilate}. */
    static final float[][][] BOITES = {
        { {22f, 0f, -3f, -6f, -2f, 6f, 6f, 4f, 0f},          // corps
          {36f, 18f, -2f, -5f, -2.4f, 4f, 4f, 1f, 0f} },
        { {0f, 0f, -3f, -5f, -3f, 6f, 5f, 5f, 0f},           // tete
          {24f, 23f, -1f, -2.5f, -4f, 2f, 1f, 1f, 0f} },
        { {46f, 18f, -2f, 0f, -0.5f, 4f, 1f, 3f, 0f} },      // machoire
        { {0f, 10f, -2f, -4f, -2f, 4f, 4f, 4f, 0f},          // flamme0
          {0f, 23f, -1f, -6f, -1f, 2f, 2f, 2f, 0f} },
        { {42f, 23f, -0.5f, 0f, -0.1f, 1f, 1f, 0f, 0f} },    // oeil_d
        { {16f, 23f, -0.5f, -3f, -0.5f, 1f, 3f, 1f, 0f} },   // corne_d
        { {16f, 10f, -1f, 0f, -1f, 2f, 6f, 2f, 0f},          // bras_d
          {30f, 23f, -1f, 5f, -1.5f, 2f, 1f, 1f, 0f} },
        { {42f, 0f, -1f, 0f, -1f, 2f, 8f, 2f, 0f},           // jambe_d
          {44f, 10f, -1.5f, 8f, -2.5f, 3f, 2f, 3f, 0f} },
        { {0f, 18f, 0f, -1f, 0f, 6f, 5f, 0f, 0f} },          // aile_d
        { {44f, 23f, -0.5f, 0f, -0.1f, 1f, 1f, 0f, 0f} },    // oeil_g
        { {20f, 23f, -0.5f, -3f, -0.5f, 1f, 3f, 1f, 0f} },   // corne_g
        { {24f, 10f, -1f, 0f, -1f, 2f, 6f, 2f, 0f},          // bras_g
          {36f, 23f, -1f, 5f, -1.5f, 2f, 1f, 1f, 0f} },
        { {50f, 0f, -1f, 0f, -1f, 2f, 8f, 2f, 0f},           // jambe_g
          {12f, 18f, -1.5f, 8f, -2.5f, 3f, 2f, 3f, 0f} },
        { {24f, 18f, -6f, -1f, 0f, 6f, 5f, 0f, 0f} },        // aile_g
        { {32f, 10f, -0.5f, -0.5f, 0f, 1f, 1f, 5f, 0f} },    // queue0
        { {8f, 23f, -1f, -1f, 0f, 2f, 2f, 2f, 0f} },         // flamme1
    };

    /**
     * Holds constants only, so it is never instantiated.
     */
    private GeometrieBraisillon() {}
}
