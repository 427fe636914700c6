/*
 * Holds one model's shape as parallel arrays indexed by part, so NOMS, PARENTS, POSES and BOITES
 * need 34 entries in the same order. Parents form chains: each leg runs from corps to femur to
 * tibia to tarse, each croc hangs from its cheli, and the filiere hangs from the abdomen. Right
 * and left parts mirror each other by sign.
 */
package com.fentetia.hole.faune.s4.client;

/** Géométrie de la Tisseuse : corps, tête, chélicères, palpes, abdomen, filière et huit pattes
 * (fémur, tibia, tarse). Noms des parties, parents, poses et boîtes. */
final class GeometrieTisseuse {
    /**
     * The first two values of every box stay below these bounds, reaching at most 106 and 56 here.
     */
    static final int TEX_L = 128;
    static final int TEX_H = 128;

    /**
     * After the ten body parts, the legs come in triples, first the right side d0 to d3 and then
     * the left side g0 to g3. Each PARENTS entry names a part listed here.
     */
    static final String[] NOMS = {"corps", "tete", "cheli_d", "croc_d", "palpe_d", "cheli_g", "croc_g", "palpe_g", "abdomen", "filiere", "femur_d0", "tibia_d0", "tarse_d0", "femur_d1", "tibia_d1", "tarse_d1", "femur_d2", "tibia_d2", "tarse_d2", "femur_d3", "tibia_d3", "tarse_d3", "femur_g0", "tibia_g0", "tarse_g0", "femur_g1", "tibia_g1", "tarse_g1", "femur_g2", "tibia_g2", "tarse_g2", "femur_g3", "tibia_g3", "tarse_g3"};

    static final String[] PARENTS = {"", "corps", "tete", "cheli_d", "tete", "tete", "cheli_g", "tete", "corps", "abdomen", "corps", "femur_d0", "tibia_d0", "corps", "femur_d1", "tibia_d1", "corps", "femur_d2", "tibia_d2", "corps", "femur_d3", "tibia_d3", "corps", "femur_g0", "tibia_g0", "corps", "femur_g1", "tibia_g1", "corps", "femur_g2", "tibia_g2", "corps", "femur_g3", "tibia_g3"};

    /**
     * A tibia sits 11 along x from its femur and a tarse sits 14 from its tibia. These match the
     * femur box length of 11 and the tibia box length of 14, so each segment starts at the end of
     * the previous one. Femurs step along z from -4 to 2, front to back. Their fifth values are
     * -0.75, -0.25, 0.2 and 0.65 on the right, and the same values negated on the left.
     */
    static final float[][] POSES = {{0,15,-1,0,0,0}, {0,-0.5f,-5,0,0,0}, {1.5f,1.5f,-3.5f,-0.2f,0,0}, {0,4,-0.5f,0.5f,0,-0.5f}, {2.6f,1.5f,-3,0.3f,-0.25f,0}, {-1.5f,1.5f,-3.5f,-0.2f,0,0}, {0,4,-0.5f,0.5f,0,0.5f}, {-2.6f,1.5f,-3,0.3f,0.25f,0}, {0,-1,4,0.35f,0,0}, {0,2,14,0,0,0}, {3.8f,1,-4,0,-0.75f,-0.9f}, {11,0,0,0,0,2}, {14,0,0,0,0,0.45f}, {3.8f,1,-2,0,-0.25f,-0.9f}, {11,0,0,0,0,2}, {14,0,0,0,0,0.45f}, {3.8f,1,0,0,0.2f,-0.9f}, {11,0,0,0,0,2}, {14,0,0,0,0,0.45f}, {3.8f,1,2,0,0.65f,-0.9f}, {11,0,0,0,0,2}, {14,0,0,0,0,0.45f}, {-3.8f,1,-4,0,0.75f,0.9f}, {-11,0,0,0,0,-2}, {-14,0,0,0,0,-0.45f}, {-3.8f,1,-2,0,0.25f,0.9f}, {-11,0,0,0,0,-2}, {-14,0,0,0,0,-0.45f}, {-3.8f,1,0,0,-0.2f,0.9f}, {-11,0,0,0,0,-2}, {-14,0,0,0,0,-0.45f}, {-3.8f,1,2,0,-0.65f,0.9f}, {-11,0,0,0,0,-2}, {-14,0,0,0,0,-0.45f}};

