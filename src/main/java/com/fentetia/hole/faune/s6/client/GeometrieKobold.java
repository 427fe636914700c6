/*
 * Holds the fixed geometry of a sixteen-segment model as four parallel tables indexed by segment.
 * NOMS gives each segment's name, PARENTS the segment it hangs from, POSES its rest offset and
 * rotation, and BOITES the boxes drawn on it. Every parent name appears earlier in NOMS, so a pass
 * in array order meets each parent before its children, and the empty string marks a root. Both
 * legs are roots rather than children of corps, so the 0.15 rad forward tilt of corps does not
 * carry to them, while head, arms and tail follow it.
 */
package com.fentetia.hole.faune.s6.client;

/**
 * Kobold (S6) : 16 segments, 25 boîtes, texture 64×64.
 */
final class GeometrieKobold {

    /**
     * Texture size in pixels. Each box's tu,tv must leave room for its unwrapped footprint, which
     * under Minecraft's usual cube layout spans 2(w+d) by d+h. For the first corps box, 6×7×4 at
     * (0,0), that is 20 by 11, which is why the leg boxes start at tv 11. The pick handle, 1×1×9
     * at tu 20, spans 20 columns and ends at tu 40, where the head box starts.
     */
    static final int TEX_L = 64, TEX_H = 64;

    // ---- noms -------------------------------------------------------
    static final String[] NOMS = {
            "corps", "tete", "machoire", "dents_x", "oeil_d_x", "corne_d_x", "jambe_d",
            "bras_d",
            "oeil_g_x", "corne_g_x", "jambe_g", "bras_g", "pioche_x", "sac_x", "queue0",
            "queue1"
    };

    // ---- parents ("" = racine) --------------------------------------
    static final String[] PARENTS = {
            "", "corps", "tete", "tete", "tete", "tete", "", "corps",
            "tete", "tete", "", "corps", "bras_d", "corps", "corps", "queue0"
    };

    // ---- pose statique (x,y,z, rotations en radians) ----------------
    static final float[][] POSES = {
            { 0.0f, 13.0f, 0.0f, 0.15f, 0.0f, 0.0f },
            { 0.0f, -6.0f, -0.5f, 0.0f, 0.0f, 0.0f },
            { 0.0f, -0.5f, -3.0f, 0.0f, 0.0f, 0.0f },
            { 0.0f, -0.5f, -6.0f, 0.0f, 0.0f, 0.0f },
            { 2.1f, -3.0f, -3.0f, 0.0f, 0.0f, 0.0f },
            { 1.8f, -4.0f, 1.0f, -0.6f, 0.0f, 0.3f },
            { 1.5f, 13.0f, 0.5f, 0.0f, 0.0f, 0.0f },
            { 3.5f, -5.5f, 0.0f, 0.0f, 0.0f, 0.0f },
            { -2.1f, -3.0f, -3.0f, 0.0f, 0.0f, 0.0f },
            { -1.8f, -4.0f, 1.0f, -0.6f, 0.0f, -0.3f },
            { -1.5f, 13.0f, 0.5f, 0.0f, 0.0f, 0.0f },
            { -3.5f, -5.5f, 0.0f, 0.0f, 0.0f, 0.0f },
            { 0.0f, 5.5f, 0.0f, -1.4f, 0.0f, 0.0f },
            { 0.0f, -4.0f, 2.0f, 0.0f, 0.0f, 0.0f },
            { 0.0f, 0.0f, 1.5f, 0.5f, 0.0f, 0.0f },
            { 0.0f, 0.0f, 5.0f, 0.2f, 0.0f, 0.0f },
    };

