package com.fentetia.hole.faune.s9.client;

/**
 * Cache 3D de l'AMASA : corps, tête avec masque et quatre pattes.
 */
final class GeometrieAmasa {
  private GeometrieAmasa() {}

  static final int TEX_L = 64, TEX_H = 64;

  static final String[] NOMS   = { "corps", "tete", "masque_x", "patte_av_d", "patte_ar_d", "patte_av_g", "patte_ar_g" };
  /**
   * Each parent appears earlier in NOMS than its child. masque_x hangs from tete, which hangs from
   * corps.
   */
  static final String[] PARENTS = { "", "corps", "tete", "corps", "corps", "corps", "corps" };

  /** corps, tete, masque_x, pattes → {pivotX,pivotY,pivotZ, rotX,rotY,rotZ}. */
  static final float[][] POSES = {
      {  0,  12, 0,   0, 0, 0 },    // corps
      {  0, -12, 0,   0, 0, 0 },    // tete       : caboche
      {  0,  -4, -3.6f, 0, 0, 0 },  // masque_x   : masque facial
      {  5.5f, -11, 0, 0, 0, 0 },   // patte_av_d
      {  2,   0, 0,   0, 0, 0 },    // patte_ar_d
      { -5.5f, -11, 0, 0, 0, 0 },   // patte_av_g
      { -2,   0, 0,   0, 0, 0 },    // patte_ar_g
  };

  /**
   * A part may hold several boxes. The thorax spans x -4 to 4 and y -12 to 0. The calotte is the
   * only box with a nonzero last value, 0.1, and at 8×4×9 it covers the 7×8×7 head.
   */
  static final float[][][] BOITES = {
      // corps : thorax + plaques
      { {0,0,-4, -12,-2.5f, 8,12,5, 0 },     // thorax
        {0,45,-4.5f, -1,-3, 9,3,6, 0 },      // cuirasse
        {34,32,-1,  -11,-2.8f, 2,10,1, 0 } }, // bande frontale
      { {0,17,-3.5f, -7.5f,-3.5f, 7,8,7, 0 }, // tete (caboche)
        {0,32,-4,   -8.2f,-4, 8,4,9, 0.1f } },// calotte légèrement gonflée
      { {30,45,-3,  -2.5f,-0.6f, 6,4,1, 0 } },// masque_x
      { {28,17,-1.5f,-0.5f,-1.5f, 3,11,3, 0 },// patte_av_d
        {44,45,-1,  10.5f,-1, 2,2,2, 0 } },   // sabot
      { {26,0,-1.8f, 0,-1.8f, 4,12,4, 0 } },  // patte_ar_d
      { {40,17,-1.5f,-0.5f,-1.5f, 3,11,3, 0 },// patte_av_g
        {52,45,-1,  10.5f,-1, 2,2,2, 0 } },   // sabot
      { {42,0,-1.8f, 0,-1.8f, 4,12,4, 0 } },  // patte_ar_g
  };
}
