/*
 * Builds the 46-part rubanelle model as parallel tables, one index per part across NOMS, PARENTS,
 * POSES and BOITES. From corps as root hang a neck, head, snout and jaw chain, two ears and two
 * locks on the head, a two-joint arm and a three-joint leg on each side, a three-segment tail and
 * four six-segment ribbons. Each chain is built only by naming the previous segment as parent.
 * Unlike the smaller tables, a few boxes here carry nonzero inflation.
 */
package com.fentetia.hole.faune.plaine.client;

/**
 * Geometrie de la RUBANELLE. Texture 128×128.
 * Chaque ruban est une chaine de 6 segments, chacun accroche au precedent.
 */
final class GeometrieRubanelle {

    /**
     * Only static tables live here, so no instance is ever made.
     */
    private GeometrieRubanelle() {}

    /**
     * The UVs reach v 121 and u 108, which only fits the larger sheet; shrinking either side would
     * leave boxes off the texture.
     */
    static final int TEX_L = 128, TEX_H = 128;

    /**
     * Suffixes _0 to _5 run from the segment fixed on corps out to the tip. Right and left sides
     * keep the same internal order, so a part on one side sits at a fixed offset from its mirror:
     * five places between limbs and six between ribbons.
     */
    static final String[] NOMS = {
            "corps", "cou", "tete", "museau", "machoire",
            "oreille_d", "meche_d", "oreille_g", "meche_g",
            "bras_d", "avbras_d", "cuisse_d", "jambe_d", "pied_d",
            "bras_g", "avbras_g", "cuisse_g", "jambe_g", "pied_g",
            "queue_0", "queue_1", "queue_2",
            "ruban_ad_0", "ruban_ad_1", "ruban_ad_2", "ruban_ad_3", "ruban_ad_4", "ruban_ad_5",
            "ruban_ag_0", "ruban_ag_1", "ruban_ag_2", "ruban_ag_3", "ruban_ag_4", "ruban_ag_5",
            "ruban_pd_0", "ruban_pd_1", "ruban_pd_2", "ruban_pd_3", "ruban_pd_4", "ruban_pd_5",
            "ruban_pg_0", "ruban_pg_1", "ruban_pg_2", "ruban_pg_3", "ruban_pg_4", "ruban_pg_5"};

    /**
     * Each parent sits earlier in NOMS than its child. Each ribbon's segment 0 hangs from corps
     * and segment k from segment k-1, the same scheme as queue_0 to queue_2 and as bras, avbras,
     * cuisse, jambe and pied.
     */
    static final String[] PARENTS = {
            "", "corps", "cou", "tete", "museau",
            "tete", "tete", "tete", "tete",
            "corps", "bras_d", "corps", "cuisse_d", "jambe_d",
            "corps", "bras_g", "corps", "cuisse_g", "jambe_g",
            "corps", "queue_0", "queue_1",
            "corps", "ruban_ad_0", "ruban_ad_1", "ruban_ad_2", "ruban_ad_3", "ruban_ad_4",
            "corps", "ruban_ag_0", "ruban_ag_1", "ruban_ag_2", "ruban_ag_3", "ruban_ag_4",
            "corps", "ruban_pd_0", "ruban_pd_1", "ruban_pd_2", "ruban_pd_3", "ruban_pd_4",
            "corps", "ruban_pg_0", "ruban_pg_1", "ruban_pg_2", "ruban_pg_3", "ruban_pg_4"};

