/*
 * Holds the skeleton and box geometry of a 38-bone model as four parallel constant tables. Index i
 * gives one bone's name in NOMS, its parent's name in PARENTS, its six pose numbers in POSES and
 * its list of nine-number boxes in BOITES, so the four arrays line up row by row and each has 38
 * entries. The tree is rooted at corps. The nine spires and anneau0 hang from corps, each ring
 * carries its spine and the next ring, and tete hangs from anneau5 and carries the mouth,
 * mandibles, eyes and tentacles. Every parent name appears at a lower index than its child. In
 * BOITES, each spine's 1×4×1 box spans y −4 to 0 from its pivot, and each tentacle's 1×1×5 box
 * runs from z −5 to 0.
 */
package com.fentetia.hole.faune.s10.client;

/**
 * Géométrie 3D du Gardien de la Moëlle : corps, 9 spires, 6 anneaux
 * portant chacun une épine, tête avec bouche, mandibules, 6 yeux et
 * 6 tentacules.
 */
final class GeometrieGardienMoelle {
    /**
     * The private constructor blocks instantiation from outside, since the class only carries
     * static tables.
     */
    private GeometrieGardienMoelle() {}

    /**
     * The texture sheet is 128 by 128, and the u, v values in BOITES are offsets inside it. For
     * example, the first corps box starts at (0, 0) and the last eye box at (0, 81).
     */
    static final int TEX_L = 128;
    static final int TEX_H = 128;

    // ── Squelette ─────────────
    static final String[] NOMS = {
            // Corps + 9 spires + 6 anneaux et leurs épines
            "corps",
            "spire0_x", "spire1_x", "spire2_x", "spire3_x", "spire4_x",
            "spire5_x", "spire6_x", "spire7_x", "spire8_x",
            "anneau0", "epine0_x",
            "anneau1", "epine1_x",
            "anneau2", "epine2_x",
            "anneau3", "epine3_x",
            "anneau4", "epine4_x",
            "anneau5", "epine5_x",
            // Tête + bouche + mandibules + 6 yeux + 6 tentacules
            "tete", "bouche_x", "mandibule_d", "mandibule_g",
            "oeil0_d_x", "oeil0_g_x",
            "oeil1_d_x", "oeil1_g_x",
            "oeil2_d_x", "oeil2_g_x",
            "tentacule0", "tentacule1", "tentacule2",
            "tentacule3", "tentacule4", "tentacule5"
    };
    /**
     * Each entry is the parent name for the NOMS entry at the same index, and the empty string
     * marks corps as the root. Entries 11 to 21 alternate so that ring k is the parent of both
     * spine k and ring k+1. This builds the chain anneau0 → anneau1 → … → anneau5 → tete, and
     * entries 23 to 37 all name tete.
     */
    static final String[] PARENTS = {
            "",
            // spires sur corps
            "corps", "corps", "corps", "corps", "corps",
            "corps", "corps", "corps", "corps",
            // anneau0 sur corps ; chaque anneau porte son épine et l'os suivant
            "corps",
            "anneau0", "anneau0",
            "anneau1", "anneau1",
            "anneau2", "anneau2",
            "anneau3", "anneau3",
            "anneau4", "anneau4",
            "anneau5", "anneau5",
            // bouche, mandibules, yeux et tentacules sur tête
            "tete", "tete", "tete",
            "tete", "tete",
            "tete", "tete",
            "tete", "tete",
            "tete", "tete", "tete",
            "tete", "tete", "tete"
    };

