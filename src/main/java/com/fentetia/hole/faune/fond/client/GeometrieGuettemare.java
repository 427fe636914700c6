package com.fentetia.hole.faune.fond.client;

/**
 * Géométrie de la guettemare : nom, parent, pose et boîtes de chaque partie, aux mêmes indices
 * dans chaque tableau.
 */
final class GeometrieGuettemare {
    /**
     * Tables only, never instantiated.
     */
    private GeometrieGuettemare() {}

    /**
     * Texture size in pixels. Each box unfolds to 2×(L+P) by P+H pixels from (texU, texV), and
     * that rectangle must stay inside 128×64. The tête box {66, 0, …, 14, 4, 9} covers u 66–111
     * and v 0–12. The corps box at (0, 0) with 12×6×13 fills u 0–49 and v 0–18, so the next row
     * starts at v 19.
     */
    static final int TEX_L = 128;
    static final int TEX_H = 64;

    // 18 parties : corps, tête, mâchoire, leurre et son bout, deux branchies, quatre bras
    // avec leurs avant-bras, queue en trois segments.
    static final String[] NOMS = {
            "corps", "tete", "machoire", "leurre", "leurre_bout",
            "branchies_d", "branchies_g",
            "bras_av_d", "avant_av_d", "bras_ar_d", "avant_ar_d",
            "bras_av_g", "avant_av_g", "bras_ar_g", "avant_ar_g",
            "queue", "queue_2", "queue_3"
    };
    /**
     * Same order and length as NOMS (18 entries), and "" marks the root. Every parent sits earlier
     * in NOMS than its child, so building parts in index order always finds the parent ready.
     * Pivots are relative to the parent, and only corps is placed outright, at y 19. Left parts
     * mirror the right ones with x, rotY and rotZ negated, and the left arm boxes are shifted to
     * ox −4, so edit both sides together. A child pivot sits at the tip of its parent's box:
     * leurre spans y −6 to 0, so leurre_bout pivots at y −6.
     */
    static final String[] PARENTS = {
            "", "corps", "tete", "tete", "leurre",
            "tete", "tete",
            "corps", "bras_av_d", "corps", "bras_ar_d",
            "corps", "bras_av_g", "corps", "bras_ar_g",
            "corps", "queue", "queue_2"
    };

    // {x, y, z, rotX, rotY, rotZ} du pivot de chaque partie
    static final float[][] POSES = {
            {0.0f, 19.0f, 0.0f, 0.0f, 0.0f, 0.0f},     // corps
            {0.0f, -0.5f, -6.0f, 0.0f, 0.0f, 0.0f},    // tete
            {0.0f, 0.5f, -1.0f, 0.0f, 0.0f, 0.0f},     // machoire
            {0.0f, -3.5f, -7.5f, 0.35f, 0.0f, 0.0f},   // leurre
            {0.0f, -6.0f, 0.0f, 1.35f, 0.0f, 0.0f},    // bout du leurre
            {7.0f, -1.5f, -2.5f, 0.0f, -0.55f, 0.0f},  // branchies droites
            {-7.0f, -1.5f, -2.5f, 0.0f, 0.55f, 0.0f},  // branchies gauches
            // bras et avant-bras
            {6.0f, 1.0f, -3.0f, 0.0f, 0.0f, 0.3f},     // bras av droit
            {3.5f, 0.0f, 0.0f, 0.0f, 0.0f, -0.3f},     // avant-bras av droit
            {6.0f, 1.0f, 4.0f, 0.0f, 0.0f, 0.3f},      // bras ar droit
            {3.5f, 0.0f, 0.0f, 0.0f, 0.0f, -0.3f},     // avant-bras ar droit
            {-6.0f, 1.0f, -3.0f, 0.0f, 0.0f, -0.3f},   // bras av gauche
            {-3.5f, 0.0f, 0.0f, 0.0f, 0.0f, 0.3f},     // avant-bras av gauche
            {-6.0f, 1.0f, 4.0f, 0.0f, 0.0f, -0.3f},    // bras ar gauche
            {-3.5f, 0.0f, 0.0f, 0.0f, 0.0f, 0.3f},     // avant-bras ar gauche
            // queue
            {0.0f, -0.5f, 7.0f, 0.0f, 0.0f, 0.0f},     // queue
            {0.0f, 0.0f, 6.5f, 0.0f, 0.0f, 0.0f},      // queue 2
            {0.0f, 0.0f, 5.5f, 0.0f, 0.0f, 0.0f}       // queue bout
    };

