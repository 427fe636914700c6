package com.fentetia.hole.faune.s9.client;

/** Géométrie du papillon : corps + tête + 2 ailes + 2 antennes. */
final class GeometriePapillor {

    private GeometriePapillor() {}

    static final int TEX_L = 64;
    static final int TEX_H = 64;

    /**
     * The index here also selects the entry in PARENTS, POSES and BOITES, and every parent comes
     * before its children.
     */
    static final String[] NOMS = {
            "corps", "tete", "antenne_d", "aile_d", "antenne_g", "aile_g"};
    /**
     * The antennae hang from tete, so they follow the head. Left parts mirror the right ones: x
     * and rz are negated, and aile_g starts at ox -5 so its 5-wide plate grows toward -x. Both
     * antennae share UV (58, 0).
     */
    static final String[] PARENTS = {"", "corps", "tete", "corps", "tete", "corps"};

    // {x, y, z, rx, ry, rz}
    static final float[][] POSES = {
            {0, 20, 0, 0, 0, 0},               // corps
            {0, 0, -2, 0, 0, 0},               // tete
            {0.3f, -0.5f, -0.8f, -0.5f, 0, 0.3f},   // antenne_d
            {0.5f, -0.3f, 0, 0, 0, 0},         // aile_d
            {-0.3f, -0.5f, -0.8f, -0.5f, 0, -0.3f}, // antenne_g
            {-0.5f, -0.3f, 0, 0, 0, 0},        // aile_g
    };

    // {u, v, ox, oy, oz, sx, sy, sz, dilate}
    static final float[][][] BOITES = {
            // corps : 1 boîte à UV (44, 0)
            {
                    {44, 0, -0.5f, -0.5f, -2, 1, 1, 4, 0}
            },
            // tete : 1 boîte à UV (54, 0)
            {
                    {54, 0, -0.5f, -0.5f, -1, 1, 1, 1, 0}
            },
            // antenne_d : 1 boîte à UV (58, 0)
            {
                    {58, 0, -0.1f, -2, -0.1f, 0, 2, 0, 0}
            },
            // aile_d : 1 boîte plate (5×6) à UV (0, 0)
            {
                    {0, 0, 0, 0, -3, 5, 0, 6, 0}
            },
            // antenne_g : 1 boîte à UV (58, 0)
            {
                    {58, 0, -0.1f, -2, -0.1f, 0, 2, 0, 0}
            },
            // aile_g : 1 boîte plate (5×6) à UV (22, 0)
            {
                    {22, 0, -5, 0, -3, 5, 0, 6, 0}
            },
    };
}
