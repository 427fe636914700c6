package com.fentetia.hole.faune.s7.client;

/** Renard : quadrupède avec une flamme sur la tête et une queue terminée par une flamme. Planche 64x64. */
final class GeometrieRenard {
    private GeometrieRenard() {}

    /**
     * The four feet in BOITES are the only boxes here with a nonzero inflation, 0.1. Every u,v has
     * to fit this 64x64 sheet.
     */
    static final int TEX_L = 64;
    static final int TEX_H = 64;

    /**
     * The index beside each name is the one PARENTS, POSES and BOITES are read at. All four arrays
     * hold 15 entries.
     */
    static final String[] NOMS = {
        "corps", // 0
        "tete", // 1
        "machoire", // 2
        "oeil_d_x", // 3
        "oreille_d", // 4
        "patte_avd", // 5
        "patte_ard", // 6
        "oeil_g_x", // 7
        "oreille_g", // 8
        "patte_avg", // 9
        "patte_arg", // 10
        "flamme0", // 11
        "queue0", // 12
        "queue1", // 13
        "flamme1" // 14 flamme de pointe de queue
    };
    /**
     * flamme0 hangs from corps rather than tete, so it is placed in the body's frame, independent
     * of the head. queue0 starts the tail chain at the body, and queue1 and flamme1 follow it in
     * turn.
     */
    static final String[] PARENTS = {
        "", // corps : racine
        "corps", // tete
        "tete", // machoire
        "tete", "tete", // oeil_d_x, oreille_d
        "corps", "corps", // patte_avd, patte_ard
        "tete", "tete", // oeil_g_x, oreille_g
        "corps", "corps", // patte_avg, patte_arg
        "corps", // flamme0
        "corps", // queue0, à la croupe
        "queue0", "queue1"
    };

    /**
     * queue1's z of 8 equals queue0's box depth of 8, and flamme1's z of 5 equals queue1's depth
     * of 5, so each piece starts where the previous one ends. An eye at z -5 with box oz -0.1 sits
     * at -5.1, just ahead of the skull, which spans -5 to 0. Left parts copy the right ones with x
     * and the last value negated.
     */
    static final float[][] POSES = {
        {   0.0f,   13.0f,   0.0f,  0.0f, 0.0f, 0.0f }, // corps
        {   0.0f,   -3.0f,  -7.0f,  0.0f, 0.0f, 0.0f }, // tête
        {   0.0f,    1.8f,  -5.0f,  0.0f, 0.0f, 0.0f }, // machoire
        {   2.0f,   -2.5f,  -5.0f,  0.0f, 0.0f, 0.0f }, // oeil_d_x
        {   2.6f,   -4.0f,  -2.0f,  0.0f, 0.0f, 0.20f }, // oreille_d
        {   2.4f,    3.5f,  -5.0f,  0.0f, 0.0f, 0.0f }, // patte_avd
        {   2.4f,    3.5f,   5.0f,  0.0f, 0.0f, 0.0f }, // patte_ard
        {  -2.0f,   -2.5f,  -5.0f,  0.0f, 0.0f, 0.0f }, // oeil_g_x (miroir)
        {  -2.6f,   -4.0f,  -2.0f,  0.0f, 0.0f, -0.20f }, // oreille_g (miroir)
        {  -2.4f,    3.5f,  -5.0f,  0.0f, 0.0f, 0.0f }, // patte_avg (miroir)
        {  -2.4f,    3.5f,   5.0f,  0.0f, 0.0f, 0.0f }, // patte_arg (miroir)
        {   0.0f,   -3.5f,  -2.0f,  0.0f, 0.0f, 0.0f }, // flamme0
        {   0.0f,   -2.0f,   7.0f, -0.6f, 0.0f, 0.0f }, // queue0
        {   0.0f,    0.0f,   8.0f,  0.3f, 0.0f, 0.0f }, // queue1
        {   0.0f,    0.0f,   5.0f,  0.0f, 0.0f, 0.0f }  // flamme1 : flamme de pointe de queue
    };
    /** faces de boîte miniature/cube : {u,v, ox,oy,oz, tx,ty,tz, gonflement} */
    static final float[][][] BOITES = {
        // corps
        { { 0, 00, -3.5f, -3.5f, -7.0f,  7,  7, 14,  0 },  // torse principal
          { 16, 44, -3.0f, -2.0f, -7.6f,   6,  6,  2,  0 } },// poitrail
        // tête
        { { 26, 21, -4.0f, -4.0f, -5.0f,  8,  6,  5,  0 },  // boîte crânienne
          { 32, 44, -2.0f, -1.0f, -8.5f,   4,  3,  4,  0 }, // museau
          { 4,  60, -0.5f, -1.2f, -8.8f,   1,  1,  1,  0 } }, // truffe, au bout du museau
        // machoire
        { { 16, 54, -1.5f, 0.0f, -3.3f,   3,  1,  3,  0 } },
        // oeil_d_x : quad plat
        { { 8,  60, -0.75f, 0.0f, -0.1f,  2,  1,  0,  0 } },
        // oreille_d : deux plats
        { { 0,  54, -1.5f, -5.0f, -0.5f,  3,  5,  1,  0 },  // plat extérieur
          { 60, 54, -0.8f, -4.0f, -0.6f,  2,  3,  0,  0 } },// plat intérieur
        // patte_avd
        { { 42, 34, -1.0f, 0.0f, -1.0f,   2,  8,  2,  0 }, // jambe
          { 28, 54, -1.0f, 5.5f, -1.0f,   2,  2,  2,  0.1f } }, // pied
        // patte_ard
        { { 50, 34, -1.0f, 0.0f, -1.0f,   2,  8,  2,  0 }, // jambe
          { 36, 54, -1.0f, 5.5f, -1.0f,   2,  2,  2,  0.1f } }, // pied
        // oeil_g_x : miroir de l'oeil droit
        { { 12, 60, -0.75f, 0.0f, -0.1f,  2,  1,  0,  0 } },
        // oreille_g : miroir de oreille_d
        { { 8,  54, -1.5f, -5.0f, -0.5f,  3,  5,  1,  0 },
          { 0,  60, -0.8f, -4.0f, -0.6f,  2,  3,  0,  0 } },
        // patte_avg : miroir de la patte avant droite
        { { 0,  44, -1.0f, 0.0f, -1.0f,   2,  8,  2,  0 },
          { 44, 54, -1.0f, 5.5f, -1.0f,   2,  2,  2,  0.1f } }, // pied
        // patte_arg : miroir de la patte arrière droite
        { { 8,  44, -1.0f, 0.0f, -1.0f,   2,  8,  2,  0 },
          { 52, 54, -1.0f, 5.5f, -1.0f,   2,  2,  2,  0.1f } }, // pied
        // flamme0
        { { 0,  34, -2.0f, -3.0f, -3.0f,  4,  3,  7,  0 } },
        // queue0
        { { 0,  21, -2.5f, -2.5f, 0.0f,   5,  5,  8,  0 } },
        // queue1
        { { 22, 34, -2.5f, -2.5f, 0.0f,   5,  5,  5,  0 } },
        // flamme1 : flamme de pointe de queue
        { { 48, 44, -1.5f, -1.5f, 0.0f,   3,  3,  4,  0 } }
    };

}
