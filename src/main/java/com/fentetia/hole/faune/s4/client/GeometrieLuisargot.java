package com.fentetia.hole.faune.s4.client;

// =====================================================================
//  GeometrieLuisargot — squelette 9 parties : corps, avant, tête
//  à yeux et palpes, arrière, queue.
//  Texture atlas 128×128.
// =====================================================================
final class GeometrieLuisargot
{
    /**
     * Holds only constant tables; never instantiated.
     */
    private GeometrieLuisargot() {}

    /**
     * Pixel size of the atlas indexed by the u and v of BOITES.
     */
    static final int TEX_L = 128, TEX_H = 128;

    /**
     * Index i names the same part in PARENTS, POSES and BOITES; all four keep 9 entries in this
     * order.
     */
    static final String[] NOMS = {
        "corps", "avant", "tete",
        "oeil_d", "palpe_d",
        "oeil_g", "palpe_g",
        "arriere", "queue",
    };

    /**
     * Exact names from NOMS; the empty string marks corps as the root. The body chains along z:
     * avant's boxes span z -4 to 0 and tete sits at its front edge, z -4. Arriere's boxes span z 0
     * to 4, and queue sits at z 4, at its end.
     */
    static final String[] PARENTS = {
        "", "corps", "avant",
        "tete", "tete",
        "tete", "tete",
        "corps", "arriere",
    };

    // Chaque pose : { x, y, z, rotX, rotY, rotZ } relatifs au parent.
    // Corps à y=24 : posé au niveau du sol.
    static final float[][] POSES = {
        /*0 corps*/   { 0, 24, 0,   0,0,0 },
        /*1 avant*/   { 0, 0,  -3,  0,0,0 },
        /*2 tete*/    { 0, -2, -4,  0,0,0 },
        /*3 oeil_d*/  { 1.2f, -1.5f, -1, -0.3f, 0, 0.25f },
        /*4 palpe_d*/ { 1.3f, 0.8f, -1.8f, -0.15f, -0.35f, 0 },
        /*5 oeil_g*/  { -1.2f, -1.5f, -1, -0.3f, 0, -0.25f },
        /*6 palpe_g*/ { -1.3f, 0.8f, -1.8f, -0.15f, 0.35f, 0 },
        /*7 arriere*/ { 0, 0,  3,   0,0,0 },
        /*8 queue*/   { 0, 0,  4,   0,0,0 },
    };

    // Chaque boîte : { u, v, x, y, z, largeur, hauteur, profondeur, gonflement }.
    static final float[][][] BOITES = {
        // [0] corps : 3 blocs superposés.
        {
            {28, 0, -3,   -4, -3,      6, 4, 6, 0},
            {0,  0, -3.5f,-6, -3.5f,   7, 3, 7, 0},
            {70, 0, -3.5f,-1, -3,      7, 1, 6, 0},
        },
        // [1] avant : vers -z
        {
            {52, 0, -2.5f,-4, -4,    5, 4, 4, 0},
            {0,  10,-3,   -1, -4,    6, 1, 4, 0},   // ventre
        },
        // [2] tete
        {
            {40, 10, -2,  -1.5f, -2,  4, 3, 2, 0},
        },
        // [3] oeil_d : tige + globe
        {
            {64, 10, -0.5f, -4, -0.5f,    1, 4, 1, 0.0f},   // tige
            {86, 10, -1,    -5.5f, -1,    2, 2, 2, 0.0f},   // globe
        },
        // [4] palpe_d
        {
            {102, 10, -0.5f,-0.5f, -2,    1, 1, 2, 0},
        },
        // [5] oeil_g
        {
            {68, 10, -0.5f, -4, -0.5f,    1, 4, 1, 0.0f},
            {94, 10, -1,    -5.5f, -1,    2, 2, 2, 0.0f},
        },
        // [6] palpe_g
        {
            {108, 10, -0.5f,-0.5f, -2,    1, 1, 2, 0},
        },
        // [7] arriere : 2 blocs
        {
            {96, 0, -2.5f,-3, 0,    5, 3, 4, 0},
            {20, 10, -3,  -1, 0,    6, 1, 4, 0},
        },
        // [8] queue
        {
            {52, 10, -1.5f, -2, 0,    3, 2, 3, 0},
            {72, 10, -2,    -1, 0,    4, 1, 3, 0},
        },
    };
}
