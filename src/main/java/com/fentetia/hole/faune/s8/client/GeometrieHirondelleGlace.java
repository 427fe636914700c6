package com.fentetia.hole.faune.s8.client;

/**
 * Géométrie PURE de l’Hirondelle de glace.
 * Géométrie : corps mince, longues ailes effilées, queue fourchue.
 * Tout en unités de pixel (1 bloc = 16 px).
 *
 * Indices d'os : 0=corps 1=tete 2=bec 3=oeil_d_x 4=aile_d 5=aile_d_b 6=queue_d
 *   7=oeil_g_x 8=aile_g 9=aile_g_b 10=queue_g
 */
final class GeometrieHirondelleGlace {
    /**
     * Only static tables live here. The private constructor keeps the class from being
     * instantiated.
     */
    private GeometrieHirondelleGlace() {}

    /**
     * This texture is 32 × 32, half the size of the other creatures, and every u and v in BOITES
     * stays under 32.
     */
    static final int TEX_L = 32;
    static final int TEX_H = 32;

    /**
     * NOMS, PARENTS, POSES and BOITES are parallel arrays of 11 entries indexed by bone.
     */
    static final String[] NOMS = {
        "corps",      // 0
        "tete",       // 1
        "bec",        // 2
        "oeil_d_x",   // 3
        "aile_d",     // 4
        "aile_d_b",   // 5
        "queue_d",    // 6
        "oeil_g_x",   // 7
        "aile_g",     // 8
        "aile_g_b",   // 9
        "queue_g"     // 10
    };

    /**
     * The wing tips hang from aile_d and aile_g rather than from corps, so they follow any
     * rotation of the wing.
     */
    static final String[] PARENTS = {
        "",         // 0
        "corps",    // 1
        "tete",     // 2
        "tete",     // 3
        "corps",    // 4
        "aile_d",   // 5
        "corps",    // 6
        "tete",     // 7
        "corps",    // 8
        "aile_g",   // 9
        "corps"     // 10
    };

    /**
     * Each row is a pivot x, y, z relative to the parent, then three rotation values. The left
     * side negates x and the second value. aile_d_b pivots at x 5, the outer edge of the aile_d
     * box (0 + 5), so the tip joins the wing edge. A left box uses dx = -(right dx + wd), so
     * aile_g gives -(0 + 5) = -5. A height of 0 makes the wings and tail flat plates.
     */
    static final float[][] POSES = {
        // 0 corps — pivot (0,22,0)
        { 0.0f, 22.0f,  0.0f,  0.0f,  0.0f,  0.0f },
        // 1 tete — relative au corps
        { 0.0f, -0.5f, -2.5f,  0.0f,  0.0f,  0.0f },
        // 2 bec — relatif à la tête
        { 0.0f,  0.0f, -2.0f,  0.0f,  0.0f,  0.0f },
        // 3 oeil_d_x — relatif à la tête
        { 1.0f, -0.4f, -1.4f,  0.0f,  0.0f,  0.0f },
        // 4 aile_d — relatif au corps, longue et effilée
        { 1.0f, -0.8f, -1.5f,  0.0f,  0.0f,  0.0f },
        // 5 aile_d_b — bout d’aile, relatif à aile_d
        { 5.0f,  0.0f,  0.0f,  0.0f,  0.35f, 0.0f },
        // 6 queue_d — fourche de queue droite
        { 0.5f, -0.4f,  2.5f,  0.0f,  0.3f, 0.0f },
        // 7 oeil_g_x — symétrique
        {-1.0f, -0.4f, -1.4f,  0.0f,  0.0f,  0.0f },
        // 8 aile_g — symétrique
        {-1.0f, -0.8f, -1.5f,  0.0f,  0.0f,  0.0f },
        // 9 aile_g_b — symétrique
        {-5.0f,  0.0f,  0.0f,  0.0f, -0.35f, 0.0f },
        // 10 queue_g — symétrique
        {-0.5f, -0.4f,  2.5f,  0.0f, -0.3f, 0.0f }
    };

    // { u, v, dx, dy, dz, wd(X), ht(Y), dp(Z), inflate }
    static final float[][][] BOITES = {
        // ── 0 corps (thin) ───────────────────────────────────────────────────
        {
            {  0,  0, -1.0f, -1.0f, -2.5f,  2,  2,  5, 0 },  // 0 body
            { 14,  0, -0.9f,  0.0f, -2.2f,  2,  1,  4, 0 },  // 1
        },
        // ── 1 tete (small head) ──────────────────────────────────────────────
        {
            { 24,  7, -1.0f, -1.0f, -2.0f,  2,  2,  2, 0 },  // 0 head
            { 24, 15, -0.8f,  0.3f, -2.1f,  2,  1,  1, 0 },  // 1
        },
        // ── 2 bec (tiny beak) ────────────────────────────────────────────────
        { { 0, 17, -0.5f, -0.3f, -1.0f,  1,  1,  1, 0 } },
        // ── 3 oeil_d_x (eye) ─────────────────────────────────────────────────
        { { 4, 17, -0.1f, -0.4f, -0.4f,  1,  1,  1, 0 } },
        // ── 4 aile_d (long slender wing) ──────────────────────────────────────
        { {  0, 12,  0.0f,  0.0f,  0.0f,  5, 0,  3, 0 } },
        // ── 5 aile_d_b (wing tip) ──────────────────────────────────────────
        { {  0, 15,  0.0f,  0.0f,  0.0f,  4, 0,  2, 0 } },
        // ── 6 queue_d (forked tail) ──────────────────────────────────────────
        { {  0,  7, -0.5f,  0.0f,  0.0f,  1, 0,  5, 0 } },
        // ── 7 oeil_g_x ──────────────────────────────────────────────────────
        { {  8, 17, -0.9f, -0.4f, -0.4f,  1,  1,  1, 0 } },
        // ── 8 aile_g (mirror) ────────────────────────────────────────────────
        { { 16, 12, -5.0f,  0.0f,  0.0f,  5, 0,  3, 0 } },
        // ── 9 aile_g_b ──────────────────────────────────────────────────────
        { { 12, 15, -4.0f,  0.0f,  0.0f,  4, 0,  2, 0 } },
        // ── 10 queue_g ───────────────────────────────────────────────────────
        { { 12,  7, -0.5f,  0.0f,  0.0f,  1, 0,  5, 0 } },
    };
}
