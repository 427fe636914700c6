/*
 * Builds the pelotin model from four parallel static tables, where index i of NOMS, PARENTS, POSES
 * and BOITES describes the same part and corps is the root. Adding, removing or moving a part
 * means editing all four arrays at the same index.
 */
package com.fentetia.hole.faune.plaine.client;

/**
 * Table géométrique du PELOTIN. Même format que les autres : pour chaque part,
 * sa pose (position, rotations) et ses boîtes (UV, origine, taille, gonflement).
 */
final class GeometriePelotin {

    /**
     * Only static tables live here, so no instance is ever made.
     */
    private GeometriePelotin() {}

    /**
     * The texture size the box UV pairs are laid out on; every u and v below stays under 64
     * (largest v is 38).
     */
    static final int TEX_L = 64, TEX_H = 64;

    static final String[] NOMS = {
            "corps", "tete", "oreille_d", "patte_ad", "patte_pd",
            "oreille_g", "patte_ag", "patte_pg", "queue"};

    /**
     * An empty name marks the root, and each named parent sits earlier in NOMS than its child;
     * keep that order when adding parts.
     */
    static final String[] PARENTS = {
            "", "corps", "tete", "corps", "corps",
            "tete", "corps", "corps", "corps"};

    /**
     * Each row is position x, y, z then three rotations; left parts mirror right ones by negating
     * x and the third rotation, as with the ears at 3 and -3 with -0.22 and 0.22.
     */
    static final float[][] POSES = {
            /* corps       */ { 0.0F, 19.5F, 0.0F, 0.0F, 0.0F, 0.0F },
            /* tete        */ { 0.0F, -1.5F, -4.0F, 0.0F, 0.0F, 0.0F },
            /* oreille_d   */ { 3.0F, -2.4F, -2.0F, 0.15F, 0.0F, -0.22F },
            /* patte_ad    */ { 2.5F, 2.5F, -2.5F, 0.0F, 0.0F, 0.0F },
            /* patte_pd    */ { 2.6F, 2.5F, 2.4F, 0.0F, 0.0F, 0.0F },
            /* oreille_g   */ { -3.0F, -2.4F, -2.0F, 0.15F, 0.0F, 0.22F },
            /* patte_ag    */ { -2.5F, 2.5F, -2.5F, 0.0F, 0.0F, 0.0F },
            /* patte_pg    */ { -2.6F, 2.5F, 2.4F, 0.0F, 0.0F, 0.0F },
            /* queue       */ { 0.0F, -1.0F, 4.6F, 0.0F, 0.0F, 0.0F }
    };

    /**
     * A box is u, v, origin x, y, z, size x, y, z, inflation. The first corps box starts at (-4,
     * -4, -4) with size 8, 8, 9, so it spans x -4..4, y -4..4, z -4..5; corps alone carries
     * several boxes, six in all.
     */
    static final float[][][] BOITES = {
            // corps
            { { 0.0F, 0.0F, -4.0F, -4.0F, -4.0F, 8.0F, 8.0F, 9.0F, 0.0F },
              { 0.0F, 30.0F, -3.0F, -5.0F, -3.0F, 6.0F, 1.0F, 7.0F, 0.0F },
              { 34.0F, 0.0F, -5.0F, -3.0F, -3.0F, 1.0F, 6.0F, 7.0F, 0.0F },
              { 0.0F, 17.0F, 4.0F, -3.0F, -3.0F, 1.0F, 6.0F, 7.0F, 0.0F },
              { 26.0F, 30.0F, -3.0F, -3.0F, 5.0F, 6.0F, 5.0F, 1.0F, 0.0F },
              { 10.0F, 38.0F, -1.0F, -6.0F, -1.0F, 2.0F, 1.0F, 3.0F, 0.0F } },
            // tete
            { { 32.0F, 17.0F, -3.0F, -3.0F, -4.0F, 6.0F, 5.0F, 4.0F, 0.0F },
              { 36.0F, 38.0F, -1.5F, -0.5F, -5.0F, 3.0F, 2.0F, 1.0F, 0.0F } },
            // oreille_d
            { { 16.0F, 17.0F, 0.0F, 0.0F, -1.5F, 1.0F, 7.0F, 3.0F, 0.0F } },
            // patte_ad
            { { 20.0F, 38.0F, -1.0F, 0.0F, -1.0F, 2.0F, 2.0F, 2.0F, 0.0F } },
            // patte_pd
            { { 40.0F, 30.0F, -1.5F, 0.0F, -1.5F, 3.0F, 2.0F, 3.0F, 0.0F } },
            // oreille_g
            { { 24.0F, 17.0F, -1.0F, 0.0F, -1.5F, 1.0F, 7.0F, 3.0F, 0.0F } },
            // patte_ag
            { { 28.0F, 38.0F, -1.0F, 0.0F, -1.0F, 2.0F, 2.0F, 2.0F, 0.0F } },
            // patte_pg
            { { 52.0F, 30.0F, -1.5F, 0.0F, -1.5F, 3.0F, 2.0F, 3.0F, 0.0F } },
            // queue
            { { 0.0F, 38.0F, -1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 2.0F, 0.0F } }
    };
}
