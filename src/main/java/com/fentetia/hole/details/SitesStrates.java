package com.fentetia.hole.details;

import com.fentetia.hole.strate10.OeufsStrate10;
import com.fentetia.hole.strate10.Ossuaire;
import com.fentetia.hole.strate10.Strate10;
import com.fentetia.hole.strate10.TerrainStrate10;
import com.fentetia.hole.strate11.Strate11;
import com.fentetia.hole.strate11.TerrainStrate11;
import com.fentetia.hole.strate11.Yanatara;
import com.fentetia.hole.strate12.Cuves;
import com.fentetia.hole.strate12.Strate12;
import com.fentetia.hole.strate12.TerrainStrate12;
import com.fentetia.hole.strate13.Orage;
import com.fentetia.hole.strate13.Strate13;
import com.fentetia.hole.strate13.TerrainStrate13;
import com.fentetia.hole.strate14.Fulgurite14;
import com.fentetia.hole.strate3.TerrainStrate3;
import com.fentetia.hole.strate4.TerrainStrate4;
import com.fentetia.hole.strate5.TerrainStrate5;
import com.fentetia.hole.strate6.Strate6;
import com.fentetia.hole.strate6.TerrainStrate6;
import com.fentetia.hole.strate7.Strate7;
import com.fentetia.hole.strate7.TerrainStrate7;
import com.fentetia.hole.strate8.Strate8;
import com.fentetia.hole.strate8.TerrainStrate8;
import com.fentetia.hole.strate9.Strate9;
import com.fentetia.hole.strate9.TerrainStrate9;
import com.fentetia.hole.strate9.Villages9;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Un générateur de SITES par strate, branché sur le vrai terrain via
 *  {@link ScenesStrate}.
 *
 *  <p>Pour chaque genre de lieu demandé, on sonde le terrain réel de la strate
 *  et on rend la position des pieds, ou null si le candidat ne convient pas.</p> */
public final class SitesStrates {
    public static final double GARDE_FULGURITE = 28.0;

    private SitesStrates() {}

    // ── Strate 3 ─────────────────────────────────────────────────────────────
    /** Un endroit praticable et régulier, ou la berge d'un étang. */
    public static ScenesStrate.Site s3(TerrainStrate3 t) {
        // Étangs proches de l'origine (< 2000).
        List<int[]> et = t.etangs().stream()
                .filter(e -> Math.hypot(e[0], e[1]) < 2000).toList();
        return new ScenesStrate.Site() {
            @Override public int[] candidat(String lieu, Random rnd) {
                // Le lieu « etang » vise la BERGE d'un des étangs.
                if (lieu.equals("etang") && !et.isEmpty()) {
                    int[] e = et.get(rnd.nextInt(et.size()));
                    double an = rnd.nextDouble() * Math.PI * 2;
                    // The radius is 18 to 24 blocks from the pond centre.
                    double d = 18 + rnd.nextDouble() * 6;   // sur la berge, hors de l'eau
                    int x = e[0] + (int) Math.round(Math.cos(an) * d);
                    int z = e[1] + (int) Math.round(Math.sin(an) * d);
                    var k = t.colonne(x, z);
                    // Here the floor must exceed 78, one block lower than the general search below
                    // allows.
                    return (!k.eau && !k.paroi && k.sol > 78) ? new int[]{x, k.sol + 1, z} : null;
                }
                double an = rnd.nextDouble() * Math.PI * 2;
                // The radius is uniform rather than area-weighted, so points are denser toward
                // 300.
                double r = 300 + rnd.nextDouble() * 1200; // proche (≤1500)
                int x = (int) Math.round(Math.cos(an) * r);
                int z = (int) Math.round(Math.sin(an) * r);
                var k = t.colonne(x, z);
                if (!k.praticable() || k.rive || k.sol <= 79) return null;
                // Praticité réelle : une aire 9×9 régulière (≤3 de dénivelé).
                for (int[] o : new int[][]{{4, 0}, {-4, 0}, {0, 4}, {0, -4}}) {
                    var v = t.colonne(x + o[0], z + o[1]);
                    if (!v.praticable() || Math.abs(v.sol - k.sol) > 3) return null;
                }
                return new int[]{x, k.sol + 1, z};            // pieds à l'air libre
            }
            @Override public BlockState roche() { return TerrainStrate3.pierre(); }
        };
    }

