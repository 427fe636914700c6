/*
 * Describes a twelve-segment model as parallel per-segment tables, in the same layout as the other
 * geometry classes: a name, a parent name, a rest pose and a list of boxes. Four mandibles ring
 * the front of the head, and a five-link tail is chained behind the body, each link hanging from
 * the previous one.
 */
package com.fentetia.hole.faune.s6.client;

/**
 * Shamir (S6) : 12 segments, 19 boîtes, texture 64×64.
 */
final class GeometrieShamir {
    static final int TEX_L = 64, TEX_H = 64;

    /**
     * Order here fixes the index used by PARENTS, POSES and BOITES; all four tables have twelve
     * entries.
     */
    static final String[] NOMS = {
            "corps", "tete", "mandibule0_x", "mandibule1_x", "mandibule2_x", "mandibule3_x", "queue0",
            "queue1", "queue2", "queue3", "queue4", "cristaux_x"
    };

    /**
     * Only corps is a root. queue1 to queue4 each name the link before them, so turning one tail
     * link carries every link after it.
     */
    static final String[] PARENTS = {
            "", "corps", "tete", "tete", "tete", "tete", "corps", "queue0", "queue1", "queue2",
            "queue3", "corps"
    };

    // Position (x,y,z) et rotation (radians) de chaque segment.
    static final float[][] POSES = {
            { 0.0f, 20.0f, 0.0f, 0.0f, 0.0f, 0.0f }, // corps
            { 0.0f, 1.0f, -3.0f, 0.0f, 0.0f, 0.0f }, // tete
            { 0.0f, -2.0f, -4.0f, 0.3f, 0.0f, 0.0f }, // mandibule0_x
            { 2.0f, 0.0f, -4.0f, -0.0f, 0.3f, 0.0f }, // mandibule1_x
            { 0.0f, 2.0f, -4.0f, -0.3f, 0.0f, 0.0f }, // mandibule2_x
            { -2.0f, 0.0f, -4.0f, -0.0f, -0.3f, 0.0f }, // mandibule3_x
            { 0.0f, 1.0f, 3.0f, 0.0f, 0.0f, 0.0f }, // queue0
            { 0.0f, 0.0f, 4.0f, 0.0f, 0.0f, 0.0f }, // queue1
            { 0.0f, 0.0f, 4.0f, 0.0f, 0.0f, 0.0f }, // queue2
            { 0.0f, 0.0f, 4.0f, 0.0f, 0.0f, 0.0f }, // queue3
            { 0.0f, 0.0f, 4.0f, 0.0f, 0.0f, 0.0f }, // queue4
            { 0.0f, -2.0f, 0.0f, 0.0f, 0.0f, 0.0f }, // cristaux_x
    };

    /**
     * Each tail link's main box is 4 deep from z 0 and the next link is posed at z 4, so links
     * join end to end while their width shrinks from 6 to 2. A link's second box is a 1-high,
     * 2-deep plate one pixel wider, for example 7 over queue0's 6. The four mandibles share one
     * 1×1×3 box and differ only in pose, tilted 0.3 rad about x or y.
     */
    static final float[][][] BOITES = {
            { // corps
                    { 0f, 0f, -3f, -2f, -3f, 6f, 6f, 6f, 0f },
                    { 44f, 0f, -3.5f, -2.5f, -1f, 7f, 7f, 2f, 0f }
            },
            { // tete
                    { 18f, 12f, -2.5f, -2.5f, -3f, 5f, 5f, 3f, 0f },
                    { 12f, 21f, -2f, -2f, -4f, 4f, 4f, 1f, 0f }
            },
            { // mandibule0_x
                    { 22f, 21f, -0.5f, -0.5f, -3f, 1f, 1f, 3f, 0f }
            },
            { // mandibule1_x
                { 30f, 21f, -0.5f, -0.5f, -3f, 1f, 1f, 3f, 0f }
            },
            { // mandibule2_x
                { 38f, 21f, -0.5f, -0.5f, -3f, 1f, 1f, 3f, 0f }
            },
            { // mandibule3_x
                { 46f, 21f, -0.5f, -0.5f, -3f, 1f, 1f, 3f, 0f }
            },
            { // queue0
                    { 24f, 0f, -3f, -3f, 0f, 6f, 6f, 4f, 0f },
                { 0f, 27f, -3.5f, -3.5f, 1f, 7f, 1f, 2f, 0f }
            },
            { // queue1
                    { 0f, 12f, -2.5f, -2.5f, 0f, 5f, 5f, 4f, 0f },
                { 18f, 27f, -3f, -3f, 1f, 6f, 1f, 2f, 0f }
            },
            { // queue2
                    { 34f, 12f, -2f, -2f, 0f, 4f, 4f, 4f, 0f },
                { 34f, 27f, -2.5f, -2.5f, 1f, 5f, 1f, 2f, 0f }
            },
            { // queue3
                    { 50f, 12f, -1.5f, -1.5f, 0f, 3f, 3f, 4f, 0f },
                { 48f, 27f, -2f, -2f, 1f, 4f, 1f, 2f, 0f }
            },
            { // queue4
                    { 0f, 21f, -1f, -1f, 0f, 2f, 2f, 4f, 0f },
                { 0f, 30f, -1.5f, -1.5f, 1f, 3f, 1f, 2f, 0f }
            },
            { // cristaux_x
                { 10f, 30f, -0.5f, -2f, -0.5f, 1f, 2f, 1f, 0f }
            },
    };

    private GeometrieShamir() {
    }
}
