/*
 * Holds the Aéro-Léviathan's model as four tables read by index: part i is named NOMS[i], hangs
 * from PARENTS[i], is placed by POSES[i] and carries the boxes in BOITES[i]. ClientS9 hands all
 * four, plus the texture size, to ModeleS6.creer for the LEVIATHAN layer. Each table has 25
 * entries, and every left-side (g) part mirrors a right-side (d) part.
 */
package com.fentetia.hole.faune.s9.client;

/**
 * Géométrie de l'Aéro-Léviathan au format {@code ModeleS6} : noms des
 * parties, parents, poses et boîtes.
 */
final class GeometrieAeroLeviathan {

    /**
     * Only static constants live here, so the class is never instantiated.
     */
    private GeometrieAeroLeviathan() {}

    /**
     * These give the texture size the UVs in BOITES assume. ClientS9 passes them to
     * ModeleS6.creer.
     */
    static final int TEX_L = 256;
    /**
     * Under the usual box unwrap, a box's texture is 2·(dx+dz) wide and dz+dy tall. Along v 0 this
     * gives aile_d u 0–50, aile_g 50–100, corps 100–168 and tete 168–248, and the row at v 54
     * begins where the 54-tall wings end. Growing a box or moving its u and v can overlap another
     * part's texture or run past 256 × 128.
     */
    static final int TEX_H = 128;

    /**
     * The right-side (d) parts come first, then the left-side (g) parts in the same sequence. From
     * index 3 onward, a right part and its mirror are therefore 11 apart: antenne_d0 is at 3 and
     * antenne_g0 at 14, croc_d_x at 13 and croc_g_x at 24.
     */
    static final String[] NOMS = {
        "corps", "tete", "machoire",
        "antenne_d0", "branche_d0a_x", "branche_d0b_x",
        "antenne_d1", "branche_d1a_x", "branche_d1b_x",
        "tentacule_d0", "tentacule_d1", "tentacule_d2", "aile_d", "croc_d_x",
        "antenne_g0", "branche_g0a_x", "branche_g0b_x",
        "antenne_g1", "branche_g1a_x", "branche_g1b_x",
        "tentacule_g0", "tentacule_g1", "tentacule_g2", "aile_g", "croc_g_x"
    };

    /**
     * Lists each part's parent by name, with "" only for corps, the single root. Every parent
     * appears in NOMS before the part naming it. The wings hang from corps, the crocs from
     * machoire, the antennae and tentacles from tete, and each sub-branch from its antenna.
     */
    static final String[] PARENTS = {
        "", "corps", "tete", "tete", "antenne_d0", "antenne_d0",
        "tete", "antenne_d1", "antenne_d1", "tete", "tete",
        "tete", "corps", "machoire", "tete", "antenne_g0", "antenne_g0",
        "tete", "antenne_g1", "antenne_g1", "tete", "tete",
        "tete", "corps", "machoire"
    };

    /**
     * Each left row equals its right row with the first and sixth values negated, as aile_d {9, 4,
     * -2, 0.35, 0, -1.05} against aile_g {-9, 4, -2, 0.35, 0, 1.05}. Each sub-branch's second
     * value is a fraction of its antenna box's height: 14 × 0.6 = 8.4 and 14 × 0.35 = 4.9 for
     * antenne_d0, and 11 × 0.6 = 6.6 and 11 × 0.35 = 3.85 for antenne_d1.
     */
    static final float[][] POSES = {
        { 0.0F, 12.0F, 0.0F, 0.0F, 0.0F, 0.0F },          // corps
        { 0.0F, -1.0F, -4.0F, 0.0F, 0.0F, 0.0F },          // tete
        { 0.0F, 4.0F, -6.0F, 0.0F, 0.0F, 0.0F },           // machoire
        { 6.0F, -9.0F, -12.0F, -0.5F, 0.0F, 0.35F },       // antenne_d0
        { 0.0F, -8.4F, 0.0F, 0.0F, 0.0F, 0.8F },           // branche_d0a_x
        { 0.0F, -4.9F, 0.0F, 0.6F, 0.0F, -0.6F },          // branche_d0b_x
        { 6.0F, -9.0F, -4.0F, -0.5F, 0.0F, 0.35F },        // antenne_d1
        { 0.0F, -6.6F, 0.0F, 0.0F, 0.0F, 0.8F },           // branche_d1a_x
        { 0.0F, -3.85F, 0.0F, 0.6F, 0.0F, -0.6F },         // branche_d1b_x
        { 5.0F, 2.0F, -24.0F, 0.2F, 0.0F, 0.15F },         // tentacule_d0
        { 8.0F, 2.0F, -18.0F, 0.2F, 0.0F, 0.15F },         // tentacule_d1
        { 9.0F, 2.0F, -10.0F, 0.2F, 0.0F, 0.15F },         // tentacule_d2
        { 9.0F, 4.0F, -2.0F, 0.35F, 0.0F, -1.05F },        // aile_d
        { 4.0F, 0.0F, -23.0F, 0.0F, 0.0F, 0.0F },          // croc_d_x
        { -6.0F, -9.0F, -12.0F, -0.5F, 0.0F, -0.35F },     // antenne_g0
        { 0.0F, -8.4F, 0.0F, 0.0F, 0.0F, -0.8F },          // branche_g0a_x
        { 0.0F, -4.9F, 0.0F, 0.6F, 0.0F, 0.6F },           // branche_g0b_x
        { -6.0F, -9.0F, -4.0F, -0.5F, 0.0F, -0.35F },      // antenne_g1
        { 0.0F, -6.6F, 0.0F, 0.0F, 0.0F, -0.8F },          // branche_g1a_x
        { 0.0F, -3.85F, 0.0F, 0.6F, 0.0F, 0.6F },          // branche_g1b_x
        { -5.0F, 2.0F, -24.0F, 0.2F, 0.0F, -0.15F },       // tentacule_g0
        { -8.0F, 2.0F, -18.0F, 0.2F, 0.0F, -0.15F },       // tentacule_g1
        { -9.0F, 2.0F, -10.0F, 0.2F, 0.0F, -0.15F },       // tentacule_g2
        { -9.0F, 4.0F, -2.0F, 0.35F, 0.0F, 1.05F },        // aile_g
        { -4.0F, 0.0F, -23.0F, 0.0F, 0.0F, 0.0F }          // croc_g_x
    };