    // ── Strate 4 ─────────────────────────────────────────────────────────────
    /** Une aire de sol praticable, hors du lac, sous un plafond assez haut. */
    public static ScenesStrate.Site s4(TerrainStrate4 t) {
        return new ScenesStrate.Site() {
            @Override public int[] candidat(String lieu, Random rnd) {
                double an = rnd.nextDouble() * Math.PI * 2;
                double r = 300 + rnd.nextDouble() * 1700; // proche (≤2000)
                int x = (int) Math.round(Math.cos(an) * r);
                int z = (int) Math.round(Math.sin(an) * r);
                var k = t.fond(x, z);
                // Vrai terrain : une aire 9×9 régulière (≤3 de dénivelé), hors du lac,
                // avec au moins 14 blocs sous le plafond.
                if (!k.praticable() || k.lac || k.plafond - k.sol < 14) return null;
                for (int[] o : new int[][]{{4, 0}, {-4, 0}, {0, 4}, {0, -4}}) {
                    var v = t.fond(x + o[0], z + o[1]);
                    if (!v.praticable() || v.lac || Math.abs(v.sol - k.sol) > 3) return null;
                }
                return new int[]{x, k.sol + 1, z};
            }
            @Override public BlockState roche() { return TerrainStrate4.pierre(); }
        };
    }

    // ── Strate 5 ─────────────────────────────────────────────────────────────
    /** Sol de la chambre, près de son bord, hors nappe, ruisseau et cheminée. */
    public static ScenesStrate.Site s5(TerrainStrate5 t) {
        return new ScenesStrate.Site() {
            @Override public int[] candidat(String lieu, Random rnd) {
                // Près du bord de la chambre (4 à 20 blocs en deçà).
                double an = rnd.nextDouble() * Math.PI * 2;
                // The radius lies between rayon − 20 and rayon − 4 along the chosen bearing.
                double r = t.rayon(an) - 4 - rnd.nextDouble() * 16;
                int x = t.centreX + (int) Math.round(Math.cos(an) * r);
                int z = t.centreZ + (int) Math.round(Math.sin(an) * r);
                var k = t.fond(x, z);
                // À sec, hors ruisseau et cheminée, au moins 10 blocs sous le plafond,
                // et régulier : ≤3 de dénivelé sur les 9×9.
                if (!k.praticable() || k.nappe || k.ruisseau || k.cheminee || k.plafond - k.sol < 10) return null;
                for (int[] o : new int[][]{{4, 0}, {-4, 0}, {0, 4}, {0, -4}}) {
                    var v = t.fond(x + o[0], z + o[1]);
                    if (!v.praticable() || v.nappe || Math.abs(v.sol - k.sol) > 3) return null;
                }
                return new int[]{x, k.sol + 1, z};
            }
            @Override public BlockState roche() { return TerrainStrate5.pierre(); }
        };
    }

    // ── Strate 6 ─────────────────────────────────────────────────────────────
    /** Cherche un sol praticable selon le lieu : « trou7 » autour du TROU 7,
     *  « entree » autour du trou d'entrée, sinon dans la chambre. */
    public static ScenesStrate.Site s6(TerrainStrate6 t) {
        return new ScenesStrate.Site() {
            @Override public int[] candidat(String lieu, Random rnd) {
                double an = rnd.nextDouble() * Math.PI * 2;
                int x, z;
                if (lieu.equals("trou7")) {
                    double r = 21 + rnd.nextDouble() * 25;
                    x = t.trou7X + (int) Math.round(Math.cos(an) * r);
                    z = t.trou7Z + (int) Math.round(Math.sin(an) * r);
                } else if (lieu.equals("entree")) {
                    double r = 35 + rnd.nextDouble() * 75;
                    x = t.trouX + (int) Math.round(Math.cos(an) * r);
                    z = t.trouZ + (int) Math.round(Math.sin(an) * r);
                } else {
                    // Entre 30 blocs du centre et 30 blocs du bord.
                    double r = 30 + Math.sqrt(rnd.nextDouble()) * (t.rayon(an) - 60);
                    x = t.centreX + (int) Math.round(Math.cos(an) * r);
                    z = t.centreZ + (int) Math.round(Math.sin(an) * r);
                }
                var k = t.fond(x, z);
                // Sol praticable 9×9 régulier (≤2 de dénivelé, ≤4 autour du TROU 7),
                // hors cheminée et palier, au moins 10 blocs sous le plafond.
                if (!k.praticable() || k.cheminee || k.palier || k.plafond - k.sol < 10) return null;
                // Les autres lieux restent à ≥40 du TROU 7.
                if (!lieu.equals("trou7") && Math.hypot(x - t.trou7X, z - t.trou7Z) < 40) return null;
                for (int[] o : new int[][]{{4, 0}, {-4, 0}, {0, 4}, {0, -4}}) {
                    var v = t.fond(x + o[0], z + o[1]);
                    if (!v.praticable() || v.cheminee
                            || Math.abs(v.sol - k.sol) > (lieu.equals("trou7") ? 4 : 2)) return null;
                }
                return new int[]{x, k.sol + 1, z};
            }
            @Override public BlockState roche() { return Strate6.ROCHE.get().defaultBlockState(); }
        };
    }

