/*
 * Describes the Digger model as data alone: the bone name, parent name, six-number pose and box
 * list for each bone sit at the same index in four parallel arrays, next to the texture size. Legs
 * and claws make up most of the rows, because each of the four legs is followed by three claw
 * bones that hang from it. Any code reading these arrays has to walk all four together by index.
 */
package com.fentetia.hole.faune.s6.client;

/**
 * Géométrie déclarative du Digger : noms des os, parents, poses et boîtes.
 * Chaque patte porte trois griffes.
 */
final class GeometrieDigger {

    /**
     * The private constructor keeps the class from being instantiated; only the static fields are
     * meant to be used.
     */
    private GeometrieDigger() {
    }

    /**
     * Texture width and height in pixels; box u values here reach 58 and v values reach 36, so all
     * of them stay inside the 64 by 64 sheet.
     */
    static final int TEX_L = 64;
    static final int TEX_H = 64;

    /**
     * Twenty-six bones; the legs sit at indices 1, 5, 9 and 13, and the claws of the leg at index
     * i are i+1 to i+3, so a new leg or claw must keep this stride in every array.
     */
    static final String[] NOMS = {
            "corps",
            "patte_avd", "griffe_avd0_x", "griffe_avd1_x", "griffe_avd2_x",
            "patte_avg", "griffe_avg0_x", "griffe_avg1_x", "griffe_avg2_x",
            "patte_ard", "griffe_ard0_x", "griffe_ard1_x", "griffe_ard2_x",
            "patte_arg", "griffe_arg0_x", "griffe_arg1_x", "griffe_arg2_x",
            "tete", "machoire", "dents_x",
            "oeil_d_x", "moustache_d_x", "oeil_g_x", "moustache_g_x",
            "cristaux_x",
            "queue0",
    };

    /**
     * Claws name their own leg as parent, while the legs, like corps, name none; jaw, teeth, eyes
     * and whiskers hang from tete, and cristaux_x and queue0 hang from corps.
     */
    static final String[] PARENTS = {
            "",
            "", "patte_avd", "patte_avd", "patte_avd",
            "", "patte_avg", "patte_avg", "patte_avg",
            "", "patte_ard", "patte_ard", "patte_ard",
            "", "patte_arg", "patte_arg", "patte_arg",
            "corps", "tete", "tete",
            "tete", "tete", "tete", "tete",
            "corps",
            "corps",
    };

    /**
     * Legs sit at x ±3 and z ±4, and every claw gets the same pose, x -0.7, 0 or 0.7, then y 3 and
     * z -1.5. That y matches the bottom of the leg box (y 0 to 3) and that z its face on the
     * head's side (z -1.5), so the three claws spread across that face.
     */
    static final float[][] POSES = {
            {0f, 19f, 0f, 0f, 0f, 0f},
            { 3f, 21f, -4f, 0f, 0f, 0f}, {-0.7f, 3f, -1.5f, 0.3f, 0f, 0f}, {0f, 3f, -1.5f, 0.3f, 0f, 0f}, {0.7f, 3f, -1.5f, 0.3f, 0f, 0f},
            {-3f, 21f, -4f, 0f, 0f, 0f}, {-0.7f, 3f, -1.5f, 0.3f, 0f, 0f}, {0f, 3f, -1.5f, 0.3f, 0f, 0f}, {0.7f, 3f, -1.5f, 0.3f, 0f, 0f},
            { 3f, 21f, 4f, 0f, 0f, 0f}, {-0.7f, 3f, -1.5f, 0.3f, 0f, 0f}, {0f, 3f, -1.5f, 0.3f, 0f, 0f}, {0.7f, 3f, -1.5f, 0.3f, 0f, 0f},
            {-3f, 21f, 4f, 0f, 0f, 0f}, {-0.7f, 3f, -1.5f, 0.3f, 0f, 0f}, {0f, 3f, -1.5f, 0.3f, 0f, 0f}, {0.7f, 3f, -1.5f, 0.3f, 0f, 0f},
            {0f, 0f, -6f, 0f, 0f, 0f}, {0f, 1f, -5f, 0f, 0f, 0f}, {0f, 0f, -6f, 0f, 0f, 0f},
            {2.6f, -1.5f, -3f, 0f, 0f, 0f}, {1.8f, -0.5f, -5.5f, 0f, 0.4f, 0f}, {-2.6f, -1.5f, -3f, 0f, 0f, 0f}, {-1.8f, -0.5f, -5.5f, 0f, -0.4f, 0f},
            {0f, -3f, 1f, 0f, 0f, 0f},
            {0f, -1f, 6f, -0.2f, 0f, 0f},
    };

    // {u, v, ox, oy, oz, dx, dy, dz, inflate}, une liste de boîtes par os
    static final float[][][] BOITES = {
            // corps
            {{0, 0, -3.5f, -3, -6, 7, 6, 12, 0}, {0, 18, -3, -4, -4, 6, 1, 8, 0}},
            // pattes ×4, chacune suivie de ses trois griffes
            {{0, 27, -1, 0, -1.5f, 2, 3, 3, 0}},
            {{10, 33, -0.5f, -1, -2, 1, 1, 2, 0}},
            {{16, 33, -0.5f, -1, -2, 1, 1, 2, 0}},
            {{22, 33, -0.5f, -1, -2, 1, 1, 2, 0}},
            {{10, 27, -1, 0, -1.5f, 2, 3, 3, 0}},
            {{28, 33, -0.5f, -1, -2, 1, 1, 2, 0}},
            {{34, 33, -0.5f, -1, -2, 1, 1, 2, 0}},
            {{40, 33, -0.5f, -1, -2, 1, 1, 2, 0}},
            {{20, 27, -1, 0, -1.5f, 2, 3, 3, 0}},
            {{46, 33, -0.5f, -1, -2, 1, 1, 2, 0}},
            {{52, 33, -0.5f, -1, -2, 1, 1, 2, 0}},
            {{58, 33, -0.5f, -1, -2, 1, 1, 2, 0}},
            {{30, 27, -1, 0, -1.5f, 2, 3, 3, 0}},
            {{0, 36, -0.5f, -1, -2, 1, 1, 2, 0}},
            {{6, 36, -0.5f, -1, -2, 1, 1, 2, 0}},
            {{12, 36, -0.5f, -1, -2, 1, 1, 2, 0}},
            // tête
            {{28, 18, -3, -3, -4, 6, 5, 4, 0}, {40, 27, -2, -2, -6, 4, 3, 2, 0}, {28, 36, -1, -1.5f, -6.5f, 2, 1, 1, 0}},
            // machoire + dents
            {{0, 33, -1.5f, 0, -1, 3, 1, 2, 0}},
            {{18, 36, -1, 0, -0.5f, 2, 2, 1, 0}},
            // yeux et moustaches
            {{34, 36, -0.5f, 0, 0, 1, 1, 1, 0}},
            {{46, 36, 0, 0, 0, 3, 1, 0, 0}},
            {{38, 36, -0.5f, 0, 0, 1, 1, 1, 0}},
            {{52, 36, -3, 0, 0, 3, 1, 0, 0}},
            // cristaux
            {{52, 27, -1, -2, -3, 2, 2, 2, 0}, {24, 36, 1, -1.5f, 0, 1, 2, 1, 0}, {42, 36, -2, -1, 2, 1, 1, 1, 0}},
            // queue
            {{48, 18, -0.5f, -0.5f, 0, 1, 1, 5, 0}},
    };
}
