package com.fentetia.hole.strate3;

import com.fentetia.hole.ile.IleAbysse;
import com.fentetia.hole.strate2.TerrainStrate2;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * Terrain de la Strate 3, calculé colonne par colonne à partir de la graine
 * de l'île : plaine vallonnée sous un plafond de roche, lacs, étangs, bord en
 * falaise et trou [4].
 */
public final class TerrainStrate3 {

    // ---- Volume ----

    /** Bas du volume (bedrock). */
    public static final int MIN_Y = -64;

    /** Haut du volume. */
    public static final int MAX_Y = 335;

    /** À partir d'ici, le terrain de la Strate 2 reprend. */
    public static final int BANDE = 292;

    /** Hauteur moyenne du plafond de roche. */
    public static final int PLAFOND = 262;

    /**
     * 22 blocks under the average ceiling, i.e. 240.
     */
    public static final int COUPE_CIEL = PLAFOND - 22;

    // ---- Eau ----

    /** Niveau des eaux. */
    public static final int NIVEAU_EAU = 78;

    // ---- Disque ----

    /** Rayon de la plaine ; au-delà, le sol monte en falaise. */
    public static final double RAYON_PLAINE = 3450.0;

    // ---- Trou [4] ----

    /** Rayon du trou aux ténèbres. */
    public static final double RAYON_TROU4 = 26.0;

    /** Hauteur jusqu'à laquelle le fond du trou est rempli de nuage. */
    public static final int NUAGE_TROU4 = MIN_Y + 20;

    // ---- Minerais ----

    /** Taille d'une cellule de minerai (blocs). */
    static final int CELLULE_MINERAI = 12;

    /** Chance qu'une cellule contienne un amas : une sur onze environ. */
    static final double PART_MINERAI = 0.09;

    // ---- Etangs ----

    /** Taille d'une cellule d'étang (blocs). */
    public static final int CELLULE_ETANG = 640;

    /** Rayon des étangs : l'eau couvre le cœur. */
    public static final double RAYON_ETANG = 15.0;

    /** Largeur de berge : le fond remonte vers le niveau du terrain dans cette couronne. */
    public static final double BERGE_ETANG = 100.0;

    /** Graine de la Strate 3, distincte de celle de la Strate 2 (même île). */
    public final long graine;

    // ---- Bruits ----

    final SimplexNoise relief;

    final SimplexNoise collines;

    final SimplexNoise detail;

    final SimplexNoise lacs;

    final SimplexNoise zones;

    /** Bruit du plafond de roche. */
    final SimplexNoise plafond;

    // ---- Trous ----

    /** X du trou [4]. */
    public final int trouX;

    /** Z du trou [4]. */
    public final int trouZ;

    /**
     * Only the terrain of one island is kept. pour replaces it when a different island is asked
     * for.
     */
    private static volatile TerrainStrate3 cache;

    public final IleAbysse ile;

    public final TerrainStrate2 t2;

    private TerrainStrate3(IleAbysse ile) {
        this.ile = ile;
        this.t2 = TerrainStrate2.pour(ile);
        // Graine distincte : les deux strates tirent chacune leurs bruits.
        this.graine = ile.graine ^ 0x3A117E5L;
        this.relief = new SimplexNoise(new LegacyRandomSource(graine));
        this.collines = new SimplexNoise(new LegacyRandomSource(graine + 1L));
        this.detail = new SimplexNoise(new LegacyRandomSource(graine + 2L));
        this.lacs = new SimplexNoise(new LegacyRandomSource(graine + 3L));
        this.zones = new SimplexNoise(new LegacyRandomSource(graine + 4L));
        this.plafond = new SimplexNoise(new LegacyRandomSource(graine + 5L));

        // Trou [4] : direction au hasard, entre 1900 et 3000 blocs du centre.
        double a = u(graine ^ 0x7404L, 1L) * Math.PI * 2.0;
        // The distance runs from 1900 to 3000. That keeps the hole well inside RAYON_PLAINE
        // (3450), on the plain.
        double d = 1900.0 + u(graine ^ 0x7404L, 2L) * 1100.0;
        this.trouX = net.minecraft.util.Mth.floor(Math.cos(a) * d);
        this.trouZ = net.minecraft.util.Mth.floor(Math.sin(a) * d);
    }

