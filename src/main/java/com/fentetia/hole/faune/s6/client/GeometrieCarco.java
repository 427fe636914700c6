/*
 * Describes the Carco's mesh as a tree of 21 parts. corps is the root. coquille_x hangs from corps
 * and carries eight points. tete hangs from corps and carries two antennae and four tentacles,
 * each with a tip segment under it. NOMS, PARENTS, POSES and BOITES are parallel arrays, so index
 * i in each describes the same part. Reordering or adding a part means moving the matching row in
 * all four arrays. Every parent also appears earlier in NOMS than its children.
 */
package com.fentetia.hole.faune.s6.client;

/** Géométrie du Carco, texture 128×128. */
final class GeometrieCarco {
    private GeometrieCarco() {}

    /**
     * Under the usual box unwrap, a box of width w, height h and depth d takes 2×(w+d) texture
     * columns and d+h rows from its (u, v). The first corps box is 10×6×27 at (0, 0), so it takes
     * 74 columns and 33 rows. That is where the first coquille box (u 74) and the second corps box
     * (v 33) begin. That coquille box is 12 wide and 15 deep, so it ends at 74+54=128, exactly
     * this width.
     */
    static final int TEX_L = 128;
    static final int TEX_H = 128;

    /**
     * The names follow the body top-down: shell points 0 to 7, then the head parts. Each tentacule
     * n base is directly followed by its tentacule nb tip, whose PARENTS entry is the base. Each
     * tip's pose {0, 5, 0, 0.3, 0, 0} sits 5 units along y. This matches the 5-unit height of the
     * base's single box, and gives the tip a further 0.3 rotation about x.
     */
    static final String[] NOMS = {
            "corps", "coquille_x",
            "pointe0_x", "pointe1_x", "pointe2_x", "pointe3_x",
            "pointe4_x", "pointe5_x", "pointe6_x", "pointe7_x",
            "tete", "antenne_d", "antenne_g",
            "tentacule0", "tentacule0b",
            "tentacule1", "tentacule1b",
            "tentacule2", "tentacule2b",
            "tentacule3", "tentacule3b"};

    /** Parent de chaque partie, "" pour la racine. */
    static final String[] PARENTS = {
            "", "corps", "coquille_x", "coquille_x", "coquille_x", "coquille_x",
            "coquille_x", "coquille_x", "coquille_x", "coquille_x",
            "corps", "tete", "tete",
            "tete", "tentacule0",
            "tete", "tentacule1",
            "tete", "tentacule2",
            "tete", "tentacule3"};

    /** Par partie : pivot x, y, z puis rotation x, y, z. */
    static final float[][] POSES = {
            {0, 21, 0, 0, 0, 0},            // corps
            {0, -3, 4, -0.12f, 0, 0},       // coquille
            {-6, -11, -4, 0, 0, 0.7f},      // pointes 0 à 7
            {6, -11, -3, 0, 0, -0.7f},
            {-5, -16, 1, 0.2f, 0, 0.6f},
            {5, -16, 2, 0.2f, 0, -0.6f},
            {0, -21, 2, -0.3f, 0, 0},
            {-6, -6, 3, -0.2f, 0, 1.0f},
            {6, -6, 4, -0.2f, 0, -1.0f},
            {0, -13, -7, -0.9f, 0, 0},
            {0, -1, -13, 0, 0, 0},          // tête
            {2.2f, -4, -2, -0.35f, 0, 0.3f}, // antennes
            {-2.2f, -4, -2, -0.35f, 0, -0.3f},
            {-2.5f, 1, -5, 0.5f, 0, 0.35f}, // tentacules : base puis bout
            {0, 5, 0, 0.3f, 0, 0},
            {-0.8f, 1, -5, 0.5f, 0, 0.1f},
            {0, 5, 0, 0.3f, 0, 0},
            {0.8f, 1, -5, 0.5f, 0, -0.1f},
            {0, 5, 0, 0.3f, 0, 0},
            {2.5f, 1, -5, 0.5f, 0, -0.35f},
            {0, 5, 0, 0.3f, 0, 0}};