    /** Boîtes par partie : {u, v, x, y, z, dx, dy, dz, grossissement}. */
    static final float[][][] BOITES = {
        // corps
        { { 100, 0, -10, -9, -4, 20, 18, 14, 0 }, { 164, 54, -8, 7, -3, 16, 3, 12, 0 } },
        // tete
        { { 168, 0, -11, -8, -18, 22, 12, 18, 0 }, { 84, 54, -9, -10, -16, 18, 2, 14, 0.2F },
          { 0, 76, -7, -6, -25, 14, 8, 7, 0 }, { 42, 76, -12, -6, -12, 3, 6, 8, 0.2F },
          { 64, 76, 9, -6, -12, 3, 6, 8, 0.2F } },
        // machoire
        { { 0, 54, -10, 0, -18, 20, 4, 18, 0 }, { 118, 76, -6, 0, -24, 12, 3, 6, 0 } },
        // antenne_d0 + sub-branches
        { { 148, 54, -1, -14, -1, 2, 14, 2, 0 } }, { { 154, 76, -0.5F, -5, -0.5F, 1, 5, 1, 0 } },
        { { 170, 76, -0.5F, -4, -0.5F, 1, 4, 1, 0 } },
        // antenne_d1 + sub-branches
        { { 86, 76, -1, -11, -1, 2, 11, 2, 0 } }, { { 158, 76, -0.5F, -5, -0.5F, 1, 5, 1, 0 } },
        { { 174, 76, -0.5F, -4, -0.5F, 1, 4, 1, 0 } },
        // tentacule_d0/d1/d2
        { { 76, 54, -0.5F, 0, -0.5F, 1, 16, 1, 0 } },
        { { 102, 76, -0.5F, 0, -0.5F, 1, 12, 1, 0 } },
        { { 110, 76, -0.5F, 0, -0.5F, 1, 9, 1, 0 } },
        // aile_d
        { { 0, 0, -0.5F, 0, -6, 1, 30, 24, 0 } },
        // croc_d_x
        { { 186, 76, -0.6F, -3, -0.6F, 1, 3, 1, 0 } },
        // antenne_g0 + sub-branches
        { { 156, 54, -1, -14, -1, 2, 14, 2, 0 } }, { { 162, 76, -0.5F, -5, -0.5F, 1, 5, 1, 0 } },
        { { 178, 76, -0.5F, -4, -0.5F, 1, 4, 1, 0 } },
        // antenne_g1 + sub-branches
        { { 94, 76, -1, -11, -1, 2, 11, 2, 0 } }, { { 166, 76, -0.5F, -5, -0.5F, 1, 5, 1, 0 } },
        { { 182, 76, -0.5F, -4, -0.5F, 1, 4, 1, 0 } },
        // tentacule_g0/g1/g2
        { { 80, 54, -0.5F, 0, -0.5F, 1, 16, 1, 0 } },
        { { 106, 76, -0.5F, 0, -0.5F, 1, 12, 1, 0 } },
        { { 114, 76, -0.5F, 0, -0.5F, 1, 9, 1, 0 } },
        // aile_g
        { { 50, 0, -0.5F, 0, -6, 1, 30, 24, 0 } },
        // croc_g_x
        { { 190, 76, -0.6F, -3, -0.6F, 1, 3, 1, 0 } }
    };
}
