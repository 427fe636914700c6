/*
 * Holds, as static tables, the geometry of an insect model with 18 parts, each described at the
 * same index in NOMS, PARENTS, POSES and BOITES. PARENTS names each part's parent, with the empty
 * string for the root corps. Mandibles and antennae hang from tete, petiole from abdomen, and the
 * wings and legs from corps. Several boxes have one zero size: the wings and the abdomen's second
 * box have height 0 and the antennae width 0, so they form flat panels. Left parts mirror right
 * ones by flipping the sign of pivot x and of the y or z rotation.
 */
package com.fentetia.hole.faune.plaine.client;

/** Frondelame : géométrie du modèle d'insecte — mandibules, antennes,
 *  quatre ailes et six pattes. */
final class GeometrieFrondelame {
    /**
     * Texture size in pixels; every box's u, v offset falls within this 64 by 64 sheet, the
     * largest v being 36.
     */
    static final int TEX_L = 64, TEX_H = 64;
    /**
     * Right parts come first, then the left ones in the same order. The three legs per side are
     * numbered 0 to 2 from front to back, with pivots at z -1.5, -0.2 and 1.1.
     */
    static final String[] NOMS = {
        "corps", "abdomen", "petiole", "tete", "mandibule_d", "antenne_d",
        "aile_ad", "aile_pd", "patte_d0", "patte_d1", "patte_d2",
        "mandibule_g", "antenne_g", "aile_ag", "aile_pg",
        "patte_g0", "patte_g1", "patte_g2"};
    /**
     * Petiole is the only part parented to abdomen rather than to corps or tete. Its pivot at z
     * 9.5 matches the far end of the abdomen's flat box, which starts at z -0.5 and is 10 long.
     */
    static final String[] PARENTS = {
        "", "corps", "abdomen", "corps", "tete", "tete",
        "corps", "corps", "corps", "corps", "corps",
        "tete", "tete", "corps", "corps", "corps", "corps", "corps"};
    // par partie : pivot x, y, z puis rotations x, y, z
    static final float[][] POSES = {
        {0, 20, 0, 0, 0, 0},
        {0, 0.2f, 2.0f, 0, 0, 0},
        {0, 0.2f, 9.5f, 0, 0, 0},
        {0, -0.2f, -2.0f, 0, 0, 0},
        {0.8f, 0.6f, -1.6f, 0, 0.35f, 0},
        {0.7f, -1.0f, -2.2f, -0.35f, 0.25f, 0},
        {0.6f, -1.5f, -0.5f, 0, 0.10f, 0},
        {0.8f, -1.1f, 0.2f, 0, 0.22f, 0},
        {1.4f, 0.8f, -1.5f, -0.35f, 0, -0.7f},
        {1.4f, 0.8f, -0.2f, 0, 0, -0.7f},
        {1.4f, 0.8f, 1.1f, 0.35f, 0, -0.7f},
        {-0.8f, 0.6f, -1.6f, 0, -0.35f, 0},
        {-0.7f, -1.0f, -2.2f, -0.35f, -0.25f, 0},
        {-0.6f, -1.5f, -0.5f, 0, -0.10f, 0},
        {-0.8f, -1.1f, 0.2f, 0, -0.22f, 0},
        {-1.4f, 0.8f, -1.5f, -0.35f, 0, 0.7f},
        {-1.4f, 0.8f, -0.2f, 0, 0, 0.7f},
        {-1.4f, 0.8f, 1.1f, 0.35f, 0, 0.7f},
    };
    // par boîte : u, v de texture, origine x, y, z, taille x, y, z, gonflement
    static final float[][][] BOITES = {
        { // corps
            {12, 29, -1.5f, -1, -2, 3, 2, 4, 0},
            {26, 29, -1, -1.5f, -1.5f, 2, 1, 3, 0},
        },
        { // abdomen
            {28, 20, -1, -0.8f, 0, 2, 1, 6, 0},
            {0, 0, -3, 0.2f, -0.5f, 6, 0, 10, 0},
        },
        { // petiole
            {46, 29, -0.5f, -0.5f, 0, 1, 1, 3, 0},
        },
        { // tete
            {36, 29, -1.5f, -1, -2, 3, 2, 2, 0},
            {32, 36, -1, -1, -3, 2, 1, 1, 0},
        },
        { // mandibule_d
            {54, 29, -0.5f, -0.5f, -3, 1, 1, 3, 0},
        },
        { // antenne_d
            {44, 20, 0, -0.5f, -6, 0, 1, 6, 0},
        },
        { // aile_ad
            {32, 0, -2.5f, 0, 0, 5, 0, 10, 0},
        },
        { // aile_pd
            {30, 10, -2.5f, 0, 0, 5, 0, 9, 0},
        },
        { // patte_d0
            {8, 36, -0.5f, 0, -0.5f, 1, 3, 1, 0},
        },
        { // patte_d1
            {12, 36, -0.5f, 0, -0.5f, 1, 3, 1, 0},
        },
        { // patte_d2
            {16, 36, -0.5f, 0, -0.5f, 1, 3, 1, 0},
        },
        { // mandibule_g
            {0, 36, -0.5f, -0.5f, -3, 1, 1, 3, 0},
        },
        { // antenne_g
            {0, 29, 0, -0.5f, -6, 0, 1, 6, 0},
        },
        { // aile_ag
            {0, 10, -2.5f, 0, 0, 5, 0, 10, 0},
        },
        { // aile_pg
            {0, 20, -2.5f, 0, 0, 5, 0, 9, 0},
        },
        { // patte_g0
            {20, 36, -0.5f, 0, -0.5f, 1, 3, 1, 0},
        },
        { // patte_g1
            {24, 36, -0.5f, 0, -0.5f, 1, 3, 1, 0},
        },
        { // patte_g2
            {28, 36, -0.5f, 0, -0.5f, 1, 3, 1, 0},
        },
    };

    /**
     * Private constructor, so the class cannot be instantiated from outside and only serves its
     * static tables.
     */
    private GeometrieFrondelame() {}
}
