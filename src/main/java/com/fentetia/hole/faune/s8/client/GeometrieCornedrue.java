package com.fentetia.hole.faune.s8.client;

/**
 * Géométrie PURE de la Cornedrue.
 *
 * Tout en unités de pixel (1 bloc = 16 px).
 *
 * Indices d'os : 0=corps 1=cou 2=tete 3=oeil_d_x 4=oreille_d
 *   5=corned0 6=corned1 7=corned2 8=patte_avd 9=patte_ard
 *   10=oeil_g_x 11=oreille_g 12=corneg0 13=corneg1 14=corneg2
 *   15=patte_avg 16=patte_arg 17=queue0
 */
final class GeometrieCornedrue {
    /**
     * Only static tables live here. The private constructor keeps the class from being
     * instantiated.
     */
    private GeometrieCornedrue() {}

    /**
     * The u, v pairs in BOITES are pixel positions in this 64 × 64 texture. The lowest boxes start
     * at v 60, so shrinking TEX_H below 64 cuts them off.
     */
    static final int TEX_L = 64;
    static final int TEX_H = 64;

    /**
     * NOMS, PARENTS, POSES and BOITES are parallel arrays of 18 entries indexed by bone. PARENTS
     * refers to bones by these strings, so renaming one here means changing every PARENTS entry
     * that names it.
     */
    static final String[] NOMS = {
        "corps",         // 0
        "cou",           // 1
        "tete",          // 2
        "oeil_d_x",      // 3
        "oreille_d",     // 4
        "corned0",       // 5 — base de la corne droite
        "corned1",       // 6 — milieu de la corne droite
        "corned2",       // 7 — pointe de la corne droite
        "patte_avd",     // 8
        "patte_ard",     // 9
        "oeil_g_x",      // 10
        "oreille_g",     // 11
        "corneg0",       // 12 — base de la corne gauche
        "corneg1",       // 13 — milieu de la corne gauche
        "corneg2",       // 14 — pointe de la corne gauche
        "patte_avg",     // 15
        "patte_arg",     // 16
        "queue0"         // 17
    };

    /**
     * Each horn is a three-bone chain, corned0 → corned1 → corned2 and corneg0 → corneg1 →
     * corneg2. Each segment's pose is relative to the previous one, so the tilts add up toward the
     * tip. The empty string marks the root, and every parent sits at a lower index than its
     * children.
     */
    static final String[] PARENTS = {
        "",         // 0
        "corps",    // 1
        "cou",      // 2
        "tete",     // 3
        "tete",     // 4
        "tete",     // 5
        "corned0",  // 6 — bout de corne, enfant de corned0
        "corned1",  // 7 — bout de corne, enfant de corned1
        "corps",    // 8
        "corps",    // 9
        "tete",     // 10
        "tete",     // 11
        "tete",     // 12
        "corneg0",  // 13 — bout de corne, enfant de corneg0
        "corneg1",  // 14 — bout de corne, enfant de corneg1
        "corps",    // 15
        "corps",    // 16
        "corps"     // 17
    };

    /**
     * Each row is a pivot x, y, z relative to the parent bone, then three rotation values. Horn
     * joints sit at the far end of the parent's box: corned0 spans y -4..0 and corned1 pivots at
     * -4, and corned1 spans -3..0 and corned2 pivots at -3. Changing a segment's box height means
     * moving its child's pivot to match. Left bones negate x and the third value of their right
     * twin but keep the first, as corneg0 keeps -0.6. The hooves end at y 12 + 4 + 7 + 1 = 24 px.
     */
    static final float[][] POSES = {
        // 0 corps — pivot (0,12,0)
        { 0.0f, 12.0f,  0.0f,   0.0f,  0.0f,   0.0f },
        // 1 cou — relatif au corps
        { 0.0f, -2.0f, -7.0f,   0.5f,  0.0f,   0.0f },
        // 2 tete — relative au cou
        { 0.0f, -5.0f, -1.0f,  -0.5f,  0.0f,   0.0f },
        // 3 oeil_d_x — relatif à la tête
        { 2.6f, -2.0f, -3.5f,   0.0f,  0.0f,   0.0f },
        // 4 oreille_d
        { 2.5f, -2.0f, -1.0f,   0.0f,  0.0f,   0.90f },
        // 5 corned0 — droite, base
        { 1.6f, -3.0f, -2.0f,  -0.6f,  0.0f,   0.30f },
        // 6 corned1 — droite, milieu
        { 0.0f, -4.0f,  0.0f,  -1.0f,  0.0f,   0.0f },
        // 7 corned2 — droite, pointe
        { 0.0f, -3.0f,  0.0f,  -1.1f,  0.0f,   0.0f },
        // 8 patte_avd
        {  2.5f,  4.0f, -6.0f,   0.0f,  0.0f,   0.0f },
        // 9 patte_ard
        {  2.5f,  4.0f,  6.0f,   0.0f,  0.0f,   0.0f },
        // 10 oeil_g_x
        { -2.6f, -2.0f, -3.5f,   0.0f,  0.0f,   0.0f },
        // 11 oreille_g — symétrique de oreille_d
        { -2.5f, -2.0f, -1.0f,   0.0f,  0.0f,  -0.90f },
        // 12 corneg0 — gauche, base (symétrie miroir)
        { -1.6f, -3.0f, -2.0f,  -0.6f,  0.0f,  -0.30f },
        // 13 corneg1 — gauche, milieu
        {  0.0f, -4.0f,  0.0f,  -1.0f,  0.0f,   0.0f },
        // 14 corneg2 — gauche, pointe
        {  0.0f, -3.0f,  0.0f,  -1.1f,  0.0f,   0.0f },
        // 15 patte_avg
        { -2.5f,  4.0f, -6.0f,   0.0f,  0.0f,   0.0f },
        // 16 patte_arg
        { -2.5f,  4.0f,  6.0f,   0.0f,  0.0f,   0.0f },
        // 17 queue0
        {  0.0f, -3.0f,  8.0f,   0.6f,  0.0f,   0.0f }
    };

