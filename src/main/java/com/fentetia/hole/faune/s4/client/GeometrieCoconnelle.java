package com.fentetia.hole.faune.s4.client;

// =====================================================================
//  GeometrieCoconnelle — corps + élytres + tête à antennes et
//  mandibules + 3 paires de pattes + 2 cocons de part et d'autre
//  du corps.
//  Texture atlas 128×128.
// =====================================================================
final class GeometrieCoconnelle
{
    /**
     * Holds only constant tables; never instantiated.
     */
    private GeometrieCoconnelle() {}

    /**
     * Pixel size of the atlas that the u and v of every box in BOITES index into, so a box's
     * texture area must fit within 128 on both axes.
     */
    static final int TEX_L = 128, TEX_H = 128;

    /**
     * Part names in the index order shared by PARENTS, POSES and BOITES: entry i of each describes
     * the same part, so all four must keep 22 entries in the same order. Inserting or removing a
     * part means editing all four at the same position.
     */
    static final String[] NOMS = {
        "corps",
        "elytre_d",
        "elytre_g",
        "tete",
        "antenne_d",
        "mandibule_d",
        "antenne_g",
        "mandibule_g",
        "cuisse0_d", "pied0_d",
        "cuisse0_g", "pied0_g",
        "cuisse1_d", "pied1_d",
        "cuisse1_g", "pied1_g",
        "cuisse2_d", "pied2_d",
        "cuisse2_g", "pied2_g",
        "cocon_d",
        "cocon_g",
    };

    /**
     * Each part's parent, matched exactly against NOMS; the empty string marks corps as the only
     * root, and every parent sits at a lower index than its children. Legs chain corps, then
     * cuisse, then pied. Each pied is offset 4 along x, the length of its 4-wide cuisse box, so it
     * starts at the cuisse tip; left cuisses use box x = -4 and the left pieds use pose x = -4 to
     * run toward -x. Left parts mirror the right by negating x, rotY and rotZ, e.g. cuisse0_d rotY
     * -0.3, rotZ 0.35 against cuisse0_g 0.3, -0.35.
     */
    static final String[] PARENTS = {
        "",
        "corps", "corps",
        "corps",
        "tete", "tete", "tete", "tete",
        "corps", "cuisse0_d", "corps", "cuisse0_g",
        "corps", "cuisse1_d", "corps", "cuisse1_g",
        "corps", "cuisse2_d", "corps", "cuisse2_g",
        "corps", "corps",
    };

    // Chaque pose : { x, y, z, rotX, rotY, rotZ } relatifs au parent.
    static final float[][] POSES = {
        /*0 corps*/  { 0,  20.5f, 0.5f,  0,0,0 },
        /*1 elytre_d*/{ 0, -3.0f, -4.5f,   0,0,0 },
        /*2 elytre_g*/{ 0, -3.0f, -4.5f,   0,0,0 },
        /*3 tete*/   { 0, -1.5f, -6.5f,   0,0,0 },
        /*4 antenne_d*/{ 1.2f, -1.2f, -2.8f,   -0.5f, -0.5f, 0 },
        /*5 mandibule_d*/{ 1.0f, 1.0f, -2.8f,   0, 0.3f, 0 },
        /*6 antenne_g*/{ -1.2f, -1.2f, -2.8f,   -0.5f, 0.5f, 0 },
        /*7 mandibule_g*/{ -1.0f, 1.0f, -2.8f,   0, -0.3f, 0 },
        // pattes : une cuisse sur le corps, puis un pied sur la cuisse
        /*8 cuisse0_d*/{ 3.5f, 0.5f, -3.0f,   0, -0.3f, 0.35f },
        /*9 pied0_d*/{ 4.0f, 0,   0,         0,  0,   0.9f },
        /*10 cuisse0_g*/{ -3.5f, 0.5f, -3.0f,   0, 0.3f, -0.35f },
        /*11 pied0_g*/{ -4.0f, 0,   0,         0,  0,   -0.9f },
        /*12 cuisse1_d*/{ 3.5f, 0.5f,  0.0f,   0, 0,   0.35f },
        /*13 pied1_d*/{ 4.0f, 0,   0,         0,  0,   0.9f },
        /*14 cuisse1_g*/{ -3.5f, 0.5f,  0.0f,   0, -0.0f,  -0.35f },
        /*15 pied1_g*/{ -4.0f, 0,   0,         0,  0,   -0.9f },
        /*16 cuisse2_d*/{ 3.5f, 0.5f,  3.0f,   0, 0.3f,  0.35f },
        /*17 pied2_d*/{ 4.0f, 0,   0,         0,  0,   0.9f },
        /*18 cuisse2_g*/{ -3.5f, 0.5f,  3.0f,   0, -0.3f, -0.35f },
        /*19 pied2_g*/{ -4.0f, 0,   0,         0,  0,   -0.9f },
        // cocons : à droite et à gauche du corps
        /*20 cocon_d*/{  6.0f, 3.0f, 0.0f,   0, 0, 0 },
        /*21 cocon_g*/{ -6.0f, 3.0f, 0.0f,   0, 0, 0 },
    };

