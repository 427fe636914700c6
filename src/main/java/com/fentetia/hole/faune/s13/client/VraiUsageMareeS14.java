package com.fentetia.hole.faune.s13.client;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.FoudreS13;
import com.fentetia.hole.strate14.CheminsMaree14;
import com.fentetia.hole.strate14.Fulgurite14;
import com.fentetia.hole.strate14.Maree14;
import com.fentetia.hole.strate14.ReseauMaree14;
import com.fentetia.hole.strate14.TerrainStrate14;
import com.fentetia.hole.strate14.Trou13;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;

/** Série T300 « vrai » de la strate 14 : les vues des lieux choisis autour du pied, à basse puis
 *  à haute mer (vision nocturne dans les galeries noyées), et le pilotage au clavier de deux
 *  traversées (gue et siphon) relues dans le fichier de chemins de {@code CheminsMaree14}.
 *  Déclenchée par {@code t300_vrai_vues} ou {@code t300_vrai_pilotes}. */
final class VraiUsageMareeS14 {

  private VraiUsageMareeS14() {}

  static final String PREFIXE = "t300_vrai_";
  /** Terrain et niveau pris au démarrage de la série. */
  static TerrainStrate14 terrain;
  static net.minecraft.server.level.ServerLevel niveau;
  static double[] pied;
  /** Les cibles du compte rendu, choisies autour du pied. */
  static TerrainStrate14.Zone bancs, salleL, salleN, haut, boyaux;
  static TerrainStrate14.Galerie gue, siphon, cuvette, retouche;
  static List<int[]> cheminGue, cheminSiphon;
  /** Les zones voisines du pied, pour les helpers de position. */
  static List<TerrainStrate14.Zone> autour;

  static TerrainStrate14.Zone proche(int type, int ecl) {
    TerrainStrate14.Zone meilleure = null;
    for (TerrainStrate14.Zone z : autour) {
      // ecl < 0 ignores the lit flag; 1 and 0 require a lit or dark zone. Returns null when no
      // zone of that type is in autour.
      if (z.type != type || (ecl >= 0 && (z.eclairee ? 1 : 0) != ecl)) continue;
      if (meilleure == null
          || Math.hypot(z.cx - pied[0], z.cz - pied[2])
              < Math.hypot(meilleure.cx - pied[0], meilleure.cz - pied[2])) {
        meilleure = z;
      }
    }
    return meilleure;
  }

  /** Distance au pied d'une galerie, prise au milieu de son creux. */
  static double dist(TerrainStrate14.Galerie g) {
    double[] m = positionAt(g, (g.creux0 + g.creux1) / 2.0);
    // m[1] is z here, not a height, because of positionAt's layout; pied itself is (x, y, z).
    return Math.hypot(m[0] - pied[0], m[1] - pied[2]);
  }

  /** Point d'une galerie à une abscisse donnée : [x, z, h, ht, dx, dz], la direction étant celle
   *  du tronçon, unitaire. */
  static double[] positionAt(TerrainStrate14.Galerie g, double s) {
    // Returns [x, z, h, ht, dx, dz], so z sits at index 1 and the height at index 2. s is clamped
    // to the total length first, so out-of-range abscissas give an end point and never throw. The
    // loop stops at the first segment whose end reaches s. With abscissas {0, 10, 30} and s = 20,
    // i = 2 and f = (20 - 10) / 20 = 0.5. The 1e-9 floors keep zero-length segments from dividing
    // by zero.
    double[] abs = g.abscisses();
    s = Mth.clamp(s, 0, abs[abs.length - 1]);
    int i = 1;
    while (i < abs.length - 1 && abs[i] < s) i++;
    double f = Mth.clamp((s - abs[i - 1]) / Math.max(1e-9, abs[i] - abs[i - 1]), 0, 1);
    double dx = g.x[i] - g.x[i - 1], dz = g.z[i] - g.z[i - 1],
        len = Math.max(1e-9, Math.hypot(dx, dz));
    return new double[] {
      g.x[i - 1] + dx * f, g.z[i - 1] + dz * f,
      g.h[i - 1] + (g.h[i] - g.h[i - 1]) * f, g.ht[i - 1] + (g.ht[i] - g.ht[i - 1]) * f,
      dx / len, dz / len
    };
  }

  static double longueur(TerrainStrate14.Galerie g) {
    double[] abs = g.abscisses();
    return abs[abs.length - 1];
  }

