/*
 * Describes a jointed model of 13 parts in the same four index-aligned tables: names, parent names
 * ("" only for the root pied), poses of offset then radian rotation, and boxes of nine floats.
 * Each parent precedes its children, so one forward pass resolves the tree. pied carries machoire,
 * which carries yeux, chapeau and four vrilles, and each vrille carries a b segment posed 5 along
 * y. Every pose here has zero rotation, so pivots are plain sums of offsets: chapeau lands at (0,
 * 5, 9), and frange sits at that same point.
 */
package com.fentetia.hole.faune.s4.client;

/** Mimichampi — pied, machoire, yeux, chapeau a frange et 4 vrilles articulees. */
final class GeometrieMimichampi {

    /**
     * One side of the 128-texel sheet; the uv corners reach 124 on the first axis, at frange's
     * fourth box. frange's twelve boxes are each 1 by 2 by 1 and hang from y 0 to 2 at x from -8.5
     * to 7.5. The four vrilles share one layout: a 5-tall stalk, then a b segment at its top that
     * holds a 4-tall stalk and a 2 by 1 by 2 tip spanning y 4 to 5.
     */
    static final int TEX_L = 128;
    /**
     * Other side of the sheet; the v corners here go up to 63, the row that holds frange's last
     * eight boxes.
     */
    static final int TEX_H = 128;

    // --- Traits (0-12) ---
    static final String[] NOMS = new String[]{
        "pied", "machoire", "yeux", "chapeau", "frange", "vrille0", "vrille0b", "vrille1", // 0-7
        "vrille1b", "vrille2", "vrille2b", "vrille3", "vrille3b" // 8-12
    };

    // --- Adjacence arbre (parent, racine "") ---
    static final String[] PARENTS = new String[]{
        "", "pied", "machoire", "machoire", "chapeau", "machoire", "vrille0", "machoire", // 0-7
        "vrille1", "machoire", "vrille2", "machoire", "vrille3" // 8-12
    };

    // --- Poses (offset + rotation RADIANS) ---
    static final float[][] POSES = new float[][]{
        {0f, 24f, 0f, 0f, 0f, 0f}, // 0 pied
        {0f, -16f, 0f, 0f, 0f, 0f}, // 1 machoire
        {0f, -3f, -4f, 0f, 0f, 0f}, // 2 yeux
        {0f, -3f, 9f, 0f, 0f, 0f}, // 3 chapeau
        {0f, 0f, 0f, 0f, 0f, 0f}, // 4 frange
        {-5f, 0f, -6f, 0f, 0f, 0f}, // 5 vrille0
        {0f, 5f, 0f, 0f, 0f, 0f}, // 6 vrille0b
        {5f, 0f, -6f, 0f, 0f, 0f}, // 7 vrille1
        {0f, 5f, 0f, 0f, 0f, 0f}, // 8 vrille1b
        {-2f, 0f, -7f, 0f, 0f, 0f}, // 9 vrille2
        {0f, 5f, 0f, 0f, 0f, 0f}, // 10 vrille2b
        {2f, 0f, -7f, 0f, 0f, 0f}, // 11 vrille3
        {0f, 5f, 0f, 0f, 0f, 0f} // 12 vrille3b
    };

    // --- Boites (uv + min + size, local pivot) ---
    static final float[][][] BOITES = new float[][][]{
        {
            {48f, 41f, -4f, -3f, -4f, 8f, 3f, 8f, 0f},
            {72f, 0f, -3f, -16f, -3f, 6f, 13f, 6f, 0f},
            {0f, 54f, -4f, -11f, -4f, 8f, 1f, 8f, 0f},
        }, // 0 pied
        {
            {0f, 23f, -8f, -2f, -8f, 16f, 2f, 16f, 0f},
            {0f, 41f, -6f, -3f, -6f, 12f, 1f, 12f, 0f},
        }, // 1 machoire
        {
            {64f, 54f, -4f, -1f, -1f, 2f, 1f, 2f, 0f},
            {72f, 54f, 2f, -1f, -1f, 2f, 1f, 2f, 0f},
        }, // 2 yeux
        {
            {0f, 0f, -9f, -5f, -18f, 18f, 5f, 18f, 0f},
            {64f, 23f, -7f, -8f, -16f, 14f, 3f, 14f, 0f},
            {80f, 41f, -4f, -10f, -13f, 8f, 2f, 8f, 0f},
        }, // 3 chapeau
        {
            {112f, 54f, -8.5f, 0f, -17.5f, 1f, 2f, 1f, 0f},
            {116f, 54f, -5.5f, 0f, -17.5f, 1f, 2f, 1f, 0f},
            {120f, 54f, -2.5f, 0f, -17.5f, 1f, 2f, 1f, 0f},
            {124f, 54f, 0.5f, 0f, -17.5f, 1f, 2f, 1f, 0f},
            {0f, 63f, 3.5f, 0f, -17.5f, 1f, 2f, 1f, 0f},
            {4f, 63f, 6.5f, 0f, -17.5f, 1f, 2f, 1f, 0f},
            {8f, 63f, -8.5f, 0f, -18.5f, 1f, 2f, 1f, 0f},
            {12f, 63f, 7.5f, 0f, -18.5f, 1f, 2f, 1f, 0f},
            {16f, 63f, -8.5f, 0f, -13.5f, 1f, 2f, 1f, 0f},
            {20f, 63f, 7.5f, 0f, -13.5f, 1f, 2f, 1f, 0f},
            {24f, 63f, -8.5f, 0f, -8.5f, 1f, 2f, 1f, 0f},
            {28f, 63f, 7.5f, 0f, -8.5f, 1f, 2f, 1f, 0f},
        }, // 4 frange
        {
            {32f, 54f, -0.5f, 0f, -0.5f, 1f, 5f, 1f, 0f},
        }, // 5 vrille0
        {
            {48f, 54f, -0.5f, 0f, -0.5f, 1f, 4f, 1f, 0f},
            {80f, 54f, -1f, 4f, -1f, 2f, 1f, 2f, 0f},
        }, // 6 vrille0b
        {
            {36f, 54f, -0.5f, 0f, -0.5f, 1f, 5f, 1f, 0f},
        }, // 7 vrille1
        {
            {52f, 54f, -0.5f, 0f, -0.5f, 1f, 4f, 1f, 0f},
            {88f, 54f, -1f, 4f, -1f, 2f, 1f, 2f, 0f},
        }, // 8 vrille1b
        {
            {40f, 54f, -0.5f, 0f, -0.5f, 1f, 5f, 1f, 0f},
        }, // 9 vrille2
        {
            {56f, 54f, -0.5f, 0f, -0.5f, 1f, 4f, 1f, 0f},
            {96f, 54f, -1f, 4f, -1f, 2f, 1f, 2f, 0f},
        }, // 10 vrille2b
        {
            {44f, 54f, -0.5f, 0f, -0.5f, 1f, 5f, 1f, 0f},
        }, // 11 vrille3
        {
            {60f, 54f, -0.5f, 0f, -0.5f, 1f, 4f, 1f, 0f},
            {104f, 54f, -1f, 4f, -1f, 2f, 1f, 2f, 0f},
        } // 12 vrille3b
    };

    /**
     * Private and empty, so this final, package-private class is never instantiated and only holds
     * its static tables, which are read by part index.
     */
    private GeometrieMimichampi() {}
}
