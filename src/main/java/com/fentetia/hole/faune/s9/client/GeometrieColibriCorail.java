package com.fentetia.hole.faune.s9.client;

/**
 * Cache 3D du COLIBRI DE CORAIL : corps, tête avec bec, queue, crête et deux ailes.
 */
final class GeometrieColibriCorail {
  private GeometrieColibriCorail() {}

  static final int TEX_L = 64, TEX_H = 64;

  static final String[] NOMS   = { "corps", "tete", "queue0", "crete_x", "aile_d", "aile_g" };
  /**
   * crete_x has tete as its parent, not corps.
   */
  static final String[] PARENTS = { "", "corps", "corps", "tete", "corps", "corps" };

  /** corps, tete, queue0, crete_x, ailes → {pivotX,pivotY,pivotZ, rotX,rotY,rotZ}. */
  static final float[][] POSES = {
      {  0,  19, 0,   -0.3f, 0, 0 },  // corps   : petite boule
      {  0,  -1, -1.5f, 0.3f, 0, 0 }, // tete    : tête inclinée vers le bas
      {  0,   0, 1.5f,  0.3f, 0, 0 }, // queue0  : queue
      {  0, -1.5f, -0.5f, 0, 0, 0 },  // crete_x : huppe
      {  1, -0.8f, -0.5f, 0, 0, 0 },  // aile_d
      { -1, -0.8f, -0.5f, 0, 0, 0 },  // aile_g
  };

  /**
   * A zero dimension makes a flat box: the tail is 2×0×3 and each wing 4×0×2. The right wing spans
   * x 0 to 4 and the left spans -4 to 0, so the two mirror each other about the body.
   */
  static final float[][][] BOITES = {
      // corps
      { { 0,0,-1, -1,-1.5f, 2,2,3, 0 } },
      // tete : gorge + long bec
      { { 10,0,-0.8f, -1.5f,-1.5f, 2,2,2, 0 },
        { 34,0,-0.2f, -0.9f,-4, 0,0,3, 0 } },
      // queue0 : plan plat
      { { 24,0,-1, -0.2f,0, 2,0,3, 0 } },
      // crete_x : huppe
      { { 18,0,-0.3f, -1.5f,-0.5f, 1,2,2, 0 } },
      // aile_d
      { { 40,0,0, 0,-0.5f, 4,0,2, 0 } },
      // aile_g
      { { 52,0,-4, 0,-0.5f, 4,0,2, 0 } },
  };
}