    /**
     * Rows follow NOMS one for one: position x, y, z then three rotations. Left rows mirror right
     * ones by negating x and the second and third rotations, for example ruban_ad_0 (3, …, 0.45,
     * -0.25) against ruban_ag_0 (-3, …, -0.45, 0.25). The neck's -0.75 and the head's 0.75 in the
     * first rotation slot sum to zero. Segments after 0 carry only a z offset of 9, so any bend of
     * a ribbon has to come from its segment 0 row.
     */
    static final float[][] POSES = {

            // corps
            { 0.0F, 8.0F, 2.0F, 0.0F, 0.0F, 0.0F },
            // cou
            { 0.0F, -2.0F, -15.0F, -0.75F, 0.0F, 0.0F },
            // tete
            { 0.0F, -0.5F, -7.0F, 0.75F, 0.0F, 0.0F },
            // museau
            { 0.0F, 0.0F, -5.0F, 0.0F, 0.0F, 0.0F },
            // machoire
            { 0.0F, 1.5F, 0.0F, 0.0F, 0.0F, 0.0F },
            // oreilles et meches
            { 2.0F, -3.0F, -1.5F, -0.55F, 0.0F, 0.3F },
            { 3.0F, -1.0F, 1.0F, -0.3F, 0.4F, 0.5F },
            { -2.0F, -3.0F, -1.5F, -0.55F, 0.0F, -0.3F },
            { -3.0F, -1.0F, 1.0F, -0.3F, -0.4F, -0.5F },

            // membres droits (bras / avant-bras / cuisse / jambe / pied)
            { 3.0F, 3.0F, -12.0F, 0.0F, 0.0F, 0.0F },
            { 0.0F, 7.0F, 0.0F, 0.0F, 0.0F, 0.0F },
            { 3.5F, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F },
            { 0.0F, 5.0F, 1.0F, 0.0F, 0.0F, 0.0F },
            { 0.0F, 9.0F, 0.0F, 0.0F, 0.0F, 0.0F },

            // membres gauches
            { -3.0F, 3.0F, -12.0F, 0.0F, 0.0F, 0.0F },
            { 0.0F, 7.0F, 0.0F, 0.0F, 0.0F, 0.0F },
            { -3.5F, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F },
            { 0.0F, 5.0F, 1.0F, 0.0F, 0.0F, 0.0F },
            { 0.0F, 9.0F, 0.0F, 0.0F, 0.0F, 0.0F },

            // queue (3 segments)
            { 0.0F, -1.0F, 5.0F, -0.25F, 0.0F, 0.0F },
            { 0.0F, 0.0F, 8.0F, -0.1F, 0.0F, 0.0F },
            { 0.0F, 0.0F, 8.0F, -0.1F, 0.0F, 0.0F },

            // rubans AVANT droit : segment 0 sur le corps, puis 5 segments
            { 3.0F, -5.0F, -11.0F, 0.55F, 0.45F, -0.25F },
            { 0.0F, 0.0F, 9.0F, 0.0F, 0.0F, 0.0F },
            { 0.0F, 0.0F, 9.0F, 0.0F, 0.0F, 0.0F },
            { 0.0F, 0.0F, 9.0F, 0.0F, 0.0F, 0.0F },
            { 0.0F, 0.0F, 9.0F, 0.0F, 0.0F, 0.0F },
            { 0.0F, 0.0F, 9.0F, 0.0F, 0.0F, 0.0F },
            // rubans AVANT gauche (miroir)
            { -3.0F, -5.0F, -11.0F, 0.55F, -0.45F, 0.25F },
            { 0.0F, 0.0F, 9.0F, 0.0F, 0.0F, 0.0F },
            { 0.0F, 0.0F, 9.0F, 0.0F, 0.0F, 0.0F },
            { 0.0F, 0.0F, 9.0F, 0.0F, 0.0F, 0.0F },
            { 0.0F, 0.0F, 9.0F, 0.0F, 0.0F, 0.0F },
            { 0.0F, 0.0F, 9.0F, 0.0F, 0.0F, 0.0F },

            // rubans ARRIERE droit : segment 0 sur le corps, puis 5 segments
            { 2.5F, -5.0F, -5.0F, 0.35F, 0.75F, -0.25F },
            { 0.0F, 0.0F, 9.0F, 0.0F, 0.0F, 0.0F },
            { 0.0F, 0.0F, 9.0F, 0.0F, 0.0F, 0.0F },
            { 0.0F, 0.0F, 9.0F, 0.0F, 0.0F, 0.0F },
            { 0.0F, 0.0F, 9.0F, 0.0F, 0.0F, 0.0F },
            { 0.0F, 0.0F, 9.0F, 0.0F, 0.0F, 0.0F },
            // rubans ARRIERE gauche (miroir)
            { -2.5F, -5.0F, -5.0F, 0.35F, -0.75F, 0.25F },
            { 0.0F, 0.0F, 9.0F, 0.0F, 0.0F, 0.0F },
            { 0.0F, 0.0F, 9.0F, 0.0F, 0.0F, 0.0F },
            { 0.0F, 0.0F, 9.0F, 0.0F, 0.0F, 0.0F },
            { 0.0F, 0.0F, 9.0F, 0.0F, 0.0F, 0.0F },
            { 0.0F, 0.0F, 9.0F, 0.0F, 0.0F, 0.0F } };

