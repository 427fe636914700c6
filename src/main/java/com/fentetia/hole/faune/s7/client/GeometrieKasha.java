package com.fentetia.hole.faune.s7.client;

/** Kasha : quadrupède à deux queues, chacune terminée par une flamme. Planche 64x64. */
final class GeometrieKasha {
    private GeometrieKasha() {}

    static final int TEX_L = 64;
    static final int TEX_H = 64;

    /**
     * 18 entries, matching PARENTS, POSES and BOITES index for index.
     */
    static final String[] NOMS = {
        "corps", "tete",
        "machoire",
        "flamme0",
        "oeil_d_x", "oreille_d",
        "patte_avd", "patte_ard",
        "oeil_g_x", "oreille_g",
        "patte_avg", "patte_arg",
        "queue0", "queue1",
        "flamme1", // au bout de queue1
        "queue2",
        "queue3",
        "flamme3" // au bout de queue3
    };
    /**
     * flamme0 hangs from corps, not tete, so it is placed in the body's frame, independent of the
     * head. The two tails are separate chains, each rooted at corps.
     */
    static final String[] PARENTS = {
        "", "corps",
        "tete", "corps",
        "tete", "tete",
        "corps", "corps",
        "tete", "tete",
        "corps", "corps",
        "corps", "queue0", "queue1", "corps", "queue2", "queue3"
    };

    /**
     * queue2 and queue3 repeat queue0 and queue1 except that the fifth value changes sign, 0.35
     * against -0.35, so the two tails mirror each other. queue1's z of 8 matches queue0's box
     * depth of 8, and the flame's z of 5 matches queue1's depth of 5, so each piece starts at the
     * previous tip.
     */
    static final float[][] POSES = {
        {   0.0f,   12.0f,  0.0f,  0.0f, 0.0f, 0.0f }, // corps : 7 large
        {   0.0f,   -3.0f, -8.0f,  0.0f, 0.0f, 0.0f }, // tete
        {   0.0f,    2.5f, -5.0f,  0.0f, 0.0f, 0.0f }, // machoire
        {   0.0f,   -4.0f, -6.0f,  0.0f, 0.0f, 0.0f }, // flamme0
        {  1.7f,   -2.0f, -5.0f,  0.0f, 0.0f, 0.0f }, // oeil_d_x
        { 2.3f,   -3.5f, -2.0f,  0.0f, 0.0f, 0.15f}, // oreille_d
        { 2.5f,   3.0f, -6.0f,  0.0f, 0.0f, 0.0f }, // patte_avd
        { 2.5f,   3.0f,  6.0f,  0.0f, 0.0f, 0.0f }, // patte_ard
        {-1.7f,   -2.0f, -5.0f,  0.0f, 0.0f, 0.0f }, // oeil_g_x
        {-2.3f,   -3.5f, -2.0f,  0.0f, 0.0f, -0.15f}, // oreille_g
        {-2.5f,   3.0f, -6.0f,  0.0f, 0.0f, 0.0f }, // patte_avg (miroir)
        {-2.5f,   3.0f,  6.0f,  0.0f, 0.0f, 0.0f }, // patte_arg (miroir)
        {   0.0f,   -3.0f,  8.0f, -0.9f, 0.35f,  0.0f}, // queue0 : remonte au-dessus du dos
        {   0.0f,    0.0f,  8.0f,  0.5f, 0.0f, 0.0f }, // queue1
        {   0.0f,    0.0f,  5.0f,  0.0f, 0.0f, 0.0f }, // flamme1 : au bout de queue1
        {   0.0f,   -3.0f,  8.0f, -0.9f, -0.35f, 0.0f}, // queue2 : miroir de queue0
        {   0.0f,    0.0f,  8.0f,  0.5f, 0.0f, 0.0f }, // queue3
        {   0.0f,    0.0f,  5.0f,  0.0f, 0.0f, 0.0f }  // flamme3 : au bout de queue3
    };
    /**
     * Eyes use tz 0, a flat quad. With pose z -5 and oz -0.1 an eye lands at -5.1, just ahead of
     * the skull's front face at -5.
     */
    static final float[][][] BOITES = {
        // corps
        { { 0,   0, -3.5f, -4.0f, -8.0f,  7,  7, 16,  0 } },
        // tête
        { { 36,  23,  -3.5f, -3.5f, -5.0f,  7,  6,  5,  0 },  // crâne
          { 0,   52,  -2.0f, -0.5f, -7.0f,  4,  3,  2,  0 } }, // museau
        // machoire
        { { 28,  52,  -1.5f, 0.0f, -2.0f,  3,  1,  2,  0 } },
        // flamme0
        { { 40,  35,  -3.0f, -2.5f, -2.0f,  6,  3,  5,  0 } },
        // oeil_d_x : quad plat
        { { 38,  52,  -0.75f, 0.0f, -0.1f,  2,  1,  0,  0 } },
        // oreille_d
        { { 12,  52,  -1.5f, -3.0f, -0.5f,  3,  3,  1,  0 } },
        // patte_avd
        { { 46,   0,  -1.5f, 0.0f, -1.5f,  3,  9,  3,  0 } },
        // patte_ard
        { { 0,   23,  -1.5f, 0.0f, -1.5f,  3,  9,  3,  0 } },
        // oeil_g_x : quad plat
        { { 42,  52,  -0.75f, 0.0f, -0.1f,  2,  1,  0,  0 } },
        // oreille_g : miroir
        { { 20,  52,  -1.5f, -3.0f, -0.5f,  3,  3,  1,  0 } },
        // patte_avg : miroir d'avd
        { { 12,  23,  -1.5f, 0.0f, -1.5f,  3,  9,  3,  0 } },
        // patte_arg : miroir d'ard
        { { 24,  23,  -1.5f, 0.0f, -1.5f,  3,  9,  3,  0 } },
        // queue0 : longue et mince
        { { 0,   35,  -1.0f, -1.0f, 0.0f,  2,  2,  8,  0 } },
        // queue1 : plus courte
        { { 0,   45,  -1.0f, -1.0f, 0.0f,  2,  2,  5,  0 } },
        // flamme1
        { { 14,  45,  -1.5f, -1.5f, 0.0f,  3,  3,  4,  0 } },
        // queue2 : répétition de queue0
        { { 20,  35,  -1.0f, -1.0f, 0.0f,  2,  2,  8,  0 } },
        // queue3 : répétition de queue1
        { { 28,  45,  -1.0f, -1.0f, 0.0f,  2,  2,  5,  0 } },
        // flamme3 : répétition de flamme1
        { { 42,  45,  -1.5f, -1.5f, 0.0f,  3,  3,  4,  0 } }
    };

}
