package com.fentetia.hole.strate14;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.strate10.Ossuaire;
import com.fentetia.hole.strate13.Orage;
import com.fentetia.hole.strate13.TerrainStrate13;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * <b>Terrain de la Strate 14, l'Estran.</b>
 * <p>
 * Un estran plat sous la voûte (le socle de la strate 13, à y 292) : vasières
 * entre basse et haute mer, prés au-dessus, massifs rocheux percés de
 * galeries, piliers, et quatre sortes de zones (bancs, salles, haut-estrans,
 * boyaux). La fulgurite de l'Orage y débouche sur une terrasse d'arrivée
 * (y 280), d'où un couloir descend vers la plaine. Au-dessus de {@link #BANDE},
 * les colonnes de l'Orage, décalées de 356 blocs.
 */
public final class TerrainStrate14 {

    public static final int MIN_Y = -64;
    /** À partir de ce y, la bande : les colonnes de l'Orage (y − 356). */
    public static final int BANDE = 292;
    /** Haut de la colonne rendue (exclu) : la bande entière. */
    public static final int HAUT = 336;
    /** Sol de la terrasse d'arrivée, sous la fulgurite. */
    public static final int TERRASSE = Fulgurite14.SOL_S14;
    /** Voûte de la terrasse d'arrivée. */
    static final int VOUTE_TERRASSE = 289;
    /** Rayon de la terrasse et du massif d'arrivée autour du pied. */
    static final double RAYON_TERRASSE = 15, RAYON_ARRIVEE = 32;
    /** Longueur de la rampe d'arrivée le long de (ax, az). */
    static final double RAMPE = 70;
    /** Côté des cellules des galeries et des zones. */
    public static final int CELLULE = 160, CELLULE_ZONES = 352;
    /** Côté des cellules des piliers. */
    static final int CELLULE_PILIER = 24;

    /** Les noms des sortes de zones, par type. */
    public static final String[] NOMS_ZONES = {"bancs", "salle", "haut-estran", "boyaux"};

    public final TerrainStrate13 t13;
    public final Orage orage;
    /** La fulgurite : le même objet que {@code orage.fulgurite()}. */
    public final Fulgurite14 fulgurite;
    public final long graine;
    /** Direction du couloir d'arrivée. */
    public final double ax, az;
    /** Le pied du puits en strate 14. */
    public final double px, pz;

    private final SimplexNoise n1, n2, n3, nMassif, nDetail;
    private final List<Zone> proches = new ArrayList<>();
    private final ConcurrentHashMap<Long, List<Galerie>> cacheGaleries = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, List<Zone>> cacheZones = new ConcurrentHashMap<>();

    private static volatile TerrainStrate14 cache;

    private TerrainStrate14(TerrainStrate13 t13) {
        this.t13 = t13;
        this.orage = t13.orage;
        this.fulgurite = orage.fulgurite();
        this.graine = fulgurite.graine ^ 0x45535452L;
        this.ax = fulgurite.ax;
        this.az = fulgurite.az;
        this.px = fulgurite.cx(Fulgurite14.SOL_U + 1);
        this.pz = fulgurite.cz(Fulgurite14.SOL_U + 1);
        n1 = bruit(graine + 1);
        n2 = bruit(graine + 2);
        n3 = bruit(graine + 3);
        nMassif = bruit(graine + 4);
        nDetail = bruit(graine + 5);
        placerProches();
    }

    private static SimplexNoise bruit(long g) {
        return new SimplexNoise(new LegacyRandomSource(g));
    }

    /** Terrain courant, reconstruit quand la strate 13 change ; null sans strate 13. */
    public static TerrainStrate14 actuel() {
        TerrainStrate13 t13 = TerrainStrate13.actuel();
        if (t13 == null) return null;
        TerrainStrate14 c = cache;
        if (c == null || c.t13 != t13) {
            synchronized (TerrainStrate14.class) {
                c = cache;
                if (c == null || c.t13 != t13) {
                    c = new TerrainStrate14(t13);
                    cache = c;
                }
            }
        }
        return c;
    }

    private static long cle(int i, int j) {
        return ((long) i << 32) ^ (j & 0xFFFFFFFFL);
    }

    // --- l'arrivée ---

    /** Abscisse le long du couloir d'arrivée, depuis le pied. */
    public double tA(double x, double z) {
        return (x - px) * ax + (z - pz) * az;
    }

    /** Écart latéral au couloir d'arrivée. */
    public double lA(double x, double z) {
        return Math.abs(-(x - px) * az + (z - pz) * ax);
    }

    /** Le massif d'arrivée : autour du pied, et le long de la rampe. */
    public boolean arrivee(double x, double z) {
        double t = tA(x, z);
        return Math.hypot(x - px, z - pz) < RAYON_ARRIVEE || (t >= 0 && t < RAMPE + 8 && lA(x, z) < 12);
    }

    /** Le pied du puits : x, y (le dessus de la terrasse), z. */
    public double[] pied() {
        return new double[]{px, Fulgurite14.palierS14(), pz};
    }

