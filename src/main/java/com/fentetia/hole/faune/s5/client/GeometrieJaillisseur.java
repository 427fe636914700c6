package com.fentetia.hole.faune.s5.client;

/**
 * Jaillisseur -- geometrie : un corps trapu portant une tete a machoire
 * mobile et deux yeux, un siphon dorsal, deux bras et deux pattes
 * (cuisse + pied).
 */
final class GeometrieJaillisseur {

    private GeometrieJaillisseur() {}

    static final int TEX_L = 64;
    static final int TEX_H = 64;

    /**
     * The left bones reuse the right boxes except for UV. Those boxes are centred on the pivot in
     * X (−1 to 1, −1.5 to 1.5, −2 to 2), so negating px in POSES is enough to mirror them. Each
     * foot's sole has zero depth in Z.
     */
    static final String[] NOMS = {
        "corps", "tete", "machoire", "siphon",
        "oeil_d", "bras_d", "cuisse_d", "pied_d",
        "oeil_g", "bras_g", "cuisse_g", "pied_g",
    };
    /**
     * Feet hang from the thighs, not the body. pied_* at y 2 lands on the bottom face of the thigh
     * box (y −1 to 2). The jaw has a zero pose, so it turns about the head's pivot.
     */
    static final String[] PARENTS = {
        "", "corps", "tete", "corps",
        "tete", "corps", "corps", "cuisse_d",
        "tete", "corps", "corps", "cuisse_g",
    };

    /** {px, py, pz, rx, ry, rz} par os. */
    static final float[][] POSES = {
        {0.0F, 19.0F, 0.0F, 0.0F, 0.0F, 0.0F},     // corps
        {0.0F, -1.0F, -4.0F, 0.0F, 0.0F, 0.0F},    // tete
        {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F},      // machoire
        {0.0F, -4.0F, -1.0F, -0.3F, 0.0F, 0.0F},   // siphon
        // Paires...
        {3.0F, -3.0F, -2.5F, 0.0F, 0.0F, 0.0F},    // oeil_d
        {3.5F, 1.0F, -2.5F, 0.0F, 0.0F, 0.0F},     // bras_d
        {3.5F, 0.0F, 3.0F, 0.0F, 0.0F, 0.0F},      // cuisse_d
        {0.0F, 2.0F, -1.0F, 0.0F, 0.0F, 0.0F},     // pied_d
        {-3.0F, -3.0F, -2.5F, 0.0F, 0.0F, 0.0F},   // oeil_g
        {-3.5F, 1.0F, -2.5F, 0.0F, 0.0F, 0.0F},    // bras_g
        {-3.5F, 0.0F, 3.0F, 0.0F, 0.0F, 0.0F},     // cuisse_g
        {0.0F, 2.0F, -1.0F, 0.0F, 0.0F, 0.0F},     // pied_g
    };

    /**
     * Geometrie : une ligne par boite, colonnes (u, v, decalX, decalY,
     * decalZ, tailleX, tailleY, tailleZ, gonflement).
     */
    static final float[][][] BOITES = {
        // corps
        {{0, 0, -4, -4, -4, 8, 5, 9, 0}},
        // tete
        {{34, 0, -4.5F, -3, -4, 9, 3, 4, 0}},
        // machoire
        {{0, 21, -4.5F, 0, -4, 9, 1, 4, 0}},
        // siphon
        {{28, 14, -1.5F, -3, -1.5F, 3, 3, 3, 0}},
        // oeil_d
        {{42, 21, -1, -2, -1, 2, 2, 2, 0}},
        // bras_d
        {{40, 14, -1, 0, -1, 2, 4, 2, 0}},
        // cuisse_d
        {{0, 14, -1.5F, -1, -2, 3, 3, 4, 0}},
        // pied_d (plante sans epaisseur + cheville).
        {{0, 26, -2, 0, -3, 4, 3, 0, 0}, {26, 21, -1, 0, -1, 2, 3, 2, 0}},
        // cote gauche (miroir).
        {{50, 21, -1, -2, -1, 2, 2, 2, 0}},
        {{48, 14, -1, 0, -1, 2, 4, 2, 0}},
        {{14, 14, -1.5F, -1, -2, 3, 3, 4, 0}},
        {{8, 26, -2, 0, -3, 4, 3, 0, 0}, {34, 21, -1, 0, -1, 2, 3, 2, 0}},
    };
}
