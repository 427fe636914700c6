/*
 * Holds the static shape data for a flat lizard model with wings and a three-segment tail. The
 * four arrays run in parallel: index i of NOMS, PARENTS, POSES and BOITES describes the same part,
 * and each holds 17 entries. A part links to its parent by name through PARENTS, with "" marking
 * the root, corps. Each parent's name sits earlier in NOMS than any of its children.
 */
package com.fentetia.hole.faune.s9.client;

/** Lezard-feuille : corps plat, crete, ailes nervurees, 4 pattes, queue en 3 segments. */
final class GeometrieLezardFeuille {

    /**
     * Texture width and height; the first two numbers of every box row are taken as a position in
     * this 64 by 64 area.
     */
    static final int TEX_L = 64;
    static final int TEX_H = 64;

    /**
     * Order here fixes the index used in the three arrays below, so inserting a part means
     * inserting a row at the same place in each.
     */
    static final String[] NOMS = {
        "corps", "crete_x", "tete", "machoire",
        "oeil_d_x", "aile_d", "nervure_d_x", "patte_av_d", "patte_ar_d",
        "oeil_g_x", "aile_g", "nervure_g_x", "patte_av_g", "patte_ar_g",
        "queue0", "queue1", "queue2"
    };

    /**
     * nervure_d_x and nervure_g_x hang from the wings, not from corps, and the tail is chained:
     * queue2 under queue1 under queue0.
     */
    static final String[] PARENTS = {
        "", "corps", "corps", "tete", "tete", "corps", "aile_d", "corps", "corps",
        "tete", "corps", "aile_g", "corps", "corps", "corps", "queue0", "queue1"
    };

    /**
     * Six values per part. Right and left twins mirror each other: the first value and the last
     * one flip sign, e.g. patte_av_d 2.5 and -0.9 against patte_av_g -2.5 and 0.9. Each tail row
     * places its segment 4 along the third axis, where the parent's 4-long box ends.
     */
    static final float[][] POSES = {
        { 0.0f,  21.0f,  0.0f,   0.0f,  0.0f, 0.0f },     // corps
        { 0.0f,  -2.0f,  0.0f,   0.0f,  0.0f, 0.0f },     // crete_x
        { 0.0f,  -0.5f, -5.0f,   0.0f,  0.0f, 0.0f },     // tete
        { 0.0f,   1.0f, -1.0f,   0.0f,  0.0f, 0.0f },     // machoire
        { 2.0f,  -1.0f, -2.5f,   0.0f,  0.0f, 0.0f },     // oeil_d_x
        { 2.5f,  -1.5f, -2.0f,   0.0f,  0.0f,-0.2f },     // aile_d - relevee
        { 0.5f,  -0.4f,  3.0f,   0.0f,  0.0f, 0.0f },     // nervure_d_x
        { 2.5f,   0.0f, -3.5f,   0.0f,  0.0f,-0.9f },     // patte_av_d - ecartee
        { 2.5f,   0.0f,  3.5f,   0.0f,  0.0f,-0.9f },     // patte_ar_d
        {-2.0f,  -1.0f, -2.5f,   0.0f,  0.0f, 0.0f },     // oeil_g_x
        {-2.5f,  -1.5f, -2.0f,   0.0f,  0.0f, 0.2f },     // aile_g (miroir)
        {-0.5f,  -0.4f,  3.0f,   0.0f,  0.0f, 0.0f },     // nervure_g_x
        {-2.5f,   0.0f, -3.5f,   0.0f,  0.0f, 0.9f },     // patte_av_g
        {-2.5f,   0.0f,  3.5f,   0.0f,  0.0f, 0.9f },     // patte_ar_g
        { 0.0f,  -0.5f,  5.0f,   0.05f, 0.0f, 0.0f },     // queue0 - ondulation courte
        { 0.0f,  -0.5f,  4.0f,   0.05f, 0.0f, 0.0f },     // queue1
        { 0.0f,  -0.5f,  4.0f,   0.05f, 0.0f, 0.0f }      // queue2
    };

    /**
     * Each row holds texture u, v, three start offsets, three sizes, and a last value that is 0
     * for every box here. The nervures have a size of 0 on the second axis, so they are flat.
     * aile_d spans 0 to 6 on the first axis and aile_g spans -6 to 0, which keeps the two wings
     * mirrored.
     */
    static final float[][][] BOITES = {
        // corps : 0,0 5x3x10 (plat) + pli 0,13
        { { 0,  0, -2.5f, -2.0f, -5.0f, 5, 3, 10, 0 }, { 0, 13, -2.0f, 0.8f, -4.5f, 4, 1, 9, 0 } },
        // crete_x : 30,0 bande fine
        { { 30,  0, -0.5f, -1.5f, -4.5f, 1, 2, 9, 0 } },
        // tete : 24,23 + museau 50,30
        { { 24, 23, -2.0f, -1.5f, -4.0f, 4, 3, 4, 0 }, { 50, 30, -1.5f, 0.5f, -4.5f, 3, 1, 2, 0 } },
        // machoire : 0,30 3x1x4
        { {  0, 30, -1.5f,  0.0f, -3.5f, 3, 1, 4, 0 } },
        // oeil_d_x : 60,30 1x1x1
        { { 60, 30, -0.5f, -0.5f, -0.5f, 1, 1, 1, 0 } },
        // aile_d : 26,13 6x1x6, fine
        { { 26,  13, 0.0f, -0.25f, 0.0f, 6, 1, 6, 0 } },
        // nervure_d_x : 4,35
        { {  4, 35, 0.0f, -0.1f, -0.3f, 5, 0, 1, 0 } },
        // patte_av_d : 34,30 1x3x1
        { { 34, 30, -0.5f,  0.0f, -0.5f, 1, 3, 1, 0 } },
        // patte_ar_d : 38,30
        { { 38, 30, -0.5f,  0.0f, -0.5f, 1, 3, 1, 0 } },
        // oeil_g_x : 0,35
        { {  0, 35, -0.5f, -0.5f, -0.5f, 1, 1, 1, 0 } },
        // aile_g : 0,23
        { {  0, 23, -6.0f, -0.25f, 0.0f, 6, 1, 6, 0 } },
        // nervure_g_x : 16,35
        { { 16, 35, -5.0f, -0.1f, -0.3f, 5, 0, 1, 0 } },
        // patte_av_g : 42,30
        { { 42, 30, -0.5f,  0.0f, -0.5f, 1, 3, 1, 0 } },
        // patte_ar_g : 46,30
        { { 46, 30, -0.5f,  0.0f, -0.5f, 1, 3, 1, 0 } },
        // queue0 : 40,23 2x2x4
        { { 40, 23, -1.0f, -0.8f,  0.0f, 2, 2, 4, 0 } },
        // queue1 : 14,30 1x1x4
        { { 14, 30, -0.7f, -0.6f,  0.0f, 1, 1, 4, 0 } },
        // queue2 : 24,30 1x1x4
        { { 24, 30, -0.4f, -0.4f,  0.0f, 1, 1, 4, 0 } }
    };

    /**
     * Private so the class only serves as a holder of these constants.
     */
    private GeometrieLezardFeuille() {}
}
