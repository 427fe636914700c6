package com.fentetia.hole.faune.s5.client;

/**
 * Grimpe -- geometrie : un corps trapu avec tete et crete, quatre bras
 * terminés par des mains, et une longue queue en deux segments.
 */
final class GeometrieGrimpe {

    private GeometrieGrimpe() {}

    static final int TEX_L = 64;
    static final int TEX_H = 64;

    /**
     * Each bone's parent is listed before it, and the index also selects the matching row in POSES
     * and BOITES.
     */
    static final String[] NOMS = {
        "corps", "tete", "crete",
        // Bras : chacun = bras + main.
        "bras_0_d", "main_0_d", "bras_1_d", "main_1_d",
        "bras_0_g", "main_0_g", "bras_1_g", "main_1_g",
        // Queue + sa pointe.
        "queue", "queue_bout",
    };
    /**
     * Each arm is a 6-long box starting 0.5 inside its pivot, and its hand is placed 5 along it,
     * so the hand pivots at the arm's tip. Right arms extend toward +X from −0.5 and left ones
     * toward −X from −5.5. Together with the negated px and rz in POSES, this mirrors them. The
     * crest box has zero width in X, so it is a flat fin. The tail tip's z of 7 equals the tail
     * box length.
     */
    static final String[] PARENTS = {
        "", "corps", "corps",
        "corps", "bras_0_d", "corps", "bras_1_d",
        "corps", "bras_0_g", "corps", "bras_1_g",
        "corps", "queue",
    };

    /** {px, py, pz, rx, ry, rz} par os. */
    static final float[][] POSES = {
        {0.0F, 17.0F, 0.0F, 0.0F, 0.0F, 0.0F},      // corps
        {0.0F, -1.0F, -5.0F, 0.0F, 0.0F, 0.0F},     // tete
        {0.0F, -3.0F, -4.0F, 0.0F, 0.0F, 0.0F},     // crete

        // 4 bras, chacun suivi de sa main.
        {3.0F, 0.0F, -3.5F, 0.0F, 0.0F, 0.35F},     // bras_0_d
        {5.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.84F},
        {3.0F, 0.0F, 3.5F, 0.0F, 0.0F, 0.35F},      // bras_1_d
        {5.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.84F},
        {-3.0F, 0.0F, -3.5F, 0.0F, 0.0F, -0.35F},   // bras_0_g
        {-5.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.84F},
        {-3.0F, 0.0F, 3.5F, 0.0F, 0.0F, -0.35F},    // bras_1_g
        {-5.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.84F},

        {0.0F, -1.0F, 5.0F, -0.35F, 0.0F, 0.0F},     // queue
        {0.0F, 0.0F, 7.0F, -0.30F, 0.0F, 0.0F},     // queue_bout
    };

    /**
     * Geometrie : une ligne par boite, colonnes (u, v, decalX, decalY,
     * decalZ, tailleX, tailleY, tailleZ, gonflement). Texture 64x64.
     */
    static final float[][][] BOITES = {
        // corps
        {{0, 0, -3, -3, -5, 6, 5, 10, 0}},
        // tete + museau
        {{0, 15, -2.5F, -3, -5, 5, 4, 5, 0}, {48, 32, -2, -1, -7, 4, 2, 2, 0}},

        // crete (plan sans epaisseur en X).
        {{32, 0, 0, -2, 0, 0, 2, 9, 0}},
        // bras_0_d
        {{34, 24, -0.5F, -1, -1, 6, 2, 2, 0}},
        // main_0_d (paume + deux doigts)
        {{38, 15, -1, 0, -1.5F, 2, 5, 3, 0}, {0, 36, -1, 5, -2, 2, 1, 1, 0}, {6, 36, -1, 5, 1, 2, 1, 1, 0}},
        // bras_1_d
        {{0, 32, -0.5F, -1, -1, 6, 2, 2, 0}},
        // main_1_d
        {{48, 15, -1, 0, -1.5F, 2, 5, 3, 0}, {12, 36, -1, 5, -2, 2, 1, 1, 0}, {18, 36, -1, 5, 1, 2, 1, 1, 0}},
        // bras_0_g / main_0_g
        {{16, 32, -5.5F, -1, -1, 6, 2, 2, 0}},
        {{0, 24, -1, 0, -1.5F, 2, 5, 3, 0}, {24, 36, -1, 5, -2, 2, 1, 1, 0}, {30, 36, -1, 5, 1, 2, 1, 1, 0}},
        // bras_1_g / main_1_g
        {{32, 32, -5.5F, -1, -1, 6, 2, 2, 0}},
        {{10, 24, -1, 0, -1.5F, 2, 5, 3, 0}, {36, 36, -1, 5, -2, 2, 1, 1, 0}, {42, 36, -1, 5, 1, 2, 1, 1, 0}},

        // queue
        {{20, 15, -1, -1, 0, 2, 2, 7, 0}},
        // queue_bout
        {{20, 24, -0.5F, -0.5F, 0, 1, 1, 6, 0}},
    };
}
