/*
 * Static skeleton tables for a deer-like model on a 128x64 texture. Its 22 bones are kept as
 * parallel arrays, where index i gives the bone's name (NOMS), its parent's name (PARENTS), its
 * pivot and rest rotation in radians (POSES), and its boxes with texture origin, offset, size and
 * dilation (BOITES). Pivots are given relative to the parent bone, so each antler flame is placed
 * against its own antler. All four arrays must keep the same length and order.
 */
package com.fentetia.hole.faune.s7.client;

final class GeometrieCerf {

    /**
     * The box strips need more than 64 columns. corps, with dimX 9 and dimZ 18, spans 2*(9+18) =
     * 54 columns from U 0, and flamme0 starts at 54. cou at 82 takes 2*(5+5) = 20 more, and the
     * second corps box then fills 102 to 126.
     */
    static final int TEX_L = 128;
    /**
     * The height holds strips that start at V 0, 27, 40 and 47. corps' dimZ 18 plus dimY 9 is 27,
     * the row where the head, antler and leg strips begin.
     */
    static final int TEX_H = 64;

    /**
     * Each right-side part from oeil_d_x to patte_ard (3 to 10) has a left twin eight slots later
     * (11 to 18). The twin's pivot X is negated and its rotZ flipped, for example bois_d_x at 0.35
     * against bois_g_x at -0.35.
     */
    static final String[] NOMS = {
        "corps"                               // [0]
      , "cou_x"                               // [1]
      , "tete"                                // [2]
      , "oeil_d_x"                            // [3]
      , "oreille_d"                           // [4]
      , "bois_d_x"                            // [5]  andouiller droit
      , "flammed0"                            // [6]  flammes de l'andouiller droit
      , "flammed1"                            // [7]
      , "flammed2"                            // [8]
      , "patte_avd"                           // [9]
      , "patte_ard"                           // [10]
      , "oeil_g_x"                            // [11]
      , "oreille_g"                           // [12]
      , "bois_g_x"                            // [13] andouiller gauche
      , "flammeg0"                            // [14] flammes de l'andouiller gauche
      , "flammeg1"                            // [15]
      , "flammeg2"                            // [16]
      , "patte_avg"                           // [17]
      , "patte_arg"                           // [18]
      , "flamme0"                             // [19]
      , "queue0"                              // [20]
      , "flamme1"                             // [21] flamme de queue
    };

    /**
     * tete hangs from corps rather than cou_x, so its pivot (0, -11, -11) is placed in corps
     * coordinates and the neck's rotX of 0.5 is not part of its chain. Each antler flame sits at a
     * tine tip. flammed0 at y -12 tops the box spanning y -12 to -8, flammed1 at (y -7, z -4) ends
     * the box running z -4 to 0, and flammed2 at z 4 ends the one running z 0 to 4. Every parent
     * has a lower index than its child.
     */
    static final String[] PARENTS = {
        ""           // 0 corps
      , "corps"      // 1 cou
      , "corps"      // 2 tete
      , "tete"       // 3 oeil_d
      , "tete"       // 4 oreille_d
      , "tete"       // 5 bois_d_x
      , "bois_d_x"   // 6 flammes (suivent l'andouiller droit)
      , "bois_d_x"   // 7
      , "bois_d_x"   // 8
      , "corps"      // 9 patte_avd
      , "corps"      // 10 patte_ard
      , "tete"       // 11 oeil_g
      , "tete"       // 12 oreille_g
      , "tete"       // 13 bois_g_x
      , "bois_g_x"   // 14 flammes (suivent l'andouiller gauche)
      , "bois_g_x"   // 15
      , "bois_g_x"   // 16
      , "corps"      // 17 patte_avg
      , "corps"      // 18 patte_arg
      , "corps"      // 19 flamme0
      , "corps"      // 20 queue0
      , "queue0"     // 21 flamme1
    };

    /** {pivotX, pivotY, pivotZ, rotX, rotY, rotZ}, rotations en radians. */
    static final float[][] POSES = {
        {0f, 10f, 0f, 0f, 0f, 0f},          // corps
        {0f, -3f, -8f, 0.5f, 0f, 0f},       // cou
        {0f, -11f, -11f, 0f, 0f, 0f},       // tete
        {2.4f, -1.5f, -5f, 0f, 0f, 0f},     // oeil_d
        {3f, -2.5f, -1f, 0f, 0f, 0.9f},     // oreille_d
        {1.6f, -3f, -1f, -0.3f, 0f, 0.35f}, // bois_d_x, ecarte de la face
        {0f, -12f, 0f, 0f, 0f, 0f},         // flammed0
        {0f, -7f, -4f, 0f, 0f, 0f},         // flammed1
        {0f, -11f, 4f, 0f, 0f, 0f},         // flammed2
        {3f, 4f, -7f, 0f, 0f, 0f},          // patte_avd
        {3f, 4f, 7f, 0f, 0f, 0f},           // patte_ard
        {-2.4f, -1.5f, -5f, 0f, 0f, 0f},    // oeil_g
        {-3f, -2.5f, -1f, 0f, 0f, -0.9f},   // oreille_g
        {-1.6f, -3f, -1f, -0.3f, 0f, -0.35f}, // bois_g_x
        {0f, -12f, 0f, 0f, 0f, 0f},         // flammeg0
        {0f, -7f, -4f, 0f, 0f, 0f},         // flammeg1
        {0f, -11f, 4f, 0f, 0f, 0f},         // flammeg2
        {-3f, 4f, -7f, 0f, 0f, 0f},         // patte_avg
        {-3f, 4f, 7f, 0f, 0f, 0f},          // patte_arg
        {0f, -5f, -2f, 0f, 0f, 0f},         // flamme0
        {0f, -4f, 9f, 0.6f, 0f, 0f},        // queue0
        {0f, 0f, 1f, -0.9f, 0f, 0f},        // flamme1
    };

