package com.fentetia.hole.faune.s9.client;

/**
 * Cache 3D de la variante RUINE du Bernard : coquille sur quatre pattes,
 * deux pinces et deux yeux.
 */
final class GeometrieBernardRuine {
  private GeometrieBernardRuine() {}

  static final int TEX_L = 64, TEX_H = 64;

  //   0 corps      1 coquille_x   2 pince_d   3 oeil_d_x   4 patte_av_d
  //   5 patte_ar_d 6 pince_g      7 oeil_g_x  8 patte_av_g  9 patte_ar_g
  static final String[] NOMS   = { "corps", "coquille_x", "pince_d", "oeil_d_x", "patte_av_d", "patte_ar_d", "pince_g", "oeil_g_x", "patte_av_g", "patte_ar_g" };
  /**
   * Every part except the root hangs directly from corps. Indexes follow the numbered list above
   * NOMS.
   */
  static final String[] PARENTS = { "", "corps", "corps", "corps", "corps", "corps", "corps", "corps", "corps", "corps" };

  /** {pivotX,pivotY,pivotZ, rotX,rotY,rotZ}. */
  static final float[][] POSES = {
      {  0,     21.5f,  0,    0,0,0 },        // corps
      {  0,       -1,   1,    0,0,0 },        // coquille
      {  1.5f,     0,  -2,    0,0,0 },        // pince_d
      {  0.7f,    -1,  -2,    0,0,0 },        // oeil_d_x
      {  1.5f,   0.5f,-0.5f,  0,0,-0.8f },    // patte_av_d (écartée)
      {  1.5f,   0.5f,  0.8f, 0,0,-0.8f },    // patte_ar_d
      { -1.5f,     0,  -2,    0,0,0 },        // pince_g
      { -0.7f,    -1,  -2,    0,0,0 },        // oeil_g_x
      { -1.5f,   0.5f,-0.5f,  0,0, 0.8f },    // patte_av_g
      { -1.5f,   0.5f,  0.8f, 0,0, 0.8f },    // patte_ar_g
  };

  /**
   * There is one row per part, in NOMS order, and only coquille_x has two boxes. The legs are
   * 1×2×1 boxes that hang down from their pivots. Their pivot rotZ is -0.8 on the right and 0.8 on
   * the left, so they splay symmetrically. The plastron spans x -1.5 to 1.5.
   */
  static final float[][][] BOITES = {
      // corps : plastron
      { {20,0,-1.5f,-1,-2, 3,2,3, 0 } },
      // coquille_x : coque + rebord
      {  {0, 0,-2.5f, -4,-1, 5,5,5, 0 },
         {0,10,-1.5f, -5, 0, 3,1,3, 0 } },
      // pince_d
      { { 32,0,-0.75f,-0.5f,-2.5f, 3,2,3, 0 } },
      // oeil_d_x
      { { 12,10,-0.25f,-1.5f,-0.25f, 1,2,1, 0 } },
      // patte_av_d, patte_ar_d, puis le côté g
      { {16, 10,-0.4f,0,-0.4f, 1,2,1, 0 } },
      { {20, 10,-0.4f,0,-0.4f, 1,2,1, 0 } },
      { {44, 0,-1.75f,-0.5f,-2.5f, 3,2,3, 0 } },
      { {24, 10,-0.25f,-1.5f,-0.25f, 1,2,1, 0 } },
      { {28, 10,-0.4f,0,-0.4f, 1,2,1, 0 } },
      { {32, 10,-0.4f,0,-0.4f, 1,2,1, 0 } },
  };
}