    // { u, v, dx, dy, dz, wd(X), ht(Y), dp(Z), inflate }
    static final float[][][] BOITES = {
        // ── 0 corps ────────────────────────────────────────────────────────
        {
            { 0,  0, -4.0f, -4.0f, -8.0f,  8,  8, 16, 0 },  // 0 main body
            { 0, 24, -4.5f, -4.5f, -6.0f,  9,  5, 10, 0 },  // 1 lower
            { 28, 49, -2.0f,  3.5f,  1.0f,  4,  1,  4, 0 },  // 2
        },
        // ── 1 cou ───────────────────────────────────────────────────────────
        {
            { 0, 39, -2.0f, -5.0f, -2.0f,  4,  6,  4, 0 },  // 0 main neck
        },
        // ── 2 tete ──────────────────────────────────────────────────────────
        {
            { 38, 24, -2.5f, -3.0f, -5.0f,  5,  4,  6, 0 },  // 0 head
            { 0,  49, -1.5f, -2.0f, -8.0f,  3,  3,  3, 0 },  // 1
            { 24, 60, -0.5f, -1.2f, -8.3f,  1,  1,  0, 0 },  // 2
            { 54, 49, -1.0f,  1.0f, -7.0f,  2,  3,  2, 0 },  // 3
        },
        // ── 3 oeil_d_x (eye) ───────────────────────────────────────────────
        { { 20, 60, -0.1f,  0.0f, -0.5f,  0,  1,  1, 0 } },
        // ── 4 oreille_d (ear) ──────────────────────────────────────────────
        { { 16, 55, -0.5f,  0.0f, -1.0f,  1,  3,  2, 0 } },
        // ── 5 corned0 (base of right horn) ─────────────────────────────────
        { { 12, 49, -1.0f, -4.0f, -1.0f,  2,  4,  2, 0 } },
        // ── 6 corned1 (middle of right horn) ───────────────────────────────
        { {  0, 55, -0.8f, -3.0f, -0.8f,  2,  3,  2, 0 } },
        // ── 7 corned2 (tip of right horn) ──────────────────────────────────
        { { 12, 60, -0.5f, -2.0f, -0.5f,  1,  2,  1, 0 } },
        // ── 8 patte_avd (front right leg) ──────────────────────────────────
        { { 16, 39, -1.5f,  0.0f, -1.5f,  3,  7,  3, 0 },
          { 28, 55, -1.5f,  7.0f, -1.5f,  3,  1,  3, 0.05f } },
        // ── 9 patte_ard (back right leg) ───────────────────────────────────
        { { 28, 39, -1.5f,  0.0f, -1.5f,  3,  7,  3, 0 },
          { 40, 55, -1.5f,  7.0f, -1.5f,  3,  1,  3, 0.05f } },
        // ── 10 oeil_g_x ────────────────────────────────────────────────────
        { { 22, 60, -0.1f,  0.0f, -0.5f,  0,  1,  1, 0 } },
        // ── 11 oreille_g ────────────────────────────────────────────────────
        { { 22, 55, -0.5f,  0.0f, -1.0f,  1,  3,  2, 0 } },
        // ── 12 corneg0 (base of left horn) ─────────────────────────────────
        { { 20, 49, -1.0f, -4.0f, -1.0f,  2,  4,  2, 0 } },
        // ── 13 corneg1 ──────────────────────────────────────────────────────
        { {  8, 55, -0.8f, -3.0f, -0.8f,  2,  3,  2, 0 } },
        // ── 14 corneg2 ──────────────────────────────────────────────────────
        { { 16, 60, -0.5f, -2.0f, -0.5f,  1,  2,  1, 0 } },
        // ── 15 patte_avg ────────────────────────────────────────────────────
        { { 40, 39, -1.5f,  0.0f, -1.5f,  3,  7,  3, 0 },
          { 52, 55, -1.5f,  7.0f, -1.5f,  3,  1,  3, 0.05f } },
        // ── 16 patte_arg ────────────────────────────────────────────────────
        { { 52, 39, -1.5f,  0.0f, -1.5f,  3,  7,  3, 0 },
          {  0, 60, -1.5f,  7.0f, -1.5f,  3,  1,  3, 0.05f } },
        // ── 17 queue0 (tail) ────────────────────────────────────────────────
        { { 44, 49, -1.0f, -1.0f,  0.0f,  2,  2,  3, 0 } },
    };
}
