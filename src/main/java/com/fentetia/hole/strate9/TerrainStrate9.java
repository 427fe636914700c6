/*
 * Builds a seeded, deterministic block layout for one vertical band of terrain. It has a noisy
 * floor and ceiling, spikes rising from the floor and hanging from the ceiling, floating islands,
 * a mist layer, and a round plaza with a ring platform above it, all scattered with procedurally
 * shaped structures. bloc(x, y, z) gathers the nearby structures (bats) and islands (iles), builds
 * a Col of per-column values, then tries engraved structures, then other structures, and finally
 * falls back to naturel. Structures and islands are generated once per grid cell and kept in
 * concurrent maps, so repeated or parallel queries return the same objects. actuel() keeps one
 * instance per current TerrainStrate8.
 */
package com.fentetia.hole.strate9;

import com.fentetia.hole.strate10.Ossuaire;
import com.fentetia.hole.strate8.TerrainStrate8;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;
import net.neoforged.neoforge.registries.DeferredBlock;

public final class TerrainStrate9 {

    public static final int MIN_Y = -64;
    /**
     * From BANDE upward naturel returns only rock (or VOILE above the well), and bloc places no
     * structure there.
     */
    public static final int BANDE = 292;
    public static final int MAX_Y = 335;

    /**
     * sol is pulled to PLACE_Y - 1 = 39 inside RAYON_PLACE, so the plaza's solid surface is at 39
     * and its walkable level at 40.
     */
    public static final int PLACE_Y     = 40;
    public static final int RAYON_PLACE = 20;
    /**
     * Each CELLULE × CELLULE cell holds at most one structure, and each CELLULE_ILE cell at most
     * one island, centred somewhere in the middle 60% of the cell.
     */
    static final int CELLULE      = 48;
    static final int CELLULE_ILE  = 80;
    /**
     * The noisy mist layer spans y 204 to 210 inclusive.
     */
    static final int BRUME_BAS    = 204;
    static final int BRUME_HAUT   = 210;

    /**
     * QUAI_Y is 196 and RAYON_PALIER is 9.5, so quai draws a ring of radius 2.9 to 9.5 at y 195 to
     * 197.
     */
    public static final int QUAI_Y        = PLACE_Y + 156;
    public static final double RAYON_PALIER = RAYON_PLACE - 10.5;
    static final double PAS_SPIRALE  = 20.0;
    /**
     * Above the plaza, naturel fills a mist column of this radius from QUAI_Y + 6 to QUAI_Y + 16
     * (y 202 to 212).
     */
    public static final double RAYON_BRUME_QUAI = 14.0;

    /**
     * Sorte chooses which shape function local dispatches to; Mode chooses how creer lifts and
     * tilts the shape.
     */
    public static enum Sorte { TOUR, MAISON, PONT, ESCALIER }
    public static enum Mode {
        DEBOUT,
        PENCHE,
        TOMBE,
        RUINE,
        FLOTTANT,
        ILE,
        PLAFOND,
    }

    /**
     * The island's top surface is at y and its centre at (x, z); ile(Ile, …) hangs a bowl of rock
     * of radius r below that top.
     */
    public record Ile(double x, double y, double z, double r) {}

    /**
     * Holds one placed structure: its origin, cosine and sine of its yaw (cl, sl) and tilt (ct,
     * st), half-extents a and b, height h, ruin cut fraction, seed and bounding radius.
     */
    public static final class Bat {

        public final Sorte sorte;
        public final Mode mode;

        public final double ox;
        public final double oy;
        public final double oz;

        final double cl;
        final double sl;
        final double ct;
        final double st;
        final int a;
        final int b;
        final int h;
        /**
         * Ruined structures lose blocks above about h × coupe (see bloc).
         */
        final double coupe;
        final boolean ruine;
        final int graine;
        /**
         * Radius of the bounding sphere around the origin; bats and bloc use it to cull.
         */
        public final double rayon;

        public final boolean grave;
        public final int texte;

        /**
         * Seed 0 gives floorMod(0, 4) == 0, so the result is engraved, and bit 2 is clear, so
         * texte is -1 and the panel shows the GRAVES row.
         */
        public static Bat essaiGrave(boolean tour, int quart, double ox, double oy, double oz) {
            return new Bat(tour ? Sorte.TOUR : Sorte.MAISON, Mode.DEBOUT, ox, oy, oz,
                quart * Math.PI / 2.0, 0.0, 4, 4, 8, false, 1.0, 0);
        }

        /**
         * The seed 4 + 8 × texte is a multiple of 4 with bit 2 set, so it is engraved with text;
         * for texte = 2 the seed is 20, 20 >> 2 = 5 is odd, and 20 >> 3 = 2 picks the text (modulo
         * TEXTES.size()).
         */
        public static Bat essaiTexte(boolean tour, int quart, int texte, double ox, double oy, double oz) {
            return new Bat(tour ? Sorte.TOUR : Sorte.MAISON, Mode.DEBOUT, ox, oy, oz,
                quart * Math.PI / 2.0, 0.0, 4, 4, 8, false, 1.0, 4 + 8 * texte);
        }