    @Nullable
    public static TerrainStrate3 actuel() {
        IleAbysse ile = IleAbysse.actuelle();
        return ile == null ? null : pour(ile);
    }

    public static TerrainStrate3 pour(IleAbysse ile) {
        TerrainStrate3 t = cache;
        // Double-checked locking on the volatile cache. The second check inside the lock stops two
        // threads from building the same terrain twice.
        if (t == null || t.ile != ile) {
            synchronized (TerrainStrate3.class) {
                t = cache;
                if (t == null || t.ile != ile) {
                    t = new TerrainStrate3(ile);
                    cache = t;
                }
            }
        }
        return t;
    }

    // ---- Hachages : valeurs pseudo-aléatoires dans [0, 1) ----

    public static double u(long g, long i) {
        // Mixes the seed and index through multiply and xor-shift rounds, so neighbouring indices
        // give unrelated values.
        long h = g * -7046029254386353131L + i * -4417276706812531889L;
        h ^= h >>> 31;
        h *= -4658895280553007687L;
        h ^= h >>> 29;
        h *= -7723592293110705685L;
        h ^= h >>> 32;
        // The top 53 bits are scaled by 2^-53, so the result is in [0, 1) and never reaches 1.
        return (h >>> 11) * (1.0 / (1L << 53));
    }

    public static double u(long g, int x, int z) {
        // Packs x into the high 32 bits and z into the low ones. Masking z stops a negative z from
        // sign-extending over x.
        return u(g, ((long) x << 32) ^ (z & 0xFFFFFFFFL));
    }

    private static double lisse(double t) {
        t = net.minecraft.util.Mth.clamp(t, 0.0, 1.0);
        // Smoothstep: clamped to [0, 1], and flat at both ends. For example, lisse(0.5) = 0.5.
        return t * t * (3.0 - 2.0 * t);
    }

    private double fbm(SimplexNoise b, double x, double z, int octaves) {
        double s = 0, a = 1, n = 0;
        for (int i = 0; i < octaves; i++) {
            s += a * b.getValue(x, z);
            n += a;
            a *= 0.5;
            x *= 2.03;
            z *= 2.03;
        }
        // Divided by the sum of amplitudes, so the result stays in the single-noise range. For 3
        // octaves, n = 1 + 0.5 + 0.25 = 1.75.
        return s / n;
    }

    // ---- Biomes ----

    public enum Zone { PRAIRIE, FORET, FLEURS, LANDE, BOIS_CLAIR }

    @Nullable
    public int[] etang(int i, int j) {
        long k = ((long) i << 32) ^ (j & 0xFFFFFFFFL);
        // About 55 % of cells hold a pond.
        if (u(graine ^ 0xE7A6L, k) > 0.55) return null; // cellule vide
        // The center is placed 120 to 520 blocks into the cell. That margin of 120 exceeds the
        // 115-block reach of a pond (RAYON_ETANG + BERGE_ETANG), so a pond never affects a
        // neighbouring cell. This is why etangPres only looks at one cell.
        int x = i * CELLULE_ETANG + 120 + (int) (u(graine ^ 0xE7A7L, k) * (CELLULE_ETANG - 240));
        int z = j * CELLULE_ETANG + 120 + (int) (u(graine ^ 0xE7A8L, k) * (CELLULE_ETANG - 240));
        double r = Math.sqrt((double) x * x + (double) z * z);
        // A pond is skipped near the center, within 260 blocks of the plain's edge, and within 160
        // blocks of the hole [4].
        if (r < 650 || r > RAYON_PLAINE - 260) return null;
        if (Math.hypot(x - trouX, z - trouZ) < 160) return null;
        return new int[] { x, z };
    }

