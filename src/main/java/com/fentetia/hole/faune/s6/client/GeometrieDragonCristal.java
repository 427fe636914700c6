/*
 * Holds a jointed model of 91 parts as four parallel static tables of names, parent names, rest
 * poses and boxes, so index i in every table describes the same part. Parts link to their parents
 * by name string, and each non-empty parent in the data names a part that appears earlier in NOMS,
 * so one pass in array order meets every parent before its children. Each rest pose is a pivot x y
 * z followed by three rotations. Paired left and right parts mirror each other: corne_d_x rests at
 * pivot (3.5, -4, -2) with rotations (0.75, 0.35, -0.2), and corne_g_x at (-3.5, -4, -2) with
 * (0.75, -0.35, 0.2), so the x pivot and the y and z rotations change sign.
 */
package com.fentetia.hole.faune.s6.client;

/** Géométrie + pose de repos du dragon de cristal. */
final class GeometrieDragonCristal {
    /**
     * The class only carries static tables and nothing in it calls this constructor, so no
     * instance of it is ever created.
     */
    private GeometrieDragonCristal() {}

    /**
     * Bounds of the texture sheet that the boxes refer to. The first two numbers of every box in
     * BOITES lie between 0 and 246 horizontally and between 0 and 191 vertically, so each box
     * starts inside these 256 by 256 bounds.
     */
    static final int TEX_L = 256, TEX_H = 256;

    // noms : patte avd = antérieure droite
    static final String[] NOMS = {
            "corps",
            "epine0_x", "epine1_x", "epine2_x", "epine3_x", "epine4_x", "epine5_x",
            "flanc0_x", "flanc1_x", "flanc2_x", "flanc3_x", "flanc4_x", "flanc5_x",
            "cou0", "cou1", "cou2",
            "crete0_x", "crete1_x", "crete2_x",
            "tete",
            "oeil_d_x", "narine_d_x", "corne_d_x", "corne_db_x", "joue_d_x", "cornette_d_x",
            "oeil_g_x", "narine_g_x", "corne_g_x", "corne_gb_x", "joue_g_x", "cornette_g_x",
            "corne_front_x",
            "dent0_x", "dent1_x", "dent2_x", "dent3_x",
            "machoire", "croc0_x", "croc1_x", "langue_x",
            "patte_avd", "patte_avd_jambe_x", "patte_avd_pied_x",
            "patte_avd_griffe0_x", "patte_avd_griffe1_x", "patte_avd_griffe2_x",
            "patte_avg", "patte_avg_jambe_x", "patte_avg_pied_x",
            "patte_avg_griffe0_x", "patte_avg_griffe1_x", "patte_avg_griffe2_x",
            "patte_ard", "patte_ard_jambe_x", "patte_ard_pied_x",
            "patte_ard_griffe0_x", "patte_ard_griffe1_x", "patte_ard_griffe2_x",
            "patte_arg", "patte_arg_jambe_x", "patte_arg_pied_x",
            "patte_arg_griffe0_x", "patte_arg_griffe1_x", "patte_arg_griffe2_x",
            "aile_d", "aile_d_doigt_x", "aile_d_baleine0_x", "aile_d_baleine1_x", "aile_d_pointe_x",
            "aile_g", "aile_g_doigt_x", "aile_g_baleine0_x", "aile_g_baleine1_x", "aile_g_pointe_x",
            "queue0", "epineq0_x", "queue1", "epineq1_x", "queue2", "epineq2_x", "queue3", "epineq3_x",
            "queue4", "epineq4_x", "queue5", "epineq5_x", "queue6", "epineq6_x", "queue7", "lame_x"
    };