    /** Sol et voûte du vide creusé dans le massif d'arrivée, ou null hors du vide. */
    private int[] creuxArrivee(double x, double z) {
        double t = tA(x, z), l = lA(x, z);
        if (Math.hypot(x - px, z - pz) < RAYON_TERRASSE + 1.5 * n3.getValue(x / 6.0, z / 6.0))
            return new int[]{TERRASSE, VOUTE_TERRASSE};
        // La rampe descend de la terrasse vers la plaine, un bloc tous les deux.
        if (t >= 0 && t < RAMPE + 8 && l < 3.5) {
            int s = TERRASSE - (int) Math.floor(Math.max(0, t - RAYON_TERRASSE) * 0.5);
            s = Math.max(s, solPlaine(Mth.floor(x), Mth.floor(z)));
            // Assez haute pour qu'on y respire encore à pleine mer.
            return new int[]{s, Math.max(s + 6, 268)};
        }
        return null;
    }

    // --- le relief de la plaine ---

    /** Sol de la plaine nue, entre vasières (≈ 248) et prés (≈ 272). */
    private int solPlaine(int x, int z) {
        double s = 261 + 9 * n1.getValue(x / 220.0, z / 220.0) + 4 * n2.getValue(x / 60.0, z / 60.0)
                + 1.5 * n3.getValue(x / 15.0, z / 15.0);
        return Mth.floor(Mth.clamp(s, 247, 276));
    }

    /** La valeur de massif : au-dessus de {@link #SEUIL_MASSIF}, la roche monte jusqu'à la voûte. */
    private double massifV(int x, int z) {
        return nMassif.getValue(x / 130.0, z / 130.0) + 0.12 * nDetail.getValue(x / 17.0, z / 17.0);
    }

    static final double SEUIL_MASSIF = 0.3;

    /** Un pilier isolé dans la cellule (i, j) : {x, z, rayon×10}, ou null. */
    private int[] pilier(int i, int j) {
        int h = Ossuaire.hache(i * 31 + 7, 1414, j * 17 - 3) ^ (int) graine;
        h &= 0x7fffffff;
        if (h % 100 >= 9) return null;
        return new int[]{i * CELLULE_PILIER + 4 + (h >> 7) % 16, j * CELLULE_PILIER + 4 + (h >> 12) % 16,
                15 + (h >> 17) % 10};
    }

    private boolean estPilier(int x, int z) {
        int i0 = Math.floorDiv(x, CELLULE_PILIER), j0 = Math.floorDiv(z, CELLULE_PILIER);
        for (int i = i0 - 1; i <= i0 + 1; i++) for (int j = j0 - 1; j <= j0 + 1; j++) {
            int[] p = pilier(i, j);
            if (p != null && Math.hypot(x + 0.5 - p[0] - 0.5, z + 0.5 - p[1] - 0.5) < p[2] / 10.0) return true;
        }
        return false;
    }

    /** Tout ce qui définit une colonne. */
    public static final class Col {
        /** sol : le dessus du sol plein (sous un massif, celui de la plaine) ; voute : premier bloc plein au-dessus du vide. */
        public final int sol, voute;
        /** La salle qui couvre la colonne, ou null. */
        public final Zone salle;
        public final boolean pilier, massif, bord, arrivee, nu;
        /** Type de la zone de la colonne, ou −1. */
        public final int zone;
        /** Les trous qui percent le massif : {sol, voûte, genre de galerie}. */
        public final List<int[]> trous;
        /** Pente du sol (blocs par bloc). */
        public final double m;

        Col(int sol, int voute, Zone salle, boolean pilier, boolean massif, int zone, List<int[]> trous,
                boolean bord, boolean arrivee, double m, boolean nu) {
            this.sol = sol;
            this.voute = voute;
            this.salle = salle;
            this.pilier = pilier;
            this.massif = massif;
            this.zone = zone;
            this.trous = trous;
            this.bord = bord;
            this.arrivee = arrivee;
            this.m = m;
            this.nu = nu;
        }
    }

    /** Le sol d'une colonne sans massif, zones comprises (bancs et haut-estrans). */
    private int solZones(int x, int z, List<Zone> zs) {
        int s = solPlaine(x, z);
        for (Zone q : zs) {
            double e = q.e(x + 0.5, z + 0.5);
            if (q.type == 1 && e < 1) s = Math.min(s, 250 + (int) Math.round(2 * e));
            if (q.type != 0 && q.type != 2 || e >= q.eAnneau()) continue;
            // Bancs et haut-estrans : un plateau au-dessus de la pleine mer, et un talus en pente
            // douce tout autour pour y monter à pied.
            int haut = q.type == 0 ? 267 + (int) Math.round(2 * Math.max(0, 1 - e))
                    : 268 + (int) Math.round(3 * Math.max(0, 1 - e));
            if (e < 1) s = Math.max(s, haut);
            else s = Math.max(s, (int) Math.round(Mth.lerp((e - 1) / (q.eAnneau() - 1), haut, s)));
        }
        return s;
    }

