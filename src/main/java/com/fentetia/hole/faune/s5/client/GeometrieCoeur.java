package com.fentetia.hole.faune.s5.client;

/**
 * Coeur -- geometrie : un socle d'ou partent six racines en deux segments,
 * un coeur avec deux ventricules, trois aortes et un noyau.
 */
final class GeometrieCoeur {

    private GeometrieCoeur() {}

    /**
     * This texture is 256x256, against 64x64 for the other creatures, and every u,v in BOITES must
     * stay inside it. With the usual cube unwrap of 2·(x+z) by z+y texels, the 18x19x16 body at
     * (0,0) fills 68x35. That is why the socle plate starts at u=68 and its slab at v=35.
     */
    static final int TEX_L = 256;
    static final int TEX_H = 256;

    /**
     * NOMS, PARENTS, POSES and BOITES are parallel: entry i in each describes the same bone.
     * Inserting or reordering a bone means editing all four at the same index.
     */
    static final String[] NOMS = {
        "socle",
        "coeur",
        "ventricule_g",
        "ventricule_d",
        "aorte_1",
        "aorte_2",
        "aorte_3",
        "noyau",
        "racine_0", "racine_0_b",
        "racine_1", "racine_1_b",
        "racine_2", "racine_2_b",
        "racine_3", "racine_3_b",
        "racine_4", "racine_4_b",
        "racine_5", "racine_5_b",
    };
    /**
     * Every parent is listed earlier in NOMS, and "" marks the single root. The six roots sit on a
     * ring of radius 10.5 around the socle, with ry stepping by pi/3 from 0.3. So px =
     * 10.5·sin(ry) and pz = 10.5·cos(ry), e.g. 10.5·sin(0.3) ≈ 3.103 and 10.5·cos(0.3) ≈ 10.031.
     * Each _b segment hangs at y −13 of its root, just inside that root's 14-tall box. Its 3-tall
     * tip box (y −14 to −11) sits directly on its 11-tall trunk.
     */
    static final String[] PARENTS = {
        "",
        "socle",
        "coeur", "coeur", "coeur",
        "coeur", "coeur", "coeur",
        "socle",
        "racine_0",
        "socle",
        "racine_1",
        "socle",
        "racine_2",
        "socle",
        "racine_3",
        "socle",
        "racine_4",
        "socle",
        "racine_5",
    };

    /** {px, py, pz, rx, ry, rz} par os. */
    static final float[][] POSES = {
        {0.0F, 24.0F, 0.0F, 0.0F, 0.0F, 0.0F},      // socle
        {0.0F, -20.0F, 0.0F, 0.12F, 0.0F, 0.08F},   // coeur (corps)
        {-9.0F, 2.0F, 0.0F, 0.0F, 0.0F, 0.10F},     // ventricule_g
        {9.0F, 2.0F, 0.0F, 0.0F, 0.0F, -0.10F},     // ventricule_d
        {-4.0F, -12.0F, 1.0F, -0.15F, 0.0F, -0.35F}, // aorte_1
        {1.0F, -12.0F, -2.0F, 0.20F, 0.0F, 0.05F},   // aorte_2
        {5.0F, -12.0F, 2.0F, -0.10F, 0.0F, 0.40F},   // aorte_3
        {0.0F, 0.0F, -8.0F, 0.0F, 0.0F, 0.0F},      // noyau
        // 6 branches de racines reparties autour du socle.
        {3.10296F, -4.0F, 10.031F, -0.42F, 0.3F, 0.0F},
        {0.0F, -13.0F, 0.0F, -0.55F, 0.0F, 0.0F},
        {10.2386F, -4.0F, 2.32827F, -0.42F, 1.3472F, 0.0F},
        {0.0F, -13.0F, 0.0F, -0.55F, 0.0F, 0.0F},
        {7.13565F, -4.0F, -7.70276F, -0.42F, 2.3944F, 0.0F},
        {0.0F, -13.0F, 0.0F, -0.55F, 0.0F, 0.0F},
        {-3.10296F, -4.0F, -10.031F, -0.42F, 3.44159F, 0.0F},
        {0.0F, -13.0F, 0.0F, -0.55F, 0.0F, 0.0F},
        {-10.2386F, -4.0F, -2.32827F, -0.42F, 4.48879F, 0.0F},
        {0.0F, -13.0F, 0.0F, -0.55F, 0.0F, 0.0F},
        {-7.13565F, -4.0F, 7.70276F, -0.42F, 5.53599F, 0.0F},
        {0.0F, -13.0F, 0.0F, -0.55F, 0.0F, 0.0F},
    };

