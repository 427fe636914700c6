package com.fentetia.hole.faune.s9.client;

/**
 * Cache 3D de l'ESCARGOT DE MARBRE : corps, coquille, tête et deux antennes.
 */
final class GeometrieEscargotMarbre {
  private GeometrieEscargotMarbre() {}

  static final int TEX_L = 64, TEX_H = 64;

  //  0 corps    1 coquille_x   2 tete   3 antenne_d   4 antenne_g
  static final String[] NOMS   = { "corps", "coquille_x", "tete", "antenne_d", "antenne_g" };
  /**
   * The antennas hang from tete, so they follow the head rather than the body.
   */
  static final String[] PARENTS = { "", "corps", "corps", "tete", "tete" };

  /** {pivotX,pivotY,pivotZ, rotX,rotY,rotZ}. */
  static final float[][] POSES = {
      {  0,  22.5f, 0,   0,0,0 },  // corps
      {  0,  -1,   1,    0,0,0 },  // coquille_x
      {  0,  -0.5f,-4,   0,0,0 },  // tete
      {  0.6f,-1, -0.5f, -0.3f,0, 0.25f },   // antenne_d (avancent)
      { -0.6f,-1, -0.5f, -0.3f,0,-0.25f },   // antenne_g
  };

  /**
   * The body box is 8 deep, spanning z -4 to 4. Placing the tete pivot at z -4 puts the head at
   * its front. The antennas mirror each other, with pivot x ±0.6 and rotZ ±0.25.
   */
  static final float[][][] BOITES = {
      // corps
      { { 0,0,-1.5f, -1,-4,3,2,8, 0 } },
      // coquille_x
      {  {  22, 0, -2,    -5,-2.5f,  4,5,5, 0 } },
      // tete
      { { 48,0,-1, -1,-1,2,2,1, 0 } },
      // antenne_d, antenne_g
      { { 40,0,-0.25f,-3,-0.25f,1,3,1, 0 } },
      { { 44,0,-0.25f,-3,-0.25f,1,3,1, 0 } },
  };
}
