package com.fentetia.hole.strate7;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.ile.IleAbysse;
import com.fentetia.hole.strate4.TerrainStrate4;
import com.fentetia.hole.strate6.TerrainStrate6;
import com.fentetia.hole.strate8.Entree8;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * Strate 7 — l'île volcanique : un volcan central à cratère de lave, un dôme strié de crêtes et
 * de ravines, un fleuve de lave jusqu'au bord de l'île, des cônes satellites avec leurs coulées,
 * des nuages autour du cratère, des events au sol et le trou 8.
 *
 * <p>Au-dessus de {@link #BANDE}, la strate 6 reprend, décalée de {@link #DECALAGE}.
 */
public final class TerrainStrate7 {

    public static final int MIN_Y = -64;
    public static final int MAX_Y = 335;
    /** Au-dessus de cette hauteur, les blocs viennent de la strate 6. */
    public static final int BANDE = 292;
    /**
     * Maps the band into strate 6 coordinates. For example, y 292 reads strate 6 at -64 and y 335
     * reads it at -21.
     */
    public static final int DECALAGE = 356;
    /** Niveaux-clés ABSOLUS (cratère, nuages). */
    public static final int LEVRE = 242;
    public static final int NUAGE_BAS = 246;
    public static final int LAVE_CRATERE = 228;
    public static final int FOND_CRATERE = 212;
    public static final double R_CRATERE = 9, R_LEVRE = 19.5, R_VOLCAN = 250;
    public static final double R_NUAGE = 42;

    public static final int PLAFOND = 254;
    public static final int PLAINE = 30, MER = 28;
    public static final double RAYON = 620;
    public static final int CRETES = 7;
    public static final int SOUFFLE = 36;

    /**
     * Only one terrain is kept. Asking for another island rebuilds it and drops the previous one.
     */
    private static volatile TerrainStrate7 cache;

    public record Cone(double x, double z, double r, double h, double rc, double[] coulees) {}

    public final IleAbysse ile;
    /** La strate 6 de la même île. */
    public final TerrainStrate6 t6;
    public final long graine;

    final SimplexNoise relief, detail, voute, reseau;
    public final int cx, cz;
    public final double angleFleuve, angleCretes;
    public final List<Cone> cones;
    /** Tracé du fleuve de lave : points (x, z) du cratère jusqu'au bord de l'île. */
    public final List<double[]> fleuve;
    /** Events au sol : {x, z, y}. */
    public final List<int[]> events;

    private final Long2ObjectOpenHashMap<List<Cone>> grilleCones = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectOpenHashMap<List<int[]>> grilleEvents = new Long2ObjectOpenHashMap<>();

    /** Le TROU 8 : position et hauteur du sol. */
    public int trou8X, trou8Z, trou8Sol;

    private boolean trou8Pret;

    /** Aiguilles basaltiques : {x, z, rayon, hauteur, sol, poussée-dx, poussée-dz}. */
    public List<double[]> aiguilles = List.of();
    public static final int CELLULE_MINERAI = 12;

    private TerrainStrate7(IleAbysse ile) {
        this.ile = ile;
        this.t6 = TerrainStrate6.pour(ile);
        this.graine = ile.graine ^ 0x7F0A5EL;
        this.relief = new SimplexNoise(new LegacyRandomSource(graine));
        this.detail = new SimplexNoise(new LegacyRandomSource(graine + 1));
        this.voute = new SimplexNoise(new LegacyRandomSource(graine + 2));
        this.reseau = new SimplexNoise(new LegacyRandomSource(graine + 3));
        this.cx = t6.trou7X;
        this.cz = t6.trou7Z;
        // Le fleuve part à l'opposé du centre de la strate 6, légèrement dévié.
        this.angleFleuve = Math.atan2(cz - t6.centreZ, cx - t6.centreX) + (u(graine, 1) - 0.5) * 0.6;
        this.angleCretes = u(graine, 2) * Math.PI * 2;

        // — Les cônes satellites (46 au plus), sans trop se chevaucher.
        List<Cone> c = new ArrayList<>();
        // Up to 900 deterministic draws, keeping at most 46 cones. Fewer are kept if the draws run
        // out.
        for (int k = 0; k < 900 && c.size() < 46; k++) {
            double a = u(graine ^ 0xC0EL, k) * Math.PI * 2;
            double d = 260 + u(graine ^ 0xC0FL, k) * 290;
            // The product of two draws skews radii toward the small end of 24 to 76.
            double r = 24 + u(graine ^ 0xC10L, k) * u(graine ^ 0xC11L, k) * 52;
            double x = cx + Math.cos(a) * d, z = cz + Math.sin(a) * d;
            if (d + r > bord(a) - 25) continue;
            boolean libre = true;
            for (Cone o : c) {
                // Two cones may overlap until their centres are closer than 75% of the sum of
                // their radii.
                if (Math.hypot(o.x - x, o.z - z) < (o.r + r) * 0.75) { libre = false; break; }
            }
            if (!libre) continue;
            double h = r * (0.75 + 0.6 * u(graine ^ 0xC12L, k));
            // For example, a cone of radius 50 gets a crater of radius 7.
            double rc = 3 + r * 0.08;
            double[] coulees = new double[2 + (int) (u(graine ^ 0xC13L, k) * 3)];
            for (int i = 0; i < coulees.length; i++) {
                // Each cone has at most 4 flows, below the stride of 8, so no two cones share a
                // draw index.
                coulees[i] = u(graine ^ 0xC14L, k * 8 + i) * Math.PI * 2;
            }
            c.add(new Cone(x, z, r, h, rc, coulees));
        }
        this.cones = Collections.unmodifiableList(c);
        for (Cone o : cones) {
            // Registers the cone in every 128-block cell its bounding square touches. The lookup
            // in Fond can then read only the column's own cell and still see every cone covering
            // it.
            for (int gx = Mth.floor((o.x - o.r) / 128); gx <= Mth.floor((o.x + o.r) / 128); gx++) {
                for (int gz = Mth.floor((o.z - o.r) / 128); gz <= Mth.floor((o.z + o.r) / 128); gz++) {
                    grilleCones.computeIfAbsent(cle(gx, gz), q -> new ArrayList<>()).add(o);
                }
            }
        }

        // The river must be traced before the events are placed, because every Fond reads the
        // river list through distFleuve. The events and their grid must exist before placerTrou8,
        // which samples finished columns.
        this.fleuve = Collections.unmodifiableList(tracerFleuve());
        this.events = Collections.unmodifiableList(placerEvents());
        for (int[] e : events) {
            // The >> 4 keys the grid by 16-block cells and floors negatives correctly. Fond scans
            // the cells of a ±3 box to match this.
            grilleEvents.computeIfAbsent(cle(e[0] >> 4, e[1] >> 4), q -> new ArrayList<>()).add(e);
        }
        placerTrou8();
    }

    /** Place le trou 8 sur une zone plate et praticable, puis les aiguilles autour. */
    private void placerTrou8() {
        // Zone plate recherchée hors volcan, hors coulées, hors fleuve et hors events,
        // avec de la hauteur sous la voûte.
        double zone = 58;
        int bx = 0, bz = 0;
        boolean trouve = false;
        for (int k = 0; k < 600 && !trouve; k++) {
            double a = u(graine ^ 0x8E1L, k) * Math.PI * 2;
            double d = 300 + u(graine ^ 0x8E2L, k) * 150;
            int x = Mth.floor(cx + Math.cos(a) * d), z = Mth.floor(cz + Math.sin(a) * d);
            if (d > bord(a) - zone - 30) continue;
            boolean ok = true;
            Fond c = fond(x, z);
            int s0 = c.sol;
            // Ring 0 takes one sample and ring k takes 6 + 4k samples at radius 11.6·k, which is
            // 91 samples per candidate.
            for (int anneau = 0; anneau <= 5 && ok; anneau++) {
                double rr = zone * anneau / 5;
                int n = anneau == 0 ? 1 : 6 + anneau * 4;
                for (int q = 0; q < n && ok; q++) {
                    double b = q * Math.PI * 2 / n;
                    Fond f = fond(Mth.floor(x + Math.cos(b) * rr), Mth.floor(z + Math.sin(b) * rr));
                    // A candidate needs floor within 5 blocks of its centre and more than 70
                    // blocks of headroom everywhere.
                    ok = f.praticable() && !f.coulee && !f.fleuve && !f.volcan && f.event == 0
                        && !f.nuage && Math.abs(f.sol - s0) <= 5
                        && f.plafond - f.sol > 70;
                }
            }
            if (ok) { bx = x; bz = z; trouve = true; }
        }
        // The fallback point, 380 blocks away and 135° from the river, is not checked against the
        // terrain.
        if (!trouve) { // repli déterministe
            double a = angleFleuve + Math.PI * 0.75;
            bx = Mth.floor(cx + Math.cos(a) * 380);
            bz = Mth.floor(cz + Math.sin(a) * 380);
        }
        trou8X = bx;
        trou8Z = bz;
        trou8Sol = fond(bx, bz).sol;

        // — Les AIGUILLES BASALTIQUES autour du puits, chacune penchée vers l'extérieur.
        List<double[]> l = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            double a = i * Math.PI * 2 / 9 + u(graine ^ 0x8E3L, i) * 0.5;
            // Needles stand 6 to 24 blocks beyond the well radius.
            double d = Entree8.puitsSol(trou8Sol) + 6 + u(graine ^ 0x8E4L, i) * 18;
            double x = bx + Math.cos(a) * d, z = bz + Math.sin(a) * d;
            // Height runs from 6 to 22, skewed low. For example, h 10 gives radius 2.5.
            double h = 6 + u(graine ^ 0x8E5L, i) * u(graine ^ 0x8E6L, i) * 16, r = 1.3 + h * 0.12;
            // Lean of 0.08 to 0.20 per block along the needle's own bearing.
            double p = 0.08 + u(graine ^ 0x8E7L, i) * 0.12;
            l.add(new double[] {x, z, r, h, fond(Mth.floor(x), Mth.floor(z)).sol,
                Math.cos(a) * p, Math.sin(a) * p});
        }
        this.aiguilles = Collections.unmodifiableList(l);
        // Set only at the very end. Every Fond built earlier, including trou8Sol and the needle
        // floors, keeps r8 at 1e9, so those columns never reach the Entree8 branch in bloc.
        trou8Pret = true;
    }

    private static long cle(int a, int b) {
        // Puts a in the high 32 bits and b, masked to its unsigned low 32 bits, in the low half.
        // Without the mask a negative b would sign-extend over a. Distinct pairs always give
        // distinct keys.
        return ((long) a << 32) ^ (b & 0xFFFFFFFFL);
    }

    /** Le terrain de l'île actuelle, null sans île. */
    public static TerrainStrate7 actuel() {
        IleAbysse ile = IleAbysse.actuelle();
        return ile == null ? null : pour(ile);
    }

    public static TerrainStrate7 pour(IleAbysse ile) {
        TerrainStrate7 t = cache;
        // Double-checked locking on the volatile field. Islands are compared by identity, so an
        // equal but distinct island still causes a rebuild.
        if (t == null || t.ile != ile) {
            synchronized (TerrainStrate7.class) {
                t = cache;
                if (t == null || t.ile != ile) {
                    cache = t = new TerrainStrate7(ile);
                }
            }
        }
        return t;
    }

    public static double u(long g, long i) {
        return TerrainStrate4.u(g, i);
    }

    /** Le bord ondulé de l'île au cap {@code a}. */
    public double bord(double a) {
        return RAYON + 45 * voute.getValue(Math.cos(a) * 2.2, Math.sin(a) * 2.2)
            + 15 * voute.getValue(Math.cos(a) * 7 + 9, Math.sin(a) * 7);
    }

    private List<double[]> tracerFleuve() {
        List<double[]> p = new ArrayList<>();
        // Starts 23.5 blocks from the centre, just past the lip radius of 19.5.
        double x = cx + Math.cos(angleFleuve) * 23.5, z = cz + Math.sin(angleFleuve) * 23.5;
        double a = angleFleuve;
        // At most 400 steps of 6 blocks. Each point is added before the edge test, so the last
        // point is the first one past edge − 15.
        for (int i = 0; i < 400; i++) {
            p.add(new double[] {x, z});
            double d = Math.hypot(x - cx, z - cz);
            if (d > bord(Math.atan2(z - cz, x - cx)) - 15) break;
            // Presque droit près du volcan, le fleuve serpente au large.
            double serpente = d < 200 ? 0.05 : 0.55;
            // The offset is applied to angleFleuve each step rather than accumulated, so the river
            // can never turn back. The swing is 0.05 rad within 200 blocks and up to about 0.88
            // rad beyond.
            a = angleFleuve + serpente * Math.sin(i * 0.11 + u(graine, 3) * 6)
                + serpente * 0.6 * relief.getValue(i * 0.05, 77);
            x += Math.cos(a) * 6;
            z += Math.sin(a) * 6;
        }
        return p;
    }

    private List<int[]> placerEvents() {
        List<int[]> e = new ArrayList<>();
        // Trois events autour du cratère, espacés de 120°...
        for (int i = 0; i < 3; i++) {
            double a = angleFleuve + Math.PI / 3 + i * Math.PI * 2 / 3;
            // Radius 14.25 lies between the crater (about 9) and the lip (19.5). These three
            // events are placed without any check. They sit at 60°, 180° and 300° from the river
            // heading, never on it.
            int x = Mth.floor(cx + Math.cos(a) * 28.5 / 2), z = Mth.floor(cz + Math.sin(a) * 28.5 / 2);
            e.add(new int[] {x, z, fondBrut(x, z).sol});
        }
        // ...puis des events dispersés sur sol sec et plat, 70 au total au plus.
        for (int k = 0; k < 600 && e.size() < 70; k++) {
            double a = u(graine ^ 0xE7EL, k) * Math.PI * 2;
            double d = 40 + u(graine ^ 0xE7FL, k) * 520;     // 40–560 : jamais sur le cratère
            int x = Mth.floor(cx + Math.cos(a) * d), z = Mth.floor(cz + Math.sin(a) * d);
            Fond f = fondBrut(x, z);
            // Uses raw columns, so earlier events do not flatten the ground tested for later ones.
            if (f.paroi || f.lave > f.sol || f.coulee || f.cratere) continue;
            boolean sec = true;
            for (int q = 0; q < 8 && sec; q++) {
                Fond g = fondBrut(x + (int) Math.round(Math.cos(q * Math.PI / 4) * 3),
                    z + (int) Math.round(Math.sin(q * Math.PI / 4) * 3));
                sec = !g.paroi && g.lave <= g.sol && Math.abs(g.sol - f.sol) <= 3;
            }
            boolean loin = true;
            for (int[] o : e) {
                // Spacing is tested per axis, against the three crater events as well.
                if (Math.abs(o[0] - x) < 24 && Math.abs(o[1] - z) < 24) { loin = false; break; }
            }
            if (sec && loin) e.add(new int[] {x, z, f.sol});
        }
        return e;
    }

    // ——— Distances ———

    /** Distance au tracé du fleuve, l'index du segment le plus proche écrit dans {@code t[0]}. */
    private double distFleuve(double x, double z, double[] t) {
        double best = 1e9;
        int bi = 0;
        // Skips segments whose start is more than 30 blocks away on either axis. When none
        // qualifies, the result stays 1e9 and t[0] is 0.
        for (int i = 0; i + 1 < fleuve.size(); i++) {
            double[] a = fleuve.get(i), b = fleuve.get(i + 1);
            if (Math.abs(a[0] - x) > 30 || Math.abs(a[1] - z) > 30) continue;
            double dx = b[0] - a[0], dz = b[1] - a[1];
            // Each step is 6 blocks long, so the denominator is always 36 and never zero.
            double s = Mth.clamp(((x - a[0]) * dx + (z - a[1]) * dz) / (dx * dx + dz * dz), 0, 1);
            double d = Math.hypot(x - a[0] - s * dx, z - a[1] - s * dz);
            if (d < best) { best = d; bi = i; }
        }
        t[0] = bi;
        return best;
    }

    // ——— La colonne : brute (sans events) ou finale (avec events) ———

    /** Géométrie de la colonne sans les events — sert à les placer. */
    Fond fondBrut(int x, int z) {
        return new Fond(x, z, false);
    }

    public double bosquet(int x, int z) {
        return reseau.getValue(x / 70.0 + 311.0, z / 70.0 - 97.0) + 0.25 * detail.getValue(x / 17.0, z / 17.0 + 40.0);
    }

    public Fond fond(int x, int z) {
        return new Fond(x, z, true);
    }

    /** Géométrie d'une colonne : sol, lave, voûte et marqueurs. */
    public final class Fond {
        public final int x, z;
        public final double r;
        public int sol, plafond, lave;
        public boolean paroi, cratere, coulee, fleuve, nuage, trou7, levre;
        public int event;      // 0 rien / 1 bloc d'event / 2 dalle autour
        public boolean volcan; // dans le dôme d'un volcan (cendres)
        /** Distance au TROU 8. */
        public double r8 = 1e9;

        Fond(int x, int z, boolean avecEvents) {
            this.x = x;
            this.z = z;
            double dx = x - cx, dz = z - cz;
            this.r = Math.sqrt(dx * dx + dz * dz);
            double a = Math.atan2(dz, dx);
            double b = bord(a);

            // — La base : la plaine ondulée.
            double h = 0;
            double base = PLAINE + 4 * relief.getValue(x / 120.0, z / 120.0)
                + 1.6 * detail.getValue(x / 21.0, z / 21.0);
            h = base;
            int haut = Integer.MIN_VALUE; // niveau de la lave, s'il y en a

            // — LE VOLCAN central : cratère, lèvre, puis dôme strié de crêtes et de ravines.
            if (r < R_VOLCAN) {
                volcan = true;
                if (r < R_CRATERE + 1.2 * detail.getValue(Math.cos(a) * 3, Math.sin(a) * 3 + 5)) {
                    cratere = true;
                    double q = r / R_CRATERE;
                    // At the crater edge (q = 1) the floor reaches 238, below the lip at 242. Lava
                    // at 228 covers the floor only where q^4 < 16/26, about r < 8.
                    h = FOND_CRATERE + 26 * q * q * q * q;
                    haut = LAVE_CRATERE;
                } else if (r < R_LEVRE) {
                    levre = true;
                    h = LEVRE - (r > R_LEVRE - 2 && detail.getValue(x / 4.0, z / 4.0) > 0.3 ? 1 : 0);
                } else {
                    double s = (r - R_LEVRE) / (R_VOLCAN - R_LEVRE);
                    double profil = Math.pow(1 - s, 1.55);          // le dôme
                    // Les crêtes rayonnantes, réparties sur CRETES secteurs.
                    double pas = Math.PI * 2 / CRETES;
                    // Angle to the nearest ridge axis, in [-pas/2, pas/2). Multiplied by r it
                    // gives the arc distance used below.
                    double da = Mth.positiveModulo(a - angleCretes + pas / 2, pas) - pas / 2;
                    double perp = r * Math.abs(da);
                    double largeur = 5 + r * 0.07;
                    // Zero at the lip, highest near s ≈ 0.43, and zero again from s ≈ 0.87
                    // outward.
                    double enCloche = Math.sin(Math.PI * Math.min(1, s * 1.15));
                    double crete = 16 * Math.exp(-(perp / largeur) * (perp / largeur))
                        * Math.pow(Math.max(0, enCloche), 0.6);
                    // Les RAVINES : le creux entre les crêtes.
                    double ravine = -5 * enCloche * (1 - Math.exp(-(perp / largeur) * (perp / largeur)));
                    h = Math.max(h, base + (240.0 - base) * profil + crete + ravine
                        + 2.5 * s * detail.getValue(x / 9.0, z / 9.0));
                    // Les coulées : une ligne ondulée sur une crête sur deux.
                    double daR = Mth.positiveModulo(a - angleCretes, pas * 2) - pas;
                    if (r * Math.abs(daR + 0.04 * Math.sin(r / 13)) < 1.6 && s > 0.02 && s < 0.92) {
                        coulee = true;
                    }
                }
            }

            // — LES CÔNES satellites, avec leur cratère et leurs coulées.
            List<Cone> liste = grilleCones.get(cle(Mth.floor(x / 128.0), Mth.floor(z / 128.0)));
            if (liste != null) {
                for (Cone k : liste) {
                    double d = Math.hypot(x - k.x, z - k.z);
                    if (d >= k.r) continue;
                    double sommet = base + k.h * Math.pow(1 - k.rc / k.r, 1.4);
                    boolean dansCratere = d < k.rc;
                    // The cone crater bottom lies 6 blocks below the rim.
                    double hc = dansCratere ? sommet - 6 + 6 * (d / k.rc) * (d / k.rc) * (d / k.rc)
                        : base + k.h * Math.pow(1 - d / k.r, 1.4)
                        + 1.5 * detail.getValue(x / 7.0, z / 7.0) * (1 - d / k.r);
                    // The higher surface wins. A cone that rises over the dome clears the dome's
                    // flow marker.
                    if (hc > h) {
                        h = hc;
                        volcan = true;
                        coulee = false;
                        if (dansCratere) {
                            cratere = true;
                            // Lava sits 2 blocks under the rim and fills the upper 4 blocks of the
                            // 6-block-deep bowl.
                            haut = Mth.floor(sommet) - 2;
                        } else {   // les bras de lave, en filaments ondulés
                            double ac = Math.atan2(z - k.z, x - k.x);
                            for (double co : k.coulees) {
                                double dd = Mth.wrapDegrees(Math.toDegrees(ac - co
                                    - 0.15 * Math.sin(d / 6))) * Math.PI / 180;
                                if (Math.abs(dd) * d < 1.4 && d < k.r * 0.93) coulee = true;
                            }
                        }
                    }
                }
            }

            // — LE FLEUVE DE LAVE, bordé d'un léger bourrelet près du volcan.
            if (!cratere && !levre) {
                double[] idx = new double[1];
                double dF = distFleuve(x, z, idx);
                // Width grows from 2.2 to 7.7 over the first 30 segments, 180 blocks, plus noise.
                double w = 2.2 + Math.min(1, idx[0] / 30) * 5.5 + detail.getValue(x / 30.0, z / 30.0);
                if (dF < w) {
                    fleuve = true;
                    coulee = true;   // la lave remplit
                } else if (dF < w + 2 && r < R_VOLCAN) {
                    h += 1;          // la berge
                }
                // Un réseau de rigoles de lave dans les terres basses, hors du dôme central.
                if (!volcan || r > 212.5) {
                    double n = reseau.getValue(x / 150.0, z / 150.0) + 0.25 * detail.getValue(x / 40.0, z / 40.0);
                    if (Math.abs(n) < 0.045 && h < base + 3) coulee = true;
                }
            }

            // — Le relief final ; la lave remplit les creux sous le niveau de la mer.
            int s0 = Mth.floor(h);
            // A flow puts the lava top one block below the relief and the floor two blocks below
            // that. For example, h 30.4 gives a floor at 27 with lava at 28 and 29.
            if (coulee) { haut = s0 - 1; s0 = haut - 2; }
            // Fills dry hollows below sea level with lava up to MER. Crater columns keep their own
            // lava level.
            if (haut < MER && !cratere && s0 < MER) haut = MER;

            // — La voûte, abaissée jusqu'au sol près du bord de l'île.
            double marge = b - r;
            int voute0 = PLAFOND + Mth.floor(10 * voute.getValue(x / 140.0, z / 140.0)
                + 3 * detail.getValue(x / 17.0, z / 17.0));
            // Near the centre the vault never drops below PLAFOND, which leaves room for the cone
            // and the clouds.
            if (r < 62) voute0 = Math.max(voute0, PLAFOND);
            // Within 70 blocks of the edge, the vault falls to 3 + 3.2 × margin above the highest
            // of floor and lava. For example, a margin of 10 leaves 35 blocks, and a margin of 0
            // leaves 3, which makes the column a wall.
            if (marge < 70) voute0 = Math.min(voute0, Math.max(s0, haut) + 3 + (int) (Math.max(0, marge) * 3.2));
            // A column with 3 blocks or less of headroom counts as wall.
            paroi = marge <= 0 || voute0 <= Math.max(s0, haut) + 3;

            // — Les EVENTS aplanissent le sol autour d'eux et en chassent la lave ; le premier
            //   trouvé l'emporte.
            if (avecEvents && !paroi) {
                List<int[]> ev = null;
                for (int gx = (x - 3) >> 4; gx <= (x + 3) >> 4 && ev == null; gx++)
                for (int gz = (z - 3) >> 4; gz <= (z + 3) >> 4 && ev == null; gz++) {
                    List<int[]> l = grilleEvents.get(cle(gx, gz));
                    if (l == null) continue;
                    for (int[] e : l) {
                        double d = Math.hypot(x - e[0], z - e[1]);
                        // The 2.7 radius stays inside the ±3 box scanned above.
                        if (d < 2.7) {
                            event = d < 1.2 ? 1 : 2;
                            // Ring columns sit level with the event block's recorded floor.
                            s0 = e[2];
                            haut = Integer.MIN_VALUE;
                            coulee = fleuve = false;
                            ev = l;
                            break;
                        }
                    }
                }
            }

            this.sol = s0;
            this.lave = Math.max(s0, haut);
            this.plafond = voute0;
            this.nuage = r < R_NUAGE + 3 * detail.getValue(Math.cos(a) * 4, Math.sin(a) * 4 + 1);
            // Le trou 7, repris de la strate 6 près du centre.
            this.trou7 = r < 24 && t6.fond(x, z).trou7;
            this.r8 = trou8Pret ? Math.hypot(x - trou8X, z - trou8Z) : 1e9;
        }

        public boolean praticable() {
            return !paroi && !cratere && lave <= sol;
        }
    }

    public final class Colonne {
        public final Fond f;
        /** La colonne du 6, calculée une seule fois à la demande. */
        private TerrainStrate6.Colonne k6;

        Colonne(int x, int z) {
            this.f = fond(x, z);
        }

        TerrainStrate6.Colonne k6() {
            // Lazy and unsynchronised. Each Colonne is used by one caller.
            return k6 == null ? (k6 = t6.colonne(f.x, f.z)) : k6;
        }
    }

    public Colonne colonne(int x, int z) {
        return new Colonne(x, z);
    }

    // ——— Le bloc ———

    public static BlockState nuage() {
        return FentetiaHole.NUAGE.get().defaultBlockState();
    }

    /** Le bloc de la colonne à {@code y} est-il le nuage abyssal ? */
    public boolean estNuage(int x, int y, int z) {
        return bloc(colonne(x, z), y).is(FentetiaHole.NUAGE.get());
    }

    /**
     * Les filons de minerai : au plus un amas par cellule de 12 blocs (une cellule sur cinq
     * environ), autour d'un point pseudo-aléatoire de la cellule, légèrement aplati en hauteur.
     */
    public static boolean minerai(int x, int y, int z) {
        final int n = 12;
        int cx = Math.floorDiv(x, n), cy = Math.floorDiv(y, n), cz = Math.floorDiv(z, n);
        if (hache(cx * 7 + 87, cy * 13 + 17, cz * 5 + 63) % 5 != 0) return false;
        // hache gives 0 to 65535, so the blob centre lies 2 to 10 blocks into its cell.
        double ox = cx * n + 2.0 + hache(cx, cy + 113, cz) / 65536.0 * (n - 4.0);
        double oy = cy * n + 2.0 + hache(cx + 51, cy, cz) / 65536.0 * (n - 4.0);
        double oz = cz * n + 2.0 + hache(cx, cy, cz + 41) / 65536.0 * (n - 4.0);
        double dx = x + 0.5 - ox, dy = (y + 0.5 - oy) * 1.3, dz = z + 0.5 - oz;
        // The squared radius runs from 2.2 to 4.2, so the radius is about 1.5 to 2.
        return dx * dx + dy * dy + dz * dz < 2.2 + 2.0 * (hache(x, y, z) / 65536.0);
    }

    static int hache(int x, int y, int z) {
        // Keeps 16 bits, always non-negative, so the % tests never see a negative value.
        return (int) (Mth.getSeed(x, y, z) >>> 8 & 0xFFFF);
    }

    public BlockState bloc(Colonne k, int y) {
        Fond f = k.f;
        // 1. Au-dessus de la bande : la strate 6.
        if (y >= BANDE) return t6.bloc(k.k6(), y - DECALAGE);

        // 2. Le nuage au-dessus du trou 7.
        if (f.trou7 && y >= NUAGE_BAS) return nuage();

        // 3. Les abords du trou 8, si l'entrée y place un bloc.
        if (f.r8 < 52) {
            BlockState e = Entree8.bloc7(this, f, y);
            if (e != null) return e;
        }

        // 4. Socle de bedrock, paroi, voûte, nuage, air et lave.
        if (y == MIN_Y || (y == MIN_Y + 1 && (hache(f.x, y, f.z) & 1) != 0)) {
            return Blocks.BEDROCK.defaultBlockState();
        }
        if (f.paroi) return roche(f.x, y, f.z);
        if (y >= f.plafond) {
            // Magma appears in about 1 in 23 blocks of the vault's lowest two layers.
            if (y < f.plafond + 2 && hache(f.x, y, f.z) % 23 == 0) return Blocks.MAGMA_BLOCK.defaultBlockState();
            if (y < f.plafond + 3) return Blocks.BLACKSTONE.defaultBlockState();
            return roche(f.x, y, f.z);
        }
        if (f.nuage && y >= NUAGE_BAS) return nuage();
        if (y > f.sol) return y <= f.lave ? Blocks.LAVA.defaultBlockState() : Blocks.AIR.defaultBlockState();

        // 5. Events : bloc d'event en surface, dalle de blackstone polie autour.
        if (f.event == 1 && y == f.sol) return Strate7.EVENT.get().defaultBlockState();
        if (f.event == 2) {
            return y >= f.sol - 4 ? Blocks.POLISHED_BLACKSTONE.defaultBlockState()
                : roche(f.x, y, f.z);
        }

        int prof = f.sol - y;
        boolean sousLave = f.lave > f.sol;

        // 6. Les couches (cratère, lave, lèvre, surface).
        if (f.cratere) {
            // Le cratère : obsidienne et blackstone, magma sous la lave.
            return prof < 2 && sousLave ? Blocks.MAGMA_BLOCK.defaultBlockState()
                : (hache(f.x, y, f.z) % 5 == 0 ? Blocks.OBSIDIAN.defaultBlockState()
                    : Blocks.BLACKSTONE.defaultBlockState());
        }
        if (sousLave) {
            // Sous la lave : basalte, avec un peu de magma en surface.
            return prof == 0 && (hache(f.x, y, f.z) & 3) == 0 ? Blocks.MAGMA_BLOCK.defaultBlockState()
                : (prof < 2 ? Blocks.BASALT.defaultBlockState() : roche(f.x, y, f.z));
        }
        if (f.levre) {
            return prof == 0 ? Strate7.CENDRE_ROCHE.get().defaultBlockState()
                : prof < 3 ? Blocks.BLACKSTONE.defaultBlockState() : roche(f.x, y, f.z);
        }
        if (prof == 0) {
            double n = detail.getValue(f.x / 11.0, f.z / 11.0);
            if (f.volcan && y > MER + 42 && n > -0.25) return Strate7.CENDRE.get().defaultBlockState();
            if (n > 0.55) return Blocks.TUFF.defaultBlockState();
            return n < -0.45 ? Blocks.SMOOTH_BASALT.defaultBlockState()
                : Blocks.BASALT.defaultBlockState();
        }
        return prof < 4 ? ((y / 3) & 1) == 0 ? Blocks.BASALT.defaultBlockState()   // bandes de 3 blocs
                : Blocks.SMOOTH_BASALT.defaultBlockState() : roche(f.x, y, f.z);
    }

    public static BlockState roche() {
        return Strate7.ROCHE.get().defaultBlockState();
    }

    /** La roche de fond : le minerai en filons, quelques poches de blackstone, sinon la roche. */
    public BlockState roche(int x, int y, int z) {
        if (minerai(x, y, z)) return EquipementS7.MINERAI.get().defaultBlockState();
        // Blackstone pockets come in 4-block cells, about one cell in nine.
        return hache(x >> 2, y >> 2, z >> 2) % 9 == 0 ? Blocks.BLACKSTONE.defaultBlockState() : roche();
    }

    /**
     * Vrai si un bloc d'event se trouve sous (x, y, z) à {@link #SOUFFLE} blocs au plus, sans bloc
     * solide entre les deux (le nuage ne compte pas).
     */
    public static boolean souffle(Level level, double x, double y, double z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int bx = Mth.floor(x), bz = Mth.floor(z), by = Mth.floor(y);
        // Tests 37 blocks, from the starting block down to 36 below.
        for (int dy = 0; dy <= SOUFFLE; dy++) {
            BlockState b = level.getBlockState(p.set(bx, by - dy, bz));
            if (b.is(Strate7.EVENT.get())) return true;
            if (b.blocksMotion() && !b.is(FentetiaHole.NUAGE.get())) return false;
        }
        return false;
    }
}