    // Chaque boîte : { u, v, x, y, z, largeur, hauteur, profondeur, gonflement }.
    static final float[][][] BOITES = {
        // [0] corps
        {
            {84, 0, -4,    -3, -4.5f,    8, 4, 9, 0},
            {92, 37, -3,  -4, -6.5f,     6, 3, 3, 0},
        },
        // [1] elytre_d
        {
            {68, 24, 0,    -2.5f, 0,    5, 3, 9, 0},
            {0,  37, 0,    -3.5f, 1,    4, 1, 7, 0},
        },
        // [2] elytre_g
        {
            {96, 24, -5,    -2.5f, 0,    5, 3, 9, 0},
            {22, 37, -4,    -3.5f, 1,    4, 1, 7, 0},
        },
        // [3] tete
        {
            {110, 37, -2, -1.5f, -3,    4, 3, 3, 0},
        },
        // [4] antenne_d
        {
            {0,  45, -0.5f,  -0.5f, -4,    1, 1, 4, 0.0f},
        },
        // [5] mandibule_d
        {
            {20, 45, -0.5f,  -0.5f, -2,    1, 1, 2, 0.0f},
        },
        // [6] antenne_g
        {
            {10, 45, -0.5f,  -0.5f, -4,    1, 1, 4, 0.0f},
        },
        // [7] mandibule_g
        {
            {26, 45, -0.5f,  -0.5f, -2,    1, 1, 2, 0.0f},
        },
        // [8] cuisse0_d
        { { 32, 45, 0, -0.5f, -0.5f,    4, 1, 1, 0.0f } },
        // [9] pied0_d
        { { 92, 45, 0, -0.5f, -0.5f,    2, 1, 1, 0.0f } },
        // [10] cuisse0_g
        { { 42, 45, -4, -0.5f, -0.5f,    4, 1, 1, 0.0f } },
        // [11] pied0_g
        { { 98, 45, -2, -0.5f, -0.5f,    2, 1, 1, 0.0f } },
        // [12] cuisse1_d
        { { 52, 45, 0, -0.5f, -0.5f,    4, 1, 1, 0.0f } },
        // [13] pied1_d
        { { 104, 45, 0, -0.5f, -0.5f,    2, 1, 1, 0.0f } },
        // [14] cuisse1_g
        { { 62, 45, -4, -0.5f, -0.5f,    4, 1, 1, 0.0f } },
        // [15] pied1_g
        { { 110, 45, -2, -0.5f, -0.5f,    2, 1, 1, 0.0f } },
        // [16] cuisse2_d
        { { 72, 45, 0, -0.5f, -0.5f,    4, 1, 1, 0.0f } },
        // [17] pied2_d
        { { 116, 45, 0, -0.5f, -0.5f,    2, 1, 1, 0.0f } },
        // [18] cuisse2_g
        { { 82, 45, -4, -0.5f, -0.5f,    4, 1, 1, 0.0f } },
        // [19] pied2_g
        { { 122, 45, -2, -0.5f, -0.5f,    2, 1, 1, 0.0f } },
        // [20] cocon_d : coque + dessus + faces avant et arrière.
        {
            {  0,  0, -6,    -9,  -8,       6, 9, 15, 0.0f},
            {  0, 24, -6,    -10, -6.5f,    5, 1, 12, 0.0f},
            { 44, 37, -5,    -8,  -9,       5, 7, 1,  0.0f},
            { 56, 37, -5,    -8,   7,       5, 7, 1,  0.0f},
        },
        // [21] cocon_g : miroir.
        {
            { 42,  0,  0,    -9,  -8,       6, 9, 15, 0.0f},
            { 34, 24,  1,    -10, -6.5f,    5, 1, 12, 0.0f},
            { 68, 37,  0,    -8,  -9,       5, 7, 1,  0.0f},
            { 80, 37,  0,    -8,   7,       5, 7, 1,  0.0f},
        },
    };
}