    public List<int[]> etangs() {
        List<int[]> l = new ArrayList<>();
        // ceil(3450 / 640) + 1 = 7, so cells -7 to 7 are scanned on each axis: 225 cells.
        int n = (int) Math.ceil(RAYON_PLAINE / CELLULE_ETANG) + 1;
        for (int i = -n; i <= n; i++) for (int j = -n; j <= n; j++) {
            int[] e = etang(i, j);
            if (e != null) l.add(e);
        }
        return l;
    }

    @Nullable
    public int[] etangPres(int x, int z) {
        int i = Math.floorDiv(x, CELLULE_ETANG);
        int j = Math.floorDiv(z, CELLULE_ETANG);
        return etang(i, j);
    }

    // ---- Colonne ----

    public final class Colonne {
        public final int x;
        public final int z;

        /** Distance au centre. */
        public final double r;

        /** Rayon du puits (repris de {@code TerrainStrate2}). */
        public final double rp;

        /** Colonne du puits de la Strate 2. */
        public final boolean puits;

        /** Hauteur du sol. */
        public final int sol;

        /** Bas du plafond de roche. */
        public final int plafond;

        /** Eau jusqu'à {@link #NIVEAU_EAU}. */
        public final boolean eau;

        /** Sable aux abords de l'eau. */
        public final boolean rive;

        /** Dans une cuvette de lac. */
        public final boolean lac;

        /** Trou aux ténèbres : la colonne plonge jusqu'au nuage du fond. */
        public final boolean trou4;

        /** Lèvre du trou [4]. */
        public final boolean levre4;

        /** Falaise du bord ou sol touchant le plafond : roche nue. */
        public final boolean paroi;

        /** Biome déduit du bruit de zones. */
        public final Zone zone;

        /** Intensité de la zone (0 en bordure, 1 au cœur). */
        public final double densite;

        /**
         * The Strate 2 column at the same x and z. It gives the well flag and the blocks above
         * BANDE.
         */
        final TerrainStrate2.Colonne k2;