    public Col col(int x, int z) {
        List<Zone> zs = zonesPres(x, z);
        boolean arr = arrivee(x + 0.5, z + 0.5);
        int sol = solZones(x, z, zs);
        double m = Math.max(Math.abs(solPlaine(x + 2, z) - solPlaine(x - 2, z)),
                Math.abs(solPlaine(x, z + 2) - solPlaine(x, z - 2))) / 4.0;
        int type = -1;
        Zone salle = null;
        boolean anneau = false, talus = false;
        for (Zone q : zs) {
            double e = q.e(x + 0.5, z + 0.5);
            if (e < 1) type = q.type;
            if (q.type == 1 && e < 1) salle = q;
            // Les salles et les boyaux sont enfermés dans leur anneau de roche ; les talus des
            // bancs et des haut-estrans restent dégagés.
            if ((q.type == 1 || q.type == 3) && e < q.eAnneau()) anneau = true;
            if ((q.type == 0 || q.type == 2) && e < q.eAnneau()) talus = true;
        }
        double mv = massifV(x, z);
        // Au débouché de la rampe d'arrivée, la plaine reste dégagée.
        boolean debouche = Math.hypot(x + 0.5 - px - ax * (RAMPE + 8), z + 0.5 - pz - az * (RAMPE + 8)) < 45;
        boolean massif = !arr && (anneau || (mv > SEUIL_MASSIF && type < 0 && !talus && !debouche));
        // Hors de l'anneau, le chenal d'un lien reste à ciel ouvert.
        if (massif && !anneau)
            for (Zone q : zs) for (Galerie g : q.liens) if (g.coupe(x, z) != null) massif = false;
        // Le bord : la paroi extérieure d'un massif.
        boolean bord = massif && !anneau && mv < SEUIL_MASSIF + 0.05;
        boolean pilier = !massif && !arr && type < 0 && estPilier(x, z);
        List<int[]> trous = new ArrayList<>();
        int voute = BANDE;
        if (arr) {
            int[] c = creuxArrivee(x + 0.5, z + 0.5);
            if (c != null) {
                sol = c[0];
                voute = c[1];
            }
            // Hors du creux, le massif d'arrivée est plein jusqu'à la voûte.
            massif = c == null;
        } else if (massif) {
            voute = sol + 1;
            // Les galeries de la vallée ne percent pas l'anneau des salles et des boyaux.
            if (!anneau) for (Galerie g : galeriesPres(x, z)) g.trou(x, z, trous);
            for (Zone q : zs) {
                if (q.type == 1 && salle == q) {
                    // La salle : un dôme sous la roche, inondé à pleine mer.
                    double e = q.e(x + 0.5, z + 0.5);
                    // Sa voûte reste sous 263 : à pleine mer, aucune poche d'air n'y demeure.
                    trous.add(new int[]{sol, 257 + (int) Math.round(5 * Math.sqrt(Math.max(0, 1 - e))), 0});
                } else if (q.type == 3) {
                    double d = q.distanceNoeuds(x + 0.5, z + 0.5);
                    if (d < 2.6) trous.add(new int[]{250, 256, 0});
                }
                for (Galerie g : q.liens) g.trou(x, z, trous);
            }
            if (!trous.isEmpty()) {
                trous.sort((a, b) -> Integer.compare(a[0], b[0]));
                sol = trous.get(0)[0];
                voute = trous.get(0)[1];
            }
        } else {
            // Les chenaux des liens entaillent la plaine jusqu'à l'entrée des tunnels.
            for (Zone q : zs)
                for (Galerie g : q.liens) {
                    int[] c = g.coupe(x, z);
                    if (c != null && c[0] < sol) {
                        sol = c[0];
                        pilier = false;
                    }
                }
            if (pilier) voute = sol + 1;
        }
        // Nu : une paroi de roche sans mousse, ou une pente raide où la roche affleure.
        boolean nu = bord ? nDetail.getValue(x / 9.0 + 50, z / 9.0) > 0 : !massif && !pilier && m > 0.45;
        return new Col(sol, voute, salle, pilier, massif, type, trous, bord, arr, m, nu);
    }

    /** Vrai si (x, y, z) est dans le vide du terrain (le décor et la marée exceptés). */
    public boolean vide(Col c, int x, int y, int z) {
        if (y >= BANDE || y <= MIN_Y + 1) return false;
        if (c.arrivee && fulgurite.dansPuits(x, y - 356, z)) return y > TERRASSE;
        if (c.massif) {
            for (int[] t : c.trous) if (y > t[0] && y < t[1]) return true;
            return false;
        }
        if (c.pilier) return false;
        return y > c.sol && y < c.voute;
    }

    /** Sol et voûte de la grotte (ou du vide) de la colonne ; pas de grotte si [1] ≤ [0]. */
    public int[] grotte(int x, int z) {
        Col c = col(x, z);
        if (c.massif && c.trous.isEmpty()) return new int[]{BANDE, BANDE};
        return new int[]{c.sol, c.voute};
    }

