/*
 * Holds the charognard's model as parallel arrays indexed by part. NOMS names each of the 20
 * parts, and PARENTS gives each part's parent name, empty for the root corps. POSES holds six
 * numbers per part and BOITES a list of nine-number boxes per part. ClientS10.couches passes all
 * four to ModeleS6.creer together with the 64 by 64 texture size. Every parent appears at a lower
 * index than its children, with corps at 0, tete at 5 and queue0 at 17.
 */
package com.fentetia.hole.faune.s10.client;

final class GeometrieCharognardMoelle {
    static final int TEX_L = 64, TEX_H = 64;
    static final String[] NOMS = {"corps", "epine0_x", "epine1_x", "epine2_x", "epine3_x", "tete", "machoire", "oeil_d_x", "oreille_d", "croc_d_x", "patte_av_d", "patte_ar_d", "oeil_g_x", "oreille_g", "croc_g_x", "patte_av_g", "patte_ar_g", "queue0", "queue1", "queue2"};
    static final String[] PARENTS = {"", "corps", "corps", "corps", "corps", "corps", "tete", "tete", "tete", "tete", "corps", "corps", "tete", "tete", "tete", "corps", "corps", "corps", "queue0", "queue1"};
    /**
     * Right (_d) and left (_g) parts mirror each other by flipping the sign of the first and sixth
     * values, e.g. oreille_d {2.0, …, 0.4} against oreille_g {-2.0, …, -0.4}. The four epines step
     * 0.4 up and 3 back, from -5.0/-4.0 to -3.8/5.0, each with -0.4 in the fourth slot. queue1 and
     * queue2 each sit 3 further along z from their parent.
     */
    static final float[][] POSES = {{0.0F, 13.0F, 0.0F, 0.0F, 0.0F, 0.0F}, {0.0F, -5.0F, -4.0F, -0.4F, 0.0F, 0.0F}, {0.0F, -4.6F, -1.0F, -0.4F, 0.0F, 0.0F}, {0.0F, -4.2F, 2.0F, -0.4F, 0.0F, 0.0F}, {0.0F, -3.8F, 5.0F, -0.4F, 0.0F, 0.0F}, {0.0F, -2.0F, -7.0F, 0.25F, 0.0F, 0.0F}, {0.0F, 2.0F, -5.0F, 0.0F, 0.0F, 0.0F}, {2.6F, -1.5F, -4.5F, 0.0F, 0.0F, 0.0F}, {2.0F, -3.0F, -1.0F, -0.3F, 0.0F, 0.4F}, {1.4F, 2.0F, -9.5F, 0.0F, 0.0F, 0.0F}, {2.5F, 2.0F, -5.0F, 0.0F, 0.0F, 0.0F}, {2.5F, 2.0F, 4.5F, 0.0F, 0.0F, 0.0F}, {-2.6F, -1.5F, -4.5F, 0.0F, 0.0F, 0.0F}, {-2.0F, -3.0F, -1.0F, -0.3F, 0.0F, -0.4F}, {-1.4F, 2.0F, -9.5F, 0.0F, 0.0F, 0.0F}, {-2.5F, 2.0F, -5.0F, 0.0F, 0.0F, 0.0F}, {-2.5F, 2.0F, 4.5F, 0.0F, 0.0F, 0.0F}, {0.0F, -3.0F, 6.0F, -0.7F, 0.0F, 0.0F}, {0.0F, 0.0F, 3.0F, 0.25F, 0.0F, 0.0F}, {0.0F, 0.0F, 3.0F, 0.25F, 0.0F, 0.0F}};
    /**
     * Boxes per part range from one to three: the tete has three, and corps and the four legs have
     * two each. The second corps box is the only one whose ninth value is non-zero, 0.1.
     */
    static final float[][][] BOITES = {{{0.0F, 0.0F, -3.5F, -4.0F, -7.0F, 7.0F, 7.0F, 13.0F, 0.0F}, {0.0F, 32.0F, -3.0F, -5.5F, -6.0F, 6.0F, 2.0F, 7.0F, 0.1F}}, {{54.0F, 47.0F, -0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F, 0.0F}}, {{58.0F, 47.0F, -0.5F, -2.5F, -0.5F, 1.0F, 3.0F, 1.0F, 0.0F}}, {{0.0F, 52.0F, -0.5F, -2.0F, -0.5F, 1.0F, 2.0F, 1.0F, 0.0F}}, {{4.0F, 52.0F, -0.5F, -1.5F, -0.5F, 1.0F, 2.0F, 1.0F, 0.0F}}, {{24.0F, 20.0F, -3.0F, -3.0F, -5.0F, 6.0F, 5.0F, 5.0F, 0.0F}, {26.0F, 32.0F, -2.0F, -1.0F, -10.0F, 4.0F, 3.0F, 5.0F, 0.0F}, {44.0F, 32.0F, -3.2F, -3.6F, -5.2F, 6.0F, 2.0F, 4.0F, 0.0F}}, {{0.0F, 41.0F, -1.8F, 0.0F, -5.0F, 4.0F, 1.0F, 5.0F, 0.0F}}, {{16.0F, 52.0F, -0.5F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F, 0.0F}}, {{42.0F, 47.0F, -1.0F, -3.0F, -0.5F, 2.0F, 3.0F, 1.0F, 0.0F}}, {{8.0F, 52.0F, -0.4F, 0.0F, -0.4F, 1.0F, 2.0F, 1.0F, 0.0F}}, {{40.0F, 0.0F, -1.5F, 0.0F, -1.5F, 3.0F, 9.0F, 3.0F, 0.0F}, {18.0F, 41.0F, -1.6F, 7.0F, -2.2F, 3.0F, 2.0F, 4.0F, 0.0F}}, {{52.0F, 0.0F, -1.2F, 0.0F, -1.2F, 3.0F, 9.0F, 3.0F, 0.0F}, {46.0F, 41.0F, -1.4F, 7.0F, -2.0F, 3.0F, 2.0F, 3.0F, 0.0F}}, {{20.0F, 52.0F, -0.5F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F, 0.0F}}, {{48.0F, 47.0F, -1.0F, -3.0F, -0.5F, 2.0F, 3.0F, 1.0F, 0.0F}}, {{12.0F, 52.0F, -0.4F, 0.0F, -0.4F, 1.0F, 2.0F, 1.0F, 0.0F}}, {{0.0F, 20.0F, -1.5F, 0.0F, -1.5F, 3.0F, 9.0F, 3.0F, 0.0F}, {32.0F, 41.0F, -1.6F, 7.0F, -2.2F, 3.0F, 2.0F, 4.0F, 0.0F}}, {{12.0F, 20.0F, -1.2F, 0.0F, -1.2F, 3.0F, 9.0F, 3.0F, 0.0F}, {0.0F, 47.0F, -1.4F, 7.0F, -2.0F, 3.0F, 2.0F, 3.0F, 0.0F}}, {{12.0F, 47.0F, -0.75F, -0.75F, 0.0F, 2.0F, 2.0F, 3.0F, 0.0F}}, {{22.0F, 47.0F, -0.75F, -0.75F, 0.0F, 2.0F, 2.0F, 3.0F, 0.0F}}, {{32.0F, 47.0F, -0.75F, -0.75F, 0.0F, 2.0F, 2.0F, 3.0F, 0.0F}}};

    /**
     * Static data only, so the class cannot be instantiated.
     */
    private GeometrieCharognardMoelle() {
    }
}
