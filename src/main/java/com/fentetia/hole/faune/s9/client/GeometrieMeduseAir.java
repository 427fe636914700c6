package com.fentetia.hole.faune.s9.client;

/** Géométrie de la méduse des airs : dôme large + 6 tentacules filiformes au-dessous. */
final class GeometrieMeduseAir {

    /**
     * Holds only static tables and is never instantiated.
     */
    private GeometrieMeduseAir() {}

    static final int TEX_L = 64;
    static final int TEX_H = 64;

    /**
     * Entry i of NOMS, PARENTS, POSES and BOITES describes the same part, so all four must keep
     * the same order and the same length of 7.
     */
    static final String[] NOMS = {
            "corps", "tentacule0", "tentacule1", "tentacule2", "tentacule3", "tentacule4", "tentacule5"};
    /**
     * All six tentacles hang from corps, the only root, which is marked by an empty parent. Their
     * poses sit about 2 from the axis at 60° steps: 2·sin60° ≈ 1.7 gives z ±1.7 where x is ±1.
     */
    static final String[] PARENTS = {"", "corps", "corps", "corps", "corps", "corps", "corps"};

    // {x, y, z, rx, ry, rz}
    static final float[][] POSES = {
            {0, 12, 0, 0, 0, 0},          // corps
            {2, 1, 0, 0, 0, 0},           // tentacule0
            {1, 1, 1.7f, 0, 0, 0},        // tentacule1
            {-1, 1, 1.7f, 0, 0, 0},       // tentacule2
            {-2, 1, 0, 0, 0, 0},          // tentacule3
            {-1, 1, -1.7f, 0, 0, 0},      // tentacule4
            {1, 1, -1.7f, 0, 0, 0},       // tentacule5
    };

    // {u, v, ox, oy, oz, sx, sy, sz, dilate}
    static final float[][][] BOITES = {
            // corps : dôme + collerette (bord)
            {
                    {12, 0, -3, -4, -3, 6, 4, 6, 0},
                    {48, 0, -2, 0, -2, 4, 1, 4, 0},
            },
            // tentacule0..5 : filaments fins descendants
            {
                    {36, 0, -0.25f, 0, -0.25f, 1, 7, 1, 0},
            },
            {
                    {0, 0, -0.25f, 0, -0.25f, 1, 10, 1, 0},
            },
            {
                    {40, 0, -0.25f, 0, -0.25f, 1, 7, 1, 0},
            },
            {
                    {4, 0, -0.25f, 0, -0.25f, 1, 10, 1, 0},
            },
            {
                    {44, 0, -0.25f, 0, -0.25f, 1, 7, 1, 0},
            },
            {
                    {8, 0, -0.25f, 0, -0.25f, 1, 10, 1, 0},
            },
    };
}
