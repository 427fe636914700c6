package com.fentetia.hole.strate2;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.ile.IleAbysse;
import com.fentetia.hole.ile.NuageAbyssal;
import com.fentetia.hole.strate1.TerrainStrate1;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * Géométrie procédurale de la strate II — <b>le puits foreur</b> (y 335 → −64).
 */
public final class TerrainStrate2 {

    /** Plancher de la strate. */
    public static final int MIN_Y = -64;

    /** Sommet de la strate. */
    public static final int MAX_Y = 335;

    /**
     * Limite de la strate : à partir de ce seuil, c'est la strate I qui répond.
     */
    public static final int BANDE = 292;

    /** Rayon moyen du puits. */
    public static final double RAYON_PUITS = 325;

    public static final int HAUT_GALERIES = 278;

    /** Hauteur moyenne du sommet du nuage au fond du puits. */
    public static final int NUAGE_FOND = -42;

    /** Résolution de la table des rayons : un quart de degré. */
    private static final int ANGLES = 1440;

    static final BlockState AIR = Blocks.AIR.defaultBlockState();
    static final BlockState BEDROCK = Blocks.BEDROCK.defaultBlockState();

    /**
     * Single slot holding the geometry of the last island asked for. It is volatile so the
     * unlocked read in pour sees a fully built instance.
     */
    private static volatile TerrainStrate2 cache;

    public final IleAbysse ile;
    public final TerrainStrate1 t1;

    final SimplexNoise relief, detail, roche;
    final long graine;

    /** Rayon du puits par angle, calculé à la construction et interpolé partout. */
    private final double[] rayons = new double[ANGLES];

    private volatile PontsStrate2 ponts;
    private volatile TunnelsStrate2 tunnels;

    private TerrainStrate2(IleAbysse ile) {
        this.ile = ile;
        this.t1 = TerrainStrate1.pour(ile);
        // The fixed mask makes these noises differ from any generator seeded directly with
        // ile.graine.
        this.graine = ile.graine ^ 0x5742A7E22L;
        this.relief = new SimplexNoise(new LegacyRandomSource(graine));
        // Seeds graine, +1 and +2 give three independent noise fields.
        this.detail = new SimplexNoise(new LegacyRandomSource(graine + 1));
        this.roche = new SimplexNoise(new LegacyRandomSource(graine + 2));

        // Built once per instance. Each of the 1440 angles walks up to 400 steps of 0.25 block,
        // and each step calls t1.colonne, so an instance is costly to build.
        for (int i = 0; i < ANGLES; i++) {
            double a = 2 * Math.PI * i / ANGLES;
            // Depuis l'intérieur de la fosse, on avance jusqu'au premier point où la
            // strate I n'est plus ouverte jusqu'au fond : c'est la paroi du puits.
            double r = t1.rayonFosse(a) - 80;
            // The walk starts 80 blocks inside the pit radius and stops about 20 blocks outside
            // it. A direction that stays open records about rayonFosse + 20; one already closed at
            // the start records rayonFosse − 80.
            while (r < t1.rayonFosse(a) + 20 && trou(t1.colonne(Mth.floor(Math.cos(a) * r), Mth.floor(Math.sin(a) * r)))) {
                r += 0.25;
            }
            rayons[i] = r;
        }
    }

    /** Le puits est là où la strate I est ouverte et son sol passe sous le plancher. */
    static boolean trou(TerrainStrate1.Colonne base) {
        return base.fosse && base.sol < MIN_Y;
    }

    /** La géométrie de l'île active, ou {@code null} s'il n'y en a pas. */
    public static @Nullable TerrainStrate2 actuel() {
        IleAbysse ile = IleAbysse.actuelle();
        return ile == null ? null : pour(ile);
    }

    public static TerrainStrate2 pour(IleAbysse ile) {
        TerrainStrate2 t;
        // Islands are compared by identity. Another IleAbysse instance rebuilds the table, and
        // alternating between two islands rebuilds it every time.
        if ((t = cache) != null && t.ile == ile) {
            return t;
        }
        synchronized (TerrainStrate2.class) {
            if ((t = cache) != null && t.ile == ile) {
                return t;
            }
            return cache = new TerrainStrate2(ile);
        }
    }

    /**
     * Built at most once per terrain, under the instance lock.
     */
    public PontsStrate2 ponts() {
        PontsStrate2 p;
        if ((p = ponts) != null) {
            return p;
        }
        synchronized (this) {
            if ((p = ponts) != null) {
                return p;
            }
            return ponts = new PontsStrate2(this);
        }
    }

