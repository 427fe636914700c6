/*
 * Holds the Axolave model as static data, in parallel arrays indexed by part. Index i of NOMS,
 * PARENTS, POSES and BOITES describes the same part, so all four arrays hold 16 entries. Each part
 * names its parent by its NOMS string, and the empty string marks the root "corps". Right-side
 * parts (suffix d) sit at positive x, and their left twins (suffix g) mirror them: antenned0 has
 * pose x 4, yRot -0.4, zRot 0.5, while antenneg0 has x -4, yRot 0.4, zRot -0.5.
 */
package com.fentetia.hole.faune.s7.client;

/** Géométrie de l'Axolave. */
final class GeometrieAxolave {
    /**
     * Only static data lives here, so the class is never instantiated.
     */
    private GeometrieAxolave() {}

    /**
     * ClientS7.couches passes these as the texture size for this model.
     */
    static final int TEX_L = 64;
    /**
     * With standard box unwrapping, a box of size sx, sy, sz uses 2*(sx+sz) by sz+sy texels. For
     * example, the body box at (0,0) with size 6,4,12 spans 36 by 16. That fills rows 0 to 15, and
     * the next box begins at row 16.
     */
    static final int TEX_H = 64;

    /**
     * Reordering this array would also mean reordering PARENTS, POSES and BOITES, since all four
     * are matched by index.
     */
    static final String[] NOMS = { "corps", "tete", "oeil_d_x", "antenned0", "antenned1", "antenned2", "patte_avd", "patte_ard", "oeil_g_x", "antenneg0", "antenneg1", "antenneg2", "patte_avg", "patte_arg", "queue0", "queue1" };
    /**
     * Each parent named here appears earlier in NOMS; for example, queue1 hangs on queue0, which
     * comes just before it. A box with a zero size, such as an eye's depth, is a flat plane.
     */
    static final String[] PARENTS = { "", "corps", "tete", "tete", "tete", "tete", "corps", "corps", "tete", "tete", "tete", "tete", "corps", "corps", "corps", "queue0" };
    // pivot (x,y,z) + rotations (xRot,yRot,zRot) — rad
    static final float[][] POSES = {
        { 0.0f, 20.0f, 0.0f, 0, 0, 0 },
        { 0.0f, -0.5f, -6.0f, 0, 0, 0 },
        { 2.5f, -1.5f, -5.0f, 0, 0, 0 },
        { 4.0f, -2.5f, -2.5f, 0, -0.4f, 0.5f },
        { 4.0f, -1.0f, -2.5f, 0, -0.4f, 1.1f },
        { 4.0f, 0.5f, -2.5f, 0, -0.4f, 1.7f },
        { 3.0f, 1.0f, -4.0f, 0, 0, 0 },
        { 3.0f, 1.0f, 4.0f, 0, 0, 0 },
        { -2.5f, -1.5f, -5.0f, 0, 0, 0 },
        { -4.0f, -2.5f, -2.5f, 0, 0.4f, -0.5f },
        { -4.0f, -1.0f, -2.5f, 0, 0.4f, -1.1f },
        { -4.0f, 0.5f, -2.5f, 0, 0.4f, -1.7f },
        { -3.0f, 1.0f, -4.0f, 0, 0, 0 },
        { -3.0f, 1.0f, 4.0f, 0, 0, 0 },
        { 0.0f, -0.5f, 6.0f, 0, 0, 0 },
        { 0.0f, 0.0f, 6.0f, 0, 0, 0 }
    };
    // boîtes : {texOffX, texOffY, x, y, z, sizeX, sizeY, sizeZ, dilate}
    static final float[][][] BOITES = {
        { { 0, 0, -3.0f, -2.5f, -6.0f, 6.0f, 4.0f, 12.0f, 0 }, { 0, 16, -2.0f, 1.4f, -5.0f, 4.0f, 0, 10.0f, 0 } },
        { { 0, 26, -4.0f, -2.5f, -5.0f, 8.0f, 4.0f, 5.0f, 0 } },
        { { 34, 40, -0.5f, 0, -0.1f, 1.0f, 1.0f, 0, 0 } },
        { { 8, 35, -0.5f, -4.0f, -0.5f, 1.0f, 4.0f, 1.0f, 0 }, { 10, 40, -1.0f, -3.5f, -0.2f, 2.0f, 2.0f, 0, 0 } },
        { { 12, 35, -0.5f, -4.0f, -0.5f, 1.0f, 4.0f, 1.0f, 0 }, { 14, 40, -1.0f, -3.5f, -0.2f, 2.0f, 2.0f, 0, 0 } },
        { { 16, 35, -0.5f, -4.0f, -0.5f, 1.0f, 4.0f, 1.0f, 0 }, { 18, 40, -1.0f, -3.5f, -0.2f, 2.0f, 2.0f, 0, 0 } },
        { { 38, 26, -1.0f, 0, -1.0f, 2.0f, 3.0f, 2.0f, 0 }, { 32, 35, -1.5f, 2.6f, -2.0f, 3.0f, 0, 2.0f, 0 } },
        { { 46, 26, -1.0f, 0, -1.0f, 2.0f, 3.0f, 2.0f, 0 }, { 42, 35, -1.5f, 2.6f, -2.0f, 3.0f, 0, 2.0f, 0 } },
        { { 36, 40, -0.5f, 0, -0.1f, 1.0f, 1.0f, 0, 0 } },
        { { 20, 35, -0.5f, -4.0f, -0.5f, 1.0f, 4.0f, 1.0f, 0 }, { 22, 40, -1.0f, -3.5f, -0.2f, 2.0f, 2.0f, 0, 0 } },
        { { 24, 35, -0.5f, -4.0f, -0.5f, 1.0f, 4.0f, 1.0f, 0 }, { 26, 40, -1.0f, -3.5f, -0.2f, 2.0f, 2.0f, 0, 0 } },
        { { 28, 35, -0.5f, -4.0f, -0.5f, 1.0f, 4.0f, 1.0f, 0 }, { 30, 40, -1.0f, -3.5f, -0.2f, 2.0f, 2.0f, 0, 0 } },
        { { 54, 26, -1.0f, 0, -1.0f, 2.0f, 3.0f, 2.0f, 0 }, { 52, 35, -1.5f, 2.6f, -2.0f, 3.0f, 0, 2.0f, 0 } },
        { { 0, 35, -1.0f, 0, -1.0f, 2.0f, 3.0f, 2.0f, 0 }, { 0, 40, -1.5f, 2.6f, -2.0f, 3.0f, 0, 2.0f, 0 } },
        { { 28, 16, -1.0f, -2.0f, 0, 2.0f, 4.0f, 6.0f, 0 }, { 36, 0, 0, -3.0f, 0, 0, 6.0f, 6.0f, 0 } },
        { { 26, 26, -0.5f, -1.5f, 0, 1.0f, 3.0f, 5.0f, 0 }, { 44, 16, 0, -2.5f, 0, 0, 5.0f, 5.0f, 0 } }
    };

}
