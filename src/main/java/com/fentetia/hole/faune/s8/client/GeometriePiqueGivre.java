package com.fentetia.hole.faune.s8.client;

/**
 * HOLE — Géométrie déclarative de la Pique-Givre.
 */
final class GeometriePiqueGivre {

    /**
     * The largest U offset in BOITES is 62 (oeil_g_x), which is within this width.
     */
    static final int TEX_L = 64;
    /**
     * The height is only 32. The highest V offset is 24 (the third tete box), so any new V offset
     * must stay below 32.
     */
    static final int TEX_H = 32;

    /** Index 0 = RACINE. Hiérarchie :
     *   corps ─ piq0-15 ; corps ─ tete (→ oeil_d_x, oreille_d, oreille_g, oeil_g_x) ;
     *   corps ─ patte_avd, patte_ard, patte_avg, patte_arg */
    static final String[] NOMS = {
            "corps",
            "piq0", "piq1", "piq2", "piq3", "piq4", "piq5", "piq6", "piq7",
            "piq8", "piq9", "piq10", "piq11", "piq12", "piq13", "piq14", "piq15",  // 16 au total
            "tete",                    // 17
            "oeil_d_x", "oreille_d",   // 18, 19
            "patte_avd", "patte_ard",  // 20, 21
            "oeil_g_x", "oreille_g",   // 22, 23
            "patte_avg", "patte_arg"   // 24, 25
    };

    /**
     * Parallel to NOMS, with 26 entries. Index 0 is the root. piqK sits at index K+1 (piq0 to
     * piq15 at 1 to 16), tete is at 17, and tete precedes its eyes and ears (18, 19, 22, 23), as
     * parents must. In POSES the spines run row by row, four per Z row (-3.5, -1.5, 0.5, 2.5). rx
     * rises from 0.9 to 1.2 from front to back. rz is mirrored across X: ±0.35 on the outer spines
     * and ±0.116667 on the inner ones, a third of 0.35.
     */
    static final String[] PARENTS = {
            "",
            "corps", "corps", "corps", "corps", "corps", "corps", "corps", "corps",
            "corps", "corps", "corps", "corps", "corps", "corps", "corps", "corps",  // 16 piq tous → corps
            "corps",  // tete
            "tete",   // oeil_d_x
            "tete",   // oreille_d
            "corps",  // patte_avd
            "corps",  // patte_ard
            "tete",   // oeil_g_x
            "tete",   // oreille_g
            "corps",  // patte_avg
            "corps"   // patte_arg
    };

    /**
     * Poses : {px, py, pz, rx, ry, rz}.
     * Épines en matrice 4×4, inclinées latéralement, rx croissant de l'avant vers l'arrière.
     */
    static final float[][] POSES = {
            {  0.0f, 20.0f,  0.0f, 0f,    0f, 0f },  // corps
            { -3.0f, -4.5f, -3.5f, 0.9f,  0f, 0.35f }, // piq0 (rangée Z=-3.5)
            { -1.0f, -5.5f, -3.5f, 0.9f,  0f, 0.116667f },
            {  1.0f, -5.5f, -3.5f, 0.9f,  0f, -0.116667f },
            {  3.0f, -4.5f, -3.5f, 0.9f,  0f, -0.35f },
            { -3.0f, -4.5f, -1.5f, 1.0f,  0f, 0.35f },  // piq4 (rangée Z=-1.5)
            { -1.0f, -5.5f, -1.5f, 1.0f,  0f, 0.116667f },
            {  1.0f, -5.5f, -1.5f, 1.0f,  0f, -0.116667f },
            {  3.0f, -4.5f, -1.5f, 1.0f,  0f, -0.35f },
            { -3.0f, -4.5f,  0.5f, 1.1f,  0f, 0.35f },  // piq8 (rangée Z=+0.5)
            { -1.0f, -5.5f,  0.5f, 1.1f,  0f, 0.116667f },
            {  1.0f, -5.5f,  0.5f, 1.1f,  0f, -0.116667f },
            {  3.0f, -4.5f,  0.5f, 1.1f,  0f, -0.35f },
            { -3.0f, -4.5f,  2.5f, 1.2f,  0f, 0.35f },  // piq12 (rangée Z=+2.5, arrière)
            { -1.0f, -5.5f,  2.5f, 1.2f,  0f, 0.116667f },
            {  1.0f, -5.5f,  2.5f, 1.2f,  0f, -0.116667f },
            {  3.0f, -4.5f,  2.5f, 1.2f,  0f, -0.35f },
            {  0.0f, -0.5f, -4.0f, 0f,    0f, 0f },   // tete
            {  2.05f, -1f, -2.0f, 0f,   0f, 0f },   // oeil_d_x
            {  1.6f, -2f, -1.0f, 0f,   0f, 0.4f },  // oreille_d
            {  2.0f,  2f, -2.5f, 0f,   0f, 0f },    // patte_avd
            {  2.0f,  2f,  2.5f, 0f,   0f, 0f },    // patte_ard
            { -2.05f, -1f, -2.0f, 0f,  0f, 0f },  // oeil_g_x
            { -1.6f, -2f, -1.0f, 0f,   0f, -0.4f }, // oreille_g
            { -2.0f,  2f, -2.5f, 0f,   0f, 0f },    // patte_avg
            { -2.0f,  2f,  2.5f, 0f,   0f, 0f }     // patte_arg
    };