    public TunnelsStrate2 tunnels() {
        TunnelsStrate2 t;
        if ((t = tunnels) != null) {
            return t;
        }
        synchronized (this) {
            if ((t = tunnels) != null) {
                return t;
            }
            return tunnels = new TunnelsStrate2(this);
        }
    }

    /** Rayon du puits dans la direction d'angle {@code a} (rad). */
    public double rayonPuits(double a) {
        // positiveModulo folds any angle, negative or beyond 2π, into [0, 1). For a = −π/2, f =
        // 0.75 × 1440 = 1080.
        double f = Mth.positiveModulo(a / (2 * Math.PI), 1) * ANGLES;
        int i = (int) Math.floor(f);
        // The modulo makes index 1439 interpolate towards rayons[0]. It also covers f rounding up
        // to exactly 1440.
        return Mth.lerp(f - i, rayons[i % ANGLES], rayons[(i + 1) % ANGLES]);
    }

    public final class Colonne {

        public final int x, z;
        public final double r, rp;
        /** La colonne est ouverte sur le puits. */
        public final boolean puits;
        /** Y du sol (−64 dans le puits) et du sommet du nuage de fond. */
        public final int sol, fond;

        final TerrainStrate1.Colonne k1;

        Colonne(int x, int z) {
            this.x = x;
            this.z = z;
            // The double casts keep x * x from overflowing int beyond |x| = 46340.
            this.r = Math.sqrt((double) x * x + (double) z * z);
            // atan2(z, x) follows the same convention as the table, with cos giving x and sin
            // giving z.
            double a = Math.atan2(z, x);
            this.rp = rayonPuits(a);
            this.k1 = t1.colonne(x, z);
            this.puits = TerrainStrate2.trou(k1);
            // Hors du puits, la roche monte jusqu'à la limite de la strate.
            this.sol = puits ? MIN_Y : MAX_Y - 44;
            // Noise in [−1, 1] puts the cloud top between −44 and −40.
            this.fond = NUAGE_FOND + (int) Math.round(2 * detail.getValue(x / 13.0, z / 13.0 + 70));
        }
    }

    public Colonne colonne(int x, int z) {
        return new Colonne(x, z);
    }

    /**
     * Le bloc de la strate à l'intersection {@code (col, y)}.
     */
    public BlockState bloc(Colonne col, int y) {
        // The 356 shift maps y = 292 here to y = −64 in stratum I. With sol = 291 outside the
        // well, the rock meets that handover directly.
        if (y >= BANDE) {
            // Au-dessus de la limite, la strate I prend le relais, décalée en hauteur.
            return t1.bloc(col.k1, y - 356);
        }
        // Inside the well there is no bedrock: the cloud, whose top is at least −44, fills the
        // column from the floor up.
        if (y == MIN_Y && !col.puits) return BEDROCK;
        if (col.puits) {
            return y <= col.fond ? nuage() : AIR;
        }
        // Une couche de bedrock irrégulière juste au-dessus du plancher.
        if (y == MIN_Y + 1 && (Mth.getSeed(col.x, y, col.z) & 1) == 0) return BEDROCK;
        // profondeur is 0 for the top rock block, so ore never appears in the two highest rock
        // layers.
        if (y <= col.sol) return roche(col.x, y, col.z, col.sol - y);
        return AIR;
    }

    /** Le bloc de nuage abyssal ({@link NuageAbyssal}). */
    static BlockState nuage() {
        return FentetiaHole.NUAGE.get().defaultBlockState();
    }

    /**
     * La roche de la strate : tuf et ardoise des abîmes par plaques, minerai à au moins
     * deux blocs de profondeur, pierre de la faille sinon.
     */
    BlockState roche(int x, int y, int z, int profondeur) {
        double v = roche.getValue(x / 19.0, y / 13.0, z / 19.0);
        if (v > 0.62) return Blocks.TUFF.defaultBlockState();
        if (v < -0.66) return Blocks.DEEPSLATE.defaultBlockState();
        if (profondeur >= 2) {
            BlockState m = minerai(x, y, z);
            if (m != null) return m;
        }
        return Strate2.PIERRE.get().defaultBlockState();
    }

