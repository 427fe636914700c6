package com.fentetia.hole.faune.s8.client;

/**
 * HOLE — Géométrie déclarative de la Mousserelle.
 *
 * <p>Parts décrits par {@link #NOMS} / {@link #PARENTS} / {@link #POSES} / {@link #BOITES},
 * tous indexés de la même façon.</p>
 */
final class GeometrieMousserelle {

    /** Taille logique de la texture. */
    static final int TEX_L = 64;
    /**
     * Every V offset in BOITES must fall inside this height. The largest used is 60 (tentacule_d),
     * so TEX_H cannot drop below that.
     */
    static final int TEX_H = 64;

    /** Index 0 = RACINE. Hiérarchie (parent avant l'enfant) :
     * corps ─ manteau, mousse0-4, tete ; tete ─ antenne_d(→oeil_d_x), tentacule_d ;
     * tete ─ antenne_g(→oeil_g_x), tentacule_g ; corps ─ queue0. */
    static final String[] NOMS = {
            "corps",
            "manteau",
            "mousse0", "mousse1", "mousse2", "mousse3", "mousse4",
            "tete",
            "antenne_d", "oeil_d_x", "tentacule_d",
            "antenne_g", "oeil_g_x", "tentacule_g",
            "queue0"
    };

    /**
     * Read in step with NOMS: entry i names the parent of NOMS[i], and both arrays must keep the
     * same length (15 here). Only index 0 has the empty string, which marks the root. A parent
     * must appear earlier in NOMS than its child, e.g. oeil_d_x (9) under antenne_d (8). That
     * eye's pose {0, -5, 0} lands on the far end of the antenne box, which spans dy -5 to 0.
     */
    static final String[] PARENTS = {
            "",                                    // corps
            "corps", "corps", "corps", "corps", "corps", "corps", "corps",   // manteau, mousse0-4, tete → corps
            "tete", "antenne_d",                   // antenne_d → tete ; oeil_d_x → antenne_d
            "tete",                                // tentacule_d → tete
            "tete", "antenne_g",                   // antenne_g → tete ; oeil_g_x → antenne_g
            "tete",                                // tentacule_g → tete
            "corps"                                // queue0 → corps
    };

    /** Poses : {px, py, pz, rx, ry, rz}. */
    static final float[][] POSES = {
            {  0f,  24f,   0f,   0f,   0f,   0f },  // corps
            {  0f,  -4f,  -3f,   0f,   0f,   0f },  // manteau
            { -1.5f, -4f, -1f,   0f,   0f,   0f },  // mousse0
            {  1.5f, -4f,  1f,   0f,   0f,   0f },  // mousse1
            {  0f,  -4f,   3f,   0f,   0f,   0f },  // mousse2
            { -1f,  -4f,   6f,   0f,   0f,   0f },  // mousse3
            {  1.5f, -4f,  6.5f, 0f,   0f,   0f },  // mousse4
            {  0f,  -2f,  -8f,   0f,   0f,   0f },  // tete
            {  1.4f, -2f, -2f,  -0.3f, 0f,  0.25f },// antenne_d
            {  0f,  -5f,   0f,   0f,    0f,  0f  },  // oeil_d_x (au bout de antenne_d)
            {  1.8f,  0f,  -3f, -0.9f,  0f,  0.4f }, // tentacule_d
            { -1.4f, -2f, -2f,  -0.3f, 0f, -0.25f },// antenne_g
            {  0f,  -5f,   0f,   0f,    0f,  0f  },  // oeil_g_x
            { -1.8f,  0f,  -3f, -0.9f,  0f, -0.4f }, // tentacule_g
            {  0f,  -1f,  10f,   0f,   0f,   0f }   // queue0
    };

    /**
     * Boîtes par part : {texOffU, texOffV, dx, dy, dz, sx, sy, sz, dilatation}.
     */
    static final float[][][] BOITES = {
            // corps — deux boîtes
            {
                    {  0f,  0f, -3.5f, -4f, -8f,  7f,  4f, 18f, 0f },
                    {  0f, 22f, -4.5f, -1f, -9f,  9f,  1f, 20f, 0f }
            },
            // manteau
            { {  0f, 43f, -3f, -2.5f, -4f,  6f,  3f,  8f, 0f } },
            // mousse0-4
            { { 24f, 54f, -1f,  -1f, -1f,  2f,  1f,  2f,  0f } },  // mousse0
            { { 32f, 54f, -1f,  -1f, -1f,  2f,  1f,  2f,  0f } },  // mousse1
            { { 40f, 54f, -1f,  -1f, -1f,  2f,  1f,  2f,  0f } },  // mousse2
            { { 48f, 54f, -1f,  -1f, -1f,  2f,  1f,  2f,  0f } },  // mousse3
            { { 56f, 54f, -1f,  -1f, -1f,  2f,  1f,  2f,  0f } },  // mousse4
            // tete
            { { 46f, 43f, -2.5f, -2f, -3f,  5f,  3f,  3f, 0f } },
            // antenne_d
            { {  0f, 54f, -0.5f, -5f, -0.5f,  1f,  5f,  1f, 0f } },
            // oeil_d_x
            { {  8f, 54f, -1f, -1.5f, -1f,  2f,  2f,  2f, 0f } },
            // tentacule_d
            { {  0f, 60f, -0.5f, -2f, -0.5f,  1f,  2f,  1f, 0f } },
            // antenne_g
            { {  4f, 54f, -0.5f, -5f, -0.5f,  1f,  5f,  1f, 0f } },
            // oeil_g_x
            { { 16f, 54f, -1f, -1.5f, -1f,  2f,  2f,  2f, 0f } },
            // tentacule_g
            { {  4f, 60f, -0.5f, -2f, -0.5f,  1f,  2f,  1f, 0f } },
            // queue0
            { { 28f, 43f, -2.5f, -2f, 0f,  5f,  2f,  4f, 0f } }
    };

    /**
     * Holds constants only and is never instantiated. The arrays are shared by every reader, and
     * final blocks reassignment but not element writes, so they must be treated as read-only.
     */
    private GeometrieMousserelle() {}
}
