/*
 * Describes a jointed model of 57 parts in four tables that share one index: NOMS gives each
 * part's name, PARENTS its parent's name ("" only for the root anneau2), POSES six floats of
 * offset then rotation in radians, and BOITES the part's boxes of nine floats each. Each parent
 * sits at a lower index than its children, so a single forward pass can link the tree. From
 * anneau2, the parts anneau1, anneau0 and tete each step 5 toward -z, while anneau3 to anneau9 run
 * toward +z, and each ring carries a cuisse with a pied beyond it. That front chain has no
 * rotation, so tete's pivot sums to (0, 19.5, -22).
 */
package com.fentetia.hole.faune.s4.client;

/** Mille-Gueule — 10 anneaux, tete, cerques et 10 paires de pattes.
 *  Seule l'armature (noms, parents, poses, boites) est fournie. */
final class GeometrieMilleGueule {

    /**
     * One side of the 128-texel sheet that the uv pairs address. Each BOITES row opens with its uv
     * corner, whose first value reaches at most 112 here. Next come the min corner x, y, z and the
     * size x, y, z, and the row ends with a value that is 0 in every box. So anneau2's shell spans
     * x -3.5 to 3.5, y -1.8 to 1.2 and z -5 to 0. anneau3 is posed at anneau2's pivot and spans z
     * 0 to 5, meeting anneau2's shell there with no gap.
     */
    static final int TEX_L = 128;
    /**
     * Other side of the sheet; v values in this model reach only 44, and the leg boxes sit in rows
     * 36 to 44. A right cuisse box runs x 0 to 5, and its pied is posed 5 along x, at the tip of
     * the thigh. The left side mirrors both of those signs and the z rotations of 0.3 and 0.85.
     * Thigh pivots sit at z -2.5 on anneau0 to anneau2 and at +2.5 on anneau3 to anneau9, the
     * middle of each ring's 5-deep shell.
     */
    static final int TEX_H = 128;

    // --- Traits (0-56) ---
    static final String[] NOMS = new String[]{
        "anneau2", "anneau1", "anneau0", "tete", "mandibule_d", "antenne_d", "mandibule_g", "antenne_g", // 0-7
        "anneau3", "anneau4", "anneau5", "anneau6", "anneau7", "anneau8", "anneau9", "cerque_d", "cerque_g", // 8-16
        "cuisse0_d", "pied0_d", "cuisse0_g", "pied0_g", "cuisse1_d", "pied1_d", "cuisse1_g", "pied1_g", // 17-24
        "cuisse2_d", "pied2_d", "cuisse2_g", "pied2_g", "cuisse3_d", "pied3_d", "cuisse3_g", "pied3_g", // 25-32
        "cuisse4_d", "pied4_d", "cuisse4_g", "pied4_g", "cuisse5_d", "pied5_d", "cuisse5_g", "pied5_g", // 33-40
        "cuisse6_d", "pied6_d", "cuisse6_g", "pied6_g", "cuisse7_d", "pied7_d", "cuisse7_g", "pied7_g", // 41-48
        "cuisse8_d", "pied8_d", "cuisse8_g", "pied8_g", "cuisse9_d", "pied9_d", "cuisse9_g", "pied9_g" // 49-56
    };

    // --- Adjacence arbre (parent, racine "") ---
    static final String[] PARENTS = new String[]{
        "", "anneau2", "anneau1", "anneau0", "tete", "tete", "tete", "tete", // 0-7
        "anneau2", "anneau3", "anneau4", "anneau5", "anneau6", "anneau7", "anneau8", "anneau9", "anneau9", // 8-16
        "anneau0", "cuisse0_d", "anneau0", "cuisse0_g", "anneau1", "cuisse1_d", "anneau1", "cuisse1_g", // 17-24
        "anneau2", "cuisse2_d", "anneau2", "cuisse2_g", "anneau3", "cuisse3_d", "anneau3", "cuisse3_g", // 25-32
        "anneau4", "cuisse4_d", "anneau4", "cuisse4_g", "anneau5", "cuisse5_d", "anneau5", "cuisse5_g", // 33-40
        "anneau6", "cuisse6_d", "anneau6", "cuisse6_g", "anneau7", "cuisse7_d", "anneau7", "cuisse7_g", // 41-48
        "anneau8", "cuisse8_d", "anneau8", "cuisse8_g", "anneau9", "cuisse9_d", "anneau9", "cuisse9_g" // 49-56
    };

