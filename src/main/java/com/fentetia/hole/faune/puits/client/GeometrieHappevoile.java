/*
 * Holds the Happevoile's rest geometry as parallel tables indexed alike: part name, parent name,
 * pose and box rows. Couches.creer turns them into a layer definition and Couches.parties fetches
 * the built parts by the same names. Both walk NOMS in order, looking up each parent by name in a
 * map. A parent must therefore appear earlier than its children, and every name must be unique, or
 * a lookup returns null or a part is replaced.
 */
package com.fentetia.hole.faune.puits.client;

/** Géométrie du Happevoile (texture 256×256). */
final class GeometrieHappevoile {
    private GeometrieHappevoile() {}

    /**
     * Texture width and height in pixels, the last two arguments of LayerDefinition.create.
     */
    static final int TEX_L = 256;
    static final int TEX_H = 256;
    /**
     * Seventeen parts, so PARENTS, POSES and BOITES each need at least seventeen entries, or
     * indexing past their end throws.
     */
    static final String[] NOMS =
            {"corps", "tete", "machoire", "aile1_d", "aile2_d", "aile3_d", "patte_d", "serre_d",
             "aile1_g", "aile2_g", "aile3_g", "patte_g", "serre_g", "queue", "queue_2", "queue_3", "feuille"};
    /**
     * Each wing is a three-part chain (aile1, then aile2, then aile3), so each segment's pose sits
     * in the rotated frame of the one before. The tail runs from queue through queue_2 and queue_3
     * to feuille, and each serre hangs from its patte. The empty string names the mesh root.
     */
    static final String[] PARENTS =
            {"", "corps", "tete", "corps", "aile1_d", "aile2_d", "corps", "patte_d", "corps", "aile1_g", "aile2_g", "corps", "patte_g", "corps", "queue", "queue_2", "queue_3"};
    /**
     * Rows are the x, y, z offset, then the x, y, z rotation in radians, relative to the parent.
     * Left parts mirror right ones, with negated x and yRot (22 against -22, -0.22 against 0.22).
     * Each patte tilts xRot 0.5 and its serre -0.5; both rotate about x only, so the serre's net x
     * tilt against corps is 0. The tail chain carries no rotation, so feuille's origin lies at z 6
     * + 10 + 12 + 9 = 37 from corps.
     */
    static final float[][] POSES =
            {{0.0f, 16.0f, 0.0f, 0.0f, 0.0f, 0.0f},
             {0.0f, -0.5f, -8.0f, 0.0f, 0.0f, 0.0f},
             {0.0f, 1.0f, -1.5f, 0.0f, 0.0f, 0.0f},
             {4.0f, -1.0f, -5.0f, 0.0f, 0.0f, 0.0f},
             {22.0f, 0.0f, 0.0f, 0.0f, -0.22f, 0.0f},
             {22.0f, 0.0f, 0.0f, 0.0f, -0.3f, 0.0f},
             {2.0f, 2.0f, 3.0f, 0.5f, 0.0f, 0.0f},
             {0.0f, 4.0f, 0.0f, -0.5f, 0.0f, 0.0f},
             {-4.0f, -1.0f, -5.0f, 0.0f, -0.0f, 0.0f},
             {-22.0f, 0.0f, 0.0f, 0.0f, 0.22f, 0.0f},
             {-22.0f, 0.0f, 0.0f, 0.0f, 0.3f, 0.0f},
             {-2.0f, 2.0f, 3.0f, 0.5f, 0.0f, 0.0f},
             {0.0f, 4.0f, 0.0f, -0.5f, 0.0f, 0.0f},
             {0.0f, -0.5f, 6.0f, 0.0f, 0.0f, 0.0f},
             {0.0f, 0.0f, 10.0f, 0.0f, 0.0f, 0.0f},
             {0.0f, 0.0f, 12.0f, 0.0f, 0.0f, 0.0f},
             {0.0f, 0.0f, 9.0f, 0.0f, 0.0f, 0.0f}};
    /**
     * Box rows per part, nine floats each, passed unchanged to BoitesPlates.ajouterTout; the list
     * order matches NOMS.
     */
    static final float[][][] BOITES =
            {{{156.0f, 56.0f, -4.0f, -2.5f, -8.0f, 8.0f, 5.0f, 15.0f, 0.0f},
              {26.0f, 77.0f, -3.0f, 2.5f, -6.0f, 6.0f, 1.0f, 11.0f, 0.0f},
              {174.0f, 77.0f, -1.0f, -3.0f, -7.0f, 2.0f, 1.0f, 3.0f, 0.0f},
              {184.0f, 77.0f, -1.0f, -3.0f, -2.0f, 2.0f, 1.0f, 3.0f, 0.0f},
              {0.0f, 90.0f, -0.5f, -3.0f, 3.0f, 1.0f, 1.0f, 2.0f, 0.0f}},
             {{126.0f, 77.0f, -2.5f, -2.0f, -5.0f, 5.0f, 4.0f, 5.0f, 0.0f},
              {194.0f, 77.0f, -1.5f, -1.0f, -7.0f, 3.0f, 2.0f, 2.0f, 0.0f},
              {76.0f, 93.0f, -2.6f, -1.6f, -5.2f, 1.0f, 1.0f, 1.0f, 0.0f},
              {80.0f, 93.0f, 1.6f, -1.6f, -5.2f, 1.0f, 1.0f, 1.0f, 0.0f},
              {6.0f, 90.0f, -2.5f, -3.5f, -1.5f, 1.0f, 2.0f, 1.0f, 0.0f},
              {10.0f, 90.0f, 1.5f, -3.5f, -1.5f, 1.0f, 2.0f, 1.0f, 0.0f}},
             {{146.0f, 77.0f, -2.0f, 0.0f, -5.5f, 4.0f, 1.0f, 6.0f, 0.0f},
              {228.0f, 77.0f, -2.2f, -2.0f, -6.2f, 1.0f, 3.0f, 1.0f, 0.0f},
              {232.0f, 77.0f, 1.2f, -2.0f, -6.2f, 1.0f, 3.0f, 1.0f, 0.0f}},
             {{0.0f, 0.0f, 0.0f, 0.0f, -2.0f, 22.0f, 0.0f, 30.0f, 0.0f},
              {38.0f, 90.0f, 0.0f, -0.5f, -2.5f, 22.0f, 1.0f, 1.0f, 0.0f}},
             {{0.0f, 30.0f, 0.0f, 0.0f, -2.0f, 22.0f, 0.0f, 26.0f, 0.0f},
              {84.0f, 90.0f, 0.0f, -0.5f, -2.5f, 22.0f, 1.0f, 1.0f, 0.0f},
              {204.0f, 77.0f, -0.5f, -0.5f, -4.5f, 1.0f, 2.0f, 2.0f, 0.0f}},
             {{0.0f, 56.0f, 0.0f, 0.0f, -2.0f, 18.0f, 0.0f, 21.0f, 0.0f},
              {0.0f, 93.0f, 0.0f, -0.5f, -2.5f, 18.0f, 1.0f, 1.0f, 0.0f},
              {210.0f, 77.0f, -0.5f, -0.5f, -4.5f, 1.0f, 2.0f, 2.0f, 0.0f},
              {236.0f, 77.0f, 16.0f, -0.5f, -3.5f, 2.0f, 1.0f, 2.0f, 0.0f}},
             {{166.0f, 77.0f, -0.5f, 0.0f, -0.5f, 1.0f, 4.0f, 1.0f, 0.0f}},
             {{14.0f, 90.0f, -1.5f, 0.0f, -1.5f, 1.0f, 2.0f, 1.0f, 0.0f},
              {18.0f, 90.0f, 0.5f, 0.0f, -1.5f, 1.0f, 2.0f, 1.0f, 0.0f},
              {22.0f, 90.0f, -0.5f, 0.0f, 0.5f, 1.0f, 2.0f, 1.0f, 0.0f}},
             {{104.0f, 0.0f, -22.0f, 0.0f, -2.0f, 22.0f, 0.0f, 30.0f, 0.0f},
              {130.0f, 90.0f, -22.0f, -0.5f, -2.5f, 22.0f, 1.0f, 1.0f, 0.0f}},
             {{96.0f, 30.0f, -22.0f, 0.0f, -2.0f, 22.0f, 0.0f, 26.0f, 0.0f},
              {176.0f, 90.0f, -22.0f, -0.5f, -2.5f, 22.0f, 1.0f, 1.0f, 0.0f},
              {216.0f, 77.0f, -0.5f, -0.5f, -4.5f, 1.0f, 2.0f, 2.0f, 0.0f}},
             {{78.0f, 56.0f, -18.0f, 0.0f, -2.0f, 18.0f, 0.0f, 21.0f, 0.0f},
              {38.0f, 93.0f, -18.0f, -0.5f, -2.5f, 18.0f, 1.0f, 1.0f, 0.0f},
              {222.0f, 77.0f, -0.5f, -0.5f, -4.5f, 1.0f, 2.0f, 2.0f, 0.0f},
              {244.0f, 77.0f, -18.0f, -0.5f, -3.5f, 2.0f, 1.0f, 2.0f, 0.0f}},
             {{170.0f, 77.0f, -0.5f, 0.0f, -0.5f, 1.0f, 4.0f, 1.0f, 0.0f}},
             {{26.0f, 90.0f, -1.5f, 0.0f, -1.5f, 1.0f, 2.0f, 1.0f, 0.0f},
              {30.0f, 90.0f, 0.5f, 0.0f, -1.5f, 1.0f, 2.0f, 1.0f, 0.0f},
              {34.0f, 90.0f, -0.5f, 0.0f, 0.5f, 1.0f, 2.0f, 1.0f, 0.0f}},
             {{60.0f, 77.0f, -1.0f, -1.0f, 0.0f, 2.0f, 2.0f, 10.0f, 0.0f}},
             {{0.0f, 77.0f, -0.5f, -0.5f, 0.0f, 1.0f, 1.0f, 12.0f, 0.0f}},
             {{84.0f, 77.0f, -0.5f, -0.5f, 0.0f, 1.0f, 1.0f, 10.0f, 0.0f}},
             {{202.0f, 56.0f, -5.0f, 0.0f, 0.0f, 10.0f, 0.0f, 13.0f, 0.0f},
              {106.0f, 77.0f, -0.5f, -0.5f, 0.0f, 1.0f, 1.0f, 9.0f, 0.0f}}};
}