  /** Choisit les cibles du compte rendu autour du pied. */
  static void choisir() {
    // The box is 700 blocks around the foot; links are then kept only for zones within 600.
    autour =
        terrain.zonesDans(
            pied[0] - 700.0, pied[2] - 700.0,
            pied[0] + 700.0, pied[2] + 700.0);
    bancs = proche(0, -1);
    salleL = proche(1, 1);
    salleN = proche(1, 0);
    haut = proche(2, -1);
    boyaux = proche(3, -1);
    // les liens des zones proches, plus les galeries t300 des tuiles voisines, même sans zone
    List<TerrainStrate14.Galerie> localises = new ArrayList<>();
    for (TerrainStrate14.Zone z : autour) {
      if (Math.hypot(z.cx - pied[0], z.cz - pied[2]) < 600) localises.addAll(z.liens);
    }
    List<TerrainStrate14.Galerie> proches = new ArrayList<>();
    final int tj = 160;
    // Tiles are 160 blocks wide and cover pied ±500. floorDiv keeps negative coordinates in the
    // right tile: floorDiv(-100, 160) = -1, not 0. For pied x = 1000 this spans tiles 3 to 9, so 7
    // × 7 = 49 tiles in all.
    for (int tx = Math.floorDiv((int) pied[0] - 500, tj);
        tx <= Math.floorDiv((int) pied[0] + 500, tj);
        tx++) {
      for (int tz = Math.floorDiv((int) pied[2] - 500, tj);
          tz <= Math.floorDiv((int) pied[2] + 500, tj);
          tz++) {
        for (TerrainStrate14.Galerie g : terrain.galeries(tx, tz)) {
          if (g.t300) proches.add(g);
        }
      }
    }
    // A galerie can appear both as a zone link and from a tile. The duplicate does not change the
    // nearest-match picks.
    localises.addAll(proches);
    siphon = null;
    cuvette = null;
    for (TerrainStrate14.Galerie g : localises) {
      if (g.profil == 3 && (siphon == null || dist(g) < dist(siphon))) {
        siphon = g;
      }
      if (g.profil == 2 && (cuvette == null || dist(g) < dist(cuvette))) {
        cuvette = g;
      }
    }
    retouche = null;
    // retouche comes only from the t300 tiles and must differ (by identity) from the chosen siphon
    // and cuvette. It stays null when nothing else is near.
    for (TerrainStrate14.Galerie g : proches) {
      if (g != siphon
          && g != cuvette
          && (retouche == null || dist(g) < dist(retouche))) retouche = g;
    }
    gue = null;
    // Takes the nearer of the two rooms; on an exact tie the dark room wins.
    TerrainStrate14.Zone sz =
        salleL == null
            ? salleN
            : salleN == null
                ? salleL
                : Math.hypot(salleL.cx - pied[0], salleL.cz - pied[2])
                        < Math.hypot(salleN.cx - pied[0], salleN.cz - pied[2])
                    ? salleL
                    : salleN;
    if (sz != null) {
      for (TerrainStrate14.Galerie g : sz.liens) {
        // The loop keeps overwriting, so gue is the last profile-1 link of that room, not the
        // nearest one.
        if (g.profil == 1) gue = g;
      }
    }
    // noté en différé, versé au journal par vider()
    noter(
        String.format(
            Locale.ROOT,
            "[vrai] t300 choix : pied %.0f %.0f ; bancs %s ; salle eclairee %s ; salle noire %s ;"
                + " haut-estran %s ; boyaux %s ; gue %s (%.0f blocs) ; siphon %s ; cuvette %s ;"
                + " tunnel retouche %s",
            pied[0], pied[2], decrireZone(bancs), decrireZone(salleL), decrireZone(salleN),
            decrireZone(haut), decrireZone(boyaux), decrireGalerie(gue),
            gue == null ? 0.0 : longueur(gue), decrireGalerie(siphon), decrireGalerie(cuvette),
            decrireGalerie(retouche)));
  }

  /** Notes en attente, versées au journal par {@link #vider()}. */
  static final ConcurrentLinkedQueue<String> NOTES = new ConcurrentLinkedQueue<>();

  static void noter(String s) {
    // Notes are queued here and written to the log only when vider() drains the queue.
    NOTES.add(s);
  }

  static void vider() {
    String s;
    while ((s = NOTES.poll()) != null) CaptureS13.journal(s);
  }

  static String decrireZone(TerrainStrate14.Zone z) {
    return z == null
        ? "-"
        : String.format(
            Locale.ROOT, "(%.0f, %.0f) a %.0f", z.cx, z.cz, Math.hypot(z.cx - pied[0], z.cz - pied[2]));
  }

  static String decrireGalerie(TerrainStrate14.Galerie g) {
    if (g == null) return "-";
    // creux0 < 0 marks a galerie with no hollow; its midpoint by length is used instead.
    double s = g.creux0 < 0 ? longueur(g) / 2.0 : (g.creux0 + g.creux1) / 2.0;
    double[] p = positionAt(g, s);
    return String.format(
        Locale.ROOT, "(%.0f, %.0f) profil %d%s", p[0], p[1], g.profil,
        g.t300 && g.genre == 0 ? "" : "");
  }

