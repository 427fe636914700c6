package com.fentetia.hole.strate5;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.ile.IleAbysse;
import com.fentetia.hole.strate2.Strate2;
import com.fentetia.hole.strate4.TerrainStrate4;

import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * Le terrain de la strate 5 : une grande grotte sous la cote {@link #BANDE}.
 *
 * <p>Au-dessus de {@link #BANDE}, le terrain est celui de la strate 4, décalé de
 * {@link #DECALAGE}. Le trou 6 est découpé au centre de la grotte et se remplit de nuage
 * sous la cote {@link #NUAGE_TROU6}. La cheminée du trou 5 est du nuage au-dessus de
 * {@link #noeudHaut}. La pierre contient des veines de minerai d'équipement.
 */
public final class TerrainStrate5 {
    // --- Cotes --------------------------------------------------------------------------

    /** Cote basse du monde (bedrock). */
    public static final int MIN_Y = -64;

    /** Cote haute du monde. */
    public static final int MAX_Y = 335;

    /** À partir de cette cote, les blocs sont ceux de la strate 4. */
    public static final int BANDE = 292;

    /** Décalage vertical appliqué pour lire la strate 4 au-dessus de {@link #BANDE}. */
    public static final int DECALAGE = 356;

    // --- Le dôme -----------------------------------------------------------------------

    /** Hauteur nominale du plafond de la grotte. */
    public static final int PLAFOND = 262;

    /** Rayon nominal de la grande cavité, avant déformation par le bruit. */
    public static final double RAYON = 520.0;

    /** Distance au bord en deçà de laquelle le fond porte une nappe d'eau. */
    public static final double LISIERE = 22.0;

    /** Rayon nominal du trou 6 découpé dans le fond de la grotte. */
    public static final double RAYON_TROU6 = 20.0;

    /** Cote du fond autour du centre. */
    public static final double FOND = -20.0;

    /** Pente du fond en s'éloignant du trou 6. */
    public static final double PENTE = 0.28;

    // --- Le trou 6 et la cheminée -------------------------------------------------------

    /** Cote sous laquelle le trou 6 est rempli de nuage. */
    public static final int NUAGE_TROU6 = -44;

    /** Profondeur, sous le plafond au droit du trou 5, où commence le nuage de la cheminée. */
    public static final int BOUCHON = 14;

    /**
     * Only one terrain is kept, for the last island asked for. The field is volatile so that pour
     * can read it outside the lock and still see a fully built instance.
     */
    private static volatile TerrainStrate5 cache;

    public final IleAbysse ile;
    public final TerrainStrate4 t4;
    public final long graine;
    final SimplexNoise relief;
    final SimplexNoise detail;
    final SimplexNoise voute;

    /** Centre horizontal de la grotte (X). */
    public final int centreX;

    /** Centre horizontal de la grotte (Z). */
    public final int centreZ;
    /** Cote au-dessus de laquelle la cheminée du trou 5 est du nuage. */
    public final int noeudHaut;

    private TerrainStrate5(IleAbysse ile) {
        this.ile = ile;
        this.t4 = TerrainStrate4.pour(ile);
        // The stratum seed differs from the island seed. relief, detail and voute use graine,
        // graine + 1 and graine + 2, so they are three separate noise fields.
        this.graine = ile.graine ^ 0x5ac15L;
        this.relief = new SimplexNoise(new LegacyRandomSource(graine));
        this.detail = new SimplexNoise(new LegacyRandomSource(graine + 1));
        this.voute = new SimplexNoise(new LegacyRandomSource(graine + 2));
        // Le centre de la grotte est placé à 260–340 blocs du trou 5, dans une direction
        // tirée de la graine.
        var angleCheminee = u(graine ^ 0xCE47L, 0) * Math.PI * 2.0;
        var distCheminee = 260.0 + u(graine ^ 0xCE47L, 1) * 80.0;
        centreX = t4.trou5X + Mth.floor(Math.cos(angleCheminee) * distCheminee);
        centreZ = t4.trou5Z + Mth.floor(Math.sin(angleCheminee) * distCheminee);
        // plafondBrut reads centreX and centreZ, so this line must stay after both are assigned.
        noeudHaut = plafondBrut(t4.trou5X, t4.trou5Z) - BOUCHON;
    }

    // --- Cache --------------------------------------------------------------------------

    /** Le terrain de la grotte sur l'île courante, ou {@code null} s'il n'y en a pas. */
    public static TerrainStrate5 actuel() {
        var ile = IleAbysse.actuelle();
        if (ile == null)
            return null;
        return pour(ile);
    }

    /**
     * Double-checked locking on the island's identity. Calls that alternate between two islands
     * rebuild the terrain each time.
     */
    public static TerrainStrate5 pour(IleAbysse ile) {
        var c = cache;
        if (c == null || c.ile != ile) {
            synchronized (TerrainStrate5.class) {
                c = cache;
                if (c == null || c.ile != ile) {
                    c = new TerrainStrate5(ile);
                    cache = c;
                }
            }
        }
        return c;
    }

    // --- Outils -------------------------------------------------------------------------

    /** Valeur pseudo-aléatoire indexée, partagée avec la strate 4. */
    public static double u(long graine, long i) {
        return TerrainStrate4.u(graine, i);
    }

    /** Valeur pseudo-aléatoire de colonne, partagée avec la strate 4. */
    public static double u(long graine, int x, int z) {
        return TerrainStrate4.u(graine, x, z);
    }

    /**
     * Smoothstep, with the input clamped to [0, 1]: 0 gives 0, 0.25 gives 0.15625, and 1 gives 1.
     */
    static double lisse(double t) {
        t = Mth.clamp(t, 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }

    /**
     * The sum is divided by the total amplitude, so the result keeps the range of a single noise
     * call. With 2 octaves the divisor is 1.5. octaves must be at least 1; with 0 the division is
     * 0/0 and gives NaN.
     */
    double fbm(SimplexNoise n, double x, double z, int octaves) {
        double somme = 0.0;
        double amp = 1.0;
        double norme = 0.0;
        for (int i = 0; i < octaves; i++) {
            somme += amp * n.getValue(x, z);
            norme += amp;
            amp *= 0.5;
            x *= 2.03;
            z *= 2.03;
        }
        return somme / norme;
    }

    /** La grande cavité n'est pas un cercle parfait : le bruit fait varier son rayon
     *  avec l'angle. */
    public double rayon(double angle) {
        // Sampling on circles (radius 1.7, then 7) makes both terms join up as the angle wraps
        // around.
        return RAYON
            + 45.0 * relief.getValue(Math.cos(angle) * 1.7, Math.sin(angle) * 1.7 + 40.0)
            + 15.0 * relief.getValue(Math.cos(angle) * 7.0, Math.sin(angle) * 7.0 + 9.0);
    }

    /** Rayon du trou 6 selon l'angle : un cercle légèrement déformé. */
    public double rayonTrou6(double angle) {
        return RAYON_TROU6 + 2.5 * detail.getValue(Math.cos(angle) * 3.0, Math.sin(angle) * 3.0 + 17.0);
    }

    int plafondBrut(int x, int z) {
        var dc = Math.hypot(x - centreX, z - centreZ);
        var angle = Math.atan2(z - centreZ, x - centreX);
        var rayon = rayon(angle);
        var masse = fbm(voute, x / 110.0, z / 110.0, 2);
        var ondulation = voute.getValue(x / 19.0, z / 19.0);
        var hauteur = PLAFOND - 7.0 * masse - 2.5 * ondulation;
        // Le plafond s'abaisse en approchant du bord de la cavité.
        var pourFalaise = lisse((dc - rayon + 230.0) / 230.0);
        hauteur -= 75.0 * pourFalaise;
        return Mth.floor(hauteur);
    }

    // --- Le pré-calcul de colonne --------------------------------------------------

    /** Géométrie d'une colonne de la grotte. */
    public final class Fond {
        public final int x;
        public final int z;
        public final double dc;
        public final int sol;
        public final int plafond;
        public final boolean paroi;
        public final boolean trou6;
        public final boolean cheminee;
        public final double d5;
        public final boolean ruisseau;
        public final boolean nappe;

        Fond(int x, int z) {
            this.x = x;
            this.z = z;
            dc = Math.hypot(x - centreX, z - centreZ);
            var angle = Math.atan2(z - centreZ, x - centreX);
            var rayon = rayon(angle);
            var plafond = plafondBrut(x, z);
            // Before noise, the floor is -20 near the centre, 8 at dc = 120, and 120 at dc = 520.
            var sol = FOND
                + PENTE * Math.max(0.0, dc - RAYON_TROU6)
                + 6.0 * fbm(relief, x / 150.0, z / 150.0, 3)
                + 1.5 * detail.getValue(x / 21.0, z / 21.0);
            // Tranchées en spirale qui creusent le fond.
            var tranchee = Math.sin(angle * 5.0 + dc / 38.0 + 2.0 * relief.getValue(x / 260.0, z / 260.0));
            // Trenches are at most 2.5 deep. They start at dc = 40 and reach full depth from dc =
            // 100.
            sol -= 2.5 * Math.max(0.0, tranchee) * lisse((dc - 40.0) / 60.0);
            // Le fond est abaissé autour du trou 6.
            var rayonTrou6 = rayonTrou6(angle);
            // Within 12 blocks of the hole's edge, the floor is capped at -19.
            if (dc < rayonTrou6 + 12.0)
                sol = Math.min(sol, -19);
            // Au-delà du rayon de la cavité, le fond remonte en falaise.
            var falaise = false;
            var horsIntendance = dc - rayon;
            // Past the radius the floor rises with the square of the overshoot. At 15 blocks out
            // it rises 10, and at 30 blocks out it rises 40. Past 30 blocks the column is a wall.
            if (horsIntendance > 0.0) {
                var falaise2 = horsIntendance / 30.0;
                sol += 40.0 * falaise2 * falaise2;
                falaise = horsIntendance > 30.0;
            }
            d5 = Math.hypot(x - t4.trou5X, z - t4.trou5Z);
            // A column is chimney only if it is within 28 blocks of trou 5 and stratum 4 also
            // marks it as trou 5.
            cheminee = d5 < 28.0 && t4.fond(x, z).trou5;
            trou6 = dc < rayonTrou6;
            var solEntier = Mth.floor(sol);
            // A gap of two blocks or less between floor and ceiling also counts as wall.
            paroi = falaise || solEntier >= plafond - 2;
            this.plafond = plafond;
            // The floor is kept at least one block below the ceiling.
            this.sol = Math.min(solEntier, plafond - 1);
            // Les ruisseaux suivent les tranchées, à l'écart du trou 6, de la cheminée
            // et du bord de la cavité.
            var rayonCours = rayonTrou6 + 16.0;
            ruisseau = !paroi && !trou6 && !cheminee
                && horsIntendance < -10.0
                && dc > rayonCours
                && tranchee > 0.72
                && dc > 70.0
                && d5 > 54.0;
            // Water lies only more than LISIERE (22) blocks inside the cavity edge.
            nappe = !paroi && !trou6 && horsIntendance < -LISIERE;
        }

        /** Vrai si la colonne n'est ni une paroi ni le trou 6. */
        public boolean praticable() {
            return !paroi && !trou6;
        }
    }

    public Fond fond(int x, int z) {
        return new Fond(x, z);
    }

    // --- La colonne ----------------------------------------------------------------

    public final class Colonne {
        public final Fond f;
        public final TerrainStrate4.Colonne k4;

        Colonne(int x, int z) {
            f = new Fond(x, z);
            k4 = t4.colonne(x, z);
        }
    }

    /**
     * This builds a new Colonne on every call. When many y values of one column are needed, build
     * the column once and call bloc for each y.
     */
    public boolean estNuage(int x, int y, int z) {
        return bloc(colonne(x, z), y).is(FentetiaHole.NUAGE.get());
    }

    public Colonne colonne(int x, int z) {
        return new Colonne(x, z);
    }

    public static BlockState pierre() {
        return Strate2.PIERRE.get().defaultBlockState();
    }

    public static BlockState nuage() {
        return FentetiaHole.NUAGE.get().defaultBlockState();
    }

    /**
     * The order of checks decides priority. The upper band comes first: y = 292 reads stratum 4 at
     * -64, and 335 reads it at -21. Chimney cloud overrides everything below the band. Trou 6
     * columns return before the bedrock checks, so they have cloud down to MIN_Y.
     */
    public BlockState bloc(Colonne k, int y) {
        var f = k.f;
        if (y >= BANDE)
            return t4.bloc(k.k4, y - DECALAGE);

        if (f.cheminee && y > noeudHaut)
            return nuage();

        if (f.trou6)
            return y <= NUAGE_TROU6 ? nuage()
                : y >= f.plafond ? pierre()
                : Blocks.AIR.defaultBlockState();

        if (y == MIN_Y)
            return Blocks.BEDROCK.defaultBlockState();
        if (y >= f.plafond)
            return pierre(f.x, y, f.z);
        if (y > f.sol)
            return Blocks.AIR.defaultBlockState();

        // Seed parity puts bedrock at MIN_Y + 1 in about half the columns.
        if (y == MIN_Y + 1 && (Mth.getSeed(f.x, y, f.z) & 1) == 0)
            return Blocks.BEDROCK.defaultBlockState();
        if (f.paroi)
            return pierre(f.x, y, f.z);

        // Water is the top floor block. In stream columns it is also the block beneath.
        if (f.nappe && (y == f.sol || (f.ruisseau && y == f.sol - 1)))
            return EauEntonnoir.BLOC.get().defaultBlockState();

        var depuisSol = f.sol - y;
        // The humus layer is 1 to 3 blocks thick for u in [0, 1). The factor 2.99 keeps the
        // integer part at 2 or less.
        var epaisseurHumus = 1 + (int) (u(graine ^ 0x4E05L, f.x, f.z) * 2.99);
        return depuisSol < epaisseurHumus ? Strate5.HUMUS.get().defaultBlockState()
            : pierre(f.x, y, f.z);
    }

    // --- Le minerai d'équipement ---------------------------------------------------

    /** Pierre de la strate, remplacée par le minerai d'équipement dans les veines. */
    BlockState pierre(int x, int y, int z) {
        return minerai(x, y, z)
            ? EquipementS5.MINERAI.get().defaultBlockState()
            : pierre();
    }

    static final int CELLULE_MINERAI = 13;
    static final double PART_MINERAI = 0.10;

    /** Au plus une veine par cellule de {@link #CELLULE_MINERAI} blocs, présente dans une
     *  part {@link #PART_MINERAI} des cellules. */
    public boolean minerai(int x, int y, int z) {
        int c = CELLULE_MINERAI;
        int cx = Math.floorDiv(x, c);
        int cy = Math.floorDiv(y, c);
        int cz = Math.floorDiv(z, c);
        // This hashes the cell coordinates. All values for a cell are drawn from this hash.
        long h = cx * 73_856_093L ^ cy * 19_349_663L ^ cz * 83_492_791L;
        // About 10% of cells hold a vein.
        if (u(graine ^ 0x5A0217EL, h) > PART_MINERAI)
            return false;
        // The vein centre stays at least 2 blocks inside its 13-block cell.
        double px = cx * c + 2.0 + u(graine ^ 0x5A0218L, h) * (c - 4.0);
        double py = cy * c + 2.0 + u(graine ^ 0x5A0219L, h) * (c - 4.0);
        double pz = cz * c + 2.0 + u(graine ^ 0x5A021AL, h) * (c - 4.0);
        // A half turn is enough because the ellipsoid is symmetric.
        double angle = u(graine ^ 0x5A021BL, h) * Math.PI;
        double ax = x + 0.5 - px;
        double ay = y + 0.5 - py;
        double az = z + 0.5 - pz;
        double lx = ax * Math.cos(angle) + az * Math.sin(angle);
        double lz = -ax * Math.sin(angle) + az * Math.cos(angle);
        // The vein tilts, rising 0.6 blocks per block along its long axis.
        double ly = ay + 0.6 * lx;
        // The low weight on lx makes that the long axis. With rayon = 2.8, the vein reaches about
        // 3.6 blocks along it and about 1.5 across.
        double dist2 = lx * lx * 0.22 + lz * lz * 1.2 + ly * ly * 1.6;
        // The threshold is drawn per block, so the vein's edge is ragged.
        double rayon = 1.4 + 1.4 * u(graine ^ 0x5A021CL, ((x * 31L + y) * 31L) + z);
        // Only the block's own cell is tested, so a vein is cut off at the cell boundary.
        return dist2 < rayon;
    }

}
