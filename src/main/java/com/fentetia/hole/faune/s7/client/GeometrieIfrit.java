package com.fentetia.hole.faune.s7.client;

/** Ifrit : flamme sur la tête, deux cornes, deux bras et une queue en trois segments. Planche 64x64. */
final class GeometrieIfrit {
    private GeometrieIfrit() {}

    static final int TEX_L = 64;
    static final int TEX_H = 64;

    /**
     * Same order as PARENTS, POSES and BOITES, with 12 entries in each.
     */
    static final String[] NOMS = {
        "corps", "tete",
        "flamme0",
        "oeil_d_x", "corne_d_x",
        "bras_d",
        "oeil_g_x", "corne_g_x",
        "bras_g",
        "queue0", "queue1", "queue2"
    };
    /**
     * Eyes, horns and flamme0 hang from tete and the arms from corps. The tail is a chain: queue1
     * under queue0, and queue2 under queue1.
     */
    static final String[] PARENTS = {
        "", "corps",
        "tete", "tete", "tete",
        "corps",
        "tete", "tete",
        "corps",
        "corps", "queue0", "queue1"
    };

    /**
     * Each tail segment's y offset equals its parent's box height. queue0 is 6 tall, so queue1
     * sits at 6; queue1 is 5 tall, so queue2 sits at 5. Changing a segment's height means moving
     * the next offset with it. Left parts negate x and the last value of the right ones.
     */
    static final float[][] POSES = {
        {   0.0f,    6.0f,  0.0f,  0.0f, 0.0f, 0.0f }, // corps : 9 large, 5 prof
        {   0.0f,  -10.0f,  0.0f,  0.0f, 0.0f, 0.0f }, // tete
        {   0.0f,   -7.0f,  0.5f, -0.3f, 0.0f, 0.0f }, // flamme0 (inclinée)
        {  1.4f,   -4.5f, -3.0f,  0.0f, 0.0f, 0.0f }, // oeil_d_x
        {  3.0f,   -6.0f,  0.0f,  0.0f, 0.0f, 0.7f }, // corne_d_x
        { 5.5f,   -9.5f,  0.0f,  0.0f, 0.0f, -0.15f}, // bras_d : écarté vers l'extérieur
        { -1.4f,   -4.5f, -3.0f,  0.0f, 0.0f, 0.0f }, // oeil_g_x
        { -3.0f,   -6.0f,  0.0f,  0.0f, 0.0f, -0.7f}, // corne_g_x
        {-5.5f,   -9.5f,  0.0f,  0.0f, 0.0f, 0.15f}, // bras_g (miroir)
        {   0.0f,    1.0f,  0.0f,  0.15f, 0.0f, 0.0f }, // queue0
        {   0.0f,    6.0f,  0.0f,  0.15f, 0.0f, 0.0f }, // queue1
        {   0.0f,    5.0f,  0.0f,  0.15f, 0.0f, 0.0f }  // queue2
    };
    /** faces de boîte miniature/cube : {u,v, ox,oy,oz, tx,ty,tz, gonflement} */
    static final float[][][] BOITES = {
        // corps
        { { 0,   0,   -4.5f, -10.0f, -2.5f,  9, 10,  5,   0 },
          { 22,  28,  -4.0f,  -1.0f, -3.0f,  8,  2,  6,   0 } },
        // tête
        { { 0,   15,  -3.0f, -7.0f, -3.0f,  6, 7, 6,  0 },
          { 24,  46,  -2.0f, -1.5f, -3.6f,  4, 3, 1,  0 } },
        // flamme0 : base et pointe
        { { 24,  15,  -2.5f, -6.0f, -2.5f,  5, 6, 5,  0 },
          { 16,  46,  -1.0f, -9.0f,  -1.0f,  2, 3, 2,   0 } },
        // oeil_d_x : quad plat
        { { 34,  46, -0.75f,  0.0f, -0.1f,  2, 1, 0,   0 } },
        // corne_d_x
        { {  0,  46, -0.75f, -4.0f, -0.75f, 2, 4, 2,   0 } },
        // bras_d
        { { 28,   0, -1.5f, -1.0f, -1.5f,  3, 11, 3,   0 },   // bras droit
          { 26,  38, -1.8f,  6.0f, -1.8f,  4,  2, 4,   0 } }, // mitaine
        // oeil_g_x : quad plat
        { { 38,  46, -0.75f,  0.0f, -0.1f,  2, 1, 0,   0 } },
        // corne_g_x
        { {  8,  46, -0.75f, -4.0f, -0.75f, 2, 4, 2,   0 } },
        // bras_g : miroir de bras_d
        { { 40,   0, -1.5f, -1.0f, -1.5f,  3, 11, 3,   0 },   // bras gauche
          { 42,  38, -1.8f,  6.0f, -1.8f,  4,  2, 4,   0 } }, // mitaine
        // queue0
        { { 0,   28,  -3.5f,  0.0f, -2.0f,  7,  6, 4,   0 } },
        // queue1
        { { 0,   38,  -2.5f,  0.0f, -1.5f,  5,  5, 3,   0 } },
        // queue2 : plus mince
        { { 16,  38,  -1.5f,  0.0f, -1.0f,  3,  5, 2,   0 } }
    };

}
