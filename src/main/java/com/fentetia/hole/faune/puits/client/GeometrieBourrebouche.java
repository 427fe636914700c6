/*
 * Holds the Bourrebouche's rest geometry as parallel tables, where index i of NOMS, PARENTS, POSES
 * and BOITES describes the same part. Couches.creer builds the layer from these tables, and
 * Couches.parties, called by ModeleBourrebouche, fetches the built parts. Couches.creer walks NOMS
 * in order, so a parent must come before its children, or the parent lookup returns null and the
 * build fails.
 */
package com.fentetia.hole.faune.puits.client;

/** Géométrie de la Bourrebouche (texture 128×128). */
final class GeometrieBourrebouche {
    private GeometrieBourrebouche() {}

    /**
     * Texture width and height in pixels, passed to LayerDefinition.create.
     */
    static final int TEX_L = 128;
    static final int TEX_H = 128;
    /**
     * Names must be unique, since both builders key a map on them, and ModeleBourrebouche fetches
     * parts by these exact strings. The loop runs over this array's length, so the other tables
     * need at least as many entries.
     */
    static final String[] NOMS =
            {"corps", "oreille_d", "patte_av_d", "patte_ar_d", "oreille_g", "patte_av_g", "patte_ar_g",
             "queue", "queue_2", "queue_3", "queue_4"};
    /**
     * The empty string is the mesh root. queue_4 hangs from queue_3, queue_2, queue and corps in
     * turn, so each tail segment moves with the ones before it.
     */
    static final String[] PARENTS =
            {"", "corps", "corps", "corps", "corps", "corps", "corps", "corps", "queue", "queue_2", "queue_3"};
    /**
     * Each row gives the x, y, z offset, then the x, y, z rotation in radians, relative to the
     * parent. setupAnim resets to these values before adding motion. The ears start tilted at zRot
     * 0.25 (right) and -0.25 (left).
     */
    static final float[][] POSES =
            {{0.0f, 16.5f, 0.0f, 0.0f, 0.0f, 0.0f},
             {4.0f, -7.5f, -2.0f, 0.0f, 0.0f, 0.25f},
             {4.0f, 6.5f, -4.0f, 0.0f, 0.0f, 0.0f},
             {4.0f, 6.5f, 4.0f, 0.0f, 0.0f, 0.0f},
             {-4.0f, -7.5f, -2.0f, 0.0f, 0.0f, -0.25f},
             {-4.0f, 6.5f, -4.0f, 0.0f, 0.0f, 0.0f},
             {-4.0f, 6.5f, 4.0f, 0.0f, 0.0f, 0.0f},
             {0.0f, -1.0f, 7.0f, 0.6f, 0.0f, 0.0f},
             {0.0f, 0.0f, 4.0f, 0.3f, 0.0f, 0.0f},
             {0.0f, 0.0f, 6.5f, 0.2f, 0.0f, 0.0f},
             {0.0f, 0.0f, 9.5f, 0.2f, 0.0f, 0.0f}};
    /**
     * One list of nine-float rows per part, handed unchanged to BoitesPlates.ajouterTout; corps
     * carries thirteen rows.
     */
    static final float[][][] BOITES =
            {{{0.0f, 0.0f, -7.0f, -6.5f, -7.0f, 14.0f, 13.0f, 14.0f, 0.0f},
              {56.0f, 0.0f, -7.0f, -6.5f, -7.0f, 14.0f, 13.0f, 14.0f, 1.0f},
              {52.0f, 46.0f, -5.0f, -8.0f, -5.0f, 10.0f, 2.0f, 10.0f, 0.0f},
              {0.0f, 27.0f, -8.0f, -4.5f, -5.0f, 1.0f, 9.0f, 10.0f, 0.0f},
              {22.0f, 27.0f, 7.0f, -4.5f, -5.0f, 1.0f, 9.0f, 10.0f, 0.0f},
              {106.0f, 61.0f, -5.0f, -4.5f, 7.0f, 10.0f, 9.0f, 1.0f, 0.0f},
              {58.0f, 81.0f, -3.6f, -2.0f, -8.4f, 1.0f, 1.0f, 1.0f, 0.0f},
              {62.0f, 81.0f, 2.6f, -2.0f, -8.4f, 1.0f, 1.0f, 1.0f, 0.0f},
              {52.0f, 81.0f, -1.0f, 0.0f, -8.6f, 2.0f, 1.0f, 1.0f, 0.0f},
              {0.0f, 81.0f, -9.0f, 0.5f, -8.3f, 5.0f, 0.0f, 2.0f, 0.0f},
              {14.0f, 81.0f, 4.0f, 0.5f, -8.3f, 5.0f, 0.0f, 2.0f, 0.0f},
              {28.0f, 81.0f, -8.5f, 1.5f, -8.2f, 4.0f, 0.0f, 2.0f, 0.0f},
              {40.0f, 81.0f, 4.5f, 1.5f, -8.2f, 4.0f, 0.0f, 2.0f, 0.0f}},
             {{36.0f, 72.0f, -2.0f, -3.0f, -1.0f, 4.0f, 3.0f, 2.0f, 0.0f}},
             {{60.0f, 72.0f, -1.5f, 0.0f, -2.0f, 3.0f, 1.0f, 3.0f, 0.0f}},
             {{72.0f, 72.0f, -1.5f, 0.0f, -2.0f, 3.0f, 1.0f, 3.0f, 0.0f}},
             {{48.0f, 72.0f, -2.0f, -3.0f, -1.0f, 4.0f, 3.0f, 2.0f, 0.0f}},
             {{84.0f, 72.0f, -1.5f, 0.0f, -2.0f, 3.0f, 1.0f, 3.0f, 0.0f}},
             {{96.0f, 72.0f, -1.5f, 0.0f, -2.0f, 3.0f, 1.0f, 3.0f, 0.0f}},
             {{0.0f, 72.0f, -2.0f, -2.0f, -1.0f, 4.0f, 4.0f, 5.0f, 0.0f}},
             {{92.0f, 46.0f, -5.0f, -2.0f, 0.0f, 10.0f, 4.0f, 7.0f, 0.0f},
              {0.0f, 61.0f, -5.0f, -2.0f, 0.0f, 10.0f, 4.0f, 7.0f, 0.75f}},
             {{44.0f, 27.0f, -8.0f, -2.5f, 0.0f, 16.0f, 5.0f, 10.0f, 0.0f},
              {0.0f, 46.0f, -8.0f, -2.5f, 0.0f, 16.0f, 5.0f, 10.0f, 1.0f}},
             {{34.0f, 61.0f, -6.0f, -2.0f, 0.0f, 12.0f, 4.0f, 6.0f, 0.0f},
              {70.0f, 61.0f, -6.0f, -2.0f, 0.0f, 12.0f, 4.0f, 6.0f, 0.75f},
              {18.0f, 72.0f, -3.0f, -1.5f, 5.5f, 6.0f, 3.0f, 3.0f, 0.0f},
              {108.0f, 72.0f, -1.0f, -1.0f, 8.0f, 2.0f, 2.0f, 2.0f, 0.0f}}};
}
