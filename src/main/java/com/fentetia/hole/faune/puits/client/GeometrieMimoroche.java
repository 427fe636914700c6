/*
 * Holds the mimoroche's rest geometry as parallel tables, read by index i through Couches.creer
 * and Couches.parties. Because PARENTS are resolved by name while NOMS is walked in order, a
 * parent must come before its children.
 */
package com.fentetia.hole.faune.puits.client;

/** Géométrie de la mimoroche (texture 32×32). */
final class GeometrieMimoroche {
    private GeometrieMimoroche() {}

    /**
     * Texture size in pixels, given to LayerDefinition.create.
     */
    static final int TEX_L = 32;
    static final int TEX_H = 32;
    static final String[] NOMS =
            {"corps", "tete", "patte_av_d", "patte_ar_d", "patte_av_g", "patte_ar_g", "queue", "queue_2"};
    static final String[] PARENTS =
            {"", "corps", "corps", "corps", "corps", "corps", "corps", "queue"};
    /**
     * Each row is an offset followed by a rotation in radians, relative to the parent. queue_2
     * sits at z 4 inside queue, which sits at z 3, so queue_2 is at z 7 from corps.
     */
    static final float[][] POSES =
            {{0.0f, 22.0f, 0.0f, 0.0f, 0.0f, 0.0f},
             {0.0f, -0.5f, -3.0f, 0.0f, 0.0f, 0.0f},
             {1.5f, 0.5f, -2.0f, 0.0f, 0.0f, 0.0f},
             {1.5f, 0.5f, 2.0f, 0.0f, 0.0f, 0.0f},
             {-1.5f, 0.5f, -2.0f, 0.0f, 0.0f, 0.0f},
             {-1.5f, 0.5f, 2.0f, 0.0f, 0.0f, 0.0f},
             {0.0f, -0.5f, 3.0f, 0.0f, 0.0f, 0.0f},
             {0.0f, 0.0f, 4.0f, 0.0f, 0.0f, 0.0f}};
    /**
     * Box rows for each part, passed unchanged to BoitesPlates.ajouterTout.
     */
    static final float[][][] BOITES =
            {{{0.0f, 0.0f, -1.5f, -1.0f, -3.0f, 3.0f, 2.0f, 6.0f, 0.0f}},
             {{18.0f, 0.0f, -2.0f, -1.5f, -3.0f, 4.0f, 3.0f, 3.0f, 0.0f},
              {22.0f, 8.0f, -2.5f, -1.5f, -2.5f, 1.0f, 2.0f, 2.0f, 0.0f},
              {0.0f, 13.0f, 1.5f, -1.5f, -2.5f, 1.0f, 2.0f, 2.0f, 0.0f}},
             {{6.0f, 13.0f, -0.5f, 0.0f, -0.5f, 2.0f, 1.0f, 1.0f, 0.0f}},
             {{12.0f, 13.0f, -0.5f, 0.0f, -0.5f, 2.0f, 1.0f, 1.0f, 0.0f}},
             {{18.0f, 13.0f, -1.5f, 0.0f, -0.5f, 2.0f, 1.0f, 1.0f, 0.0f}},
             {{24.0f, 13.0f, -1.5f, 0.0f, -0.5f, 2.0f, 1.0f, 1.0f, 0.0f}},
             {{0.0f, 8.0f, -1.0f, -0.5f, 0.0f, 2.0f, 1.0f, 4.0f, 0.0f}},
             {{12.0f, 8.0f, -0.5f, -0.5f, 0.0f, 1.0f, 1.0f, 4.0f, 0.0f}}};
}