    // ── Strate 7 ─────────────────────────────────────────────────────────────
    /** Sol près d'un évent (« vent »), d'une coulée (« coulee ») ou dans l'anneau. */
    public static ScenesStrate.Site s7(TerrainStrate7 t) {
        return new ScenesStrate.Site() {
            @Override public int[] candidat(String lieu, Random rnd) {
                double an = rnd.nextDouble() * Math.PI * 2;
                int x, z;
                // With no vents, "vent" falls through to the ring search.
                if (lieu.equals("vent") && !t.events.isEmpty()) {
                    int[] e = t.events.get(rnd.nextInt(t.events.size()));
                    double d = 4 + rnd.nextDouble() * 3;             // à côté de l'évent
                    x = e[0] + (int) Math.round(Math.cos(an) * d);
                    z = e[1] + (int) Math.round(Math.sin(an) * d);
                } else {
                    // Anneau entre 270 et le bord moins 60.
                    double r = 270 + rnd.nextDouble() * Math.max(10, t.bord(an) - 60 - 270);
                    x = (int) Math.round(t.cx + Math.cos(an) * r);
                    z = (int) Math.round(t.cz + Math.sin(an) * r);
                }
                var k = t.fond(x, z);
                // Sol praticable régulier (≤3 de dénivelé), hors coulée, fleuve, lèvre
                // et évent, au moins 10 blocs sous le plafond, loin du centre (r8 ≥ 60).
                if (!k.praticable() || k.coulee || k.fleuve || k.levre
                        || k.event != 0 || k.plafond - k.sol < 10 || k.r8 < 60) return null;
                for (int[] o : new int[][]{{4, 0}, {-4, 0}, {0, 4}, {0, -4}}) {
                    var v = t.fond(x + o[0], z + o[1]);
                    // Only "vent" tolerates vent columns around it. The centre column must be
                    // vent-free for every lieu.
                    if (!v.praticable() || (v.event != 0 && !lieu.equals("vent"))
                            || Math.abs(v.sol - k.sol) > 3) return null;
                }
                if (lieu.equals("coulee")) {
                    // Cherche une coulée ou de la lave à 3-6 blocs autour.
                    boolean pres = false;
                    // Checks 16 bearings, 22.5° apart, each at distances 3 to 6. The inner break
                    // ends one bearing, and the loop condition ends the whole search.
                    for (int i = 0; i < 16 && !pres; i++) {
                        double b = i * Math.PI / 8;
                        for (int d = 3; d <= 6; d++) {
                            var v = t.fond(x + (int) Math.round(Math.cos(b) * d),
                                           z + (int) Math.round(Math.sin(b) * d));
                            if (v.coulee || v.lave > v.sol) { pres = true; break; }
                        }
                    }
                    // Sans coulée voisine, le site n'est gardé qu'une fois sur 6.
                    if (!pres) {
                        // This draw consumes the random stream only when no flow was found nearby.
                        return (rnd.nextInt(6) == 0) ? new int[]{x, k.sol + 1, z} : null;
                    }
                }
                return new int[]{x, k.sol + 1, z};
            }
            @Override public BlockState roche() { return Strate7.ROCHE.get().defaultBlockState(); }
        };
    }

    // ── Strate 8 ─────────────────────────────────────────────────────────────
    /** Sol d'une salle assez grande, hors salle d'entrée et hors lac. */
    public static ScenesStrate.Site s8(TerrainStrate8 t) {
        return new ScenesStrate.Site() {
            @Override public int[] candidat(String lieu, Random rnd) {
                if (t.salles.isEmpty()) return null;
                var s = t.salles.get(rnd.nextInt(t.salles.size()));
                if (s.entree || s.r < 8) return null; // pas l'accès principal, pas un couloir
                int x, z;
                double an = rnd.nextDouble() * Math.PI * 2;
                // sqrt spreads points evenly over the disk's area instead of bunching them at the
                // centre.
                double d = Math.sqrt(rnd.nextDouble()) * s.r * 0.7; // disque plein, 70 % du rayon
                if (s.lac && d < s.rl + 6) return null;             // hors du lac
                // Pas dans la direction ca (à moins de 0,6 rad).
                if (!Double.isNaN(s.ca)
                        && Math.abs(Math.atan2(Math.sin(an - s.ca), Math.cos(an - s.ca))) < 0.6) return null;
                x = (int) Math.round(s.x + Math.cos(an) * d);
                z = (int) Math.round(s.z + Math.sin(an) * d);
                // The height is the room's fy as stored; no column is probed here.
                return new int[]{x, s.fy, z};
            }
            @Override public BlockState roche() { return Strate8.GIVRINE.get().defaultBlockState(); }
        };
    }