    /**
     * Each box is u, v, origin x, y, z, size x, y, z, inflation. Offsets in POSES line up with box
     * extents: ruban segment 0 spans z -1..9 and the next segment sits at z 9, each later segment
     * spans z 0..9 and the next again sits at z 9, bras spans y -1..7 with avbras placed at y 7,
     * and jambe spans y 0..9 with pied at y 9. Ribbon widths taper 6, 6, 5, 5, 4, 3 at the front
     * and 5, 5, 4, 4, 3, 2 at the back. Only four boxes are inflated: the third corps box and
     * queue_1 and queue_2 at 0.3, and the second cou box at 0.2.
     */
    static final float[][][] BOITES = {

            // ================= corps

            { { 0.0F, 0.0F, -4.5F, -5.0F, -16.0F, 9.0F, 9.0F, 13.0F, 0.0F },
              { 44.0F, 0.0F, -4.0F, -4.5F, -4.0F, 8.0F, 8.0F, 9.0F, 0.0F },
              { 38.0F, 22.0F, -5.0F, -2.0F, -17.0F, 10.0F, 8.0F, 6.0F, 0.3F },
              { 0.0F, 36.0F, -3.0F, -6.5F, -14.0F, 6.0F, 2.0F, 11.0F, 0.0F },
              { 0.0F, 22.0F, -3.5F, 3.5F, -14.0F, 7.0F, 2.0F, 12.0F, 0.0F } },

            // ================= cou

            { { 78.0F, 0.0F, -3.0F, -3.0F, -8.0F, 6.0F, 6.0F, 9.0F, 0.0F },
              { 0.0F, 60.0F, -3.5F, -1.0F, -7.0F, 7.0F, 5.0F, 6.0F, 0.2F } },

            // ================= tete

            { { 70.0F, 36.0F, -3.0F, -3.5F, -5.0F, 6.0F, 6.0F, 6.0F, 0.0F },
              { 26.0F, 60.0F, -3.5F, -4.0F, 0.0F, 7.0F, 7.0F, 4.0F, 0.0F } },

            // ================= museau

            { { 0.0F, 121.0F, -1.5F, -1.5F, -4.0F, 3.0F, 3.0F, 4.0F, 0.0F } },

            // ================= machoire

            { { 58.0F, 121.0F, -1.5F, 0.0F, -3.5F, 3.0F, 1.0F, 4.0F, 0.0F } },

            // ================= oreille_d

            { { 100.0F, 111.0F, -1.0F, -7.0F, -1.0F, 2.0F, 7.0F, 2.0F, 0.0F } },

            // ================= meche_d

            { { 64.0F, 111.0F, -1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 7.0F, 0.0F } },

            // ================= oreille_g

            { { 108.0F, 111.0F, -1.0F, -7.0F, -1.0F, 2.0F, 7.0F, 2.0F, 0.0F } },

            // ================= meche_g

            { { 82.0F, 111.0F, -1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 7.0F, 0.0F } },

            // ================= bras_d

            { { 48.0F, 60.0F, -1.5F, -1.0F, -1.5F, 3.0F, 8.0F, 3.0F, 0.0F } },

            // ================= avbras_d

            { { 14.0F, 121.0F, -1.0F, 0.0F, -1.0F, 2.0F, 5.0F, 2.0F, 0.0F },
              { 72.0F, 121.0F, -1.5F, 4.0F, -2.5F, 3.0F, 2.0F, 3.0F, 0.0F } },

            // ================= cuisse_d

            { { 34.0F, 36.0F, -2.0F, -2.0F, -3.0F, 4.0F, 8.0F, 5.0F, 0.0F } },

            // ================= jambe_d

            { { 72.0F, 60.0F, -1.0F, 0.0F, -1.0F, 2.0F, 9.0F, 2.0F, 0.0F } },

            // ================= pied_d

            { { 30.0F, 121.0F, -1.5F, -1.0F, -3.0F, 3.0F, 2.0F, 4.0F, 0.0F } },

            // ================= bras_g

            { { 60.0F, 60.0F, -1.5F, -1.0F, -1.5F, 3.0F, 8.0F, 3.0F, 0.0F } },

            // ================= avbras_g

            { { 22.0F, 121.0F, -1.0F, 0.0F, -1.0F, 2.0F, 5.0F, 2.0F, 0.0F },
              { 84.0F, 121.0F, -1.5F, 4.0F, -2.5F, 3.0F, 2.0F, 3.0F, 0.0F } },

            // ================= cuisse_g

            { { 52.0F, 36.0F, -2.0F, -2.0F, -3.0F, 4.0F, 8.0F, 5.0F, 0.0F } },

            // ================= jambe_g

            { { 80.0F, 60.0F, -1.0F, 0.0F, -1.0F, 2.0F, 9.0F, 2.0F, 0.0F } },

            // ================= pied_g

            { { 44.0F, 121.0F, -1.5F, -1.0F, -3.0F, 3.0F, 2.0F, 4.0F, 0.0F } },

            // ================= queue

            { { 70.0F, 22.0F, -2.5F, -2.5F, -1.0F, 5.0F, 5.0F, 9.0F, 0.0F } },
            { { 94.0F, 36.0F, -2.0F, -2.0F, 0.0F, 4.0F, 4.0F, 8.0F, 0.3F } },
            { { 44.0F, 111.0F, -1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 7.0F, 0.3F } },

            // ================= ruban_ad_* (avant droit)

            { { 0.0F, 49.0F, -3.0F, -0.5F, -1.0F, 6.0F, 1.0F, 10.0F, 0.0F } },
            { { 88.0F, 60.0F, -3.0F, -0.5F, 0.0F, 6.0F, 1.0F, 9.0F, 0.0F } },
            { { 30.0F, 71.0F, -2.5F, -0.5F, 0.0F, 5.0F, 1.0F, 9.0F, 0.0F } },
            { { 58.0F, 71.0F, -2.5F, -0.5F, 0.0F, 5.0F, 1.0F, 9.0F, 0.0F } },
            { { 84.0F, 81.0F, -2.0F, -0.5F, 0.0F, 4.0F, 1.0F, 9.0F, 0.0F } },
            { { 26.0F, 101.0F, -1.5F, -0.5F, 0.0F, 3.0F, 1.0F, 9.0F, 0.0F } },

            // ================= ruban_ag_* (avant gauche)

            { { 32.0F, 49.0F, -3.0F, -0.5F, -1.0F, 6.0F, 1.0F, 10.0F, 0.0F } },
            { { 0.0F, 71.0F, -3.0F, -0.5F, 0.0F, 6.0F, 1.0F, 9.0F, 0.0F } },
            { { 86.0F, 71.0F, -2.5F, -0.5F, 0.0F, 5.0F, 1.0F, 9.0F, 0.0F } },
            { { 0.0F, 81.0F, -2.5F, -0.5F, 0.0F, 5.0F, 1.0F, 9.0F, 0.0F } },
            { { 0.0F, 91.0F, -2.0F, -0.5F, 0.0F, 4.0F, 1.0F, 9.0F, 0.0F } },
            { { 50.0F, 101.0F, -1.5F, -0.5F, 0.0F, 3.0F, 1.0F, 9.0F, 0.0F } },

            // ================= ruban_pd_* (arriere droit)

            { { 64.0F, 49.0F, -2.5F, -0.5F, -1.0F, 5.0F, 1.0F, 10.0F, 0.0F } },
            { { 28.0F, 81.0F, -2.5F, -0.5F, 0.0F, 5.0F, 1.0F, 9.0F, 0.0F } },
            { { 26.0F, 91.0F, -2.0F, -0.5F, 0.0F, 4.0F, 1.0F, 9.0F, 0.0F } },
            { { 52.0F, 91.0F, -2.0F, -0.5F, 0.0F, 4.0F, 1.0F, 9.0F, 0.0F } },
            { { 74.0F, 101.0F, -1.5F, -0.5F, 0.0F, 3.0F, 1.0F, 9.0F, 0.0F } },
            { { 0.0F, 111.0F, -1.0F, -0.5F, 0.0F, 2.0F, 1.0F, 9.0F, 0.0F } },

            // ================= ruban_pg_* (arriere gauche)

            { { 94.0F, 49.0F, -2.5F, -0.5F, -1.0F, 5.0F, 1.0F, 10.0F, 0.0F } },
            { { 56.0F, 81.0F, -2.5F, -0.5F, 0.0F, 5.0F, 1.0F, 9.0F, 0.0F } },
            { { 78.0F, 91.0F, -2.0F, -0.5F, 0.0F, 4.0F, 1.0F, 9.0F, 0.0F } },
            { { 0.0F, 101.0F, -2.0F, -0.5F, 0.0F, 4.0F, 1.0F, 9.0F, 0.0F } },
            { { 98.0F, 101.0F, -1.5F, -0.5F, 0.0F, 3.0F, 1.0F, 9.0F, 0.0F } },
            { { 22.0F, 111.0F, -1.0F, -0.5F, 0.0F, 2.0F, 1.0F, 9.0F, 0.0F } } };
}
