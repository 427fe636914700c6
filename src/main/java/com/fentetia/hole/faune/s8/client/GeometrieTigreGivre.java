/*
 * Static shape data for a cube-built frost tiger model, with 31 parts, each having a parent, a
 * six-value pose and one or more boxes. NOMS, PARENTS, POSES and BOITES are parallel arrays: entry
 * i of each describes the same part, so adding or removing a part means editing all four at the
 * same index. A part can carry several boxes, such as three for corps and four for tete, each a
 * nine-value row in the order the BOITES comment gives. The class only holds these tables.
 */
package com.fentetia.hole.faune.s8.client;

/** Tigre de Givre. Géométrie au format cube. */
final class GeometrieTigreGivre {
    /**
     * Private constructor, because the class is only a holder of static tables and is never
     * instantiated.
     */
    private GeometrieTigreGivre() {}

    /**
     * Texture sheet size in pixels; the u and v of every box row in BOITES are offsets on this 256
     * by 128 sheet.
     */
    static final int TEX_L = 256;
    static final int TEX_H = 128;

    /**
     * One name per part, 31 in all. A name's position is the index used in PARENTS, POSES and
     * BOITES, and index 0, corps, is the root.
     */
    static final String[] NOMS = {"corps","pique0","pique1","pique2","pique3","pique4","pique5","pique6","pique7","pique8","pique9","tete","machoire","oeil_d_x","oreille_d","sabre_d_x","patte_avd","patte_ard","oeil_g_x","oreille_g","sabre_g_x","patte_avg","patte_arg","queue0","pique10","queue1","pique11","queue2","pique12","queue3","pique13"};
    /**
     * Parent of each part by name, at the same index as NOMS, with the empty string marking the
     * root. Each parent comes earlier in NOMS than its child: pique10 at index 24 hangs on queue0
     * at index 23, and the tail chains queue0, queue1, queue2, queue3 with one spike on each.
     */
    static final String[] PARENTS = {"","corps","corps","corps","corps","corps","corps","corps","corps","corps","corps","corps","tete","tete","tete","tete","corps","corps","tete","tete","tete","corps","corps","corps","queue0","queue0","queue1","queue1","queue2","queue2","queue3"};
    /**
     * Six values per part, in NOMS order. Mirrored pairs differ only by the sign of the first and
     * last values: oreille_d is {2.6, -4, -2.5, 0, 0, 0.35} and oreille_g is {-2.6, -4, -2.5, 0,
     * 0, -0.35}.
     */
    static final float[][] POSES = {{0f,11f,0f,0f,0f,0f},{0f,-4.5f,-10f,-0.9f,0f,0f},{2.5f,-4f,-10.5f,-0.8f,0f,0.5f},{-2.5f,-4f,-10.5f,-0.8f,0f,-0.5f},{4.3f,-2f,-10f,-0.6f,0f,1f},{-4.3f,-2f,-10f,-0.6f,0f,-1f},{1.5f,-4.5f,-7f,-0.5f,0f,0.30f},{-1.5f,-4.5f,-7f,-0.5f,0f,-0.30f},{0f,-4f,-3f,-0.2f,0f,0f},{0f,-4f,1f,0.1f,0f,0f},{0f,-4f,5f,0.4f,0f,0f},{0f,-2f,-10.5f,0f,0f,0f},{0f,3f,-6f,0f,0f,0f},{2.2f,-2.5f,-6f,0f,0f,0f},{2.6f,-4f,-2.5f,0f,0f,0.35f},{1.6f,2.5f,-8.2f,0.12f,0f,0f},{2.6f,3f,-7f,0f,0f,0f},{2.6f,3f,7f,0f,0f,0f},{-2.2f,-2.5f,-6f,0f,0f,0f},{-2.6f,-4f,-2.5f,0f,0f,-0.35f},{-1.6f,2.5f,-8.2f,0.12f,0f,0f},{-2.6f,3f,-7f,0f,0f,0f},{-2.6f,3f,7f,0f,0f,0f},{0f,-3f,10f,-0.5f,0f,0f},{0f,1.2f,3f,0.25f,0f,0f},{0f,0f,5.4f,-0.25f,0f,0f},{0f,1.025f,3f,0.25f,0f,0f},{0f,0f,5.4f,-0.25f,0f,0f},{0f,0.85f,3f,0.25f,0f,0f},{0f,0f,5.4f,0.50f,0f,0f},{0f,0.675f,3f,0.25f,0f,0f}};
    /** {u,v, dx,dy,dz, length,height,width, taille} */
    static final float[][][] BOITES = {
        { {0f,0f,-4f,-4f,-10f,8f,8f,20f,0f},{104f,0f,-4.5f,-4.5f,-10.5f,9f,9f,8f,0.2f},{56f,0f,-3.5f,3f,-9f,7f,2f,17f,0f} },
        { {66f,28f,-0.75f,-6f,-1f,2f,6f,2f,0f} },
        { {74f,28f,-0.75f,-5.5f,-1f,2f,6f,2f,0f} },
        { {82f,28f,-0.75f,-5.5f,-1f,2f,6f,2f,0f} },
        { {104f,28f,-0.75f,-5f,-1f,2f,5f,2f,0f} },
        { {112f,28f,-0.75f,-5f,-1f,2f,5f,2f,0f} },
        { {120f,28f,-0.75f,-5f,-1f,2f,5f,2f,0f} },
        { {128f,28f,-0.75f,-5f,-1f,2f,5f,2f,0f} },
        { {208f,28f,-0.75f,-3.5f,-1f,2f,4f,2f,0f} },
        { {230f,28f,-0.75f,-3f,-1f,2f,3f,2f,0f} },
        { {238f,28f,-0.75f,-3f,-1f,2f,3f,2f,0f} },
        { {202f,0f,-4f,-4f,-6f,8f,7f,6f,0f},{0f,28f,-2.5f,-1f,-9f,5f,4f,4f,0f},{60f,36f,-1f,-1.4f,-9.3f,2f,1f,1f,0f},{230f,0f,-5f,-3f,-4.5f,10f,6f,3f,0.3f} },
        { {216f,28f,-2f,0f,-2.8f,4f,2f,3f,0f} },
        { {70f,36f,-0.9f,0f,-0.1f,2f,1f,0f,0f} },
        { {246f,28f,-1.25f,-2.5f,-0.5f,3f,3f,1f,0f} },
        { {136f,28f,-0.5f,0f,-0.5f,1f,6f,1f,0f},{12f,36f,-0.35f,5.5f,-0.35f,1f,2f,1f,0f} },
        { {138f,0f,-1.75f,0f,-1.75f,4f,10f,4f,0f},{144f,28f,-2f,8.5f,-2.6f,4f,2f,4f,0f},{28f,36f,-1.5f,9.2f,-3.2f,3f,1f,1f,0f} },
        { {154f,0f,-1.75f,0f,-1.75f,4f,10f,4f,0f},{160f,28f,-2f,8.5f,-2.6f,4f,2f,4f,0f},{36f,36f,-1.5f,9.2f,-3.2f,3f,1f,1f,0f} },
        { {74f,36f,-0.9f,0f,-0.1f,2f,1f,0f,0f} },
        { {0f,36f,-1.25f,-2.5f,-0.5f,3f,3f,1f,0f} },
        { {140f,28f,-0.5f,0f,-0.5f,1f,6f,1f,0f},{16f,36f,-0.35f,5.5f,-0.35f,1f,2f,1f,0f} },
        { {170f,0f,-1.75f,0f,-1.75f,4f,10f,4f,0f},{176f,28f,-2f,8.5f,-2.6f,4f,2f,4f,0f},{44f,36f,-1.5f,9.2f,-3.2f,3f,1f,1f,0f} },
        { {186f,0f,-1.75f,0f,-1.75f,4f,10f,4f,0f},{192f,28f,-2f,8.5f,-2.6f,4f,2f,4f,0f},{52f,36f,-1.5f,9.2f,-3.2f,3f,1f,1f,0f} },
        { {18f,28f,-1.2f,-1.2f,0f,2f,2f,6f,0f} },
        { {8f,36f,-0.4f,0f,-0.4f,1f,3f,1f,0f} },
        { {34f,28f,-1.025f,-1.025f,0f,2f,2f,6f,0f} },
        { {20f,36f,-0.4f,0f,-0.4f,1f,2f,1f,0f} },
        { {50f,28f,-0.85f,-0.85f,0f,2f,2f,6f,0f} },
        { {24f,36f,-0.4f,0f,-0.4f,1f,2f,1f,0f} },
        { {90f,28f,-0.675f,-0.675f,0f,1f,1f,6f,0f} },
        { {66f,36f,-0.4f,0f,-0.4f,1f,1f,1f,0f} }
    };
}