        Colonne(int x, int z) {
            this.x = x;
            this.z = z;
            this.r = Math.sqrt((double) x * x + (double) z * z);
            double a = Math.atan2(z, x);
            this.rp = t2.rayonPuits(a);
            this.k2 = t2.colonne(x, z);
            this.puits = k2.puits;

            // Plafond : pierre qui descend, ondulée lentement.
            SimplexNoise bp = TerrainStrate3.this.plafond;
            double p = PLAFOND
                    - 6.0 * fbm(bp, x / 90.0, z / 90.0, 2)
                    - 3.0 * bp.getValue(x / 21.0 + 50.0, z / 21.0);
            this.plafond = net.minecraft.util.Mth.floor(p);

            // Relief : crêtes molles sur la plaine.
            double h = 98.0
                    + 14.0 * fbm(relief, x / 760.0, z / 760.0, 3)
                    + 5.0 * fbm(detail, x / 140.0, z / 140.0, 3)
                    + 1.2 * detail.getValue(x / 31.0, z / 31.0);

            // Collines.
            double c = collines.getValue(x / 520.0, z / 520.0);
            if (c > 0.15) {
                // Arête : plus haute là où le second bruit s'annule.
                double cr = 1.0 - Math.abs(collines.getValue(x / 210.0 + 9.0, z / 210.0));
                h += lisse((c - 0.15) / 0.4) * (18.0 + 30.0 * cr * cr);
            }
            // Cuvettes : les lacs creusent, ils ne lèvent rien.
            double l = fbm(lacs, x / 430.0, z / 430.0, 2);
            if (l > 0.28) {
                double f = lisse((l - 0.28) / 0.1);
                // Fond du lac sous le niveau des eaux.
                double fondLac = NIVEAU_EAU - 2.0 - (l - 0.28) * 60.0;
                // Only lowers the ground. Blending toward min(h, fondLac) never lifts a column
                // above its relief.
                h = net.minecraft.util.Mth.lerp(f, h, Math.min(h, fondLac));
            }
            // Étangs : cœur plat, bol, puis berge qui rejoint le terrain.
            boolean etang = false;
            int[] e = etangPres(x, z);
            if (e != null) {
                double de = Math.hypot(x - e[0], z - e[1]);
                if (de < RAYON_ETANG + BERGE_ETANG) {
                    etang = de < RAYON_ETANG;
                    double haut = NIVEAU_EAU + 3.0;
                    if (de < RAYON_ETANG * 0.3) h = NIVEAU_EAU + 1.0;
                    else if (de < RAYON_ETANG) {
                        // Bol : le fond creuse puis remonte vers le bord.
                        double fe = NIVEAU_EAU - 4.0 - 2.0 * lisse((de - RAYON_ETANG * 0.3) / 4.0)
                                + 3.0 * lisse((de - RAYON_ETANG + 4.0) / 4.0);
                        // Inside a lake basin, the bowl may only deepen the ground, never raise
                        // it.
                        h = l > 0.28 ? Math.min(fe, h) : fe;
                    }
                    else {
                        // Couronne : berge en pente qui rejoint le terrain.
                        double u = Math.max(0.0, de - RAYON_ETANG - 2.0);
                        double w = lisse(u / (BERGE_ETANG - 4.0));
                        w = w * w;
                        double b = net.minecraft.util.Mth.lerp(w, haut + 0.35 * u, h);
                        // In the first 10 blocks of bank outside a lake, the ground stays at least
                        // at NIVEAU_EAU + 1. This keeps water from spilling out of the pond.
                        h = Math.max(l > 0.28 ? Math.min(h, b) : b,
                                de < RAYON_ETANG + 10 && l <= 0.28 ? NIVEAU_EAU + 1 : -1e9);
                    }
                }
            }

            // Bord de la plaine : le sol monte en falaise.
            double bordP = r - RAYON_PLAINE - 30.0 * relief.getValue(Math.cos(a) * 9.0, Math.sin(a) * 9.0 + 3.0);
            boolean falaise = false;
            if (bordP > 0.0) {
                // The rise is quadratic. bordP = 40 adds 30 blocks, and bordP = 80 adds 120.
                h += Math.pow(bordP / 40.0, 2.0) * 30.0;
                falaise = bordP > 30.0;
            }

            // Trou aux ténèbres.
            double dt = Math.hypot(x - trouX, z - trouZ);
            double rt = rayonTrou4(Math.atan2(z - trouZ, x - trouX));
            this.trou4 = dt < rt;
            this.levre4 = !trou4 && dt < rt + 4.0;
            // The lip is at least NIVEAU_EAU + 4 = 82. Up to 60 blocks beyond it, the ground is
            // only raised, blending from 81 back to the relief.
            if (levre4) {
                // Lèvre relevée autour du trou.
                h = Math.max(h, NIVEAU_EAU + 2) + 2.0;
            } else if (dt < rt + 60.0 && !trou4) {
                h = Math.max(h, net.minecraft.util.Mth.lerp(
                        lisse((dt - rt - 4.0) / 56.0), NIVEAU_EAU + 3.0, h));
            }

            int s = net.minecraft.util.Mth.floor(h);
            this.paroi = falaise || s >= plafond - 2;
            // Ground is clamped under the ceiling. A column within 2 blocks of it is marked as
            // wall, so it gets bare rock and no water.
            this.sol = Math.min(s, plafond - 1);
            this.eau = !trou4 && !paroi && sol < NIVEAU_EAU;
            this.lac = l > 0.28;
            // Sand needs dry, open ground at most one block above the water level. That ground
            // must also be in a pond, near a lake (l > 0.24, a margin before the basin at 0.28),
            // or below NIVEAU_EAU + 1.
            this.rive = !eau && !trou4 && !levre4 && !paroi && sol <= NIVEAU_EAU + 1
                    && (etang || l > 0.24 || sol < NIVEAU_EAU + 1);

            // Zone : quatre champs tirés du bruit de zones.
            double zf = fbm(zones, x / 330.0, z / 330.0, 2);
            double zl = fbm(zones, x / 260.0 + 400.0, z / 260.0 - 300.0, 2);
            double zb = fbm(zones, x / 240.0 - 800.0, z / 240.0 + 500.0, 2);
            double zh = fbm(zones, x / 300.0 + 900.0, z / 300.0 + 700.0, 2)
                    + 0.12 * lisse((h - 112.0) / 20.0);
            // The order sets priority: forest over light wood, flowers, then heath. Prairie always
            // has density 0.
            if (zf > 0.12) { this.zone = Zone.FORET; this.densite = lisse((zf - 0.12) / 0.25); }
            else if (zb > 0.2) { this.zone = Zone.BOIS_CLAIR; this.densite = lisse((zb - 0.2) / 0.22); }
            else if (zl > 0.18) { this.zone = Zone.FLEURS; this.densite = lisse((zl - 0.18) / 0.20); }
            else if (zh > 0.16) { this.zone = Zone.LANDE; this.densite = lisse((zh - 0.16) / 0.25); }
            else { this.zone = Zone.PRAIRIE; this.densite = 0.0; }
        }

