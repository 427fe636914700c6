package com.fentetia.hole.faune.s8.client;

/** Géométrie PURE chouette des neiges. Ailes et aigrettes petites. */
final class GeometrieChouetteNeiges {
    /**
     * Only static tables live here. The private constructor keeps the class from being
     * instantiated.
     */
    private GeometrieChouetteNeiges() {}

    static final int TEX_L = 64;
    static final int TEX_H = 64;

    /**
     * NOMS, PARENTS, POSES and BOITES are parallel arrays indexed by bone, so all four must keep
     * 12 entries in this order.
     */
    static final String[] NOMS = {
        /* 0  */ "corps",
        /* 1  */ "tete",
        /* 2  */ "oeil_d_x",
        /* 3  */ "aigrette_d",
        /* 4  */ "aile_d",
        /* 5  */ "patte_d",
        /* 6  */ "oeil_g_x",
        /* 7  */ "aigrette_g",
        /* 8  */ "aile_g",
        /* 9  */ "patte_g",
        /* 10 */ "bec",
        /* 11 */ "queue"
    };

    /**
     * Each entry is a name from NOMS, and the empty string marks the single root. Every parent
     * sits at a lower index than its children.
     */
    static final String[] PARENTS = {
        "",       // 0  corps — racine
        "corps",  // 1  tête → corps
        "tete",   // 2  oeil_d_x → tête
        "tete",   // 3  aigrette_d → tête
        "corps",  // 4  aile_d → corps
        "corps",  // 5  patte_d → corps
        "tete",   // 6  oeil_g_x → tête
        "tete",   // 7  aigrette_g → tête
        "corps",  // 8  aile_g → corps
        "corps",  // 9  patte_g → corps
        "tete",   // 10 bec → tête
        "corps"   // 11 queue → corps
    };

    /**
     * Each row is a pivot x, y, z relative to the parent bone, then three rotation values. A _g
     * bone negates x and the third value of its _d twin. Both feet end at y 22 + 0 + 2 = 24 px.
     */
    static final float[][] POSES = {
        /* 0  */ { 0.0f,  22.0f,   0.0f,   0.0f,  0.0f,  0.0f },
        /* 1  */ { 0.0f,  -8.0f,   0.0f,   0.0f,  0.0f,  0.0f },
        /* 2  */ { 1.3f,  -2.5f,  -3.6f,   0.0f,  0.0f,  0.0f },
        /* 3  */ { 2.2f,  -5.0f,  -1.0f,   0.0f,  0.0f,  0.35f },
        /* 4  */ { 3.0f,  -7.5f,   0.0f,   0.0f,  0.0f,  0.0f },
        /* 5  */ { 1.4f,   0.0f,   0.0f,   0.0f,  0.0f,  0.0f },
        /* 6  */ {-1.3f,  -2.5f,  -3.6f,   0.0f,  0.0f,  0.0f },
        /* 7  */ {-2.2f,  -5.0f,  -1.0f,   0.0f,  0.0f, -0.35f },
        /* 8  */ {-3.0f,  -7.5f,   0.0f,   0.0f,  0.0f,  0.0f },
        /* 9  */ {-1.4f,   0.0f,   0.0f,   0.0f,  0.0f,  0.0f },
        /* 10 */ {  0.0f, -1.8f,  -3.5f,   0.0f,  0.0f,  0.0f },
        /* 11 */ {  0.0f, -1.0f,   2.5f,   0.5f,  0.0f,  0.0f }
    };

    /** boxes[i] = tableau de cubes {u,v,dx,dy,dz,wd,ht,dp,inflate}. */
    static final float[][][] BOITES = {
        // 0 corps — trapu
        { {  0, 0,  -3.0f, -8.0f, -2.5f,  6, 8, 5, 0 },
          { 24,13,  -2.5f, -7.0f, -3.0f,  5, 6, 1, 0 } },
        // 1 tête
        { {  0,13,  -3.0f, -5.0f, -3.0f,  6, 5, 6, 0 },
          { 50,13,  -2.5f, -3.5f, -3.5f,  5, 3, 1, 0 } },  // disque facial
        // 2 oeil_d_x
        { { 12,24,  -0.8f, -0.8f, -0.5f,  2,2,1, 0 } },
        // 3 aigrette_d — petites plumes en aigrette
        { { 24,24,  -0.5f, -2.0f, -0.5f,  1,2,1, 0 } },
        // 4 aile_d — petite aile repliée
        { { 22, 0,   0.0f,  0.0f, -2.0f,  1, 8, 5, 0 } },
        // 5 patte_d — courte
        { {  0,24,  -0.5f,  0.0f, -1.0f,  1,2,2, 0 } },
        // 6 oeil_g_x
        { { 18,24,  -0.8f, -0.8f, -0.5f,  2,2,1, 0 } },
        // 7 aigrette_g
        { { 28,24,  -0.5f, -2.0f, -0.5f,  1,2,1, 0 } },
        // 8 aile_g
        { { 34, 0,  -1.0f,  0.0f, -2.0f,  1, 8, 5, 0 } },
        // 9 patte_g
        { {  6,24,  -0.5f,  0.0f, -1.0f,  1,2,2, 0 } },
        // 10 bec — petit
        { { 32,24,  -0.5f, -0.5f, -1.0f,  1,2,1, 0 } },
        // 11 queue
        { { 36,13,  -2.0f,  0.0f,  0.0f,  4,1,3, 0 } }
    };
}
