package com.fentetia.hole.faune.plaine.client;

// POSES : pivot x, y, z puis rotation x, y, z. BOITES : u, v, origine x, y, z, taille x, y, z, gonflement.

/**
 * Floracaille -- géométrie : un corps bas portant cinq fleurs et trois touffes d'herbe,
 * un cou et une tête, une queue et quatre pattes.
 */
final class GeometrieFloracaille {

    private GeometrieFloracaille() {}

    /** NOMS, PARENTS, POSES et BOITES sont parallèles : l'entrée i de chacun décrit le même os. */
    static final String[] NOMS = { "corps","cou","tete","queue","fleur_a","fleur_b","fleur_c","fleur_d","fleur_e","herbe_a","herbe_b","herbe_c","patte_ad","patte_pd","patte_ag","patte_pg" };
    /** "" est la racine ; tout autre parent est nommé plus haut dans NOMS. */
    static final String[] PARENTS = { "","corps","cou","corps","corps","corps","corps","corps","corps","corps","corps","corps","corps","corps","corps","corps" };
    static final float[][] POSES = {
        {0,17,0,0,0,0},
        {0,-2,-6,0,0,0},
        {0,-5,-0.5f,0,0,0},
        {0,-1,6,0,0,0},
        {-2,-3,-3,0,0,0},
        {2,-3,-1,0,0,0},
        {0,-3,2,0,0,0},
        {-2.5f,-3,4,0,0,0},
        {2.5f,-3,4.5f,0,0,0},
        {-3,-3,0,0,0,0},
        {3,-3,2,0,0,0},
        {0,-3,-4,0,0,0},
        {-3,3,-4,0,0,0},
        {-3,3,4,0,0,0},
        {3,3,-4,0,0,0},
        {3,3,4,0,0,0}
    };
    static final float[][][] BOITES = {
        // corps
        { {0,0,-4,-3,-6,8,6,12,0} },
        // cou
        { {40,0,-1.5f,-5,-2,3,6,3,0} },
        // tete
        { {0,18,-2.5f,-3,-4,5,4,5,0} },
        // queue
        { {20,18,-1,-1,0,2,2,6,0} },
        // fleur_a
        { {36,18,-0.5f,-4,-0.5f,1,4,1,0}, {40,18,-1.5f,-5.5f,-1.5f,3,1.5f,3,0} },
        // fleur_b
        { {52,18,-0.5f,-4,-0.5f,1,4,1,0}, {0,27,-1.5f,-5.5f,-1.5f,3,1.5f,3,0} },
        // fleur_c
        { {12,27,-0.5f,-4,-0.5f,1,4,1,0}, {16,27,-1.5f,-5.5f,-1.5f,3,1.5f,3,0} },
        // fleur_d
        { {28,27,-0.5f,-4,-0.5f,1,4,1,0}, {32,27,-1.5f,-5.5f,-1.5f,3,1.5f,3,0} },
        // fleur_e
        { {44,27,-0.5f,-4,-0.5f,1,4,1,0}, {48,27,-1.5f,-5.5f,-1.5f,3,1.5f,3,0} },
        // herbe_a
        { {0,32,-1.5f,-3,0,3,3,0,0} },
        // herbe_b
        { {6,32,-1.5f,-3,0,3,3,0,0} },
        // herbe_c
        { {12,32,-1.5f,-3,0,3,3,0,0} },
        // patte_ad
        { {18,32,-1,0,-1,2,4,2,0} },
        // patte_pd
        { {26,32,-1,0,-1,2,4,2,0} },
        // patte_ag
        { {34,32,-1,0,-1,2,4,2,0} },
        // patte_pg
        { {42,32,-1,0,-1,2,4,2,0} }
    };
}
