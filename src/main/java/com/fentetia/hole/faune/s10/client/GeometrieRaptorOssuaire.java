/*
 * Static geometry tables for a twenty-part winged skeleton, read by ModeleRaptorOssuaire and its
 * ModeleVolS10 base. NOMS, PARENTS, POSES and BOITES are parallel arrays: index i in each one
 * describes the same part, so all four must keep the same length and order. Every parent name
 * appears at an earlier index than its child. corps is the single root, and queue0 to queue3 form
 * a chain. Right and left limbs mirror each other, with x offsets and side rotations negated.
 */
package com.fentetia.hole.faune.s10.client;

final class GeometrieRaptorOssuaire {

    /**
     * The first two numbers of every box stay inside this size. The largest are 124 across and 47
     * down, below 128 and 64.
     */
    static final int TEX_L = 128, TEX_H = 64;

    /**
     * ModeleVolS10 looks up thirteen of these names, so a renamed entry no longer matches those
     * lookups.
     */
    static final String[] NOMS = {
            "corps", "cou", "tete", "machoire",
            "oeil_d_x", "aile_d", "main_d", "cuisse_d", "tarse_d", "serre_d",
            "oeil_g_x", "aile_g", "main_g", "cuisse_g", "tarse_g", "serre_g",
            "queue0", "queue1", "queue2", "queue3"
    };

    /**
     * The parent of each NOMS entry, by index. The empty string marks corps as the root, and both
     * eyes hang from tete rather than from machoire.
     */
    static final String[] PARENTS = {
            "", "corps", "cou", "tete", "tete",
            "corps", "aile_d", "corps", "cuisse_d", "tarse_d",
            "tete", "corps", "aile_g", "corps", "cuisse_g", "tarse_g",
            "corps", "queue0", "queue1", "queue2"
    };

    /**
     * Six floats per part, in NOMS order. Mirrored pairs flip sign: aile_d sits at x 3 with a last
     * value of -0.1, while aile_g sits at x -3 with 0.1.
     */
    static final float[][] POSES = {
            {0.0f, 8.0f, 0.0f, 0.0f, 0.0f, 0.0f},
            {0.0f, -2.0f, -5.0f, -0.45f, 0.0f, 0.0f},
            {0.0f, 0.0f, -5.0f, 0.45f, 0.0f, 0.0f},
            {0.0f, 0.5f, -4.0f, 0.0f, 0.0f, 0.0f},
            {2.0f, -1.0f, -2.5f, 0.0f, 0.0f, 0.0f},
            {3.0f, -2.0f, -3.0f, 0.0f, 0.0f, -0.1f},
            {11.0f, 0.0f, 0.0f, 0.0f, 0.15f, 0.0f},
            {2.0f, 2.0f, 2.0f, 0.5f, 0.0f, 0.0f},
            {0.0f, 5.0f, 0.0f, -0.9f, 0.0f, 0.0f},
            {0.0f, 5.0f, 0.0f, 0.4f, 0.0f, 0.0f},
            {-2.0f, -1.0f, -2.5f, 0.0f, 0.0f, 0.0f},
            {-3.0f, -2.0f, -3.0f, 0.0f, 0.0f, 0.1f},
            {-11.0f, 0.0f, 0.0f, 0.0f, -0.15f, 0.0f},
            {-2.0f, 2.0f, 2.0f, 0.5f, 0.0f, 0.0f},
            {0.0f, 5.0f, 0.0f, -0.9f, 0.0f, 0.0f},
            {0.0f, 5.0f, 0.0f, 0.4f, 0.0f, 0.0f},
            {0.0f, -1.0f, 6.0f, -0.1f, 0.0f, 0.0f},
            {0.0f, 0.0f, 5.0f, 0.06f, 0.0f, 0.0f},
            {0.0f, 0.0f, 5.0f, 0.06f, 0.0f, 0.0f},
            {0.0f, 0.0f, 5.0f, 0.06f, 0.0f, 0.0f},
    };

