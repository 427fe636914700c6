/*
 * Holds, as static tables, the part tree and box geometry of a 23-part model: a corps whose tete
 * carries five barbillon parts, each with two rameau parts, and a chain of five anneau parts that
 * ends in ventouse. The four arrays are parallel, so index i in NOMS, PARENTS, POSES and BOITES
 * describes the same part.
 */
package com.fentetia.hole.faune.plaine.client;

// POSES : pivot x, y, z puis rotation x, y, z. BOITES : u, v, origine x, y, z, taille x, y, z, gonflement.

final class GeometrieSucorail {

    /**
     * The texture sheet is 128 wide by 64 high; every u in BOITES is below 128 and every v below
     * 64.
     */
    static final int TEX_L = 128, TEX_H = 64;

    static final String[]   NOMS    = { "corps","tete","barbillon_0","rameau_0a","rameau_0b","barbillon_1","rameau_1a","rameau_1b","barbillon_2","rameau_2a","rameau_2b","barbillon_3","rameau_3a","rameau_3b","barbillon_4","rameau_4a","rameau_4b","anneau_0","anneau_1","anneau_2","anneau_3","anneau_4","ventouse" };
    /**
     * Each entry names the parent of the part at the same index in NOMS. Only the first entry, for
     * corps, is empty, and each named parent sits at an earlier index, so walking the arrays in
     * order meets a parent before its children.
     */
    static final String[]   PARENTS = { "","corps","tete","barbillon_0","barbillon_0","tete","barbillon_1","barbillon_1","tete","barbillon_2","barbillon_2","tete","barbillon_3","barbillon_3","tete","barbillon_4","barbillon_4","corps","anneau_0","anneau_1","anneau_2","anneau_3","anneau_4" };
    /**
     * barbillon_1 at x 1.8 and barbillon_2 at x -1.8 share y and z, and their y and z rotations
     * change sign; barbillon_3 and barbillon_4 at x ±1 mirror the same way. Every rameau pair
     * repeats the same two poses. Along the rings, each pivot's z equals the depth of the previous
     * part's main box: anneau_0's box runs z 0 to 5 and anneau_1 sits at z 5, while anneau_3's box
     * is 4 deep and anneau_4 sits at z 4.
     */
    static final float[][]  POSES   = { {0,19f,0,0,0,0},{0,-0.5f,-3f,0,0,0},{0,-1.5f,-8.5f,-0.12f,0,0},{0,0,-5f,0,0.6f,0},{0,0,-3f,0.5f,-0.55f,0},{1.8f,0.2f,-8.5f,0.12f,0.25f,0.3f},{0,0,-5f,0,0.6f,0},{0,0,-3f,0.5f,-0.55f,0},{-1.8f,0.2f,-8.5f,0.12f,-0.25f,-0.3f},{0,0,-5f,0,0.6f,0},{0,0,-3f,0.5f,-0.55f,0},{1f,1.8f,-8.5f,0.12f,0.15f,0.6f},{0,0,-5f,0,0.6f,0},{0,0,-3f,0.5f,-0.55f,0},{-1f,1.8f,-8.5f,0.12f,-0.15f,-0.6f},{0,0,-5f,0,0.6f,0},{0,0,-3f,0.5f,-0.55f,0},{0,0.5f,3f,0,0,0},{0,0.5f,5f,0,0,0},{0,0.5f,5f,0,0,0},{0,0.5f,5f,0,0,0},{0,0.5f,4f,0,0,0},{0,0,4f,0,0,0} };

    /**
     * One group of boxes per part, in NOMS order. The first corps box, {36,0,-4,-4,-3,8,8,6,0},
     * takes texture at (36,0) and spans x -4 to 4, y -4 to 4 and z -3 to 3. Each anneau's first
     * box narrows from 7 to 3 wide and is followed by three small boxes, and no box here has a
     * nonzero gonflement.
     */
    static final float[][][] BOITES = {
        // corps
        { {36,0,-4,-4,-3,8,8,6,0}, {14,27,-3,-5,-2,6,1,4,0} },
        // tete
        { {0,0,-5,-5,-8,10,9,8,0}, {36,17,-3,-3,-9,6,6,1,0} },
        // barbillon_0
        { {50,17,-0.5f,-0.5f,-6,1,1,6,0} },
        // rameau_0a
        { {48,27,-0.5f,-0.5f,-3,1,1,3,0} },
        // rameau_0b
        { {56,27,-0.5f,-0.5f,-3,1,1,3,0} },
        // barbillon_1
        { {64,17,-0.5f,-0.5f,-6,1,1,6,0} },
        // rameau_1a
        { {64,27,-0.5f,-0.5f,-3,1,1,3,0} },
        // rameau_1b
        { {72,27,-0.5f,-0.5f,-3,1,1,3,0} },
        // barbillon_2
        { {78,17,-0.5f,-0.5f,-6,1,1,6,0} },
        // rameau_2a
        { {80,27,-0.5f,-0.5f,-3,1,1,3,0} },
        // rameau_2b
        { {88,27,-0.5f,-0.5f,-3,1,1,3,0} },
        // barbillon_3
        { {92,17,-0.5f,-0.5f,-6,1,1,6,0} },
        // rameau_3a
        { {96,27,-0.5f,-0.5f,-3,1,1,3,0} },
        // rameau_3b
        { {104,27,-0.5f,-0.5f,-3,1,1,3,0} },
        // barbillon_4
        { {106,17,-0.5f,-0.5f,-6,1,1,6,0} },
        // rameau_4a
        { {112,27,-0.5f,-0.5f,-3,1,1,3,0} },
        // rameau_4b
        { {120,27,-0.5f,-0.5f,-3,1,1,3,0} },
        // anneau_0
        { {64,0,-3.5f,-4,0,7,7,5,0}, {24,34,-0.5f,-6,1,1,2,1,0}, {28,34,3,-4,2,1,2,1,0}, {32,34,-4,-4,2,1,2,1,0} },
        // anneau_1
        { {88,0,-3,-3.5f,0,6,6,5,0}, {0,34,-0.5f,-6.5f,1,1,3,1,0}, {4,34,2.5f,-4.5f,2,1,3,1,0}, {8,34,-3.5f,-4.5f,2,1,3,1,0} },
        // anneau_2
        { {0,17,-2.5f,-3,0,5,5,5,0}, {12,34,-0.5f,-6,1,1,3,1,0}, {16,34,2,-4,2,1,3,1,0}, {20,34,-3,-4,2,1,3,1,0} },
        // anneau_3
        { {20,17,-2,-2.5f,0,4,4,4,0}, {36,34,-0.5f,-4.5f,1,1,2,1,0}, {40,34,1.5f,-2.5f,2,1,2,1,0}, {44,34,-2.5f,-2.5f,2,1,2,1,0} },
        // anneau_4
        { {0,27,-1.5f,-2,0,3,3,4,0}, {48,34,-0.5f,-4,1,1,2,1,0}, {52,34,1,-2,2,1,2,1,0}, {56,34,-2,-2,2,1,2,1,0} },
        // ventouse
        { {34,27,-3,-2,0,6,4,1,0} }
    };

    /**
     * Private and never called within the class, so the tables are only reached statically.
     */
    private GeometrieSucorail() {}
}
