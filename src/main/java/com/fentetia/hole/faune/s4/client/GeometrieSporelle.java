/*
 * Holds one model's shape as parallel arrays indexed by part. Entry i of NOMS, PARENTS, POSES and
 * BOITES describes the same part, so all four need 14 entries in the same order.
 */
package com.fentetia.hole.faune.s4.client;

/** Géométrie de la Sporelle : noms des parties, parents, poses et boîtes. */
final class GeometrieSporelle {
    /**
     * The first two values of every box stay below these bounds.
     */
    static final int TEX_L = 128;
    static final int TEX_H = 128;

    static final String[] NOMS = {"sac", "lobe_d", "lobe_g", "lobe_av", "lobe_ar", "calotte", "voile_av", "voile_ar", "voile_d", "voile_g", "fil0", "fil1", "fil2", "fil3"};

    /**
     * An empty parent marks the root, and every other part hangs directly from "sac".
     */
    static final String[] PARENTS = {"", "sac", "sac", "sac", "sac", "sac", "sac", "sac", "sac", "sac", "sac", "sac", "sac", "sac"};

    /**
     * Mirrored parts flip signs: voile_d {4,4,0,0,0,-0.45} and voile_g {-4,4,0,0,0,0.45} differ
     * only in the first and sixth values.
     */
    static final float[][] POSES = {{0,9,0,0,0,0}, {4,0,0,0,0,0}, {-4,0,0,0,0,0}, {0,0,-4,0,0,0}, {0,0,4,0,0,0}, {0,-4,0,0,0,0}, {0,4,-4,-0.45f,0,0}, {0,4,4,0.45f,0,0}, {4,4,0,0,0,-0.45f}, {-4,4,0,0,0,0.45f}, {1.5f,4,-1.5f,0,0,0}, {-1.5f,4,-1.5f,0,0,0}, {1.5f,4,1.5f,0,0,0}, {-1.5f,4,1.5f,0,0,0}};

    /**
     * Each box has nine numbers. In each fil, the second box starts at the first box's length (6
     * or 7 in the seventh slot), which stacks a 1×1×1 tip on its end.
     */
    static final float[][][] BOITES = {{{0,0,-4,-4,-4,8,8,8,0}},
                                       {{32,0,-1,-3,-3,3,6,6,0}, {18,16,2,-2,-2,1,4,4,0}},
                                       {{50,0,-2,-3,-3,3,6,6,0}, {28,16,-3,-2,-2,1,4,4,0}},
                                       {{104,0,-3,-3,-2,6,6,3,0}, {16,25,-2,-2,-3,4,4,1,0}},
                                       {{0,16,-3,-3,-1,6,6,3,0}, {26,25,-2,-2,2,4,4,1,0}},
                                       {{46,16,-3,-1,-3,6,1,6,0}, {0,25,-2,-2,-2,4,1,4,0}, {36,25,-1,-3,-1,2,1,2,0}},
                                       {{78,16,-4,0,-0.5f,8,4,1,0}},
                                       {{96,16,-4,0,-0.5f,8,4,1,0}},
                                       {{68,0,-0.5f,0,-4,1,4,8,0}},
                                       {{86,0,-0.5f,0,-4,1,4,8,0}},
                                       {{70,16,-0.5f,0,-0.5f,1,6,1,0}, {44,25,-0.5f,6,-0.5f,1,1,1,0}},
                                       {{38,16,-0.5f,0,-0.5f,1,7,1,0}, {48,25,-0.5f,7,-0.5f,1,1,1,0}},
                                       {{74,16,-0.5f,0,-0.5f,1,6,1,0}, {52,25,-0.5f,6,-0.5f,1,1,1,0}},
                                       {{42,16,-0.5f,0,-0.5f,1,7,1,0}, {56,25,-0.5f,7,-0.5f,1,1,1,0}}};

    private GeometrieSporelle() {}
}
