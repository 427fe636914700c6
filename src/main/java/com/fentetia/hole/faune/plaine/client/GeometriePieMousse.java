/*
 * Builds the ten-part pie de mousse model in the same parallel-table layout, where row i of NOMS,
 * PARENTS, POSES and BOITES describes one part. Corps is the root, and bec and crete hang from
 * tete rather than from corps.
 */
package com.fentetia.hole.faune.plaine.client;

/**
 * Table géométrique de la PIE DE MOUSSE. Même format que les autres : pour chaque
 * part, sa pose (position, rotations) et ses boîtes (UV, origine, taille, gonflement).
 */
final class GeometriePieMousse {

    private GeometriePieMousse() {}

    /**
     * The texture sheet is wider than tall: every u below stays under 64 and every v under 32, so
     * swapping the two values would push UVs off the sheet.
     */
    static final int TEX_L = 64, TEX_H = 32;

    static final String[] NOMS = {
            "corps", "touffe", "tete", "bec", "crete", "aile_d", "aile_g",
            "queue", "patte_d", "patte_g"};

    /**
     * An empty name marks the root; each parent appears earlier in NOMS than the parts it carries.
     */
    static final String[] PARENTS = {
            "", "corps", "corps", "tete", "tete",
            "corps", "corps", "corps", "corps", "corps"};

    /**
     * 1.5708 is π/2 to four places, so the two wings get opposite quarter turns in the second
     * rotation slot, while each x is negated from one side to the other.
     */
    static final float[][] POSES = {
            /* corps       */ { 0.0F, 21.0F, 0.0F, 0.0F, 0.0F, 0.0F },
            /* touffe      */ { 0.0F, -3.0F, 0.5F, 0.0F, 0.0F, 0.0F },
            /* tete        */ { 0.0F, -2.5F, -2.5F, 0.0F, 0.0F, 0.0F },
            /* bec         */ { 0.0F, -1.5F, -2.0F, 0.0F, 0.0F, 0.0F },
            /* crete       */ { 0.0F, -3.0F, 0.0F, 0.0F, 0.0F, 0.0F },
            /* aile_d      */ { 1.5F, -3.4F, -2.0F, 0.0F, -1.5708F, 0.0F },
            /* aile_g      */ { -1.5F, -3.35F, -2.0F, 0.0F, 1.5708F, 0.0F },
            /* queue       */ { 0.0F, -2.0F, 3.0F, 0.1F, 0.0F, 0.0F },
            /* patte_d     */ { 1.5F, 1.0F, 0.5F, 0.0F, 0.0F, 0.0F },
            /* patte_g     */ { -1.5F, 1.0F, 0.5F, 0.0F, 0.0F, 0.0F }
    };

    /**
     * The wing boxes mirror each other, with aile_d spanning x 0..7 and aile_g x -7..0 in their
     * own frames. Each leg stacks two boxes: a 1×1×1 cube at y 0..1, then a 1×1×2 block at y 1..2
     * that reaches forward to z -1.5.
     */
    static final float[][][] BOITES = {
            // corps
            { { 0.0F, 0.0F, -2.0F, -3.0F, -3.0F, 4.0F, 4.0F, 6.0F, 0.0F } },
            // touffe
            { { 50.0F, 0.0F, -1.0F, -1.0F, -1.5F, 2.0F, 1.0F, 3.0F, 0.0F } },
            // tete
            { { 38.0F, 0.0F, -1.5F, -3.0F, -2.0F, 3.0F, 3.0F, 3.0F, 0.0F } },
            // bec
            { { 36.0F, 10.0F, -0.5F, -0.5F, -2.0F, 1.0F, 1.0F, 2.0F, 0.0F } },
            // crete
            { { 54.0F, 10.0F, -0.5F, 0.0F, -1.0F, 1.0F, 1.0F, 1.0F, 0.0F } },
            // aile_d
            { { 0.0F, 10.0F, 0.0F, 0.0F, -0.5F, 7.0F, 1.0F, 2.0F, 0.0F } },
            // aile_g
            { { 18.0F, 10.0F, -7.0F, 0.0F, -0.5F, 7.0F, 1.0F, 2.0F, 0.0F } },
            // queue
            { { 20.0F, 0.0F, -1.0F, 0.0F, -0.5F, 2.0F, 1.0F, 7.0F, 0.0F } },
            // patte_d
            { { 58.0F, 10.0F, -0.5F, 0.0F, -0.5F, 1.0F, 1.0F, 1.0F, 0.0F },
              { 42.0F, 10.0F, -0.5F, 1.0F, -1.5F, 1.0F, 1.0F, 2.0F, 0.0F } },
            // patte_g
            { { 0.0F, 13.0F, -0.5F, 0.0F, -0.5F, 1.0F, 1.0F, 1.0F, 0.0F },
              { 48.0F, 10.0F, -0.5F, 1.0F, -1.5F, 1.0F, 1.0F, 2.0F, 0.0F } }
    };
}
