package com.fentetia.hole.faune.s9.client;

/** Lapinuage : corps, col, tete a longues oreilles annelees, ailes, 4 pattes, queue annelee. */
final class GeometrieLapinuage {

    static final int TEX_L = 64;
    static final int TEX_H = 64;

    // Squelette :
    //   corps -> col_x, anneau_cou_x, tete, aile_d, aile_g, 4 pattes, queue0
    //   tete -> oeil_d_x, oreille_d (-> anneau_or_d_x) / oeil_g_x, oreille_g (-> anneau_or_g_x)
    //   queue0 -> anneau_queue_x
    static final String[] NOMS = {
        "corps", "col_x", "anneau_cou_x", "tete",
        "oeil_d_x", "oreille_d", "anneau_or_d_x", "aile_d",
        "patte_av_d", "patte_ar_d",
        "oeil_g_x", "oreille_g", "anneau_or_g_x", "aile_g",
        "patte_av_g", "patte_ar_g",
        "queue0", "anneau_queue_x"
    };

    /**
     * Parent by name, with "" only for corps. The ear rings hang from their ears and the tail ring
     * from queue0; every other part hangs from corps or tete. Every parent precedes its children.
     */
    static final String[] PARENTS = {
        "", "corps", "corps", "corps",
        "tete", "tete", "oreille_d", "corps",
        "corps", "corps",
        "tete", "tete", "oreille_g", "corps",
        "corps", "corps",
        "corps", "queue0"
    };

    /**
     * The left parts negate x and the sixth value of the right ones, and keep the fourth.
     * Unrotated, a front leg reaches 19 + 2 + 3 = 24 and a rear leg 19 + 1 + 4 = 24, so both pairs
     * end level. The ear rings sit 3 up the 7-tall ears.
     */
    static final float[][] POSES = {
        { 0.0f,  19.0f,   0.0f,   0.0f,  0.0f,  0.0f },   // corps
        { 0.0f,  -2.0f,  -4.0f,   0.0f,  0.0f,  0.0f },   // col_x
        { 0.0f,  -3.0f,  -4.5f,   0.0f,  0.0f,  0.0f },   // anneau_cou_x
        { 0.0f,  -3.0f,  -4.0f,   0.0f,  0.0f,  0.0f },   // tete
        { 2.5f,  -2.5f,  -3.0f,   0.0f,  0.0f,  0.0f },   // oeil_d_x
        { 1.2f,  -4.0f,  -1.0f,  -0.15f, 0.0f,  0.15f },  // oreille_d (inclinee)
        { 0.0f,  -3.0f,   0.0f,   0.0f,  0.0f,  0.0f },   // anneau_or_d_x
        { 3.0f,  -3.0f,  -1.0f,   0.0f,  0.0f, -0.3f },   // aile_d
        { 1.5f,   2.0f,  -3.0f,   0.0f,  0.0f,  0.0f },   // patte_av_d
        { 2.0f,   1.0f,   2.5f,   0.0f,  0.0f,  0.0f },   // patte_ar_d
        {-2.5f,  -2.5f,  -3.0f,   0.0f,  0.0f,  0.0f },   // oeil_g_x
        {-1.2f,  -4.0f,  -1.0f,  -0.15f, 0.0f, -0.15f },  // oreille_g
        { 0.0f,  -3.0f,   0.0f,   0.0f,  0.0f,  0.0f },   // anneau_or_g_x
        {-3.0f,  -3.0f,  -1.0f,   0.0f,  0.0f,  0.3f },   // aile_g
        {-1.5f,   2.0f,  -3.0f,   0.0f,  0.0f,  0.0f },   // patte_av_g
        {-2.0f,   1.0f,   2.5f,   0.0f,  0.0f,  0.0f },   // patte_ar_g
        { 0.0f,  -1.0f,   4.0f,   0.0f,  0.0f,  0.0f },   // queue0
        { 0.0f,   0.0f,   0.5f,   0.0f,  0.0f,  0.0f }    // anneau_queue_x
    };

    /**
     * The ninth value is nonzero only on the second corps box, col_x and queue0. The wings grow
     * outward from their pivots: aile_d spans x 0 to 7 and aile_g -7 to 0. The ears span y -7 to
     * 0, rising from the pivot.
     */
    static final float[][][] BOITES = {
        // corps : 0,0 6x5x8 + 28,0 7x3x6
        { { 0, 0, -3.0f, -3.0f, -4.0f, 6, 5, 8, 0 }, { 28, 0, -3.5f, 0.0f, -1.0f, 7, 3, 6, 0.3f } },
        // col_x : 48,21 6x4x2
        { { 48, 21, -3.0f, -2.0f, -1.0f, 6, 4, 2, 0.4f } },
        // anneau_cou_x : bande autour du cou
        { { 30, 27, -2.0f, -0.5f, -0.5f, 4, 1, 1, 0 } },
        // tete : 0,13 5x4x4
        { {  0, 13, -2.5f, -4.0f, -4.0f, 5, 4, 4, 0 } },
        // oeil_d_x : 52,27
        { { 52, 27, -0.5f, -0.5f, -0.5f, 1, 1, 1, 0 } },
        // oreille_d : longue, vers le haut
        { { 18, 13, -1.0f, -7.0f, -0.5f, 2, 7, 1, 0 } },
        // anneau_or_d_x : bague
        { { 40, 27, -1.2f, -0.5f, -0.7f, 2, 1, 1, 0 } },
        // aile_d : laterale, a plat
        { {  0, 21, 0.0f, -0.5f, 0.0f, 7, 1, 5, 0 } },
        // patte_av_d : 22,27
        { { 22, 27, -0.5f,  0.0f, -0.5f, 1, 3, 1, 0 } },
        // patte_ar_d : 30,13 (plus large)
        { { 30, 13, -1.0f,  0.0f, -1.5f, 2, 4, 3, 0 } },
        // oeil_g_x : 56,27
        { { 56, 27, -0.5f, -0.5f, -0.5f, 1, 1, 1, 0 } },
        // oreille_g : 24,13
        { { 24, 13, -1.0f, -7.0f, -0.5f, 2, 7, 1, 0 } },
        // anneau_or_g_x : 46,27
        { { 46, 27, -1.2f, -0.5f, -0.7f, 2, 1, 1, 0 } },
        // aile_g : 24,21
        { { 24, 21, -7.0f, -0.5f, 0.0f, 7, 1, 5, 0 } },
        // patte_av_g : 26,27
        { { 26, 27, -0.5f,  0.0f, -0.5f, 1, 3, 1, 0 } },
        // patte_ar_g : 40,13
        { { 40, 13, -1.0f,  0.0f, -1.5f, 2, 4, 3, 0 } },
        // queue0 : houppe
        { {  0, 27, -1.5f, -1.5f,  0.0f, 3, 3, 3, 0.3f } },
        // anneau_queue_x : 12,27
        { { 12, 27, -1.8f, -1.8f, -0.2f, 4, 4, 1, 0 } }
    };

    private GeometrieLapinuage() {}
}
