package com.fentetia.hole.faune.s9.client;

/** Géométrie du poisson-brume : corps + tête + nageoires + dorsale + queue. */
final class GeometriePoissonBrume {

    private GeometriePoissonBrume() {}

    static final int TEX_L = 64;
    static final int TEX_H = 64;

    /**
     * The order matches PARENTS, POSES and BOITES by index (11 entries). queue1_x comes after
     * queue0, its parent.
     */
    static final String[] NOMS = {
            "corps", "tete", "oeil_d_x", "aile_d", "pelvienne_d_x",
            "oeil_g_x", "aile_g", "pelvienne_g_x", "dorsale_x",
            "queue0", "queue1_x"};
    /**
     * The eyes hang from tete. The fins, dorsale and queue0 hang from corps. queue1 is posed at z
     * 2, the depth of queue0's box (oz 0, sz 2), so it starts where that box ends. The left fins
     * mirror the right: pose x and rz are negated, and the segments start at negative ox. The
     * right aile covers x 0..9 with widths 2, 2, 2, 2, 1, and the left covers -9..0. The pelvic
     * fins follow the same pattern: 0..3 on the right, -3..0 on the left. The seven tail lamellae
     * have sx 0, so they lie flat in the y-z plane.
     */
    static final String[] PARENTS = {
            "", "corps", "tete", "corps", "corps",
            "tete", "corps", "corps", "corps",
            "corps", "queue0"};

    // {x, y, z, rx, ry, rz}
    static final float[][] POSES = {
            {0, 19, 0, 0, 0, 0},               // corps
            {0, 0, -3, 0, 0, 0},               // tete
            {1, -0.5f, -1.2f, 0, 0, 0},        // oeil_d
            {1, -1, -1.5f, 0, 0, -0.12f},      // aile_d
            {1, 1.2f, 1.5f, 0, 0, 0.3f},       // pelvienne_d
            {-1, -0.5f, -1.2f, 0, 0, 0},       // oeil_g
            {-1, -1, -1.5f, 0, 0, 0.12f},      // aile_g
            {-1, 1.2f, 1.5f, 0, 0, -0.3f},     // pelvienne_g
            {0, -1.5f, 0.5f, 0, 0, 0},         // dorsale
            {0, -0.3f, 3, 0, 0, 0},            // queue0
            {0, 0, 2, 0, 0, 0},                // queue1
    };

    // {u, v, ox, oy, oz, sx, sy, sz, dilate}
    static final float[][][] BOITES = {
            // corps : 2 boîtes à UV (0, 0) et (16, 0)
            {
                    {0, 0, -1, -1.5f, -3, 2, 2, 6, 0},
                    {16, 0, -1, 0.5f, -2.5f, 2, 1, 5, 0}
            },
            // tete : 3 boîtes
            {
                    {48, 8, -1, -1.5f, -2, 2, 2, 2, 0},
                    {20, 12, -1, 0.5f, -2, 2, 1, 2, 0},
                    {12, 15, -0.5f, -0.5f, -3, 1, 1, 1, 0}
            },
            // oeil_d_x : 1 boîte plate à UV (16, 15)
            {
                    {16, 15, 0, -0.5f, -0.5f, 0, 1, 1, 0}
            },
            // aile_d : 5 segments plats qui s'éloignent vers la droite
            {
                    {0, 12, 0, 0, -0.5f, 2, 0, 3, 0},
                    {0, 8, 2, 0, 0, 2, 0, 4, 0},
                    {30, 0, 4, 0, 0.5f, 2, 0, 5, 0},
                    {12, 8, 6, 0, 1.5f, 2, 0, 4, 0},
                    {0, 15, 8, 0, 3, 1, 0, 2, 0}
            },
            // pelvienne_d_x : 2 segments plats
            {
                    {46, 12, 0, 0, 0, 2, 0, 2, 0},
                    {20, 15, 2, 0, 1, 1, 0, 1, 0}
            },
            // oeil_g_x : 1 boîte plate à UV (18, 15)
            {
                    {18, 15, -0.0f, -0.5f, -0.5f, 0, 1, 1, 0}
            },
            // aile_g : 5 segments plats qui s'éloignent vers la gauche
            {
                    {10, 12, -2, 0, -0.5f, 2, 0, 3, 0},
                    {24, 8, -4, 0, 0, 2, 0, 4, 0},
                    {44, 0, -6, 0, 0.5f, 2, 0, 5, 0},
                    {36, 8, -8, 0, 1.5f, 2, 0, 4, 0},
                    {6, 15, -9, 0, 3, 1, 0, 2, 0}
            },
            // pelvienne_g_x : 2 segments plats
            {
                    {54, 12, -2, 0, 0, 2, 0, 2, 0},
                    {24, 15, -3, 0, 1, 1, 0, 1, 0}
            },
            // dorsale_x : 1 boîte plate à UV (28, 12)
            {
                    {28, 12, 0, -1, 0, 0, 1, 2, 0}
            },
            // queue0 : 1 boîte à UV (56, 8)
            {
                    {56, 8, -0.5f, -0.7f, 0, 1, 2, 2, 0}
            },
            // queue1_x : 7 lamelles plates en éventail
            {
                    {32, 12, 0, -2, 0, 0, 2, 1, 0},
                    {34, 12, 0, -3, 1, 0, 2, 1, 0},
                    {36, 12, 0, -4, 2, 0, 2, 1, 0},
                    {38, 12, 0, 0, 0, 0, 2, 1, 0},
                    {40, 12, 0, 1, 1, 0, 2, 1, 0},
                    {42, 12, 0, 2, 2, 0, 2, 1, 0},
                    {44, 12, 0, 3, 3, 0, 2, 1, 0}
            },
    };
}
