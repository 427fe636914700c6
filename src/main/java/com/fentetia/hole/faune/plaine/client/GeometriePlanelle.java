package com.fentetia.hole.faune.plaine.client;

/**
 * Table géométrique de la PLANELLE. Même format que les autres : pour chaque part,
 * sa pose (position, rotations) et ses boîtes (UV, origine, taille, gonflement).
 */
final class GeometriePlanelle {

    private GeometriePlanelle() {}

    /**
     * No box here starts below v 8.
     */
    static final int TEX_L = 64, TEX_H = 32;

    static final String[] NOMS = {
            "corps", "tete", "bec", "crete",
            "aile_d", "aile_g", "queue",
            "patte_d", "patte_g"};

    /**
     * Each parent name must match an entry of NOMS and come before its children. "" marks the only
     * root.
     */
    static final String[] PARENTS = {
            "", "corps", // tête sur le corps
            "tete", "tete", // bec et crête sur la tête
            "corps", "corps", "corps", "corps", "corps"};

    /**
     * Same pattern as the magpie, at a smaller scale. The wings turn opposite quarter turns, with
     * boxes reaching +8 and −8 in x. crete leans −0.6 radians on its first rotation. Feet reach y
     * 24 (21 + 1 + 2).
     */
    static final float[][] POSES = {
            /* corps       */ { 0.0F, 21.0F, 0.0F, 0.0F, 0.0F, 0.0F },
            /* tete        */ { 0.0F, -1.5F, -2.0F, 0.0F, 0.0F, 0.0F },
            /* bec         */ { 0.0F, -1.5F, -2.0F, 0.0F, 0.0F, 0.0F },
            /* crete       */ { 0.0F, -3.0F, 0.0F, -0.6F, 0.0F, 0.0F },
            /* aile_d      */ { 1.0F, -2.4F, -1.5F, 0.0F, -1.5708F, 0.0F },
            /* aile_g      */ { -1.0F, -2.35F, -1.5F, 0.0F, 1.5708F, 0.0F },
            /* queue       */ { 0.0F, -1.0F, 2.5F, 0.05F, 0.0F, 0.0F },
            /* patte_d     */ { 1.0F, 1.0F, 0.5F, 0.0F, 0.0F, 0.0F },
            /* patte_g     */ { -1.0F, 1.0F, 0.5F, 0.0F, 0.0F, 0.0F }
    };

    /**
     * One row per part in NOMS order. The legs reuse the magpie's two-box pattern: a 1×1×1 leg,
     * and a 1×1×2 foot one lower and one toward −z.
     */
    static final float[][][] BOITES = {
            // corps
            { { 0.0F, 0.0F, -1.5F, -2.0F, -2.5F, 3.0F, 3.0F, 5.0F, 0.0F } },
            // tete
            { { 16.0F, 0.0F, -1.5F, -3.0F, -2.0F, 3.0F, 3.0F, 3.0F, 0.0F } },
            // bec
            { { 38.0F, 8.0F, -0.5F, -0.5F, -1.0F, 1.0F, 1.0F, 1.0F, 0.0F } },
            // crete
            { { 20.0F, 8.0F, -0.5F, -1.0F, -0.5F, 1.0F, 1.0F, 2.0F, 0.0F } },
            // aile_d
            { { 40.0F, 0.0F, 0.0F, 0.0F, -0.5F, 8.0F, 1.0F, 2.0F, 0.0F } },
            // aile_g
            { { 0.0F, 8.0F, -8.0F, 0.0F, -0.5F, 8.0F, 1.0F, 2.0F, 0.0F } },
            // queue
            { { 28.0F, 0.0F, -1.5F, 0.0F, -0.5F, 3.0F, 1.0F, 3.0F, 0.0F } },
            // patte_d
            { { 42.0F, 8.0F, -0.5F, 0.0F, -0.5F, 1.0F, 1.0F, 1.0F, 0.0F },
              { 26.0F, 8.0F, -0.5F, 1.0F, -1.5F, 1.0F, 1.0F, 2.0F, 0.0F } },
            // patte_g
            { { 46.0F, 8.0F, -0.5F, 0.0F, -0.5F, 1.0F, 1.0F, 1.0F, 0.0F },
              { 32.0F, 8.0F, -0.5F, 1.0F, -1.5F, 1.0F, 1.0F, 2.0F, 0.0F } } };
}