    // ── Strate 9 ─────────────────────────────────────────────────────────────
    /** Plancher régulier, sans pic, loin des gouffres et des puits. */
    public static ScenesStrate.Site s9(TerrainStrate9 t) {
        return new ScenesStrate.Site() {
            @Override public int[] candidat(String lieu, Random rnd) {
                int x, z;
                double an = rnd.nextDouble() * Math.PI * 2;
                if (lieu.equals("village")) {
                    // Autour d'un village proche.
                    var vs = Villages9.pres(t, t.qx, t.qz, 1400);
                    if (vs.isEmpty()) return null;
                    var v = vs.get(rnd.nextInt(vs.size()));
                    double d = 56 + rnd.nextDouble() * 24;
                    x = (int) Math.round(v.x + Math.cos(an) * d);
                    z = (int) Math.round(v.z + Math.sin(an) * d);
                } else { double d = 70 + rnd.nextDouble() * 530;
                    x = (int) Math.round(t.qx + Math.cos(an) * d);
                    z = (int) Math.round(t.qz + Math.sin(an) * d); }
                var k = t.col(x, z);
                if (k.place < 60 || k.pic != 0
                        || (k.gouffre != null && k.gouffre.dist < 46) || k.puits) return null;
                // 7×7 : ≤3 de dénivelé et 3 blocs d'air au-dessus
                for (int[] o : new int[][]{{0, 0}, {3, 0}, {-3, 0}, {0, 3}, {0, -3}}) {
                    var v = t.col(x + o[0], z + o[1]);
                    if (v.pic != 0 || Math.abs(v.sol - k.sol) > 3) return null;
                    for (int dy = 1; dy <= 3; dy++)
                        if (!t.bloc(x + o[0], k.sol + dy, z + o[1]).isAir()) return null;
                }
                // Outside "village", any site within 60 of a village is dropped.
                if (!lieu.equals("village") && !Villages9.pres(t, x, z, 60).isEmpty()) return null;
                return new int[]{x, k.sol + 1, z};
            }
            @Override public BlockState roche() { return Strate9.MARBRE.get().defaultBlockState(); }
        };
    }

    // ── Strate 10 ────────────────────────────────────────────────────────────
    /** Corniche de l'ossuaire : l'arène, près d'un œuf, ou ailleurs loin des œufs. */
    public static ScenesStrate.Site s10(TerrainStrate10 t) {
        return new ScenesStrate.Site() {
            @Override public int[] candidat(String lieu, Random rnd) {
                // Egg sites are recomputed on every call.
                Ossuaire o = t.ossuaire; var oeufs = OeufsStrate10.sites(t);
                double an = rnd.nextDouble() * Math.PI * 2;
                if (lieu.equals("arene")) {
                    double r = 31 + rnd.nextDouble() * 5;
                    int x = (int) Math.floor(o.axeX(-30) + Math.cos(an) * r);
                    int z = (int) Math.floor(o.axeZ(-30) + Math.sin(an) * r);
                    // Scans from y = -20 down to -41 around the arena axis taken at y = -30. The
                    // first solid floor with three air blocks above it wins.
                    for (int y = -20; y > -42; y--)
                        if (plein(t.bloc(x, y, z)) && t.bloc(x, y + 1, z).isAir()
                                && t.bloc(x, y + 2, z).isAir() && t.bloc(x, y + 3, z).isAir())
                            return new int[]{x, y + 1, z};
                    return null;
                }
                final BlockPos p;
                if (lieu.equals("oeuf")) {
                    if (oeufs.size() < 2) return null;
                    // The index starts at 1, so the first egg in the list is never picked. With
                    // fewer than two eggs there is nothing to choose.
                    var e = oeufs.get(1 + rnd.nextInt(oeufs.size() - 1));
                    double ae = Math.atan2(e.getZ() + .5 - o.axeZ(e.getY()), e.getX() + .5 - o.axeX(e.getY()));
                    // re is floored at 8 so that the angle step below stays bounded near the axis.
                    double re = Math.max(8, Math.hypot(e.getZ() + .5 - o.axeZ(e.getY()), e.getX() + .5 - o.axeX(e.getY())));
                    // This turns an arc length of 4 to 9 blocks into an angle at radius re, on
                    // either side. For example, with re = 30 and 6 blocks, da = 0.2 rad.
                    double da = (4 + rnd.nextDouble() * 5) / re * (rnd.nextBoolean() ? 1 : -1);
                    p = OeufsStrate10.corniche(t, ae + da, e.getY() + 3);
                    // distSqr is squared, so the bounds 9 to 144 keep the ledge 3 to 12 blocks
                    // from the egg.
                    if (p == null || p.distSqr(e) < 9 || p.distSqr(e) > 144) return null;
                } else {
                    double y0 = 10 + rnd.nextDouble() * 212;
                    p = OeufsStrate10.corniche(t, an, y0);
                    if (p == null) return null;
                    // A squared distance of 100 means the site stays at least 10 blocks from every
                    // egg.
                    for (var e : oeufs) if (p.distSqr(e) < 100) return null; // loin des œufs
                }
                return new int[]{p.getX(), p.getY(), p.getZ()};
            }
            /** Premier plancher plein avec 3 cases d'air au-dessus → y des pieds, ou -1. */
            private int solAvecAir(Orage og, int x, int z, int haut, int bas, int m0) {
                BlockState[] col = og.colonne(x, z);
                int h1 = Math.min(haut, col.length - 4 + m0), b1 = Math.max(bas, m0 + 2);
                if (h1 <= b1) return -1;
                for (int h = h1; h > b1; h--)
                    if (plein(col[h - m0]) && col[h + 1 - m0].isAir()
                            && col[h + 2 - m0].isAir() && col[h + 3 - m0].isAir())
                        return h + 1;
                return -1;
            }
            private boolean plein(BlockState b) { return !b.isAir() && b.getFluidState().isEmpty(); }
            @Override public BlockState roche() { return Strate10.IVOIRE.get().defaultBlockState(); }
        };
    }