    /**
     * Gives the parent's name for the part at the same index in NOMS, and an empty string marks a
     * root. The body and the four legs are the five roots, so the legs do not hang under corps in
     * this tree. The link is a plain string match, so renaming an entry in NOMS means renaming
     * every parent string that points at it. Chains can be long: lame_x hangs from queue7, then
     * queue6 and so on back to queue0 and corps, ten parts counting both ends. Some parents carry
     * the _x suffix, such as corne_d_x for corne_db_x.
     */
    static final String[] PARENTS = {
            "",
            "corps", "corps", "corps", "corps", "corps", "corps",
            "corps", "corps", "corps", "corps", "corps", "corps",
            "corps", "cou0", "cou1",
            "cou0", "cou1", "cou2",
            "cou2",
            "tete", "tete", "tete", "corne_d_x", "tete", "tete",
            "tete", "tete", "tete", "corne_g_x", "tete", "tete",
            "tete",
            "tete", "tete", "tete", "tete",
            "tete", "machoire", "machoire", "machoire",
            "", "patte_avd", "patte_avd_jambe_x",
            "patte_avd_pied_x", "patte_avd_pied_x", "patte_avd_pied_x",
            "", "patte_avg", "patte_avg_jambe_x",
            "patte_avg_pied_x", "patte_avg_pied_x", "patte_avg_pied_x",
            "", "patte_ard", "patte_ard_jambe_x",
            "patte_ard_pied_x", "patte_ard_pied_x", "patte_ard_pied_x",
            "", "patte_arg", "patte_arg_jambe_x",
            "patte_arg_pied_x", "patte_arg_pied_x", "patte_arg_pied_x",
            "corps", "aile_d", "aile_d", "aile_d", "aile_d_doigt_x",
            "corps", "aile_g", "aile_g", "aile_g", "aile_g_doigt_x",
            "corps", "queue0", "queue0", "queue1", "queue1", "queue2", "queue2", "queue3", "queue3",
            "queue4", "queue4", "queue5", "queue5", "queue6", "queue6", "queue7"
    };

    // pose de repos : pivot x y z, puis rotations x y z
    static final float[][] POSES = {
            {0,11,0, 0,0,0},
            {0,-6,-10,  -0.25f,0,0}, {0,-6,-6,  -0.25f,0,0}, {0,-6,-2,  -0.25f,0,0},
            {0,-6,2,    -0.25f,0,0}, {0,-6,6,    -0.25f,0,0}, {0,-6,10,   -0.25f,0,0},
            {7,-3,-7,    0,0,0.9f}, {-7,-3,-7,   0,0,-0.9f},
            {7,-3,1,     0,0,0.9f}, {-7,-3,1,    0,0,-0.9f},
            {7,-3,8,     0,0,0.9f}, {-7,-3,8,    0,0,-0.9f},
            {0,-3,-12,   0.55f,0,0},
            {0,0,-7,    -0.25f,0,0}, {0,0,-6,   -0.2f,0,0},
            {0,-4,-3,   -0.4f,0,0}, {0,-3.5f,-3,-0.4f,0,0}, {0,-3.5f,-3,-0.4f,0,0},
            {0,0,-5,    -0.1f,0,0},
            {5,-3,-7,    0,0,0},
            {2,-2.5f,-16,0,0,0}, {3.5f,-4,-2, 0.75f, 0.35f,-0.2f}, {0,-8,0, 0.5f,0,0},
            {5,0,-4, 0,0.6f,-0.4f}, {4.5f,-1,-1, 0.9f,0,-0.8f},
            {-5,-3,-7,   0,0,0},
            {-2,-2.5f,-16,0,0,0}, {-3.5f,-4,-2, 0.75f, -0.35f,0.2f}, {0,-8,0, 0.5f,0,0},
            {-5,0,-4, 0,-0.6f,0.4f}, {-4.5f,-1,-1, 0.9f,0,0.8f},
            {0,-4,-10,   -0.3f,0,0},
            {-2.5f,2,-15, 0,0,0}, {-0.8f,2,-15,0,0,0}, {0.8f,2,-15,0,0,0}, {2.5f,2,-15,0,0,0},
            {0,2,-7,0,0,0}, {-2.5f,0,-8,0,0,0}, {2.5f,0,-8,0,0,0}, {0,0,-2,0,0,0},
            // patte avd
            {6,12,-8, 0,0,0}, {0.5f,5,0,0,0,0}, {0,5,0,0,0,0},
            {-1.8f,1,-4,0.3f,0,0}, {0,1,-4,0.3f,0,0}, {1.8f,1,-4,0.3f,0,0},
            // patte avg
            {-6,12,-8, 0,0,0}, {-0.5f,5,0,0,0,0}, {0,5,0,0,0,0},
            {-1.8f,1,-4,0.3f,0,0}, {0,1,-4,0.3f,0,0}, {1.8f,1,-4,0.3f,0,0},
            // patte ard
            {6,12,8, 0,0,0}, {0.5f,4,1,0,0,0}, {0,6,0,0,0,0},
            {-1.8f,1,-4,0.3f,0,0}, {0,1,-4,0.3f,0,0}, {1.8f,1,-4,0.3f,0,0},
            // patte arg
            {-6,12,8, 0,0,0}, {-0.5f,4,1,0,0,0}, {0,6,0,0,0,0},
            {-1.8f,1,-4,0.3f,0,0}, {0,1,-4,0.3f,0,0}, {1.8f,1,-4,0.3f,0,0},
            // ailes
            {6,-6,-7, 0,-0.15f,0.35f}, {38,0,0, 0,-0.35f,-0.45f}, {13,-0.5f,1.5f, 0,0,0},
            {26,-0.5f,1.5f, 0,0,0}, {36,0,28, 0,0,0},
            {-6,-6,-7, 0,0.15f,-0.35f}, {-38,0,0, 0,0.35f,0.45f}, {-13,-0.5f,1.5f, 0,0,0},
            {-26,-0.5f,1.5f, 0,0,0}, {-36,0,28, 0,0,0},
            // queue
            {0,-2,11, -0.18f,0,0}, {0,-4.5f,3.5f,-0.5f,0,0},
            {0,0,7,0.05f,0,0}, {0,-4,3.5f,-0.5f,0,0},
            {0,0,7,0.05f,0,0}, {0,-3.5f,3,-0.5f,0,0},
            {0,0,6,0.05f,0,0}, {0,-3,3,-0.5f,0,0},
            {0,0,6,0.04f,0,0}, {0,-2.5f,3,-0.5f,0,0},
            {0,0,6,0.04f,0,0}, {0,-2,2.5f,-0.5f,0,0},
            {0,0,5,0.04f,0,0}, {0,-1.5f,2.5f,-0.5f,0,0},
            {0,0,5,0.04f,0,0}, {0,0,5,0,0,0}
    };

