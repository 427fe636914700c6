package com.fentetia.hole.faune.s7.client;

/**
 * Géométrie paramétrée des os du scorpion (S7) : noms, parents, poses et
 * boîtes. Les pinces et le dard sont animés par {@link ModeleS7#setupAnim}.
 */
final class GeometrieScorpion {
    private GeometrieScorpion() {}

    /**
     * 128 by 64 texture, with boxes packed by their footprint of 2*(sz+sx) by sz+sy. corps (10, 5,
     * 12) is 44 by 17, so the abdomen starts at tx 44 and the second row at ty 17. The abdomen (8,
     * 2, 9) is 34 wide and ends at tx 78, where pince_d's middle box begins.
     */
    static final int TEX_L = 128;
    static final int TEX_H = 64;

    /**
     * Index order is shared with PARENTS, POSES and BOITES, and the four arrays must stay the same
     * length, 21 here. pince_d, pince_g and dard must keep exactly these names, since ModeleS7
     * looks them up by name.
     */
    static final String[] NOMS = {
            "corps", "pointe0_x", "pointe1_x", "pointe2_x", "pointe3_x", "tete",
            "oeil_d_x", "pince_d", "patte_avd", "patte_mid", "patte_ard", "oeil_g_x",
            "pince_g", "patte_avg", "patte_mig", "patte_arg",
            "queue0", "queue1", "queue2", "queue3", "dard"};
    /**
     * "" is the root. The tail is the chain queue0, queue1, queue2, queue3, dard, each parented to
     * the one before, so pitches add up: the dard starts at 0.9+0.6+0.6+0.6+0.7 = 3.4 rad. Each
     * link sits near the far end of its parent's box; queue0 is 5 long and queue1 sits at z 5.
     */
    static final String[] PARENTS = {
            "", "corps", "corps", "corps", "corps", "corps", "tete",
            "corps", "corps", "corps", "corps", "tete", "corps", "corps",
            "corps", "corps", "corps", "queue0", "queue1", "queue2", "queue3"};

    // x, y, z, xRot, yRot, zRot
    static final float[][] POSES = {
            {0f, 18.5f, 0f, 0f, 0f, 0f},                  // corps
            {0f, -4.5f, -3f, -0.4f, 0f, 0f},                  // pointe0_x
            {0f, -4.5f, -0.6f, -0.4f, 0f, 0f},                  // pointe1_x
            {0f, -4.5f, 1.8f, -0.4f, 0f, 0f},                   // pointe2_x
            {0f, -4.5f, 4.2f, -0.4f, 0f, 0f},                   // pointe3_x
            {0f, -1f, -6f, 0f, 0f, 0f},                  // tete
            {1.5f, -2.2f, -3f, 0f, 0f, 0f},                   // oeil_d_x
            {4.5f, 0f, -6f, 0f, -0.35f, 0f},                   // pince_d (yRot négatif)
            {5f, 0.5f, -3f, 0f, 0.35f, 0.6f},                   // patte_avd (yRot>0)
            {5f, 0.5f, 1f, 0f, 0, 0.6f},                  // patte_mid
            {5f, 0.5f, 4.5f, 0f, -0.35f, 0.6f},                 // patte_ard (yRot<0)
            {-1.5f, -2.2f, -3f, 0f, 0f, 0f},                   // oeil_g_x
            {-4.5f, 0f, -6f, 0f, 0.35f, 0f},                  // pince_g (yRot positif)
            {-5f, 0.5f, -3f, 0f, -0.35f, -0.6f},                  // patte_avg (yRot<0)
            {-5f, 0.5f, 1f, 0f, -0f, -0.6f},                 // patte_mig
            {-5f, 0.5f, 4.5f, 0f, 0.35f, -0.6f},                 // patte_arg (yRot>0)
            {0f, -2f, 6f, 0.9f, 0f, 0f},                  // queue0
            {0f, 0f, 5f, 0.6f, 0f, 0f},                 // queue1
            {0f, 0f, 5f, 0.6f, 0f, 0f},                 // queue2
            {0f, 0f, 4.5f, 0.6f, 0f, 0f},                 // queue3
            {0f, 0f, 4f, 0.7f, 0f, 0f},                 // dard
    };