    /**
     * Each row holds six numbers relative to the parent: an x, y, z offset, then three angles in
     * radians. The spires follow a descending spiral. For spire k the fifth value is θ = k·2π/9
     * (steps of 0.698132, i.e. 40°), the radius is r = 9.5 − 0.3k, x = r·sin θ, z = r·cos θ and y
     * = 0.5 − 0.2k. For k = 1, r = 9.2, so x ≈ 9.2·0.643 = 5.91, z ≈ 9.2·0.766 = 7.05 and y = 0.3.
     * Ring offsets shrink by 0.3 per step, from −5.5 to −4.3. Each spine's z (3.75 down to 2.75)
     * is minus the lower corner of its ring's first box, so the spine sits on that ring's edge.
     * The mouth at z −6 lies on the front face of tete's third box, which spans z −6 to −4.
     */
    static final float[][] POSES = {
            /* 0  corps       */ {0, 20, 0,    0, 0, 0},
            /* 1  spire0      */ {0, 0.5f, 9.5f, 0, 0, 0},
            /* 2  spire1      */ {5.91365f, 0.3f, 7.04761f, 0, 0.698132f, 0},
            /* 3  spire2      */ {8.76479f, 0.1f, 1.54547f, 0, 1.39626f, 0},
            /* 4  spire3      */ {7.44782f, -0.1f, -4.3f, 0, 2.0944f, 0},
            /* 5  spire4      */ {2.83877f, -0.3f, -7.79945f, 0, 2.79253f, 0},
            /* 6  spire5      */ {-2.73616f, -0.5f, -7.51754f, 0, 3.49066f, 0},
            /* 7  spire6      */ {-6.6684f, -0.7f, -3.85f, 0, 4.18879f, 0},
            /* 8  spire7      */ {-7.28758f, -0.9f, 1.285f, 0, 4.88692f, 0},
            /* 9  spire8      */ {-4.56379f, -1.1f, 5.43892f, 0, 5.58505f, 0},
            // 10 anneau0 (parent corps)
            {0, -3.0f, -1f, -0.12f, 0, 0},
            // 11 epine0
            {0, -3.0f, 3.75f, 0.5f, 0, 0},
            // 12 anneau1
            {0, -5.5f, 0, -0.04f, 0, 0},
            // 13 epine1
            {0, -3.0f, 3.55f, 0.5f, 0, 0},
            // 14 anneau2
            {0, -5.2f, 0, -0.04f, 0, 0},
            // 15 epine2
            {0, -3.0f, 3.35f, 0.5f, 0, 0},
            // 16 anneau3
            {0, -4.9f, 0, -0.04f, 0, 0},
            // 17 epine3
            {0, -3.0f, 3.15f, 0.5f, 0, 0},
            // 18 anneau4
            {0, -4.6f, 0, -0.04f, 0, 0},
            // 19 epine4
            {0, -3.0f, 2.95f, 0.5f, 0, 0},
            // 20 anneau5
            {0, -4.3f, 0, -0.04f, 0, 0},
            // 21 epine5
            {0, -3.0f, 2.75f, 0.5f, 0, 0},
            // 22 tete
            {0, -5f, 0, +0.35f, 0, 0},
            // 23 bouche
            {0, -2.5f, -6f, 0, 0, 0},
            // 24 mandibule_d
            {+3f, -1f, -5f, 0, -0.35f, 0},
            // 25 mandibule_g
            {-3f, -1f, -5f, 0, +0.35f, 0},
            // 26 oeil0_d  (préfrontal)
            {+1.2f, -7f, -3.8f, 0, 0, 0},
            // 27 oeil0_g
            {-1.2f, -7f, -3.8f, 0, 0, 0},
            // 28 oeil1_d  (médian)
            {+2.3f, -6.4f, -3f, 0, 0, 0},
            // 29 oeil1_g
            {-2.3f, -6.4f, -3f, 0, 0, 0},
            // 30 oeil2_d  (postérieur)
            {+3.4f, -5.8f, -2.2f, 0, 0, 0},
            // 31 oeil2_g
            {-3.4f, -5.8f, -2.2f, 0, 0, 0},
            // 32 tentacule0
            {2.28171f, -1.25349f, -5.5f, -0.180144f, 0.219396f, 0},
            // 33 tentacule1
            {0.0613511f, 0.0992761f, -5.5f, -0.0500696f, 0.00589915f, 0},
            // 34 tentacule2
            {-2.22036f, -1.14723f, -5.5f, -0.169926f, -0.213496f, 0},
            // 35 tentacule3
            {-2.28171f, -3.74651f, -5.5f, -0.419856f, -0.219396f, 0},
            // 36 tentacule4
            {-0.0613511f, -5.09928f, -5.5f, -0.54993f, -0.00589915f, 0},
            // 37 tentacule5
            {2.22036f, -3.85277f, -5.5f, -0.430074f, 0.213496f, 0}
    };

