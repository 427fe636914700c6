package com.fentetia.hole.faune.s9.client;

/**
 * Cache 3D de l'AÉRO-LÉVIATHAN (variante Queue) : un corps fuselé, une
 * nageoire caudale, deux ailes et trois filaments flottants.
 */
final class GeometrieAeroLeviathanQueue {
  private GeometrieAeroLeviathanQueue() {}

  static final int TEX_L = 128, TEX_H = 128;

  static final String[] NOMS   = { "corps", "caudale_x", "aile_d", "aile_g", "filament0_x", "filament1_x", "filament2_x" };
  /**
   * The empty string marks corps as the root. Every other part hangs directly from it.
   */
  static final String[] PARENTS = { "", "corps", "corps", "corps", "corps", "corps", "corps" };

  /** corps, caudale_x, aile_d/g, 3 filaments → {pivotX,pivotY,pivotZ, rotX,rotY,rotZ}. */
  static final float[][] POSES = {
      {  0,  12, 0,   0, 0, 0 },                    // corps
      {  0,   0, 10,  0, 0, 0 },                    // caudale_x
      {  6,   2, -6,  0.3f, 0, -1.15f},              // aile_d
      { -6,   2, -6,  0.3f, 0,  1.15f},              // aile_g
      {  0, -12, 22, -0.2f, 0, 0},                   // filament0_x (haut)
      {  0,   0, 22,  0, 0, 0},                      // filament1_x (milieu)
      {  0,  12, 22,  0.2f, 0, 0},                   // filament2_x (bas)
  };

  /**
   * Each filament is a 1×1×14 rod that starts at its pivot and runs toward +z. The three filaments
   * sit at y -12, 0 and 12 and tilt by rotX -0.2, 0 and 0.2 to fan out. The tail fin spans y -14
   * to 14.
   */
  static final float[][][] BOITES = {
      // corps : fuselé
      { {30,0,-6, -6,-10,12, 12,20, 0 } },   // corps
      { {0, 0,-0.5f, -14,0, 1,28,14, 0 } },   // caudale_x : nageoire
      { {94,0,-0.5f, 0,-2, 1,12,12, 0 } },    // aile_d
      { { 0,42,-0.5f, 0,-2, 1,12,12, 0 } },   // aile_g
      { {26,42,-0.5f, -0.5f,0, 1,1,14, 0 } }, // filament0_x
      { {56,42,-0.5f, -0.5f,0, 1,1,14, 0 } }, // filament1_x
      { {86,42,-0.5f, -0.5f,0, 1,1,14, 0 } }, // filament2_x
  };
}