        Bat(Sorte sorte, Mode mode, double ox, double oy, double oz, double lacet, double bascule,
            int a, int b, int h, boolean ruine, double coupe, int graine) {
            this.sorte = sorte;
            this.mode = mode;
            this.ox = ox;
            this.oy = oy;
            this.oz = oz;
            // Only standing or ruined towers and houses whose seed is a multiple of 4 are
            // engraved.
            this.grave = (sorte == Sorte.TOUR || sorte == Sorte.MAISON)
                && (mode == Mode.DEBOUT || mode == Mode.RUINE)
                && Math.floorMod(graine, 4) == 0;
            this.texte = grave && Math.floorMod(graine >> 2, 2) == 1
                ? Math.floorMod(graine >> 3, Strate9.TEXTES.size()) : -1;
            if (grave) {
                // gravés : orientation ramenée au quart de tour, sans bascule
                int quart = (int) Math.floorMod(Math.round(lacet / (Math.PI / 2.0)), 4L);
                this.cl = quart == 0 ? 1.0 : quart == 2 ? -1.0 : 0.0;
                this.sl = quart == 1 ? 1.0 : quart == 3 ? -1.0 : 0.0;
                this.ct = 1.0;
                this.st = 0.0;
            } else {
                this.cl = Math.cos(lacet);
                this.sl = Math.sin(lacet);
                this.ct = Math.cos(bascule);
                this.st = Math.sin(bascule);
            }
            this.a = a;
            this.b = b;
            this.h = h;
            this.ruine = ruine;
            this.coupe = coupe;
            this.graine = graine;
            // The vertical term covers the height, a tower roof up to a + 1 above h, and the
            // forecourt, with margin. For a = b = 4 and h = 8: sqrt(16 + 16 + 441) + 2 ≈ 23.75.
            this.rayon = Math.sqrt((double) a * a + (double) b * b + (double) (h + a + 9) * (h + a + 9)) + 2.0;
        }

        /**
         * Largest half-extent plus a 4-block margin.
         */
        public int emprise() { return Math.max(a, b) + 4; }

        /**
         * Recovers the tilt angle from its stored cosine and sine; it is 0 for engraved
         * structures.
         */
        public double bascule() { return Math.atan2(st, ct); }
    }

    /**
     * Keys pack (cx, cz) as cx in the high 32 bits and cz in the low 32 bits, so each cell pair
     * gets its own key. Empty cells are stored as the RIEN or AUCUNE sentinel, so they are not
     * regenerated, and callers test for them by identity.
     */
    private final ConcurrentHashMap<Long, Bat> bats = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, Ile> iles = new ConcurrentHashMap<>();
    /**
     * Zero-sized sentinel for cells without a structure; AUCUNE, placed at y -999, plays the same
     * role for islands.
     */
    private static final Bat RIEN = new Bat(Sorte.MAISON, Mode.DEBOUT, 0, 0, 0, 0, 0, 0, 0, 0, false, 1.0, 0);
    private static final Ile AUCUNE = new Ile(0, -999.0, 0, 0);

    public final long graine;
    public final TerrainStrate8 t8;
    public final int qx, qz;

    private final SimplexNoise sol;
    private final SimplexNoise detail;
    private final SimplexNoise plafond;
    private final SimplexNoise brume;
    public final Ossuaire ossuaire;

    private TerrainStrate9(TerrainStrate8 t8) {
        this.t8 = t8;
        // XOR with a fixed constant gives this band noise fields different from those built on
        // t8's seed.
        this.graine = t8.graine ^ 0x9c17eL;
        int[] q = Quai9.station(t8);
        this.qx = q[0];
        this.qz = q[1];
        // Four separate noise fields are seeded from graine + 1 to graine + 4 so floor, detail,
        // ceiling and mist do not correlate.
        this.sol     = new SimplexNoise(new LegacyRandomSource(graine + 1));
        this.detail  = new SimplexNoise(new LegacyRandomSource(graine + 2));
        this.plafond = new SimplexNoise(new LegacyRandomSource(graine + 3));
        this.brume   = new SimplexNoise(new LegacyRandomSource(graine + 4));
        this.ossuaire = new Ossuaire(graine, qx, qz, this::sol);
    }

    /**
     * Concurrent callers may each build an instance; the one written last stays cached.
     */
    private static volatile TerrainStrate9 cache;

    /**
     * Returns null when there is no current TerrainStrate8, and rebuilds when that instance
     * changes identity.
     */
    public static TerrainStrate9 actuel() {
        TerrainStrate8 t8 = TerrainStrate8.actuel();
        if (t8 == null) return null;
        TerrainStrate9 t = cache;
        if (t == null || t.t8 != t8) {
            t = new TerrainStrate9(t8);
            cache = t;
        }
        return t;
    }