  /** Un placement peut tomber dans le roc : on cherche l'air le plus proche dessous puis dessus,
   *  dans la colonne, jusqu'à 8 blocs. */
  static net.minecraft.world.phys.Vec3 libre(net.minecraft.world.phys.Vec3 p) {
    if (p == null) return null;
    int x = Mth.floor(p.x), z = Mth.floor(p.z), y0 = Mth.floor(p.y);
    TerrainStrate14.Col col = terrain.col(x, z);
    // At each distance the cell below is tried before the one above, so air below wins ties. d = 0
    // tests the same cell twice. After 8 misses the point is returned unchanged. The y returned is
    // the cell centre.
    for (int d = 0; d < 8; d++) {
      if (terrain.vide(col, x, y0 - d, z)) {
        return new net.minecraft.world.phys.Vec3(p.x, y0 - d + 0.5, p.z);
      }
      if (terrain.vide(col, x, y0 + d, z)) {
        return new net.minecraft.world.phys.Vec3(p.x, y0 + d + 0.5, p.z);
      }
    }
    return p;
  }

  /** Un point à l'intérieur d'une zone : angle relatif et distance relative aux rayons, hauteur. */
  static net.minecraft.world.phys.Vec3 pointZone(
      TerrainStrate14.Zone z, double angRel, double rel, double y) {
    // rel = 1 lands on the ellipse edge, then the offset is turned by z.ang. With rx = 20, rz =
    // 10, angRel = 0, rel = 0.5 and ang = 0 the point is (cx + 10, y, cz).
    double lx = Math.cos(angRel) * z.rx * rel, lz = Math.sin(angRel) * z.rz * rel;
    double cosA = Math.cos(z.ang), sinA = Math.sin(z.ang);
    return new net.minecraft.world.phys.Vec3(
        z.cx + lx * cosA - lz * sinA, y, z.cz + lx * sinA + lz * cosA);
  }

  /** Le point d'une galerie à une abscisse, décalé en hauteur de {@code au}. */
  static net.minecraft.world.phys.Vec3 pointGalerie(TerrainStrate14.Galerie g, double s, double au) {
    double[] p = positionAt(g, s);
    // Swaps the array order back into (x, height, z) for the Vec3, since positionAt puts z at
    // index 1.
    return new net.minecraft.world.phys.Vec3(p[0], p[2] + au, p[1]);
  }

  /** Hauteur du sol de la colonne. */
  static int sol(double x, double z) {
    return terrain.col(Mth.floor(x), Mth.floor(z)).sol;
  }

  /** Pose le joueur en spectateur à l'oeil, laisse charger, pose la caméra côté client vers la
   *  cible, prend la vue puis rend la caméra au joueur. */
  static void camera(String nom, java.util.function.Supplier<net.minecraft.world.phys.Vec3> oeil,
      java.util.function.Supplier<net.minecraft.world.phys.Vec3> vise, int charge) {
    VraiUsage.e(1, s -> {
      var o = oeil.get();
      if (o == null || terrain == null) return;
      var j = VraiUsage.J(s);
      j.setGameMode(net.minecraft.world.level.GameType.SPECTATOR);
      // teleportTo places the feet, so 1.62 (standing eye height) is taken off to put the eye at
      // o.
      j.teleportTo(niveau, o.x, o.y - 1.62, o.z, j.getYRot(), j.getXRot());
    });
    // Each step is synced before the next so the client camera is set only after the player has
    // moved, and the view is taken only after it has been set. The charge ticks in between let the
    // area load.
    VraiUsage.sync();
    VraiUsage.e(charge, s -> {});
    VraiUsage.sync();
    VraiUsage.e(1, s -> {
      var o = oeil.get();
      var at = vise.get();
      if (o == null || at == null) return;
      VraiUsage.CLIENT.add(() -> VraiUsageCarnetsS13.poserCam(o, at));
    });
    VraiUsage.sync();
    CaptureS13.etape(PREFIXE + nom, 8, null);
    // The camera entity must be given back to the player, or later views and pilots would stay on
    // the posed camera.
    VraiUsage.e(1, s -> VraiUsage.CLIENT.add(() ->
        net.minecraft.client.Minecraft.getInstance().setCameraEntity(
            net.minecraft.client.Minecraft.getInstance().player)));
    VraiUsage.sync();
  }

