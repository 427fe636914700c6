package com.fentetia.hole.faune.s9.client;

/**
 * Cache 3D de la COURSAILE : corps, long cou, tête à crête, ailes, jambes
 * et trois plumes de queue.
 */
final class GeometrieCoursaile {
  private GeometrieCoursaile() {}

  /**
   * The texture is twice as wide as it is tall. Every u in BOITES stays below 128 and every v
   * below 64.
   */
  static final int TEX_L = 128, TEX_H = 64;

  //  0 corps       1 cou        2 tete       3 bec_x      4 crete0_x
  //  5 crete1_x    6 crete2_x   7 oeil_d_x   8 aile_d    9 pointe_d_x
  // 10 jambe_d    11 oeil_g_x  12 aile_g    13 pointe_g_x 14 jambe_g
  // 15 queue0a    16 queue0b   17 queue0c
  static final String[] NOMS = {
      "corps", "cou", "tete", "bec_x", "crete0_x", "crete1_x", "crete2_x",
      "oeil_d_x", "aile_d", "pointe_d_x", "jambe_d",
      "oeil_g_x", "aile_g", "pointe_g_x", "jambe_g",
      "queue0a", "queue0b", "queue0c"
  };
  /**
   * This array keeps the same order as NOMS. pointe_d_x and pointe_g_x hang from their wings, and
   * the eyes, beak and crest feathers hang from tete. Each parent comes before its child.
   */
  static final String[] PARENTS = {
      "", "corps", "cou", "tete", "tete", "tete", "tete",
      "tete", "corps", "aile_d", "corps",
      "tete", "corps", "aile_g", "corps",
      "corps", "corps", "corps"
  };

  /** {pivotX,pivotY,pivotZ, rotX,rotY,rotZ}. */
  static final float[][] POSES = {
      {  0,  10,  0,    0, 0, 0 },  // corps
      {  0,  -3, -5,   0.25f, 0, 0 },// cou (long, incliné)
      {  0, -12,  0,  -0.25f, 0, 0 },// tete (au-dessus du cou)
      {  0,  -1, -3,    0, 0, 0 },  // bec_x
      {  0,  -3, -1,   -0.6f, 0, 0 },// crete0_x
      {  0,  -3,  0.4f,-0.3f, 0, 0 },// crete1_x
      {  0,  -3,  1.8f, 0, 0, 0 },  // crete2_x
      {  2, -1.5f, -1.5f, 0, 0, 0 },// oeil_d_x
      {  4, -4, -4, 0,0,0 },  // aile_d
      {  0,  7,  0,    0, 0, 0 },  // pointe_d_x
      {  2.5f, 2, 0,   0, 0, 0 },  // jambe_d
      { -2, -1.5f, -1.5f, 0, 0, 0 },// oeil_g_x
      { -4, -4, -4, 0,0,0 },  // aile_g
      {  0,  7,  0,    0, 0, 0 },  // pointe_g_x
      { -2.5f, 2, 0,   0, 0, 0 },  // jambe_g
      {  0,  -4,  6,  -0.6f, 0, 0 },// queue0a (centre)
      { -2,  -4,  6,  -0.6f, -0.3f, 0 },// queue0b (gauche)
      {  2,  -4,  6,  -0.6f, 0.3f, 0 },// queue0c (droite)
  };

  /**
   * There is one row per NOMS index, so rows without a label still belong to a part. The row after
   * crete2_x is oeil_d_x, and each aile label covers the wing and its pointe. The leg boxes stack:
   * thigh at y 0 to 5, shank at 5 to 14, and foot at 13 to 14, reaching z -3. The three tail
   * feathers share one box shape and fan out through rotY -0.3, 0 and 0.3.
   */
  static final float[][][] BOITES = {
      // corps : thorax + coffre
      {  {  0, 0,-4, -5,-6, 8,8,12,  0 },
         {   20, 20,-3.5f, 2,-5, 7,2,9, 0} },
      // cou : long cou
      {  {  84, 0,-1.5f, -12,-1.5f, 3,12,3, 0 } },
      // tete
      {  {  22, 32,-2, -3,-3, 4,4,5, 0 } },
      // bec_x
      {  {  88, 32,-1, -0.5f,-3, 2,2,3, 0 } },
      // crete0_x, crete1_x, crete2_x : plumes dressées au-dessus de la tête
      {  {  98, 32,-0.5f, -4,0, 1,4,1, 0 } },
      {  { 102, 32,-0.5f, -4,0, 1,4,1, 0 } },
      {  { 106, 32,-0.5f, -4,0, 1,4,1, 0 } },
      {  { 110, 32,-0.5f,-0.5f,-0.5f, 1,1,1, 0 } },
      // aile_d
      {  {  40, 0,  0, 0,0, 1,7,10, 0 } },
      {  {  96, 0,  0, 0,1, 1,3,9,  0 } },
      // jambe_d : cuisse + tige + pied
      {  {  40,32,-1.5f,0,-1.5f, 3,5,3, 0 }, {  52,20,-0.75f, 5,-0.75f, 2,9,2, 0 }, { 64,32,-1, 13,-3, 2,1,4, 0 } },
      {  { 114, 32,-0.5f,-0.5f,-0.5f, 1,1,1, 0 } },
      // aile_g
      {  {  62, 0,-1.0f, 0,0, 1,7,10, 0 } },
      {  {   0, 20,-1.0f, 0,1, 1,3,9,  0 } },
      // jambe_g
      {  {  52,32,-1.5f,0,-1.5f, 3,5,3, 0 }, {  60,20,-0.75f, 5,-0.75f, 2,9,2, 0 }, { 76,32,-1, 13,-3, 2,1,4, 0 } },
      // queue0a, queue0b, queue0c : plumes de queue
      {  {  68, 20,-1.5f, -0.5f,0, 3,1,8, 0 } },
      {  {  90, 20,-1.5f, -0.5f,0, 3,1,8, 0 } },
      {  {   0, 32,-1.5f, -0.5f,0, 3,1,8, 0 } },
  };
}