    /**
     * Takes 16 bits of Mth.getSeed, giving 0 to 65535 for per-block variation.
     */
    static int hache(int x, int y, int z) {
        long h = Mth.getSeed(x, y, z);
        return (int) ((h >>> 8) & 0xffff);
    }

    /**
     * Returns 20 hash bits divided by 2^20, a value in [0, 1). Different k values (k, k + 10, …)
     * give separate draws for the same cell.
     */
    static double alea(long g, int x, int z, int k) {
        long h = Mth.getSeed(x * 31 + k, (int) (g & 0xffff) + k * 7, z * 17 - k);
        return ((h >>> 12) & 0xfffff) / (double) 0x100000;
    }

    public double distPlace(double x, double z) { return Math.hypot(x - qx - 0.5, z - qz - 0.5); }

    /**
     * Covers the 5×5 square of offsets from -2 to 2: (2, 2) gives 8, which is inside, while (3, 0)
     * gives 9, which is outside.
     */
    public boolean puits(int x, int z) {
        int dx = x - qx, dz = z - qz;
        return dx * dx + dz * dz <= 8;
    }

    /**
     * The base height is 22 ± 14 ± 6. Within RAYON_PLACE + 14 of the plaza it is blended by
     * smoothstep toward PLACE_Y - 1; for example, d = 27 gives t = 0.5, which is halfway.
     */
    public int sol(int x, int z) {
        double s = 22.0 + 14.0 * sol.getValue(x / 110.0, z / 110.0) + 6.0 * detail.getValue(x / 32.0, z / 32.0);
        double d = distPlace(x, z);
        if (d < RAYON_PLACE + 14) {
            double t = Mth.clamp((d - RAYON_PLACE) / 14.0, 0.0, 1.0);
            t = t * t * (3 - 2 * t);
            s = Mth.lerp(t, PLACE_Y - 1, s);
        }
        return (int) Math.floor(s);
    }

    /**
     * Ceiling height is 252 ± 12 ± 4, so between 236 and 268. The +50 offset keeps this detail
     * sample apart from the one sol uses.
     */
    public int plafond(int x, int z) {
        return (int) Math.floor(252.0 + 12.0 * plafond.getValue(x / 90.0, z / 90.0)
            + 4.0 * detail.getValue(x / 21.0 + 50, z / 21.0));
    }

    /**
     * Returns the tallest cone covering the column, or 0 if none. Cones live on a 13-block grid
     * (haut) or a 17-block grid, and each cell has one with probability 0.75 or 0.70. The radius
     * (2.4 to 5.6) is smaller than a cell, so checking the 3×3 neighbouring cells finds every cone
     * that reaches this column. The power 1.6 skews heights low, and cones centred within 24 of
     * the plaza are skipped.
     */
    public int pic(int x, int z, boolean haut) {
        final int c = haut ? 13 : 17;
        final int k = haut ? 1 : 2;
        int cx = Math.floorDiv(x, c), cz = Math.floorDiv(z, c);
        int meilleur = 0;
        for (int i = -1; i <= 1; i++) for (int j = -1; j <= 1; j++) {
            int gx = cx + i, gz = cz + j;
            if (alea(graine, gx, gz, k) > (haut ? 0.75 : 0.70)) continue;
            double px = (gx + 0.15 + 0.7 * alea(graine, gx, gz, k + 10)) * c;
            double pz = (gz + 0.15 + 0.7 * alea(graine, gx, gz, k + 20)) * c;
            double r  = 2.4 + 3.2 * alea(graine, gx, gz, k + 30);
            double hp = (haut ? 9.0 : 14.0)
                      + (haut ? 38.0 : 55.0) * Math.pow(alea(graine, gx, gz, k + 40), 1.6);
            double d = Math.hypot(x + 0.5 - px, z + 0.5 - pz);
            if (d >= r || distPlace(px, pz) <= 24) continue;
            meilleur = Math.max(meilleur, (int) (hp * Math.pow(1.0 - d / r, 1.3)));
        }
        return meilleur;
    }

    Ile ile(int cx, int cz) {
        // Islands appear in 45% of cells, never within 40 blocks of the plaza, with the top at 85
        // to 190 and a radius of 7 to 20.
        return iles.computeIfAbsent(((long) cx << 32) ^ (cz & 0xffffffffL), k -> {
            if (alea(graine, cx, cz, 50) > 0.55) return AUCUNE;
            double x = (cx + 0.2 + 0.6 * alea(graine, cx, cz, 51)) * CELLULE_ILE;
            double z = (cz + 0.2 + 0.6 * alea(graine, cx, cz, 52)) * CELLULE_ILE;
            if (distPlace(x, z) < PLACE_Y) return AUCUNE;
            return new Ile(x, 85.0 + 105.0 * alea(graine, cx, cz, 53), z,
                7.0 + 13.0 * alea(graine, cx, cz, 54));
        });
    }

