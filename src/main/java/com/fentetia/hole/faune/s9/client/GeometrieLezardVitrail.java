package com.fentetia.hole.faune.s9.client;

/** Lezard vitrail : corps plat, tete, petite crete, 4 pattes, queue en 2 segments. */
final class GeometrieLezardVitrail {

    static final int TEX_L = 64;
    static final int TEX_H = 64;

    static final String[] NOMS = {
        "corps", "tete", "crete_x",
        "patte_av_d", "patte_ar_d", "patte_av_g", "patte_ar_g",
        "queue0", "queue1"
    };

    /**
     * Only queue1 hangs from a part other than corps.
     */
    static final String[] PARENTS = {
        "", "corps", "corps", "corps", "corps", "corps", "corps", "corps", "queue0"
    };

    /**
     * tete at z -3.5 and queue0 at z 3.5 sit on the faces of the 7-deep body. queue1 at z 3 is the
     * end of queue0's 3-deep box. The left legs negate x and the last value.
     */
    static final float[][] POSES = {
        { 0.0f,  22.0f,  0.0f,   0.0f, 0.0f, 0.0f },     // corps
        { 0.0f,  -0.2f, -3.5f,   0.0f, 0.0f, 0.0f },     // tete
        { 0.0f,  -1.0f,  0.0f,   0.0f, 0.0f, 0.0f },     // crete_x
        { 1.5f,   0.5f, -2.5f,   0.0f, 0.0f,-0.7f },     // patte_av_d - ecartee vers l'exterieur et relevee
        { 1.5f,   0.5f,  2.5f,   0.0f, 0.0f,-0.7f },     // patte_ar_d
        {-1.5f,   0.5f, -2.5f,   0.0f, 0.0f, 0.7f },     // patte_av_g
        {-1.5f,   0.5f,  2.5f,   0.0f, 0.0f, 0.7f },     // patte_ar_g
        { 0.0f,  -0.3f,  3.5f,   0.0f, 0.0f, 0.0f },     // queue0
        { 0.0f,  -0.3f,  3.0f,   0.0f, 0.0f, 0.0f }      // queue1
    };

    /**
     * The crest pivot at y -1 plus its box origin of -1 places the crest at y -2 to -1, resting on
     * the body top at -1.
     */
    static final float[][][] BOITES = {
        // corps : 0,0 3x2x7
        { {  0,  0, -1.5f, -1.0f, -3.5f,  3, 2,  7, 0 } },
        // tete : 34,0 2x2x3
        { { 34,  0, -1.2f, -1.0f, -2.5f,  2, 2,  3, 0 } },
        // crete_x : 20,0 1x1x6
        { { 20,  0, -0.5f, -1.0f, -3.0f,  1, 1,  6, 0 } },
        // patte_av_d : 0,9 1x2x1
        { {  0,  9, -0.5f,  0.0f, -0.5f, 1, 2, 1, 0 } },
        // patte_ar_d : 4,9
        { {  4,  9, -0.5f,  0.0f, -0.5f, 1, 2, 1, 0 } },
        // patte_av_g : 8,9
        { {  8,  9, -0.5f,  0.0f, -0.5f, 1, 2, 1, 0 } },
        // patte_ar_g : 12,9
        { { 12,  9, -0.5f,  0.0f, -0.5f, 1, 2, 1, 0 } },
        // queue0 : 44,0
        { { 44,  0, -0.8f, -0.6f,  0.0f, 2, 1, 3, 0 } },
        // queue1 : 54,0 plus fine
        { { 54,  0, -0.5f, -0.6f,  0.0f, 1, 1, 3, 0 } }
    };

    private GeometrieLezardVitrail() {}
}
