/*
 * Holds the Rodeur model's rest geometry as four parallel tables indexed by bone: names, parents,
 * pivot and rotation, and boxes. Entry i of every table describes the same bone, so all four must
 * keep their 26 entries in the same order. Each parent name appears earlier in NOMS than its
 * children, and the root corps has an empty parent, so one pass in order can attach each bone to
 * one already built. The tables are package-private and the class cannot be instantiated.
 */
package com.fentetia.hole.faune.rodeur.client;

/**
 * Géométrie du modèle du rôdeur : noms des os, parents, poses et boîtes.
 */
final class GeometrieRodeur {

    /**
     * The u, v offsets index into this texture size. Each box takes the usual Minecraft unwrap of
     * 2(width + depth) by depth + height pixels, so the corps boxes sit side by side. The first,
     * at u 0, spans 2(8 + 17) = 50 and is 17 + 7 = 24 tall, which is why cou and tete start at v
     * 24. The second starts at u 50 and spans 2(9 + 7) = 32, so the third starts at u 82.
     */
    static final int TEX_L = 128;
    /**
     * Dilatation changes only the drawn size, not the texture area: the second corps box grows by
     * 0.01 on each side and the second queue3 box shrinks by 0.2, while their u, v spans still
     * follow the listed sizes.
     */
    static final int TEX_H = 128;

    // ── la pose de repos : pivot et rotation ──

    static final String[] NOMS = {
            "corps", "epine_1", "epine_2", "epine_3", "epine_4", "epine_5",
            "cou", "tete", "machoire", "rameau_d", "rameau_g",
            "avant_d", "avant_bas_d", "arriere_d", "arriere_bas_d", "bras_d", "lame_d",
            "avant_g", "avant_bas_g", "arriere_g", "arriere_bas_g", "bras_g", "lame_g",
            "queue1", "queue2", "queue3"};

    /**
     * Limbs chain in pairs: avant_bas_d hangs from avant_d and lame_d from bras_d. The tail runs
     * corps, queue1, queue2, queue3, and machoire hangs from tete, which hangs from cou.
     */
    static final String[] PARENTS = {
            "", "corps", "corps", "corps", "corps", "corps",
            "corps", "cou", "tete", "tete", "tete",
            "corps", "avant_d", "corps", "arriere_d", "corps", "bras_d",
            "corps", "avant_g", "corps", "arriere_g", "corps", "bras_g",
            "corps", "queue1", "queue2"};

    /**
     * Pivots are relative to the parent bone. Right and left limbs mirror each other by negating
     * pivot x and the z rotation: avant_d is 3.5, 1, -6 turned -1, and avant_g is -3.5, 1, -6
     * turned 1. Child pivots sit at the end of the parent's box: the upper leg box runs from y -1
     * to -1 + 8 = 7 and the lower leg pivots at y 7, while the arm box is 5 tall from 0 and the
     * blade pivots at y 5.
     */
    static final float[][] POSES = {
            // pivot            rotation
            {0, 13, 1, 0, 0, 0},        // corps
            {0, -3.5F, -7, -1, 0, 0},   // epine_1
            {0, -3.5F, -3, -1, 0, 0},   // epine_2
            {0, -3.5F, 1, -1, 0, 0},    // epine_3
            {0, -3.5F, 5, -1, 0, 0},    // epine_4
            {0, -3.5F, 9, -1, 0, 0},    // epine_5
            {0, -1, -9, -.25F, 0, 0},   // cou
            {0, -.5F, -4.5F, .25F, 0, 0},// tete
            {0, 1.5F, -5, .05F, 0, 0},  // machoire
            {2.5F, -3.5F, -2, -.9F, 0, .45F},   // rameau_d
            {-2.5F, -3.5F, -2, -.9F, 0, -.45F}, // rameau_g
            {3.5F, 1, -6, 0, 0, -1},    // avant_d
            {0, 7, 0, 0, 0, 1.55F},     // avant_bas_d
            {3.5F, 1, 5.5F, 0, 0, -1},  // arriere_d
            {0, 7, 0, 0, 0, 1.55F},     // arriere_bas_d
            {2.5F, 3, -8, -1.1F, 0, 0}, // bras_d
            {0, 5, 0, 2.7F, 0, 0},      // lame_d
            {-3.5F, 1, -6, 0, 0, 1},    // avant_g
            {0, 7, 0, 0, 0, -1.55F},    // avant_bas_g
            {-3.5F, 1, 5.5F, 0, 0, 1},  // arriere_g
            {0, 7, 0, 0, 0, -1.55F},    // arriere_bas_g
            {-2.5F, 3, -8, -1.1F, 0, 0},// bras_g
            {0, 5, 0, 2.7F, 0, 0},      // lame_g
            {0, -1.5F, 8, .35F, 0, 0},  // queue1
            {0, 0, 7.5F, -.2F, 0, 0},   // queue2
            {0, 0, 7.5F, -.25F, 0, 0}}; // queue3

    // ── les boîtes : {u, v, x, y, z, largeur, hauteur, profondeur, dilatation} ──