    // --- la colonne ---

    private static BlockState b(net.neoforged.neoforge.registries.DeferredBlock<?> d) {
        return d.get().defaultBlockState();
    }

    /** La matière du sol selon sa hauteur par rapport aux marées. */
    private BlockState surface(Col c, int x, int y, int z) {
        if (c.nu) return roche(x, y, z);
        int h = Ossuaire.hache(x, y, z);
        if (y < 256) return h % 13 == 0 ? b(Strate14.VASE_TASSEE) : b(Strate14.VASE);
        if (y < 265) return n2.getValue(x / 23.0, z / 23.0) > 0.1 ? b(Strate14.TERRE) : b(Strate14.VASE);
        if (y == 265) return h % 3 == 0 ? b(Strate14.LAISSE) : b(Strate14.TERRE);
        if (y < 268) return b(Strate14.TERRE);
        return b(Strate14.PRE);
    }

    /** La pierre d'estran : trempée sous la laisse de pleine mer (y 265), sèche au-dessus. */
    private BlockState roche(int x, int y, int z) {
        if (y >= 236 && y < 265) return b(Strate14.TREMPEE);
        if (y == 265) return b(Strate14.LAISSE);
        return b(Strate14.PIERRE);
    }

    public BlockState[] colonne(int x, int z) {
        return colonne(x, z, new Col[1]);
    }

    /** La colonne de y −64 à 335 ; {@code out[0]} reçoit sa {@link Col}. */
    public BlockState[] colonne(int x, int z, Col[] out) {
        BlockState[] t = new BlockState[HAUT - MIN_Y];
        Col c = col(x, z);
        out[0] = c;
        BlockState air = Blocks.AIR.defaultBlockState();
        for (int y = MIN_Y; y < BANDE; y++) {
            int i = y - MIN_Y;
            if (y == MIN_Y || (y == MIN_Y + 1 && (Ossuaire.hache(x, y, z) & 1) == 0)) {
                t[i] = Blocks.BEDROCK.defaultBlockState();
                continue;
            }
            if (vide(c, x, y, z)) {
                t[i] = air;
                continue;
            }
            if (!c.massif && !c.pilier && y <= c.sol) {
                t[i] = y == c.sol ? surface(c, x, y, z)
                        : y > c.sol - 4 && !c.nu ? b(Strate14.TERRE) : roche(x, y, z);
            } else if (c.massif && y <= c.sol && y >= c.sol - 1 && !c.trous.isEmpty()) {
                t[i] = surface(c, x, y, z);
            } else {
                t[i] = roche(x, y, z);
            }
        }
        // Les salles éclairées : des fanaux dans leur dôme.
        if (c.salle != null && c.salle.eclairee && c.massif) {
            int v = c.voute;
            if (v > MIN_Y && v < BANDE && (Ossuaire.hache(x, 1414, z) & 0x7fffffff) % 31 == 0)
                t[v - MIN_Y] = b(Strate14.FANAL);
        }
        // Le bas de la fulgurite : puits, côtes vitrifiées, nuage sous la voûte, prises.
        if (fulgurite.pres(x, z)) {
            for (int y = Fulgurite14.SOL_U + 356 + 1; y < BANDE; y++) {
                BlockState s = fulgurite.sousBande(x, y - 356, z);
                if (s != null) t[y - MIN_Y] = s;
            }
            fulgurite.poserPrises(t, x, z, MIN_Y - 356, Fulgurite14.SOL_U + 1, Fulgurite14.BAS_S13 - 1);
        }
        // La bande : les 44 premières couches de la colonne de l'Orage.
        BlockState[] o = orage.colonne(x, z);
        for (int y = BANDE; y < HAUT; y++) t[y - MIN_Y] = o[y - 356 - Orage.MIN_Y];
        return t;
    }

    /** Le bloc en (x, y, z). */
    public BlockState bloc(int x, int y, int z) {
        if (y < MIN_Y || y >= HAUT) return Blocks.AIR.defaultBlockState();
        return colonne(x, z)[y - MIN_Y];
    }

    /** Vrai si le terrain attend un nuage abyssal en (x, y, z). */
    public boolean estNuage(int x, int y, int z) {
        return bloc(x, y, z).is(FentetiaHole.NUAGE.get());
    }

    // --- les galeries ---

    /** Une galerie : une polyligne, son sol et sa voûte en chaque point, et son creux. */
    public static final class Galerie {
        public final double[] x, z, h, ht;
        /** 0 plat, 1 gué, 2 cuvette, 3 siphon. */
        public final int profil;
        /** 0 tunnel bas, 1 tunnel haut, 2 rampe. */
        public final int genre;
        /** Abscisses du début et de la fin du creux (−1 sans creux). */
        public final double creux0, creux1;
        /** Tunnel bas de la vallée retouché en cuvette ou en siphon. */
        public final boolean t300;
        private final double[] abs;