    /**
     * Lists one to four boxes for each part, each box nine numbers: two texture positions, a
     * corner x y z relative to the part's pivot, a size x y z, and a ninth value that is zero in
     * every box here. For corps, corner (-7, -6, -12) with size (14, 11, 24) spans x -7..7, y
     * -6..5 and z -12..12, centred on the pivot in x and z. Box lengths match POSES: the aile_d
     * arm spans x 0..38 and aile_d_doigt_x pivots at x 38, whose finger spans 0..36 with
     * aile_d_pointe_x at x 36. Adding a part means inserting at the same index in all four tables.
     */
    static final float[][][] BOITES = {
            // corps
            {{0,0,-7, -6,-12,14, 11,24,0}, {0,119,-6, 5,-11,12, 2,21,0},
                    {100,119,-8, -5,-11,16, 7,8,0}, {0,142,-7.5f, -4,4,15, 7,7,0}},
            // epine0
            {{182,167,-1.5f, -4,-1.5f,3, 4,3,0}, {18,191,-0.5f, -6,-0.5f,1, 2,1,0}},
            // epine1
            {{106,167,-1.5f, -5,-1.5f,3, 5,3,0}, {22,191,-0.5f, -7,-0.5f,1, 2,1,0}},
            // epine2
            {{118,167,-1.5f, -5,-1.5f,3, 5,3,0}, {26,191,-0.5f, -7,-0.5f,1, 2,1,0}},
            // epine3
            {{194,167,-1.5f, -4,-1.5f,3, 4,3,0}, {30,191,-0.5f, -6,-0.5f,1, 2,1,0}},
            // epine4
            {{164,175,-1.5f, -3,-1.5f,3, 3,3,0}, {34,191,-0.5f, -5,-0.5f,1, 2,1,0}},
            // epine5
            {{176,175,-1.5f, -3,-1.5f,3, 3,3,0}, {38,191,-0.5f, -5,-0.5f,1, 2,1,0}},
            // flanc0..5
            {{124,181,-1, -3,-1,2, 3,2,0}}, {{132,181,-1, -3,-1,2, 3,2,0}},
            {{140,181,-1, -3,-1,2, 3,2,0}}, {{148,181,-1, -3,-1,2, 3,2,0}},
            {{156,181,-1, -3,-1,2, 3,2,0}}, {{164,181,-1, -3,-1,2, 3,2,0}},
            // cou0
            {{216,119,-4, -4,-7,8, 8,7,0}, {218,156,-3, 3,-6,6, 2,6,0}},
            // cou1
            {{116,142,-3.5f, -3.5f,-6,7, 7,6,0}, {130,167,-2.5f, 2.5f,-5,5, 2,5,0}},
            // cou2
            {{56,156,-3, -3,-5,6, 6,5,0}},
            // crete0..2
            {{172,181,-1, -3,-1,2, 3,2,0}}, {{180,181,-1, -3,-1,2, 3,2,0}}, {{188,181,-1, -3,-1,2, 3,2,0}},
            // tete
            {{148,119,-5, -4,-8,10, 7,8,0}, {198,142,-3.5f, -2,-16,7, 4,8,0},
                    {162,156,-4, -3,-16,8, 1,7,0}, {52,181,-5.5f, -5,-8,11, 2,3,0}},
            // oeil_d, narine_d
            {{186,187,-0.5f, 0,0,1, 1,2,0}}, {{70,191,-0.5f, 0,0,1, 1,1,0}},
            // corne_d
            {{206,167,-1.5f, -4,-1.5f,3, 4,3,0}, {20,181,-1, -8,-1,2, 4,2,0}},
            // corne_db
            {{28,181,-1, -4,-1,2, 4,2,0}, {170,187,-0.5f, -7,-0.5f,1, 3,1,0}},
            // joue_d, cornette_d
            {{188,175,-0.5f, -1,0,1, 2,4,0}}, {{174,187,-0.5f, -3,-0.5f,1, 3,1,0}},
            // oeil_g, narine_g
            {{192,187,-0.5f, 0,0,1, 1,2,0}}, {{74,191,-0.5f, 0,0,1, 1,1,0}},
            // corne_g
            {{218,167,-1.5f, -4,-1.5f,3, 4,3,0}, {36,181,-1, -8,-1,2, 4,2,0}},
            // corne_gb, joue_g, cornette_g, corne_front, dent0..3
            {{44,181,-1, -4,-1,2, 4,2,0}, {178,187,-0.5f, -7,-0.5f,1, 3,1,0}},
            {{198,175,-0.5f, -1,0,1, 2,4,0}}, {{182,187,-0.5f, -3,-0.5f,1, 3,1,0}},
            {{196,181,-1, -3,-1,2, 3,2,0}, {42,191,-0.5f, -5,-0.5f,1, 2,1,0}},
            {{46,191,-0.5f, 0,0,1, 2,1,0}}, {{50,191,-0.5f, 0,0,1, 2,1,0}},
            {{54,191,-0.5f, 0,0,1, 2,1,0}}, {{58,191,-0.5f, 0,0,1, 2,1,0}},
            // machoire
            {{0,156,-3.5f, 0,-9,7, 2,9,0}, {192,156,-3, 2,-8,6, 1,7,0}},
            // croc0, croc1
            {{62,191,-0.5f, -2,0,1, 2,1,0}}, {{66,191,-0.5f, -2,0,1, 2,1,0}},
            // langue
            {{150,167,-1, -0.5f,-6,2, 1,6,0}},
            // patte avd
            {{44,142,-2, -3,-3,5, 8,6,0}, {208,175,-0.5f, -3,-2,2, 3,3,0}},
            {{130,156,-2, 0,-2,4, 5,4,0}}, {{0,167,-2.5f, 0,-4,5, 2,6,0}}, {{198,187,-0.5f, -0.5f,-2,1, 1,2,0}},
            {{204,187,-0.5f, -0.5f,-2,1, 1,2,0}}, {{210,187,-0.5f, -0.5f,-2,1, 1,2,0}},
            // patte avg
            {{66,142,-3, -3,-3,5, 8,6,0}, {218,175,-3.5f, -3,-2,2, 3,3,0}},
            {{146,156,-2, 0,-2,4, 5,4,0}},
            {{22,167,-2.5f, 0,-4,5, 2,6,0}}, {{216,187,-0.5f, -0.5f,-2,1, 1,2,0}},
            {{222,187,-0.5f, -0.5f,-2,1, 1,2,0}}, {{228,187,-0.5f, -0.5f,-2,1, 1,2,0}},
            // patte ard
            {{142,142,-2, -3,-3,5, 7,6,0}, {228,175,-0.5f, -3,-2,2, 3,3,0}},
            {{78,156,-2, 0,-2,4, 6,4,0}},
            {{44,167,-2.5f, 0,-4,5, 2,6,0}}, {{234,187,-0.5f, -0.5f,-2,1, 1,2,0}},
            {{240,187,-0.5f, -0.5f,-2,1, 1,2,0}}, {{246,187,-0.5f, -0.5f,-2,1, 1,2,0}},
            // patte arg
            {{164,142,-3, -3,-3,5, 7,6,0}, {238,175,-3.5f, -3,-2,2, 3,3,0}},
            {{94,156,-2, 0,-2,4, 6,4,0}},
            {{66,167,-2.5f, 0,-4,5, 2,6,0}}, {{0,191,-0.5f, -0.5f,-2,1, 1,2,0}},
            {{6,191,-0.5f, -0.5f,-2,1, 1,2,0}}, {{12,191,-0.5f, -0.5f,-2,1, 1,2,0}},
            // aile_d : aile, doigt, baleines, pointe
            {{0,175,0, -1.5f,-1.5f,38, 3,3,0}, {0,66,0, 0,1.5f,38, 1,26,0}},
            {{0,187,0, -1,-1,36, 2,2,0}, {76,0,0, 0,1,36, 1,30,0}, {0,181,34, -1.5f,-1.5f,2, 3,3,0}},
            {{0,93,-0.5f, 0,0,1, 1,25,0}}, {{52,93,-0.5f, 0,0,1, 1,25,0}},
            {{100,181,-1, -0.5f,0,2, 1,4,0}},
            // aile_g : aile, doigt, baleines, pointe
            {{82,175,-38, -1.5f,-1.5f,38, 3,3,0}, {128,66,-38, 0,1.5f,38, 1,26,0}},
            {{76,187,-36, -1,-1,36, 2,2,0}, {0,35,-36, 0,1,36, 1,30,0}, {10,181,-36, -1.5f,-1.5f,2, 3,3,0}},
            {{104,93,-0.5f, 0,0,1, 1,25,0}}, {{156,93,-0.5f, 0,0,1, 1,25,0}},
            {{112,181,-1, -0.5f,0,2, 1,4,0}},
            // queue x8, epineq x7 + lame
            {{66,119,-5, -4.5f,0,10, 9,7,0}}, {{204,181,-1, -3,-1,2, 3,2,0}},
            {{184,119,-4.5f, -4,0,9, 8,7,0}}, {{212,181,-1, -3,-1,2, 3,2,0}},
            {{88,142,-4, -3.5f,0,8, 7,6,0}}, {{220,181,-1, -3,-1,2, 3,2,0}},
            {{228,142,-3.5f, -3,0,7, 6,6,0}}, {{228,181,-1, -3,-1,2, 3,2,0}},
            {{32,156,-3, -2.5f,0,6, 5,6,0}}, {{152,187,-0.5f, -2,-1,1, 2,2,0}},
            {{110,156,-2.5f, -2,0,5, 4,5,0}}, {{158,187,-0.5f, -2,-1,1, 2,2,0}},
            {{88,167,-2, -1.5f,0,4, 3,5,0}}, {{164,187,-0.5f, -2,-1,1, 2,2,0}},
            {{166,167,-1.5f, -1,0,3, 2,5,0}},
            {{186,142,-0.5f, -4,0,1, 8,5,0}, {230,167,-0.5f, -2,5,1, 4,3,0},
                    {80,181,-3, -0.5f,1,6, 1,4,0}}
    };
}
