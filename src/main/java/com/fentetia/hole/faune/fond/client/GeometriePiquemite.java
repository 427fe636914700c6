package com.fentetia.hole.faune.fond.client;

/**
 * Géométrie de la piquemite : nom, parent, pose et boîtes de chaque partie, aux mêmes indices
 * dans chaque tableau.
 */
final class GeometriePiquemite {
    /**
     * Tables only, never instantiated.
     */
    private GeometriePiquemite() {}

    /**
     * Texture size in pixels. Each box unfolds to 2×(L+P) by P+H from (texU, texV) and must fit in
     * 64×32. Along the top row, abdomen 7×4×7 at u 0 takes u 0–27, corps 5×3×5 at u 28 takes u
     * 28–47, and tête 4×3×3 at u 48 takes u 48–61. The small boxes start at v 11, just below the
     * 11-pixel-tall abdomen.
     */
    static final int TEX_L = 64;
    static final int TEX_H = 32;

    // 22 parties : corps, abdomen, tête avec stylet, mandibules et antennes en deux segments,
    // six pattes en deux segments (patte + tibia).
    static final String[] NOMS = {
            "corps", "abdomen",
            "tete", "stylet", "mandibule_d", "antenne_d", "antenne_bout_d",
            "mandibule_g", "antenne_g", "antenne_bout_g",
            "patte_1_d", "tibia_1_d", "patte_2_d", "tibia_2_d", "patte_3_d", "tibia_3_d",
            "patte_1_g", "tibia_1_g", "patte_2_g", "tibia_2_g", "patte_3_g", "tibia_3_g"
    };
    /**
     * Same order and length as NOMS (22 entries). "" marks the root, and each parent comes before
     * its child. Each tibia pivots at x ±4, the far end of its 4-long patte box, and each antenna
     * tip pivots at y −5, the top of its antenna. Left legs repeat the right ones with x, rotY and
     * rotZ negated and boxes shifted to negative x, so both sides must change together.
     */
    static final String[] PARENTS = {
            "", "corps",
            "corps", "tete", "tete", "tete", "antenne_d",
            "tete", "tete", "antenne_g",
            "corps", "patte_1_d", "corps", "patte_2_d", "corps", "patte_3_d",
            "corps", "patte_1_g", "corps", "patte_2_g", "corps", "patte_3_g"
    };

    // {x, y, z, rotX, rotY, rotZ} du pivot de chaque partie
    static final float[][] POSES = {
            {0.0f, 22.5f, 0.0f, 0.0f, 0.0f, 0.0f},      // corps
            {0.0f, -0.5f, 1.0f, -0.08f, 0.0f, 0.0f},    // abdomen
            {0.0f, -0.5f, -4.0f, 0.0f, 0.0f, 0.0f},     // tete
            {0.0f, 0.5f, -2.5f, 0.0f, 0.0f, 0.0f},      // stylet
            {1.5f, 1.0f, -2.5f, 0.0f, 0.25f, 0.0f},     // mandibule d
            {1.0f, -1.5f, -2.5f, 0.7f, 0.0f, 0.3f},     // antenne d
            {0.0f, -5.0f, 0.0f, 0.5f, 0.0f, 0.0f},      // bout d'antenne d
            {-1.5f, 1.0f, -2.5f, 0.0f, -0.25f, 0.0f},   // mandibule g
            {-1.0f, -1.5f, -2.5f, 0.7f, 0.0f, -0.3f},   // antenne g
            {0.0f, -5.0f, 0.0f, 0.5f, 0.0f, 0.0f},      // bout d'antenne g
            // pattes : la patte part du corps, le tibia se replie vers le bas
            {2.5f, 0.0f, -3.4f, 0.0f, 0.55f, -0.5f},   // patte 1 droite
            {4.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.25f},     // tibia
            {2.5f, 0.0f, -1.8f, 0.0f, 0.0f, -0.5f},    // patte 2 droite
            {4.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.25f},
            {2.5f, 0.0f, -0.2f, 0.0f, -0.55f, -0.5f},  // patte 3 droite
            {4.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.25f},
            {-2.5f, 0.0f, -3.4f, 0.0f, -0.55f, 0.5f},  // patte 1 gauche
            {-4.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.25f},
            {-2.5f, 0.0f, -1.8f, 0.0f, -0.0f, 0.5f},   // patte 2 gauche
            {-4.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.25f},
            {-2.5f, 0.0f, -0.2f, 0.0f, 0.55f, 0.5f},   // patte 3 gauche
            {-4.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.25f}
    };

