/*
 * Static tables for a 29-part jointed body: a céphalothorax, a head with chélicères and palpes,
 * four pairs of two-segment legs, and an abdomen carrying sacs, franges and filières. NOMS,
 * PARENTS, POSES and BOITES are parallel arrays of 29 entries each, and entry i of each describes
 * the same part, so adding, removing or reordering a part means editing all four at the same
 * index. POSES gives a pivot offset from the parent plus three rotations in radians. BOITES gives
 * one or two boxes per part, and the inflate value is zero throughout.
 */
package com.fentetia.hole.faune.s5.client;

/** Textures 128x128. */
final class GeometrieTisseur {
    /**
     * Holds only constants; the private constructor keeps it from being instantiated.
     */
    private GeometrieTisseur() {}
    /**
     * Each box's u,v in BOITES, together with the net its sizes unfold to, has to fit inside this
     * grid. For example, the eight tibia boxes at u 82 to 110 in steps of 4 each unfold to
     * 2*(1+1)=4 pixels wide, so the row ends at 114.
     */
    static final int TEX_L = 128, TEX_H = 128;

    /**
     * Suffixes _d and _g mark mirrored right and left parts, and in POSES the _g entry negates x
     * and the yRot and zRot signs. For example, cuisse_0_d sits at x 3.6 with zRot -0.6 and
     * cuisse_0_g at -3.6 with 0.6, and the left thigh's box runs from x -8 to 0 instead of 0 to 8.
     */
    static final String[] NOMS = {
            "corps", "tete", "gorge",
            "chelicere_d", "palpe_d", "chelicere_g", "palpe_g",
            "cuisse_0_d", "tibia_0_d", "cuisse_0_g", "tibia_0_g",
            "cuisse_1_d", "tibia_1_d", "cuisse_1_g", "tibia_1_g",
            "cuisse_2_d", "tibia_2_d", "cuisse_2_g", "tibia_2_g",
            "cuisse_3_d", "tibia_3_d", "cuisse_3_g", "tibia_3_g",
            "abdomen", "sac_d", "frange_d", "sac_g", "frange_g", "filieres"};

    /**
     * The empty string marks the single root, corps, and every other part names a parent that
     * appears earlier in NOMS. Each POSES offset is measured from that parent's pivot, so a tibia
     * at 7.6 under its 8-long thigh box hinges 0.4 short of the thigh's end.
     */
    static final String[] PARENTS = {
            "", "corps", "tete", "tete", "tete", "tete", "tete",
            "corps", "cuisse_0_d", "corps", "cuisse_0_g", "corps", "cuisse_1_d", "corps", "cuisse_1_g",
            "corps", "cuisse_2_d", "corps", "cuisse_2_g", "corps", "cuisse_3_d", "corps", "cuisse_3_g",
            "corps", "abdomen", "abdomen", "abdomen", "abdomen", "abdomen"};

    /** {x, y, z, xRot, yRot, zRot} */
    static final float[][] POSES = {
            // corps (racine)
            {0f, 14.5f, -2f, 0, 0, 0},
            // tête, gorge, chélicères et palpes
            {0f, -0.5f, -5f, 0.10f, 0, 0},
            {0f, 2.2f, -2f, 0, 0, 0},
            {1.4f, 1.5f, -3.6f, -0.2f, 0, -0.08f},
            {2.6f, 1.2f, -3.2f, 0.5f, -0.25f, 0},
            {-1.4f, 1.5f, -3.6f, -0.2f, 0, 0.08f},
            {-2.6f, 1.2f, -3.2f, 0.5f, 0.25f, 0},
            // 4 paires de pattes (0=avant … 3=arrière), droite puis gauche
            {3.6f, -0.5f, -3.5f, 0.0f, 0.75f, -0.6f},
            {7.6f, 0, 0, 0, 0, 0.30f},
            {-3.6f, -0.5f, -3.5f, 0.0f, -0.75f, 0.6f},
            {-7.6f, 0, 0, 0, 0, -0.30f},
            {3.6f, -0.5f, -1.2f, 0.0f, 0.25f, -0.6f},
            {7.6f, 0, 0, 0, 0, 0.30f},
            {-3.6f, -0.5f, -1.2f, 0.0f, -0.25f, 0.6f},
            {-7.6f, 0, 0, 0, 0, -0.30f},
            {3.6f, -0.5f, 1.2f, 0.0f, -0.25f, -0.6f},
            {7.6f, 0, 0, 0, 0, 0.30f},
            {-3.6f, -0.5f, 1.2f, 0.0f, 0.25f, 0.6f},
            {-7.6f, 0, 0, 0, 0, -0.30f},
            {3.6f, -0.5f, 3.5f, 0.0f, -0.8f, -0.6f},
            {7.6f, 0, 0, 0, 0, 0.30f},
            {-3.6f, -0.5f, 3.5f, 0.0f, 0.8f, 0.6f},
            {-7.6f, 0, 0, 0, 0, -0.30f},
            // abdomen, sacs, franges, filières
            {0f, -1.5f, 3.5f, -0.3f, 0, 0},
            {2.4f, -6.0f, 6.5f, 0, 0, 0.2f},
            {5.05f, -3.0f, 1.0f, 0, 0, 0.18f},
            {-2.4f, -6.0f, 6.5f, 0, 0, -0.2f},
            {-5.05f, -3.0f, 1.0f, 0, 0, -0.18f},
            {0f, 1.0f, 11.0f, 0.2f, 0, 0}};

