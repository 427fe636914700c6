/*
 * Holds, as static tables, the part tree and box geometry of a 36-part model. It has a corps
 * carrying four epine and five touffe parts, plus selle, harnais and a cou that bears harnais_col
 * and tete. The tete carries museau and two corne parts, each with its own pointe. Four legs run
 * cuisse, then jambe, then sabot, and a three-segment tail ends in touffe_queue. Index i of NOMS,
 * PARENTS, POSES and BOITES describes the same part.
 */
package com.fentetia.hole.faune.plaine.client;

// POSES : pivot x, y, z puis rotation x, y, z. BOITES : u, v, origine x, y, z, taille x, y, z, gonflement.

final class GeometrieSylvemousse {

    /**
     * The texture sheet is 128 by 128; every u and v in BOITES is below 128.
     */
    static final int TEX_L = 128, TEX_H = 128;

    static final String[]   NOMS    = { "corps","epine_0","epine_1","epine_2","epine_3","touffe_0","touffe_1","touffe_2","touffe_3","touffe_4","selle","harnais","cou","harnais_col","tete","museau","corne_d","pointe_d","corne_g","pointe_g","cuisse_ad","jambe_ad","sabot_ad","cuisse_ag","jambe_ag","sabot_ag","cuisse_pd","jambe_pd","sabot_pd","cuisse_pg","jambe_pg","sabot_pg","queue_0","queue_1","queue_2","touffe_queue" };
    /**
     * Entries name the parent of the part at the same index in NOMS. Only the first entry, for
     * corps, is empty, and each named parent sits at an earlier index, so walking in order meets a
     * parent before its children.
     */
    static final String[]   PARENTS = { "","corps","corps","corps","corps","corps","corps","corps","corps","corps","corps","corps","corps","cou","cou","tete","tete","corne_d","tete","corne_g","corps","cuisse_ad","jambe_ad","corps","cuisse_ag","jambe_ag","corps","cuisse_pd","jambe_pd","corps","cuisse_pg","jambe_pg","corps","queue_0","queue_1","queue_2" };
    /**
     * harnais and harnais_col have an all-zero pose, with no pivot offset and no rotation. corne_d
     * and corne_g mirror each other, with x at ±2.5 and y and z rotations of opposite sign, and
     * pointe_d and pointe_g differ only in the sign of their z rotation. Child pivots line up with
     * box ends: cuisse_ad's box runs y -2 to 5 and jambe_ad sits at y 5, and jambe_ad's box runs y
     * -1 to 7 with sabot_ad at y 7. The tail does the same along z, where queue_0's box is 6 deep
     * and queue_1 sits at z 6.
     */
    static final float[][]  POSES   = { {0,5f,0,0,0,0},{0,-5f,3f,-0.35f,0,0},{0,-5f,6f,-0.35f,0,0},{0,-5f,9f,-0.35f,0,0},{0,-5f,12f,-0.35f,0,0},{3.5f,-7f,-9f,0,0,0},{-3.5f,-7f,-9f,0,0,0},{0,-7f,-6f,0,0,0},{4.5f,-7f,-3f,0,0,0},{-4.5f,-7f,-3f,0,0,0},{0,-5f,3f,0,0,0},{0,0,0,0,0,0},{0,-4f,-9f,0,0,0},{0,0,0,0,0,0},{0,-5f,-1f,0.2f,0,0},{0,0,-5f,0.85f,0,0},{2.5f,-3f,-1f,-1.05f,0.2f,0.4f},{0,-10f,0,-0.4f,0,0.12f},{-2.5f,-3f,-1f,-1.05f,-0.2f,-0.4f},{0,-10f,0,-0.4f,0,-0.12f},{4.5f,6f,-7f,0,0,0},{0,5f,0,0,0,0},{0,7f,0,0,0,0},{-4.5f,6f,-7f,0,0,0},{0,5f,0,0,0,0},{0,7f,0,0,0,0},{4f,4f,10f,0,0,0},{0,6f,0,0,0,0},{0,8f,0,0,0,0},{-4f,4f,10f,0,0,0},{0,6f,0,0,0,0},{0,8f,0,0,0,0},{0,-2f,12.5f,-0.8f,0,0},{0,0,6f,-0.45f,0,0},{0,0,6f,0.75f,0,0},{0,0,5f,0.6f,0,0} };

