package com.fentetia.hole.faune.s8.client;

/**
 * HOLE — Géométrie déclarative du Serpent-à-Anneau.
 */
final class GeometrieSerpentAnneau {

    /**
     * Offsets reach U 110 (dard0), which is beyond 64, so the texture needs this width.
     */
    static final int TEX_L = 128;
    static final int TEX_H = 128;

    /**
     * The hierarchy is flat: index 0 is the root, and every other part hangs directly on corps.
     */
    static final String[] NOMS = {
            "corps",
            "dard0_x",
            "dard1_x",
            "dard2_x",
            "flanc_d_x",
            "flanc_g_x"
    };

    /**
     * Same length (6) and order as NOMS.
     */
    static final String[] PARENTS = {
            "",              // corps — racine
            "corps", "corps", "corps",  // les trois dards
            "corps", "corps"            // flancs
    };

    /**
     * Poses : {px, py, pz,    rx, ry, rz}.
     * <p>Rx=-0.45 incline les dards.</p>
     */
    static final float[][] POSES = {
            {  0.0f, 15.0f,  0.0f,  0f,     0f, 0f },   // corps
            {  0.0f, -8.0f, -6.0f, -0.45f,  0f, 0f },   // dard0
            {  0.0f, -8.0f,  0.0f, -0.45f,  0f, 0f },   // dard1 — centre
            {  0.0f, -8.0f,  6.0f, -0.45f,  0f, 0f },   // dard2
            {  9.0f, -1.0f,  0.0f,  0f,     0f, 0f },   // flanc_d
            { -9.0f, -1.0f,  0.0f,  0f,     0f, 0f }    // flanc_g
    };

    /**
     * Boîtes par part : {texOffU, texOffV, dx, dy, dz, sx, sy, sz, dilatation}.
     */
    static final float[][][] BOITES = {
            // corps — deux boîtes
            {
                    { 0f, 0f, -9f, -8f, -10f, 18f, 16f, 20f, 0f },
                    { 36f, 36f, -7f, 6f, -9f, 14f, 3f, 18f, 0f }
            },
            // dard0
            { { 110f, 36f, -1f, -5f, -1.5f, 2f, 5f, 3f, 0f } },
            // dard1
            { { 100f, 36f, -1f, -7f, -1.5f, 2f, 7f, 3f, 0f } },
            // dard2
            { { 0f, 60f, -1f, -5f, -1.5f, 2f, 5f, 3f, 0f } },
            // flanc_d
            { { 76f, 0f, -0.5f, -4f, -8f, 2f, 8f, 16f, 0f } },
            // flanc_g
            { { 0f, 36f, -1.5f, -4f, -8f, 2f, 8f, 16f, 0f } }
    };

    /**
     * Constants only; never instantiated.
     */
    private GeometrieSerpentAnneau() {}
}