        Galerie(double[] x, double[] z, double[] h, double[] ht, int profil, int genre, boolean t300) {
            this(x, z, h, ht, profil, genre, t300, -1);
        }

        /** {@code milieu} : abscisse du milieu du creux (−1 : le milieu de la galerie). */
        Galerie(double[] x, double[] z, double[] h, double[] ht, int profil, int genre, boolean t300,
                double milieu) {
            this.x = x;
            this.z = z;
            this.profil = profil;
            this.genre = genre;
            this.t300 = t300;
            abs = new double[x.length];
            for (int i = 1; i < x.length; i++) abs[i] = abs[i - 1] + Math.hypot(x[i] - x[i - 1], z[i] - z[i - 1]);
            double l = abs[abs.length - 1];
            if (profil >= 1) {
                // Un creux de 8 blocs (6 pour un siphon, qu'on passe en apnée), au milieu de la
                // galerie sauf indication.
                double d = profil == 3 ? 3 : 4;
                double m = milieu < 0 ? l / 2 : Mth.clamp(milieu, d, l - d);
                creux0 = m - d;
                creux1 = m + d;
            } else {
                creux0 = -1;
                creux1 = -1;
            }
            // Le creux : un gué s'abaisse un peu, une cuvette creuse son sol, un siphon abaisse sa
            // voûte sous la basse mer.
            this.h = h;
            this.ht = ht;
        }

        public double[] abscisses() {
            return abs;
        }

        /** Abscisse et distance du point de la galerie le plus proche de (px, pz). */
        double[] proche(double px, double pz) {
            double best = Double.MAX_VALUE, a = 0;
            for (int i = 1; i < x.length; i++) {
                double vx = x[i] - x[i - 1], vz = z[i] - z[i - 1];
                double l2 = vx * vx + vz * vz;
                double k = l2 < 1e-9 ? 0 : Mth.clamp(((px - x[i - 1]) * vx + (pz - z[i - 1]) * vz) / l2, 0, 1);
                double d = Math.hypot(px - x[i - 1] - vx * k, pz - z[i - 1] - vz * k);
                if (d < best) {
                    best = d;
                    a = abs[i - 1] + (abs[i] - abs[i - 1]) * k;
                }
            }
            return new double[]{a, best};
        }

        private double interp(double[] v, double a) {
            int i = 1;
            while (i < abs.length - 1 && abs[i] < a) i++;
            double f = Mth.clamp((a - abs[i - 1]) / Math.max(1e-9, abs[i] - abs[i - 1]), 0, 1);
            return v[i - 1] + (v[i] - v[i - 1]) * f;
        }

        /** Ajoute à {@code trous} le passage de la galerie dans la colonne, s'il y en a un. */
        void trou(int cx, int cz, List<int[]> trous) {
            int[] c = coupe(cx, cz);
            if (c != null) trous.add(new int[]{c[0], c[1], genre});
        }

        /** Sol et voûte de la galerie dans la colonne, ou null loin d'elle. */
        int[] coupe(int cx, int cz) {
            double[] p = proche(cx + 0.5, cz + 0.5);
            if (p[1] >= 2.3) return null;
            double a = p[0];
            int sol = Mth.floor(interp(h, a)), voute = Mth.floor(interp(ht, a));
            if (creux0 >= 0 && a >= creux0 && a <= creux1) {
                double k = Math.sin((a - creux0) / Math.max(1e-9, creux1 - creux0) * Math.PI);
                if (profil == 1) sol -= (int) Math.round(1 * k);
                else if (profil == 2) {
                    // La cuvette garde l'eau dans son creux, sous une voûte haute.
                    sol -= (int) Math.round(3 * k);
                    voute = Math.max(voute, Mth.floor(interp(h, a)) + 11);
                }
                else if (profil == 3) {
                    // Le siphon : la voûte plonge sous la basse mer, le sol la suit en gardant
                    // trois blocs de passage.
                    voute = Math.min(voute, k < 0.3 ? 253 : 252);
                    sol = Math.min(sol, voute - 4);
                }
            }
            return new int[]{sol, voute};
        }
    }

    /** Les galeries de la cellule (i, j) de {@link #CELLULE} blocs. */
    public List<Galerie> galeries(int i, int j) {
        return cacheGaleries.computeIfAbsent(cle(i, j), k -> calculerGaleries(i, j));
    }

