package com.fentetia.hole.faune.s9.client;

/**
 * Cache 3D de l'AÉRO-LÉVIATHAN (variante Anneau) : un corps massif en
 * plusieurs boîtes, une nageoire dorsale et deux grandes membranes latérales.
 */
final class GeometrieAeroLeviathanAnneau {
  private GeometrieAeroLeviathanAnneau() {}

  static final int TEX_L = 128, TEX_H = 128;

  /**
   * NOMS, PARENTS, POSES and BOITES are parallel arrays, so index i in each describes the same
   * part.
   */
  static final String[] NOMS   = { "corps", "dorsale_x", "aile_d", "aile_g" };
  static final String[] PARENTS = { "", "corps", "corps", "corps" };

  /** corps, dorsale_x, aile_d, aile_g → {pivotX,pivotY,pivotZ, rotX,rotY,rotZ}. */
  static final float[][] POSES = {
      {  0,  12, 0,   0, 0, 0 },    // corps : corps massif
      {  0, -11, 0,  -0.3f, 0, 0},  // dorsale_x : nageoire dorsale
      {  9,   3, -6,  0.3f, 0, -1.15f},  // aile_d : membrane latérale
      { -9,   3, -6,  0.3f, 0,  1.15f},  // aile_g
  };

  /**
   * Boxes sit around their part's pivot. The trunk spans -10 to 10 in x and z and -9 to 9 in y.
   * The wings mirror each other, with pivot x ±9 and rotZ ∓1.15.
   */
  static final float[][][] BOITES = {
      // {u,v, x,y,z, largeur,hauteur,profondeur, gonflement}
      { {0,0,-10, -9,-10,20, 18,20, 0},    // tronc principal
        {0,72,-8,  7,-9,16,  3,18, 0},     // plaque inférieure
        {68,72,-7,-11,-8,14, 2,16, 0} },   // plaque supérieure
      { {34,38,-0.5f,-12,-6, 1,12,14, 0 } },   // dorsale_x
      { {80, 0,-0.5f, 0,-2, 1,18,16, 0 } },   // aile_d : membrane
      { { 0,38,-0.5f, 0,-2, 1,18,16, 0 } },   // aile_g
  };
}
