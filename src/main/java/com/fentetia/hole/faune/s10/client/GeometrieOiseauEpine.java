/*
 * Holds the 22-bone skeleton and box geometry of a bird model as four parallel tables indexed
 * alike: NOMS, PARENTS, POSES and BOITES. The tree is rooted at corps, which carries the four
 * spines, cou, both wings, both thighs and queue0. The jaw and both eyes hang from tete, which
 * hangs from cou. Each wing, leg and tail chain extends one bone at a time, and right-side parts
 * use +x while their left twins use −x.
 */
package com.fentetia.hole.faune.s10.client;

/**
 * Géométrie 3D de l'Oiseau d'Épine : corps à 4 épines dorsales, cou,
 * tête avec mâchoire et yeux, ailes en deux parties, pattes
 * (cuisse, tarse, serre) et queue en deux segments.
 */
final class GeometrieOiseauEpine {
    /**
     * The private constructor blocks instantiation from outside, since only the static tables are
     * used.
     */
    private GeometrieOiseauEpine() {}

    /**
     * The texture sheet is 64 by 64, and the u, v corners in BOITES point into it.
     */
    static final int TEX_L = 64;
    static final int TEX_H = 64;

    /**
     * Each name's index is also its row in PARENTS, POSES and BOITES, so reordering one array
     * means reordering all four.
     */
    static final String[] NOMS = {
            "corps",
            "epine0_x", "epine1_x", "epine2_x", "epine3_x",
            "cou",
            "tete",
            "machoire",
            "oeil_d_x",
            "aile_d",
            "main_d",
            "cuisse_d",
            "tarse_d",
            "serre_d",
            "oeil_g_x",
            "aile_g",
            "main_g",
            "cuisse_g",
            "tarse_g",
            "serre_g",
            "queue0",
            "queue1"
    };

    /**
     * Each entry is the parent of the name at the same index, and every parent sits at a lower
     * index. For example, serre_d (13) hangs from tarse_d (12), which hangs from cuisse_d (11),
     * which hangs from corps (0).
     */
    static final String[] PARENTS = {
            "",
            "corps", "corps", "corps", "corps",
            "corps", "cou", "tete", "tete",
            "corps", "aile_d", "corps", "cuisse_d", "tarse_d",
            "tete", "corps", "aile_g", "corps", "cuisse_g",
            "tarse_g", "corps", "queue0"
    };

    /**
     * Each row holds an offset and three angles relative to the parent. The spines step 1.3 back
     * along z and tilt 0.12 further each time, from −0.7 to −1.06. cou at z −3 sits on the front
     * face of corps's first box, which spans z −3 to 3. Joints meet the end of the parent's box.
     * main_d at x +4 is the tip of aile_d's 4-wide box (x 0 to 4), serre at y 2 is the bottom of
     * the tarse box (y 0 to 2), and queue1 at z 2 ends queue0's 2-deep box. The thigh's 0.3 and
     * the tarse's −0.3 on the same angle add to zero, so the tarse rests aligned with corps.
     */
    static final float[][] POSES = {
            /* 0  corps       */ {0, 17, 0, 0, 0, 0},
            /* 1  epine0      */ {0, -2.5f, -1.5f, -0.7f, 0, 0},
            /* 2  epine1      */ {0, -2.5f, -0.2f, -0.82f, 0, 0},
            /* 3  epine2      */ {0, -2.5f, 1.1f, -0.94f, 0, 0},
            /* 4  epine3      */ {0, -2.5f, 2.4f, -1.06f, 0, 0},
            /* 5  cou         */ {0, -1, -3, 0, 0, 0},
            /* 6  tete        */ {0, -1, -1, 0, 0, 0},
            /* 7  machoire    */ {0, 0.5f, -2.5f, 0, 0, 0},
            /* 8  oeil_d      */ {+1.5f, -1, -1.5f, 0, 0, 0},
            /* 9  aile_d      */ {+2, -1.5f, -2, 0, 0, 0},
            /* 10 main_d      */ {+4, 0, 0, 0, 0, 0},
            /* 11 cuisse_d    */ {+1, +2, 0.5f, 0.3f, 0, 0},
            /* 12 tarse_d     */ {0, 1.5f, 0, -0.3f, 0, 0},
            /* 13 serre_d     */ {0, 2, 0, 0, 0, 0},
            /* 14 oeil_g      */ {-1.5f, -1, -1.5f, 0, 0, 0},
            /* 15 aile_g      */ {-2, -1.5f, -2, 0, 0, 0},
            /* 16 main_g      */ {-4, 0, 0, 0, 0, 0},
            /* 17 cuisse_g    */ {-1, 2, 0.5f, 0.3f, 0, 0},
            /* 18 tarse_g     */ {0, 1.5f, 0, -0.3f, 0, 0},
            /* 19 serre_g     */ {0, 2, 0, 0, 0, 0},
            /* 20 queue0      */ {0, -1, +3, -0.25f, 0, 0},
            /* 21 queue1      */ {0, 0, 2, 0.1f, 0, 0},
    };

