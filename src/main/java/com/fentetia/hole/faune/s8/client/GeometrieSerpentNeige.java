package com.fentetia.hole.faune.s8.client;

/**
 * Données déclaratives du Serpent de neige : hiérarchie, boîtes de la
 * texture 256×128 et pose de repos.
 */
final class GeometrieSerpentNeige {

    /**
     * Only holds static tables; the private constructor keeps it from being instantiated.
     */
    private GeometrieSerpentNeige() {}

    /**
     * Size of the texture sheet in pixels. Every texX and texY in BOITES points into this 256×128
     * sheet, so changing the sheet size moves where the boxes read from.
     */
    static final int TEX_L = 256;
    static final int TEX_H = 128;

    /** Noms des parties, dans l'ordre des tableaux suivants. */
    static final String[] NOMS = {
        "corps", "tete", "machoire", "oeil_d_x", "croc_d_x", "corne_d0_x",
        "corne_d1_x", "corne_d2_x", "oeil_g_x", "croc_g_x", "corne_g0_x",
        "corne_g1_x", "corne_g2_x", "dard0_x", "dard1_x", "dard2_x"
    };

    /**
     * Parent of the entry at the same index in NOMS, with "" marking the root corps. NOMS,
     * PARENTS, POSES and BOITES are parallel and all 16 long. Every parent is named earlier in
     * NOMS than its children. dard2_x hangs from corps, unlike dard0_x and dard1_x, so it does not
     * follow the head's pose.
     */
    static final String[] PARENTS = {
        "", "corps", "tete", "tete", "tete", "tete", "tete", "tete", "tete",
        "tete", "tete", "tete", "tete", "tete", "tete", "corps"
    };

    /** Pose de repos {posX, posY, posZ, rotX, rotY, rotZ}. */
    static final float[][] POSES = {
        // corps
        {0, 15, 0, 0, 0, 0},
        // tete
        {0, -1, -4, 0, 0, 0},
        // machoire
        {0, 3, -6, 0, 0, 0},
        // oeil d
        {7.5F, -4, -13, 0, 0, 0},
        // croc d
        {4, 3, -19, .15F, 0, 0},
        // cornes d
        {8.5F, -5, -12, -.6F, 0, .7F},
        {8.5F, -5, -6, -.6F, 0, .85F},
        {8.5F, -5, 0, -.6F, 0, 1},
        // côté g (symétrie X)
        {-7.5F, -4, -13, 0, 0, 0},
        {-4, 3, -19, .15F, 0, 0},
        {-8.5F, -5, -12, -.6F, 0, -.7F},
        {-8.5F, -5, -6, -.6F, 0, -.85F},
        {-8.5F, -5, 0, -.6F, 0, -1},
        // dards du dos
        {0, -6, -10, -.5F, 0, 0},
        {0, -6, -4, -.5F, 0, 0},
        {0, -8, 2, -.5F, 0, 0}
    };

    /**
     * Boîtes de la texture, {texX, texY, offX, offY, offZ, sizeX, sizeY,
     * sizeZ, deformation} par entrée, regroupées par partie.
     */
    static final float[][][] BOITES = {
        // corps
        {{0, 0, -9, -8, -4, 18, 16, 12, 0},
        {0, 28, -7, 6, -3, 14, 3, 10, 0}},
        // tete
        {{60, 0, -10, -6, -16, 20, 9, 16, 0},
        {196, 0, -8, -7, -14, 16, 2, 12, .2F},
        {106, 28, -6, -4, -21, 12, 6, 5, 0},
        {48, 28, -11, -3, -8, 22, 5, 7, .3F}},
        // machoire
        {{132, 0, -9, 0, -14, 18, 4, 14, 0},
        {208, 28, -5, 0, -19, 10, 3, 5, 0}},
        // oeil d
        {{8, 41, -1.5F, 0, -1.5F, 3, 2, 3, .1F}},
        // croc d
        {{176, 28, -.8F, 0, -.8F, 2, 7, 2, 0},
        {32, 41, -.5F, 6.5F, -.5F, 1, 2, 1, 0}},
        // cornes d
        {{184, 28, -1, -7, -1, 2, 7, 2, 0}},
        {{140, 28, -1, -9, -1, 2, 9, 2, 0}},
        {{248, 28, -1, -6, -1, 2, 6, 2, 0}},
        // oeil g
        {{20, 41, -1.5F, 0, -1.5F, 3, 2, 3, .1F}},
        // croc g
        {{192, 28, -.8F, 0, -.8F, 2, 7, 2, 0},
        {36, 41, -.5F, 6.5F, -.5F, 1, 2, 1, 0}},
        // cornes g
        {{200, 28, -1, -7, -1, 2, 7, 2, 0}},
        {{148, 28, -1, -9, -1, 2, 9, 2, 0}},
        {{0, 41, -1, -6, -1, 2, 6, 2, 0}},
        // 3 dards du dos
        {{238, 28, -1, -5, -1.5F, 2, 5, 3, 0}},
        {{166, 28, -1, -6, -1.5F, 2, 6, 3, 0}},
        {{156, 28, -1, -7, -1.5F, 2, 7, 3, 0}}
    };
}