    /** Par partie, ses boîtes : u, v, x, y, z, largeur, hauteur, profondeur, gonflement. */
    static final float[][][] BOITES = {
            // 0 corps
            {{0, 0, -5, -3, -14, 10, 6, 27, 0}, {0, 33, -6, 1, -13, 12, 2, 25, 0},
                    {94, 60, -3, -1, 13, 6, 3, 4, 0}},
            // 1 coquille
            {{74, 0, -6, -13, -8, 12, 13, 15, 0}, {74, 33, -5, -18, -5, 10, 6, 11, 0},
                    {32, 60, -3.5f, -22, -2, 7, 5, 7, 0}, {0, 72, -2, -25, 0, 4, 3, 4, 0},
                    {0, 60, -6.5f, -9, 6, 13, 9, 3, 0}},
            // 2..9 pointes
            {{16, 72, -1, -4, -1, 2, 4, 2, 0}, {20, 79, -0.5f, -6, -0.5f, 1, 2, 1, 0}},
            {{24, 72, -1, -4, -1, 2, 4, 2, 0}, {24, 79, -0.5f, -6, -0.5f, 1, 2, 1, 0}},
            {{32, 72, -1, -4, -1, 2, 4, 2, 0}, {28, 79, -0.5f, -6, -0.5f, 1, 2, 1, 0}},
            {{40, 72, -1, -4, -1, 2, 4, 2, 0}, {32, 79, -0.5f, -6, -0.5f, 1, 2, 1, 0}},
            {{48, 72, -1, -4, -1, 2, 4, 2, 0}, {36, 79, -0.5f, -6, -0.5f, 1, 2, 1, 0}},
            {{56, 72, -1, -4, -1, 2, 4, 2, 0}, {40, 79, -0.5f, -6, -0.5f, 1, 2, 1, 0}},
            {{64, 72, -1, -4, -1, 2, 4, 2, 0}, {44, 79, -0.5f, -6, -0.5f, 1, 2, 1, 0}},
            {{72, 72, -1, -4, -1, 2, 4, 2, 0}, {48, 79, -0.5f, -6, -0.5f, 1, 2, 1, 0}},
            // 10 tête
            {{60, 60, -3.5f, -4, -5, 7, 6, 6, 0}, {96, 72, -3, 0, -6, 6, 2, 3, 0}},
            // 11..12 antennes
            {{86, 60, -0.5f, -8, -0.5f, 1, 8, 1, 0}, {4, 79, -1, -10, -1, 2, 2, 2, 0}},
            {{90, 60, -0.5f, -8, -0.5f, 1, 8, 1, 0}, {12, 79, -1, -10, -1, 2, 2, 2, 0}},
            // 13..20 tentacules : base puis bout
            {{80, 72, -0.5f, 0, -0.5f, 1, 5, 1, 0}},
            {{114, 72, -0.5f, 0, -0.5f, 1, 4, 1, 0}, {52, 79, -0.5f, 4, -0.5f, 1, 1, 1, 0}},
            {{84, 72, -0.5f, 0, -0.5f, 1, 5, 1, 0}},
            {{118, 72, -0.5f, 0, -0.5f, 1, 4, 1, 0}, {56, 79, -0.5f, 4, -0.5f, 1, 1, 1, 0}},
            {{88, 72, -0.5f, 0, -0.5f, 1, 5, 1, 0}},
            {{122, 72, -0.5f, 0, -0.5f, 1, 4, 1, 0}, {60, 79, -0.5f, 4, -0.5f, 1, 1, 1, 0}},
            {{92, 72, -0.5f, 0, -0.5f, 1, 5, 1, 0}},
            {{0, 79, -0.5f, 0, -0.5f, 1, 4, 1, 0}, {64, 79, -0.5f, 4, -0.5f, 1, 1, 1, 0}}};
}