    // ---- boîtes (tu,tv,dx,dy,dz,w,h,d,inflate) ----------------------
    static final float[][][] BOITES = {
            // corps
            {
                    { 0.0f, 0.0f, -3.0f, -6.0f, -2.0f, 6.0f, 7.0f, 4.0f, 0.0f },
                    { 26.0f, 20.0f, -2.0f, -5.0f, -2.5f, 4.0f, 5.0f, 1.0f, 0.0f },
                    { 36.0f, 20.0f, -3.5f, -6.5f, -1.0f, 7.0f, 2.0f, 3.0f, 0.0f },
            },
            // tête
            {
                    { 40.0f, 0.0f, -2.5f, -4.0f, -3.0f, 5.0f, 4.0f, 5.0f, 0.0f },
                    { 18.0f, 26.0f, -1.5f, -2.5f, -6.0f, 3.0f, 2.0f, 3.0f, 0.0f },
                    { 0.0f, 26.0f, -2.5f, -4.5f, -3.0f, 5.0f, 1.0f, 4.0f, 0.0f },
                    { 0.0f, 31.0f, -1.0f, -5.0f, -3.5f, 2.0f, 1.0f, 1.0f, 0.0f },
            },
            // mâchoire
            {
                    { 40.0f, 26.0f, -1.5f, 0.0f, -3.0f, 3.0f, 1.0f, 3.0f, 0.0f },
            },
            // dents (plan sans profondeur)
            {
                    { 20.0f, 31.0f, -1.0f, 0.0f, 0.0f, 2.0f, 1.0f, 0.0f, 0.0f },
            },
            // œil droit
            {
                    { 12.0f, 31.0f, -0.5f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f },
            },
            // corne droite
            {
                    { 52.0f, 26.0f, -0.5f, -3.0f, -0.5f, 1.0f, 3.0f, 1.0f, 0.0f },
            },
            // jambe droite
            {
                    { 0.0f, 11.0f, -1.0f, 0.0f, -1.0f, 2.0f, 7.0f, 2.0f, 0.0f },
                    { 50.0f, 11.0f, -1.5f, 9.0f, -3.0f, 3.0f, 2.0f, 4.0f, 0.0f },
            },
            // bras droit
            {
                    { 16.0f, 11.0f, -1.0f, 0.0f, -1.0f, 2.0f, 6.0f, 2.0f, 0.0f },
            },
            // œil gauche
            {
                    { 16.0f, 31.0f, -0.5f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f },
            },
            // corne gauche
            {
                    { 56.0f, 26.0f, -0.5f, -3.0f, -0.5f, 1.0f, 3.0f, 1.0f, 0.0f },
            },
            // jambe gauche
            {
                    { 8.0f, 11.0f, -1.0f, 0.0f, -1.0f, 2.0f, 7.0f, 2.0f, 0.0f },
                    { 0.0f, 20.0f, -1.5f, 9.0f, -3.0f, 3.0f, 2.0f, 4.0f, 0.0f },
            },
            // bras gauche
            {
                    { 24.0f, 11.0f, -1.0f, 0.0f, -1.0f, 2.0f, 6.0f, 2.0f, 0.0f },
            },
            // pioche (manche + fer)
            {
                    { 20.0f, 0.0f, -0.5f, -1.0f, -7.0f, 1.0f, 1.0f, 9.0f, 0.0f },
                    { 32.0f, 11.0f, -0.5f, -4.0f, -7.5f, 1.0f, 7.0f, 1.0f, 0.0f },
            },
            // sac
            {
                    { 14.0f, 20.0f, -2.0f, 0.0f, 0.0f, 4.0f, 4.0f, 2.0f, 0.0f },
                    { 6.0f, 31.0f, -1.0f, -1.0f, 0.5f, 2.0f, 1.0f, 1.0f, 0.0f },
            },
            // queue 0
            {
                    { 36.0f, 11.0f, -1.0f, -1.0f, 0.0f, 2.0f, 2.0f, 5.0f, 0.0f },
            },
            // queue 1
            {
                    { 30.0f, 26.0f, -0.5f, -0.5f, 0.0f, 1.0f, 1.0f, 4.0f, 0.0f },
            },
    };

    /**
     * Never instantiated; the tables above carry all the data. In them, queue0 sits at z 1.5 on
     * corps with a box 5 deep from z 0, and queue1 is posed at z 5 on queue0, exactly at the far
     * end of that box. The pick hangs from bras_d at y 5.5, near the end of the 6-high arm box.
     */
    private GeometrieKobold() {
    }
}
