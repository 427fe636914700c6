/*
 * Holds the crab's model in the same four parallel arrays as the charognard: 12 parts with a 64 by
 * 64 texture size. The hierarchy is flat, and every part besides the root corps hangs directly
 * from corps.
 */
package com.fentetia.hole.faune.s10.client;

final class GeometrieCrabeVertebre {
    static final int TEX_L = 64, TEX_H = 64;
    static final String[] NOMS = {"corps", "coquille_x", "pince_d", "oeil_d_x", "patte_av_d", "patte_mi_d", "patte_ar_d", "pince_g", "oeil_g_x", "patte_av_g", "patte_mi_g", "patte_ar_g"};
    static final String[] PARENTS = {"", "corps", "corps", "corps", "corps", "corps", "corps", "corps", "corps", "corps", "corps", "corps"};
    /**
     * Side pairs mirror by sign. pince_d and pince_g flip the first and fifth values (2.5/0.3
     * against -2.5/-0.3). The six legs flip the first and sixth values (-0.8 on the right, 0.8 on
     * the left), and each side's legs sit at z -1.5, 0.3 and 2.0.
     */
    static final float[][] POSES = {{0.0F, 21.0F, 0.0F, 0.0F, 0.0F, 0.0F}, {0.0F, -1.5F, 0.5F, 0.0F, 0.0F, 0.0F}, {2.5F, 0.0F, -2.5F, 0.0F, 0.3F, 0.0F}, {1.0F, -1.5F, -2.5F, 0.0F, 0.0F, 0.0F}, {2.5F, 0.5F, -1.5F, 0.0F, 0.0F, -0.8F}, {2.5F, 0.5F, 0.3F, 0.0F, 0.0F, -0.8F}, {2.5F, 0.5F, 2.0F, 0.0F, 0.0F, -0.8F}, {-2.5F, 0.0F, -2.5F, 0.0F, -0.3F, 0.0F}, {-1.0F, -1.5F, -2.5F, 0.0F, 0.0F, 0.0F}, {-2.5F, 0.5F, -1.5F, 0.0F, 0.0F, 0.8F}, {-2.5F, 0.5F, 0.3F, 0.0F, 0.0F, 0.8F}, {-2.5F, 0.5F, 2.0F, 0.0F, 0.0F, 0.8F}};
    /**
     * coquille_x is the only multi-box part, with five boxes; every other part has exactly one.
     */
    static final float[][][] BOITES = {{{26.0F, 0.0F, -2.5F, -1.5F, -2.5F, 5.0F, 3.0F, 5.0F, 0.0F}}, {{0.0F, 0.0F, -3.5F, -3.0F, -3.0F, 7.0F, 3.0F, 6.0F, 0.0F}, {14.0F, 9.0F, -1.0F, -6.0F, -1.0F, 2.0F, 3.0F, 3.0F, 0.0F}, {24.0F, 9.0F, -6.0F, -2.5F, -0.5F, 3.0F, 2.0F, 2.0F, 0.0F}, {34.0F, 9.0F, 3.0F, -2.5F, -0.5F, 3.0F, 2.0F, 2.0F, 0.0F}, {4.0F, 15.0F, -1.5F, -2.5F, -3.5F, 3.0F, 2.0F, 1.0F, 0.0F}}, {{46.0F, 0.0F, -1.0F, -0.8F, -3.5F, 3.0F, 2.0F, 4.0F, 0.0F}}, {{12.0F, 15.0F, -0.3F, -2.0F, -0.3F, 1.0F, 2.0F, 1.0F, 0.0F}}, {{44.0F, 9.0F, -0.4F, 0.0F, -0.4F, 1.0F, 3.0F, 1.0F, 0.0F}}, {{48.0F, 9.0F, -0.4F, 0.0F, -0.4F, 1.0F, 3.0F, 1.0F, 0.0F}}, {{52.0F, 9.0F, -0.4F, 0.0F, -0.4F, 1.0F, 3.0F, 1.0F, 0.0F}}, {{0.0F, 9.0F, -2.0F, -0.8F, -3.5F, 3.0F, 2.0F, 4.0F, 0.0F}}, {{16.0F, 15.0F, -0.3F, -2.0F, -0.3F, 1.0F, 2.0F, 1.0F, 0.0F}}, {{56.0F, 9.0F, -0.4F, 0.0F, -0.4F, 1.0F, 3.0F, 1.0F, 0.0F}}, {{60.0F, 9.0F, -0.4F, 0.0F, -0.4F, 1.0F, 3.0F, 1.0F, 0.0F}}, {{0.0F, 15.0F, -0.4F, 0.0F, -0.4F, 1.0F, 3.0F, 1.0F, 0.0F}}};

    private GeometrieCrabeVertebre() {
    }
}