    // ── Strate 11 · Yanatara ─────────────────────────────────────────────────
    /** Sol hors du lac et de la rivière : palier, berge du lac, pied d'arbre ou ailleurs. */
    public static ScenesStrate.Site s11(TerrainStrate11 t) {
        return new ScenesStrate.Site() {
            @Override public int[] candidat(String lieu, Random rnd) {
                Yanatara y = t.yanatara; double an = rnd.nextDouble() * Math.PI * 2;
                double x, z; int haut, bas;
                switch (lieu) {
                    case "palier" -> { double r = 5 + rnd.nextDouble() * 10;
                        x = y.cx + Math.cos(an) * r; z = y.cz + Math.sin(an) * r;
                        haut = 210; bas = 198; }
                    case "arbre" -> { if (y.arbres.isEmpty()) return null;
                        double[] ar = y.arbres.get(rnd.nextInt(y.arbres.size()));
                        double r = 3 + rnd.nextDouble() * 2.5;
                        x = ar[0] + Math.cos(an) * r; z = ar[2] + Math.sin(an) * r;
                        // ar[1] is taken as the tree's base height. The scan runs from 5 blocks
                        // above it to 5 below.
                        haut = (int) ar[1] + 5; bas = (int) ar[1] - 6; }
                    case "lac" -> { x = 0; z = 0; boolean trouve = false;
                        // On s'éloigne du centre du lac jusqu'à la première colonne hors de l'eau.
                        for (double r = 65; r < 135; r++) {
                            int qx = (int) Math.floor(y.lx + Math.cos(an) * r);
                            int qz = (int) Math.floor(y.lz + Math.sin(an) * r);
                            if (y.col(qx, qz).lac) continue;   // encore dans l'eau, on avance
                            double rr = r + 2 + rnd.nextDouble() * 4;   // 2-6 bl au-delà du bord
                            x = (int) Math.floor(y.lx + Math.cos(an) * rr);
                            z = (int) Math.floor(y.lz + Math.sin(an) * rr);
                            trouve = true; break;
                        }
                        if (!trouve) return null;              // pas de site PLUTÔT qu'un site noyé
                        // The scan window is four blocks either side of the found column's floor.
                        int sl = y.col((int) x, (int) z).sol; haut = sl + 4; bas = sl - 4;
                        break; }
                    default -> { double r = 125 + rnd.nextDouble() * 180;
                        x = y.lx + Math.cos(an) * r; z = y.lz + Math.sin(an) * r;
                        int sl = y.col((int) Math.floor(x), (int) Math.floor(z)).sol;
                        haut = sl + 4; bas = sl - 4; }
                }
                int ix = (int) Math.floor(x), iz = (int) Math.floor(z);
                var c = y.col(ix, iz);
                // Jamais dans une colonne pleine, le lac ou la rivière.
                if (c.plein || c.lac || c.riv != Integer.MIN_VALUE) return null;
                // Premier sol plein avec 3 blocs d'air au-dessus, de haut en bas.
                for (int h = haut; h > bas; h--)
                    if (plein(t.bloc(ix, h, iz)) && t.bloc(ix, h + 1, iz).isAir()
                            && t.bloc(ix, h + 2, iz).isAir() && t.bloc(ix, h + 3, iz).isAir())
                        return new int[]{ix, h + 1, iz};
                return null;
            }
            private boolean plein(BlockState b) { return !b.isAir() && b.getFluidState().isEmpty(); }
            @Override public BlockState roche() { return Strate11.SOMBRE.get().defaultBlockState(); }
        };
    }


