/*
 * Static geometry tables for the star ray model, made of four index-aligned arrays of 23 entries
 * each. Position i in NOMS, PARENTS, POSES and BOITES always describes the same part. The body is
 * the root; head, wings and tail hang from it, and each wing carries its tip and four stars. Right
 * and left sides mirror each other.
 */
package com.fentetia.hole.faune.s9.client;

/** Raie étoilée : corps rhomboïde + deux ailes, tête à bec et étoiles portées
 *  par les ailes. */
final class GeometrieRaieEtoilee {
    /**
     * Holds constants only, so the private constructor blocks instances.
     */
    private GeometrieRaieEtoilee() {}

    static final int TEX_L = 128, TEX_H = 64;

    /**
     * Part names whose order fixes the index used by the three other tables, so adding a name
     * means adding a row at the same place in each.
     */
    static final String[] NOMS = {
            "corps", "tete", "bec_x", "machoire",
            "oeil_d_x", "corne_d_x", "aile_d", "pointe_d_x",
            "etoile_d0_x", "etoile_d1_x", "etoile_d2_x", "etoile_d3_x",
            "oeil_g_x", "corne_g_x", "aile_g", "pointe_g_x",
            "etoile_g0_x", "etoile_g1_x", "etoile_g2_x", "etoile_g3_x",
            "queue0", "queue1", "queue2",
    };
    /**
     * Parent of each part by name, with an empty string for the root corps; every parent is listed
     * before its child, as with queue0, queue1 and queue2 chained in turn.
     */
    static final String[] PARENTS = {
            "", "corps", "tete", "tete",
            "tete", "tete", "corps", "aile_d",
            "aile_d", "aile_d", "aile_d", "aile_d",
            "tete", "tete", "corps", "aile_g",
            "aile_g", "aile_g", "aile_g", "aile_g",
            "corps", "queue0", "queue1",
    };

    /**
     * Six numbers per part; each left row equals its right twin with the first and fifth values
     * negated, for example pointe_d 12 and 0.5 against pointe_g -12 and -0.5.
     */
    static final float[][] POSES = {
            {0, 18, 0, 0, 0, 0}, {0, 0, -8, 0, 0, 0}, {0, 0.5f, -4, 0.3f, 0, 0},
            {0, 1.5f, -3.5f, 0, 0, 0},
            {3, -0.5f, -2.5f, 0, 0, 0}, {2.5f, 0, -4, 0, -0.3f, 0},
            {6, 0, -2, 0, 0, 0}, {12, 0, 0, 0, 0.5f, 0},
            {2, -1.2f, -3, 0, 0, 0}, {4.6f, -1.2f, -0.7f, 0, 0, 0},
            {7.2f, -1.2f, 1.6f, 0, 0, 0}, {9.8f, -1.2f, -3, 0, 0, 0},
            {-3, -0.5f, -2.5f, 0, 0, 0}, {-2.5f, 0, -4, 0, 0.3f, 0},
            {-6, 0, -2, 0, 0, 0}, {-12, 0, 0, 0, -0.5f, 0},
            {-2, -1.2f, -3, 0, 0, 0}, {-4.6f, -1.2f, -0.7f, 0, 0, 0},
            {-7.2f, -1.2f, 1.6f, 0, 0, 0}, {-9.8f, -1.2f, -3, 0, 0, 0},
            {0, 0, 8, 0.05f, 0, 0}, {0, 0, 7, 0.05f, 0, 0}, {0, 0, 7, 0.05f, 0, 0},
    };

    /**
     * Nine-number boxes per part: corps has two and every other part has one, and the star boxes
     * on each side differ only in their first value.
     */
    static final float[][][] BOITES = {
            // corps (rhomboïde médian replat)
            {{0, 0, -6, -2, -8, 12, 4, 16, 0}, {56, 0, -5, 1.5f, -7, 10, 1, 14, 0}},
            // tete
            {{92, 34, -3, -1.5f, -4, 6, 3, 4, 0}},
            // bec_x, machoire
            {{10, 42, -1.5f, -0.5f, -3, 3, 2, 3, 0}},
            {{22, 42, -1.5f, 0, -3, 3, 1, 3, 0}},
            // oeil_d, corne_d, aile_d, pointe_d
            {{34, 42, -0.5f, -0.5f, -0.5f, 1, 1, 1, 0}},
            {{112, 34, -0.5f, -0.5f, -4, 1, 2, 4, 0}},
            {{0, 20, 0, -1, -5, 12, 2, 12, 0}},
            {{36, 34, 0, -0.5f, -2, 8, 1, 6, 0}},
            // étoiles droites
            {{42, 42, -0.5f, -0.2f, -0.5f, 1, 0, 1, 0}},
            {{46, 42, -0.5f, -0.2f, -0.5f, 1, 0, 1, 0}},
            {{50, 42, -0.5f, -0.2f, -0.5f, 1, 0, 1, 0}},
            {{54, 42, -0.5f, -0.2f, -0.5f, 1, 0, 1, 0}},
            // oeil_g, corne_g, aile_g, pointe_g
            {{38, 42, -0.5f, -0.5f, -0.5f, 1, 1, 1, 0}},
            {{0, 42, -0.5f, -0.5f, -4, 1, 2, 4, 0}},
            {{48, 20, -12, -1, -5, 12, 2, 12, 0}},
            {{64, 34, -8, -0.5f, -2, 8, 1, 6, 0}},
            // étoiles gauches
            {{58, 42, -0.5f, -0.2f, -0.5f, 1, 0, 1, 0}},
            {{62, 42, -0.5f, -0.2f, -0.5f, 1, 0, 1, 0}},
            {{66, 42, -0.5f, -0.2f, -0.5f, 1, 0, 1, 0}},
            {{70, 42, -0.5f, -0.2f, -0.5f, 1, 0, 1, 0}},
            // queue
            {{96, 20, -0.75f, -0.5f, 0, 2, 1, 7, 0}},
            {{0, 34, -0.75f, -0.5f, 0, 2, 1, 7, 0}},
            {{18, 34, -0.75f, -0.5f, 0, 2, 1, 7, 0}},
    };
}
