package com.fentetia.hole.faune.s9.client;

/** Géométrie du phénix. */
final class GeometriePhenix {

    private GeometriePhenix() {}

    /**
     * u reaches 122 for patte_d, which is past 64, hence a width of 128. v goes no higher than 58,
     * so a height of 64 is enough.
     */
    static final int TEX_L = 128;
    static final int TEX_H = 64;

    /**
     * This order fixes the index into PARENTS, POSES and BOITES, and the numbered comments in
     * those tables follow it (27 entries).
     */
    static final String[] NOMS = {
            "corps", "cou_x", "tete", "bec_x",
            "oeil_d_x", "aile_d", "main_d", "remige_d0_x", "remige_d1_x", "remige_d2_x",
            "patte_d", "oeil_g_x", "aile_g", "main_g",
            "remige_g0_x", "remige_g1_x", "remige_g2_x", "patte_g",
            "aigrette0_x", "aigrette1_x", "aigrette2_x",
            "queue0a", "queue1a", "queue0b", "queue1b", "queue0c", "queue1c"
    };
    /**
     * Every parent name appears earlier in NOMS than its children. The chains are aile → main →
     * three remiges, and three tail chains queue0x → queue1x. Each child is posed at the far end
     * of its parent's box. main_d sits at x 12, the width of aile_d. Each queue1 sits at z 12, the
     * depth of its queue0. The remiges sit at x 3, 6.5 and 10 along the 10-wide main, at z 6.5
     * inside its depth of 7. The left side mirrors the right: pose x and ry are negated, and left
     * boxes start at ox = -sx (aile_g -12, main_g -10) so they grow toward -x. The side tails
     * queue0b and queue0c fan out with ry -0.25 and +0.25.
     */
    static final String[] PARENTS = {
            "", "corps", "corps", "tete",
            "tete", "corps", "aile_d", "main_d", "main_d", "main_d",
            "corps", "tete", "corps", "aile_g",
            "main_g", "main_g", "main_g", "corps",
            "tete", "tete", "tete",
            "corps", "queue0a", "corps", "queue0b", "corps", "queue0c"
    };

    // {x, y, z, rx, ry, rz}
    static final float[][] POSES = {
            {0, 16, 0, 0, 0, 0},                  // 0 corps
            {0, -3, -6, -0.5f, 0, 0},             // 1 cou
            {0, -6, -9, 0, 0, 0},                 // 2 tete
            {0, -1, -4, 0.2f, 0, 0},              // 3 bec

            {2.5f, -1.5f, -2.5f, 0, 0, 0},        // 4 oeil_d
            {3.5f, -3, -3, 0, 0, 0},              // 5 aile_d (attache à l'épaule)
            {12, 0, 0, 0, 0, 0},                  // 6 main_d
            {3, 0, 6.5f, 0, -0.10f, 0},           // 7 remige_d0
            {6.5f, 0, 6.5f, 0, 0.10f, 0},         // 8 remige_d1
            {10, 0, 6.5f, 0, 0.30f, 0},           // 9 remige_d2
            {1.6f, 3, 1, 0.9f, 0, 0},             // 10 patte_d

            {-2.5f, -1.5f, -2.5f, 0, 0, 0},       // 11 oeil_g
            {-3.5f, -3, -3, 0, 0, 0},             // 12 aile_g
            {-12, 0, 0, 0, 0, 0},                 // 13 main_g
            {-3, 0, 6.5f, 0, 0.10f, 0},           // 14 remige_g0
            {-6.5f, 0, 6.5f, 0, -0.10f, 0},       // 15 remige_g1
            {-10, 0, 6.5f, 0, -0.30f, 0},         // 16 remige_g2
            {-1.6f, 3, 1, 0.9f, 0, 0},            // 17 patte_g

            {0, -3, -1, -0.9f, 0, 0},             // 18 aigrette0
            {0, -3, 0.5f, -0.55f, 0, 0},          // 19 aigrette1
            {0, -3, 2, -0.20f, 0, 0},             // 20 aigrette2

            {0, -2, 6, -0.25f, 0, 0},             // 21 queue0a
            {0, 0, 12, 0.15f, 0, 0},              // 22 queue1a
            {-2, -2, 6, -0.25f, -0.25f, 0},       // 23 queue0b
            {0, 0, 12, 0.15f, 0, 0},              // 24 queue1b
            {2, -2, 6, -0.25f, 0.25f, 0},         // 25 queue0c
            {0, 0, 12, 0.15f, 0, 0},              // 26 queue1c
    };