    /**
     * Geometrie : une ligne par boite, colonnes (u, v, decalX, decalY, decalZ,
     * tailleX, tailleY, tailleZ, gonflement). Unites de voxel.
     */
    static final float[][][] BOITES = {
        // socle (0) — large plateau + dalle inferieure.
        {
            {68, 0, -12, -4, -12, 24, 4, 24, 0},
            {0, 35, -9, -6, -9, 18, 2, 18, 0},
        },
        // coeur (1) — corps + crete + pedoncule.
        {
            {0, 0, -9, -9, -8, 18, 19, 16, 0},     // corps renfle
            {168, 35, -7, -13, -6, 14, 4, 12, 0},  // crete
            {36, 55, -6, 10, -5, 12, 3, 10, 0},    // pedoncule
        },
        // ventricule_g (2).
        {{164, 0, -4, -7, -6, 4, 12, 12, 0}},
        // ventricule_d (3).
        {{196, 0, 0, -7, -6, 4, 12, 12, 0}},
        // aorte_1 (4) — tronc + embouchure.
        {
            {80, 55, -1.5F, -8, -1.5F, 3, 8, 3, 0},     // tronc
            {130, 55, -2, -9, -2, 4, 1, 4, 0},          // embouchure
        },
        // aorte_2 (5).
        {
            {92, 55, -1.5F, -8, -1.5F, 3, 8, 3, 0},
            {146, 55, -2, -9, -2, 4, 1, 4, 0},
        },
        // aorte_3 (6).
        {
            {104, 55, -1.5F, -8, -1.5F, 3, 8, 3, 0},
            {162, 55, -2, -9, -2, 4, 1, 4, 0},
        },
        // noyau (7).
        {{116, 55, -3, -3, -1, 6, 6, 1, 0}},
        // racine_0 (8) et son segment terminal racine_0_b (9).
        {{72, 35, -2, -14, -2, 4, 14, 4, 0}},
        {{220, 35, -1.5F, -11, -1.5F, 3, 11, 3, 0},
         {178, 55, -1, -14, -1, 2, 3, 2, 0}},        // pointe
        // racine_1 (10), racine_1_b (11).
        {{88, 35, -2, -14, -2, 4, 14, 4, 0}},
        {{232, 35, -1.5F, -11, -1.5F, 3, 11, 3, 0},
         {186, 55, -1, -14, -1, 2, 3, 2, 0}},
        // racine_2 (12).
        {{104, 35, -2, -14, -2, 4, 14, 4, 0}},
        {{244, 35, -1.5F, -11, -1.5F, 3, 11, 3, 0},
         {194, 55, -1, -14, -1, 2, 3, 2, 0}},
        // racine_3 (14).
        {{120, 35, -2, -14, -2, 4, 14, 4, 0}},
        {{0, 55, -1.5F, -11, -1.5F, 3, 11, 3, 0},
         {202, 55, -1, -14, -1, 2, 3, 2, 0}},
        // racine_4 (16).
        {{136, 35, -2, -14, -2, 4, 14, 4, 0}},
        {{12, 55, -1.5F, -11, -1.5F, 3, 11, 3, 0},
         {210, 55, -1, -14, -1, 2, 3, 2, 0}},
        // racine_5 (18).
        {{152, 35, -2, -14, -2, 4, 14, 4, 0}},
        {{24, 55, -1.5F, -11, -1.5F, 3, 11, 3, 0},
         {218, 55, -1, -14, -1, 2, 3, 2, 0}},
    };
}