  /** Vision nocturne pour montrer l'intérieur des galeries noyées. */
  static void visionNocturne(boolean oui) {
    VraiUsage.e(1, s -> {
      var j = VraiUsage.J(s);
      // The effect is removed before it is added, so each call restarts the 24000 ticks; false,
      // false hides it as ambient and without particles.
      j.removeEffect(net.minecraft.world.effect.MobEffects.NIGHT_VISION);
      if (oui) {
        j.addEffect(new net.minecraft.world.effect.MobEffectInstance(
            net.minecraft.world.effect.MobEffects.NIGHT_VISION, 24000, 0, false, false));
      }
    });
    VraiUsage.sync();
  }

  /** Pose la marée (en phase, 0 basse — 0,5 haute) puis laisse 120 tics à l'eau. */
  static void maree(double phase, String lib) {
    VraiUsage.e(1, s -> {
      Maree14.fixerPhase(s, phase);
      CaptureS13.journal(String.format(Locale.ROOT,
          "[vrai] t300 maree %s : phase %.2f, eau a y %.2f", lib, phase, Maree14.hauteur(phase)));
    });
    VraiUsage.sync();
    // 120 ticks let the water settle at the new level before any view.
    VraiUsage.e(120, s -> {});
    VraiUsage.sync();
  }

  /** Angle, vu du centre de la zone, du bout de son premier lien de profil 4 ; 0 sans tel lien. */
  static double aPasse(TerrainStrate14.Zone z) {
    for (TerrainStrate14.Galerie g : z.liens) {
      if (g.profil == 4) {
        return Math.atan2(
            g.z[g.z.length - 1] - z.cz, g.x[g.x.length - 1] - z.cx);
      }
    }
    return 0;
  }

  /** Le premier lien d'un profil (et d'un genre si >= 0) d'une zone. */
  static TerrainStrate14.Galerie lien(TerrainStrate14.Zone z, int profil, int genre) {
    if (z == null) return null;
    for (TerrainStrate14.Galerie g : z.liens) {
      if (g.profil == profil && (genre < 0 || g.genre == genre)) return g;
    }
    return null;
  }

  /** Un repli silencieux : sans terrain, ou si le calcul du point échoue, la vue est ignorée. */
  static java.util.function.Supplier<net.minecraft.world.phys.Vec3> protege(
      java.util.function.Supplier<net.minecraft.world.phys.Vec3> f) {
    // A null point makes camera skip that view. Catching RuntimeException lets the view lambdas
    // read bancs, haut, gue or the creux without null checks: a missing target only drops its
    // views.
    return () -> {
      try {
        return terrain == null ? null : f.get();
      } catch (RuntimeException e) {
        return null;
      }
    };
  }

  static void vue(String nom, java.util.function.Supplier<net.minecraft.world.phys.Vec3> oeil,
      java.util.function.Supplier<net.minecraft.world.phys.Vec3> vise, int charge) {
    camera(nom, protege(oeil), protege(vise), charge);
  }

  /** Les trois creux aquatiques, dans l'ordre des suffixes de vues. */
  static TerrainStrate14.Galerie[] creux() {
    return new TerrainStrate14.Galerie[] {siphon, cuvette, retouche};
  }

