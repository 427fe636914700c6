package com.fentetia.hole.faune.s8.client;

/**
 * HOLE — Géométrie déclarative de la Renarde-Glacée.
 */
final class GeometrieRenardeGlacee {

    /**
     * The largest U offset used is 60 (oeil_d_x).
     */
    static final int TEX_L = 64;
    /**
     * The largest V offset used is 53 (oeil_g_x), which is inside this height.
     */
    static final int TEX_H = 64;

    /** Index 0 = RACINE. Hiérarchie :
     *   corps ─ tete (→ magot, oreille_d, oreille_g, oeil_d_x, oeil_g_x) ;
     *   corps ─ patte_avd, patte_ard, patte_avg, patte_arg ; corps ─ queue0 → queue1 → queue2 */
    static final String[] NOMS = {
            "corps",
            "tete", "magot", "oeil_d_x",         // 1, 2, 3
            "oreille_d",                          // 4
            "patte_avd", "patte_ard",             // 5, 6
            "oeil_g_x", "oreille_g",              // 7, 8
            "patte_avg", "patte_arg",             // 9, 10
            "queue0", "queue1", "queue2"          // 11, 12, 13
    };

    /**
     * Parallel to NOMS, with 14 entries and the root at index 0. The tail is a chain: queue1 (12)
     * hangs on queue0 (11), and queue2 (13) hangs on queue1. Those three must keep this order,
     * each parent before its child. tete (1) likewise precedes magot, the eyes and the ears.
     */
    static final String[] PARENTS = {
            "",
            "corps",   // tete
            "tete",    // magot
            "tete",    // oeil_d_x
            "tete",    // oreille_d
            "corps",   // patte_avd
            "corps",   // patte_ard
            "tete",    // oeil_g_x
            "tete",    // oreille_g
            "corps",   // patte_avg
            "corps",   // patte_arg
            "corps",   // queue0
            "queue0",  // queue1
            "queue1"   // queue2
    };

    /**
     * Poses : {px, py, pz, rx, ry, rz}.
     */
    static final float[][] POSES = {
            { 0f,  16f,  0f,  0f,  0f,    0f },   // corps
            { 0f,  -2f, -6f,  0f,  0f,    0f },   // tete
            { 0f,   1.5f, -7f,  0f,  0f,    0f },   // magot
            { 1.9f, -2f, -4.6f,  0f,  0f,    0f },   // oeil_d_x
            { 2.2f, -3.5f, -2f, 0f,   0f,    0.15f },// oreille_d — basculée latéralement
            { 1.9f,  3f, -4.5f, 0f,   0f,    0f },   // patte_avd — Z=-4.5
            { 1.9f,  3f,  4.5f, 0f,   0f,    0f },   // patte_ard — Z=+4.5
            {-1.9f, -2f, -4.6f,  0f,  0f,    0f },   // oeil_g_x
            {-2.2f, -3.5f, -2f, 0f,   0f,   -0.15f },// oreille_g
            { -1.9f,  3f, -4.5f, 0f,  0f,    0f },   // patte_avg
            { -1.9f,  3f,  4.5f, 0f,   0f,    0f },   // patte_arg
            { 0f,  -2f,  6f, -0.7f,  0f,    0f },   // queue0
            { 0f,   0f,  6f, 0.25f, 0f,    0f },   // queue1
            { 0f,   0f,  5f, 0.2f,  0f,    0f }    // queue2
    };

    /**
     * Boîtes par part : {texOffU, texOffV, dx, dy, dz, sx, sy, sz, dilatation}.
     */
    static final float[][][] BOITES = {
            // corps — deux boîtes
            {
                    { 0f, 0f, -3f, -3f, -6f, 6f, 6f, 12f, 0f },
                    { 0f, 18f, -2.5f, 1f, -5.5f, 5f, 2f, 11f, 0f }
            },
            // tete — cinq boîtes
            {
                    { 32f, 18f, -3.5f, -3.5f, -4.5f, 7f, 6f, 5f, 0f },
                    { 50f, 41f, -1.5f, -0.5f, -7.5f, 3f, 2f, 3f, 0f },
                    { 48f, 48f, -0.5f, -0.8f, -7.9f, 1f, 1f, 1f, 0f },
                    { 34f, 41f, -4.5f, -0.5f, -3.5f, 1f, 3f, 3f, 0f },
                    { 42f, 41f, 3.5f, -0.5f, -3.5f, 1f, 3f, 3f, 0f }
            },
            // magot
            { { 8f, 41f, -2f, 0f, -2f, 4f, 3f, 3f, 0f } },
            // oeil_d_x
            { { 60f, 48f, -0.75f, 0f, -0.1f, 2f, 1f, 0f, 0f } },
            // oreille_d
            {
                    { 0f, 48f, -1.5f, -4f, -0.5f, 3f, 4f, 1f, 0f },
                    { 52f, 48f, -0.8f, -3.2f, -0.7f, 2f, 2f, 0f, 0f }
            },
            // patte_avd — jambe + bande légèrement dilatée
            {
                    { 40f, 31f, -1f, 0f, -1f, 2f, 5f, 2f, 0f },
                    { 16f, 48f, -1f, 4f, -1f, 2f, 1f, 2f, 0.05f }
            },
            // patte_ard
            {
                    { 48f, 31f, -1f, 0f, -1f, 2f, 5f, 2f, 0f },
                    { 24f, 48f, -1f, 4f, -1f, 2f, 1f, 2f, 0.05f }
            },
            // oeil_g_x
            { { 0f, 53f, -0.75f, 0f, -0.1f, 2f, 1f, 0f, 0f } },
            // oreille_g
            {
                    { 8f, 48f, -1.5f, -4f, -0.5f, 3f, 4f, 1f, 0f },
                    { 56f, 48f, -0.8f, -3.2f, -0.7f, 2f, 2f, 0f, 0f }
            },
            // patte_avg
            {
                    { 56f, 31f, -1f, 0f, -1f, 2f, 5f, 2f, 0f },
                    { 32f, 48f, -1f, 4f, -1f, 2f, 1f, 2f, 0.05f }
            },
            // patte_arg
            {
                    { 0f, 41f, -1f, 0f, -1f, 2f, 5f, 2f, 0f },
                    { 40f, 48f, -1f, 4f, -1f, 2f, 1f, 2f, 0.05f }
            },
            // queue0
            { { 0f, 31f, -2f, -2f, 0f, 4f, 4f, 6f, 0f } },
            // queue1
            { { 20f, 31f, -2.5f, -2.5f, 0f, 5f, 5f, 5f, 0f } },
            // queue2
            { { 22f, 41f, -1.5f, -1.5f, 0f, 3f, 3f, 3f, 0f } }
    };

    /**
     * Constants only; never instantiated. In each leg, the second box spans y 4 to 5, inside the
     * leg box's 0 to 5, and its 0.05 dilatation pushes its faces just past the leg's faces. The
     * eye boxes and the second ear boxes have sz 0 and are flat.
     */
    private GeometrieRenardeGlacee() {}
}
