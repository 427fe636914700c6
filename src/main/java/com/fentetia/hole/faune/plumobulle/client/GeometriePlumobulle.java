/*
 * Static shape tables for the plumobulle model. The four arrays NOMS, PARENTS, POSES and BOITES
 * are read in parallel: entry i of each describes the same part, eighteen parts in all.
 * ModelePlumobulle.creer reads them to build the mesh, and the ModelePlumobulle constructor walks
 * NOMS and PARENTS again to find the baked parts. Adding or removing a part means editing all four
 * arrays at the same index.
 */
package com.fentetia.hole.faune.plumobulle.client;

/** Plumobulle : corps rond, quatre ailes, deux nageoires, deux antennes, longue queue à frondes. */
final class GeometriePlumobulle {

    /**
     * Texture width and height, handed to LayerDefinition.create in ModelePlumobulle.creer.
     */
    static final int TEX_L = 256, TEX_H = 256;

    /**
     * Part names, used both as child names in the mesh and as keys of the lookup maps while
     * building. They must be unique: a repeated name would overwrite the earlier map entry, and
     * under the same parent addOrReplaceChild would replace the earlier child.
     */
    static final String[] NOMS = {
        "corps", "tete",
        "antenne_d", "antenne_g",
        "aile_avant_d", "aile_avant_g", "aile_arriere_d", "aile_arriere_g",
        "nageoire_d", "nageoire_g",
        "queue1", "queue2", "queue3",
        "fronde_q1_d", "fronde_q1_g", "fronde_c", "fronde_d", "fronde_g",
    };
    /**
     * Parent name of each part, where the empty string stands for the mesh root. Every parent must
     * come earlier in NOMS than its children, because both loops look the parent up in the map
     * filled so far. For example, antenne_d at index 2 finds tete, which was added at index 1.
     */
    static final String[] PARENTS = {
        "", "corps", "tete", "tete",
        "corps", "corps", "corps", "corps",
        "corps", "corps",
        "corps", "queue1", "queue2",
        "queue1", "queue1", "queue3", "queue3", "queue3",
    };
    /**
     * Six values per part, passed to PartPose.offsetAndRotation as an x, y, z offset from the
     * parent followed by x, y, z rotation in radians. For example, fronde_d sits 5 units back and
     * 2 to the side on queue3, turned 0.55 rad about y. These rotations are the rest pose that
     * setupAnim later adds to.
     */
    static final float[][] POSES = {
        {0, 8, 0, 0, 0, 0}, {0, 0, -15, 0, 0, 0},
        {4, -8, -4, -0.3f, 0, 0.25f}, {-4, -8, -4, -0.3f, 0, -0.25f},
        {8, -7, -7, 0, 0, 0}, {-8, -7, -7, 0, 0, 0},
        {7, -6, 6, 0, 0, 0}, {-7, -6, 6, 0, 0, 0},
        {10, 4, -12, 0, 0, 0}, {-10, 4, -12, 0, 0, 0},
        {0, -1, 17, 0, 0, 0}, {0, 0, 12, 0, 0, 0}, {0, 0, 10, 0, 0, 0},
        {4, -1, 6, 0, -0.4f, 0.3f}, {-4, -1, 6, 0, 0.4f, -0.3f},
        {0, 0, 6, 0, 0, 0}, {2, 0, 5, 0.1f, 0.55f, 0}, {-2, 0, 5, 0.1f, -0.55f, 0},
    };
    /**
     * One inner array per part and one nine-number row per box, handed unchanged to
     * BoitesPlates.ajouterTout. corps has the most rows, while each antenna, wing, fin and frond
     * has a single row.
     */
    static final float[][][] BOITES = {
        {{0, 68, -12, -6, -15, 24, 12, 4, 0}, {160, 0, -10, -9, -15, 20, 18, 4, -0.02f},
         {0, 0, -6, -11, -15, 12, 22, 4, -0.04f}, {140, 84, -8, 0, -15, 16, 12, 4, -0.08f},
         {56, 68, -12, -6, -11, 24, 12, 4, 0}, {208, 0, -10, -9, -11, 20, 18, 4, -0.02f},
         {32, 0, -6, -11, -11, 12, 22, 4, -0.04f}, {180, 84, -8, 0, -11, 16, 12, 4, -0.08f},
         {112, 68, -12, -6, -7, 24, 12, 4, 0}, {0, 26, -10, -9, -7, 20, 18, 4, -0.02f},
         {64, 0, -6, -11, -7, 12, 22, 4, -0.04f}, {0, 100, -8, 0, -7, 16, 12, 4, -0.08f},
         {168, 68, -11, -6, -3, 22, 12, 4, 0}, {48, 26, -9, -9, -3, 18, 18, 4, -0.02f},
         {96, 0, -6, -10, -3, 12, 20, 4, -0.04f}, {72, 100, -7, 0, -3, 14, 11, 4, -0.08f},
         {80, 116, -10, -6, 1, 20, 10, 4, 0}, {0, 48, -9, -9, 1, 18, 16, 4, -0.02f},
         {92, 26, -5, -10, 1, 10, 18, 4, -0.04f}, {172, 116, -7, -1, 1, 14, 10, 4, -0.08f},
         {128, 116, -9, -6, 5, 18, 10, 4, 0}, {116, 48, -8, -8, 5, 16, 14, 4, -0.02f},
         {88, 48, -5, -9, 5, 10, 16, 4, -0.04f}, {62, 130, -6, -1, 5, 12, 9, 4, -0.08f},
         {94, 130, -7, -5, 9, 14, 8, 4, 0}, {40, 100, -6, -7, 9, 12, 12, 4, -0.02f},
         {156, 48, -4, -8, 9, 8, 14, 4, -0.04f}, {130, 130, -5, -1, 9, 10, 8, 4, -0.08f},
         {186, 144, -5, -4, 13, 10, 6, 4, 0}, {186, 130, -4, -5, 13, 8, 8, 4, -0.02f},
         {232, 116, -3, -6, 13, 6, 10, 4, -0.04f}, {0, 155, -3, -1, 13, 6, 6, 4, -0.08f},
         {124, 155, 9, -5, -11, 4, 4, 4, 0}, {140, 155, -13, -5, -11, 4, 4, 4, 0},
         {156, 155, 8, -1, -3, 4, 4, 4, 0}, {172, 155, -12, -1, -3, 4, 4, 4, 0},
         {188, 155, 6, -5, 5, 4, 4, 4, 0}, {204, 155, -10, -5, 5, 4, 4, 4, 0},
        },
        {{100, 155, -5, -3, -12, 10, 6, 2, 0}, {20, 155, -4, -4, -12, 8, 8, 2, -0.02f},
         {210, 130, -3, -5, -12, 6, 10, 2, -0.04f},
         {0, 144, -8, -4, -10, 16, 8, 3, 0}, {108, 100, -6, -6, -10, 12, 12, 3, -0.02f},
         {218, 48, -4, -7, -10, 8, 14, 3, -0.04f},
         {20, 130, -9, -5, -7, 18, 10, 3, 0}, {180, 48, -8, -7, -7, 16, 14, 3, -0.02f},
         {120, 26, -5, -9, -7, 10, 18, 3, -0.04f},
         {0, 84, -11, -6, -4, 22, 12, 4, 0}, {44, 48, -9, -8, -4, 18, 16, 4, -0.02f},
         {128, 0, -6, -10, -4, 12, 20, 4, -0.04f},
        },
        {{84, 155, -1, -7, -1, 2, 7, 2, 0}},
        {{92, 155, -1, -7, -1, 2, 7, 2, 0}},
        {{138, 100, 0, 0, -7, 26, 0, 14, 0}},
        {{0, 116, -26, 0, -7, 26, 0, 14, 0}},
        {{74, 144, 0, 0, -5, 18, 0, 10, 0}},
        {{130, 144, -18, 0, -5, 18, 0, 10, 0}},
        {{60, 165, 0, 0, -3, 8, 0, 6, 0}},
        {{88, 165, -8, 0, -3, 8, 0, 6, 0}},
        {{158, 130, -4, -3, 0, 8, 6, 6, 0}, {208, 116, -3, -4, 0, 6, 8, 6, -0.02f},
         {214, 144, -4, -2, 6, 8, 4, 6, 0}, {0, 130, -2, -4, 6, 4, 8, 6, -0.02f}},
        {{40, 155, -3, -2, 0, 6, 4, 5, 0}, {38, 144, -2, -3, 0, 4, 6, 5, -0.02f},
         {62, 155, -3, -2, 5, 6, 4, 5, 0}, {56, 144, -2, -3, 5, 4, 6, 5, -0.02f}},
        {{116, 165, -2, -1, 0, 4, 2, 4, 0}, {220, 155, -1, -2, 0, 2, 4, 4, -0.02f},
         {132, 165, -2, -1, 4, 4, 2, 4, 0}, {232, 155, -1, -2, 4, 2, 4, 4, -0.02f}},
        {{0, 165, 0, 0, -3, 9, 0, 6, 0}},
        {{30, 165, -9, 0, -3, 9, 0, 6, 0}},
        {{146, 26, -7, 0, 0, 14, 0, 20, 0}},
        {{52, 84, -3, 0, 0, 6, 0, 16, 0}},
        {{96, 84, -3, 0, 0, 6, 0, 16, 0}},
    };

    /**
     * Private constructor: the class only carries constants.
     */
    private GeometriePlumobulle() {}
}