    /** {u, v, ox, oy, oz, dx, dy, dz, gonfle} */
    static final float[][][] BOITES = {
            // ---- céphalothorax ----
            {{0, 19, -4, -3, -5, 8, 5, 9, 0}},                                             // corps
            {{34, 19, -3, -2.5f, -4, 6, 5, 4, 0}, {80, 39, -2, -3.5f, -3, 4, 1, 3, 0}},    // tête
            {{84, 19, -2, 0, -2, 4, 3, 4, 0}},                                             // gorge
            // chélicères & palpes
            {{0, 33, -1, 0, -1, 2, 4, 2, 0}, {38, 43, -0.5f, 3.5f, -1.5f, 1, 2, 1, 0}},
            {{16, 33, -0.5f, -0.5f, -4, 1, 1, 4, 0}, {46, 43, -0.5f, -0.5f, -5, 1, 1, 1, 0}},
            {{8, 33, -1, 0, -1, 2, 4, 2, 0}, {42, 43, -0.5f, 3.5f, -1.5f, 1, 2, 1, 0}},
            {{26, 33, -0.5f, -0.5f, -4, 1, 1, 4, 0}, {50, 43, -0.5f, -0.5f, -5, 1, 1, 1, 0}},
            // pattes : cuisse, puis tibia + extrémité
            {{46, 33, 0, -1, -1, 8, 2, 2, 0}},
            {{82, 0, -0.5f, -0.5f, -0.5f, 1, 15, 1, 0}, {94, 39, -1, -1, -1, 2, 2, 2, 0}},
            {{66, 33, -8, -1, -1, 8, 2, 2, 0}},
            {{86, 0, -0.5f, -0.5f, -0.5f, 1, 15, 1, 0}, {102, 39, -1, -1, -1, 2, 2, 2, 0}},
            {{86, 33, 0, -1, -1, 8, 2, 2, 0}},
            {{90, 0, -0.5f, -0.5f, -0.5f, 1, 15, 1, 0}, {110, 39, -1, -1, -1, 2, 2, 2, 0}},
            {{106, 33, -8, -1, -1, 8, 2, 2, 0}},
            {{94, 0, -0.5f, -0.5f, -0.5f, 1, 15, 1, 0}, {118, 39, -1, -1, -1, 2, 2, 2, 0}},
            {{0, 39, 0, -1, -1, 8, 2, 2, 0}},
            {{98, 0, -0.5f, -0.5f, -0.5f, 1, 15, 1, 0}, {0, 43, -1, -1, -1, 2, 2, 2, 0}},
            {{20, 39, -8, -1, -1, 8, 2, 2, 0}},
            {{102, 0, -0.5f, -0.5f, -0.5f, 1, 15, 1, 0}, {8, 43, -1, -1, -1, 2, 2, 2, 0}},
            {{40, 39, 0, -1, -1, 8, 2, 2, 0}},
            {{106, 0, -0.5f, -0.5f, -0.5f, 1, 15, 1, 0}, {16, 43, -1, -1, -1, 2, 2, 2, 0}},
            {{60, 39, -8, -1, -1, 8, 2, 2, 0}},
            {{110, 0, -0.5f, -0.5f, -0.5f, 1, 15, 1, 0}, {24, 43, -1, -1, -1, 2, 2, 2, 0}},
            // ---- abdomen ----
            {{0, 0, -5, -5, 0, 10, 8, 11, 0}, {54, 19, -4, -6, 2, 8, 1, 7, 0}},
            {{100, 19, -1.5f, -2, -2, 3, 2, 4, 0}},                                        // sac droit
            {{42, 0, 0, 0, 0, 0, 7, 10, 0}},                                               // frange droite
            {{114, 19, -1.5f, -2, -2, 3, 2, 4, 0}},                                        // sac gauche
            {{62, 0, 0, 0, 0, 0, 7, 10, 0}},                                               // frange gauche
            {{36, 33, -1.5f, -1.5f, 0, 3, 3, 2, 0}, {32, 43, -1, -1, 2, 2, 2, 1, 0}}};     // filières
}