    // --- Poses (offset + rotation RADIANS) ---
    static final float[][] POSES = new float[][]{
        {0f, 19.5f, -7f, 0f, 0f, 0f}, // 0 anneau2
        {0f, 0f, -5f, 0f, 0f, 0f}, // 1 anneau1
        {0f, 0f, -5f, 0f, 0f, 0f}, // 2 anneau0
        {0f, 0f, -5f, 0f, 0f, 0f}, // 3 tete
        {1.8f, 1.2f, -3.2f, 0.15f, 0.35f, 0f}, // 4 mandibule_d
        {1.6f, -1.6f, -3.8f, -0.55f, -0.45f, 0f}, // 5 antenne_d
        {-1.8f, 1.2f, -3.2f, 0.15f, -0.35f, 0f}, // 6 mandibule_g
        {-1.6f, -1.6f, -3.8f, -0.55f, 0.45f, 0f}, // 7 antenne_g
        {0f, 0f, 0f, 0f, 0f, 0f}, // 8 anneau3
        {0f, 0f, 5f, 0f, 0f, 0f}, // 9 anneau4
        {0f, 0f, 5f, 0f, 0f, 0f}, // 10 anneau5
        {0f, 0f, 5f, 0f, 0f, 0f}, // 11 anneau6
        {0f, 0f, 5f, 0f, 0f, 0f}, // 12 anneau7
        {0f, 0f, 5f, 0f, 0f, 0f}, // 13 anneau8
        {0f, 0f, 5f, 0f, 0f, 0f}, // 14 anneau9
        {1.2f, 0f, 4.5f, 0.1f, 0.45f, 0f}, // 15 cerque_d
        {-1.2f, 0f, 4.5f, 0.1f, -0.45f, 0f}, // 16 cerque_g
        {2.7f, 0.6f, -2.5f, 0f, 0f, 0.3f}, // 17 cuisse0_d
        {5f, 0f, 0f, 0f, 0f, 0.85f}, // 18 pied0_d
        {-2.7f, 0.6f, -2.5f, 0f, 0f, -0.3f}, // 19 cuisse0_g
        {-5f, 0f, 0f, 0f, 0f, -0.85f}, // 20 pied0_g
        {3.2f, 0.6f, -2.5f, 0f, 0f, 0.3f}, // 21 cuisse1_d
        {5f, 0f, 0f, 0f, 0f, 0.85f}, // 22 pied1_d
        {-3.2f, 0.6f, -2.5f, 0f, 0f, -0.3f}, // 23 cuisse1_g
        {-5f, 0f, 0f, 0f, 0f, -0.85f}, // 24 pied1_g
        {3.2f, 0.6f, -2.5f, 0f, 0f, 0.3f}, // 25 cuisse2_d
        {5f, 0f, 0f, 0f, 0f, 0.85f}, // 26 pied2_d
        {-3.2f, 0.6f, -2.5f, 0f, 0f, -0.3f}, // 27 cuisse2_g
        {-5f, 0f, 0f, 0f, 0f, -0.85f}, // 28 pied2_g
        {3.2f, 0.6f, 2.5f, 0f, 0f, 0.3f}, // 29 cuisse3_d
        {5f, 0f, 0f, 0f, 0f, 0.85f}, // 30 pied3_d
        {-3.2f, 0.6f, 2.5f, 0f, 0f, -0.3f}, // 31 cuisse3_g
        {-5f, 0f, 0f, 0f, 0f, -0.85f}, // 32 pied3_g
        {3.2f, 0.6f, 2.5f, 0f, 0f, 0.3f}, // 33 cuisse4_d
        {5f, 0f, 0f, 0f, 0f, 0.85f}, // 34 pied4_d
        {-3.2f, 0.6f, 2.5f, 0f, 0f, -0.3f}, // 35 cuisse4_g
        {-5f, 0f, 0f, 0f, 0f, -0.85f}, // 36 pied4_g
        {3.2f, 0.6f, 2.5f, 0f, 0f, 0.3f}, // 37 cuisse5_d
        {5f, 0f, 0f, 0f, 0f, 0.85f}, // 38 pied5_d
        {-3.2f, 0.6f, 2.5f, 0f, 0f, -0.3f}, // 39 cuisse5_g
        {-5f, 0f, 0f, 0f, 0f, -0.85f}, // 40 pied5_g
        {2.7f, 0.6f, 2.5f, 0f, 0f, 0.3f}, // 41 cuisse6_d
        {5f, 0f, 0f, 0f, 0f, 0.85f}, // 42 pied6_d
        {-2.7f, 0.6f, 2.5f, 0f, 0f, -0.3f}, // 43 cuisse6_g
        {-5f, 0f, 0f, 0f, 0f, -0.85f}, // 44 pied6_g
        {2.7f, 0.6f, 2.5f, 0f, 0f, 0.3f}, // 45 cuisse7_d
        {5f, 0f, 0f, 0f, 0f, 0.85f}, // 46 pied7_d
        {-2.7f, 0.6f, 2.5f, 0f, 0f, -0.3f}, // 47 cuisse7_g
        {-5f, 0f, 0f, 0f, 0f, -0.85f}, // 48 pied7_g
        {2.2f, 0.6f, 2.5f, 0f, 0f, 0.3f}, // 49 cuisse8_d
        {5f, 0f, 0f, 0f, 0f, 0.85f}, // 50 pied8_d
        {-2.2f, 0.6f, 2.5f, 0f, 0f, -0.3f}, // 51 cuisse8_g
        {-5f, 0f, 0f, 0f, 0f, -0.85f}, // 52 pied8_g
        {1.7f, 0.6f, 2.5f, 0f, 0f, 0.3f}, // 53 cuisse9_d
        {5f, 0f, 0f, 0f, 0f, 0.85f}, // 54 pied9_d
        {-1.7f, 0.6f, 2.5f, 0f, 0f, -0.3f}, // 55 cuisse9_g
        {-5f, 0f, 0f, 0f, 0f, -0.85f} // 56 pied9_g
    };

