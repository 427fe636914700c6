package com.fentetia.hole.faune.s6.client;

/** Géométrie du Carbunclo, texture 64×64. */
final class GeometrieCarbunclo {
    /**
     * This class holds only static tables. NOMS, PARENTS, POSES and BOITES run in parallel, and
     * entry i in each describes the same part. All four must keep 19 entries in the same order.
     * Each parent is named earlier in NOMS than its child.
     */
    private GeometrieCarbunclo() {}

    /**
     * A box takes 2×(width+depth) by depth+height texels from (u, v). The first ear is 3×9×1 at
     * (22, 26), so it fills u 22 to 30 and v 26 to 36. The second ear therefore begins at u 30.
     */
    static final int TEX_L = 64;
    /**
     * Pivots are offsets from the parent's pivot, and rotations are in radians. The empty "queue"
     * part is only a pivot tilted by -0.7, and both tail shapes hang from it at zero offset.
     */
    static final int TEX_H = 64;

    /** 19 parties. */
    static final String[] NOMS = {
            "corps", "herisse", "collerette", "tete", "gemme", "gemme_grande",
            "oreille_d", "oreille_g",
            "patte_avd", "griffe_avd", "patte_avg", "griffe_avg",
            "patte_ard", "griffe_ard", "patte_arg", "griffe_arg",
            "queue", "queue_douce", "queue_herisse"};

    /** Parent de chaque partie, "" pour la racine. */
    static final String[] PARENTS = {
            "", "corps", "corps", "corps", "tete", "tete",
            "tete", "tete",
            "corps", "patte_avd", "corps", "patte_avg",
            "corps", "patte_ard", "corps", "patte_arg",
            "corps", "queue", "queue"};

    /** Par partie : pivot x, y, z puis rotation x, y, z. */
    static final float[][] POSES = {
            {0, 18, 0, 0, 0, 0},         // corps
            {0, -3, 0, 0, 0, 0},         // herisse
            {0, 0, -4, 0, 0, 0},         // collerette
            {0, -2, -5, 0, 0, 0},        // tête
            {0, -3, -4, 0, 0, 0},        // gemme
            {0, -3, -4, 0, 0, 0},        // grande gemme
            {1.8f, -4, -1.5f, -0.1f, 0, 0.18f},   // oreilles
            {-1.8f, -4, -1.5f, -0.1f, 0, -0.18f},
            {1.8f, 3, -2.5f, 0, 0, 0},            // patte avant droite
            {0, 3, -1, 0, 0, 0},
            {-1.8f, 3, -2.5f, 0, 0, 0},           // patte avant gauche
            {0, 3, -1, 0, 0, 0},
            {1.8f, 3, 3.5f, 0, 0, 0},             // patte arrière droite
            {0, 3, -1, 0, 0, 0},
            {-1.8f, 3, 3.5f, 0, 0, 0},            // patte arrière gauche
            {0, 3, -1, 0, 0, 0},
            {0, -1.5f, 5, -0.7f, 0, 0},           // queue
            {0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0}};

    /** Par partie, ses boîtes : u, v, x, y, z, largeur, hauteur, profondeur, gonflement. */
    static final float[][][] BOITES = {
            // 0 corps
            {{0, 0, -3, -3, -4, 6, 6, 9, 0}, {38, 26, -3.5f, -2, -5, 7, 5, 2, 0}},
            // 1 herisse
            {{16, 41, -2.5f, -2, -3, 1, 2, 2, 0}, {22, 41, 1.5f, -2, -3, 1, 2, 2, 0},
                    {10, 36, -1, -3, -2, 2, 3, 2, 0}, {28, 41, -2.5f, -2, 1, 1, 2, 2, 0},
                    {34, 41, 1.5f, -2, 1, 1, 2, 2, 0}, {18, 36, -1, -3, 2, 2, 3, 2, 0}},
            // 2 collerette
            {{22, 15, -4, -4, -2, 8, 7, 3, 0}},
            // 3 tête
            {{0, 26, -3, -4, -4, 6, 5, 5, 0}, {6, 41, -1.5f, -1.5f, -6, 3, 2, 2, 0},
                    {58, 36, -4, -2, -3, 1, 3, 2, 0}, {0, 41, 3, -2, -3, 1, 3, 2, 0}},
            // 4 gemme
            {{40, 41, -1, -1, -1, 2, 2, 1, 0}},
            // 5 grande gemme
            {{0, 36, -1.5f, -1.5f, -1.5f, 3, 3, 2, 0}},
            // 6-7 oreilles
            {{22, 26, -1.5f, -9, -0.5f, 3, 9, 1, 0}}, {{30, 26, -1.5f, -9, -0.5f, 3, 9, 1, 0}},
            // 8-15 pattes et griffes
            {{26, 36, -1, 0, -1, 2, 3, 2, 0}},
            {{46, 41, -1, -1, -1, 2, 1, 1, 0}}, {{34, 36, -1, 0, -1, 2, 3, 2, 0}},
            {{52, 41, -1, -1, -1, 2, 1, 1, 0}}, {{42, 36, -1, 0, -1, 2, 3, 2, 0}},
            {{58, 41, -1, -1, -1, 2, 1, 1, 0}}, {{50, 36, -1, 0, -1, 2, 3, 2, 0}},
            {{0, 46, -1, -1, -1, 2, 1, 1, 0}},
            // 16 queue : vide
            {},
            // 17 queue douce
            {{0, 15, -2, -2, 0, 4, 4, 7, 0}},
            // 18 queue hérissée
            {{30, 0, -2.5f, -2.5f, 0, 5, 5, 7, 0}}};
}
