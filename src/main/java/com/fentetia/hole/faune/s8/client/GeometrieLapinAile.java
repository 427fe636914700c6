package com.fentetia.hole.faune.s8.client;

/**
 * Géométrie PURE du Lapin ailé.
 *
 * Géométrie : corps rond, grandes oreilles dressées, ailes.
 * Tout en unités de pixel (1 bloc = 16 px).
 *
 * Indices d'os : 0=corps 1=tete 2=oeil_d_x 3=oreille_d 4=aile_d
 *   5=patte_avd 6=patte_ard 7=oeil_g_x 8=oreille_g 9=aile_g
 *   10=patte_avg 11=patte_arg 12=queue
 */
final class GeometrieLapinAile {
    /**
     * Only static tables live here. The private constructor keeps the class from being
     * instantiated.
     */
    private GeometrieLapinAile() {}

    /**
     * The u, v pairs in BOITES are pixel positions in this 64 × 64 texture.
     */
    static final int TEX_L = 64;
    static final int TEX_H = 64;

    /**
     * NOMS, PARENTS, POSES and BOITES are parallel arrays of 13 entries indexed by bone. PARENTS
     * refers to bones by these strings.
     */
    static final String[] NOMS = {
        "corps",          // 0
        "tete",           // 1
        "oeil_d_x",       // 2
        "oreille_d",      // 3
        "aile_d",         // 4
        "patte_avd",      // 5
        "patte_ard",      // 6
        "oeil_g_x",       // 7
        "oreille_g",      // 8
        "aile_g",         // 9
        "patte_avg",      // 10
        "patte_arg",      // 11
        "queue"           // 12
    };

    /**
     * Eyes and ears hang from tete, so they follow the head. Wings, legs and tail hang from corps.
     * The empty string marks the single root.
     */
    static final String[] PARENTS = {
        "",         // 0 corps
        "corps",    // 1
        "tete",     // 2
        "tete",     // 3
        "corps",    // 4
        "corps",    // 5
        "corps",    // 6
        "tete",     // 7
        "tete",     // 8
        "corps",    // 9
        "corps",    // 10
        "corps",    // 11
        "corps"     // 12
    };

    /**
     * Each row is a pivot x, y, z relative to the parent, then three rotation values. Left bones
     * negate x and the third value but keep the first, as both ears keep -0.25. Front feet end at
     * 20 + 2.5 + 2 = 24.5 and hind feet at 20 + 1.5 + 3 = 24.5, so a leg's pivot y and box height
     * must change together to keep all four level. The aile_g boxes mirror aile_d with dx = -(0 +
     * 7) = -7 and -(5 + 3) = -8.
     */
    static final float[][] POSES = {
        // 0 corps — pivot (0,20,0)
        { 0.0f, 20.0f,  0.0f,   0.0f,  0.0f,   0.0f },
        // 1 tete — relative au corps
        { 0.0f, -1.5f, -3.5f,   0.0f,  0.0f,   0.0f },
        // 2 oeil_d_x — relatif à la tête
        { 2.0f, -1.5f, -2.4f,   0.0f,  0.0f,   0.0f },
        // 3 oreille_d
        { 1.0f, -2.5f, -1.2f,  -0.25f, 0.0f,   0.20f },
        // 4 aile_d — relatif au corps
        { 2.3f, -2.2f, -1.5f,   0.0f,  0.0f,   0.35f },
        // 5 patte_avd
        { 1.4f,  2.5f, -2.8f,   0.0f,  0.0f,   0.0f },
        // 6 patte_ard
        { 1.9f,  1.5f,  2.3f,   0.0f,  0.0f,   0.0f },
        // 7 oeil_g_x — symétrique
        {-2.0f, -1.5f, -2.4f,   0.0f,  0.0f,   0.0f },
        // 8 oreille_g
        {-1.0f, -2.5f, -1.2f,  -0.25f, 0.0f,  -0.20f },
        // 9 aile_g
        {-2.3f, -2.2f, -1.5f,   0.0f,  0.0f,  -0.35f },
        // 10 patte_avg
        {-1.4f,  2.5f, -2.8f,   0.0f,  0.0f,   0.0f },
        // 11 patte_arg
        {-1.9f,  1.5f,  2.3f,   0.0f,  0.0f,   0.0f },
        // 12 queue — petit pompon
        {  0.0f, -1.5f,  3.8f,   0.0f,  0.0f,   0.0f }
    };

    // { u, v, dx, dy, dz, wd(X), ht(Y), dp(Z), inflate }
    static final float[][][] BOITES = {
        // ── 0 corps (round rabbit body) ───────────────────────────────────
        {
            {  0,  0, -2.5f, -2.5f, -3.5f,  5,  5,  8, 0 },  // 0 body
            { 26,  0, -2.0f,  0.5f, -3.0f,  4,  2,  6, 0 },  // 1 belly
        },
        // ── 1 tete ───────────────────────────────────────────────────────────
        {
            { 46,  0, -2.0f, -2.5f, -3.5f,  4,  4,  4, 0 },  // 0 head
            { 16, 26, -1.0f, -0.2f, -4.2f,  2,  2,  1, 0 },  // 1
            { 22, 26, -0.5f, -0.4f, -4.4f,  1,  1,  1, 0 },  // 2 nose
        },
        // ── 2 oeil_d_x ──────────────────────────────────────────────────────
        { { 26, 26, -0.1f, -0.6f, -0.6f,  0,  1, 1, 0 } },
        // ── 3 oreille_d (long upright ear) ──────────────────────────────────
        { { 24, 13, -0.8f, -5.5f, -0.4f,  2,  6,  1, 0 } },
        // ── 4 aile_d (wing) ─────────────────────────────────────────────────
        { { 36, 13, 0.0f, -0.25f, -1.5f,  7,  1,  5, 0 },
          { 36, 20, 5.0f, -0.25f, -0.5f,  3,  1,  4, 0 } },
        // ── 5 patte_avd ─────────────────────────────────────────────────────
        { {  0, 26, -0.75f, 0.0f, -0.75f, 2, 2, 2, 0 } },
        // ── 6 patte_ard (big hind leg) ──────────────────────────────────────
        { {  0, 13, -1.0f, 0.0f, -2.5f, 2, 3, 4, 0 } },
        // ── 7 oeil_g_x ────────────────────────────────────────────────────
        { { 28, 26, -0.1f, -0.6f, -0.6f,  0,  1, 1, 0 } },
        // ── 8 oreille_g ───────────────────────────────────────────────────
        { { 30, 13, -0.8f, -5.5f, -0.4f,  2,  6,  1, 0 } },
        // ── 9 aile_g (mirror) ───────────────────────────────────────────────
        { {  0, 20, -7.0f, -0.25f, -1.5f, 7,  1,  5, 0 },
          { 50, 20, -8.0f, -0.25f, -0.5f, 3,  1,  4, 0 } },
        // ── 10 patte_avg ────────────────────────────────────────────────────
        { {  8, 26, -0.75f, 0.0f, -0.75f, 2, 2, 2, 0 } },
        // ── 11 patte_arg ────────────────────────────────────────────────────
        { { 12, 13, -1.0f, 0.0f, -2.5f, 2, 3, 4, 0 } },
        // ── 12 queue (cotton tail) ──────────────────────────────────────────
        { { 24, 20, -1.25f, -1.25f, 0.0f, 3, 3, 3, 0 } },
    };
}