    public List<Ile> iles(int x0, int z0, int x1, int z1) {
        List<Ile> l = new ArrayList<>();
        // The 30-block margin is at least the largest island radius (20), so islands centred just
        // outside the rectangle are still returned.
        for (int cx = Math.floorDiv(x0 - 30, CELLULE_ILE); cx <= Math.floorDiv(x1 + 30, CELLULE_ILE); cx++)
            for (int cz = Math.floorDiv(z0 - 30, CELLULE_ILE); cz <= Math.floorDiv(z1 + 30, CELLULE_ILE); cz++) {
                Ile i = ile(cx, cz);
                if (i != AUCUNE) l.add(i);
            }
        // Each ILE-mode structure also gets an island whose top is one block below its origin.
        for (Bat b : bats(x0, z0, x1, z1)) if (b.mode == Mode.ILE)
            l.add(new Ile(b.ox, b.oy - 1.0, b.oz, Math.max(b.a, b.b) + 5.0));
        return l;
    }

    static BlockState ile(Ile i, int x, int y, int z) {
        double d = Math.hypot(x + 0.5 - i.x, z + 0.5 - i.z);
        // The radius is jittered to 85–100% per 4×4 group of columns. The bowl's bottom is 1.4r +
        // 1 below the top at the centre and 1 below at the rim; the top layer is moss.
        double r = i.r * (0.85 + 0.15 * ((hache(x >> 2, 7, z >> 2) & 0xff) / 255.0));
        if (d >= r || y > i.y) return null;
        double q = d / r;
        double fond = i.y - i.r * 1.4 * (1.0 - q * q) - 1.0;
        if (y < fond) return null;
        if (y == (int) Math.floor(i.y)) return Strate9.MOUSSE.get().defaultBlockState();
        return roche(x, y, z);
    }

    /**
     * Ore is tested first, then veins (hash divisible by 23), so a hash divisible by both 23 and
     * 401 gives a vein, not amber.
     */
    static BlockState roche(int x, int y, int z) {
        if (EquipementS9.minerai(x, y, z)) return EquipementS9.MINERAI.get().defaultBlockState();
        int h = hache(x, y, z);
        if (h % 23 == 0) return Strate9.VEINE.get().defaultBlockState();
        if (h % 401 == 0) return Strate9.AMBRE.get().defaultBlockState();
        return Strate9.MARBRE.get().defaultBlockState();
    }

    Bat bat(int cx, int cz) {
        return bats.computeIfAbsent(((long) cx << 32) ^ (cz & 0xffffffffL), k -> creer(cx, cz));
    }

    private Bat creer(int cx, int cz) {
        // + binds tighter than ^, so the seed is graine ^ (cx × K1 + cz × K2). Every draw below
        // happens in a fixed order, so inserting or moving a draw reshuffles every structure.
        Random r = new Random(graine ^ (cx * 341873128712L) + (cz * 132897987541L));
        // 20% of cells are empty, as are cells whose structure would fall within RAYON_PLACE + 18
        // = 38 of the plaza.
        if (r.nextDouble() > 0.80) return RIEN;
        double x = (cx + 0.2 + 0.6 * r.nextDouble()) * CELLULE;
        double z = (cz + 0.2 + 0.6 * r.nextDouble()) * CELLULE;
        if (distPlace(x, z) < RAYON_PLACE + 18) return RIEN;

        int ts = r.nextInt(100);
        Sorte s = ts < 40 ? Sorte.TOUR : ts < 70 ? Sorte.MAISON : ts < 88 ? Sorte.PONT : Sorte.ESCALIER;

        int tm = r.nextInt(100);
        Mode m = tm < 22 ? Mode.DEBOUT
            : tm < 36 ? Mode.PENCHE
            : tm < 48 ? Mode.TOMBE
            : tm < 62 ? Mode.RUINE
            : tm < 73 ? Mode.FLOTTANT
            : tm < 86 ? Mode.ILE
            : Mode.PLAFOND;
        // Ground-bound modes are dropped where Villages9.ecarte returns true; flying, island and
        // ceiling modes are kept.
        if ((m == Mode.DEBOUT || m == Mode.PENCHE || m == Mode.TOMBE || m == Mode.RUINE)
            && Villages9.ecarte(this, x, z)) return RIEN;

        int a, b, h;
        switch (s) {
            case TOUR   -> { a = 3 + r.nextInt(3);  b = a;            h = 18 + r.nextInt(24); }
            case MAISON -> { a = 3 + r.nextInt(3);  b = 3 + r.nextInt(3); h = 6 + r.nextInt(4); }
            case PONT   -> { a = 10 + r.nextInt(9); b = 2;            h = 1; }
            default     -> { a = 8 + r.nextInt(6);  b = 3;            h = 8; }
        }
        // A bridge on an island becomes a fixed 4×4×7 house.
        if (m == Mode.ILE && s == Sorte.PONT) { s = Sorte.MAISON; a = 4; b = 4; h = 7; }

        double lacet = r.nextDouble() * Math.PI * 2;
        double bascule = 0;
        int ix = (int) Math.floor(x), iz = (int) Math.floor(z);
        boolean ruine = r.nextInt(4) == 0;
        double coupe = 1.0;
        double oy;
        // Ground modes sit on sol; flying and island modes sit at 95–189 or 90–184; ceiling
        // structures are flipped almost upside down and hung at plafond + 2.
        switch (m) {
            case PENCHE -> { bascule = Math.toRadians(12 + r.nextInt(22)); oy = sol(ix, iz) - 2; }
            case TOMBE  -> { bascule = Math.toRadians(55 + r.nextInt(30)); oy = sol(ix, iz) - 1; ruine = true; }
            case RUINE  -> { oy = sol(ix, iz) + 1; ruine = true; coupe = 0.35 + 0.4 * r.nextDouble(); }
            case FLOTTANT -> { bascule = Math.toRadians(r.nextInt(25)); oy = 95 + r.nextInt(95); }
            case ILE    -> { bascule = Math.toRadians(r.nextInt(6)); oy = 90 + r.nextInt(95); }
            case PLAFOND -> { bascule = Math.PI - Math.toRadians(r.nextInt(14)); oy = plafond(ix, iz) + 2; ruine = r.nextBoolean(); }
            default -> oy = sol(ix, iz) + 1;
        }
        // Grounded bridges are raised 6 to 15 blocks so their piers show.
        if (s == Sorte.PONT && (m == Mode.DEBOUT || m == Mode.RUINE)) oy += 6 + r.nextInt(10);
        // The final draw becomes the structure's seed, which decides engraving and text.
        return new Bat(s, m, x, oy, z, lacet, bascule, a, b, h, ruine, coupe, r.nextInt());
    }