    private List<Galerie> calculerGaleries(int i, int j) {
        Random r = new Random(graine ^ (i * 0x9E3779B97F4A7C15L) ^ (j * 0xC2B2AE3D27D4EB4FL));
        List<Galerie> l = new ArrayList<>();
        int n = 1 + r.nextInt(3);
        for (int k = 0; k < n; k++) {
            double a = r.nextDouble() * Math.PI * 2;
            double cx = i * CELLULE + 20 + r.nextDouble() * (CELLULE - 40);
            double cz = j * CELLULE + 20 + r.nextDouble() * (CELLULE - 40);
            int genre = r.nextInt(20) < 8 ? 0 : r.nextInt(12) < 7 ? 1 : 2;
            int np = 9;
            double[] x = new double[np], z = new double[np], h = new double[np], ht = new double[np];
            double lon = 90 + r.nextDouble() * 60;
            for (int p = 0; p < np; p++) {
                double s = (p / (double) (np - 1) - 0.5) * lon;
                double w = p == 0 || p == np - 1 ? 0 : (r.nextDouble() - 0.5) * 18;
                x[p] = cx + Math.cos(a) * s - Math.sin(a) * w;
                z[p] = cz + Math.sin(a) * s + Math.cos(a) * w;
                double sol = genre == 0 ? 250 : genre == 1 ? 262 : 252 + 14.0 * p / (np - 1);
                h[p] = sol;
                ht[p] = sol + (genre == 0 ? 5 : 4);
            }
            // Les tunnels bas retouchés : trois cuvettes pour deux siphons, les boyaux ayant déjà
            // chacun le leur.
            boolean t300 = genre == 0 && r.nextInt(3) != 0;
            int profil = t300 ? (r.nextInt(5) < 2 ? 3 : 2) : 0;
            Galerie g = new Galerie(x, z, h, ht, profil, genre, t300);
            // Une galerie de la vallée contourne les zones : elle ne traverse aucun anneau.
            if (dansZone(g)) continue;
            if (t300) {
                // Le creux se creuse au milieu de la plus longue traversée d'un massif ; sans
                // traversée assez longue, le tunnel reste plat.
                double[] run = traversee(g);
                g = run[1] - run[0] >= 16
                        ? new Galerie(x, z, h, ht, profil, genre, true, (run[0] + run[1]) / 2)
                        : new Galerie(x, z, h, ht, 0, genre, false);
            }
            l.add(g);
        }
        return l;
    }

    /** La plus longue portion de la galerie sous un massif : {abscisse de début, de fin}. */
    private double[] traversee(Galerie g) {
        double[] abs = g.abscisses();
        double debut = -1, meilleur0 = 0, meilleur1 = 0;
        for (double a = 0; a <= abs[abs.length - 1] + 1; a += 1) {
            boolean dedans = a <= abs[abs.length - 1];
            if (dedans) {
                int px = Mth.floor(g.interp(g.x, a)), pz = Mth.floor(g.interp(g.z, a));
                dedans = massifV(px, pz) > SEUIL_MASSIF && !arrivee(px + 0.5, pz + 0.5);
            }
            if (dedans && debut < 0) debut = a;
            if (!dedans && debut >= 0) {
                if (a - 1 - debut > meilleur1 - meilleur0) {
                    meilleur0 = debut;
                    meilleur1 = a - 1;
                }
                debut = -1;
            }
        }
        return new double[]{meilleur0, meilleur1};
    }

    private boolean dansZone(Galerie g) {
        double[] abs = g.abscisses();
        for (double a = 0; a <= abs[abs.length - 1]; a += 4) {
            double px = g.interp(g.x, a), pz = g.interp(g.z, a);
            for (Zone q : zonesPres(Mth.floor(px), Mth.floor(pz)))
                if (Math.hypot(px - q.cx, pz - q.cz) < q.rayonExterieur() + 4) return true;
        }
        return false;
    }

    private List<Galerie> galeriesPres(int x, int z) {
        List<Galerie> l = new ArrayList<>();
        int i0 = Math.floorDiv(x, CELLULE), j0 = Math.floorDiv(z, CELLULE);
        for (int i = i0 - 1; i <= i0 + 1; i++) for (int j = j0 - 1; j <= j0 + 1; j++) l.addAll(galeries(i, j));
        return l;
    }

    // --- les zones ---

    /** Une zone : ellipse (cx, cz, rx, rz) d'un type, avec ses galeries de liaison. */
    public static final class Zone {
        public final double cx, cz, rx, rz;
        /** Orientation de l'ellipse : l'axe rx fait l'angle {@code ang} avec +x. */
        public final double ang;
        /** 0 bancs, 1 salle, 2 haut-estran, 3 boyaux (voir {@link #NOMS_ZONES}). */
        public final int type;
        /** Une salle éclairée (fanaux, lumignons) ou noire. */
        public final boolean eclairee;
        /** Les galeries qui relient la zone à la plaine. */
        public final List<Galerie> liens = new ArrayList<>();
        /** Les nœuds du boyau (vide pour les autres types). */
        public final List<double[]> noeuds = new ArrayList<>();

        Zone(double cx, double cz, double rx, double rz, double ang, int type, boolean eclairee) {
            this.cx = cx;
            this.cz = cz;
            this.rx = rx;
            this.rz = rz;
            this.ang = ang;
            this.type = type;
            this.eclairee = eclairee;
        }

