package com.fentetia.hole.faune.plaine.client;

/** Carillonnet : géométrie du modèle, avec un battant suspendu à la crête. */
final class GeometrieCarillonnet {
    /**
     * Boxes are packed in the same way as the other models. For example, aile_d, 5×1×2, starts at
     * u 44 and ends at u 58, so aile_g moves down to v 7.
     */
    static final int TEX_L = 64, TEX_H = 32;
    /**
     * battant comes after crete because crete is its parent. Index i matches across NOMS, PARENTS,
     * POSES and BOITES.
     */
    static final String[] NOMS = {
        "corps", "tete", "bec", "crete", "battant",
        "aile_d", "aile_g", "queue", "patte_d", "patte_g"};
    /**
     * battant hangs from crete rather than tete, so it follows the crest's pose. "" marks the
     * root.
     */
    static final String[] PARENTS = {
        "", "corps", "tete", "tete", "crete",
        "corps", "corps", "corps", "corps", "corps"};
    // par partie : pivot x, y, z puis rotations x, y, z
    static final float[][] POSES = {
        {0, 21, 0, 0, 0, 0},
        {0, -1.5f, -1.5f, 0, 0, 0},
        {0, -1.5f, -2.0f, 0, 0, 0},
        {0, -3.0f, -0.5f, -0.25f, 0, 0},
        {0, -0.6f, 0.0f, 0, 0, 0}, // battant
        {1.0f, -2.4f, -1.0f, 0, -1.5708f, 0},
        {-1.0f, -2.35f, -1.0f, 0, 1.5708f, 0},
        {0, -1.0f, 2.0f, -0.75f, 0, 0},
        {1.0f, 1.0f, 0.5f, 0, 0, 0},
        {-1.0f, 1.0f, 0.5f, 0, 0, 0},
    };
    // par boîte : u, v de texture, origine x, y, z, taille x, y, z, gonflement
    static final float[][][] BOITES = {
        { // corps
            {0, 0, -1.5f, -2, -2, 3, 3, 4, 0},
        },
        { // tete
            {14, 0, -1.5f, -3, -2, 3, 3, 3, 0},
        },
        { // bec
            {26, 7, -0.5f, -0.5f, -1, 1, 1, 1, 0},
        },
        { // crete
            {30, 7, -0.5f, -1, -0.5f, 1, 1, 1, 0},
            {36, 0, -1, -2.6f, -1, 2, 2, 2, 0},
        },
        { // battant
            {34, 7, -0.5f, 0, -0.5f, 1, 1, 1, 0},
        },
        { // aile_d
            {44, 0, 0, 0, -0.5f, 5, 1, 2, 0},
        },
        { // aile_g
            {0, 7, -5, 0, -0.5f, 5, 1, 2, 0},
        },
        { // queue
            {26, 0, -1, 0, -0.5f, 2, 1, 3, 0},
        },
        { // patte_d
            {38, 7, -0.5f, 0, -0.5f, 1, 1, 1, 0},
            {14, 7, -0.5f, 1, -1.5f, 1, 1, 2, 0},
        },
        { // patte_g
            {42, 7, -0.5f, 0, -0.5f, 1, 1, 1, 0},
            {20, 7, -0.5f, 1, -1.5f, 1, 1, 2, 0},
        },
    };

    /**
     * The class only holds constants.
     */
    private GeometrieCarillonnet() {}
}
