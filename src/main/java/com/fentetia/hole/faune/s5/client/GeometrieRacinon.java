package com.fentetia.hole.faune.s5.client;

/**
 * Racinon -- geometrie d'un quadrupede trapu : tete a defenses et oreilles,
 * quatre pattes courtes, cinq radicelles dressees sur le dos et une queue.
 */
final class GeometrieRacinon {

    private GeometrieRacinon() {}

    static final int TEX_L = 64;
    static final int TEX_H = 64;

    /**
     * Placement follows the body box (y −4 to 3, z −5 to 5). Legs pivot at y 3 on its underside,
     * and with 3-tall boxes they reach 18 + 3 + 3 = 24 below the model origin's zero. Rootlets
     * pivot at y −4 on its top face, and the tail at z 5 on its rear face.
     */
    static final String[] NOMS = {
        "corps", "tete", "defense_d", "oreille_d", "defense_g", "oreille_g",
        "patte_0", "patte_1", "patte_2", "patte_3",
        "radicelle_0", "radicelle_1", "radicelle_2", "radicelle_3", "radicelle_4",
        "queue",
    };
    /**
     * Tusks and ears hang from the head; legs, rootlets and tail hang from the body. Moving the
     * head therefore carries only those four, while moving the body carries everything. The ear
     * boxes differ in decalX (−0.5 against −1.5) so each 2-wide ear spans the mirror of the other,
     * 1.5 out from its pivot.
     */
    static final String[] PARENTS = {
        "", "corps", "tete", "tete", "tete", "tete",
        "corps", "corps", "corps", "corps",
        "corps", "corps", "corps", "corps", "corps",
        "corps",
    };

    /** {px, py, pz, rx, ry, rz} par os. */
    static final float[][] POSES = {
        {0.0F, 18.0F, 0.0F, 0.0F, 0.0F, 0.0F},     // corps
        {0.0F, -1.0F, -5.0F, 0.0F, 0.0F, 0.0F},    // tete

        {1.6F, 1.0F, -5.0F, -0.5F, 0.0F, 0.3F},     // defense_d
        {2.5F, -3.0F, -1.5F, 0.0F, 0.0F, 0.5F},    // oreille_d

        {-1.6F, 1.0F, -5.0F, -0.5F, 0.0F, -0.3F},  // defense_g
        {-2.5F, -3.0F, -1.5F, 0.0F, 0.0F, -0.5F},  // oreille_g

        // 4 pattes.
        {2.5F, 3.0F, -3.0F, 0.0F, 0.0F, 0.0F},     // patte_0 (avant-d)
        {-2.5F, 3.0F, -3.0F, 0.0F, 0.0F, 0.0F},    // patte_1 (avant-g)
        {2.5F, 3.0F, 3.5F, 0.0F, 0.0F, 0.0F},      // patte_2 (arrière-d)
        {-2.5F, 3.0F, 3.5F, 0.0F, 0.0F, 0.0F},     // patte_3 (arrière-g)

        // 5 radicelles dressees, inclinaisons et positions variees.
        {-2.0F, -4.0F, -2.0F, -0.2F, 0.0F,  0.3F},   // radicelle_0
        {1.5F, -4.0F, -0.5F, -0.1F, 0.0F, -0.25F},  // radicelle_1
        {-0.5F, -4.0F,  2.5F,  0.0F, 0.0F,  0.15F},  // radicelle_2
        {2.5F, -4.0F,  3.0F,  0.1F, 0.0F, -0.4F},    // radicelle_3
        {-2.5F, -4.0F,  3.5F,  0.2F, 0.0F,  0.45F},  // radicelle_4
        {0.0F, -2.0F,  5.0F,  0.6F, 0.0F,  0.0F},    // queue
    };

    /**
     * Geometrie : une ligne par boite, colonnes (u, v, decalX, decalY,
     * decalZ, tailleX, tailleY, tailleZ, gonflement). Unites de voxel.
     */
    static final float[][][] BOITES = {
        // corps
        {{0, 0, -4, -4, -5, 8, 7, 10, 0}},
        // tete + museau
        {{36, 0, -3, -3, -4, 6, 5, 4, 0}, {0, 23, -1.5F, -0.5F, -6, 3, 2, 2, 0}},

        // defense_d / oreille_d
        {{42, 23, -0.5F, -2, -0.5F, 1, 2, 1, 0}},  // defense_d
        {{18, 23, -0.5F, -3, -1, 2, 3, 1, 0}},     // oreille_d
        // defense_g / oreille_g
        {{46, 23, -0.5F, -2, -0.5F, 1, 2, 1, 0}},
        {{24, 23, -1.5F, -3, -1, 2, 3, 1, 0}},
        // 4 pattes.
        {{0, 17, -1.5F, 0, -1.5F, 3, 3, 3, 0}},           // patte_0 (avant-d)
        {{12, 17, -1.5F, 0, -1.5F, 3, 3, 3, 0}},          // patte_1 (avant-g)
        {{24, 17, -1.5F, 0, -1.5F, 3, 3, 3, 0}},          // patte_2 (arrière-d)
        {{36, 17, -1.5F, 0, -1.5F, 3, 3, 3, 0}},          // patte_3 (arrière-g)

        // 5 radicelles.
        {{30, 23, -0.5F, -3, -0.5F, 1, 3, 1, 0}},           // radicelle_0
        {{48, 17, -0.5F, -4, -0.5F, 1, 4, 1, 0}},          // radicelle_1
        {{34, 23, -0.5F, -3, -0.5F, 1, 3, 1, 0}},          // radicelle_2
        {{52, 17, -0.5F, -4, -0.5F, 1, 4, 1, 0}},          // radicelle_3
        {{38, 23, -0.5F, -3, -0.5F, 1, 3, 1, 0}},          // radicelle_4
        {{10, 23, -0.5F, -0.5F, 0, 1, 1, 3, 0}},            // queue
    };
}
