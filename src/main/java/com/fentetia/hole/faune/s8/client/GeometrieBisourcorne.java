/*
 * Holds the part data for the BISOU model as four parallel arrays read by index: entry i of NOMS,
 * PARENTS, POSES and BOITES describes one part. ClientS8 hands all four, with TEX_L and TEX_H, to
 * ModeleS6.creer. Right parts (suffix d) and left parts (suffix g) mirror each other across x.
 */
package com.fentetia.hole.faune.s8.client;

final class GeometrieBisourcorne {
    /**
     * Passed to ModeleS6.creer for the BISOU layer in ClientS8. In BOITES, every first value is
     * below 256 and every second value is below 128.
     */
    static final int TEX_L = 256, TEX_H = 128;
    /**
     * Twenty-four parts: a root corps with head, jaw, two eyes, four legs, a tail, and a chain of
     * seven horn segments on each side, d0 to d6 and g0 to g6.
     */
    static final String[] NOMS = { "corps", "tete", "machoire", "oeil_d_x", "corne_d0", "corne_d1", "corne_d2", "corne_d3", "corne_d4", "corne_d5", "corne_d6", "patte_avd", "patte_ard", "oeil_g_x", "corne_g0", "corne_g1", "corne_g2", "corne_g3", "corne_g4", "corne_g5", "corne_g6", "patte_avg", "patte_arg", "queue0" };
    /**
     * PARENTS[i] names the part NOMS[i] hangs from, with an empty string for corps; every parent
     * sits at a lower index than its child, and each horn segment hangs from the one before it.
     */
    static final String[] PARENTS = { "", "corps", "tete", "tete", "tete", "corne_d0", "corne_d1", "corne_d2", "corne_d3", "corne_d4", "corne_d5", "corps", "corps", "tete", "tete", "corne_g0", "corne_g1", "corne_g2", "corne_g3", "corne_g4", "corne_g5", "corps", "corps", "corps" };
    /**
     * Six floats per part. Left entries negate the first and last two values of the right ones:
     * corne_d0 (6.5, -4.5, -4.0, 0.6, 0.75, 0.25) against corne_g0 (-6.5, -4.5, -4.0, 0.6, -0.75,
     * -0.25). Along each horn chain the third value drops by 0.4 per segment, 5.7 at d1 down to
     * 3.7 at d6.
     */
    static final float[][] POSES = { { 0.0F, 8.0F, 0.0F, 0.0F, 0.0F, 0.0F }, { 0.0F, 0.0F, -12.0F, 0.0F, 0.0F, 0.0F }, { 0.0F, 6.5F, -8.0F, 0.0F, 0.0F, 0.0F }, { 3.6F, -0.5F, -8.0F, 0.0F, 0.0F, 0.0F }, { 6.5F, -4.5F, -4.0F, 0.6F, 0.75F, 0.25F }, { 0.0F, 0.0F, 5.7F, -0.92F, 0.12F, 0.0F }, { 0.0F, 0.0F, 5.3F, -0.92F, 0.12F, 0.0F }, { 0.0F, 0.0F, 4.9F, -0.92F, 0.12F, 0.0F }, { 0.0F, 0.0F, 4.5F, -0.92F, 0.12F, 0.0F }, { 0.0F, 0.0F, 4.1F, -0.92F, 0.12F, 0.0F }, { 0.0F, 0.0F, 3.7F, -0.92F, 0.12F, 0.0F }, { 4.5F, 5.0F, -7.0F, 0.0F, 0.0F, 0.0F }, { 4.5F, 5.0F, 7.0F, 0.0F, 0.0F, 0.0F }, { -3.6F, -0.5F, -8.0F, 0.0F, 0.0F, 0.0F }, { -6.5F, -4.5F, -4.0F, 0.6F, -0.75F, -0.25F }, { 0.0F, 0.0F, 5.7F, -0.92F, -0.12F, 0.0F }, { 0.0F, 0.0F, 5.3F, -0.92F, -0.12F, 0.0F }, { 0.0F, 0.0F, 4.9F, -0.92F, -0.12F, 0.0F }, { 0.0F, 0.0F, 4.5F, -0.92F, -0.12F, 0.0F }, { 0.0F, 0.0F, 4.1F, -0.92F, -0.12F, 0.0F }, { 0.0F, 0.0F, 3.7F, -0.92F, -0.12F, 0.0F }, { -4.5F, 5.0F, -7.0F, 0.0F, 0.0F, 0.0F }, { -4.5F, 5.0F, 7.0F, 0.0F, 0.0F, 0.0F }, { 0.0F, -5.0F, 11.0F, -0.9F, 0.0F, 0.0F } };
    /**
     * BOITES[i] lists the boxes of part i, nine floats each with the texture position first; corps
     * has six boxes and each leg three. Mirrored parts repeat the other values but take their own
     * texture position, such as the right eye at 150, 77 and the left at 154, 77.
     */
    static final float[][][] BOITES = { { { 0.0F, 0.0F, -8.0F, -7.0F, -11.0F, 16.0F, 14.0F, 22.0F, 0.0F }, { 156.0F, 0.0F, -9.5F, -12.0F, -13.5F, 19.0F, 11.0F, 14.0F, 0.0F }, { 0.0F, 36.0F, -9.0F, -15.5F, -13.0F, 18.0F, 5.0F, 12.0F, 0.8F }, { 212.0F, 53.0F, -6.5F, -17.5F, -11.5F, 13.0F, 3.0F, 8.0F, 0.6F }, { 190.0F, 36.0F, -7.0F, -10.0F, -1.0F, 14.0F, 4.0F, 9.0F, 0.3F }, { 76.0F, 0.0F, -9.0F, 3.0F, -11.0F, 18.0F, 6.0F, 22.0F, 0.5F } }, { { 60.0F, 36.0F, -4.5F, -3.0F, -8.0F, 9.0F, 9.0F, 8.0F, 0.0F }, { 128.0F, 66.0F, -3.5F, 1.0F, -11.5F, 7.0F, 6.0F, 4.0F, 0.0F }, { 140.0F, 77.0F, -2.0F, 2.0F, -11.8F, 4.0F, 2.0F, 1.0F, 0.0F }, { 94.0F, 66.0F, -5.5F, -5.0F, -6.0F, 11.0F, 4.0F, 6.0F, 0.0F }, { 0.0F, 66.0F, -4.0F, 5.0F, -7.0F, 8.0F, 5.0F, 6.0F, 0.3F } }, { { 28.0F, 66.0F, -3.0F, 0.0F, -3.5F, 6.0F, 6.0F, 5.0F, 0.0F } }, { { 150.0F, 77.0F, -0.75F, 0.0F, -0.1F, 2.0F, 1.0F, 0.0F, 0.0F } }, { { 112.0F, 53.0F, -3.0F, -3.0F, 0.0F, 6.0F, 6.0F, 7.0F, 0.0F } }, { { 164.0F, 53.0F, -2.7F, -2.7F, 0.0F, 5.0F, 5.0F, 7.0F, 0.0F } }, { { 50.0F, 66.0F, -2.4F, -2.4F, 0.0F, 5.0F, 5.0F, 6.0F, 0.0F } }, { { 150.0F, 66.0F, -2.1F, -2.1F, 0.0F, 4.0F, 4.0F, 6.0F, 0.0F } }, { { 190.0F, 66.0F, -1.8F, -1.8F, 0.0F, 4.0F, 4.0F, 5.0F, 0.0F } }, { { 226.0F, 66.0F, -1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 5.0F, 0.0F } }, { { 112.0F, 77.0F, -1.2F, -1.2F, 0.0F, 2.0F, 2.0F, 5.0F, 0.0F } }, { { 94.0F, 36.0F, -3.0F, 0.0F, -3.0F, 6.0F, 11.0F, 6.0F, 0.0F }, { 0.0F, 53.0F, -3.5F, 0.0F, -3.5F, 7.0F, 6.0F, 7.0F, 0.3F }, { 32.0F, 77.0F, -2.5F, 9.5F, -2.5F, 5.0F, 2.0F, 5.0F, 0.2F } }, { { 118.0F, 36.0F, -3.0F, 0.0F, -3.0F, 6.0F, 11.0F, 6.0F, 0.0F }, { 28.0F, 53.0F, -3.5F, 0.0F, -3.5F, 7.0F, 6.0F, 7.0F, 0.3F }, { 52.0F, 77.0F, -2.5F, 9.5F, -2.5F, 5.0F, 2.0F, 5.0F, 0.2F } }, { { 154.0F, 77.0F, -0.75F, 0.0F, -0.1F, 2.0F, 1.0F, 0.0F, 0.0F } }, { { 138.0F, 53.0F, -3.0F, -3.0F, 0.0F, 6.0F, 6.0F, 7.0F, 0.0F } }, { { 188.0F, 53.0F, -2.7F, -2.7F, 0.0F, 5.0F, 5.0F, 7.0F, 0.0F } }, { { 72.0F, 66.0F, -2.4F, -2.4F, 0.0F, 5.0F, 5.0F, 6.0F, 0.0F } }, { { 170.0F, 66.0F, -2.1F, -2.1F, 0.0F, 4.0F, 4.0F, 6.0F, 0.0F } }, { { 208.0F, 66.0F, -1.8F, -1.8F, 0.0F, 4.0F, 4.0F, 5.0F, 0.0F } }, { { 0.0F, 77.0F, -1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 5.0F, 0.0F } }, { { 126.0F, 77.0F, -1.2F, -1.2F, 0.0F, 2.0F, 2.0F, 5.0F, 0.0F } }, { { 142.0F, 36.0F, -3.0F, 0.0F, -3.0F, 6.0F, 11.0F, 6.0F, 0.0F }, { 56.0F, 53.0F, -3.5F, 0.0F, -3.5F, 7.0F, 6.0F, 7.0F, 0.3F }, { 72.0F, 77.0F, -2.5F, 9.5F, -2.5F, 5.0F, 2.0F, 5.0F, 0.2F } }, { { 166.0F, 36.0F, -3.0F, 0.0F, -3.0F, 6.0F, 11.0F, 6.0F, 0.0F }, { 84.0F, 53.0F, -3.5F, 0.0F, -3.5F, 7.0F, 6.0F, 7.0F, 0.3F }, { 92.0F, 77.0F, -2.5F, 9.5F, -2.5F, 5.0F, 2.0F, 5.0F, 0.2F } }, { { 16.0F, 77.0F, -1.5F, -1.0F, 0.0F, 3.0F, 3.0F, 5.0F, 0.0F } } };

    private GeometrieBisourcorne() {
    }
}