    /** Par os : {U, V, offX, offY, offZ, dimX, dimY, dimZ, dilate}. */
    static final float[][][] BOITES = {
        { {0f, 0f, -4.5f, -5f, -9f, 9f, 9f, 18f, 0f},          // corps
          {102f, 0f, -4f, -4f, -10f, 8f, 10f, 4f, 0.3f} },
        { {82f, 0f, -2.5f, -9f, -3f, 5f, 10f, 5f, 0f} },       // cou
        { {48f, 27f, -3f, -3f, -5f, 6f, 5f, 6f, 0f},           // tete
          {88f, 27f, -2f, -1f, -9f, 4f, 3f, 4f, 0f},
          {52f, 47f, -1f, -0.5f, -9.3f, 2f, 1f, 1f, 0f} },
        { {58f, 47f, -0.5f, 0f, -0.1f, 1f, 1f, 0f, 0f} },      // oeil_d
        { {16f, 47f, -1f, -4f, -0.5f, 2f, 4f, 1f, 0f} },       // oreille_d
        { {72f, 27f, -0.75f, -8f, -0.75f, 2f, 8f, 2f, 0f},     // bois_d_x
          {70f, 40f, -0.5f, -7f, -4f, 1f, 1f, 4f, 0f},
          {28f, 47f, -0.5f, -12f, -0.5f, 1f, 4f, 1f, 0f},
          {80f, 40f, -0.5f, -11f, 0f, 1f, 1f, 4f, 0f},
          {36f, 47f, -0.5f, -5f, 0f, 1f, 1f, 3f, 0f} },
        { {104f, 27f, -1.5f, -4f, -1.5f, 3f, 4f, 3f, 0f} },    // flammed0
        { {110f, 40f, -1f, -3f, -1f, 2f, 3f, 2f, 0f} },        // flammed1
        { {118f, 40f, -1f, -3f, -1f, 2f, 3f, 2f, 0f} },        // flammed2
        { {0f, 27f, -1.5f, 0f, -1.5f, 3f, 10f, 3f, 0f},        // patte_avd
          {22f, 40f, -1.5f, 8f, -1.5f, 3f, 2f, 3f, 0.2f} },
        { {12f, 27f, -1.5f, 0f, -1.5f, 3f, 10f, 3f, 0f},       // patte_ard
          {34f, 40f, -1.5f, 8f, -1.5f, 3f, 2f, 3f, 0.2f} },
        { {60f, 47f, -0.5f, 0f, -0.1f, 1f, 1f, 0f, 0f} },      // oeil_g
        { {22f, 47f, -1f, -4f, -0.5f, 2f, 4f, 1f, 0f} },       // oreille_g
        { {80f, 27f, -0.75f, -8f, -0.75f, 2f, 8f, 2f, 0f},     // bois_g_x
          {90f, 40f, -0.5f, -7f, -4f, 1f, 1f, 4f, 0f},
          {32f, 47f, -0.5f, -12f, -0.5f, 1f, 4f, 1f, 0f},
          {100f, 40f, -0.5f, -11f, 0f, 1f, 1f, 4f, 0f},
          {44f, 47f, -0.5f, -5f, 0f, 1f, 1f, 3f, 0f} },
        { {116f, 27f, -1.5f, -4f, -1.5f, 3f, 4f, 3f, 0f} },    // flammeg0
        { {0f, 47f, -1f, -3f, -1f, 2f, 3f, 2f, 0f} },          // flammeg1
        { {8f, 47f, -1f, -3f, -1f, 2f, 3f, 2f, 0f} },          // flammeg2
        { {24f, 27f, -1.5f, 0f, -1.5f, 3f, 10f, 3f, 0f},       // patte_avg
          {46f, 40f, -1.5f, 8f, -1.5f, 3f, 2f, 3f, 0.2f} },
        { {36f, 27f, -1.5f, 0f, -1.5f, 3f, 10f, 3f, 0f},       // patte_arg
          {58f, 40f, -1.5f, 8f, -1.5f, 3f, 2f, 3f, 0.2f} },
        { {54f, 0f, -1f, -3f, -6f, 2f, 3f, 12f, 0f} },         // flamme0
        { {12f, 40f, -1.5f, 0f, 0f, 3f, 4f, 2f, 0f} },         // queue0
        { {0f, 40f, -1.5f, -4f, -1f, 3f, 4f, 3f, 0f} },        // flamme1
    };

    /**
     * The private constructor keeps the class from being instantiated; only its static tables are
     * used.
     */
    private GeometrieCerf() {}
}