    /**
     * Le minerai de la strate II, tiré par cubes de quatre blocs puis éclairci bloc par
     * bloc ; {@code null} s'il n'y en a pas.
     */
    public static BlockState minerai(int x, int y, int z) {
        // This depends only on coordinates, not on the seed, so every island gets the same ore
        // layout. v is a 12-bit value from 0 to 4095.
        long h = Mth.getSeed((x >> 2) + 7919, y >> 2, (z >> 2) - 104729);
        int v = (int) ((h >>> 16) & 0xFFF);
        // Only 24 of 4096 cells hold ore (about 0.6 %), and within those cells half the blocks are
        // dropped. The cells split as iron 8, copper 5, gold 4, redstone 3, diamond 3 and emerald
        // 1.
        if (v >= 24 || (Mth.getSeed(x, y, z) >>> 24 & 1) != 0) return null;
        if (v < 8) return Blocks.DEEPSLATE_IRON_ORE.defaultBlockState();
        if (v < 13) return Blocks.DEEPSLATE_COPPER_ORE.defaultBlockState();
        if (v < 17) return Blocks.DEEPSLATE_GOLD_ORE.defaultBlockState();
        if (v < 20) return Blocks.DEEPSLATE_REDSTONE_ORE.defaultBlockState();
        if (v < 23) return Blocks.DEEPSLATE_DIAMOND_ORE.defaultBlockState();
        return Blocks.DEEPSLATE_EMERALD_ORE.defaultBlockState();
    }

    /**
     * Vrai si le bloc {@code (x, y, z)} est du nuage.
     */
    public boolean estNuage(int x, int y, int z) {
        if (y >= BANDE) {
            // Uses the same 356 shift as bloc.
            return t1.estNuage(x, y - 356, z);
        }
        // Les ponts ne sont jamais du nuage.
        if (ponts().contient(x, y, z)) return false;
        Colonne col = colonne(x, z);
        return bloc(col, y).is(FentetiaHole.NUAGE.get());
    }

    /**
     * Point d'arrivée sur le pont dont l'extrémité est la plus proche de la direction
     * {@code a} : huit blocs en retrait de cette extrémité, sur le tablier s'il est trouvé.
     */
    public BlockPos levre(double a) {
        // Requires at least one bridge end in p.extremites, since best stays null otherwise.
        PontsStrate2 p = ponts();
        // Le pont dont l'extrémité s'approche le plus de la direction voulue.
        double[] best = null;
        double dm = Double.MAX_VALUE;
        for (double[] e : p.extremites) {
            // e[3] and e[5] are the x and z of the end, e[0] and e[2] the other side, and e[4] its
            // height. The difference is wrapped to ±180°, so 359° and 1° count as 2 apart.
            double d = Math.abs(Mth.wrapDegrees(
                    Math.toDegrees(Math.atan2(e[5], e[3]) - a)));
            if (d < dm) {
                dm = d;
                best = e;
            }
        }

        // Recul de huit blocs depuis l'extrémité, le long de l'axe du pont.
        double dx = best[3] - best[0], dz = best[5] - best[2];
        double h = Math.hypot(dx, dz);
        int x = Mth.floor(best[3] - dx / h * 8.0);
        int z = Mth.floor(best[5] - dz / h * 8.0);

        // Cherche un bloc de pont surmonté de deux blocs libres.
        int y0 = Mth.floor(best[4]);
        // Scans from y0 + 12 down to y0 − 11 and keeps the highest fitting spot. y0 + 6 is used
        // when none fits.
        for (int y = y0 + 12; y > y0 - 12; y--) {
            if (p.contient(x, y - 1, z) && !p.contient(x, y, z) && !p.contient(x, y + 1, z)) {
                return new BlockPos(x, y, z);
            }
        }
        return new BlockPos(x, y0 + 6, z);
    }

    /* ---------------------------------------------------------------------------
     * Outils de bruit et de hachage.
     * --------------------------------------------------------------------------- */

    static double fbm(SimplexNoise bruit, double x, double z, int octaves) {
        // Needs octaves ≥ 1, otherwise the result is 0 / 0. It is normalized by the amplitude sum
        // (1.75 for three octaves), so the result stays in [−1, 1].
        double somme = 0, amplitude = 1, total = 0;
        for (int i = 0; i < octaves; i++) {
            // The per-octave offsets keep the octaves from all sampling the same point at the
            // origin.
            somme += amplitude * bruit.getValue(x + i * 17.3, z - i * 11.9);
            total += amplitude;
            amplitude *= 0.5;
            x *= 2.03;
            z *= 2.03;
        }
        return somme / total;
    }

    /** Hachage 64 bits (finaliseur de MurmurHash3) — déterminisme par graine, sans état partagé. */
    static long hache(long v) {
        v ^= v >>> 33;
        v *= 0xFF51AFD7ED558CCDL;
        v ^= v >>> 33;
        v *= 0xC4CEB9FE1A85EC53L;
        v ^= v >>> 33;
        return v;
    }

    static double u(long h, int i) {
        // A fixed step per i gives independent draws from one hash. The top 53 bits times 2⁻⁵³
        // give a double in [0, 1).
        return (hache(h + i * 0x9E3779B97F4A7C15L) >>> 11) * 0x1.0p-53;
    }
}
