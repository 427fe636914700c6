/*
 * Holds, as static tables, the geometry of a four-legged model with branching antlers. It has 22
 * parts, each described at the same index in NOMS, PARENTS, POSES and BOITES, so the four arrays
 * must keep the same length and order. PARENTS names each part's parent by name, with the empty
 * string marking the root corps, so the parts form a tree: corps carries cou, cou carries tete,
 * and tete carries the ears and antlers. Each POSES row gives a pivot and three rotations, and
 * each BOITES entry lists one or more boxes of nine floats, all with zero inflation. Left parts
 * mirror right parts by flipping the sign of pivot x and z rotation, e.g. oreille_d at x 2 with z
 * -0.35 against oreille_g at x -2 with z 0.35.
 */
package com.fentetia.hole.faune.plaine.client;

/** Cornelanterne : géométrie du modèle, quadrupède à bois ramifiés. */
final class GeometrieCornelanterne {
    /**
     * Texture size in pixels; every box's u, v offset falls within this 64 by 64 sheet, the
     * largest v being 34.
     */
    static final int TEX_L = 64, TEX_H = 64;
    /**
     * Right-side parts come first, then the left ones in the same order, with queue last. Renaming
     * a part means updating every PARENTS entry that refers to it.
     */
    static final String[] NOMS = {
        "corps", "cou", "tete", "oreille_d", "bois_d", "bulbe_ad", "andouiller_d",
        "bulbe_bd", "cuisse_ad", "jarret_ad", "cuisse_pd", "jarret_pd",
        "oreille_g", "bois_g", "bulbe_ag", "andouiller_g", "bulbe_bg",
        "cuisse_ag", "jarret_ag", "cuisse_pg", "jarret_pg", "queue"};
    /**
     * Each entry must be a name from NOMS. The antler chain runs tete, bois, andouiller, then the
     * lower bulb, so bulbe_bd sits three levels below tete. Each leg is two parts, with the jarret
     * pivot 5 units below its cuisse pivot.
     */
    static final String[] PARENTS = {
        "", "corps", "cou", "tete", "tete", "bois_d", "bois_d",
        "andouiller_d", "corps", "cuisse_ad", "corps", "cuisse_pd",
        "tete", "tete", "bois_g", "bois_g", "andouiller_g",
        "corps", "cuisse_ag", "corps", "cuisse_pg", "corps"};
    // par partie : pivot x, y, z puis rotations x, y, z
    static final float[][] POSES = {
        {0, 13, 0, 0, 0, 0},
        {0, -1.5f, -5.0f, 0.45f, 0, 0},
        {0, -6.0f, -0.5f, -0.45f, 0, 0},
        {2.0f, -2.0f, 0.5f, 0, 0, -0.35f},
        {1.1f, -2.4f, -0.2f, -0.2f, 0, 0.30f},
        {0, -5.0f, 0.0f, 0, 0, 0},
        {0, -2.5f, 0.0f, -0.30f, 0, 0.90f},
        {0, -3.0f, 0.0f, 0, 0, -0.90f},
        {2.0f, 2.0f, -4.0f, 0, 0, 0},
        {0, 5.0f, 0.0f, 0, 0, 0},
        {2.0f, 2.0f, 4.5f, 0, 0, 0},
        {0, 5.0f, 0.0f, 0, 0, 0},
        {-2.0f, -2.0f, 0.5f, 0, 0, 0.35f},
        {-1.1f, -2.4f, -0.2f, -0.2f, 0, -0.30f},
        {0, -5.0f, 0.0f, 0, 0, 0},
        {0, -2.5f, 0.0f, -0.30f, 0, -0.90f},
        {0, -3.0f, 0.0f, 0, 0, 0.90f},
        {-2.0f, 2.0f, -4.0f, 0, 0, 0},
        {0, 5.0f, 0.0f, 0, 0, 0},
        {-2.0f, 2.0f, 4.5f, 0, 0, 0},
        {0, 5.0f, 0.0f, 0, 0, 0},
        {0, -2.5f, 6.0f, 0.50f, 0, 0},
    };
    // par boîte : u, v de texture, origine x, y, z, taille x, y, z, gonflement
    static final float[][][] BOITES = {
        { // corps
            {0, 0, -3, -3, -6, 6, 6, 12, 0},
            {38, 18, -2.5f, -3.5f, -5, 5, 1, 6, 0}, // garrot
        },
        { // cou
            {36, 0, -1.5f, -6, -2, 3, 7, 3, 0},
        },
        { // tete
            {0, 18, -2, -2.5f, -3, 4, 4, 5, 0},
            {16, 27, -1.5f, -1, -6, 3, 3, 3, 0},
        },
        { // oreille_d
            {38, 34, 0, -1, -0.5f, 3, 1, 2, 0},
        },
        { // bois_d
            {28, 27, -0.5f, -5, -0.5f, 1, 5, 1, 0},
        },
        { // bulbe_ad
            {52, 27, -1, -2, -1, 2, 2, 2, 0},
        },
        { // andouiller_d
            {30, 34, -0.5f, -3, -0.5f, 1, 3, 1, 0},
        },
        { // bulbe_bd
            {0, 34, -1, 0, -1, 2, 2, 2, 0},
        },
        { // cuisse_ad
            {0, 27, -1, 0, -1, 2, 5, 2, 0},
        },
        { // jarret_ad
            {36, 27, -0.5f, 0, -0.5f, 1, 4, 1, 0},
        },
        { // cuisse_pd
            {18, 18, -1, 0, -1, 2, 5, 3, 0},
        },
        { // jarret_pd
            {40, 27, -0.5f, 0, -0.5f, 1, 4, 1, 0},
        },
        { // oreille_g
            {48, 34, -3, -1, -0.5f, 3, 1, 2, 0},
        },
        { // bois_g
            {32, 27, -0.5f, -5, -0.5f, 1, 5, 1, 0},
        },
        { // bulbe_ag
            {8, 34, -1, -2, -1, 2, 2, 2, 0},
        },
        { // andouiller_g
            {34, 34, -0.5f, -3, -0.5f, 1, 3, 1, 0},
        },
        { // bulbe_bg
            {16, 34, -1, 0, -1, 2, 2, 2, 0},
        },
        { // cuisse_ag
            {8, 27, -1, 0, -1, 2, 5, 2, 0},
        },
        { // jarret_ag
            {44, 27, -0.5f, 0, -0.5f, 1, 4, 1, 0},
        },
        { // cuisse_pg
            {28, 18, -1, 0, -1, 2, 5, 3, 0},
        },
        { // jarret_pg
            {48, 27, -0.5f, 0, -0.5f, 1, 4, 1, 0},
        },
        { // queue
            {24, 34, -1, 0, 0, 2, 3, 1, 0},
        },
    };

    /**
     * Private constructor, so the class cannot be instantiated from outside and only serves its
     * static tables.
     */
    private GeometrieCornelanterne() {}
}
