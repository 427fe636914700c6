package com.fentetia.hole.faune.s8.client;

/**
 * Géométrie du loup des confins — quadrupède dont le dos et la queue portent douze piques
 * ({@code pique0..pique11}).
 *
 * <p>Texture 128×64.</p>
 */
final class GeometrieLoup {

    /**
     * Holds only static tables, so it is never instantiated. The four arrays are parallel with 25
     * entries, index i being the same bone in each, and a parent must come before its children in
     * NOMS. That is why queue0 and queue1 sit after pique8 and before pique9..pique11, which hang
     * from them. Left-side bones mirror the right ones by negating x and rotZ: oreille_d is at x
     * 2.2 with rotZ 0.25, and oreille_g at -2.2 with -0.25. Change both sides together.
     */
    private GeometrieLoup() {}

    /** Taille de la texture de référence. */
    static final int TEX_L = 128;

    /**
     * UV corners in BOITES are pixels of this 128×64 sheet, and no texV exceeds 31. Tail placement
     * follows the box lengths. queue0's box runs from 0 to 7 on z, so queue1 is posed at z 7 where
     * it ends, and pique9 (1.5) and pique10 (5.5) lie along it. queue1's box is 5 deep, and
     * pique11 sits at its tip, at z 5. The eye boxes have depth 0, which makes them flat planes.
     */
    static final int TEX_H = 64;

    /**
     * Ordre canonique des os — parents avant enfants. {@code pique0..pique8} sont portés par le
     * corps, {@code pique9} et {@code pique10} par {@code queue0}, {@code pique11} par
     * {@code queue1}.
     */
    static final String[] NOMS = {
        "corps", "tete", "machoire", "oeil_d_x", "oreille_d", "patte_avd", "patte_ard",
        "oeil_g_x", "oreille_g", "patte_avg", "patte_arg",
        "pique0", "pique1", "pique2", "pique3", "pique4", "pique5", "pique6",
        "pique7", "pique8", "queue0", "queue1", "pique9", "pique10", "pique11"
    };

    /** Parents alignés sur {@link #NOMS} ; {@code ""} = racine. */
    static final String[] PARENTS = {
        "", "corps", "tete", "tete", "tete", "corps", "corps", "tete", "tete",
        "corps", "corps",
        "corps", "corps", "corps", "corps", "corps", "corps", "corps",   // pique0..pique6
        "corps", "corps", "corps", "queue0", "queue0", "queue0", "queue1" // pique7, pique8, queue0, queue1, pique9..pique11
    };

    /**
     * Pose au repos {@code {x, y, z, rotX, rotY, rotZ}} (référence = parent).
     */
    static final float[][] POSES = {
        {0f, 12.5f, 0f, 0f, 0f, 0f},                     // corps
        {0f, -2.5f, -8.0f, 0f, 0f, 0f},                  // tete
        {0f, 2.2f, -5.0f, 0f, 0f, 0f}, // machoire
        {1.9f, -2.0f, -5.0f, 0f, 0f, 0f},                // oeil_d_x
        {2.2f, -3.5f, -2.0f, 0f, 0f, 0.25f},              // oreille_d
        {2.3f, 3.5f, -4.5f, 0f, 0f, 0f},                // patte_avd
        {2.3f, 3.5f, 5.0f, 0f, 0f, 0f},                 // patte_ard
        {-1.9f, -2.0f, -5.0f, 0f, 0f, 0f}, // oeil_g_x : miroir de l'œil droit
        {-2.2f, -3.5f, -2.0f, 0f, 0f, -0.25f}, // oreille_g : miroir de l'oreille droite
        {-2.3f, 3.5f, -4.5f, 0f, 0f, 0f},               // patte_avg
        {-2.3f, 3.5f, 5.0f, 0f, 0f, 0f},                // patte_arg
        {0f, -5.0f, -6.0f, -0.5f, 0f, 0f},                             // pique0
        {2.5f, -4.5f, -6.5f, -0.4f, 0f, 0.5f},             // pique1
        {-2.5f, -4.5f, -6.5f, -0.4f, 0f, -0.5f},          // pique2 : miroir de pique1
        {4f, -2f, -6.0f, -0.2f, 0f, 1.1f},                             // pique3
        {-4f, -2f, -6.0f, -0.2f, 0f, -1.1f},                            // pique4 : miroir de pique3
        {0f, -3.5f, -1.0f, 0.3f, 0f, 0f},                               // pique5
        {1.5f, -3.5f, 2.5f, 0.5f, 0f, 0.35f},             // pique6
        {-1.5f, -3.5f, 2.5f, 0.5f, 0f, -0.35f},           // pique7 : miroir de pique6
        {0f, -3.5f, 5.0f, 0.7f, 0f, 0f},                                // pique8
        {0f, -2.0f, 7.0f, -0.7f, 0f, 0f},                               // queue0
        {0f, 0f, 7.0f, 0.35f, 0f, 0f},                                  // queue1
        {0f, -1.5f, 1.5f, -0.6f, 0f, 0f},                               // pique9
        {0f, -1.5f, 5.5f, -0.9f, 0f, 0f},                      // pique10
        {0f, 0f, 5.0f, 1.4f, 0f, 0f},                                 // pique11
    };