    /**
     * The first corps box, {0,0,-7.5f,-8,-12,15,15,13,0}, spans x -7.5 to 7.5, y -8 to 7 and z -12
     * to 1. The front cuisse boxes are 4×7×4 and the rear ones 5×9×5. Only three boxes are
     * inflated: the third selle box by 0.1, and both the fourth harnais box and the harnais_col
     * box by 0.15.
     */
    static final float[][][] BOITES = {
        // corps
        { {0,0,-7.5f,-8,-12,15,15,13,0}, {56,0,-5,-5,0,10,10,13,0}, {52,84,-6,-6,1,12,3,5,0} },
        // epine_0
        { {12,100,-0.5f,-3,-1,1,3,2,0} },
        // epine_1
        { {18,100,-0.5f,-3,-1,1,3,2,0} },
        // epine_2
        { {24,100,-0.5f,-3,-1,1,3,2,0} },
        // epine_3
        { {30,100,-0.5f,-3,-1,1,3,2,0} },
        // touffe_0
        { {72,93,-1.5f,-2,-1.5f,3,2,3,0} },
        // touffe_1
        { {84,93,-1.5f,-2,-1.5f,3,2,3,0} },
        // touffe_2
        { {96,93,-1.5f,-2,-1.5f,3,2,3,0} },
        // touffe_3
        { {108,93,-1.5f,-2,-1.5f,3,2,3,0} },
        // touffe_4
        { {0,100,-1.5f,-2,-1.5f,3,2,3,0} },
        // selle
        { {40,60,-5.5f,-1.5f,-4,11,2,9,0}, {36,100,-1.5f,-3.5f,-4,3,2,2,0}, {68,73,-5.5f,0.5f,-1,11,9,1,0.1f} },
        // harnais
        { {80,60,-7,-6,-13,14,10,1,0}, {20,28,7.5f,-6,-11,1,8,9,0}, {40,28,-8.5f,-6,-11,1,8,9,0}, {12,105,-7.5f,-8.5f,-6,15,1,2,0.15f}, {64,46,5,-4,3,1,6,8,0}, {82,46,-6,-4,3,1,6,8,0} },
        // cou
        { {0,46,-3,-6,-4,6,8,6,0} },
        // harnais_col
        { {40,73,-3.5f,-2,-4.5f,7,3,7,0.15f} },
        // tete
        { {60,28,-3.5f,-4,-6,7,7,8,0}, {92,73,-4,-5,-1,8,5,4,0} },
        // museau
        { {90,28,-2.5f,-2,-8,5,6,8,0}, {36,84,-3,-2.5f,-2,6,7,2,0} },
        // corne_d
        { {102,0,-1,-10,-4,2,10,8,0}, {46,100,1,-4,-1,2,2,2,0}, {54,100,1,-8,1,2,2,2,0} },
        // pointe_d
        { {100,46,-1,-7,-3,2,7,6,0}, {116,84,-0.5f,-11,-1.5f,1,4,3,0}, {62,100,1,-4,-1,2,2,2,0} },
        // corne_g
        { {0,28,-1,-10,-4,2,10,8,0}, {70,100,-3,-4,-1,2,2,2,0}, {78,100,-3,-8,1,2,2,2,0} },
        // pointe_g
        { {0,60,-1,-7,-3,2,7,6,0}, {0,93,-0.5f,-11,-1.5f,1,4,3,0}, {86,100,-3,-4,-1,2,2,2,0} },
        // cuisse_ad
        { {110,60,-2,-2,-2,4,7,4,0} },
        // jambe_ad
        { {16,73,-1.5f,-1,-1.5f,3,8,3,0} },
        // sabot_ad
        { {8,93,-2,0,-2.5f,4,1,4,0}, {94,100,-1,-2,-3.5f,2,3,1,0} },
        // cuisse_ag
        { {0,73,-2,-2,-2,4,7,4,0} },
        // jambe_ag
        { {28,73,-1.5f,-1,-1.5f,3,8,3,0} },
        // sabot_ag
        { {24,93,-2,0,-2.5f,4,1,4,0}, {100,100,-1,-2,-3.5f,2,3,1,0} },
        // cuisse_pd
        { {24,46,-2.5f,-3,-2.5f,5,9,5,0} },
        // jambe_pd
        { {16,60,-1.5f,-1,-1.5f,3,9,3,0} },
        // sabot_pd
        { {40,93,-2,0,-2.5f,4,1,4,0}, {106,100,-1,-2,-3.5f,2,3,1,0} },
        // cuisse_pg
        { {44,46,-2.5f,-3,-2.5f,5,9,5,0} },
        // jambe_pg
        { {28,60,-1.5f,-1,-1.5f,3,9,3,0} },
        // sabot_pg
        { {56,93,-2,0,-2.5f,4,1,4,0}, {112,100,-1,-2,-3.5f,2,3,1,0} },
        // queue_0
        { {0,84,-1.5f,-1.5f,0,3,3,6,0}, {118,100,-0.5f,-3,2,1,2,2,0} },
        // queue_1
        { {86,84,-1,-1,0,2,2,6,0}, {0,105,-0.5f,-2.5f,2,1,2,2,0} },
        // queue_2
        { {102,84,-1,-1,0,2,2,5,0} },
        // touffe_queue
        { {18,84,-2,-2,-1,4,4,5,0}, {6,105,-0.5f,-4,0,1,2,2,0}, {46,105,-3.5f,-1,1,1,1,2,0}, {52,105,2.5f,-1,1,1,1,2,0} }
    };

    /**
     * Private and never called within the class, so the tables are only reached statically.
     */
    private GeometrieSylvemousse() {}
}