    // {u, v, ox, oy, oz, sx, sy, sz, dilate}
    static final float[][][] BOITES = {
            // 0 corps : 2 boîtes à UV (0, 0) et (0, 19)
            {
                    {0, 0, -3.5f, -4, -6, 7, 7, 12, 0},
                    {0, 19, -3, 1, -5, 6, 2, 9, 0}
            },
            // 1 cou_x : 1 boîte à UV (84, 41)
            {
                    {84, 41, -2, -2, -4, 4, 4, 5, 0}
            },
            // 2 tete : 1 boîte à UV (52, 30)
            {
                    {52, 30, -2.5f, -3, -4, 5, 5, 5, 0}
            },
            // 3 bec_x : 2 boîtes à UV (112, 50) et (8, 58)
            {
                    {112, 50, -1, -1, -3, 2, 2, 3, 0},
                    {8,   58, -0.5f, 1, -3, 1, 1, 1, 0}
            },
            // 4 oeil_d_x : 1 boîte à UV (12, 58)
            {
                    {12, 58, -0.5f, -0.5f, -0.5f, 1, 1, 1, 0}
            },
            // 5 aile_d : 1 boîte à UV (72, 30)
            {
                    {72, 30, 0, -0.5f, 0, 12, 1, 8, 0}
            },
            // 6 main_d : 1 boîte à UV (0, 50)
            {
                    {0, 50, 0, -0.5f, 0, 10, 1, 7, 0}
            },
            // 7 remige_d0 : 1 boîte à UV (68, 50)
            {
                    {68, 50, -1.5f, -0.5f, 0, 3, 1, 6, 0}
            },
            // 8 remige_d1 : 1 boîte à UV (40, 41)
            {
                    {40, 41, -1.5f, -0.5f, 0, 3, 1, 8, 0}
            },
            // 9 remige_d2 : 1 boîte à UV (0, 30)
            {
                    {0, 30, -1.5f, -0.5f, 0, 3, 1, 10, 0}
            },
            // 10 patte_d : 1 boîte à UV (122, 50)
            {
                    {122, 50, -0.5f, 0, -0.5f, 1, 4, 1, 0}
            },
            // 11 oeil_g_x : 1 boîte à UV (16, 58)
            {
                    {16, 58, -0.5f, -0.5f, -0.5f, 1, 1, 1, 0}
            },
            // 12 aile_g : 1 boîte à UV (0, 41)
            {
                    {0, 41, -12, -0.5f, 0, 12, 1, 8, 0}
            },
            // 13 main_g : 1 boîte à UV (34, 50)
            {
                    {34, 50, -10, -0.5f, 0, 10, 1, 7, 0}
            },
            // 14 remige_g0 : 1 boîte à UV (86, 50)
            {
                    {86, 50, -1.5f, -0.5f, 0, 3, 1, 6, 0}
            },
            // 15 remige_g1 : 1 boîte à UV (62, 41)
            {
                    {62, 41, -1.5f, -0.5f, 0, 3, 1, 8, 0}
            },
            // 16 remige_g2 : 1 boîte à UV (26, 30)
            {
                    {26, 30, -1.5f, -0.5f, 0, 3, 1, 10, 0}
            },
            // 17 patte_g : 1 boîte à UV (0, 58)
            {
                    {0, 58, -0.5f, 0, -0.5f, 1, 4, 1, 0}
            },
            // 18 aigrette0 : 1 boîte à UV (104, 50)
            {
                    {104, 50, -0.5f, -6, 0, 1, 6, 1, 0}
            },
            // 19 aigrette1 : 1 boîte à UV (108, 50)
            {
                    {108, 50, -0.5f, -5, 0, 1, 5, 1, 0}
            },
            // 20 aigrette2 : 1 boîte à UV (4, 58)
            {
                    {4, 58, -0.5f, -4, 0, 1, 4, 1, 0}
            },
            // 21 queue0a : UV (38, 0)
            {
                    {38, 0, -1.5f, -0.5f, 0, 3, 1, 12, 0}
            },
            // 22 queue1a : UV (30, 19)
            {
                    {30, 19, -2, -0.5f, 0, 4, 1, 10, 0}
            },
            // 23 queue0b : UV (68, 0)
            {
                    {68, 0, -1.5f, -0.5f, 0, 3, 1, 12, 0}
            },
            // 24 queue1b : UV (58, 19)
            {
                    {58, 19, -2, -0.5f, 0, 4, 1, 10, 0}
            },
            // 25 queue0c : UV (98, 0)
            {
                    {98, 0, -1.5f, -0.5f, 0, 3, 1, 12, 0}
            },
            // 26 queue1c : UV (86, 19)
            {
                    {86, 19, -2, -0.5f, 0, 4, 1, 10, 0}
            },
    };
}
