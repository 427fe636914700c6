package com.fentetia.hole.faune.s8.client;

/**
 * HOLE — Géométrie déclarative du Papillon-Cristal.
 */
final class GeometriePapillonCristal {

    /**
     * Offsets in BOITES stay within this 32×32 space: the largest U is 16 and the largest V is 20.
     * antenne_d and antenne_g both use offset (6, 20), so they read the same texels.
     */
    static final int TEX_L = 32;
    static final int TEX_H = 32;

    /** Index 0 = RACINE. Hiérarchie :
     *   corps ─ tete (→ antenne_d, antenne_g) ; corps ─ aile_hd, aile_bd, aile_hg, aile_bg */
    static final String[] NOMS = {
            "corps",
            "tete", "antenne_d", "aile_hd", "aile_bd", "antenne_g", "aile_hg", "aile_bg"
    };

    /**
     * Same length (8) and order as NOMS, and the root has the empty parent. tete (1) precedes its
     * antennae (2 and 5), as parents must. The wing boxes have sy 0, so they are flat planes.
     */
    static final String[] PARENTS = {
            "",                          // corps — racine
            "corps", "tete",             // tete ; antenne_d → tete
            "corps", "corps",            // aile_hd, aile_bd → corps
            "tete",                      // antenne_g → tete
            "corps", "corps"             // aile_hg, aile_bg → corps
    };

    /**
     * Poses : {px, py, pz, rx, ry, rz}.
     */
    static final float[][] POSES = {
            { 0f, 22f, 0f,  0f,    0f, 0f    },  // corps
            { 0f,  0f, -2.5f,  0f, 0f, 0f    },  // tete
            { 0.5f, -1f, -1f, -0.5f, 0f, 0.3f },  // antenne_d
            { 0.5f, -0.5f, -0.5f, 0f, 0f, 0f }, // aile_hd
            { 0.5f, -0.4f, 1f, 0f, 0f, 0f },  // aile_bd
            {-0.5f, -1f, -1f, -0.5f, 0f, -0.3f }, // antenne_g
            {-0.5f, -0.5f, -0.5f, 0f, 0f, 0f }, // aile_hg
            {-0.5f, -0.4f, 1f,  0f, 0f, 0f }  // aile_bg
    };

    /**
     * Boîtes par part : {texOffU, texOffV, dx, dy, dz, sx, sy, sz, dilatation}.
     */
    static final float[][][] BOITES = {
            // corps — corps long effilé
            { { 0f, 0f, -0.5f, -0.5f, -2.5f, 1f, 1f, 5f, 0f } },
            // tete — petite
            { { 0f, 20f, -1f, -1f, -1f, 2f, 2f, 1f, 0f } },
            // antenne_d — plan sans épaisseur
            { { 6f, 20f, 0f, -3f, 0f, 0f, 3f, 0f, 0f } },
            // aile_hd — aile HAUTE large
            { { 0f, 6f, 0f, 0f, -4f, 6f, 0f, 5f, 0f } },
            // aile_bd — aile BASSE plus petite
            { { 0f, 16f, 0f, 0f, 0f, 4f, 0f, 4f, 0f } },
            // antenne_g
            { { 6f, 20f, 0f, -3f, 0f, 0f, 3f, 0f, 0f } },
            // aile_hg
            { { 0f, 11f, -6f, 0f, -4f, 6f, 0f, 5f, 0f } },
            // aile_bg
            { { 16f, 16f, -4f, 0f, 0f, 4f, 0f, 4f, 0f } }
    };

    /**
     * Constants only; never instantiated.
     */
    private GeometriePapillonCristal() {}
}
