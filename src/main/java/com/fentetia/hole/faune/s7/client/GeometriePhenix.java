package com.fentetia.hole.faune.s7.client;

/** Phénix : oiseau à crête, deux ailes, deux jambes et une traîne terminée par une flamme. Planche 64x32. */
final class GeometriePhenix {
    private GeometriePhenix() {}

    static final int TEX_L = 64;
    /**
     * This sheet is only 32 high, unlike the others. Every v in BOITES is at most 24 to stay on
     * it.
     */
    static final int TEX_H = 32;

    static final String[] NOMS = {
        "corps", "tete",
        "flamme0",
        "oeil_d_x", "aile_d",
        "jambe_d",
        "oeil_g_x", "aile_g",
        "jambe_g",
        "queue0", "queue1", "flamme1" // flamme au bout de la traîne
    };
    /**
     * jambe_d and jambe_g have no parent, so their poses are not relative to corps and do not
     * follow it.
     */
    static final String[] PARENTS = {
        "", "corps",
        "tete", "tete", "corps",
        "",
        "tete", "corps",
        "",
        "corps", "queue0", "queue1"
    };

    /**
     * That is why the legs' y of 19.5 is measured from the same origin as corps at 18.5, not from
     * the body. queue1 and flamme1 each sit at z 5, which matches the depth 5 of the box before
     * them, so each tail piece starts at the previous tip.
     */
    static final float[][] POSES = {
        {   0.0f,   18.5f,  0.0f, -0.15f, 0.0f, 0.0f }, // corps
        {   0.0f,   -4.0f, -0.5f,  0.15f, 0.0f, 0.0f }, // tete
        {   0.0f,   -5.0f,  0.5f, -0.4f, 0.0f, 0.0f }, // flamme0 (crête)
        {  1.3f,   -3.3f, -2.5f,  0.0f, 0.0f, 0.0f }, // oeil_d_x
        { 2.5f,   -3.5f,  0.0f,  0.0f, 0.0f, 0.0f }, // aile_d
        {  1.1f,   19.5f,  0.0f,  0.0f, 0.0f, 0.0f }, // jambe_d : racine, sous le corps
        {-1.3f,   -3.3f, -2.5f,  0.0f, 0.0f, 0.0f }, // oeil_g_x
        {-2.5f,   -3.5f,  0.0f,  0.0f, 0.0f, 0.0f }, // aile_g (miroir)
        {-1.1f,   19.5f,  0.0f,  0.0f, 0.0f, 0.0f }, // jambe_g (miroir)
        {   0.0f,   -0.5f,  2.3f, 0.7f, 0.0f, 0.0f }, // queue0 : inclinée vers l'arrière
        {   0.0f,    0.0f,  5.0f, -0.3f, 0.0f, 0.0f }, // queue1
        {   0.0f,    0.0f,  5.0f,  0.0f, 0.0f, 0.0f }  // flamme1 : au bout de la traîne
    };
    /**
     * A zero size makes a flat box: tz 0 on the eyes, ty 0 on the feet. The head carries three
     * boxes (skull, beak, brow), so all three share tete's pose.
     */
    static final float[][][] BOITES = {
        // corps
        { { 0,   0,  -2.5f, -4.0f, -2.5f,  5,  5,  5,  0 },  // abdomen
          { 10,  18, -2.0f, -3.6f, -3.3f,  4,  4,  1,  0 } }, // sternum
        // tête
        { { 20,  0,  -2.5f, -5.0f, -2.5f,  5,  5,  5,  0 },   // crâne
          { 40,  18, -0.5f, -2.6f, -4.2f,  1,  1,  2,  0 },   // bec
          { 46,  18, -2.6f, -4.0f, -2.7f,  5,  1,  1,  0 } }, // arcade (front)
        // flamme0 : crête plate, allongée d'avant en arrière
        { { 0,   10, -0.5f, -4.0f, -1.5f,  1,  4,  4,  0 } },
        // oeil_d_x : quad plat
        { { 16,  24, -1.0f, 0.0f, -0.1f,  2,  2,  0,  0 } },
        // aile_d
        { { 40,   0,  0.0f,  0.0f, -2.0f,   1,  4,  5,   0 },  // aile supérieure
          { 48,  10,  0.0f,  3.0f, -1.5f,  1,  2,  4,   0 } }, // aile inférieure
        // jambe_d : jambe + patte
        { { 20,  18,  -0.5f, 0.0f, -0.5f,  1,  4,  1,  0 },   // jambe
          { 0,   24, -1.0f, 3.6f, -1.6f,  2,  0,  2,  0 } }, // patte
        // oeil_g_x : quad plat
        { { 20,  24, -1.0f, 0.0f, -0.1f,  2,  2,  0,  0 } },
        // aile_g : miroir de aile_d
        { { 52,   0, -1.0f, 0.0f, -2.0f,   1,  4,  5,   0 },  // aile supérieure
          { 0,   18, -1.0f, 3.0f, -1.5f,  1,  2,  4,   0 } }, // aile inférieure
        // jambe_g : miroir de jambe_d
        { { 24,  18,  -0.5f, 0.0f, -0.5f,  1,  4,  1,  0 },   // jambe
          { 8,   24, -1.0f, 3.6f, -1.6f,  2,  0,  2,  0 } }, // patte
        // queue0 : plume plate
        { { 30,  10, -2.0f, -0.5f,  0.0f, 4,  1,  5,  0 } },
        // queue1 : plume plate, plus large
        { { 10,  10, -2.5f, -0.5f,  0.0f, 5,  1,  5,  0 } },
        // flamme1 : flamme plate au bout de la traîne
        { { 28,  18, -1.5f, -0.5f,  0.0f, 3,  1,  3,  0 } }
    };

}
