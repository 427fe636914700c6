/*
 * Describes the Critter model as data alone: four arrays share one bone index and give each bone's
 * name, parent name, six-number pose and list of textured boxes, and the texture size sits
 * alongside. Nothing here computes anything, so code reading these arrays has to walk all four
 * together by index.
 */
package com.fentetia.hole.faune.s6.client;

/**
 * Géométrie déclarative du Critter : noms des os, parents, poses et boîtes.
 */
final class GeometrieCritter {

    /**
     * The private constructor keeps the class from being instantiated; everything is read through
     * its static fields.
     */
    private GeometrieCritter() {
    }

    /**
     * Texture width and height in pixels; every box's u and v in BOITES falls within this 64 by 64
     * sheet, with u reaching at most 58 and v at most 34.
     */
    static final int TEX_L = 64;
    static final int TEX_H = 64;

    /**
     * Twenty bones; a bone's position here is its index in PARENTS, POSES and BOITES too, so
     * adding or removing a bone means changing the same row in all four arrays.
     */
    static final String[] NOMS = {
            "corps",
            "sel0_x", "sel1_x", "sel2_x", "sel3_x",
            "patte_avd", "patte_avg", "patte_ard", "patte_arg",
            "tete", "machoire", "langue_x", "oeil_d_x", "oreille_d",
            "moustache_d_x", "oeil_g_x", "oreille_g", "moustache_g_x",
            "queue0", "queue1",
    };

    /**
     * Each entry names the parent of the bone at the same index; corps and the four legs name
     * none, and every named parent appears earlier in NOMS, as in langue_x under machoire under
     * tete under corps.
     */
    static final String[] PARENTS = {
            "",
            "corps", "corps", "corps", "corps",
            "", "", "", "",
            "corps", "tete", "machoire", "tete", "tete",
            "tete", "tete", "tete", "tete",
            "corps", "queue0",
    };

    /**
     * Six numbers per bone; the tail shows how poses and boxes line up, since queue1 sits at z 4
     * from queue0, just where queue0's only box, z 0 to 4, ends. The moustache boxes have a depth
     * of 0, and the right one spans x 0 to 3 while the left spans -3 to 0.
     */
    static final float[][] POSES = {
            {0f, 17f, 0f, 0f, 0f, 0f},
            {0f, -3f, -3f, -0.3f, 0f, 0f},
            {-1.5f, -3f, 0f, 0.1f, 0f, 0.4f},
            {1.5f, -3f, 0f, 0.1f, 0f, -0.4f},
            {0f, -3f, 2.5f, 0.4f, 0f, 0f},
            {2f, 19f, -3.5f, 0f, 0f, 0f},
            {-2f, 19f, -3.5f, 0f, 0f, 0f},
            {2f, 19f, 3.5f, 0f, 0f, 0f},
            {-2f, 19f, 3.5f, 0f, 0f, 0f},
            {0f, -1f, -5f, 0f, 0f, 0f},
            {0f, 1f, -3f, 0f, 0f, 0f},
            {0f, 0.3f, -3f, 0.6f, 0f, 0f},
            {2.5f, -2f, -3f, 0f, 0f, 0f},
            {1.8f, -3f, -1f, -0.2f, 0f, 0.5f},
            {1.5f, -0.5f, -5.5f, 0f, 0.4f, 0f},
            {-2.5f, -2f, -3f, 0f, 0f, 0f},
            {-1.8f, -3f, -1f, -0.2f, 0f, -0.5f},
            {-1.5f, -0.5f, -5.5f, 0f, -0.4f, 0f},
            {0f, -2f, 5f, -0.4f, 0f, 0f},
            {0f, 0f, 4f, 0.3f, 0f, 0f},
    };

    // {u, v, ox, oy, oz, dx, dy, dz, inflate}, une liste de boîtes par os
    static final float[][][] BOITES = {
            // corps
            {{0, 0, -3, -3, -5, 6, 5, 10, 0}, {32, 0, -2.5f, 1, -4, 5, 1, 8, 0}},
            // sel0..3
            {{0, 30, -1, -2, -1, 2, 2, 2, 0}, {38, 30, -0.5f, -3, -0.5f, 1, 1, 1, 0}},
            {{8, 30, -1, -2, -1, 2, 2, 2, 0}, {42, 30, -0.5f, -3, -0.5f, 1, 1, 1, 0}},
            {{16, 30, -1, -2, -1, 2, 2, 2, 0}, {46, 30, -0.5f, -3, -0.5f, 1, 1, 1, 0}},
            {{24, 30, -1, -2, -1, 2, 2, 2, 0}, {50, 30, -0.5f, -3, -0.5f, 1, 1, 1, 0}},
            // pattes ×4
            {{32, 15, -1, 0, -1, 2, 5, 2, 0}},
            {{40, 15, -1, 0, -1, 2, 5, 2, 0}},
            {{48, 15, -1, 0, -1, 2, 5, 2, 0}},
            {{56, 15, -1, 0, -1, 2, 5, 2, 0}},
            // tête
            {{0, 15, -2.5f, -3, -4, 5, 4, 4, 0}, {52, 23, -1.5f, -1.5f, -6, 3, 2, 2, 0}, {54, 30, -0.5f, -1.5f, -6.5f, 1, 1, 1, 0}},
            // machoire + langue
            {{40, 23, -1.5f, -0.5f, -3, 3, 1, 3, 0}},
            {{32, 30, -0.5f, 0, -1, 1, 1, 2, 0}},
            // œil, oreille et moustache droits
            {{58, 30, -0.5f, 0, 0, 1, 1, 1, 0}},
            {{0, 23, -1.5f, -6, -0.5f, 3, 6, 1, 0}, {28, 23, -1, -5.5f, -1, 2, 5, 1, 0}},
            {{8, 34, 0, 0, 0, 3, 1, 0, 0}},
            // œil, oreille et moustache gauches
            {{0, 34, -0.5f, 0, 0, 1, 1, 1, 0}},
            {{8, 23, -1.5f, -6, -0.5f, 3, 6, 1, 0}, {34, 23, -1, -5.5f, -1, 2, 5, 1, 0}},
            {{14, 34, -3, 0, 0, 3, 1, 0, 0}},
            // queue
            {{16, 23, -1, -1, 0, 2, 2, 4, 0}},
            {{18, 15, -1.5f, -1.5f, 0, 3, 3, 4, 0}, {4, 34, -0.5f, -2.5f, 2, 1, 1, 1, 0}},
    };
}
