package com.fentetia.hole.faune.s4.client;

// =====================================================================
//  GeometrieGriffaile — corps, tête à mâchoire et oreilles,
//  2 ailes à 3 segments, 2 pattes à serres, queue.
//  Texture atlas 128×128.
// =====================================================================
final class GeometrieGriffaile
{
    /**
     * Holds only constant tables; never instantiated.
     */
    private GeometrieGriffaile() {}

    /**
     * Pixel size of the atlas indexed by the u and v of BOITES.
     */
    static final int TEX_L = 128, TEX_H = 128;

    /**
     * Index i names the same part in PARENTS, POSES and BOITES, so the four arrays must stay at 16
     * entries in the same order.
     */
    static final String[] NOMS = {
        "corps",
        "tete", "machoire",
        "oreille_d", "oreille_g",
        "aile1_d", "aile2_d", "aile3_d",
        "cuisse_d", "serre_d",
        "aile1_g", "aile2_g", "aile3_g",
        "cuisse_g", "serre_g",
        "queue"
    };

    /**
     * Parent of each part by exact name from NOMS; the empty string marks corps as the sole root,
     * and every parent precedes its children. Wing segments chain end to end: aile2 is offset 7,
     * the width of the aile1 boxes, and aile3 is offset 9, the width of aile2. On the left the
     * offsets are negative and the boxes start at -7, -9 and -11, so that wing grows toward -x.
     * Each serre is offset 4 in y, the height of its cuisse box, so it hangs from the far end of
     * the cuisse. The zero-height boxes in the wings and tail are flat planes.
     */
    static final String[] PARENTS = {
        "",
        "corps", "tete",
        "tete", "tete",
        "corps", "aile1_d", "aile2_d",
        "corps", "cuisse_d",
        "corps", "aile1_g", "aile2_g",
        "corps", "cuisse_g",
        "corps",
    };

    // Chaque pose : { x, y, z, rotX, rotY, rotZ } relatifs au parent.
    static final float[][] POSES = {
        /*0 corps*/      {  0, 14.0f, 0,       0,0,0 },
        /*1 tete*/       {  0, -1.0f, -4.5f,   0,0,0 },
        /*2 machoire*/   {  0,  2.5f, -2.0f,   0,0,0 },
        /*3 oreille_d*/  {  1.6f,  -2.5f, -1.5f,   -0.15f, 0, 0.3f },
        /*4 oreille_g*/  { -1.6f,  -2.5f, -1.5f,   -0.15f, 0, -0.3f },
        // Aile droite : 3 segments (os + 2 phalanges).
        /*5 aile1_d*/    {  3.0f,   -1.5f, -2.5f,   0,0,0 },
        /*6 aile2_d*/    {  7,     0,     0,       0,0,0 },
        /*7 aile3_d*/    {  9,     0,     0,       0,0,0 },
        /*8 cuisse_d*/   {  2,     2.5f, 3.0f,   0.4f,0,0 },
        /*9 serre_d*/    {  0,     4,     0,       0,0,0 },
        // Aile gauche (miroir).
        /*10 aile1_g*/   { -3.0f,   -1.5f, -2.5f,   0,0,0 },
        /*11 aile2_g*/   { -7,     0,     0,       0,0,0 },
        /*12 aile3_g*/   { -9,     0,     0,       0,0,0 },
        /*13 cuisse_g*/  { -2,     2.5f, 3.0f,   0.4f,0,0 },
        /*14 serre_g*/   {  0,     4,     0,       0,0,0 },
        /*15 queue*/     {  0,     2.0f, 4.0f,   0.5f,0,0 },
    };