  /** Les vues des lieux ; {@code fait} ajoute les vues nocturnes de la salle éclairée. */
  static void vues(String quand, boolean fait) {
    // les bancs
    vue("bancs_vue_haute_" + quand, () -> {
      double a = aPasse(bancs) + Math.PI / 2;
      return libre(new net.minecraft.world.phys.Vec3(
          bancs.cx + Math.cos(a) * bancs.rx * 1.02, 272.5, bancs.cz + Math.sin(a) * bancs.rx * 1.02));
    }, () -> new net.minecraft.world.phys.Vec3(bancs.cx, 254.0, bancs.cz), 80);
    vue("bancs_chaussee_" + quand, () -> {
      var p = lien(bancs, 4, -1);
      double[] a = positionAt(p,
          Math.min(longueur(p) - 2, Math.max(bancs.rx, bancs.rz) * 0.9));
      return libre(new net.minecraft.world.phys.Vec3(a[0], a[2] + 2.4, a[1]));
    }, () -> new net.minecraft.world.phys.Vec3(bancs.cx, 255.0, bancs.cz), 30);
    vue("bancs_rasant_" + quand, () -> {
      double a = aPasse(bancs) + 2.2;
      return libre(new net.minecraft.world.phys.Vec3(
          bancs.cx + Math.cos(a) * bancs.rz * 0.7, 257.2, bancs.cz + Math.sin(a) * bancs.rz * 0.7));
    }, () -> new net.minecraft.world.phys.Vec3(bancs.cx, 255.0, bancs.cz), 20);
    // le haut-estran et sa rampe
    vue("haut_plateau_" + quand, () -> libre(new net.minecraft.world.phys.Vec3(
        haut.cx, sol(haut.cx, haut.cz) + 2.8, haut.cz)), () -> {
      var p = lien(haut, 6, 1);
      return p == null
          ? new net.minecraft.world.phys.Vec3(haut.cx + 20.0, 268.0, haut.cz)
          : new net.minecraft.world.phys.Vec3(p.x[0], p.h[0] + 1.0, p.z[0]);
    }, 80);
    vue("haut_rampe_dessous_" + quand, () -> {
      var r = lien(haut, 6, 2);
      double[] p = positionAt(r, longueur(r));
      return libre(new net.minecraft.world.phys.Vec3(p[0] + p[4] * 12, 260.5, p[1] + p[5] * 12));
    }, () -> {
      var r = lien(haut, 6, 2);
      return pointGalerie(r, longueur(r) * 0.45, 0.5);
    }, 30);
    vue("haut_rampe_cote_" + quand, () -> {
      var r = lien(haut, 6, 2);
      double[] p = positionAt(r, longueur(r) * 0.5);
      return libre(new net.minecraft.world.phys.Vec3(
          p[0] - p[5] * 14, p[2] + 3.0, p[1] + p[4] * 14));
    }, () -> {
      var r = lien(haut, 6, 2);
      return pointGalerie(r, longueur(r) * 0.5, 0);
    }, 20);
    vue("haut_bouche_" + quand, () -> pointGalerie(lien(haut, 6, 2), 2,
        1.7), () -> {
      var r = lien(haut, 6, 2);
      double[] p = positionAt(r, longueur(r));
      return new net.minecraft.world.phys.Vec3(p[0] + p[4] * 25, 254.0, p[1] + p[5] * 25);
    }, 20);
    // les salles, éclairée puis noire
    for (int e = 0; e < 2; e++) {
      final boolean ecl = e == 0;
      final java.util.function.Supplier<TerrainStrate14.Zone> z = () -> ecl ? salleL : salleN;
      String nom = ecl ? "salle_eclairee_" : "salle_noire_";
      vue(nom + "interieur_" + quand,
          () -> libre(pointZone(z.get(), 0.3, 0.7, 259.0)),
          () -> new net.minecraft.world.phys.Vec3(z.get().cx, 252.0, z.get().cz), 80);
      vue(nom + "embouchure_" + quand, () -> {
        TerrainStrate14.Zone Z = z.get();
        var g = lien(Z, 1, -1);
        return g == null
            ? libre(pointZone(Z, 3.4, 0.7, 258.0))
            : libre(new net.minecraft.world.phys.Vec3(g.x[0], g.h[0] + 1.8, g.z[0]));
      }, () -> new net.minecraft.world.phys.Vec3(z.get().cx, 253.5, z.get().cz), 20);
      vue(nom + "rasant_" + quand, () -> libre(pointZone(z.get(), 4.0, 0.55, 254.6)),
          () -> pointZone(z.get(), 0.8, 0.5, 253.0), 20);
      // The dark room always gets its night-vision views. The lit room gets them only when fait is
      // true, which serie passes only at low tide.
      if (!ecl || fait) {
        visionNocturne(true);
        vue(nom + "interieur_nv_" + quand,
            () -> libre(pointZone(z.get(), 0.3, 0.7, 259.0)),
            () -> new net.minecraft.world.phys.Vec3(z.get().cx, 252.0, z.get().cz), 10);
        vue(nom + "voute_nv_" + quand,
            () -> libre(pointZone(z.get(), 2.0, 0.2, 254.5)),
            () -> pointZone(z.get(), 4.5, 0.8, 260.0), 10);
        visionNocturne(false);
      }
    }
    // le gue, en vision nocturne
    visionNocturne(true);
    vue("gue_tunnel_nv_" + quand, () -> pointGalerie(gue, longueur(gue) * 0.55, 1.7),
        () -> pointGalerie(gue, longueur(gue) * 0.55 - 9, 1.2), 60);
    vue("gue_embouchure_nv_" + quand, () -> {
      double[] p = positionAt(gue, longueur(gue));
      return libre(new net.minecraft.world.phys.Vec3(
          p[0] + p[4] * 5, p[2] + 2.0, p[1] + p[5] * 5));
    }, () -> pointGalerie(gue, longueur(gue) - 10, 1.0), 20);
    // les creux aquatiques — entrée, fond, sortie, plongée —, puis les boyaux
    String[] noms = {"siphon_", "cuvette_", "tunnel_retouche_"};
    for (int k = 0; k < 3; k++) {
      final int i = k;
      String nom = noms[i];
      // creux() is read inside the lambdas, so each view uses the current siphon, cuvette and
      // retouche. i is a final copy of k for the capture.
      vue(nom + "entree_nv_" + quand, () -> pointGalerie(creux()[i], creux()[i].creux0 - 4.0, 1.7),
          () -> pointGalerie(creux()[i], creux()[i].creux0 + 5.0 + 1.5, 0.5), 60);
      vue(nom + "fond_nv_" + quand,
          () -> pointGalerie(creux()[i], creux()[i].creux0 + 5.0 + 0.5, creux()[i].profil == 3 ? 1.5 : 2.4),
          () -> pointGalerie(creux()[i], creux()[i].creux1 + 3.0, 1.6), 20);
      vue(nom + "sortie_nv_" + quand, () -> pointGalerie(creux()[i], creux()[i].creux1 + 4.0, 1.7),
          () -> pointGalerie(creux()[i], creux()[i].creux1 - 5.0 - 1.5, 0.5), 20);
      vue(nom + "plongee_nv_" + quand, () -> pointGalerie(creux()[i], creux()[i].creux0 + 1.0, 2.6),
          () -> pointGalerie(creux()[i], (creux()[i].creux0 + creux()[i].creux1) / 2.0, -0.5), 10);
    }
    vue("boyaux_chambre_nv_" + quand, () -> {
      double[] b = boyaux.noeuds.get(0);
      return new net.minecraft.world.phys.Vec3(b[0], 257, b[1]);
    }, () -> {
      double[] b = boyaux.noeuds.get(1);
      return new net.minecraft.world.phys.Vec3(b[0], 255.5, b[1]);
    }, 60);
    vue("boyaux_tunnel_nv_" + quand, () -> {
      double[] b0 = boyaux.noeuds.get(1), b1 = boyaux.noeuds.get(0);
      return libre(new net.minecraft.world.phys.Vec3(b0[0] + (b1[0] - b0[0]) * 0.18, 256.6,
          b0[1] + (b1[1] - b0[1]) * 0.18));
    }, () -> {
      double[] b = boyaux.noeuds.get(1);
      return new net.minecraft.world.phys.Vec3(b[0], 255.5, b[1]);
    }, 20);
    visionNocturne(false);
    // l'embouchure du gue, sans vision nocturne
    vue("gue_embouchure_" + quand, () -> {
      double[] p = positionAt(gue, longueur(gue));
      return libre(new net.minecraft.world.phys.Vec3(
          p[0] + p[4] * 7, p[2] + 2.4, p[1] + p[5] * 7));
    }, () -> pointGalerie(gue, longueur(gue) - 8, 1.0), 20);
  }

