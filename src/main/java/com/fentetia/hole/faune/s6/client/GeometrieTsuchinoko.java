/*
 * Lays out a twelve-segment model as parallel per-segment tables: name, parent name, rest pose and
 * boxes. Body, neck and head form a forward chain, the jaw carries the tongue, and a three-link
 * tail trails behind the body.
 */
package com.fentetia.hole.faune.s6.client;

/**
 * Tsuchinoko (S6) : 12 segments, 17 boîtes, texture 64×64.
 */
final class GeometrieTsuchinoko {
    /**
     * Texture width and height in pixels for the UV origins in BOITES.
     */
    static final int TEX_L = 64, TEX_H = 64;

    /**
     * Order here fixes the index shared by PARENTS, POSES and BOITES.
     */
    static final String[] NOMS = {
            "corps", "cou", "tete", "machoire", "crocs_x",
            "langue_x", "oeil_d_x", "oeil_g_x",
            "queue0", "queue1", "queue2", "cristaux_x"
    };

    /**
     * queue0 and cristaux_x hang directly from corps, while langue_x hangs from machoire, so the
     * tongue follows the jaw rather than the head alone.
     */
    static final String[] PARENTS = {
            "", "corps", "cou", "tete", "tete",
            "machoire", "tete", "tete",
            "corps", "queue0", "queue1", "corps"
    };

    // Position (x,y,z) et rotation (radians) de chaque segment.
    static final float[][] POSES = {
            { 0.0f, 20.0f, 0.0f, 0.0f, 0.0f, 0.0f }, // corps
            { 0.0f, 0.0f, -5.0f, 0.0f, 0.0f, 0.0f }, // cou
            { 0.0f, 0.0f, -3.0f, 0.0f, 0.0f, 0.0f }, // tete
            { 0.0f, 1.5f, -1.0f, 0.0f, 0.0f, 0.0f }, // machoire
            { 0.0f, 1.5f, -4.5f, 0.0f, 0.0f, 0.0f }, // crocs_x
            { 0.0f, 0.0f, -4.0f, 0.0f, 0.0f, 0.0f }, // langue_x
            { 2.3f, -1.0f, -3.0f, 0.0f, 0.0f, 0.0f }, // oeil_d_x
            { -2.3f, -1.0f, -3.0f, 0.0f, 0.0f, 0.0f }, // oeil_g_x
            { 0.0f, 1.0f, 5.0f, 0.0f, 0.0f, 0.0f }, // queue0
            { 0.0f, 0.0f, 4.0f, 0.0f, 0.0f, 0.0f }, // queue1
            { 0.0f, 0.0f, 4.0f, 0.0f, 0.0f, 0.0f }, // queue2
            { 0.0f, -3.0f, 0.0f, 0.0f, 0.0f, 0.0f }, // cristaux_x
    };

    /**
     * The main body box runs 10 deep from z -5 to z 5, so cou posed at z -5 and queue0 at z 5
     * attach to its front and back faces. crocs_x and langue_x use zero-thickness boxes. The two
     * fangs are 1×1 with depth 0 at x -1.5 and 0.5, symmetric about the centre, and the tongue is
     * 1×2 with height 0.
     */
    static final float[][][] BOITES = { // (tu,tv,x,y,z,w,h,d,inflate)
            { // corps
                    { 0f, 0f, -3.5f, -2f, -5f, 7f, 6f, 10f, 0f },
                    { 34f, 0f, -3f, 3f, -4f, 6f, 1f, 8f, 0f },
                    { 16f, 16f, -2.5f, -3f, -3f, 5f, 1f, 6f, 0f }
            },
            { // cou
                    { 0f, 24f, -2f, -1f, -3f, 4f, 4f, 3f, 0f }
            },
            { // tete
                    { 38f, 16f, -2.5f, -1.5f, -4f, 5f, 3f, 4f, 0f },
                    { 50f, 24f, -2f, -1f, -5f, 4f, 2f, 1f, 0f }
            },
            { // machoire
                    { 26f, 24f, -2f, 0f, -4f, 4f, 1f, 4f, 0f }
            },
            { // crocs_x
                    { 18f, 31f, -1.5f, 0f, 0f, 1f, 1f, 0f, 0f },
                    { 20f, 31f, 0.5f, 0f, 0f, 1f, 1f, 0f, 0f }
            },
            { // langue_x
                    { 0f, 31f, -0.5f, 0f, -2f, 1f, 0f, 2f, 0f }
            },
            { // oeil_d_x
                    { 6f, 31f, -0.5f, 0f, 0f, 1f, 1f, 1f, 0f }
            },
            { // oeil_g_x
                    { 10f, 31f, -0.5f, 0f, 0f, 1f, 1f, 1f, 0f }
            },
            { // queue0
                    { 0f, 16f, -2f, -2f, 0f, 4f, 4f, 4f, 0f }
            },
            { // queue1
                    { 14f, 24f, -1f, -1f, 0f, 2f, 2f, 4f, 0f }
            },
            { // queue2
                    { 42f, 24f, -0.5f, -0.5f, 0f, 1f, 1f, 3f, 0f }
            },
            { // cristaux_x
                    { 60f, 24f, -0.5f, -2f, -2f, 1f, 2f, 1f, 0f },
                    { 14f, 31f, -0.5f, -1f, 1f, 1f, 1f, 1f, 0f }
            },
    };

    private GeometrieTsuchinoko() {
    }
}