    /**
     * Returns the structures whose bounding sphere reaches the rectangle. dx and dz are the
     * distances from the origin to the rectangle, 0 when inside. The 60-block cell margin exceeds
     * the largest sphere (a = 5, h = 41 gives about 57.5), so no structure is missed. Village
     * houses are added the same way.
     */
    public List<Bat> bats(int x0, int z0, int x1, int z1) {
        List<Bat> l = new ArrayList<>();
        final int marge = 60;
        for (int cx = Math.floorDiv(x0 - marge, CELLULE); cx <= Math.floorDiv(x1 + marge, CELLULE); cx++)
            for (int cz = Math.floorDiv(z0 - marge, CELLULE); cz <= Math.floorDiv(z1 + marge, CELLULE); cz++) {
                Bat b = bat(cx, cz);
                if (b == RIEN) continue;
                double dx = Math.max(Math.max(x0 - b.ox, b.ox - x1), 0);
                double dz = Math.max(Math.max(z0 - b.oz, b.oz - z1), 0);
                if (dx * dx + dz * dz <= b.rayon * b.rayon) l.add(b);
            }
        for (Villages9.Village v : Villages9.pres(this, (x0 + x1) / 2.0, (z0 + z1) / 2.0,
            Math.hypot(x1 - x0, z1 - z0) / 2.0 + 28.0 + 40.0)) for (Bat b : v.maisons) {
            double dx = Math.max(Math.max(x0 - b.ox, b.ox - x1), 0);
            double dz = Math.max(Math.max(z0 - b.oz, b.oz - z1), 0);
            if (dx * dx + dz * dz <= b.rayon * b.rayon) l.add(b);
        }
        return l;
    }

    private static final BlockState AIR = Blocks.AIR.defaultBlockState();

    static final int LIGNE_GRAVEE = 2;

    /**
     * Returns null outside the structure. Otherwise it maps the point to local coordinates, first
     * by yaw about Y and then by tilt mixing y and z, and asks local for the block. For ruins,
     * blocks above h × coupe + 0..3 are removed (except on bridges). Then 3×3×3 chunks are removed
     * when the hash is below 4 (4/16), and bricks become cracked when it is 4 to 6.
     */
    public static BlockState bloc(Bat b, int x, int y, int z) {
        double px = x + 0.5 - b.ox;
        double py = y + 0.5 - b.oy;
        double pz = z + 0.5 - b.oz;
        if (px * px + py * py + pz * pz > b.rayon * b.rayon) return null;
        // passage au repère local : lacet autour de Y, puis bascule
        double ux = b.cl * px + b.sl * pz;
        double uz = -b.sl * px + b.cl * pz;
        double ly = b.ct * py + b.st * uz;
        double lz = -b.st * py + b.ct * uz;

        // x and z are rounded to the nearest integer so shapes are centred on the origin column; y
        // is floored.
        int lx = (int) Math.floor(ux + 0.5);
        int iy = (int) Math.floor(ly);
        int iz = (int) Math.floor(lz + 0.5);
        BlockState e = local(b, lx, iy, iz);
        if (e == null || e.isAir() || !b.ruine || Strate9.estGrave(e)) return e;

        if (iy > b.h * b.coupe + (hache(lx, 3, iz) & 3) && b.sorte != Sorte.PONT) return null;
        int t = hache(Math.floorDiv(lx, 3) + b.graine, Math.floorDiv(iy, 3), Math.floorDiv(iz, 3) - b.graine) & 0xf;
        if (t < 4) return null;
        if (t < 7 && e.is(Strate9.BRIQUES.get())) return Strate9.BRIQUES_FENDUES.get().defaultBlockState();
        return e;
    }

