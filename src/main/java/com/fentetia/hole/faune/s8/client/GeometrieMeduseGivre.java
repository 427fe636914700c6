package com.fentetia.hole.faune.s8.client;

/**
 * Géométrie de la Méduse du Givre.
 *
 * <p>Anatomie : une calotte ({@code corps}) avec un cœur au centre dessous ; une jupe plate et
 * <em>huit</em> tentacules minces répartis en cercle, chacun en deux os
 * ({@code tentacule_N} → {@code _b}) ; quatre bras groupés au centre.</p>
 *
 * <p>Texture 64×64.</p>
 */
final class GeometrieMeduseGivre {

    /**
     * Holds only static tables, so it is never instantiated. NOMS, PARENTS, POSES and BOITES are
     * parallel, with 23 entries each, and parents come before children. Each tentacule_N_b is
     * posed 7 down from its parent, matching the 7-tall box, so the second segment starts where
     * the first ends. A full tentacle is therefore 14 long, against 9 for the arms.
     */
    private GeometrieMeduseGivre() {}

    /**
     * The tentacle ring uses 3.6 on the axes and 2.5 on both axes for the diagonals. The diagonal
     * distance, √(2.5² + 2.5²) ≈ 3.54, stays close to the 3.6 radius.
     */
    static final int TEX_L = 64;
    /**
     * UV corners in BOITES are pixels of this 64×64 sheet. The lowest start is v 47, used by the
     * last five tentacle boxes.
     */
    static final int TEX_H = 64;

    /** Ordre canonique des os (parents déclarés avant enfants). */
    static final String[] NOMS = {
        "corps", "coeur", "jupe",
        "tentacule_0", "tentacule_0_b", "tentacule_1", "tentacule_1_b",
        "tentacule_2", "tentacule_2_b", "tentacule_3", "tentacule_3_b",
        "tentacule_4", "tentacule_4_b", "tentacule_5", "tentacule_5_b",
        "tentacule_6", "tentacule_6_b", "tentacule_7", "tentacule_7_b",
        "bras_0", "bras_1", "bras_2", "bras_3"
    };

    /** Parents alignés sur {@link #NOMS} ({@code _b} sous {@code tentacule_N}) ; {@code ""} racine. */
    static final String[] PARENTS = {
        "", "corps", "corps",
        "corps", "tentacule_0",
        "corps", "tentacule_1",
        "corps", "tentacule_2",
        "corps", "tentacule_3",
        "corps", "tentacule_4",
        "corps", "tentacule_5",
        "corps", "tentacule_6",
        "corps", "tentacule_7",
        "corps", "corps", "corps", "corps"
    };

    /**
     * Pose au repos de chaque os : {@code {x, y, z, rotX, rotY, rotZ}} (référence = parent).
     */
    static final float[][] POSES = {
        {0f, 8f, 0f, 0f, 0f, 0f},                       // corps
        {0f, -3f, 0f, 0f, 0f, 0f},                     // coeur
        {0f, 0f, 0f, 0f, 0f, 0f},                      // jupe
        // 8 tentacules en cercle (rayon 3,6) ; chaque _b est 7 plus loin que son parent.
        {3.6f, 1f, 0f, 0f, 0f, 0f}, {0f, 7f, 0f, 0f, 0f, 0f},   // tentacule_0/_b
        {2.5f, 1f, 2.5f, 0f, 0f, 0f}, {0f, 7f, 0f, 0f, 0f, 0f}, // tentacule_1/_b
        {0f, 1f, 3.6f, 0f, 0f, 0f}, {0f, 7f, 0f, 0f, 0f, 0f},   // tentacule_2/_b
        {-2.5f, 1f, 2.5f, 0f, 0f, 0f}, {0f, 7f, 0f, 0f, 0f, 0f},// tentacule_3/_b
        {-3.6f, 1f, 0f, 0f, 0f, 0f}, {0f, 7f, 0f, 0f, 0f, 0f},  // tentacule_4/_b
        {-2.5f, 1f, -2.5f, 0f, 0f, 0f}, {0f, 7f, 0f, 0f, 0f, 0f},// tentacule_5/_b
        {-0.0f, 1f, -3.6f, 0f, 0f, 0f}, {0f, 7f, 0f, 0f, 0f, 0f},  // tentacule_6/_b
        {2.5f, 1f, -2.5f, 0f, 0f, 0f}, {0f, 7f, 0f, 0f, 0f, 0f},// tentacule_7/_b
        // 4 bras groupés au centre de la cloche
        {0.8f, 1f, 0.8f, 0f, 0f, 0f}, {-0.8f, 1f, 0.8f, 0f, 0f, 0f},    // bras_0/_1
        {-0.8f, 1f, -0.8f, 0f, 0f, 0f}, {0.8f, 1f, -0.8f, 0f, 0f, 0f}   // bras_2/_3
    };

    /**
     * Boîtes : chacune {@code {texU, texV, dx, dy, dz, W, H, D, inflate}} — UV haut-gauche, coin
     * minimal relatif au pivot de l'os, taille et gonflement.
     */
    static final float[][][] BOITES = {
        // corps : calotte en deux boîtes
        {{0, 0, -5f, -6f, -5f, 10, 6, 10, 0f}, {16, 28, -4f, -8f, -4f, 8, 2, 8, 0f}},
        // coeur
        {{0, 39, -2.5f, -2f, -2.5f, 5, 3, 5, 0f}},
        // jupe : plaque mince horizontale
        {{0, 16, -5.5f, 0f, -5.5f, 11, 1, 11, 0f}},
        // 16 os de tentacules (tentacule_0, tentacule_0_b, ..., tentacule_7_b) : une boîte 1×7×1 chacun
        {{20, 39, -0.5f, 0f, -0.5f, 1, 7, 1, 0f}}, {{24, 39, -0.5f, 0f, -0.5f, 1, 7, 1, 0f}}, {{28, 39, -0.5f, 0f, -0.5f, 1, 7, 1, 0f}},
        {{32, 39, -0.5f, 0f, -0.5f, 1, 7, 1, 0f}}, {{36, 39, -0.5f, 0f, -0.5f, 1, 7, 1, 0f}}, {{40, 39, -0.5f, 0f, -0.5f, 1, 7, 1, 0f}},
        {{44, 39, -0.5f, 0f, -0.5f, 1, 7, 1, 0f}}, {{48, 39, -0.5f, 0f, -0.5f, 1, 7, 1, 0f}}, {{52, 39, -0.5f, 0f, -0.5f, 1, 7, 1, 0f}},
        {{56, 39, -0.5f, 0f, -0.5f, 1, 7, 1, 0f}}, {{60, 39, -0.5f, 0f, -0.5f, 1, 7, 1, 0f}},
        {{0, 47, -0.5f, 0f, -0.5f, 1, 7, 1, 0f}}, {{4, 47, -0.5f, 0f, -0.5f, 1, 7, 1, 0f}}, {{8, 47, -0.5f, 0f, -0.5f, 1, 7, 1, 0f}},
        {{12, 47, -0.5f, 0f, -0.5f, 1, 7, 1, 0f}}, {{16, 47, -0.5f, 0f, -0.5f, 1, 7, 1, 0f}},
        // 4 bras : une boîte 2×9×2 chacun
        {{44, 16, -1f, 0f, -1f, 2, 9, 2, 0f}}, {{52, 16, -1f, 0f, -1f, 2, 9, 2, 0f}},
        {{0, 28, -1f, 0f, -1f, 2, 9, 2, 0f}}, {{8, 28, -1f, 0f, -1f, 2, 9, 2, 0f}}
    };
}