        /** Marche sur ce terrain et y tient debout : sans vide à l'aplomb, sans eau. */
        public boolean praticable() {
            // Also excludes the well with a 2-block margin, and everything beyond the plain's
            // radius.
            return !eau && !paroi && !trou4 && !levre4 && r > rp + 2.0 && r < RAYON_PLAINE;
        }
    }

    public boolean estNuage(int x, int y, int z) {
        return bloc(colonne(x, z), y).is(com.fentetia.hole.FentetiaHole.NUAGE.get());
    }

    public Colonne colonne(int x, int z) {
        return new Colonne(x, z);
    }

    /** Rayon du trou [4] dans la direction donnée. */
    public double rayonTrou4(double a) {
        return RAYON_TROU4 + 2.5 * detail.getValue(Math.cos(a) * 3.0, Math.sin(a) * 3.0 + 7.0);
    }

    // ---- Blocs ----

    public static BlockState pierre() {
        return com.fentetia.hole.strate2.Strate2.PIERRE.get().defaultBlockState();
    }

    /** Bloc de nuage abyssal. */
    public static BlockState nuage() {
        return com.fentetia.hole.FentetiaHole.NUAGE.get().defaultBlockState();
    }

    /**
     * Éclats de minerai : une cellule sur onze environ contient un petit amas.
     */
    public boolean minerai(int x, int y, int z) {
        int n = CELLULE_MINERAI;
        int cx = Math.floorDiv(x, n);
        int cy = Math.floorDiv(y, n);
        int cz = Math.floorDiv(z, n);
        long k = cx * 73856093L ^ cy * 19349663L ^ cz * 83492791L;
        // PART_MINERAI 0.09 keeps about one cell in eleven. The center then sits 2 to 10 blocks
        // into its 12-block cell.
        if (u(graine ^ 0x501C17EL, k) > PART_MINERAI) return false;
        double ox = cx * n + 2.0 + u(graine ^ 0x501C18L, k) * (n - 4.0);
        double oy = cy * n + 2.0 + u(graine ^ 0x501C19L, k) * (n - 4.0);
        double oz = cz * n + 2.0 + u(graine ^ 0x501C1AL, k) * (n - 4.0);
        // amas aplati à la verticale
        double d2 = (x + 0.5 - ox) * (x + 0.5 - ox)
                + (y + 0.5 - oy) * (y + 0.5 - oy) * 2.2
                + (z + 0.5 - oz) * (z + 0.5 - oz);
        // Weighting the vertical distance by 2.2 flattens the cluster. Its squared radius runs
        // from 1.8 to 3.2 and varies per block.
        return d2 < 1.8 + 1.4 * u(graine ^ 0x501C1BL, ((long) x * 31 + y) * 31 + z);
    }