    // ── Boîtes par os : u, v, x, y, z, largeur, hauteur, profondeur, gonflement ──
    static final float[][][] BOITES = {
            /* 0  corps */ {
                    {0, 0, -5, -3, -5, 10, 6, 10, 0},
                    {36, 29, -4, -4.5f, -4, 8, 2, 8, 0}
            },
            /* 1..9 spires (inclinées) */
            {{68, 29, -3.2f, -3, -2.6f, 6, 5, 5, 0}, {16, 76, -1f, -4.5f, -1f, 2, 2, 2, 0}},
            {{90, 29, -3.2f, -3, -2.6f, 6, 5, 5, 0}, {24, 76, -1f, -4.5f, -1f, 2, 2, 2, 0}},
            {{0, 39, -3.2f, -3, -2.6f, 6, 5, 5, 0}, {32, 76, -1f, -4.5f, -1f, 2, 2, 2, 0}},
            {{22, 39, -3.2f, -3, -2.6f, 6, 5, 5, 0}, {40, 76, -1f, -4.5f, -1f, 2, 2, 2, 0}},
            {{44, 39, -3.2f, -3, -2.6f, 6, 5, 5, 0}, {48, 76, -1f, -4.5f, -1f, 2, 2, 2, 0}},
            {{66, 39, -3.2f, -3, -2.6f, 6, 5, 5, 0}, {56, 76, -1f, -4.5f, -1f, 2, 2, 2, 0}},
            {{88, 39, -3.2f, -3, -2.6f, 6, 5, 5, 0}, {64, 76, -1f, -4.5f, -1f, 2, 2, 2, 0}},
            {{0, 49, -3.2f, -3, -2.6f, 6, 5, 5, 0}, {72, 76, -1f, -4.5f, -1f, 2, 2, 2, 0}},
            {{22, 49, -3.2f, -3, -2.6f, 6, 5, 5, 0}, {80, 76, -1f, -4.5f, -1f, 2, 2, 2, 0}},
            /* 10..21 anneaux + épines */
            {{76, 0, -3.75f, -6, -3.75f, 8, 6, 8, 0}, {0, 29, -4.35f, -3.5f, -4.35f + 0, 9, 1, 9, 0}},
            {{120, 68, -0.6f, -4, -0.6f, 1, 4, 1, 0}},
            {{0, 16, -3.55f, -6, -3.55f, 7, 6, 7, 0}, {44, 49, -4.15f, -3.5f, -4.15f, 8, 1, 8, 0}},
            {{124, 68, -0.6f, -4, -0.6f, 1, 4, 1, 0}},
            {{28, 16, -3.35f, -6, -3.35f, 7, 6, 7, 0}, {76, 49, -3.95f, -3.5f, -3.95f, 8, 1, 8, 0}},
            {{0, 76, -0.6f, -4, -0.6f, 1, 4, 1, 0}},
            {{56, 16, -3.15f, -6, -3.15f, 6, 6, 6, 0}, {0, 59, -3.75f, -3.5f, -3.75f, 8, 1, 8, 0}},
            {{4, 76, -0.6f, -4, -0.6f, 1, 4, 1, 0}},
            {{80, 16, -2.95f, -6, -2.95f, 6, 6, 6, 0}, {60, 59, -3.55f, -3.5f, -3.55f, 7, 1, 7, 0}},
            {{8, 76, -0.6f, -4, -0.6f, 1, 4, 1, 0}},
            {{104, 16, -2.75f, -6, -2.75f, 6, 6, 6, 0}, {88, 59, -3.35f, -3.5f, -3.35f, 7, 1, 7, 0}},
            {{12, 76, -0.6f, -4, -0.6f, 1, 4, 1, 0}},
            /* 22 tete */
            {{40, 0, -4.5f, -7, -4.5f, 9, 7, 9, 0},
                    {32, 59, -3.5f, -8.5f, -3.5f, 7, 2, 7, 0},
                    {32, 68, -3f, -5f, -6f, 6, 5, 2, 0}},
            /* 23 bouche */
            {{88, 76, -1.5f, -1.5f, -0.6f, 3, 3, 1, 0}},
            /* 24/25 mandibules */
            {{0, 68, -0.8f, -1, -6, 2, 2, 6, 0}, {96, 76, -0.6f, -0.5f, -7.5f, 1, 2, 2, 0}},
            {{16, 68, -0.8f, -1, -6, 2, 2, 6, 0}, {102, 76, -0.4f, -0.5f, -7.5f, 1, 2, 2, 0}},
            /* 26..31 yeux (3 paires) */
            {{108, 76, -0.5f, -0.5f, -0.5f, 1, 1, 1, 0}},
            {{112, 76, -0.5f, -0.5f, -0.5f, 1, 1, 1, 0}},
            {{116, 76, -0.5f, -0.5f, -0.5f, 1, 1, 1, 0}},
            {{120, 76, -0.5f, -0.5f, -0.5f, 1, 1, 1, 0}},
            {{124, 76, -0.5f, -0.5f, -0.5f, 1, 1, 1, 0}},
            {{0, 81, -0.5f, -0.5f, -0.5f, 1, 1, 1, 0}},
            /* 32..37 tentacules */
            {{48, 68, -0.5f, -0.5f, -5f, 1, 1, 5, 0}},
            {{60, 68, -0.5f, -0.5f, -5f, 1, 1, 5, 0}},
            {{72, 68, -0.5f, -0.5f, -5f, 1, 1, 5, 0}},
            {{84, 68, -0.5f, -0.5f, -5f, 1, 1, 5, 0}},
            {{96, 68, -0.5f, -0.5f, -5f, 1, 1, 5, 0}},
            {{108, 68, -0.5f, -0.5f, -5f, 1, 1, 5, 0}},
    };
}