    static BlockState local(Bat b, int x, int y, int z) {
        return switch (b.sorte) {
            case TOUR   -> tour(b, x, y, z);
            case MAISON -> maison(b, x, y, z);
            case PONT   -> pont(b, x, y, z);
            case ESCALIER -> escalier(b, x, y, z);
        };
    }

    private static BlockState s(DeferredBlock<?> d) { return d.get().defaultBlockState(); }

    private static BlockState pilier() {
        return Strate9.PILIER.get().defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
    }

    /**
     * Draws a 5-column panel (x from -2 to 2) on the wall at z = zMur, in row y = 2 and also in
     * row y = 1 when there is text, backed by brick one step inward. Columns are mirrored on the
     * negative-z wall so text reads left to right from outside. k = (2 - y) × 5 + col makes row 2
     * hold glyphs 0–4 and row 1 hold glyphs 5–9; past the end of the text the panel is polished
     * stone.
     */
    static BlockState inscription(Bat b, int x, int y, int z, int zMur) {
        if (!b.grave || x < -2 || x > 2 || (y != LIGNE_GRAVEE && !(b.texte >= 0 && y == 1))) return null;
        if (z == zMur - Integer.signum(zMur)) return s(Strate9.BRIQUES);
        if (z != zMur) return null;
        int col = zMur < 0 ? 2 - x : x + 2;
        if (b.texte < 0) return Strate9.GRAVES.get(col).get().defaultBlockState();
        List<String> t = Strate9.TEXTES.get(b.texte);
        int k = (LIGNE_GRAVEE - y) * 5 + col;
        return k < t.size() ? GlypheS9.de(t.get(k)) : s(Strate9.POLI);
    }

    /**
     * Clears a 7-wide forecourt 1 to 3 blocks outside the panel wall: a polished floor at y = 0
     * and air up to y = 3, which overrides terrain.
     */
    static BlockState parvis(Bat b, int x, int y, int z, int zMur) {
        if (!b.grave || Math.abs(x) > 3 || y < 0 || y > 3) return null;
        int d = zMur < 0 ? zMur - z : z - zMur;
        if (d < 1 || d > 3) return null;
        return y == 0 ? s(Strate9.POLI) : AIR;
    }

    /**
     * The panel sits on the z = +w wall, checked before the bounds test because the forecourt lies
     * outside them. Ground modes get brick foundations down to -6. Above H a pyramid roof shrinks
     * one block per level; for w = 4 the top level is H + 4, with an amber tip at H + 5. Every
     * sixth level is a floor, corners are pillars, windows at e = 2 or 3 are amber one time in
     * four, and the z = -w wall has a door 3 high.
     */
    static BlockState tour(Bat b, int x, int y, int z) {
        int w = b.a;
        int ax = Math.abs(x), az = Math.abs(z);
        BlockState g = inscription(b, x, y, z, w);
        if (g == null) g = parvis(b, x, y, z, w);
        if (g != null) return g;
        if (y < -6 || ax > w || az > w) return null;

        if (y < 0) {
            return (b.mode == Mode.DEBOUT || b.mode == Mode.RUINE || b.mode == Mode.PENCHE)
                ? s(Strate9.BRIQUES) : null;
        }
        int H = b.h;
        if (y > H) {
            int k = y - H;
            int m = w - k;
            if (m < 0) return (k == w + 1 && ax == 0 && az == 0) ? s(Strate9.AMBRE) : null;
            if (ax > m || az > m) return null;
            return (ax == m || az == m) ? s(Strate9.CISELE) : AIR;
        }
        if (y == H) {
            boolean bord = (ax == w || az == w);
            return bord ? ((x + z) & 1) == 0 ? s(Strate9.CISELE) : AIR : s(Strate9.POLI);
        }
        boolean coin = (ax == w && az == w);
        if (coin) return pilier();

        if (y % 6 == 0) return (ax == w || az == w) ? s(Strate9.CISELE) : s(Strate9.POLI);

        if (ax != w && az != w) return AIR;
        int autre = ax == w ? az : ax;
        int e = y % 6;
        if (autre <= 1 && (e == 2 || e == 3)) return ((y / 6 + x + z) & 3) == 0 ? s(Strate9.AMBRE) : AIR;
        if (y < 2 + 2 && autre <= 1 && z == -w) return AIR;
        return s(Strate9.BRIQUES);
    }