    /**
     * Each box lists u, v, x, y, z, width, height, depth and inflation. A zero size gives a flat
     * sheet: the eyes have width 0, while the wing membranes, the feather strips on main_d and
     * main_g, and the first two queue1 boxes have height 0. Wing and feather boxes mirror across x
     * = 0. A right strip at x k covers k to k+1 and is matched by a left one at −(k+1). The spine
     * heights 3, 2, 2, 1 taper toward the tail as their y start rises by 0.4.
     */
    static final float[][][] BOITES = {
            /* 0 corps */ {
                    {0, 0, -2, -2, -3, 4, 4, 6, 0},
                    {20, 0, -1.5f, 0, -3.5f, 3, 3, 3, 0},
                    {16, 10, -1.5f, -2.5f, -2, 3, 1, 4, 0}
            },
            /* 1 epine0 */ {{34, 15, -0.5f, -2.5f, -0.5f, 1, 3, 1, 0}},
            /* 2 epine1 */ {{50, 19, -0.5f, -2.1f, -0.5f, 1, 2, 1, 0}},
            /* 3 epine2 */ {{54, 19, -0.5f, -1.7f, -0.5f, 1, 2, 1, 0}},
            /* 4 epine3 */ {{48, 22, -0.5f, -1.3f, -0.5f, 1, 1, 1, 0}},
            /* 5 cou */ {{32, 19, -1, -1, -1, 2, 2, 1, 0}},
            /* 6 tete */ {{32, 0, -1.5f, -2, -2.5f, 3, 3, 3, 0},
                    {38, 19, -0.5f, -0.5f, -4.5f, 1, 1, 2, 0},
                    {58, 19, -0.5f, -4, -0.5f, 1, 2, 1, 0},
                    {0, 22, -0.5f, -3.5f, +0.5f, 1, 2, 1, 0}},
            /* 7 machoire */ {{44, 19, -0.5f, 0, -1.5f, 1, 1, 2, 0}},
            /* 8 oeil_d */ {{52, 22, 0, -0.5f, -0.5f, 0, 1, 1, 0}},
            /* 9 aile_d */ {{44, 0, 0, -0.5f, 0, 4, 1, 4, 0},
                    {0, 25, 0, 0, +4, 4, 0, 1, 0}},
            /* 10 main_d */ {{46, 10, 0, -0.5f, 0, 4, 1, 3, 0},
                    {38, 15, 0, 0, 3, 1, 0, 3, 0},
                    {46, 15, 1, 0, 3, 1, 0, 3, 0},
                    {12, 22, 2, 0, 3, 1, 0, 2, 0},
                    {18, 22, 3, 0, 3, 1, 0, 2, 0},
                    {24, 22, 4, 0, 0.5f, 1, 0, 2, 0}},
            /* 11 cuisse_d */ {{22, 15, -0.5f, 0, -0.5f, 1, 2, 2, 0}},
            /* 12 tarse_d */ {{4, 22, -0.5f, 0, -0.5f, 1, 2, 1, 0}},
            /* 13 serre_d */ {{54, 15, -1, 0, -1.5f, 2, 1, 2, 0}},
            /* 14 oeil_g */ {{54, 22, -0.5f, -0.5f, -0.5f, 0, 1, 1, 0}},
            /* 15 aile_g */ {{0, 10, -4, -0.5f, 0, 4, 1, 4, 0},
                    {10, 25, -4, 0, 4, 4, 0, 1, 0}},
            /* 16 main_g */ {{0, 15, -4, -0.5f, 0, 4, 1, 3, 0},
                    {0, 19, -1, 0, 3, 1, 0, 3, 0},
                    {8, 19, -2, 0, 3, 1, 0, 3, 0},
                    {30, 22, -3, 0, 3, 1, 0, 2, 0},
                    {36, 22, -4, 0, 3, 1, 0, 2, 0},
                    {42, 22, -5, 0, 0.5f, 1, 0, 2, 0}},
            /* 17 cuisse_g */ {{28, 15, -0.5f, 0, -0.5f, 1, 2, 2, 0}},
            /* 18 tarse_g */ {{8, 22, -0.5f, 0, -0.5f, 1, 2, 1, 0}},
            /* 19 serre_g */ {{16, 19, -1, 0, -1.5f, 2, 1, 2, 0}},
            /* 20 queue0 */ {{24, 19, -1, -0.5f, 0, 2, 1, 2, 0}},
            /* 21 queue1 */ {{30, 10, -2, 0, 0, 4, 0, 4, 0},
                    {20, 25, -1, 0, 4, 2, 0, 1, 0},
                    {14, 15, -0.5f, -0.5f, 0, 1, 1, 3, 0}},
    };
}
