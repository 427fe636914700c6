/*
 * Describes the Squamégivre model as parallel static tables, where entry i of NOMS, PARENTS, POSES
 * and BOITES all describe the same part. The four arrays must therefore keep the same length (24)
 * and order. PARENTS links parts by name into a tree rooted at "corps", POSES gives each part's
 * rest position and rotation, and BOITES lists its textured boxes. Left-side parts copy the right
 * side with posX and rotZ negated.
 */
package com.fentetia.hole.faune.s8.client;

/**
 * Données déclaratives du Squamégivre : texture 128×128, corps à 5 plaques,
 * queue de 6 anneaux.
 */
final class GeometrieSquamegivre {

    /**
     * Private, so the class only serves its static tables and is never instantiated.
     */
    private GeometrieSquamegivre() {}

    /**
     * Texture sheet size in pixels; every texX and texY in BOITES has to fall inside this 128×128
     * area.
     */
    static final int TEX_L = 128;
    static final int TEX_H = 128;

    /**
     * Renaming a part here requires updating every PARENTS entry that refers to it by name.
     */
    static final String[] NOMS = {
        "corps", "plaque0_x", "plaque1_x", "plaque2_x", "plaque3_x",
        "plaque4_x", "tete", "machoire", "oeil_d_x", "joue_d_x", "oreille_d",
        "patte_avd", "patte_ard", "oeil_g_x", "joue_g_x", "oreille_g",
        "patte_avg", "patte_arg", "queue0", "queue1", "queue2", "queue3",
        "queue4", "queue5"
    };

    /**
     * "" marks the root. Every parent appears earlier in NOMS than its child, so a pass in array
     * order meets each parent before its children. The tail is a chain: queue0 hangs from corps
     * and each further ring from the previous one.
     */
    static final String[] PARENTS = {
        "", "corps", "corps", "corps", "corps", "corps", "corps", "tete",
        "tete", "tete", "tete", "corps", "corps", "tete", "tete", "tete",
        "corps", "corps", "corps", "queue0", "queue1", "queue2", "queue3",
        "queue4"
    };

    /**
     * The five plates step 3.6 along Z (-8.5 to 5.9) while each plate box is 5 deep, so neighbours
     * overlap by 1.4. Tail rings after queue0 share the same row {0, 0, 4.2, -.08, 0, 0}, since
     * each takes the previous ring as parent.
     */
    static final float[][] POSES = {
        // corps
        {0, 15, 0, 0, 0, 0},
        // plaques
        {0, -2.8F, -8.5F, -.22F, 0, 0},
        {0, -3, -4.9F, -.22F, 0, 0},
        {0, -3.2F, -1.3F, -.22F, 0, 0},
        {0, -3, 2.3F, -.22F, 0, 0},
        {0, -2.8F, 5.9F, -.22F, 0, 0},
        // tete, machoire
        {0, -1, -8, 0, 0, 0},
        {0, 2.2F, -5, 0, 0, 0},
        // oeil d, joue d, oreille d
        {1.9F, -1.5F, -5, 0, 0, 0},
        {3, .5F, -3, 0, 0, .3F},
        {2, -3.5F, -1.5F, -.15F, 0, .25F},
        // patte avant d, arrière d
        {2.6F, 2, -5.5F, 0, 0, 0},
        {2.6F, 2, 5.5F, 0, 0, 0},
        // symétrique X
        {-1.9F, -1.5F, -5, 0, 0, 0},
        {-3, .5F, -3, 0, 0, -.3F},
        {-2, -3.5F, -1.5F, -.15F, 0, -.25F},
        {-2.6F, 2, -5.5F, 0, 0, 0},
        {-2.6F, 2, 5.5F, 0, 0, 0},
        // queue (anneaux)
        {0, -1.5F, 7.5F, .18F, 0, 0},
        {0, 0, 4.2F, -.08F, 0, 0},
        {0, 0, 4.2F, -.08F, 0, 0},
        {0, 0, 4.2F, -.08F, 0, 0},
        {0, 0, 4.2F, -.08F, 0, 0},
        {0, 0, 4.2F, -.08F, 0, 0}
    };

