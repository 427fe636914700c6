package com.fentetia.hole.faune.plaine.client;

/** Échassine : géométrie du modèle, échassier à long cou, long bec et
 *  longues pattes. */
final class GeometrieEchassine {
    /**
     * Boxes are packed as in the other models. For example, aile_d, 7×1×2, takes 18 texels from u
     * 0, so aile_g starts at u 18.
     */
    static final int TEX_L = 64, TEX_H = 32;
    /**
     * Index i matches across NOMS, PARENTS, POSES and BOITES.
     */
    static final String[] NOMS = {
        "corps", "cou", "tete", "bec", "crete",
        "aile_d", "aile_g", "queue", "patte_d", "patte_g"};
    /**
     * tete hangs from cou, whose box spans y −4 to 0, so tete pivots at y −4. Each foot box starts
     * at y 6, the bottom of its 6-high leg box.
     */
    static final String[] PARENTS = {
        "", "corps", "cou", "tete", "tete",
        "corps", "corps", "corps", "corps", "corps"};
    // par partie : pivot x, y, z puis rotations x, y, z
    static final float[][] POSES = {
        {0, 16, 0, 0, 0, 0},
        {0, -1.5f, -2.0f, 0, 0, 0},
        {0, -4.0f, 0.0f, 0, 0, 0},
        {0, -0.5f, -1.5f, 0, 0, 0},
        {0, -1.0f, 1.5f, 0.5f, 0, 0},
        {1.0f, -2.4f, -1.5f, 0, -1.5708f, 0},
        {-1.0f, -2.35f, -1.5f, 0, 1.5708f, 0},
        {0, -1.0f, 2.5f, 0.15f, 0, 0},
        {1.0f, 1.0f, 0.5f, 0, 0, 0},
        {-1.0f, 1.0f, 0.5f, 0, 0, 0},
    };
    // par boîte : u, v de texture, origine x, y, z, taille x, y, z, gonflement
    static final float[][][] BOITES = {
        { // corps
            {0, 0, -1.5f, -2, -2.5f, 3, 3, 5, 0},
        },
        { // cou
            {44, 0, -0.5f, -4, -0.5f, 1, 4, 1, 0},
        },
        { // tete
            {24, 0, -1, -2, -1.5f, 2, 2, 3, 0},
        },
        { // bec
            {34, 0, -0.5f, -0.5f, -4, 1, 1, 4, 0},
        },
        { // crete
            {48, 0, -0.5f, 0, 0, 1, 1, 3, 0},
        },
        { // aile_d
            {0, 8, 0, 0, -0.5f, 7, 1, 2, 0},
        },
        { // aile_g
            {18, 8, -7, 0, -0.5f, 7, 1, 2, 0},
        },
        { // queue
            {36, 8, -1, 0, -0.5f, 2, 1, 2, 0},
        },
        { // patte_d
            {16, 0, -0.5f, 0, -0.5f, 1, 6, 1, 0},
            {44, 8, -0.5f, 6, -1.5f, 1, 1, 2, 0},
        },
        { // patte_g
            {20, 0, -0.5f, 0, -0.5f, 1, 6, 1, 0},
            {50, 8, -0.5f, 6, -1.5f, 1, 1, 2, 0},
        },
    };

    private GeometrieEchassine() {}
}
