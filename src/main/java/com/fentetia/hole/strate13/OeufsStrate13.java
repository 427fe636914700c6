package com.fentetia.hole.strate13;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

/**
 * Emplacements des œufs de la Strate 13 : un pied au bord d'une pointe de l'orage, à une distance
 * comprise entre {@link #LOIN_MIN} et {@link #LOIN_MAX} du point (px, pz) de l'orage, les sites
 * étant espacés d'au moins {@link #ECART}.
 */
public final class OeufsStrate13 {

  private OeufsStrate13() {}

  public static final int NOMBRE = 6;
  /** Distance minimale au point de l'orage. */
  public static final double LOIN_MIN = 64;
  /** Distance maximale au point de l'orage. */
  public static final double LOIN_MAX = 260;
  public static final double ECART = 60;
  /** Rayon autour de la pointe où l'on cherche un pied. */
  public static final double PIED = 3;

  private static volatile List<BlockPos> cache = List.of();
  private static volatile TerrainStrate13 cacheDe;

  /**
   * Both fields are read and written under the class lock, and the result is an unmodifiable copy.
   */
  public static List<BlockPos> sites(TerrainStrate13 t) {
    synchronized (OeufsStrate13.class) {
      if (cacheDe != t) {
        cache = List.copyOf(calculer(t));
        cacheDe = t;
      }
      return cache;
    }
  }

  private static List<BlockPos> calculer(TerrainStrate13 t) {
    Orage o = t.orage;
    List<BlockPos> candidats = new ArrayList<>();
    // Searches the 22-block grid cells that cover the square of radius LOIN_MAX. floorDiv rounds
    // negatives correctly. For example, px = 100 gives floorDiv(-160, 22) = -8 through
    // floorDiv(360, 22) = 16.
    int i0 = Math.floorDiv(Mth.floor(o.px - LOIN_MAX), 22);
    int i1 = Math.floorDiv(Mth.floor(o.px + LOIN_MAX), 22);
    int j0 = Math.floorDiv(Mth.floor(o.pz - LOIN_MAX), 22);
    int j1 = Math.floorDiv(Mth.floor(o.pz + LOIN_MAX), 22);
    for (int i = i0; i <= i1; i++)
      for (int j = j0; j <= j1; j++) {
        Orage.Pointe p = o.pointe(i, j);
        if (p == null) continue;
        double d = Math.hypot(p.x() - o.px, p.z() - o.pz);
        if (d < LOIN_MIN || d > LOIN_MAX) continue;
        // Each pointe gets a starting direction from 0 to 7. For example, i = 1 and j = 2 give 65
        // & 7 = 1.
        BlockPos s = pied(o, p, ((i * 31) + (j * 17)) & 7);
        if (s != null) candidats.add(s);
      }
    // mélange fixé par la graine, puis sélection gloutonne de sites assez espacés
    Collections.shuffle(candidats, new Random(t.faille.graine ^ 0x0e0f13L));
    List<BlockPos> l = new ArrayList<>();
    for (BlockPos c : candidats) {
      boolean loin = true;
      for (BlockPos q : l)
        loin &= Math.hypot(c.getX() - q.getX(), c.getZ() - q.getZ()) >= ECART;
      if (loin) l.add(c);
      if (l.size() >= NOMBRE) break;
    }
    return l;
  }

  /**
   * Le premier point du pourtour (rayon {@link #PIED}, huit directions à partir de {@code k}) dont
   * le sol est à la hauteur de la pointe, hors ravine et hors arrivée, avec de la place sous la
   * nuée et la voûte et deux blocs libres au-dessus du sol ; {@code null} sinon.
   */
  static BlockPos pied(Orage o, Orage.Pointe p, int k) {
    for (int e = 0; e < 8; e++) {
      // Eight directions, 45° apart, starting at k. For example, k = 1 starts at 45°, which gives
      // an offset of about (2.12, 2.12) before flooring.
      double a = (k + e) * Math.PI / 4.0;
      int x = Mth.floor(p.x() + Math.cos(a) * PIED), z = Mth.floor(p.z() + Math.sin(a) * PIED);
      Orage.Col c = o.col(x, z);
      if (Math.abs(c.sol - p.base()) <= 1 && c.ravine <= 0 && !c.arrivee
          && c.sol + 8 < c.nuee && c.sol + 12 < c.voute
          && o.vide(c, c.sol + 1) && o.vide(c, c.sol + 2))
        return new BlockPos(x, c.sol + 1, z);
    }
    return null;
  }
}