    // {texU, texV, ox, oy, oz, L, H, P, gonfle}
    static final float[][][] BOITES = {
            // corps
            {{28, 0, -2.5f, -2.0f, -4.0f, 5.0f, 3.0f, 5.0f, 0.0f}},
            // abdomen et ses excroissances
            {{0, 0, -3.5f, -2.5f, 0.0f, 7.0f, 4.0f, 7.0f, 0.0f},
             {34, 11, -1.0f, -3.5f, 2.5f, 2.0f, 1.0f, 2.0f, 0.0f},
             {26, 11, -0.5f, -6.5f, 3.0f, 1.0f, 3.0f, 1.0f, 0.0f},
             {54, 11, -3.0f, -4.5f, 1.0f, 1.0f, 2.0f, 1.0f, 0.0f},
             {58, 11, 2.0f, -4.5f, 1.5f, 1.0f, 2.0f, 1.0f, 0.0f},
             {20, 22, -2.5f, -3.5f, 5.0f, 1.0f, 1.0f, 1.0f, 0.0f},
             {30, 11, 1.5f, -5.5f, 4.5f, 1.0f, 3.0f, 1.0f, 0.0f},
             {0, 17, -0.5f, -4.5f, 6.0f, 1.0f, 2.0f, 1.0f, 0.0f},
             {4, 17, -4.0f, -3.0f, 3.0f, 1.0f, 2.0f, 1.0f, 0.0f},
             {8, 17, 3.0f, -3.5f, 3.5f, 1.0f, 2.0f, 1.0f, 0.0f}},
            // tête
            {{48, 0, -2.0f, -1.5f, -3.0f, 4.0f, 3.0f, 3.0f, 0.0f}},
            // stylet
            {{8, 11, -0.5f, -0.5f, -3.5f, 1.0f, 1.0f, 4.0f, 0.0f}},
            // côté droit : mandibule, antenne, bout d'antenne
            {{42, 11, -0.5f, -0.5f, -2.0f, 1.0f, 1.0f, 2.0f, 0.0f}},
            {{0, 11, -0.5f, -5.0f, -0.5f, 1.0f, 5.0f, 1.0f, 0.0f}},
            {{18, 11, -0.5f, -4.0f, -0.5f, 1.0f, 4.0f, 1.0f, 0.0f}},
            // côté gauche : mandibule, antenne, bout d'antenne
            {{48, 11, -0.5f, -0.5f, -2.0f, 1.0f, 1.0f, 2.0f, 0.0f}},
            {{4, 11, -0.5f, -5.0f, -0.5f, 1.0f, 5.0f, 1.0f, 0.0f}},
            {{22, 11, -0.5f, -4.0f, -0.5f, 1.0f, 4.0f, 1.0f, 0.0f}},
            // pattes droites (patte puis tibia)
            {{24, 20, 0.0f, -0.5f, -0.5f, 4.0f, 1.0f, 1.0f, 0.0f}},
            {{12, 17, 0.0f, -0.5f, -0.5f, 5.0f, 1.0f, 1.0f, 0.0f}},
            {{34, 20, 0.0f, -0.5f, -0.5f, 4.0f, 1.0f, 1.0f, 0.0f}},
            {{24, 17, 0.0f, -0.5f, -0.5f, 5.0f, 1.0f, 1.0f, 0.0f}},
            {{44, 20, 0.0f, -0.5f, -0.5f, 4.0f, 1.0f, 1.0f, 0.0f}},
            {{36, 17, 0.0f, -0.5f, -0.5f, 5.0f, 1.0f, 1.0f, 0.0f}},
            // pattes gauches (patte puis tibia)
            {{54, 20, -4.0f, -0.5f, -0.5f, 4.0f, 1.0f, 1.0f, 0.0f}},
            {{48, 17, -5.0f, -0.5f, -0.5f, 5.0f, 1.0f, 1.0f, 0.0f}},
            {{0, 22, -4.0f, -0.5f, -0.5f, 4.0f, 1.0f, 1.0f, 0.0f}},
            {{0, 20, -5.0f, -0.5f, -0.5f, 5.0f, 1.0f, 1.0f, 0.0f}},
            {{10, 22, -4.0f, -0.5f, -0.5f, 4.0f, 1.0f, 1.0f, 0.0f}},
            {{12, 20, -5.0f, -0.5f, -0.5f, 5.0f, 1.0f, 1.0f, 0.0f}}
    };
}
