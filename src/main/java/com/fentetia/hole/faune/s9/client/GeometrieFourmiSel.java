package com.fentetia.hole.faune.s9.client;

/** Fourmi de sel : tete, thorax, abdomen avec tache de sel, antennes, mandibules, 6 pattes. */
final class GeometrieFourmiSel {

    /**
     * Texture sheet size. Every u,v offset in BOITES must fall inside it.
     */
    static final int TEX_L = 64;
    static final int TEX_H = 64;

    /**
     * Part names. NOMS, PARENTS, POSES and BOITES are parallel arrays: index i is the same part in
     * all four, so adding or removing a part means changing every array.
     */
    static final String[] NOMS = {
        "corps", "tete", "mandibule_d_x", "oeil_d_x", "antenne_d",
        "mandibule_g_x", "oeil_g_x", "antenne_g",
        "petiole_x", "abdomen_x",
        "patte_avd", "patte_mid", "patte_ard",
        "patte_avg", "patte_mig", "patte_arg"
    };

    /**
     * Parent by name. "" marks only the root, corps. Every parent here is listed before its
     * children.
     */
    static final String[] PARENTS = {
        "", "corps", "tete", "tete", "tete", "tete", "tete", "tete",
        "corps", "corps", "corps", "corps", "corps", "corps", "corps", "corps"
    };

    /**
     * Each part has three offsets from its parent, then three turn values. The left parts copy the
     * right ones with the first, fifth and sixth values negated, e.g. patte_avd 1.5, -0.6, -1.05
     * against patte_avg -1.5, 0.6, 1.05.
     */
    static final float[][] POSES = {
        { 0.0f,   18.5f,  0.0f,   0.0f,  0.0f, 0.0f },   // corps (thorax) - base
        { 0.0f,   -0.5f, -2.5f,   0.15f, 0.0f, 0.0f },   // tete - avance et s'incline
        { 1.0f,    1.0f, -4.0f,   0.0f,  0.4f, 0.0f },   // mandibule_d_x
        { 2.0f,   -0.5f, -3.0f,   0.0f,  0.0f, 0.0f },   // oeil_d_x
        { 1.0f,   -2.0f, -3.5f,  -0.8f, -0.35f,0.3f },   // antenne_d - recule et se courbe
        {-1.0f,    1.0f, -4.0f,   0.0f, -0.4f, 0.0f },   // mandibule_g_x
        {-2.0f,   -0.5f, -3.0f,   0.0f,  0.0f, 0.0f },   // oeil_g_x
        {-1.0f,   -2.0f, -3.5f,  -0.8f,  0.35f,-0.3f },  // antenne_g
        { 0.0f,    0.0f,  2.5f,   0.0f,  0.0f, 0.0f },   // petiole_x - joint a l'abdomen
        { 0.0f,   -0.5f,  4.0f,  -0.25f, 0.0f, 0.0f },   // abdomen_x
        { 1.5f,    1.0f, -1.5f,   0.0f, -0.6f,-1.05f },  // patte_avd - sortie horizontale + relevee
        { 1.5f,    1.0f,  0.0f,   0.0f,  0.0f, -1.05f }, // patte_mid
        { 1.5f,    1.0f,  1.5f,   0.0f,  0.6f,-1.05f },  // patte_ard
        {-1.5f,    1.0f, -1.5f,   0.0f,  0.6f, 1.05f },  // patte_avg
        {-1.5f,    1.0f,  0.0f,   0.0f, -0.0f, 1.05f },  // patte_mig
        {-1.5f,    1.0f,  1.5f,   0.0f, -0.6f, 1.05f }   // patte_arg
    };

    /**
     * Each box has texture u,v, origin x,y,z, then sizes and a ninth value that is zero in this
     * file. An origin of minus half the size centers the box: the thorax at -1.5 with width 3
     * spans -1.5 to 1.5. The second antenna box spans z -4 to 0 at y -5, the top of the first box,
     * so the tip bends forward. The salt patch starts at z 6, the back face of the 6-deep abdomen.
     */
    static final float[][][] BOITES = {
        // corps (thorax) : 22,0 3x3x5
        { { 22, 0,  -1.5f, -1.5f, -2.5f, 3, 3, 5, 0 } },
        // tete : 38,0 4x4x4
        { { 38, 0,  -2.0f, -2.0f, -4.0f, 4, 4, 4, 0 } },
        // mandibule_d_x : 6,19 1x1x2
        { {  6,19,  -0.5f, -0.5f, -2.0f, 1, 1, 2, 0 } },
        // oeil_d_x : 54,11 1x2x2
        { { 54,11,  -0.5f, -1.0f, -1.0f, 1, 2, 2, 0 } },
        // antenne_d : 16,11 + 24,11 (recourbee)
        { { 16,11,  -0.5f, -5.0f, -0.5f, 1, 5, 1, 0 }, { 24,11,  -0.5f, -5.0f, -4.0f, 1, 1, 4, 0 } },
        // mandibule_g_x : 12,19
        { { 12,19,  -0.5f, -0.5f, -2.0f, 1, 1, 2, 0 } },
        // oeil_g_x
        { {  0,19,  -0.5f, -1.0f, -1.0f, 1, 2, 2, 0 } },
        // antenne_g
        { { 20,11,  -0.5f, -5.0f, -0.5f, 1, 5, 1, 0 }, { 34,11,  -0.5f, -5.0f, -4.0f, 1, 1, 4, 0 } },
        // petiole_x : petite tige
        { { 18,19,  -0.5f, -0.5f,  0.0f, 1, 1, 2, 0 } },
        // abdomen_x : 0,0 5x5x6 + tache sel 44,11
        { {  0,  0, -2.5f, -2.5f,  0.0f, 5, 5, 6, 0 }, { 44,11, -1.5f, -1.5f,  6.0f, 3, 3, 2, 0 } },
        // patte_avd : decal (54,0) 1x7x1
        { { 54,  0, -0.5f,  0.0f, -0.5f, 1, 7, 1, 0 } },
        // patte_mid : decal (58,0)
        { { 58,  0, -0.5f,  0.0f, -0.5f, 1, 7, 1, 0 } },
        // patte_ard : decal (0,11)
        { {  0, 11, -0.5f,  0.0f, -0.5f, 1, 7, 1, 0 } },
        // patte_avg : decal (4,11)
        { {  4, 11, -0.5f,  0.0f, -0.5f, 1, 7, 1, 0 } },
        // patte_mig : decal (8,11)
        { {  8, 11, -0.5f,  0.0f, -0.5f, 1, 7, 1, 0 } },
        // patte_arg : decal (12,11)
        { { 12, 11, -0.5f,  0.0f, -0.5f, 1, 7, 1, 0 } }
    };

    private GeometrieFourmiSel() {}
}