    // {texU, texV, ox, oy, oz, L, H, P, gonfle}
    static final float[][][] BOITES = {
            // corps et ses reliefs dorsaux
            {{0, 0, -6.0f, -3.0f, -6.0f, 12.0f, 6.0f, 13.0f, 0.0f},
             {80, 30, -1.5f, -5.0f, -4.5f, 3.0f, 2.0f, 3.0f, 0.0f},
             {92, 30, -1.5f, -5.0f, -0.5f, 3.0f, 2.0f, 3.0f, 0.0f},
             {116, 36, -1.0f, -4.5f, 3.5f, 2.0f, 2.0f, 2.0f, 0.0f}},
            // tête
            {{66, 0, -7.0f, -3.5f, -9.0f, 14.0f, 4.0f, 9.0f, 0.0f},
             {104, 30, -6.0f, -5.5f, -5.0f, 3.0f, 2.0f, 3.0f, 0.0f},   // œil droit
             {116, 30, 3.0f, -5.5f, -5.0f, 3.0f, 2.0f, 3.0f, 0.0f},    // œil gauche
             {24, 41, -6.5f, 0.5f, -8.6f, 1.0f, 2.0f, 1.0f, 0.0f},     // dents
             {28, 41, -3.5f, 0.5f, -8.6f, 1.0f, 2.0f, 1.0f, 0.0f},
             {32, 41, 2.5f, 0.5f, -8.6f, 1.0f, 2.0f, 1.0f, 0.0f},
             {36, 41, 5.5f, 0.5f, -8.6f, 1.0f, 2.0f, 1.0f, 0.0f},
             {40, 41, -6.6f, 0.5f, -6.0f, 1.0f, 1.0f, 1.0f, 0.0f},     // crochets
             {44, 41, 5.6f, 0.5f, -6.0f, 1.0f, 1.0f, 1.0f, 0.0f}},
            // mâchoire et ses dents
            {{30, 19, -6.5f, 0.0f, -8.0f, 13.0f, 2.0f, 8.0f, 0.0f},
             {48, 41, -5.0f, -1.0f, -7.6f, 1.0f, 1.0f, 1.0f, 0.0f},
             {52, 41, -1.5f, -1.0f, -7.6f, 1.0f, 1.0f, 1.0f, 0.0f},
             {56, 41, 0.5f, -1.0f, -7.6f, 1.0f, 1.0f, 1.0f, 0.0f},
             {60, 41, 4.0f, -1.0f, -7.6f, 1.0f, 1.0f, 1.0f, 0.0f}},
            // leurre : tige, puis tige + ampoule
            {{124, 19, -0.5f, -6.0f, -0.5f, 1.0f, 6.0f, 1.0f, 0.0f}},
            {{64, 36, -0.5f, -4.0f, -0.5f, 1.0f, 4.0f, 1.0f, 0.0f},
             {0, 41, -1.0f, -6.0f, -1.0f, 2.0f, 2.0f, 2.0f, 0.0f}},
            // branchies : trois filaments de chaque côté
            {{12, 36, -0.5f, -2.5f, 0.0f, 1.0f, 1.0f, 4.0f, 0.0f},
             {0, 30, -0.5f, -0.5f, 0.0f, 1.0f, 1.0f, 5.0f, 0.0f},
             {8, 41, -0.5f, 1.5f, 0.0f, 1.0f, 1.0f, 3.0f, 0.0f}},
            {{22, 36, -0.5f, -2.5f, 0.0f, 1.0f, 1.0f, 4.0f, 0.0f},
             {12, 30, -0.5f, -0.5f, 0.0f, 1.0f, 1.0f, 5.0f, 0.0f},
             {16, 41, -0.5f, 1.5f, 0.0f, 1.0f, 1.0f, 3.0f, 0.0f}},
            // bras (une boîte) et avant-bras (segment + pied)
            {{24, 30, 0.0f, -1.0f, -1.5f, 4.0f, 2.0f, 3.0f, 0.0f}},
            {{32, 36, -1.0f, 0.0f, -1.0f, 2.0f, 3.0f, 2.0f, 0.0f},
             {68, 36, -1.5f, 2.0f, -3.0f, 3.0f, 1.0f, 3.0f, 0.0f}},
            {{38, 30, 0.0f, -1.0f, -1.5f, 4.0f, 2.0f, 3.0f, 0.0f}},
            {{40, 36, -1.0f, 0.0f, -1.0f, 2.0f, 3.0f, 2.0f, 0.0f},
             {80, 36, -1.5f, 2.0f, -3.0f, 3.0f, 1.0f, 3.0f, 0.0f}},
            {{52, 30, -4.0f, -1.0f, -1.5f, 4.0f, 2.0f, 3.0f, 0.0f}},
            {{48, 36, -1.0f, 0.0f, -1.0f, 2.0f, 3.0f, 2.0f, 0.0f},
             {92, 36, -1.5f, 2.0f, -3.0f, 3.0f, 1.0f, 3.0f, 0.0f}},
            {{66, 30, -4.0f, -1.0f, -1.5f, 4.0f, 2.0f, 3.0f, 0.0f}},
            {{56, 36, -1.0f, 0.0f, -1.0f, 2.0f, 3.0f, 2.0f, 0.0f},
             {104, 36, -1.5f, 2.0f, -3.0f, 3.0f, 1.0f, 3.0f, 0.0f}},
            // queue : trois segments qui s'affinent, chacun avec sa crête
            {{0, 19, -4.0f, -2.0f, 0.0f, 8.0f, 4.0f, 7.0f, 0.0f},
             {0, 36, -1.0f, -3.0f, 1.0f, 2.0f, 1.0f, 4.0f, 0.0f}},
            {{72, 19, -2.5f, -1.5f, 0.0f, 5.0f, 3.0f, 6.0f, 0.0f},
             {94, 19, -0.5f, -4.5f, 0.0f, 1.0f, 3.0f, 6.0f, 0.0f}},
            {{108, 19, -1.5f, -1.0f, 0.0f, 3.0f, 2.0f, 5.0f, 0.0f},
             {50, 0, -0.5f, -4.0f, 1.0f, 1.0f, 8.0f, 7.0f, 0.0f}}
    };
}