    // ── Strate 12 ────────────────────────────────────────────────────────────
    /**
     * Sites de la 12. Le sol vient des cuves ({@link Cuves#col}).
     *   levre  - sur la lèvre d'une cuve géante
     *   pilier - au pied du pilier d'une cuve géante
     *   paroi  - au pied de la paroi du bassin
     *   autre  - dans le bassin, entre 20 % et 75 % de son rayon de bord
     */
    public static ScenesStrate.Site s12(TerrainStrate12 t) {
        var cv = t.cuves;
        // Cuves géantes (genre 0).
        List<Cuves.Cuve> geantes = new ArrayList<>();
        // Giant cuves are gathered once, when the site is built.
        for (Cuves.Cuve q : cv.cuves) if (q.genre() == 0) geantes.add(q);
        return new ScenesStrate.Site() {
            @Override public int[] candidat(String lieu, Random rnd) {
                double an = rnd.nextDouble() * Math.PI * 2;
                int x, z, haut, bas;
                switch (lieu) {
                    case "levre" -> {
                        if (geantes.isEmpty()) return null;
                        Cuves.Cuve q = geantes.get(rnd.nextInt(geantes.size()));
                        // The lip lies inside the rim by 30 to 70 % of w. For example, with r = 40
                        // and w = 10, the radius falls between 33 and 37.
                        double r = q.r() - q.w() * (0.3 + 0.4 * rnd.nextDouble());
                        x = (int) Math.floor(q.x() + Math.cos(an) * r);
                        z = (int) Math.floor(q.z() + Math.sin(an) * r);
                        haut = q.y() + 3; bas = q.y() - 3;
                    }
                    case "pilier" -> {
                        if (geantes.isEmpty()) return null;
                        Cuves.Cuve q = geantes.get(rnd.nextInt(geantes.size()));
                        // A pr of zero or less means the cuve has no pillar.
                        if (q.pr() <= 0) return null;
                        double r = q.pr() + 1.5 + rnd.nextDouble() * 2.5;
                        x = (int) Math.floor(q.x() + Math.cos(an) * r);
                        z = (int) Math.floor(q.z() + Math.sin(an) * r);
                        int sl = cv.col(x, z).sol;
                        haut = sl + 6; bas = sl - 4;
                    }
                    case "paroi" -> { // première colonne au-delà de 84 % du rayon de bord
                        double rr = 0; Cuves.Col c = null;
                        for (double r = 20; r < 900; r += 4) {
                            c = cv.col((int) Math.floor(cv.ox + Math.cos(an) * r),
                                       (int) Math.floor(cv.oz + Math.sin(an) * r));
                            // The search steps 4 blocks at a time from 20 outward. rr stays 0 when
                            // no column passes 84 % of rb before 900, and the site is then
                            // dropped.
                            if (c.r > c.rb * 0.84) { rr = r; break; }
                        }
                        if (rr <= 0) return null;
                        x = (int) Math.floor(cv.ox + Math.cos(an) * rr);
                        z = (int) Math.floor(cv.oz + Math.sin(an) * rr);
                        int sl = cv.col(x, z).sol;
                        haut = sl + 6; bas = sl - 4;
                    }
                    default -> { // dans le bassin, entre 20 % et 75 % du rayon de bord
                        double r = 0; Cuves.Col c0 =
                                cv.col((int) Math.floor(cv.ox), (int) Math.floor(cv.oz));
                        // rb is read at the basin centre only, so one radius serves every
                        // direction.
                        double k = 0.2 + 0.55 * rnd.nextDouble(); r = c0.rb * k;
                        x = (int) Math.floor(cv.ox + Math.cos(an) * r);
                        z = (int) Math.floor(cv.oz + Math.sin(an) * r);
                        int sl = cv.col(x, z).sol;
                        haut = sl + 6; bas = sl - 4;
                    }
                }
                // Premier sol plein avec 3 blocs d'air au-dessus, de haut en bas.
                haut = Math.min(haut, 284);
                bas  = Math.max(bas, -64 + 2);
                if (haut <= bas) return null;
                BlockState[] col = cv.colonne(x, z);
                for (int h = haut; h > bas; h--) {
                    // The index is h + 64 because the column array starts at y = -64. haut ≤ 284
                    // bounds the highest read at index 351. bas ≥ -62, with the strict loop, keeps
                    // the lowest read at index 3.
                    if (plein(col[h - -64]) && col[h + 1 - -64].isAir()
                            && col[h + 2 - -64].isAir() && col[h + 3 - -64].isAir()) {
                        return new int[]{x, h + 1, z};
                    }
                }
                return null;
            }
            private boolean plein(BlockState b) { return !b.isAir() && b.getFluidState().isEmpty(); }
            @Override public BlockState roche() { return Strate12.ROCHE.get().defaultBlockState(); }
        };
    }