    /**
     * Left parts mirror the right: x, yRot and zRot change sign, right legs span x 0..8 and left
     * legs -8..0. Legs fan out with yRot ±0.35 at front and back and 0 in the middle. Eye boxes
     * have sy 0 and draw as flat squares. The four pointes are 2.4 apart in z and 8 apart in tx,
     * matching the 8-pixel-wide footprint of a 2x3x2 box.
     */
    static final float[][][] BOITES = {
            // corps : body + abdobody
            {{0f, 0f, -5f, -3f, -6f, 10f, 5f, 12f, 0f}, {44f, 0f, -4f, -4.5f, -4f, 8f, 2f, 9f, 0f}},
            // pointe0
            {{32f, 26f, -1f, -2.5f, -0.5f, 2f, 3f, 2f, 0f}},
            // pointe1
            {{40f, 26f, -1f, -2.5f, -0.5f, 2f, 3f, 2f, 0f}},
            // pointe2
            {{48f, 26f, -1f, -2.5f, -0.5f, 2f, 3f, 2f, 0f}},
            // pointe3
            {{56f, 26f, -1f, -2.5f, -0.5f, 2f, 3f, 2f, 0f}},
            // tete
            {{72f, 17f, -4f, -2f, -4f, 8f, 4f, 4f, 0f}},
            // oeil_d_x (petite boîte plate)
            {{68f, 32f, -0.5f, 0f, -0.5f, 1f, 0f, 1f, 0f}},
            // pince_d : trois boîtes
            {{0f, 17f, -1.5f, -1.5f, -6f, 3f, 3f, 6f, 0f},
                    {78f, 0f, -2.5f, -2f, -11f, 5f, 4f, 5f, 0f},
                    {12f, 26f, -2.5f, -1.5f, -14f, 2f, 3f, 3f, 0f}},
            // patte_avd
            {{64f, 26f, 0f, -0.75f, -0.75f, 8f, 2f, 2f, 0f}},
            // patte_mid
            {{84f, 26f, 0f, -0.75f, -0.75f, 8f, 2f, 2f, 0f}},
            // patte_ard
            {{104f, 26f, 0f, -0.75f, -0.75f, 8f, 2f, 2f, 0f}},
            // oeil_g_x (petite boîte plate)
            {{72f, 32f, -0.5f, 0f, -0.5f, 1f, 0f, 1f, 0f}},
            // pince_g
            {{18f, 17f, -1.5f, -1.5f, -6f, 3f, 3f, 6f, 0f},
                    {98f, 0f, -2.5f, -2f, -11f, 5f, 4f, 5f, 0f},
                    {22f, 26f, 0.5f, -1.5f, -14f, 2f, 3f, 3f, 0f}},
            // patte_avg
            {{0f, 32f, -8f, -0.75f, -0.75f, 8f, 2f, 2f, 0f}},
            // patte_mig
            {{20f, 32f, -8f, -0.75f, -0.75f, 8f, 2f, 2f, 0f}},
            // patte_arg
            {{40f, 32f, -8f, -0.75f, -0.75f, 8f, 2f, 2f, 0f}},
            // queue0
            {{36f, 17f, -2f, -2f, 0f, 4f, 4f, 5f, 0f}},
            // queue1
            {{54f, 17f, -1.75f, -1.75f, 0f, 4f, 4f, 5f, 0f}},
            // queue2
            {{96f, 17f, -1.5f, -1.5f, 0f, 3f, 3f, 5f, 0f}},
            // queue3
            {{112f, 17f, -1.25f, -1.25f, 0f, 3f, 3f, 4f, 0f}},
            // dard : base + pointe
            {{0f, 26f, -1.5f, -1.5f, 0f, 3f, 3f, 3f, 0f}, {60f, 32f, -0.5f, -0.5f, 3f, 1f, 1f, 3f, 0f}},
    };
}