    /**
     * The panel sits on the z = -b wall and the door on the z = +b wall (x = 0, y 1 to 3). The
     * foundation is 3 deep for ground and island modes. There is a polished floor at 0, a roof at
     * H, and an alternating parapet at H + 1; amber windows are at y = 3.
     */
    static BlockState maison(Bat b, int x, int y, int z) {
        int ax = Math.abs(x), az = Math.abs(z);
        int H = b.h;
        BlockState g = inscription(b, x, y, z, -b.b);
        if (g == null) g = parvis(b, x, y, z, -b.b);
        if (g != null) return g;
        if (y < -3 || y > H + 2 || ax > b.a || az > b.b) return null;

        if (y < 0) {
            return (b.mode == Mode.DEBOUT || b.mode == Mode.RUINE || b.mode == Mode.PENCHE || b.mode == Mode.ILE)
                ? s(Strate9.MARBRE) : null;
        }
        boolean mur = ax == b.a || az == b.b;
        if (y == 0) return s(Strate9.POLI);
        if (y == H) return mur ? s(Strate9.CISELE) : s(Strate9.POLI);
        if (y > H)  return (mur && y == H + 1 && ((x + z) & 1) == 0) ? s(Strate9.POLI) : null;

        if (ax == b.a && az == b.b) return pilier();
        if (mur) {
            if (y <= 3 && x == 0 && az == b.b && z > 0) return AIR;
            if (y == 3 && ((ax == b.a && az == 1) || (az == b.b && ax == 2))) return s(Strate9.AMBRE);
            return s(Strate9.BRIQUES);
        }
        return AIR;
    }

    /**
     * The deck is 5 wide with chiselled edges and a rail on every other block at y = 1. Piers at
     * both ends and the middle reach 40 blocks down for grounded bridges and 5 otherwise.
     * Underneath, brick thickens away from the piers up to 3 deep; for a = 12 and x = 3, m = 3 and
     * brick goes down to y = -2.
     */
    static BlockState pont(Bat b, int x, int y, int z) {
        int ax = Math.abs(x), az = Math.abs(z);
        if (ax > b.a || az > 2) return null;
        if (y == 0) return az == 2 ? s(Strate9.CISELE) : s(Strate9.POLI);
        if (y == 1) return (az == 2) ? ((x & 1) == 0 ? s(Strate9.POLI) : null) : null;
        if (y < 0) {
            boolean pile = (ax == b.a || ax == 0 || ax == b.a / 2) && az <= 1;
            if (pile) {
                boolean sol = (b.mode == Mode.DEBOUT || b.mode == Mode.RUINE);
                return y > (sol ? -40 : -5) ? pilier() : null;
            }
            int m = Math.min(Math.abs(ax - b.a / 2), Math.min(ax, b.a - ax));
            return (y >= -1 - m / 3 && y >= -3 && az <= 2) ? s(Strate9.BRIQUES) : null;
        }
        return null;
    }

    /**
     * Rises one step every 2 blocks along lx = 0 to 2a, so a = 8 climbs 8 steps. Each tread is
     * polished with 3 brick layers below it, side walls at |z| = b + 1 carry a coping, and the air
     * above the treads is cleared.
     */
    static BlockState escalier(Bat b, int x, int y, int z) {
        int lx = x + b.a;
        int az = Math.abs(z);
        if (lx < 0 || lx > 2 * b.a || az > b.b + 1) return null;
        if (y < -2) return null;
        int marche = lx / 2;
        if (y > marche + 1) return null;
        if (az == b.b + 1) {
            if (y == marche + 1) return (lx & 3) == 0 ? s(Strate9.PILIER) : s(Strate9.CISELE);
            return y <= marche ? s(Strate9.BRIQUES) : null;
        }
        if (y == marche) return s(Strate9.POLI);
        if (y < marche) return y >= marche - 3 ? s(Strate9.BRIQUES) : null;
        return AIR;
    }

    /**
     * Per-column values computed once and reused for every y in the column. Spikes are suppressed
     * within 46 blocks of a gouffre.
     */
    public final class Col {
        final int x, z;
        public final int sol, plafond, pic, aiguille;
        public final boolean puits;
        public final double place;
        public final Ossuaire.Zone gouffre;

        Col(int x, int z) {
            this.x = x;
            this.z = z;
            this.sol = TerrainStrate9.this.sol(x, z);
            this.plafond = TerrainStrate9.this.plafond(x, z);
            this.gouffre = TerrainStrate9.this.ossuaire.zoneS9(x, z);
            boolean pres = gouffre != null && gouffre.dist < 46;
            this.pic = pres ? 0 : TerrainStrate9.this.pic(x, z, true);
            this.aiguille = pres ? 0 : TerrainStrate9.this.pic(x, z, false);
            this.puits = TerrainStrate9.this.puits(x, z);
            this.place = TerrainStrate9.this.distPlace(x, z);
        }
    }

    public Col col(int x, int z) { return new Col(x, z); }

    public BlockState naturel(int x, int y, int z, List<Ile> is) { return naturel(new Col(x, z), y, is); }