    /**
     * Each part has a list of boxes of nine floats each, and the last float is always 0. Reading
     * positions 3 to 5 as a corner and 6 to 8 as a size, left boxes mirror right ones. aile_d's
     * 11-wide box starts at x 0 and covers 0 to 11, while aile_g's starts at -11 and covers -11 to
     * 0. A zero size, as in the wing and hand membranes, gives a flat sheet.
     */
    static final float[][][] BOITES = {
            {{0, 0, -3, -3, -5, 6, 6, 9, 0.0f}, {30, 0, -1, -4, -6, 2, 1, 13, 0.0f},
                    {42, 15, -1, 3, -4, 2, 2, 6, 0.0f}, {58, 15, -2.5f, -2.5f, 4, 5, 5, 3, 0.0f}},
            {{0, 33, -1, -1, -5, 2, 2, 5, 0.0f}, {58, 33, -0.5f, -2, -5, 1, 1, 5, 0.0f}},
            {{74, 15, -2, -2.5f, -4, 4, 4, 4, 0.0f}, {90, 15, -1, -1.5f, -10, 2, 2, 6, 0.0f},
                    {24, 44, -0.5f, -0.5f, -11, 1, 2, 1, 0.0f}, {16, 25, -0.5f, -5, -1, 1, 3, 5, 0.0f}},
            {{108, 25, -1, 0, -5.5f, 2, 1, 6, 0.0f}, {124, 44, -0.5f, -1, -5.5f, 1, 1, 1, 0.0f}},
            {{112, 40, 0, -0.5f, -1, 1, 1, 2, 0.0f}},
            {{0, 40, 0, -1, -1, 11, 2, 2, 0.0f}, {60, 0, 0, 0, 1, 11, 0, 10, 0.0f}},
            {{28, 44, 0, -0.5f, -0.5f, 13, 1, 1, 0.0f}, {28, 25, 0, 0, 0.5f, 13, 0, 7, 0.0f},
                    {84, 40, 0, 0, 7.5f, 4, 0, 3, 0.0f}, {84, 44, 4, 0, 7.5f, 4, 0, 2, 0.0f},
                    {0, 47, 8, 0, 7.5f, 4, 0, 1, 0.0f}, {106, 15, 6, -0.5f, 0.5f, 1, 1, 7, 0.0f},
                    {108, 44, 12, -0.5f, -0.5f, 3, 1, 1, 0.0f}},
            {{42, 33, -1, 0, -1, 2, 5, 2, 0.0f}},
            {{94, 33, -0.5f, 0, -0.5f, 1, 5, 1, 0.0f}},
            {{52, 40, -1.5f, 0, -3, 1, 1, 3, 0.0f}, {60, 40, 0.5f, 0, -3, 1, 1, 3, 0.0f},
                    {118, 40, -0.5f, 0, -2, 1, 1, 2, 0.0f}, {0, 44, -0.5f, 0, 0, 1, 1, 2, 0.0f}},
            {{6, 44, -1, -0.5f, -1, 1, 1, 2, 0.0f}},
            {{26, 40, -11, -1, -1, 11, 2, 2, 0.0f}, {0, 15, -11, 0, 1, 11, 0, 10, 0.0f}},
            {{56, 44, -13, -0.5f, -0.5f, 13, 1, 1, 0.0f}, {68, 25, -13, 0, 0.5f, 13, 0, 7, 0.0f},
                    {98, 40, -4, 0, 7.5f, 4, 0, 3, 0.0f}, {96, 44, -8, 0, 7.5f, 4, 0, 2, 0.0f},
                    {10, 47, -12, 0, 7.5f, 4, 0, 1, 0.0f}, {0, 25, -7, -0.5f, 0.5f, 1, 1, 7, 0.0f},
                    {116, 44, -15, -0.5f, -0.5f, 3, 1, 1, 0.0f}},
            {{50, 33, -1, 0, -1, 2, 5, 2, 0.0f}},
            {{98, 33, -0.5f, 0, -0.5f, 1, 5, 1, 0.0f}},
            {{68, 40, -1.5f, 0, -3, 1, 1, 3, 0.0f}, {76, 40, 0.5f, 0, -3, 1, 1, 3, 0.0f},
                    {12, 44, -0.5f, 0, -2, 1, 1, 2, 0.0f}, {18, 44, -0.5f, 0, 0, 1, 1, 2, 0.0f}},
            {{14, 33, -1, -1, 0, 2, 2, 5, 0.0f}},
            {{28, 33, -1, -1, 0, 2, 2, 5, 0.0f}},
            {{70, 33, -0.5f, -0.5f, 0, 1, 1, 5, 0.0f}},
            {{82, 33, -0.5f, -0.5f, 0, 1, 1, 5, 0.0f}, {102, 33, -3, 0, 1, 6, 0, 5, 0.0f}},
    };

    /**
     * The class holds constants only, and the private constructor keeps it from being
     * instantiated.
     */
    private GeometrieRaptorOssuaire() {
    }
}
