package com.fentetia.hole.faune.s7.client;

/**
 * Géométrie paramétrée des os de la salamandre de lave (S7) : noms, parents,
 * poses et boîtes. oeil_*_x = petits cubes des yeux.
 */
final class GeometrieSalamandre {
    private GeometrieSalamandre() {}

    /**
     * Texture is 64 by 32, and every box's tx, ty and UV footprint must fit inside it. A box takes
     * 2*(sz+sx) by sz+sy pixels. So corps (4, 3, 10) fills 28 by 13, which is why flamme0 starts
     * at tx 28 and queue0 at ty 13.
     */
    static final int TEX_L = 64;
    static final int TEX_H = 32;

    // corps, tete, oeil_d_x, patte_avd, patte_ard, oeil_g_x, patte_avg, patte_arg, flamme0, queue0, queue1
    static final String[] NOMS = {
            "corps", "tete", "oeil_d_x", "patte_avd", "patte_ard", "oeil_g_x", "patte_avg",
            "patte_arg", "flamme0", "queue0", "queue1"};
    /**
     * Parallel to NOMS, POSES and BOITES, so all four arrays must keep the same order and length,
     * 11 here. An empty string marks the root; every other parent names an entry listed earlier,
     * such as queue1 under queue0. flamme0 has no _x suffix, so ModeleS7 makes it flicker. The
     * second queue1 box has sx 0 and draws as a single flat plane.
     */
    static final String[] PARENTS = {
            "", "corps", "tete", "corps", "corps", "tete", "corps",
            "corps", "corps", "corps", "queue0"};

    // x, y, z, xRot, yRot, zRot (radians)
    static final float[][] POSES = {
            {0f, 21.5f, 0f, 0f, 0f, 0f},                 // corps
            {0f, -0.3f, -5f, 0f, 0f, 0f},                 // tete
            {1.6f, -1.4f, -2.5f, 0f, 0f, 0f},                // oeil_d_x
            {2f, 0.5f, -3.5f, 0f, 0f, 0.5f},                // patte_avd
            {2f, 0.5f, 3.5f, 0f, 0f, 0.5f},                  // patte_ard
            {-1.6f, -1.4f, -2.5f, 0f, 0f, 0f},                   // oeil_g_x
            {-2f, 0.5f, -3.5f, 0f, 0f, -0.5f},                   // patte_avg
            {-2f, 0.5f, 3.5f, 0f, 0f, -0.5f},                    // patte_arg (zRot -0.5)
            {0f, -1.5f, -3f, 0f, 0f, 0f},                   // flamme0
            {0f, 0f, 5f, 0f, 0f, 0f},                 // queue0
            {0f, 0f, 5f, 0f, 0f, 0f},                 // queue1
    };

    // Boîtes (tx, ty, ox, oy, oz, sx, sy, sz, inflate)
    static final float[][][] BOITES = {
            {{0f, 0f, -2f, -1.5f, -5f, 4f, 3f, 10f, 0f}},                              // corps
            {{44f, 0f, -2f, -1.5f, -4f, 4f, 3f, 4f, 0f}},                              // tete
            {{18f, 20f, -0.5f, -0.5f, -0.5f, 1f, 1f, 1f, 0f}},                             // oeil_d_x
            {{58f, 13f, 0f, 0f, -0.5f, 2f, 1f, 1f, 0f}, {34f, 13f, 1f, 0f, -1f, 1f, 3f, 2f, 0f}},   // patte_avd
            {{0f, 20f, 0f, 0f, -0.5f, 2f, 1f, 1f, 0f}, {40f, 13f, 1f, 0f, -1f, 1f, 3f, 2f, 0f}},   // patte_ard
            {{22f, 20f, -0.5f, -0.5f, -0.5f, 1f, 1f, 1f, 0f}},                            // oeil_g_x
            {{6f, 20f, -2f, 0f, -0.5f, 2f, 1f, 1f, 0f}, {46f, 13f, -2f, 0f, -1f, 1f, 3f, 2f, 0f}}, // patte_avg
            {{12f, 20f, -2f, 0f, -0.5f, 2f, 1f, 1f, 0f}, {52f, 13f, -2f, 0f, -1f, 1f, 3f, 2f, 0f}}, // patte_arg
            {{28f, 0f, -0.5f, -2f, 0f, 1f, 2f, 7f, 0f}},                              // flamme0
            {{0f, 13f, -1f, -1f, 0f, 2f, 2f, 5f, 0f}},                                // queue0
            {{14f, 13f, -0.5f, -0.5f, 0f, 1f, 1f, 5f, 0f}, {26f, 13f, 0f, -1.5f, 0f, 0f, 1f, 4f, 0f}}, // queue1
    };
}