    // Chaque boîte : { u, v, x, y, z, largeur, hauteur, profondeur, gonflement }.
    static final float[][][] BOITES = {
        // [0] corps : torse + croupe.
        {
            {  0,   0,  -3,    -3,-4,      6, 6, 8, 0.0f},   // thorax
            { 50,  24, -3.5f,  -3.5f,-4.5f,   7, 4, 4, 0.0f},   // croupe
        },
        // [1] tete : crâne + cou + bec + deux petites boîtes sous le bec.
        {
            { 32,  24, -2.5f,  -2.5f,-4,    5, 5, 4, 0.0f},   // crâne
            { 0,   33, -1.5f,  -0.5f,-6,    3, 3, 2, 0.0f},   // cou
            { 72, 38, -1,       -1.5f,-6.5f,  2, 1, 1, 0.0f},   // bec
            { 46, 33, -1.2f,    2.5f, -5.8f,  1, 2, 1, 0.0f},
            { 50, 33,  0.2f,    2.5f, -5.8f,  1, 2, 1, 0.0f},
        },
        // [2] machoire
        {
            { 110, 24, -1.5f,  0,  -3.8f,    3, 1, 4, 0.0f},
        },
        // [3] oreille_d
        {
            { 72,  24, -1.5f, -6,  0,    3, 6, 1, 0.0f},
        },
        // [4] oreille_g
        {
            { 80,  24, -1.5f, -6,  0,    3, 6, 1, 0.0f},
        },
        // [5] aile1_d : os + membrane, s'étend vers +x.
        {
            { 84, 14, 0,  0, -0.5f,    7, 0, 9, 0.0f},   // os
            { 40, 38, 0, -0.5f, -1.0f,    7, 1, 1, 0.0f},
        },
        // [6] aile2_d : phalange 2.
        {
            { 28,  0,  0,  0, -0.5f,    9, 0, 11, 0.0f },   // membrane
            { 0,  38,  0, -0.5f, -1.0f,  9, 1, 1, 0.0f },   // phalange
            { 18, 33,  8, -1.5f, -2.5f,  1, 2, 2, 0.0f },   // griffe
        },
        // [7] aile3_d : phalange 3 (extrémité).
        {
            { 0,  14,  0,  0, -0.5f,    11, 0, 10, 0.0f },
            { 78, 33,  0, -0.5f, -1.0f,   11, 1, 1, 0.0f },
        },
        // [8] cuisse_d
        {
            { 10, 33, -0.5f,  0, -0.5f,    1, 4, 1, 0.0f },
        },
        // [9] serre_d : talon + 3 pointes.
        {
            { 30, 33, -1,  0,  -1.5f,    2, 1, 2, 0.0f },   // talon
            { 54, 33, -1,  1,  -1.5f,    1, 2, 1, 0.0f },   // pointe 1
            { 58, 33, 0,   1,  -1.5f,    1, 2, 1, 0.0f },   // pointe 2
            { 62, 33, -0.5f,1,  0,       1, 2, 1, 0.0f },   // pointe 3
        },
        // [10] aile1_g (miroir, s'étend vers -x)
        {
            { 0, 24, -7, 0, -0.5f,    7, 0, 9, 0.0f },
            { 56, 38, -7, -0.5f, -1.0f,   7, 1, 1, 0.0f },
        },
        // [11] aile2_g (miroir)
        {
            { 68,  0, -9, 0, -0.5f,   9, 0, 11, 0.0f },
            { 20, 38, -9, -0.5f, -1.0f, 9, 1, 1, 0.0f },
            { 24, 33, -9, -1.5f, -2.5f,  1, 2, 2, 0.0f },
        },
        // [12] aile3_g (miroir)
        {
            { 42,  14, -11, 0, -0.5f,  11, 0, 10, 0.0f },
            { 102, 33, -11, -0.5f, -1.0f, 11, 1, 1, 0.0f },
        },
        // [13] cuisse_g
        {
            { 14, 33, -0.5f, 0, -0.5f,    1, 4, 1, 0.0f },
        },
        // [14] serre_g
        {
            { 38, 33, -1,  0,  -1.5f,    2, 1, 2, 0.0f },
            { 66, 33, -1,  1,  -1.5f,    1, 2, 1, 0.0f },
            { 70, 33, 0,   1,  -1.5f,    1, 2, 1, 0.0f },
            { 74, 33, -0.5f,1,  0,       1, 2, 1, 0.0f },
        },
        // [15] queue : plan unique.
        {
            { 88, 24, -3,  0,  0,            6, 0, 5, 0.0f },
        },
    };
}
