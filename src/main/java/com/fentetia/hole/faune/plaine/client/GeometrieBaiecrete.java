package com.fentetia.hole.faune.plaine.client;

/** Baïecrète : géométrie du modèle (parties, parents, poses et boîtes). */
final class GeometrieBaiecrete {
    /**
     * Box u, v offsets are packed as if each box takes 2·(z+x) by z+y texels. For example, corps,
     * 3×3×4, fills 14×7, so tete starts at u 14 and the lower row at v 7.
     */
    static final int TEX_L = 64, TEX_H = 32;
    /**
     * Index i names the same part in NOMS, PARENTS, POSES and BOITES, so change all four together.
     */
    static final String[] NOMS = {
        "corps", "tete", "bec", "crete",
        "aile_d", "aile_g", "queue", "patte_d", "patte_g"};
    /**
     * "" marks the root, and every other entry names a part listed earlier in NOMS.
     */
    static final String[] PARENTS = {
        "", "corps", "tete", "tete",
        "corps", "corps", "corps", "corps", "corps"};
    // par partie : pivot x, y, z puis rotations x, y, z
    static final float[][] POSES = {
        {0, 21, 0, 0, 0, 0},
        {0, -1.5f, -1.5f, 0, 0, 0},
        {0, -1.5f, -2.0f, 0, 0, 0},
        {0, -3.0f, 0.0f, -0.45f, 0, 0},
        {1.0f, -2.4f, -1.0f, 0, -1.5708f, 0},
        {-1.0f, -2.35f, -1.0f, 0, 1.5708f, 0},
        {0, -1.0f, 2.0f, 0.10f, 0, 0},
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
            {18, 7, -0.5f, -0.5f, -1, 1, 1, 1, 0},
        },
        { // crete
            {0, 7, -0.5f, -1, -0.5f, 1, 1, 2, 0},
            {22, 7, -1.4f, -2, 0.0f, 1, 1, 1, 0},
            {26, 7, 0.4f, -2, 0.3f, 1, 1, 1, 0},
            {30, 7, -0.5f, -2.6f, -0.6f, 1, 1, 1, 0},
        },
        { // aile_d
            {36, 0, 0, 0, -0.5f, 5, 1, 2, 0},
        },
        { // aile_g
            {50, 0, -5, 0, -0.5f, 5, 1, 2, 0},
        },
        { // queue
            {26, 0, -1, 0, -0.5f, 2, 1, 3, 0},
        },
        { // patte_d
            {34, 7, -0.5f, 0, -0.5f, 1, 1, 1, 0},
            {6, 7, -0.5f, 1, -1.5f, 1, 1, 2, 0},
        },
        { // patte_g
            {38, 7, -0.5f, 0, -0.5f, 1, 1, 1, 0},
            {12, 7, -0.5f, 1, -1.5f, 1, 1, 2, 0},
        },
    };

    /**
     * The class only holds constants.
     */
    private GeometrieBaiecrete() {}
}
