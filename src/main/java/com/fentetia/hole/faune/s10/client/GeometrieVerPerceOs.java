/*
 * Geometry tables for an eight-part worm: a body, a head with two mandibles, and a four-segment
 * tail chained from corps. They are laid out as parallel arrays indexed like NOMS and are read by
 * ModeleVerPerceOs.
 */
package com.fentetia.hole.faune.s10.client;

final class GeometrieVerPerceOs {

    static final int TEX_L = 64, TEX_H = 64;

    static final String[] NOMS = {
            "corps", "tete", "mandibule_d_x", "mandibule_g_x",
            "queue0", "queue1", "queue2", "queue3"
    };

    static final String[] PARENTS = {
            "", "corps", "tete", "tete",
            "corps", "queue0", "queue1", "queue2"
    };

    /**
     * The two mandibles mirror each other: x is +1 and -1, and the fifth value is +0.4 and -0.4.
     */
    static final float[][] POSES = {
            {0.0f, 22.5f, 0.0f, 0.0f, 0.0f, 0.0f},
            {0.0f, 0.0f, -2.0f, 0.0f, 0.0f, 0.0f},
            {1.0f, 0.8f, -2.5f, 0.0f, 0.4f, 0.0f},
            {-1.0f, 0.8f, -2.5f, 0.0f, -0.4f, 0.0f},
            {0.0f, 0.0f, 2.0f, 0.0f, 0.0f, 0.0f},
            {0.0f, 0.0f, 3.0f, 0.0f, 0.0f, 0.0f},
            {0.0f, 0.0f, 3.0f, 0.0f, 0.0f, 0.0f},
            {0.0f, 0.0f, 3.0f, 0.0f, 0.0f, 0.0f},
    };

    /**
     * The tail boxes shrink toward the tip. They start at x -1.1, -0.95, -0.8 and -0.65, and the
     * last drops to 1 by 1 across.
     */
    static final float[][][] BOITES = {
            {{0, 0, -1.2f, -1.5f, -2, 2, 3, 4, 0.0f}},
            {{12, 0, -1.4f, -1.6f, -2.5f, 3, 3, 3, 0.0f}, {0, 7, -0.6f, -0.8f, -4, 1, 1, 2, 0.0f}},
            {{6, 7, -0.3f, -0.3f, -2, 1, 1, 2, 0.0f}},
            {{12, 7, -0.3f, -0.3f, -2, 1, 1, 2, 0.0f}},
            {{24, 0, -1.1f, -1.4f, 0, 2, 2, 3, 0.0f}},
            {{34, 0, -0.95f, -1.25f, 0, 2, 2, 3, 0.0f}},
            {{44, 0, -0.8f, -1.1f, 0, 2, 2, 3, 0.0f}},
            {{54, 0, -0.65f, -0.95f, 0, 1, 1, 3, 0.0f}},
    };

    private GeometrieVerPerceOs() {
    }
}