    /**
     * Boîtes {texX, texY, offX, offY, offZ, sizeX, sizeY, sizeZ, deformation},
     * regroupées par partie.
     */
    static final float[][][] BOITES = {
        // corps
        {{0, 0, -3.5F, -3, -8, 7, 6, 16, 0}},
        // plaques
        {{40, 22, -3.9F, -1.2F, 0, 8, 3, 5, 0}},
        {{66, 22, -4.2F, -1.2F, 0, 8, 3, 5, 0}},
        {{12, 22, -4.5F, -1.2F, 0, 9, 3, 5, 0}},
        {{92, 22, -4.2F, -1.2F, 0, 8, 3, 5, 0}},
        {{0, 31, -3.9F, -1.2F, 0, 8, 3, 5, 0}},
        // tete
        {{46, 0, -3, -3, -5, 6, 5, 5, 0},
        {32, 39, -1.5F, -.5F, -8, 3, 3, 3, 0},
        {98, 45, -.75F, -.4F, -8.3F, 2, 1, 1, 0},
        {0, 39, -2.5F, 1.2F, -4.5F, 5, 2, 4, 0},
        {62, 31, -3.5F, -4, -4, 7, 2, 5, 0}},
        // machoire
        {{42, 45, -1.25F, 0, -3, 3, 1, 3, 0}},
        // oeil d / joue d
        {{104, 45, -.6F, 0, -.1F, 1, 1, 0, 0}},
        {{92, 39, -.5F, -1, -1.5F, 1, 3, 3, 0}},
        // oreille d
        {{54, 45, -1, -3, -.5F, 2, 3, 1, 0}},
        // patte av d, patte ar d
        {{88, 0, -1.5F, 0, -1.5F, 3, 6, 3, 0},
        {44, 39, -1.7F, -.5F, -1.7F, 3, 3, 3, 0},
        {108, 39, -1.5F, 6, -2.5F, 3, 1, 4, 0},
        {66, 45, -1.2F, 6.2F, -4, 2, 1, 2, 0}},
        {{100, 0, -1.5F, 0, -1.5F, 3, 6, 3, 0},
        {56, 39, -1.7F, -.5F, -1.7F, 3, 3, 3, 0},
        {0, 45, -1.5F, 6, -2.5F, 3, 1, 4, 0},
        {74, 45, -1.2F, 6.2F, -4, 2, 1, 2, 0}},
        // côté g (miroir des boîtes du côté d)
        {{106, 45, -.6F, 0, -.1F, 1, 1, 0, 0}},
        {{100, 39, -.5F, -1, -1.5F, 1, 3, 3, 0}},
        {{60, 45, -1, -3, -.5F, 2, 3, 1, 0}},
        {{112, 0, -1.5F, 0, -1.5F, 3, 6, 3, 0},
        {68, 39, -1.7F, -.5F, -1.7F, 3, 3, 3, 0},
        {14, 45, -1.5F, 6, -2.5F, 3, 1, 4, 0},
        {82, 45, -1.2F, 6.2F, -4, 2, 1, 2, 0}},
        {{0, 22, -1.5F, 0, -1.5F, 3, 6, 3, 0},
        {80, 39, -1.7F, -.5F, -1.7F, 3, 3, 3, 0},
        {28, 45, -1.5F, 6, -2.5F, 3, 1, 4, 0},
        {90, 45, -1.2F, 6.2F, -4, 2, 1, 2, 0}},
        // queue : 6 anneaux de plus en plus fins
        {{68, 0, -2.5F, -2.5F, 0, 5, 4, 5, .15F}},
        {{26, 31, -2.175F, -2.175F, 0, 4, 3, 5, .15F}},
        {{44, 31, -1.85F, -1.85F, 0, 4, 3, 5, .15F}},
        {{86, 31, -1.525F, -1.525F, 0, 3, 2, 5, .15F}},
        {{102, 31, -1.2F, -1.2F, 0, 2, 2, 5, .15F}},
        {{18, 39, -.875F, -.875F, 0, 2, 1, 5, .15F}}
    };
}