  /* ---------- pilotage au clavier : deux traversées relues de CheminsMaree14 ----- */

  /** La première case « debout » proche de (x, z), au-dessus de {@code sol} et sous y 262. */
  static int[] debout(ReseauMaree14 r, double x, double z, double sol, int alt0) {
    int ox = Mth.floor(x), oz = Mth.floor(z);
    // Each R scans the full square again, inner cells included. Within a column the highest
    // standing cell is found first. Only cells strictly between sol and 262 count. Returns null
    // past a 7 × 7 square.
    for (int R = 0; R < 4; R++) {
      for (int dx = -R; dx <= R; dx++) {
        for (int dz = -R; dz <= R; dz++) {
          for (int y = 290; y > alt0; y--) {
            if (r.debout(ox + dx, y, oz + dz) && y > sol && y < 262) {
              return new int[] {ox + dx, y, oz + dz};
            }
          }
        }
      }
    }
    return null;
  }

  /** La zone d'une galerie parmi les zones voisines. */
  static TerrainStrate14.Zone zoneDe(TerrainStrate14.Galerie g) {
    for (TerrainStrate14.Zone z : autour) {
      if (z.liens.contains(g)) return z;
    }
    return null;
  }

  /** Remet le joueur dans un état de pilotage réutilisable d'une étape à l'autre. */
  static void preparer(ServerPlayer j) {
    // Every traversal starts from the same state: empty inventory, no effects, survival without
    // flight, full health, air and food, no fall distance. onUpdateAbilities sends the changed
    // abilities to the client.
    j.getInventory().clearContent();
    j.removeAllEffects();
    j.setGameMode(GameType.SURVIVAL);
    j.getAbilities().invulnerable = false;
    j.getAbilities().flying = false;
    j.getAbilities().mayfly = false;
    j.onUpdateAbilities();
    j.setHealth(j.getMaxHealth());
    j.setAirSupply(j.getMaxAirSupply());
    j.getFoodData().setFoodLevel(20);
    j.getFoodData().setSaturation(5.0F);
    j.resetFallDistance();
  }

