package com.fentetia.hole.faune.s5.client;

/**
 * Sangsue -- geometrie : une chaine de six anneaux, chacun enfant du
 * precedent, le premier portant une ventouse a l'avant.
 */
final class GeometrieSangsue {

    private GeometrieSangsue() {}

    static final int TEX_L = 64;
    static final int TEX_H = 64;

    static final String[] NOMS = {
        "seg_0", "seg_1", "seg_2", "seg_3", "seg_4", "seg_5",
    };
    /**
     * Each ring hangs from the one before, so pose offsets add up along the chain. seg_1 has a
     * zero offset because seg_0's box ends at its own pivot (z −3 to 0). From seg_1 on, each
     * 3-deep box ends where the next ring's offset of 3 starts. With seg_0 at z −6, the rings run
     * from −9 to 10, and the sucker reaches −10.
     */
    static final String[] PARENTS = {
        "", "seg_0", "seg_1", "seg_2", "seg_3", "seg_4",
    };

    /** {px, py, pz, rx, ry, rz} par os. */
    static final float[][] POSES = {
        {0.0F, 21.0F, -6.0F, 0.0F, 0.0F, 0.0F},   // seg_0 (tete)
        // seg_1..5 : chaque anneau suit le precedent, sans rotation de repos.
        {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F},        // seg_1
        {0.0F, 0.0F, 3.0F, 0.0F, 0.0F, 0.0F},       // seg_2
        {0.0F, 0.0F, 3.0F, 0.0F, 0.0F, 0.0F},         // seg_3
        {0.0F, 0.0F, 3.0F, 0.0F, 0.0F, 0.0F},         // seg_4
        {0.0F, 0.0F, 3.0F, 0.0F, 0.0F, 0.0F},        // seg_5
    };

    /**
     * Geometrie : une ligne par boite, colonnes (u, v, decalX, decalY,
     * decalZ, tailleX, tailleY, tailleZ, gonflement).
     */
    static final float[][][] BOITES = {
        // seg_0 — anneau + ventouse vers l'avant.
        {{0, 0, -2, -3, -3, 4, 3, 3, 0}, {24, 6, -1.5F, -2.5F, -4, 3, 2, 1, 0}},
        // seg_1
        {{14, 0, -2, -3, 0, 4, 3, 3, 0}},
        // seg_2
        {{28, 0, -2, -3, 0, 4, 3, 3, 0}},
        // seg_3 — plus etroit.
        {{42, 0, -1.5F, -2.5F, 0, 3, 3, 3, 0}},
        // seg_4
        {{0, 6, -1.5F, -2.5F, 0, 3, 3, 3, 0}},
        // seg_5 — queue effilee.
        {{12, 6, -1, -2, 0, 2, 2, 4, 0}},
    };
}