    // ── Strate 13 · L'Orage ──────────────────────────────────────────────────
    /**
     * Sites de la 13.
     *
     *   arrivee - autour du puits, sur les colonnes d'arrivée.
     *   faille  - le long de la faille.
     *   ravine  - dans une ravine, loin du bord.
     *   pointe  - au pied d'une pointe.
     *   paroi   - au pied de la paroi.
     *   autre   - sol hors ravine et hors arrivée, loin du bord.
     */
    public static ScenesStrate.Site s13(TerrainStrate13 t) {
        Orage og = t.orage;
        return new ScenesStrate.Site() {
            @Override public int[] candidat(String lieu, Random rnd) {
                double an = rnd.nextDouble() * Math.PI * 2;
                int x, z, haut, bas;
                switch (lieu) {
                    case "arrivee" -> {   // autour du puits d'arrivée
                        double r = 4 + rnd.nextDouble() * 14;
                        x = (int) Math.floor(og.px + Math.cos(an) * r);
                        z = (int) Math.floor(og.pz + Math.sin(an) * r);
                        var c = og.col(x, z); if (!c.arrivee) return null;
                        haut = c.sol + 4; bas = c.sol - 2;
                    }
                    case "faille" -> {    // le long de la faille
                        double r = 3 + rnd.nextDouble() * 10;
                        // The point lies 3 to 13 blocks from (ex, ez) along the fault's direction,
                        // then is shifted 3 blocks on a random bearing.
                        x = (int) Math.floor(og.faille.ex + og.faille.dx * r + Math.cos(an) * 3);
                        z = (int) Math.floor(og.faille.ez + og.faille.dz * r + Math.sin(an) * 3);
                        var c = og.col(x, z);
                        haut = c.sol + 4; bas = c.sol - 2;
                    }
                    case "ravine" -> {    // dans une ravine, loin du bord
                        // The cast gives var the type Orage.Col. It stays null when all 24 tries
                        // miss.
                        var c = (Orage.Col) null; x = 0; z = 0;
                        for (int essai = 0; essai < 24; essai++) {
                            double r = 40 + rnd.nextDouble() * 280;
                            double a2 = rnd.nextDouble() * Math.PI * 2;
                            int xx = (int) Math.floor(og.cx + Math.cos(a2) * r);
                            int zz = (int) Math.floor(og.cz + Math.sin(a2) * r);
                            var q = og.col(xx, zz);
                            // A column qualifies when its ravine value is above 0.45 and it lies
                            // at least 8 blocks inside rb.
                            if (q.ravine > 0.45 && q.r < q.rb - 8) { c = q; x = xx; z = zz; break; }
                        }
                        if (c == null) return null;
                        haut = c.sol + 4; bas = c.sol - 2;
                    }
                    case "pointe" -> {    // au pied d'une pointe
                        // Pointes sit on a 22-block grid. Up to 80 random cells within 20 cells of
                        // the centre's cell are asked, and the first non-null pointe is used.
                        int i0 = (int) Math.floor(og.cx / 22), j0 = (int) Math.floor(og.cz / 22);
                        Orage.Pointe p = null;
                        for (int k = 0; k < 80 && p == null; k++) {
                            int i = i0 + rnd.nextInt(41) - 20, j = j0 + rnd.nextInt(41) - 20;
                            p = og.pointe(i, j);
                        }
                        if (p == null) return null;
                        double r = 2.5 + rnd.nextDouble() * 4;
                        x = (int) Math.floor(p.x() + Math.cos(an) * r);
                        z = (int) Math.floor(p.z() + Math.sin(an) * r);
                        var c = og.col(x, z);
                        haut = c.sol + 4; bas = c.sol - 2;
                    }
                    default -> {
                        // Hors ravine, hors arrivée, à plus de 16 du bord, sol au-dessus de -6.
                        x = 0; z = 0; var c = (Orage.Col) null;
                        for (int essai = 0; essai < 24; essai++) {
                            double r = 30 + rnd.nextDouble() * 300;
                            double a2 = rnd.nextDouble() * Math.PI * 2;
                            int xx = (int) Math.floor(og.cx + Math.cos(a2) * r);
                            int zz = (int) Math.floor(og.cz + Math.sin(a2) * r);
                            var q = og.col(xx, zz);
                            if (q.ravine <= 0 && !q.arrivee && q.r < q.rb - 16 && q.sol > -6)
                                { c = q; x = xx; z = zz; break; }
                        }
                        if (c == null) return null;
                        haut = c.sol + 4; bas = c.sol - 2;
                    }
                    // In an arrow switch the default branch may sit anywhere; "paroi" is still
                    // matched by its own case.
                    case "paroi" -> {     // première colonne au-delà de 84 % du rayon de bord
                        var c = (Orage.Col) null; x = 0; z = 0;
                        for (double r = 40; r < 900; r += 6) {
                            int xx = (int) Math.floor(og.cx + Math.cos(an) * r);
                            int zz = (int) Math.floor(og.cz + Math.sin(an) * r);
                            var q = og.col(xx, zz);
                            if (q.r > q.rb * 0.84) { c = q; x = xx; z = zz; break; }
                        }
                        if (c == null) return null;
                        haut = c.sol + 4; bas = c.sol - 2;
                    }
                }
                int m0 = -64;
                // Dans le carré 9×9 autour, un sol avec air et au moins 3 voisins
                // praticables ; à défaut, le premier qui en a au moins 1.
                haut = Math.min(haut, 284);
                bas  = Math.max(bas, m0 + 2);
                if (haut <= bas) return null;
                int[] repli = null;
                // Rows (dz) are outer and columns (dx) inner, and the first qualifying column
                // wins. Results therefore lean toward the negative-z, negative-x corner of the
                // square. The fallback keeps only the first column with at least one neighbour.
                for (int dz = -4; dz <= 4; dz++) for (int dx = -4; dx <= 4; dx++) {
                    int xx = x + dx, zz = z + dz;
                    // à au moins 3 blocs des bords du chunk
                    int lx = xx & 15, lz = zz & 15;
                    if (lx < 3 || lx > 12 || lz < 3 || lz > 12) continue;
                    int ySol = solAvecAir(og, xx, zz, haut, bas, m0);
                    if (ySol < 0) continue;
                    int voisins = 0;
                    for (int vz = -1; vz <= 1; vz++) for (int vx = -1; vx <= 1; vx++) {
                        if (vx == 0 && vz == 0) continue;
                        // ySol is floor + 1, so the neighbour's floor h must lie in (ySol - 3,
                        // ySol + 2]. That is from one block below to three blocks above the
                        // centre's floor.
                        if (solAvecAir(og, xx + vx, zz + vz, ySol + 2, ySol - 3, m0) >= 0) voisins++;
                    }
                    // Both the site found here and the fallback still pass through the fulgurite
                    // guard, which may turn them into null.
                    if (voisins >= 3)
                        return SitesStrates.gardeFulgurite(og, new int[]{xx, ySol, zz});
                    if (repli == null && voisins >= 1) repli = new int[]{xx, ySol, zz};
                }
                return SitesStrates.gardeFulgurite(og, repli);   // à défaut, le repli trouvé
            }
            /** Premier plancher plein avec 3 cases d'air au-dessus → y des PIEDS, ou -1. */
            private int solAvecAir(Orage og, int x, int z, int haut, int bas, int m0) {
                BlockState[] col = og.colonne(x, z);
                // Clamping h1 to col.length - 4 + m0 keeps the index h + 3 - m0 at most col.length
                // - 1. For example, with 384 entries and m0 = -64, h1 is at most 316. b1 ≥ m0 + 2,
                // together with the strict loop bound, keeps h - m0 ≥ 3.
                int h1 = Math.min(haut, col.length - 4 + m0), b1 = Math.max(bas, m0 + 2);
                if (h1 <= b1) return -1;
                for (int h = h1; h > b1; h--)
                    if (plein(col[h - m0]) && col[h + 1 - m0].isAir()
                            && col[h + 2 - m0].isAir() && col[h + 3 - m0].isAir())
                        return h + 1;
                return -1;
            }
            private boolean plein(BlockState b) { return !b.isAir() && b.getFluidState().isEmpty(); }
            @Override public BlockState roche() { return Strate13.ROCHE.get().defaultBlockState(); }
        };
    }

