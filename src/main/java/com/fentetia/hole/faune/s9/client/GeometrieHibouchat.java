package com.fentetia.hole.faune.s9.client;

/** Hibouchat : tete, yeux, aigrettes, bec, corps, queue en eventail, 4 pattes, symetrique. */
final class GeometrieHibouchat {

    /**
     * The sheet is 128 wide because the leg offsets reach u 118, past a 64-wide sheet.
     */
    static final int TEX_L = 128;
    static final int TEX_H = 64;

    static final String[] NOMS = {
        "corps", "tete",
        "oeil_d_x", "oreille_d", "patte_av_d", "patte_ar_d",
        "oeil_g_x", "oreille_g", "patte_av_g", "patte_ar_g",
        "bec_x",
        "queue0", "queue1", "queue2", "queue3"
    };

    /**
     * The tail segments chain from queue0 to queue3, each parented to the segment before it.
     */
    static final String[] PARENTS = {
        "", "corps",
        "tete", "tete", "corps", "corps",
        "tete", "tete", "corps", "corps",
        "tete",
        "corps", "queue0", "queue1", "queue2"
    };

    /**
     * The head pivot at z -7 and queue0 at z 7 sit on the front and back faces of the 14-deep
     * body. Each later tail segment sits 4 back, the depth of the box before it. The left parts
     * negate the first and sixth values of the right ones. An unrotated leg reaches 15 + 2 + 7 =
     * 24.
     */
    static final float[][] POSES = {
        { 0.0f,  15.0f,  0.0f,  0.0f, 0.0f,  0.0f },     // corps
        { 0.0f,  -3.0f, -7.0f,  0.0f, 0.0f,  0.0f },     // tete
        { 1.8f,  -3.0f, -5.6f,  0.0f, 0.0f,  0.0f },     // oeil_d_x
        { 3.0f,  -6.0f, -2.0f,  0.0f, 0.0f,  0.35f },    // oreille_d - aigrette inclinee
        { 2.0f,   2.0f, -5.0f,  0.0f, 0.0f,  0.0f },     // patte_av_d
        { 2.0f,   2.0f,  5.0f,  0.0f, 0.0f,  0.0f },     // patte_ar_d
        {-1.8f,  -3.0f, -5.6f,  0.0f, 0.0f,  0.0f },     // oeil_g_x
        {-3.0f,  -6.0f, -2.0f,  0.0f, 0.0f, -0.35f },    // oreille_g
        {-2.0f,   2.0f, -5.0f,  0.0f, 0.0f,  0.0f },     // patte_av_g
        {-2.0f,   2.0f,  5.0f,  0.0f, 0.0f,  0.0f },     // patte_ar_g
        { 0.0f,  -2.0f, -5.5f,  0.0f, 0.0f,  0.0f },     // bec_x
        { 0.0f,  -2.0f,  7.0f, -0.5f, 0.0f,  0.0f },     // queue0 - eventail
        { 0.0f,   0.0f,  4.0f,  0.15f,0.0f,  0.0f },     // queue1
        { 0.0f,   0.0f,  4.0f,  0.15f,0.0f,  0.0f },     // queue2
        { 0.0f,   0.0f,  4.0f,  0.15f,0.0f,  0.0f }      // queue3
    };

    /**
     * The face box, at z -5.5 and 1 deep, stands 0.5 in front of the head box, which starts at -5.
     */
    static final float[][][] BOITES = {
        // corps : 0,0 6x6x14 + 68,0 5x2x8 (panse)
        { { 0,  0, -3.0f, -3.0f, -7.0f, 6, 6, 14, 0 }, { 68,  0, -2.5f, 1.5f, -6.0f, 5, 2, 8, 0 } },
        // tete : 40,0 8x7x6 + 0,20 7x6x1 (face)
        { { 40,  0, -4.0f, -6.0f, -5.0f, 8, 7, 6, 0 }, {  0, 20, -3.5f, -5.0f, -5.5f, 7, 6, 1, 0 } },
        // oeil_d_x : 80,20 2x2x1
        { { 80, 20, -1.2f, -1.2f, -0.5f, 2, 2, 1, 0 } },
        // aigrette droite : 64,20 2x4x2
        { { 64, 20, -1.0f, -4.0f, -1.0f, 2, 4, 2, 0 } },
        // patte_av_d : 94,0 2x7x2
        { { 94,  0, -1.0f,  0.0f, -1.0f, 2, 7, 2, 0 } },
        // patte_ar_d : 102,0 2x7x2
        { {102,  0, -1.0f,  0.0f, -1.0f, 2, 7, 2, 0 } },
        // oeil_g_x : 86,20
        { { 86, 20, -1.2f, -1.2f, -0.5f, 2, 2, 1, 0 } },
        // aigrette gauche : 72,20
        { { 72, 20, -1.0f, -4.0f, -1.0f, 2, 4, 2, 0 } },
        // patte_av_g : 110,0 2x7x2
        { {110,  0, -1.0f,  0.0f, -1.0f, 2, 7, 2, 0 } },
        // patte_ar_g : 118,0 2x7x2
        { {118,  0, -1.0f,  0.0f, -1.0f, 2, 7, 2, 0 } },
        // bec_x : 92,20 1x2x1
        { { 92, 20, -0.5f,  0.0f, -1.0f, 1, 2, 1, 0 } },
        // queue0 : 16,20 2x2x4 (eventail)
        { { 16, 20, -1.0f, -1.0f,  0.0f, 2, 2, 4, 0 } },
        // queue1 : 28,20 ; queue2 : 40,20 ; queue3 : 52,20
        { { 28, 20, -1.0f, -1.0f,  0.0f, 2, 2, 4, 0 } },
        { { 40, 20, -1.0f, -1.0f,  0.0f, 2, 2, 4, 0 } },
        { { 52, 20, -1.0f, -1.0f,  0.0f, 2, 2, 4, 0 } }
    };

    private GeometrieHibouchat() {}
}