    /**
     * Bloc de la colonne à la hauteur donnée.
     */
    public BlockState bloc(Colonne k, int y) {
        // Au-delà de la bande : terrain de la Strate 2, décalé.
        if (y >= BANDE) return t2.bloc(k.k2, y - 356);

        // The order of these tests matters. The band comes before bedrock, and the well's cloud
        // comes before the ceiling. The ceiling comes before the hole, so the roof stays closed
        // over hole [4].
        if (y == MIN_Y) {
            return k.trou4 ? nuage() : net.minecraft.world.level.block.Blocks.BEDROCK.defaultBlockState();
        }

        // Au-dessus du puits : nuage sous le plafond.
        if (k.puits && y >= k.plafond - 1) return nuage();

        // The ceiling is solid rock up to BANDE. Only well columns replace it with cloud, starting
        // one block below it.
        if (y >= k.plafond) return minerai(k.x, y, k.z)
                ? Strate3.MINERAI.get().defaultBlockState() : TerrainStrate3.pierre();
        if (k.trou4) {
            return y <= NUAGE_TROU4 ? nuage() : net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        }

        // Water fills only up to NIVEAU_EAU. Dry columns get air above the ground.
        if (y > k.sol) {
            // Eau jusqu'au niveau des eaux, sinon air.
            return k.eau && y <= NIVEAU_EAU
                    ? net.minecraft.world.level.block.Blocks.WATER.defaultBlockState()
                    : net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        }
        // Second rang de bedrock, une case sur deux environ.
        if (y == MIN_Y + 1 && (net.minecraft.util.Mth.getSeed(k.x, y, k.z) & 1L) == 0L)
            return net.minecraft.world.level.block.Blocks.BEDROCK.defaultBlockState();

        // Couches sous la surface : limon sous l'eau, sable sur la rive,
        // herbe puis terre ailleurs, pierre et minerai en profondeur.
        int p = k.sol - y;
        if (k.paroi || k.levre4) {
            // Roche nue en paroi et sur la lèvre.
            if (minerai(k.x, y, k.z))
                return Strate3.MINERAI.get().defaultBlockState();
            return pierre();
        }
        // Épaisseur de terre stable par colonne (3 à 5 blocs).
        int terre = 3 + (int) (u(graine ^ 0x7E44EL, k.x, k.z) * 2.99);
        if (k.eau) {
            return p < 3 ? Strate3.LIMON.get().defaultBlockState() : pierre();
        }
        if (k.rive) {
            // Plage : sable sur 4 blocs.
            return p < 4 ? Strate3.SABLE.get().defaultBlockState() : pierre();
        }
        if (k.zone == Zone.LANDE && p <= 1) {
            // Bruit fin : taches de roche, plus nombreuses au cœur de la lande.
            double v = detail.getValue(k.x / 11.0, k.z / 11.0)
                    + 0.25 * (u(graine ^ 0x1A4DEL, k.x, k.z) - 0.5);
            if (v > 0.62 - 0.25 * k.densite)
                return Strate3.ROCHE.get().defaultBlockState();
            // Plus rare : terre nue en surface.
            if (p == 0 && v < -0.55 + 0.15 * k.densite)
                return Strate3.TERRE.get().defaultBlockState();
        }
        if (p == 0) return Strate3.HERBE.get().defaultBlockState();
        if (p <= terre) return Strate3.TERRE.get().defaultBlockState();
        // Minerai seulement à plus de 6 blocs sous la surface.
        return minerai(k.x, y, k.z) && p > 6
                ? Strate3.MINERAI.get().defaultBlockState() : pierre();
    }

}