        /** Distance normalisée au centre : moins de 1 dans la zone. */
        public double e(double x, double z) {
            double ux = x - cx, uz = z - cz;
            double c = Math.cos(ang), s = Math.sin(ang);
            double dx = (ux * c + uz * s) / rx, dz = (-ux * s + uz * c) / rz;
            return Math.sqrt(dx * dx + dz * dz);
        }

        /**
         * Bord extérieur de l'anneau : 30 blocs de roche autour des salles et des boyaux (assez
         * pour qu'on ne les atteigne pas en apnée à pleine mer), 24 blocs de talus autour des
         * bancs et des haut-estrans.
         */
        public double eAnneau() {
            return 1 + (type == 1 || type == 3 ? 30 : 24) / Math.min(rx, rz);
        }

        /** Rayon extérieur, anneau compris. */
        double rayonExterieur() {
            return rayon() * eAnneau();
        }

        public double rayon() {
            return Math.max(rx, rz);
        }

        double distanceNoeuds(double x, double z) {
            double d = Double.MAX_VALUE;
            for (int i = 1; i < noeuds.size(); i++) {
                double[] a = noeuds.get(i - 1), b = noeuds.get(i);
                double vx = b[0] - a[0], vz = b[1] - a[1];
                double l2 = vx * vx + vz * vz;
                double k = l2 < 1e-9 ? 0 : Mth.clamp(((x - a[0]) * vx + (z - a[1]) * vz) / l2, 0, 1);
                d = Math.min(d, Math.hypot(x - a[0] - vx * k, z - a[1] - vz * k));
            }
            return d;
        }
    }

    /** Une zone tirée : ses liens (un gué pour une salle, un siphon pour des boyaux) et ses nœuds. */
    private Zone zone(Random r, double x, double z, int type) {
        double rx = 14 + r.nextDouble() * 16, rz = rx * (0.6 + 0.4 * r.nextDouble());
        Zone q = new Zone(x, z, rx, rz, r.nextDouble() * Math.PI, type, r.nextBoolean());
        if (type == 3) {
            // Les nœuds suivent le grand axe de l'ellipse.
            double a = q.ang;
            for (int k = 0; k < 5; k++) {
                double s = (k / 4.0 - 0.5) * 1.6 * rx;
                double w = (r.nextDouble() - 0.5) * rz;
                q.noeuds.add(new double[]{x + Math.cos(a) * s - Math.sin(a) * w, z + Math.sin(a) * s + Math.cos(a) * w});
            }
        }
        if (type == 1 || type == 3) {
            // Le lien sort de la zone jusqu'à la plaine, au-delà de l'anneau ; un boyau sort par
            // le bout de son grand axe.
            double a0 = type == 3 ? q.ang + Math.PI + (r.nextDouble() - 0.5) * 0.6 : r.nextDouble() * Math.PI * 2;
            double a = a0, bord = 0, anneau = 0;
            double[] debut = null;
            // La première direction dont le chenal débouche hors des massifs ; à défaut, la
            // première essayée.
            for (int essai = 11; essai >= 0; essai--) {
                boolean fin = type == 3 && (essai & 1) == 1;
                a = type == 3 ? a0 + (fin ? Math.PI : 0) + (essai / 2) * 0.1 * ((essai & 2) == 0 ? 1 : -1)
                        : a0 + (11 - essai) * Math.PI / 6;
                debut = type == 3 ? q.noeuds.get(fin ? q.noeuds.size() - 1 : 0) : new double[]{x, z};
                bord = 0;
                while (q.e(debut[0] + Math.cos(a) * bord, debut[1] + Math.sin(a) * bord) < 1) bord += 0.5;
                anneau = bord;
                while (q.e(debut[0] + Math.cos(a) * anneau, debut[1] + Math.sin(a) * anneau) < q.eAnneau()) anneau += 0.5;
                boolean libre = true;
                for (double d = anneau; d <= anneau + 50 && libre; d += 2) {
                    double px = debut[0] + Math.cos(a) * d, pz = debut[1] + Math.sin(a) * d;
                    libre = massifV(Mth.floor(px), Mth.floor(pz)) < SEUIL_MASSIF - 0.02 && !arrivee(px, pz);
                }
                if (libre) break;
            }
            double ux = Math.cos(a), uz = Math.sin(a);
            // Un tunnel bas sous l'anneau, puis un chenal à ciel ouvert qui remonte en pente
            // douce sur trente blocs jusqu'au sol de la plaine.
            double[] ss = {0, anneau, anneau + 30};
            double[] gx = new double[3], gz = new double[3], h = new double[3], ht = new double[3];
            for (int p = 0; p < 3; p++) {
                gx[p] = debut[0] + ux * ss[p];
                gz[p] = debut[1] + uz * ss[p];
                h[p] = p < 2 ? 250 : solPlaine(Mth.floor(gx[p]), Mth.floor(gz[p]));
                ht[p] = h[p] + 6;
            }
            // Le creux est dans l'anneau de roche, quinze blocs après le bord de la zone.
            q.liens.add(new Galerie(gx, gz, h, ht, type == 1 ? 1 : 3, 0, false,
                    Math.min(bord + 15, (bord + anneau) / 2)));
        }
        return q;
    }