    /**
     * Boîtes {@code {texU, texV, dx, dy, dz, W, H, D, inflate}} — UV haut-gauche, coin minimal
     * relatif au pivot de l'os, taille et gonflement.
     */
    static final float[][][] BOITES = {
        { // corps
            {0, 0, -3.5f, -3.5f, -6.0f, 7, 7, 13, 0f},
            {40, 0, -4.5f, -5.0f, -8.0f, 9, 9, 5, 0f},
        },
        { // tete
            {0, 20, -3.5f, -3.5f, -5.0f, 7, 6, 5, 0f},
            {68, 20, -2f, -0.5f, -8.5f, 4, 3, 4, 0f},
            {116, 31, -0.5f, -0.8f, -8.8f, 1, 1, 1, 0f},
        },
        {{96, 31, -1.5f, 0f, -3.3f, 3, 1, 3, 0f}},                      // machoire
        {{120, 31, -0.75f, 0f, -0.1f, 2, 1, 0, 0f}},                    // oeil_d_x : plan sans épaisseur
        {{48, 31, -1.5f, -4.0f, -0.5f, 3, 4, 1, 0f}},                   // oreille_d
        // patte_avd : patte + bas gonflé
        {{68, 0, -1.25f, 0f, -1.25f, 3, 9, 3, 0f}, {0, 31, -1.25f, 6.5f, -1.25f, 3, 2, 3, 0.15f}},
        {{80, 0, -1.25f, 0f, -1.25f, 3, 9, 3, 0f}, {12, 31, -1.25f, 6.5f, -1.25f, 3, 2, 3, 0.15f}},  // patte_ard
        {{124, 31, -0.75f, 0f, -0.1f, 2, 1, 0, 0f}},                    // oeil_g_x : plan sans épaisseur
        {{56, 31, -1.5f, -4.0f, -0.5f, 3, 4, 1, 0f}},                   // oreille_g
        {{92, 0, -1.25f, 0f, -1.25f, 3, 9, 3, 0f}, {24, 31, -1.25f, 6.5f, -1.25f, 3, 2, 3, 0.15f}},  // patte_avg
        {{104, 0, -1.25f, 0f, -1.25f, 3, 9, 3, 0f}, {36, 31, -1.25f, 6.5f, -1.25f, 3, 2, 3, 0.15f}},  // patte_arg
        {{60, 20, -0.75f, -6.0f, -1.0f, 2, 6, 2, 0f}},                                         // pique0
        {{84, 20, -0.75f, -5.0f, -1.0f, 2, 5, 2, 0f}},                            // pique1
        {{92, 20, -0.75f, -5.0f, -1.0f, 2, 5, 2, 0f}},                           // pique2
        {{100, 20, -0.75f, -4.0f, -1.0f, 2, 4, 2, 0f}},                          // pique3
        {{108, 20, -0.75f, -4.0f, -1.0f, 2, 4, 2, 0f}},            // pique4
        {{116, 20, -0.75f, -4.0f, -1.0f, 2, 4, 2, 0f}},           // pique5
        {{64, 31, -0.75f, -3.0f, -1.0f, 2, 3, 2, 0f}},                   // pique6
        {{72, 31, -0.75f, -3.0f, -1.0f, 2, 3, 2, 0f}},                  // pique7
        {{80, 31, -0.75f, -3.0f, -1.0f, 2, 3, 2, 0f}},                 // pique8
        {{24, 20, -1.5f, -1.5f, 0f, 3, 3, 7, 0f}},                               // queue0
        {{44, 20, -1.2f, -1.2f, 0f, 3, 3, 5, 0f}},                // queue1
        {{108, 31, -0.5f, -3.0f, -0.5f, 1, 3, 1, 0f}},              // pique9
        {{112, 31, -0.5f, -3.0f, -0.5f, 1, 3, 1, 0f}},                // pique10
        {{88, 31, -0.75f, -3.0f, -0.75f, 2, 3, 2, 0f}},                 // pique11
    };
}