    /**
     * Boîtes par part : {texOffU, texOffV, dx, dy, dz, sx, sy, sz, dilatation}.
     */
    static final float[][][] BOITES = {
            // corps — deux boîtes
            {
                    { 32f, 0f, -3f, -3f, -4f, 6f, 5f, 8f, 0f },
                    { 0f,  0f, -3.5f, -4.5f, -4.5f, 7f, 4f, 9f, 0f }
            },
            // piq0
            { { 36f, 13f, -0.5f, -3f, -0.5f, 1f, 3f, 1f, 0f } },
            // piq1
            { { 40f, 13f, -0.5f, -3f, -0.5f, 1f, 3f, 1f, 0f } },
            // piq2
            { { 44f, 13f, -0.5f, -3f, -0.5f, 1f, 3f, 1f, 0f } },
            // piq3
            { { 48f, 13f, -0.5f, -3f, -0.5f, 1f, 3f, 1f, 0f } },
            // piq4
            { { 52f, 13f, -0.5f, -3f, -0.5f, 1f, 3f, 1f, 0f } },
            // piq5
            { { 56f, 13f, -0.5f, -3f, -0.5f, 1f, 3f, 1f, 0f } },
            // piq6
            { { 60f, 13f, -0.5f, -3f, -0.5f, 1f, 3f, 1f, 0f } },
            // piq7
            { { 0f, 20f, -0.5f, -3f, -0.5f, 1f, 3f, 1f, 0f } },
            // piq8
            { { 4f, 20f, -0.5f, -3f, -0.5f, 1f, 3f, 1f, 0f } },
            // piq9
            { { 8f, 20f, -0.5f, -3f, -0.5f, 1f, 3f, 1f, 0f } },
            // piq10
            { { 12f, 20f, -0.5f, -3f, -0.5f, 1f, 3f, 1f, 0f } },
            // piq11
            { { 16f, 20f, -0.5f, -3f, -0.5f, 1f, 3f, 1f, 0f } },
            // piq12
            { { 20f, 20f, -0.5f, -3f, -0.5f, 1f, 3f, 1f, 0f } },
            // piq13
            { { 24f, 20f, -0.5f, -3f, -0.5f, 1f, 3f, 1f, 0f } },
            // piq14
            { { 28f, 20f, -0.5f, -3f, -0.5f, 1f, 3f, 1f, 0f } },
            // piq15
            { { 32f, 20f, -0.5f, -3f, -0.5f, 1f, 3f, 1f, 0f } },
            // tete — quatre boîtes
            {
                    { 0f,  13f, -2f, -2f, -3f,  4f, 4f, 3f, 0f },
                    { 28f, 13f, -1f, -0.5f, -5f,  2f, 2f, 2f, 0f },
                    { 0f,  24f, -0.5f, -0.2f, -5.4f,  1f, 1f, 0.0f, 0f },
                    { 14f, 13f, -2.5f, -3f, -1f,  5f, 2f, 2f, 0f }
            },
            // oeil_d_x
            { { 60f, 20f, -0.1f, 0f, -0.5f,  0f, 1f, 1f, 0f } },
            // oreille_d
            { { 52f, 20f, -0.5f, -1f, 0f,  1f, 1f, 1f, 0f } },
            // patte_avd
            { { 36f, 20f, -0.5f, 0f, -0.5f,  1f, 2f, 1f, 0f } },
            // patte_ard
            { { 40f, 20f, -0.5f, 0f, -0.5f,  1f, 2f, 1f, 0f } },
            // oeil_g_x
            { { 62f, 20f, -0.1f, 0f, -0.5f,  0f, 1f, 1f, 0f } },
            // oreille_g
            { { 56f, 20f, -0.5f, -1f, 0f,  1f, 1f, 1f, 0f } },
            // patte_avg
            { { 44f, 20f, -0.5f, 0f, -0.5f,  1f, 2f, 1f, 0f } },
            // patte_arg
            { { 48f, 20f, -0.5f, 0f, -0.5f,  1f, 2f, 1f, 0f } }
    };

    /**
     * Constants only; never instantiated. The arrays are shared, and final does not stop element
     * writes, so readers must not modify them. The third tete box has sz 0 and is a flat face, as
     * are the eye boxes, which have sx 0.
     */
    private GeometriePiqueGivre() {}
}