    // --- Boites (uv + min + size, local pivot) ---
    static final float[][][] BOITES = new float[][][]{
        {
            {40f, 0f, -3.5f, -1.8f, -5f, 7f, 3f, 5f, 0f},
            {90f, 18f, -4f, -2.6f, -4.5f, 8f, 1f, 4f, 0f},
        }, // 0 anneau2
        {
            {64f, 0f, -3.5f, -1.8f, -5f, 7f, 3f, 5f, 0f},
            {0f, 26f, -4f, -2.6f, -4.5f, 8f, 1f, 4f, 0f},
        }, // 1 anneau1
        {
            {48f, 10f, -3f, -1.8f, -5f, 6f, 3f, 5f, 0f},
            {96f, 26f, -3.5f, -2.6f, -4.5f, 7f, 1f, 4f, 0f},
        }, // 2 anneau0
        {
            {70f, 18f, -3f, -2f, -4f, 6f, 3f, 4f, 0f},
            {0f, 36f, -2f, -2.6f, -3.5f, 4f, 1f, 3f, 0f},
            {102f, 31f, -2.5f, 1f, -3.5f, 5f, 1f, 3f, 0f},
        }, // 3 tete
        {
            {82f, 31f, -0.5f, -0.5f, -4f, 1f, 1f, 4f, 0f},
            {90f, 44f, -1f, -0.5f, -4.5f, 1f, 1f, 1f, 0f},
        }, // 4 mandibule_d
        {
            {0f, 0f, -0.5f, -0.5f, -9f, 1f, 1f, 9f, 0f},
        }, // 5 antenne_d
        {
            {92f, 31f, -0.5f, -0.5f, -4f, 1f, 1f, 4f, 0f},
            {94f, 44f, 0f, -0.5f, -4.5f, 1f, 1f, 1f, 0f},
        }, // 6 mandibule_g
        {
            {20f, 0f, -0.5f, -0.5f, -9f, 1f, 1f, 9f, 0f},
        }, // 7 antenne_g
        {
            {88f, 0f, -3.5f, -1.8f, 0f, 7f, 3f, 5f, 0f},
            {24f, 26f, -4f, -2.6f, 0.5f, 8f, 1f, 4f, 0f},
        }, // 8 anneau3
        {
            {0f, 10f, -3.5f, -1.8f, 0f, 7f, 3f, 5f, 0f},
            {48f, 26f, -4f, -2.6f, 0.5f, 8f, 1f, 4f, 0f},
        }, // 9 anneau4
        {
            {24f, 10f, -3.5f, -1.8f, 0f, 7f, 3f, 5f, 0f},
            {72f, 26f, -4f, -2.6f, 0.5f, 8f, 1f, 4f, 0f},
        }, // 10 anneau5
        {
            {70f, 10f, -3f, -1.8f, 0f, 6f, 3f, 5f, 0f},
            {0f, 31f, -3.5f, -2.6f, 0.5f, 7f, 1f, 4f, 0f},
        }, // 11 anneau6
        {
            {92f, 10f, -3f, -1.8f, 0f, 6f, 3f, 5f, 0f},
            {22f, 31f, -3.5f, -2.6f, 0.5f, 7f, 1f, 4f, 0f},
        }, // 12 anneau7
        {
            {0f, 18f, -2.5f, -1.8f, 0f, 5f, 3f, 5f, 0f},
            {44f, 31f, -3f, -2.6f, 0.5f, 6f, 1f, 4f, 0f},
        }, // 13 anneau8
        {
            {20f, 18f, -2f, -1.8f, 0f, 4f, 3f, 5f, 0f},
            {64f, 31f, -2.5f, -2.6f, 0.5f, 5f, 1f, 4f, 0f},
        }, // 14 anneau9
        {
            {38f, 18f, -0.5f, -0.5f, 0f, 1f, 1f, 7f, 0f},
        }, // 15 cerque_d
        {
            {54f, 18f, -0.5f, -0.5f, 0f, 1f, 1f, 7f, 0f},
        }, // 16 cerque_g
        {
            {14f, 36f, 0f, -0.5f, -0.5f, 5f, 1f, 1f, 0f},
        }, // 17 cuisse0_d
        {
            {12f, 42f, 0f, -0.5f, -0.5f, 4f, 1f, 1f, 0f},
        }, // 18 pied0_d
        {
            {26f, 36f, -5f, -0.5f, -0.5f, 5f, 1f, 1f, 0f},
        }, // 19 cuisse0_g
        {
            {22f, 42f, -4f, -0.5f, -0.5f, 4f, 1f, 1f, 0f},
        }, // 20 pied0_g
        {
            {38f, 36f, 0f, -0.5f, -0.5f, 5f, 1f, 1f, 0f},
        }, // 21 cuisse1_d
        {
            {32f, 42f, 0f, -0.5f, -0.5f, 4f, 1f, 1f, 0f},
        }, // 22 pied1_d
        {
            {50f, 36f, -5f, -0.5f, -0.5f, 5f, 1f, 1f, 0f},
        }, // 23 cuisse1_g
        {
            {42f, 42f, -4f, -0.5f, -0.5f, 4f, 1f, 1f, 0f},
        }, // 24 pied1_g
        {
            {62f, 36f, 0f, -0.5f, -0.5f, 5f, 1f, 1f, 0f},
        }, // 25 cuisse2_d
        {
            {52f, 42f, 0f, -0.5f, -0.5f, 4f, 1f, 1f, 0f},
        }, // 26 pied2_d
        {
            {74f, 36f, -5f, -0.5f, -0.5f, 5f, 1f, 1f, 0f},
        }, // 27 cuisse2_g
        {
            {62f, 42f, -4f, -0.5f, -0.5f, 4f, 1f, 1f, 0f},
        }, // 28 pied2_g
        {
            {86f, 36f, 0f, -0.5f, -0.5f, 5f, 1f, 1f, 0f},
        }, // 29 cuisse3_d
        {
            {72f, 42f, 0f, -0.5f, -0.5f, 4f, 1f, 1f, 0f},
        }, // 30 pied3_d
        {
            {98f, 36f, -5f, -0.5f, -0.5f, 5f, 1f, 1f, 0f},
        }, // 31 cuisse3_g
        {
            {82f, 42f, -4f, -0.5f, -0.5f, 4f, 1f, 1f, 0f},
        }, // 32 pied3_g
        {
            {110f, 36f, 0f, -0.5f, -0.5f, 5f, 1f, 1f, 0f},
        }, // 33 cuisse4_d
        {
            {92f, 42f, 0f, -0.5f, -0.5f, 4f, 1f, 1f, 0f},
        }, // 34 pied4_d
        {
            {0f, 40f, -5f, -0.5f, -0.5f, 5f, 1f, 1f, 0f},
        }, // 35 cuisse4_g
        {
            {102f, 42f, -4f, -0.5f, -0.5f, 4f, 1f, 1f, 0f},
        }, // 36 pied4_g
        {
            {12f, 40f, 0f, -0.5f, -0.5f, 5f, 1f, 1f, 0f},
        }, // 37 cuisse5_d
        {
            {112f, 42f, 0f, -0.5f, -0.5f, 4f, 1f, 1f, 0f},
        }, // 38 pied5_d
        {
            {24f, 40f, -5f, -0.5f, -0.5f, 5f, 1f, 1f, 0f},
        }, // 39 cuisse5_g
        {
            {0f, 44f, -4f, -0.5f, -0.5f, 4f, 1f, 1f, 0f},
        }, // 40 pied5_g
        {
            {36f, 40f, 0f, -0.5f, -0.5f, 5f, 1f, 1f, 0f},
        }, // 41 cuisse6_d
        {
            {10f, 44f, 0f, -0.5f, -0.5f, 4f, 1f, 1f, 0f},
        }, // 42 pied6_d
        {
            {48f, 40f, -5f, -0.5f, -0.5f, 5f, 1f, 1f, 0f},
        }, // 43 cuisse6_g
        {
            {20f, 44f, -4f, -0.5f, -0.5f, 4f, 1f, 1f, 0f},
        }, // 44 pied6_g
        {
            {60f, 40f, 0f, -0.5f, -0.5f, 5f, 1f, 1f, 0f},
        }, // 45 cuisse7_d
        {
            {30f, 44f, 0f, -0.5f, -0.5f, 4f, 1f, 1f, 0f},
        }, // 46 pied7_d
        {
            {72f, 40f, -5f, -0.5f, -0.5f, 5f, 1f, 1f, 0f},
        }, // 47 cuisse7_g
        {
            {40f, 44f, -4f, -0.5f, -0.5f, 4f, 1f, 1f, 0f},
        }, // 48 pied7_g
        {
            {84f, 40f, 0f, -0.5f, -0.5f, 5f, 1f, 1f, 0f},
        }, // 49 cuisse8_d
        {
            {50f, 44f, 0f, -0.5f, -0.5f, 4f, 1f, 1f, 0f},
        }, // 50 pied8_d
        {
            {96f, 40f, -5f, -0.5f, -0.5f, 5f, 1f, 1f, 0f},
        }, // 51 cuisse8_g
        {
            {60f, 44f, -4f, -0.5f, -0.5f, 4f, 1f, 1f, 0f},
        }, // 52 pied8_g
        {
            {108f, 40f, 0f, -0.5f, -0.5f, 5f, 1f, 1f, 0f},
        }, // 53 cuisse9_d
        {
            {70f, 44f, 0f, -0.5f, -0.5f, 4f, 1f, 1f, 0f},
        }, // 54 pied9_d
        {
            {0f, 42f, -5f, -0.5f, -0.5f, 5f, 1f, 1f, 0f},
        }, // 55 cuisse9_g
        {
            {80f, 44f, -4f, -0.5f, -0.5f, 4f, 1f, 1f, 0f},
        } // 56 pied9_g
    };

    /**
     * Private and empty, so this final, package-private class is never instantiated and only holds
     * the static tables above, which are read by part index.
     */
    private GeometrieMilleGueule() {}
}