    /** Une zone n'approche ni le pied ni l'arrivée. */
    private boolean loinArrivee(Zone q) {
        if (Math.hypot(q.cx - px, q.cz - pz) < q.rayon() + 60) return false;
        for (int a = 0; a < 32; a++)
            if (arrivee(q.cx + Math.cos(a * Math.PI / 16) * q.rayonExterieur(),
                    q.cz + Math.sin(a * Math.PI / 16) * q.rayonExterieur())) return false;
        return true;
    }

    /** Une zone de chaque type entre 150 et 420 blocs du pied, hors de l'arrivée. */
    private void placerProches() {
        Random r = new Random(graine ^ 0x50524fL);
        double a0 = r.nextDouble() * Math.PI * 2;
        for (int type = 0; type < 4; type++) {
            for (int essai = 0; essai < 200; essai++) {
                double a = a0 + type * Math.PI / 2 + (r.nextDouble() - 0.5) * 1.2;
                double d = 150 + r.nextDouble() * 250;
                Zone q = zone(r, px + Math.cos(a) * d, pz + Math.sin(a) * d, type);
                // Une salle près du pied est toujours éclairée ; les autres salles tirent au hasard.
                if (type == 1 && !q.eclairee) {
                    Zone s = new Zone(q.cx, q.cz, q.rx, q.rz, q.ang, 1, true);
                    s.liens.addAll(q.liens);
                    q = s;
                }
                boolean serre = false;
                for (Zone o : proches)
                    serre |= Math.hypot(o.cx - q.cx, o.cz - q.cz) < o.rayonExterieur() + q.rayonExterieur() + 12;
                if (loinArrivee(q) && !serre) {
                    proches.add(q);
                    break;
                }
            }
        }
    }

    /** Les zones proches du pied du puits. */
    public List<Zone> proches() {
        return proches;
    }

    private List<Zone> zonesCellule(int i, int j) {
        return cacheZones.computeIfAbsent(cle(i, j), k -> {
            Random r = new Random(graine ^ 0x5a4f4eL ^ (i * 0x9E3779B97F4A7C15L) ^ (j * 0xC2B2AE3D27D4EB4FL));
            List<Zone> l = new ArrayList<>();
            // Densité variable : de zéro à trois zones par cellule.
            int n = r.nextInt(4);
            for (int q = 0; q < n; q++) {
                // Assez loin du bord de la cellule pour qu'aucun anneau n'en touche un autre.
                double x = i * CELLULE_ZONES + 90 + r.nextDouble() * (CELLULE_ZONES - 180);
                double z = j * CELLULE_ZONES + 90 + r.nextDouble() * (CELLULE_ZONES - 180);
                Zone zo = zone(r, x, z, r.nextInt(4));
                // Près du pied, seules les zones proches comptent.
                if (Math.hypot(x - px, z - pz) < 450 + zo.rayonExterieur() || !loinArrivee(zo)) continue;
                boolean serre = false;
                for (Zone o : l) serre |= Math.hypot(o.cx - x, o.cz - z) < o.rayonExterieur() + zo.rayonExterieur() + 12;
                if (!serre) l.add(zo);
            }
            return l;
        });
    }

    /** Les zones dont le centre est dans le rectangle. */
    public List<Zone> zonesDans(double x0, double z0, double x1, double z1) {
        List<Zone> l = new ArrayList<>();
        for (int i = Math.floorDiv(Mth.floor(x0), CELLULE_ZONES); i <= Math.floorDiv(Mth.floor(x1), CELLULE_ZONES); i++)
            for (int j = Math.floorDiv(Mth.floor(z0), CELLULE_ZONES); j <= Math.floorDiv(Mth.floor(z1), CELLULE_ZONES); j++)
                for (Zone q : zonesCellule(i, j))
                    if (q.cx >= x0 && q.cx <= x1 && q.cz >= z0 && q.cz <= z1) l.add(q);
        for (Zone q : proches)
            if (q.cx >= x0 && q.cx <= x1 && q.cz >= z0 && q.cz <= z1) l.add(q);
        return l;
    }

    /** Les zones qui peuvent toucher la colonne (anneau et liens compris). */
    private List<Zone> zonesPres(int x, int z) {
        List<Zone> l = new ArrayList<>();
        int i0 = Math.floorDiv(x, CELLULE_ZONES), j0 = Math.floorDiv(z, CELLULE_ZONES);
        for (int i = i0 - 1; i <= i0 + 1; i++)
            for (int j = j0 - 1; j <= j0 + 1; j++)
                for (Zone q : zonesCellule(i, j))
                    if (Math.hypot(x - q.cx, z - q.cz) < q.rayonExterieur() + 45) l.add(q);
        for (Zone q : proches)
            if (Math.hypot(x - q.cx, z - q.cz) < q.rayonExterieur() + 45) l.add(q);
        return l;
    }
}
