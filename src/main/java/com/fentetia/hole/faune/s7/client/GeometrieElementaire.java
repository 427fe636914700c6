package com.fentetia.hole.faune.s7.client;

/** Élémentaire : trois flammes sur la tête, deux flammes l'une au bout de l'autre sur le corps et trois pierres
 *  autour du corps. Planche 64x64. */
final class GeometrieElementaire {
    private GeometrieElementaire() {}

    /**
     * Every u,v in BOITES has to fall inside this 64x64 sheet.
     */
    static final int TEX_L = 64;
    static final int TEX_H = 64;

    /**
     * NOMS, PARENTS, POSES and BOITES are parallel arrays. Entry i of each describes the same
     * part, so all four keep 14 entries in the same order. Reordering one without the others
     * attaches boxes and poses to the wrong part.
     */
    static final String[] NOMS = {
        "corps", "tete",
        "flamme0", "flamme1", "flamme2",
        "oeil_d_x",
        "bras_d",
        "oeil_g_x",
        "bras_g",
        "flamme3",
        "flamme4", // au bout de flamme3
        "pierre0_x", "pierre1_x", "pierre2_x"
    };
    /**
     * An empty string marks the root. Every other parent names an entry that comes earlier in
     * NOMS, as flamme3 at index 9 does for flamme4 at index 10.
     */
    static final String[] PARENTS = {
        "", "corps",
        "tete", "tete", "tete",
        "tete",
        "corps",
        "tete",
        "corps",
        "corps",
        "flamme3",
        "corps", "corps", "corps" // pierres : parents du tronc
    };

    /**
     * flamme4 sits at y 5 because flamme3's box starts at oy 0 with height 5, so the second flame
     * starts at the tip of the first. An eye at z -3.5 with box oz -0.1 ends at -3.6, just ahead
     * of the head box's front face at -3.5. Left parts negate x and the last value of their
     * right-hand twin.
     */
    static final float[][] POSES = {
        {   0.0f,   11.0f,  0.0f,  0.0f, 0.0f, 0.0f }, // corps
        {   0.0f,   -6.0f,  0.0f,  0.0f, 0.0f, 0.0f }, // tete
        {   0.0f,   -7.0f,  0.5f, -0.2f, 0.0f, 0.0f }, // flamme0
        {  2.5f,   -6.0f,  1.0f, -0.3f, 0.0f, 0.5f }, // flamme1
        { -2.5f,   -6.0f,  1.0f, -0.3f, 0.0f, -0.5f}, // flamme2 (miroir)
        {  1.6f,   -2.5f, -3.5f,  0.0f, 0.0f, 0.3f }, // oeil_d_x
        {  3.5f,   -5.0f,  0.0f,  0.0f, 0.0f, -0.2f}, // bras_d
        { -1.6f,   -2.5f, -3.5f,  0.0f, 0.0f, -0.3f}, // oeil_g_x
        { -3.5f,   -5.0f,  0.0f,  0.0f, 0.0f, 0.2f }, // bras_g (miroir)
        {   0.0f,    1.0f,  0.0f,  0.0f, 0.0f, 0.0f }, // flamme3
        {   0.0f,    5.0f,  0.0f,  0.0f, 0.0f, 0.0f }, // flamme4
        {   5.0f,   -3.0f, -2.0f,  0.0f, 0.6f, 0.3f }, // pierre0_x
        {  -5.0f,   -1.0f,  2.0f,  0.4f, 0.6f, 0.3f }, // pierre1_x
        {   4.0f,    1.0f,  3.0f,  0.8f, 0.6f, 0.3f }  // pierre2_x
    };
    /** faces de boîte miniature/cube : {u,v, ox,oy,oz, tx,ty,tz, gonflement} */
    static final float[][][] BOITES = {
        // corps
        { {  30,   0, -3.0f, -6.0f, -2.5f,  6, 7, 5,  0 },
          {  50,  24, -2.0f, -5.0f, -3.0f,  4, 4, 1,  0 } },
        // tête
        { {   0,   0, -4.0f, -7.0f, -3.5f,  8, 7, 7,  0 } },
        // flamme0 : base et pointe
        { {   0,  14, -3.0f, -4.0f, -3.0f,  6, 4, 6,  0 },
          {  12,  24, -1.5f, -7.0f, -1.0f,  3, 3, 3,  0 } },
        // flamme1
        { {  34,  24, -1.0f, -4.0f,  -1.0f,  2, 4, 2,   0 } },
        // flamme2
        { {  42,  24, -1.0f, -4.0f, -1.0f,  2, 4, 2,   0 } },
        // oeil_d_x : quad plat dans la face de la tête
        { {  44,  33, -1.0f,  0.0f, -0.1f,  2, 1, 0,   0 } },
        // bras_d
        { {  42,  14, -1.5f,  0.0f, -1.5f,  3, 6, 3,   0 },
          { 0,   33, -1.0f,  6.0f,  -1.0f,  2, 3, 2,  0 } }, // main
        // oeil_g_x : quad plat dans la face de la tête
        { {  48,  33, -1.0f,  0.0f, -0.1f,  2, 1, 0,   0 } },
        // bras_g : miroir du bras droit
        { {  0,   24, -1.5f,  0.0f, -1.5f,  3, 6, 3,  0 },
          { 8,   33, -1.0f,  6.0f, -1.0f,  2, 3, 2,  0 } }, // main
        // flamme3
        { { 24,  14, -2.5f,  0.0f, -2.0f,  5, 5, 4,   0 } },
        // flamme4 : base et pointe
        { { 24,  24, -1.5f,  0.0f, -1.0f,  3, 4, 2,   0 },
          { 40,  33, -0.5f,  4.0f, -0.5f,  1, 3, 1,  0 } },
        // pierre0_x
        { { 16,  33, -1.0f, -1.0f, -1.0f,  2, 2, 2,   0 } },
        // pierre1_x
        { { 24,  33, -1.0f, -1.0f, -1.0f,  2, 2, 2,   0 } },
        // pierre2_x
        { { 32,  33, -1.0f, -1.0f, -1.0f,  2, 2, 2,   0 } },
    };

}
