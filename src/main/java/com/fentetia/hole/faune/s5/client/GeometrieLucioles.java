package com.fentetia.hole.faune.s5.client;

// POSES : pivot x, y, z puis rotation x, y, z. BOITES : u, v, origine x, y, z, taille x, y, z, gonflement.

/**
 * Lucioles-spores -- géométrie : un corps, deux ailes plates et cinq spores que le modèle
 * fait orbiter autour du corps.
 */
final class GeometrieLucioles {

    private GeometrieLucioles() {}

    /** NOMS, PARENTS, POSES et BOITES sont parallèles : l'entrée i de chacun décrit le même os. */
    static final String[] NOMS = { "corps","aile_d","aile_g","sat_0","sat_1","sat_2","sat_3","sat_4" };
    /** "" est la racine ; tout autre parent est nommé plus haut dans NOMS. */
    static final String[] PARENTS = { "","corps","corps","corps","corps","corps","corps","corps" };
    static final float[][] POSES = {
        {0,16,0,0,0,0},
        {-1.5f,-1.5f,0,0,0,0},
        {1.5f,-1.5f,0,0,0,0},
        {0,0,0,0,0,0},
        {0,0,0,0,0,0},
        {0,0,0,0,0,0},
        {0,0,0,0,0,0},
        {0,0,0,0,0,0}
    };
    static final float[][][] BOITES = {
        // corps
        { {0,0,-1.5f,-1.5f,-2,3,3,4,0} },
        // aile_d
        { {14,0,-5,0,-2,5,0,4,0} },
        // aile_g
        { {32,0,0,0,-2,5,0,4,0} },
        // sat_0
        { {50,0,-1,-1,-1,2,2,2,0} },
        // sat_1
        { {0,7,-1,-1,-1,2,2,2,0} },
        // sat_2
        { {8,7,-1,-1,-1,2,2,2,0} },
        // sat_3
        { {16,7,-1,-1,-1,2,2,2,0} },
        // sat_4
        { {24,7,-1,-1,-1,2,2,2,0} }
    };
}