  /** Un pilotage de bout en bout : joueur remis à zéro au départ du chemin, pilotage au clavier
   *  côté client ({@code PiloteMaree}), six prises en route en alternant les caméras, puis la
   *  vérification côté serveur. */
  static void piloter(String nom, java.util.function.Supplier<List<int[]>> chemin, String verif) {
    VraiUsage.e(1, s -> {
      List<int[]> ch = chemin.get();
      // Paths under 3 cells are skipped here and reported as failed in the launch step below.
      if (ch == null || ch.size() < 3) return;
      ServerPlayer j = VraiUsage.J(s);
      VraiUsage.N = niveau;
      preparer(j);
      // The player is aimed at the fifth cell, or the last one on a shorter path.
      int[] d = ch.get(0), m = ch.get(Math.min(ch.size() - 1, 4));
      VraiUsage.viser(j, new net.minecraft.world.phys.Vec3(d[0] + 0.5, d[1], d[2] + 0.5),
          new net.minecraft.world.phys.Vec3(m[0] + 0.5, m[1] + 1.2, m[2] + 0.5));
      j.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 12000, 0, false, false));
    });
    VraiUsage.sync();
    // état du pilote remis à zéro
    VraiUsage.e(80, s -> { PiloteMaree.actif = false; PiloteMaree.fini = false; PiloteMaree.reussi = false;
      PiloteMaree.route = new java.util.ArrayList<>(); PiloteMaree.idx = 0; });
    VraiUsage.sync();
    CaptureS13.etape(PREFIXE + "pilote_" + nom + "_depart", 4, null);

    VraiUsage.e(1, s -> {
      List<int[]> ch = chemin.get();
      if (ch == null || ch.size() < 3) {
        // Marking the pilot finished without a path lets every barrier below pass at once.
        PiloteMaree.fini = true;
        PiloteMaree.reussi = false;
        PiloteMaree.bilan = nom + " : pas de chemin";
        return;
      }
      VraiUsage.CLIENT.add(() -> PiloteMaree.lancer(nom, ch));
    });
    VraiUsage.sync();
    // une prise à chaque jalon de progression, en première personne et vue de derrière tour à tour
    double[] jalons = {0.20, 0.35, 0.50, 0.60, 0.70, 0.85};
    CameraType[] angles = {CameraType.FIRST_PERSON, CameraType.THIRD_PERSON_BACK,
        CameraType.FIRST_PERSON, CameraType.THIRD_PERSON_BACK,
        CameraType.FIRST_PERSON, CameraType.THIRD_PERSON_BACK};
    for (int v = 0; v < jalons.length; v++) {
      final double jalon = jalons[v];
      // Each view waits until progress reaches its milestone, or until the pilot has finished. The
      // camera alternates between first person and behind the player.
      CaptureS13.barriere(() -> PiloteMaree.fini || PiloteMaree.progres() >= jalon);
      final var angle = angles[v];
      VraiUsage.e(1, s -> VraiUsage.CLIENT.add(
          () -> net.minecraft.client.Minecraft.getInstance().options.setCameraType(angle)));
      CaptureS13.etape(PREFIXE + "pilote_" + nom + String.format(Locale.ROOT, "_%d", v + 1), 2, null);
    }
    VraiUsage.e(1, s -> VraiUsage.CLIENT.add(
        () -> net.minecraft.client.Minecraft.getInstance().options.setCameraType(CameraType.FIRST_PERSON)));
    // Up to six more waits for the end of the traversal. Whatever is left unfinished is then
    // stopped by the client step below, so verification always gets a result.
    for (int a = 0; a < 6; a++) CaptureS13.barriere(() -> PiloteMaree.fini);
    VraiUsage.e(1, s -> VraiUsage.CLIENT.add(
        () -> {
          // un délai dépassé arrête le pilote sur l'état tel qu'il est
          if (!PiloteMaree.fini) PiloteMaree.arreter("delai de la serie depasse");
          // retour à la première personne pour la prise d'arrivée
          net.minecraft.client.Minecraft.getInstance().options.setCameraType(CameraType.FIRST_PERSON);
          net.minecraft.client.Minecraft.getInstance().setCameraEntity(
              net.minecraft.client.Minecraft.getInstance().player);
        }));

    VraiUsage.sync();
    CaptureS13.etape(PREFIXE + "pilote_" + nom + "_arrivee", 4, null);
    VraiUsage.e(1, s -> {
      var j = VraiUsage.J(s);
      // The server-side position, health and air are logged with the client summary; success is
      // decided by PiloteMaree.reussi alone.
      VraiUsage.verif(verif, PiloteMaree.reussi, String.format(Locale.ROOT,
          "%s ; serveur : %.2f %.2f %.2f, sante %.1f, air %d", PiloteMaree.bilan, j.getX(), j.getY(),
          j.getZ(), j.getHealth(), j.getAirSupply()));
      PiloteMaree.actif = false;
      j.setGameMode(GameType.SPECTATOR);
      j.removeAllEffects();
    });
    VraiUsage.sync();
  }

  /* ---------- la série ------------------------------------------------------------------ */

  /** Lance la série : terrain, pied et chemins pris au départ, puis vues à basse mer, pilotages,
   *  vues à haute mer, et enfin retour à la strate 13. */
  static void serie() {
    boolean vu = CaptureS13.retenue(PREFIXE + "vues");
    boolean pil = CaptureS13.retenue(PREFIXE + "pilotes");
    // Nothing runs unless a selection exists and it names at least one of the two series.
    if (CaptureS13.SEUL.isEmpty() || !(vu || pil)) return;
    VraiUsage.e(40, s -> {
      CaptureS13.vider();
      CaptureS13.grimpeursVider();
      FoudreS13.suspendu = true;
      Fulgurite14 f = Trou13.fulgurite();
      terrain = TerrainStrate14.actuel();
      niveau = Strates.strate14(s);
      // On failure terrain goes back to null. camera and protege then skip every view, and the
      // following steps run without effect.
      if (f == null || !f.ok || terrain == null || niveau == null) {
        CaptureS13.journal("[vrai] t300 : pas de fulgurite ou de S14, serie annulee");
        terrain = null;
        return;
      }
      VraiUsage.N = niveau;
      pied = terrain.pied();
      if (pil) {
        // des chemins absents ou d'un autre pied arrêtent le client sans téléportation
        Path fp = new File(Minecraft.getInstance().gameDirectory, "t300_chemins.txt").toPath();
        Object[] r = CheminsMaree14.lire(fp);
        double[] pd = r == null ? null : (double[]) r[0];
        // The stored foot is compared with pied rounded to the block, with 1 block of tolerance on
        // x and on z. pd[1] is compared with pied[2], the z.
        if (r == null || Math.abs(pd[0] - Math.round(pied[0])) > 1.0
            || Math.abs(pd[1] - Math.round(pied[2])) > 1.0) {
          CaptureS13.journal("[vrai] t300 : fichier de chemins "
              + (r == null ? "absent ou illisible" : "d'une autre graine (pied different)") + " ("
              + fp + "), arret immediat sans teleportation");
          terrain = null;
          // The client is stopped without teleporting when the paths are missing or belong to
          // another foot.
          VraiUsage.CLIENT.add(() -> Minecraft.getInstance().stop());
          return;
        }
        @SuppressWarnings("unchecked")
        List<int[]> g = (List<int[]>) r[1];
        @SuppressWarnings("unchecked")
        List<int[]> sp = (List<int[]>) r[2];
        // A path under 3 cells is set to null, and piloter then skips it.
        cheminGue = g.size() >= 3 ? g : null;
        cheminSiphon = sp.size() >= 3 ? sp : null;
        CaptureS13.journal(String.format(Locale.ROOT,
            "[vrai] t300 : chemins relus (gue %d cases, siphon %d cases)", g.size(), sp.size()));
      }
      if (vu) {
        long t0 = System.currentTimeMillis();
        choisir();
        vider();
        CaptureS13.journal("[vrai] t300 choix en " + (System.currentTimeMillis() - t0) + " ms");
      }
      ServerPlayer j = VraiUsage.J(s);
      j.setGameMode(GameType.SPECTATOR);
      j.removeAllEffects();
      // The player starts as a spectator 2 blocks above the foot, looking slightly down.
      j.teleportTo(niveau, pied[0], pied[1] + 2.0, pied[2], 0.0F, 20.0F);
    });
    VraiUsage.sync();
    if (vu) {
      maree(0.0, "basse");
      vues("basse", true);
    }
    if (pil) {
      maree(0.0, "basse");
      piloter("gue", () -> cheminGue,
          "t300 traversee reelle d'un gue jusqu'a une salle engloutie, a basse mer, au clavier");
      piloter("siphon", () -> cheminSiphon,
          "t300 passage reel d'un siphon a basse mer, au clavier (plongee sans air)");
    }
    if (vu) {
      maree(0.5, "haute");
      vues("haute", false);
    }
    VraiUsage.e(2, s -> {
      // The tide goes back to low water and play goes back to the strata-13 world in survival,
      // whatever the series did.
      Maree14.fixerPhase(s, 0.0);
      ServerPlayer j = VraiUsage.J(s);
      VraiUsage.N = Strates.strate13(s);
      j.setGameMode(GameType.SURVIVAL);
      CaptureS13.journal("[vrai] t300 : fini");
    });
    VraiUsage.sync();
  }
}
