/*
 * Describes the Karkadann model as data alone: four parallel arrays indexed by bone hold each
 * bone's name, parent name, six-number pose and list of textured boxes, next to a larger texture
 * size. Its parts use several stacked boxes per bone, with three per leg and four on the first
 * horn, so shapes are built up from overlapping blocks. Code reading it has to walk the arrays
 * together by index.
 */
package com.fentetia.hole.faune.s6.client;

/**
 * Géométrie déclarative du Karkadann : noms des os, parents, poses et boîtes.
 */
final class GeometrieKarkadann {

    /**
     * The private constructor keeps the class from being instantiated; access goes through the
     * static fields.
     */
    private GeometrieKarkadann() {
    }

    /**
     * Texture width and height in pixels; box coordinates here reach u 114 and v 115, which only
     * fit because this sheet is 128 by 128.
     */
    static final int TEX_L = 128;
    static final int TEX_H = 128;

    /**
     * Nineteen bones; the four head parts run oeil_d_x, oreille_d, oeil_g_x, oreille_g, and BOITES
     * follows that same order.
     */
    static final String[] NOMS = {
            "corps",
            "touffe0_x", "touffe1_x", "touffe2_x", "touffe3_x",
            "patte_avd", "patte_avg", "patte_ard", "patte_arg",
            "tete", "machoire", "oeil_d_x", "oreille_d",
            "oeil_g_x", "oreille_g", "corne_x", "corne2_x",
            "queue0", "queue1",
    };

    /**
     * Legs, like corps, name no parent, and every other bone names one that appears earlier, with
     * queue1 under queue0.
     */
    static final String[] PARENTS = {
            "",
            "corps", "corps", "corps", "corps",
            "", "", "", "",
            "corps", "tete", "tete", "tete",
            "tete", "tete", "tete", "tete",
            "corps", "queue0",
    };

    /**
     * corne_x is posed at z -11 from the head, and its four boxes stack upward while narrowing: y
     * -4 to 0 at width 4, then -8 to -4 at 3, -12 to -8 at 2 and -14 to -12 at 1. Each leg's three
     * boxes span y -1 to 8, 7 to 11 and 10 to 11, so each overlaps the one above it.
     */
    static final float[][] POSES = {
            {0f, 7f, 0f, 0f, 0f, 0f},
            {-4f, -9f, -6f, -0.2f, 0f, 0.15f},
            {3f, -9f, -2f, 0.2f, 0f, 0.15f},
            {-2f, -9f, 3f, -0.2f, 0f, 0.15f},
            {4f, -7f, 7f, 0.2f, 0f, 0.15f},
            {5f, 13f, -8f, 0f, 0f, 0f},
            {-5f, 13f, -8f, 0f, 0f, 0f},
            {5f, 13f, 8f, 0f, 0f, 0f},
            {-5f, 13f, 8f, 0f, 0f, 0f},
            {0f, -1f, -13f, 0.25f, 0f, 0f},
            {0f, 4f, -6f, 0f, 0f, 0f},
            {5f, -2f, -6f, 0f, 0f, 0f},
            {3.5f, -5f, -1f, 0f, 0f, 0.4f},
            {-5f, -2f, -6f, 0f, 0f, 0f},
            {-3.5f, -5f, -1f, 0f, 0f, -0.4f},
            {0f, -3f, -11f, -0.55f, 0f, 0f},
            {0f, -4f, -6f, -0.3f, 0f, 0f},
            {0f, -4f, 13f, 0.5f, 0f, 0f},
            {0f, 6f, 0f, 0.2f, 0f, 0f},
    };

    // {u, v, ox, oy, oz, dx, dy, dz, inflate}, une liste de boîtes par os
    static final float[][][] BOITES = {
            // corps
            {{0, 0, -8, -7, -13, 16, 14, 26, 0}, {0, 66, -7, -10, -10, 14, 3, 15, 0}, {0, 40, -8.5f, 4, -11, 17, 4, 22, 0}},
            // touffes du dos ×4
            {{24, 115, -1, -3, -1, 2, 3, 2, 0}},
            {{32, 115, -1, -3, -1, 2, 3, 2, 0}},
            {{40, 115, -1, -3, -1, 2, 3, 2, 0}},
            {{48, 115, -1, -3, -1, 2, 3, 2, 0}},
            // pattes ×4
            {{96, 66, -3, -1, -3, 6, 9, 6, 0}, {0, 99, -2.5f, 7, -2.5f, 5, 4, 5, 0}, {0, 108, -3, 10, -3, 6, 1, 6, 0}},
            {{0, 84, -3, -1, -3, 6, 9, 6, 0}, {20, 99, -2.5f, 7, -2.5f, 5, 4, 5, 0}, {24, 108, -3, 10, -3, 6, 1, 6, 0}},
            {{24, 84, -3, -1, -3, 6, 9, 6, 0}, {40, 99, -2.5f, 7, -2.5f, 5, 4, 5, 0}, {48, 108, -3, 10, -3, 6, 1, 6, 0}},
            {{48, 84, -3, -1, -3, 6, 9, 6, 0}, {60, 99, -2.5f, 7, -2.5f, 5, 4, 5, 0}, {72, 108, -3, 10, -3, 6, 1, 6, 0}},
            // tête, puis machoire
            {{58, 66, -5, -5, -8, 10, 9, 9, 0}, {72, 84, -4, -3, -13, 8, 7, 5, 0}, {96, 99, -5.5f, -6, -3, 11, 3, 4, 0}},
            {{98, 84, -3.5f, 0, -7, 7, 2, 8, 0}},
            // yeux ×2, oreilles ×2
            {{68, 115, -0.5f, 0, 0, 1, 1, 1, 0}},
            {{0, 115, -1, -4, -1, 2, 4, 2, 0}},
            {{72, 115, -0.5f, 0, 0, 1, 1, 1, 0}},
            {{8, 115, -1, -4, -1, 2, 4, 2, 0}},
            // cornes ×2
            {{80, 99, -2, -4, -2, 4, 4, 4, 0}, {96, 108, -1.5f, -8, -1.5f, 3, 4, 3, 0}, {16, 115, -1, -12, -1, 2, 4, 2, 0}, {64, 115, -0.5f, -14, -0.5f, 1, 2, 1, 0}},
            {{56, 115, -1, -3, -1, 2, 3, 2, 0}},
            // queue
            {{108, 108, -1, 0, 0, 2, 6, 1, 0}},
            {{114, 108, -1.5f, 0, -0.5f, 3, 4, 2, 0}},
    };
}