    static final float[][][] BOITES = {
            /* corps         */ {{0, 0, -4, -3.5F, -9, 8, 7, 17, 0}, {50, 0, -4.5F, -3.5F, -10, 9, 7.5F, 7, .01F}, {82, 0, -3, 2.5F, -4, 6, 1.5F, 10, 0}},
            /* epine_1       */ {{60, 47, -.5F, -5, -.5F, 1, 5, 1, 0}, {80, 47, -2.5F, -3.5F, -.5F, 1, 3.5F, 1, 0}, {84, 47, 1.5F, -3.5F, -.5F, 1, 3.5F, 1, 0}},
            /* epine_2       */ {{20, 47, -.5F, -6, -.5F, 1, 6, 1, 0}, {64, 47, -2.5F, -4.2F, -.5F, 1, 4.2F, 1, 0}, {68, 47, 1.5F, -4.2F, -.5F, 1, 4.2F, 1, 0}},
            /* epine_3       */ {{92, 36, -.5F, -6.5F, -.5F, 1, 6.5F, 1, 0}, {72, 47, -2.5F, -4.55F, -.5F, 1, 4.55F, 1, 0}, {76, 47, 1.5F, -4.55F, -.5F, 1, 4.55F, 1, 0}},
            /* epine_4       */ {{24, 47, -.5F, -5.5F, -.5F, 1, 5.5F, 1, 0}, {88, 47, -2.5F, -3.85F, -.5F, 1, 3.85F, 1, 0}, {92, 47, 1.5F, -3.85F, -.5F, 1, 3.85F, 1, 0}},
            /* epine_5       */ {{96, 47, -.5F, -4, -.5F, 1, 4, 1, 0}, {28, 55, -2.5F, -2.8F, -.5F, 1, 2.8F, 1, 0}, {32, 55, 1.5F, -2.8F, -.5F, 1, 2.8F, 1, 0}},
            /* cou           */ {{50, 24, -2.5F, -2.5F, -5, 5, 5, 6, 0}},
            /* tete          */ {{0, 24, -3.5F, -3.5F, -6, 7, 6, 6, 0}, {96, 36, -2, -1.5F, -11, 4, 3, 5, 0}},
            /* machoire      */ {{0, 47, -2, 0, -6, 4, 1.5F, 6, 0}},
            /* rameau_d      */ {{28, 47, -.5F, -6, -.5F, 1, 6, 1, 0}, {36, 55, -.5F, -4, -2.5F, 1, 1, 2, 0}},
            /* rameau_g      */ {{32, 47, -.5F, -6, -.5F, 1, 6, 1, 0}, {42, 55, -.5F, -4, -2.5F, 1, 1, 2, 0}},
            /* avant_d       */ {{72, 24, -1.5F, -1, -1.5F, 3, 8, 3, 0}},
            /* avant_bas_d   */ {{22, 36, -1, 0, -1, 2, 8, 2, 0}, {100, 47, -1.5F, 7, -2.5F, 3, 1, 4, 0}},
            /* arriere_d     */ {{84, 24, -1.5F, -1, -1.5F, 3, 8, 3, 0}},
            /* arriere_bas_d */ {{30, 36, -1, 0, -1, 2, 8, 2, 0}, {114, 47, -1.5F, 7, -2.5F, 3, 1, 4, 0}},
            /* bras_d        */ {{36, 47, -.75F, 0, -.75F, 1.5F, 5, 1.5F, 0}},
            /* lame_d        */ {{44, 47, -.5F, 0, -.5F, 1, 6, 1, 0}, {48, 55, -.5F, 5, -1.5F, 1, 1, 2, 0}},
            /* avant_g       */ {{96, 24, -1.5F, -1, -1.5F, 3, 8, 3, 0}},
            /* avant_bas_g   */ {{38, 36, -1, 0, -1, 2, 8, 2, 0}, {0, 55, -1.5F, 7, -2.5F, 3, 1, 4, 0}},
            /* arriere_g     */ {{108, 24, -1.5F, -1, -1.5F, 3, 8, 3, 0}},
            /* arriere_bas_g */ {{46, 36, -1, 0, -1, 2, 8, 2, 0}, {14, 55, -1.5F, 7, -2.5F, 3, 1, 4, 0}},
            /* bras_g        */ {{48, 47, -.75F, 0, -.75F, 1.5F, 5, 1.5F, 0}},
            /* lame_g        */ {{56, 47, -.5F, 0, -.5F, 1, 6, 1, 0}, {54, 55, -.5F, 5, -1.5F, 1, 1, 2, 0}},
            /* queue1        */ {{26, 24, -2, -2, 0, 4, 4, 8, 0}},
            /* queue2        */ {{0, 36, -1.5F, -1.5F, 0, 3, 3, 8, 0}},
            /* queue3        */ {{74, 36, -1, -1, 0, 2, 2, 7, 0}, {54, 36, -2, -2, 5, 4, 4, 6, -.2F}}
    };

    /**
     * Only the static tables are used; nothing here creates an instance.
     */
    private GeometrieRodeur() {
    }
}