    /**
     * Right-leg boxes start at x 0 and extend toward positive x. Left-leg boxes have the same
     * sizes but start at -11, -14 or -4, so they extend toward negative x. Only the tibia boxes
     * carry 0.25 in the ninth slot; every other box has 0.
     */
    static final float[][][] BOITES = {{{50,0,-4,-3,-5,8,6,9,0}, {84,24,-3,-4,-4,6,1,7,0}, {0,36,-3,3,-4,6,1,7,0}},
                                       {{64,24,-3,-2.5f,-4,6,5,4,0}, {78,48,-2,-3.5f,-3.5f,4,1,3,0}},
                                       {{44,36,-1,0,-1,2,4,2,0}},
                                       {{102,48,-0.5f,0,-0.5f,1,3,1,0}},
                                       {{60,36,-0.5f,-0.5f,-4,1,1,4,0}},
                                       {{52,36,-1,0,-1,2,4,2,0}},
                                       {{106,48,-0.5f,0,-0.5f,1,3,1,0}},
                                       {{70,36,-0.5f,-0.5f,-4,1,1,4,0}},
                                       {{0,0,-6,-6,0,12,11,13,0}, {84,0,-5,-7,1,10,1,11,0}, {42,24,-5,-5,13,10,9,1,0}, {0,24,-5,5,1,10,1,11,0}, {26,36,-4,-4,-1,8,7,1,0}},
                                       {{92,48,-1.5f,-1,0,3,2,2,0}},
                                       {{80,36,0,-1,-1,11,2,2,0}},
                                       {{0,52,0,-0.5f,-0.5f,14,1,1,0.25f}},
                                       {{0,56,0,-0.5f,-0.5f,4,1,1,0}},
                                       {{0,44,0,-1,-1,11,2,2,0}},
                                       {{30,52,0,-0.5f,-0.5f,14,1,1,0.25f}},
                                       {{10,56,0,-0.5f,-0.5f,4,1,1,0}},
                                       {{26,44,0,-1,-1,11,2,2,0}},
                                       {{60,52,0,-0.5f,-0.5f,14,1,1,0.25f}},
                                       {{20,56,0,-0.5f,-0.5f,4,1,1,0}},
                                       {{52,44,0,-1,-1,11,2,2,0}},
                                       {{90,52,0,-0.5f,-0.5f,14,1,1,0.25f}},
                                       {{30,56,0,-0.5f,-0.5f,4,1,1,0}},
                                       {{78,44,-11,-1,-1,11,2,2,0}},
                                       {{0,54,-14,-0.5f,-0.5f,14,1,1,0.25f}},
                                       {{40,56,-4,-0.5f,-0.5f,4,1,1,0}},
                                       {{0,48,-11,-1,-1,11,2,2,0}},
                                       {{30,54,-14,-0.5f,-0.5f,14,1,1,0.25f}},
                                       {{50,56,-4,-0.5f,-0.5f,4,1,1,0}},
                                       {{26,48,-11,-1,-1,11,2,2,0}},
                                       {{60,54,-14,-0.5f,-0.5f,14,1,1,0.25f}},
                                       {{60,56,-4,-0.5f,-0.5f,4,1,1,0}},
                                       {{52,48,-11,-1,-1,11,2,2,0}},
                                       {{90,54,-14,-0.5f,-0.5f,14,1,1,0.25f}},
                                       {{70,56,-4,-0.5f,-0.5f,4,1,1,0}}};

    private GeometrieTisseuse() {}
}