    /**
     * Cases are tested top-down, so earlier ones win: top band, gouffre, bedrock, ceiling, hanging
     * spikes, ring platform, floor, floor spikes, islands, mist, then air. The well column gets
     * VOILE instead of ceiling and plaza floor and has no hanging spikes.
     */
    public BlockState naturel(Col c, int y, List<Ile> is) {
        int x = c.x, z = c.z;

        if (y >= BANDE) {
            return c.puits ? s(Strate9.VOILE) : roche(x, y, z);
        }

        if (c.gouffre != null && y <= c.sol) {
            BlockState g = ossuaire.bloc(c.gouffre, x, y + 356, z, true);
            if (g != null) return g;
        }

        if (y <= MIN_Y) return Blocks.BEDROCK.defaultBlockState();
        // Half of the blocks in the layer just above MIN_Y are bedrock, chosen by hash.
        if (y == MIN_Y + 1) return (hache(x, y, z) & 1) == 0 ? Blocks.BEDROCK.defaultBlockState() : roche(x, y, z);

        int p = c.plafond;
        if (y >= p) return c.puits ? s(Strate9.VOILE) : roche(x, y, z);

        if (!c.puits && y >= p - c.aiguille) return roche(x, y, z);

        int sl = c.sol;

        if (c.place <= RAYON_PALIER + 1) {
            BlockState qe = quai(x, y, z);
            if (qe != null) return qe;
        }

        if (y <= sl) {
            if (y == sl && c.place <= RAYON_PLACE) {
                return c.puits ? s(Strate9.VOILE)
                    : (Math.round(c.place) % 6 == 0 ? s(Strate9.CISELE) : s(Strate9.POLI));
            }
            if (y == sl && sol.getValue(x / 25.0 + 9, z / 25.0) > 0.35) return s(Strate9.MOUSSE);
            return roche(x, y, z);
        }

        if (c.pic > 0 && y <= sl + c.pic) {
            return (y == sl + c.pic && (hache(x, y, z) & 7) == 0) ? s(Strate9.AMBRE) : roche(x, y, z);
        }

        for (Ile i : is) {
            BlockState e = ile(i, x, y, z);
            if (e != null) return e;
        }

        if (y >= QUAI_Y + 6 && y <= QUAI_Y + 16 && c.place <= RAYON_BRUME_QUAI) return s(Strate9.BRUME);

        if (y >= BRUME_BAS && y <= BRUME_HAUT && !c.puits) {
            double n = brume.getValue(x / 48.0, y / 6.0, z / 48.0);
            // The mist layer is densest mid-band: bord is 0 at 204 and 210 and 0.36 at 207, where
            // noise above 0.26 gives mist.
            double bord = Math.min(y - BRUME_BAS, BRUME_HAUT - y) * 0.12;
            if (n + bord > 0.62) return s(Strate9.BRUME);
        }

        return AIR;
    }

    /**
     * Returns null outside the ring, which leaves naturel to continue. The inner radius 2.9
     * exceeds the well's farthest offset (√8 ≈ 2.83), so the well stays open. The rim has a
     * chiselled floor and a wall with amber at the four axis points.
     */
    public BlockState quai(int x, int y, int z) {
        if (y < QUAI_Y - 1 || y > QUAI_Y + 1) return null;
        double dx = x - qx, dz = z - qz;
        double r = Math.sqrt(dx * dx + dz * dz);
        if (r < RAYON_PALIER - 6.6 || r > RAYON_PALIER) return null;

        if (y == QUAI_Y - 1) return r > RAYON_PALIER - 0.6 ? s(Strate9.CISELE) : s(Strate9.POLI);
        if (y == QUAI_Y) {
            if (r > RAYON_PALIER - 0.6) {
                if (Math.abs(dx) < 0.5 || Math.abs(dz) < 0.5) return s(Strate9.AMBRE);
                return Strate9.MURETS.get(1).get().defaultBlockState();
            }
            return null;
        }
        return null;
    }

    /**
     * Gathers lists for a single block; callers filling many blocks can reuse the lists and Col
     * through the other overload.
     */
    public BlockState bloc(int x, int y, int z) {
        List<Bat> bs = bats(x, z, x, z);
        List<Ile> is = iles(x, z, x, z);
        return bloc(bs, is, new Col(x, z), y);
    }

    public BlockState bloc(List<Bat> bs, List<Ile> is, Col c, int y) {
        int x = c.x, z = c.z;
        // Structures are placed only between MIN_Y + 2 and BANDE - 1, never in the well column,
        // and never within 52 blocks of a gouffre.
        if (y > MIN_Y + 1 && y < BANDE && !c.puits && (c.gouffre == null || c.gouffre.dist > 52)) {
            // les bâtiments gravés passent avant les autres
            for (Bat b : bs) if (b.grave) {
                BlockState e = bloc(b, x, y, z);
                if (e != null) return e;
            }
            for (Bat b : bs) {
                if (b.grave) continue;
                BlockState e = bloc(b, x, y, z);
                if (e != null) return e;
            }
        }
        return naturel(c, y, is);
    }
}