    // ── Garde de la fulgurite ────────────────────────────────────────────────

    public static final AtomicInteger REJETS_FULGURITE = new AtomicInteger();
    /**
     * Volatile so that a change made on one thread is seen by generation running on another. The
     * counter above is atomic for the same reason.
     */
    public static volatile boolean SANS_GARDE;

    /**
     * Écarte un site trop proche de la fulgurite : à moins de 14 blocs, ou à moins
     * de 28 s'il n'est pas plus de 6 blocs au-dessus de son sol. Compte les rejets.
     */
    static int[] gardeFulgurite(Orage og, int[] p) {
        // A null site passes through untouched, so a failed search can be handed in directly.
        // SANS_GARDE skips both the check and the rejection count.
        if (p == null || SANS_GARDE) return p;
        Fulgurite14 fu = og.fulgurite();
        double d = Math.hypot(p[0] + .5 - fu.fx, p[2] + .5 - fu.fz);
        // && binds tighter than ||, so this reads d < 14 || (d < 28 && p[1] <= fsol + 6). At d =
        // 20, a site with feet at fsol + 6 is dropped and one at fsol + 7 is kept. Nothing is
        // dropped while fu.ok is false.
        if (fu.ok && (d < 14 || d < GARDE_FULGURITE && p[1] <= fu.fsol + 6)) {
            REJETS_FULGURITE.incrementAndGet();
            return null;
        }
        return p;
    }
}
