package com.fentetia.hole.strate4;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.ile.IleAbysse;
import com.fentetia.hole.strate2.Strate2;
import com.fentetia.hole.strate3.TerrainStrate3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * La Strate 4, côté algorithmes : le sol sous un plafond de roche, avec la
 * strate 3 au-dessus (lue via {@link TerrainStrate3}), les cheminées du trou 4,
 * le trou 5, les champignons et les nids.
 */
public final class TerrainStrate4 {

    public static final int MIN_Y = -64;
    public static final int MAX_Y = 335;
    /** Au-dessus de cette hauteur, c'est la strate 3. On la lit à {@code y - DECALAGE}. */
    public static final int BANDE = 292;
    /** Hauteur de base du plafond, avant le bruit. */
    public static final int PLAFOND = 262;
    /** Hauteur de base du bas des cheminées du trou 4. */
    public static final int BAS_CHEMINEE = 200;
    /** Le niveau des lacs. */
    public static final int NIVEAU_EAU = 6;

    /** Rayon du plateau. */
    public static final double RAYON = 3450.0;

    /** Rayon de base du trou 5. */
    public static final double RAYON_TROU5 = 24.0;
    /** Le niveau du nuage au fond du trou 5. */
    public static final int NUAGE_TROU5 = -44;
    /** Décalage entre le Y du monde de la strate 4 et celui de la strate 3. */
    public static final int DECALAGE = 356;

    /** Le dernier terrain construit, réutilisé tant que l'île ne change pas. */
    private static volatile TerrainStrate4 cache;

    public final IleAbysse ile;
    public final TerrainStrate3 t3;
    public final long graine;

    final SimplexNoise relief, detail, lacs, zones, plafond, toiles;

    public final int trouX, trouZ;
    public final int trou5X, trou5Z;

    /** Paliers de l'escalier du trou 4, calculés une seule fois. */
    private volatile List<double[]> marches;
    /** Le champignon d'arrivée et ses branches, calculés une seule fois. */
    private volatile List<Champi> arrivee;

    private TerrainStrate4(IleAbysse ile) {
        this.ile = ile;
        this.t3 = TerrainStrate3.pour(ile);
        // The six noises below are seeded with graine + 0 to 5, so the whole stratum is
        // reproducible from the island seed.
        this.graine = ile.graine ^ 0x4c4aa9dL;
        this.relief = new SimplexNoise(new LegacyRandomSource(graine));
        this.detail = new SimplexNoise(new LegacyRandomSource(graine + 1));
        this.lacs = new SimplexNoise(new LegacyRandomSource(graine + 2));
        this.zones = new SimplexNoise(new LegacyRandomSource(graine + 3));
        this.plafond = new SimplexNoise(new LegacyRandomSource(graine + 4));
        this.toiles = new SimplexNoise(new LegacyRandomSource(graine + 5));
        this.trouX = t3.trouX;
        this.trouZ = t3.trouZ;
        // Le trou 5 : à plus de 1500 blocs du trou 4 (sinon le dernier essai).
        int bx = 0, bz = 0;
        // This makes up to 64 tries at a random angle, each 1900 to 3000 blocks from the origin.
        // The first one more than 1500 blocks from hole 4 wins. If none is, the 64th try is kept
        // anyway.
        for (int i = 0; i < 64; i++) {
            double a = u(graine ^ 0x7505L, 2 * i) * Math.PI * 2;
            double d = 1900 + u(graine ^ 0x7505L, 2 * i + 1) * 1100;
            bx = Mth.floor(Math.cos(a) * d);
            bz = Mth.floor(Math.sin(a) * d);
            if (Math.hypot(bx - trouX, bz - trouZ) > 1500) break;
        }
        this.trou5X = bx;
        this.trou5Z = bz;
    }

    @Nullable
    public static TerrainStrate4 actuel() {
        IleAbysse ile = IleAbysse.actuelle();
        return ile == null ? null : pour(ile);
    }

    public static TerrainStrate4 pour(IleAbysse ile) {
        TerrainStrate4 t = cache;
        // The volatile read skips the lock while the island is unchanged. The second read under
        // the lock keeps two threads from building two terrains for the same island. Islands are
        // compared by identity, and only one terrain is kept, so switching back and forth rebuilds
        // each time.
        if (t == null || t.ile != ile) synchronized (TerrainStrate4.class) {
            t = cache;
            if (t == null || t.ile != ile) cache = t = new TerrainStrate4(ile);
        }
        return t;
    }

    /** Un nombre pseudo-aléatoire stable, tiré comme dans la strate 3. */
    public static double u(long g, long i) { return TerrainStrate3.u(g, i); }

    public static double u(long g, int x, int z) { return TerrainStrate3.u(g, x, z); }

    /** Courbe douce (smoothstep) sur [0,1]. */
    static double lisse(double t) {
        t = Mth.clamp(t, 0, 1);
        return t * t * (3 - 2 * t);
    }

    /**
     * Each octave has half the amplitude and 2.03 times the frequency. Dividing by the total
     * amplitude keeps the sum in the range of a single sample; with 3 octaves that total is 1 +
     * 0.5 + 0.25 = 1.75.
     */
    double fbm(SimplexNoise b, double x, double z, int octaves) {
        double s = 0, a = 1, n = 0;
        for (int i = 0; i < octaves; i++) {
            s += a * b.getValue(x, z);
            n += a;
            a *= 0.5;
            x *= 2.03;
            z *= 2.03;
        }
        return s / n;
    }

    /* ---------------------------------------------------------------------
     *  LE FOND — colonne 2D, ce qui marche en surface.
     * --------------------------------------------------------------------- */

    public final class Fond {
        public final int x, z;
        /** Distance à l'origine. */
        public final double r;
        public final int sol;
        public final int plafond;
        public final boolean eau;
        /** Zone de lac, hors des abords du trou 5. */
        public final boolean lac;
        /** Falaise du bord, ou surface trop proche du plafond. */
        public final boolean paroi;
        /** Au-dessus du trou 5. */
        public final boolean trou5;
        /** Sur la lèvre du trou 5. */
        public final boolean levre5;
        /** Distance au trou 5. */
        public final double d5;
        /** Force de la forêt, dans [0,1]. */
        public final double foret;
        /** Des hyphes couvrent le dessus du sol ici. */
        public final boolean hyphes;

        Fond(int x, int z) {
            this.x = x;
            this.z = z;
            // Casting before multiplying keeps x * x from overflowing int far from the origin.
            this.r = Math.sqrt(x * (double) x + z * (double) z);
            double a = Math.atan2(z, x);

            // Le plafond : un bruit de base, puis des plaques qui pendent plus bas.
            SimplexNoise bp = TerrainStrate4.this.plafond;
            double p = PLAFOND
                    - 6 * fbm(bp, x / 90.0, z / 90.0, 2)
                    - 3 * bp.getValue(x / 21.0 + 50, z / 21.0);
            // dr approaches 1 where the noise approaches 0, which happens along thin bands. Past
            // 0.86 a plate hangs down, by at most 26 blocks. For example, dr = 0.93 gives 0.5^1.6
            // ≈ 0.33, so a drop of up to about 8.6 blocks.
            double dr = 1 - Math.abs(bp.getValue(x / 47.0 - 300, z / 47.0 + 120));
            if (dr > 0.86) p -= 26 * Math.pow((dr - 0.86) / 0.14, 1.6) * (0.5 + 0.5 * bp.getValue(x / 160.0, z / 160.0 + 9));
            final int pl = Mth.floor(p);

            // La surface : basse et douce.
            double h = 16
                    + 12 * fbm(relief, x / 620.0, z / 620.0, 3)
                    + 5 * fbm(detail, x / 90.0, z / 90.0, 2)
                    + 1 * detail.getValue(x / 17.0, z / 17.0);
            // Des buttes par endroits.
            double c = relief.getValue(x / 410.0 + 70, z / 410.0 - 40);
            // Buttes rise smoothly from c = 0.25 and reach the full 28 blocks at c = 0.6.
            if (c > 0.25) h += lisse((c - 0.25) / 0.35) * 28;
            double l = fbm(lacs, x / 400.0, z / 400.0, 2);
            d5 = Math.hypot(x - trou5X, z - trou5Z);
            // Le rayon du trou 5 varie avec la direction.
            double rt5 = RAYON_TROU5 + 2 * detail.getValue(Math.atan2(z - trou5Z, x - trou5X) * 3, 11);
            // The 70-block band around hole 5 gets no lakes, and its ground is raised by the
            // branch below.
            boolean pres5 = d5 < rt5 + 70;
            lac = l > 0.30 && !pres5;
            trou5 = d5 < rt5;
            levre5 = !trou5 && d5 < rt5 + 4;
            // The lip is 4 blocks wide and at least 15 high. Past it, over 60 blocks, a floor of
            // 12 fades out until the ground is back at its own height; halfway out, at d5 = rt5 +
            // 34, lisse gives 0.5.
            if (levre5) {
                // La lèvre : un rebord un peu relevé.
                h = Math.max(h, 12) + 3;
            } else if (pres5 && !trou5) {
                // Aux abords du trou 5, le sol ne descend pas sous 12 près du bord.
                h = Math.max(h, Mth.lerp(lisse((d5 - rt5 - 4) / 60), 12, h));
            }
            // La falaise qui ferme le plateau, au bord irrégulier.
            double bord = r - RAYON - 30 * relief.getValue(Math.cos(a) * 9, Math.sin(a) * 9 + 3);
            boolean falaise = false;
            if (bord > 0) {
                // Past the rim the ground rises quadratically: 40 blocks out it adds 30, and 80
                // out it adds 120. Beyond 40 blocks it counts as cliff.
                h += Math.pow(bord / 40.0, 2.0) * 30;
                falaise = bord > 40;
            }

            // The ground never drops below 7, and the next lines keep it at least one block under
            // the ceiling. Ground within two blocks of the ceiling is marked as wall.
            int s = Math.max(Mth.floor(h), 7);
            paroi = falaise || s >= pl - 2;
            plafond = pl;
            sol = Math.min(s, pl - 1);
            eau = false;

            // Forest strength is 0 where the fbm is at or below -0.25, and 1 where it is at or
            // above 0.35.
            foret = lisse((fbm(zones, x / 350.0, z / 350.0, 2) + 0.25) / 0.6);
            // The threshold falls from 0.18 with no forest to -0.07 in full forest, so hyphes
            // cover more ground under trees.
            hyphes = !eau && fbm(zones, x / 37.0 + 500, z / 37.0 - 200, 2) > 0.18 - 0.25 * foret;
        }

        /** Un sol où l'on peut marcher : ni eau, ni paroi, ni trou 5, dans le plateau. */
        public boolean praticable() {
            return !eau && !paroi && !trou5 && !levre5 && r < RAYON;
        }
    }

    public Fond fond(int x, int z) {
        return new Fond(x, z);
    }

    /* ---------------------------------------------------------------------
     *  LA COLONNE — le plafond, les trous, ce qui ne dépend pas de y.
     * --------------------------------------------------------------------- */

    public final class Colonne {
        public final Fond f;
        public final TerrainStrate3.Colonne k3;
        /** Au-dessus du trou 4 : pas de plafond. */
        public final boolean entree;
        /** La paroi de la cheminée du trou 4 descend ici sous le plafond. */
        public final boolean cheminee;
        public final int basCheminee;

        Colonne(int x, int z) {
            this.f = new Fond(x, z);
            this.k3 = t3.colonne(x, z);
            this.entree = k3.trou4;
            boolean c = false;
            int bas = BANDE;
            // The 48-block box is a cheap test before atan2 and hypot. Columns outside it keep bas
            // = BANDE and get no chimney.
            if (!entree && Math.abs(x - trouX) < 48 && Math.abs(z - trouZ) < 48) {
                double a = Math.atan2(z - trouZ, x - trouX);
                double dt = Math.hypot(x - trouX, z - trouZ);
                double rt = t3.rayonTrou4(a);
                double ep = 5 + 1.5 * detail.getValue(Math.cos(a) * 4, Math.sin(a) * 4 + 31);
                if (dt < rt + ep) {
                    c = true;
                    double v = detail.getValue(Math.cos(a) * 6, Math.sin(a) * 6 + 37) * 4 + detail.getValue(x / 5.0, z / 5.0) * 1.5;
                    // At the hole radius, the chimney bottom is BAS_CHEMINEE plus up to ±5.5 of
                    // noise. It rises by up to 9 more blocks at the outer edge of the wall, whose
                    // thickness ep is 3.5 to 6.5 blocks.
                    bas = Mth.floor(BAS_CHEMINEE + v + (dt - rt) / ep * 9);
                }
            }
            this.cheminee = c;
            this.basCheminee = bas;
        }
    }

    /** Un nuage ? On le lit sur le terrain généré. */
    public boolean estNuage(int x, int y, int z) {
        return bloc(colonne(x, z), y).is(FentetiaHole.NUAGE.get());
    }

    public Colonne colonne(int x, int z) {
        return new Colonne(x, z);
    }

    /** La roche de la strate 4, celle de la strate 2. */
    public static BlockState pierre() {
        return Strate2.PIERRE.get().defaultBlockState();
    }

    public static BlockState nuage() {
        return FentetiaHole.NUAGE.get().defaultBlockState();
    }

    static final int CELLULE_MINERAI = 12;
    static final double PART_MINERAI = 0.11;

    /** Le minerai de mycorite là où un amas en porte, sinon la roche. */
    BlockState pierre(int x, int y, int z) {
        return minerai(x, y, z) ? Strate4.MINERAI_MYCORITE.get().defaultBlockState() : pierre();
    }

    /**
     * Un grain de minerai de mycorite ? Au plus un amas allongé par cellule,
     * orienté au hasard, aux bords irréguliers.
     */
    public boolean minerai(int x, int y, int z) {
        int n = CELLULE_MINERAI;
        int cx = Math.floorDiv(x, n), cy = Math.floorDiv(y, n), cz = Math.floorDiv(z, n);
        // This hashes the cell coordinates. With PART_MINERAI, about 11% of 12-block cells carry
        // an amas.
        long k = cx * 73856093L ^ cy * 19349663L ^ cz * 83492791L;
        if (u(graine ^ 0x3fc0217eL, k) > PART_MINERAI) return false;

        // On each axis, the centre lies 2 to 10 blocks into the cell.
        double ox = cx * n + 2.0 + u(graine ^ 0x3fc0218L, k) * (n - 4.0);
        double oy = cy * n + 2.0 + u(graine ^ 0x3fc0219L, k) * (n - 4.0);
        double oz = cz * n + 2.0 + u(graine ^ 0x3fc021aL, k) * (n - 4.0);
        double a = u(graine ^ 0x3fc021bL, k) * Math.PI;
        double dx = x + 0.5 - ox;
        double dz = z + 0.5 - oz;
        // Coordonnées le long de l'amas et en travers.
        double le = dx * Math.cos(a) + dz * Math.sin(a);
        double tr = -dx * Math.sin(a) + dz * Math.cos(a);
        // The weights, 0.35 along the axis and 2 vertically, give a flat, elongated body. At the
        // largest threshold, 3.0, it reaches about 2.9 blocks along, 1.7 across and 1.2 up or
        // down. Only blocks of this cell are tested against it.
        double d2 = le * le * 0.35 + tr * tr + (y + 0.5 - oy) * (y + 0.5 - oy) * 2;
        // The threshold varies per block between 1.6 and 3.0, which roughens the edges.
        return d2 < 1.6 + 1.4 * u(graine ^ 0x3fc021cL, (x * 31L + y) * 31L + z);
    }

    /** Le bloc à poser en ({@code k.f.x}, {@code y}, {@code k.f.z}). */
    public BlockState bloc(Colonne k, int y) {
        final Fond f = k.f;
        // Everything from BANDE up is stratum 3, shifted by DECALAGE. So y = 292 reads stratum 3
        // at -64, and MAX_Y = 335 reads it at -21.
        if (y >= BANDE) return t3.bloc(k.k3, y - DECALAGE);
        // This is tested first, so the bottom layer is bedrock everywhere except under hole 5,
        // where the cloud reaches the floor.
        if (y == MIN_Y)
            // Sous le trou 5, le plancher est du nuage.
            return f.trou5 ? nuage() : Blocks.BEDROCK.defaultBlockState();
        // Le plafond — sauf à l'entrée du trou 4.
        if (k.entree && y >= f.plafond) return Blocks.AIR.defaultBlockState();
        // Les parois des cheminées du trou 4.
        if (k.cheminee && y >= k.basCheminee) return pierre(f.x, y, f.z);
        // This is only reached outside the hole 4 entrance, which returned air for these heights
        // above. Chimney walls are handled just before because they start below the ceiling.
        if (y >= f.plafond) return pierre(f.x, y, f.z);
        // Le trou 5 : du vide, et du nuage au fond.
        if (f.trou5)
            return y <= NUAGE_TROU5 ? nuage() : Blocks.AIR.defaultBlockState();
        // Hole 5 was tested first, so it cuts through the ground as well as the air. Below this
        // line, y ≤ sol.
        if (y > f.sol) return f.eau && y <= NIVEAU_EAU ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState();
        // Du bedrock épars juste au-dessus du plancher.
        if (y == MIN_Y + 1 && (Mth.getSeed(f.x, y, f.z) & 1) == 0) return Blocks.BEDROCK.defaultBlockState();
        // Falaises et lèvre du trou 5 : la roche, franche.
        if (f.paroi || f.levre5) return pierre(f.x, y, f.z);
        {
            int p = f.sol - y;
            if (p == 0 && f.hyphes) return Strate4.HYPHES.get().defaultBlockState();
            // Une couche de 2 à 4 blocs de roche de surface, puis la pierre.
            int ep = 2 + (int) (u(graine ^ 0x5017eL, f.x, f.z) * 2.99);
            // With u in [0,1), the factor 2.99 keeps the cast under 3, so the surface layer is 2,
            // 3 or 4 blocks. At p = 0, hyphes, when present, take the top block instead.
            return p <= ep ? Strate4.ROCHE.get().defaultBlockState() : pierre(f.x, y, f.z);
        }
    }

    /* ---------------------------------------------------------------------
     *  L'ESCALIER — une spirale le long de la paroi du trou 4.
     * --------------------------------------------------------------------- */

    static final int PAS_MARCHE = 3;
    static final double ECART_MARCHE = 9.5;
    static final double RAYON_MARCHE = 4.6;
    static final int HAUT_ESCALIER = 436, BAS_ESCALIER = 206;

    /** Les marches, de haut en bas : { x, z, y, angle }. */
    public List<double[]> marches() {
        // The list is built lazily without a lock, so two threads may both build it. It depends
        // only on the seed and t3, so both results are equal. It is made unmodifiable before being
        // published through the volatile field.
        List<double[]> m = marches;
        if (m == null) {
            m = new ArrayList<>();
            double a = u(graine ^ 0xe5caL, 1) * Math.PI * 2;
            // The steps go from 436 down to 208 in steps of 3, giving 77 steps.
            for (int y = HAUT_ESCALIER; y >= BAS_ESCALIER; y -= PAS_MARCHE) {
                double rt = t3.rayonTrou4(a);
                double rc = rt - 0.6;
                // Each step sits 0.6 inside the wall radius at its angle, measured from the middle
                // of the hole's centre block.
                m.add(new double[] { trouX + 0.5 + Math.cos(a) * rc, trouZ + 0.5 + Math.sin(a) * rc, y, a });
                // The angle advances by arc length: each step moves 9.5 blocks along the circle of
                // radius rc, so the angle grows less where the hole is wider.
                a += ECART_MARCHE / rc;
            }
            m = Collections.unmodifiableList(m);
            marches = m;
        }
        return m;
    }

    /* ---------------------------------------------------------------------
     *  LES CHAMPIS
     * --------------------------------------------------------------------- */

    /** Les formes de chapeau. */
    public static final int DOME = 0;
    public static final int PLAT = 1;
    public static final int CONE = 2;

    /** Les variétés de champignons. */
    public enum Sorte { OCRE, LUISANT, REBOND, GLU, VENENEUX, SOUFFLEUR, DUVETEUX }

    /** Les tailles de champignons : cellule de placement, part des cellules occupées, portée. */
    public enum Couche {
        COLOSSE(64, 0.82, 86),
        GRAND(30, 0.85, 52),
        MOYEN(13, 0.8, 22),
        PETIT(6, 0.6, 8);

        public final int cellule, portee;
        final double part;
        Couche(int cellule, double part, int portee) { this.cellule = cellule; this.part = part; this.portee = portee; }
    }

    /**
     * Un champignon : pied en (x, z) de {@code base} à {@code haut}, chapeau
     * décalé de (dx, dz), bombé de {@code bombe}.
     */
    public record Champi(double x, double z, int base, int haut, double rp, double rc, int bombe, Sorte sorte,
            double dx, double dz, long cle, int forme, boolean branche, int consoles, Couche couche) {
        /** Le centre du chapeau. */
        public double cx() { return x + dx; }
        public double cz() { return z + dz; }
        /** La courbure du pied selon la hauteur relative {@code f}. */
        public double g(double f) { return branche ? 1 - (1 - f) * (1 - f) : f * f; }
        /** Le sommet du chapeau. */
        public int dessus() { return haut + bombe; }
    }

    /** Le colosse au pied de l'escalier, et ses branches. */
    public List<Champi> arrivee() {
        // This uses the same lock-free lazy publication as marches(), and recomputing gives the
        // same list.
        List<Champi> c = arrivee;
        if (c != null) return c;
        c = new ArrayList<>();
        List<double[]> m = marches();
        double[] der = m.get(m.size() - 1);
        double a = der[3];
        double rt = t3.rayonTrou4(a);
        // The colossus stands 7 blocks inward from the wall, at the angle of the last step.
        double x = trouX + Math.cos(a) * (rt - 7), z = trouZ + Math.sin(a) * (rt - 7);
        Fond f = fond(Mth.floor(x), Mth.floor(z));
        long g = graine ^ 0xc4a1L;
        Champi p = new Champi(x, z, f.sol - 1, 190, 5.5, 22, 3, Sorte.DUVETEUX, 0, 0, g, 0, false, 12, Couche.COLOSSE);
        c.add(p);
        // Les branches, de haut en bas, tournant autour du pied.
        double a0 = a + Math.PI / 2;
        for (int b = 0; b < 9; b++) {
            // Branch tops are spaced every 17 blocks below the cap top (dessus = 193): the first
            // is at 175 with its foot at 168. This stops once a foot would be less than 12 blocks
            // above the base.
            int haut = p.dessus() - 17 * (b + 1) - 1;
            int yb = haut - 7;
            if (yb - p.base() < 12) break;
            double ab = a0 + b * 0.7;
            double l = 26 + u(g, 300 + b) * 2;
            // Since + binds tighter than ^, the branch key is g ^ (46240 + b), not (g ^ 46240) +
            // b.
            c.add(new Champi(p.x(), p.z(), yb, haut, 2.3, 9.5 + u(g, 310 + b), 1, sorte(u(g, 320 + b)),
                    Math.cos(ab) * l, Math.sin(ab) * l, g ^ 46240L + b, u(g, 330 + b) < 0.6 ? 0 : 1, true, 0,
                    Couche.COLOSSE));
        }
        c = Collections.unmodifiableList(c);
        arrivee = c;
        return c;
    }

    /** Les champis qui touchent la fenêtre ({@code x0..x1}, {@code z0..z1}). */
    public List<Champi> champis(int x0, int z0, int x1, int z1) {
        List<Champi> l = new ArrayList<>();
        List<Champi> touffe = new ArrayList<>();
        for (Couche c : Couche.values()) {
            int n = c.cellule;
            // Cells are scanned out to portee beyond the window, so champis from neighbouring
            // cells whose caps or branches reach in are also found.
            for (int i = Math.floorDiv(x0 - c.portee, n); i <= Math.floorDiv(x1 + c.portee, n); i++) {
                for (int j = Math.floorDiv(z0 - c.portee, n); j <= Math.floorDiv(z1 + c.portee, n); j++) {
                    touffe.clear();
                    touffe(c, i, j, touffe);
                    for (Champi m : touffe) {
                        if (touche(m, x0, z0, x1, z1)) l.add(m);
                    }
                }
            }
        }
        // The arrival colossus is only tested when hole 4 is within 300 blocks of the window.
        if (x0 - 300 <= trouX && trouX <= x1 + 300 && z0 - 300 <= trouZ && trouZ <= z1 + 300) {
            for (Champi m : arrivee()) {
                if (touche(m, x0, z0, x1, z1)) l.add(m);
            }
        }
        return l;
    }

    static boolean touche(Champi m, int x0, int z0, int x1, int z1) {
        // A champi's reach is the wider of its cap radius and its flared foot, plus a 7-block
        // margin. The box spans both the foot and the cap centre, and x1 + 1 covers the whole last
        // block.
        double r = Math.max(m.rc(), m.rp() * 1.7 + 1) + 7;
        return Math.min(m.x(), m.cx()) - r <= x1 + 1 && Math.max(m.x(), m.cx()) + r >= x0
                && Math.min(m.z(), m.cz()) - r <= z1 + 1 && Math.max(m.z(), m.cz()) + r >= z0;
    }

    /** Les champis de la cellule ({@code i}, {@code j}) de la couche {@code c}. */
    public void touffe(Couche c, int i, int j, List<Champi> out) {
        // This reads as graine ^ (986711 + ordinal * constant). Each layer gets its own seed, so
        // layers do not pick the same spots in their cells.
        long g = graine ^ 986711L + c.ordinal() * -7046029254386353131L;
        // By part, 82% of colossus cells, 85% of grand, 80% of moyen and 60% of petit cells are
        // tried. The tests below can still reject them.
        if (u(g, i, j) > c.part) return;
        int n = c.cellule;
        // The foot lies at least 1.5 blocks inside its cell.
        double x = i * n + 1.5 + u(g + 1, i, j) * (n - 3);
        double z = j * n + 1.5 + u(g + 2, i, j) * (n - 3);
        Fond f = fond(Mth.floor(x), Mth.floor(z));
        // The value 3438 keeps champis 12 blocks inside RAYON, and 54 keeps them clear of the area
        // around hole 5.
        if (f.paroi || f.trou5 || f.levre5 || f.r > 3438.0 || f.d5 < 54.0) return;
        if (f.eau && c == Couche.PETIT) return;
        // Pas de champi sur un nid.
        int[] nd = nidPres(Mth.floor(x), Mth.floor(z));
        // Checking only the nest of this point's own cell is enough. Nests sit at least 80 blocks
        // inside their 512-block cell, and the widest exclusion here is 9 + 16 = 25 blocks.
        if (nd != null && Math.hypot(x - nd[0], z - nd[1]) < RAYON_NID + (c == Couche.COLOSSE ? 16.0 : 7.0)) return;
        // Since & binds tighter than ^, this is (i << 32) ^ (j & 0xffffffff). i fills the high 32
        // bits and j the low 32, with no sign extension, so each cell gets its own key.
        long cle = g ^ ((long) i << 32 ^ j & 0xffffffffL);
        double v = u(g + 4, i, j);
        double w = u(g + 5, i, j);
        double y = u(g + 6, i, j);
        double k = u(g + 7, i, j);
        double a = u(g + 9, i, j) * Math.PI * 2;
        double pente = u(g + 10, i, j);
        int base = f.sol - 1;
        int plafond = f.plafond - 9;
        // Sous le trou 4, les champis restent sous les cheminées.
        if (Math.hypot(x - trouX, z - trouZ) < 52.0 + c.portee && plafond > 176) plafond = 176;
        Sorte s = sorte(u(g + 8, i, j));
        switch (c) {
            case COLOSSE: {
                int forme = k < 0.6 ? DOME : k < 0.85 ? PLAT : CONE;
                double rc = (18 + w * 13) * (forme == PLAT ? 1.12 : forme == CONE ? 0.8 : 1.0);
                int bombe = forme == PLAT ? 2 : forme == CONE ? 8 + (int) (y * 5) : 3 + (int) (y * 4);
                // Capping haut at plafond - bombe keeps dessus at least 9 blocks under the
                // ceiling. Champis squeezed to less than 50 blocks tall are dropped.
                int haut = Math.min(f.sol + 115 + (int) (v * 105), plafond - bombe);
                if (haut - base < 50) return;
                double l = pente * 11;
                Champi p = new Champi(x, z, base, haut, 4.5 + y * 3, rc, bombe, s, Math.cos(a) * l,
                        Math.sin(a) * l, cle, forme, false, 8 + (int) (k * 11), c);
                out.add(p);
                // Colossi get 3 to 7 branches.
                branches(p, 3 + (int) (u(g + 11, i, j) * 5), cle, out);
                break;
            }
            case GRAND: {
                int forme = k < 0.55 ? DOME : k < 0.85 ? PLAT : CONE;
                double rc = (8 + w * 9) * (forme == PLAT ? 1.15 : forme == CONE ? 0.75 : 1.0);
                int bombe = forme == PLAT ? 1 : forme == CONE ? 5 + (int) (y * 4) : 2 + (int) (y * 3);
                int haut = Math.min(f.sol + 55 + (int) (v * 95), plafond - bombe);
                if (haut - base < 25) return;
                double l = pente * 8;
                Champi p = new Champi(x, z, base, haut, 2.2 + y * 1.8, rc, bombe, s, Math.cos(a) * l,
                        Math.sin(a) * l, cle, forme, false, 2 + (int) (k * 6), c);
                out.add(p);
                double b = u(g + 11, i, j);
                // Half of the grand champis branch, with 1 to 3 branches each.
                if (b < 0.5) branches(p, 1 + (int) (b * 5), cle, out);
                break;
            }
            case MOYEN: {
                if (k < 0.25) {
                    // Un bouquet de plusieurs pieds.
                    int nb = 2 + (int) (w * 3);
                    // Bouquets have 2 to 4 feet spread evenly around a, each one slightly
                    // jittered.
                    for (int q = 0; q < nb; q++) {
                        double aq = a + q * Math.PI * 2 / nb + u(cle, 40 + q) * 0.8;
                        double rq = 0.8 + u(cle, 50 + q) * 2;
                        double hq = 12 + u(cle, 60 + q) * 34;
                        double lq = 3 + u(cle, 70 + q) * 5;
                        int bq = 1 + (int) (u(cle, 80 + q) * 3);
                        int haut = Math.min(f.sol + (int) hq, plafond - bq);
                        if (haut - base >= 6) {
                            out.add(new Champi(x + Math.cos(aq) * rq, z + Math.sin(aq) * rq, base, haut,
                                    0.9 + u(cle, 90 + q) * 0.6, 3 + u(cle, 100 + q) * 4, bq,
                                    sorte(u(cle, 110 + q)), Math.cos(aq) * lq, Math.sin(aq) * lq, cle + q,
                                    u(cle, 120 + q) < 0.7 ? DOME : PLAT, false, 0, c));
                        }
                    }
                    break;
                }
                if (k < 0.45) {
                    // Un cône fin.
                    int bombe = 3 + (int) (y * 3);
                    int haut = Math.min(f.sol + 30 + (int) (v * 45), plafond - bombe);
                    if (haut - base >= 10) {
                        double l = pente * 3;
                        out.add(new Champi(x, z, base, haut, w < 0.5 ? 0.5 : 0.9, 2.5 + y * 2, bombe, s,
                                Math.cos(a) * l, Math.sin(a) * l, cle, CONE, false, 0, c));
                    }
                    break;
                }
                int forme = y < 0.65 ? DOME : PLAT;
                int bombe = forme == PLAT ? 1 : 1 + (int) (w * 3);
                int haut = Math.min(f.sol + 14 + (int) (v * 38), plafond - bombe);
                if (haut - base >= 6) {
                    double l = pente * 5;
                    out.add(new Champi(x, z, base, haut, 1 + w * 1,
                            (4 + y * 5) * (forme == PLAT ? 1.2 : 1.0), bombe, s, Math.cos(a) * l,
                            Math.sin(a) * l, cle, forme, false, k > 0.85 ? 1 + (int) (v * 3) : 0, c));
                }
                break;
            }
            case PETIT: {
                // In 30% of cells, 2 or 3 small champis grow. The first stands at the cell point,
                // and the others stand 1 to 2.5 blocks away.
                int nb = k < 0.3 ? 2 + (int) (w * 2) : 1;
                for (int q = 0; q < nb; q++) {
                    double aq = a + q * 2.1;
                    double rq = q == 0 ? 0 : 1 + u(cle, 40 + q) * 1.5;
                    int bq = 1 + (int) (u(cle, 50 + q) * 2);
                    int haut = Math.min(f.sol + 3 + (int) (u(cle, 60 + q) * 11), plafond - bq);
                    if (haut - base >= 3) {
                        double l = u(cle, 70 + q) * 2;
                        out.add(new Champi(x + Math.cos(aq) * rq, z + Math.sin(aq) * rq, base, haut,
                                u(cle, 80 + q) < 0.6 ? 0.4 : 0.9, 1.5 + u(cle, 90 + q) * 2.5, bq,
                                sorte(u(cle, 100 + q)), Math.cos(aq) * l, Math.sin(aq) * l, cle + q, DOME, false,
                                0, c));
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /** Ajoute {@code n} branches le long du pied de {@code p}. */
    static void branches(Champi p, int n, long cle, List<Champi> out) {
        boolean colosse = p.couche() == Couche.COLOSSE;
        int h = p.haut() - p.base();
        double a0 = u(cle, 200L) * Math.PI * 2;
        for (int b = 0; b < n; b++) {
            // Branches start between 28% and 86% of the foot's height.
            double f = 0.28 + 0.58 * u(cle, 210 + b);
            int yb = p.base() + (int) (h * f);
            // Angle d'or entre deux branches, un peu dérangé.
            double a = a0 + b * 2.39996 + (u(cle, 220 + b) - 0.5) * 0.7;
            double l = colosse ? 9 + u(cle, 230 + b) * 15 : 6 + u(cle, 230 + b) * 8;
            int monte = (int) (colosse ? 8 + u(cle, 240 + b) * 24 : 6 + u(cle, 240 + b) * 12);
            // A branch stays at least 6 blocks under the parent's haut. Branches under 5 blocks
            // tall, and those starting within 10 blocks of the base, are skipped.
            int haut = Math.min(yb + monte, p.haut() - 6);
            if (haut - yb >= 5 && yb - p.base() >= 10) {
                double rc = colosse ? 6 + u(cle, 250 + b) * 8 : 4 + u(cle, 250 + b) * 4.5;
                // La branche part du pied, qui penche comme f².
                double gx = p.x() + p.dx() * f * f;
                // This uses the same f² lean as g(f) for a foot that is not a branch, so the
                // branch leaves from the bent foot.
                double gz = p.z() + p.dz() * f * f;
                double q = u(cle, 260 + b);
                // As in arrivee, the key is cle ^ (46240 + b), because + is applied before ^.
                out.add(new Champi(gx, gz, yb, haut, Math.max(1.0, p.rp() * 0.42), rc, 1 + (int) (q * 3),
                        sorte(u(cle, 270 + b)), Math.cos(a) * l, Math.sin(a) * l, cle ^ 46240L + b,
                        q < 0.7 ? DOME : PLAT, true, 0, p.couche()));
            }
        }
    }

    /* ---------------------------------------------------------------------
     *  LES NIDS — au plus un par cellule, sur un sol plat et praticable.
     * --------------------------------------------------------------------- */

    public static final int CELLULE_NID = 512;
    public static final int RAYON_NID = 9;

    /** Le nid de la cellule ({@code i}, {@code j}) : { x, z, sol }, ou null. */
    @Nullable
    public int[] nid(int i, int j) {
        // This uses the same packing as touffe: i goes in the high 32 bits and j is masked into
        // the low 32, so a negative j cannot flip i's bits.
        long k = (long) i << 32 ^ j & 0xffffffffL;
        // About 60% of cells get a nest candidate.
        if (u(graine ^ 0x41d0L, k) > 0.6) return null;
        // The nest lies 80 to 431 blocks into its cell, so it is never near a cell edge.
        int x = i * CELLULE_NID + 80 + (int) (u(graine ^ 0x41d1L, k) * 352);
        int z = j * CELLULE_NID + 80 + (int) (u(graine ^ 0x41d2L, k) * 352);
        // Nests stay within 3250 blocks of the origin, which is 200 inside the plateau radius, and
        // away from both holes.
        if (Math.hypot(x, z) > 3250.0 || Math.hypot(x - trouX, z - trouZ) < 150.0
                || Math.hypot(x - trou5X, z - trou5Z) < 120.0) return null;
        Fond c = fond(x, z);
        if (!c.praticable() || c.lac) return null;
        // Le tour du nid doit être praticable et presque plat.
        for (int a = 0; a < 8; a++) {
            // Eight points on the 9-block ring, every 45°, must be walkable, outside lakes, and
            // within 5 blocks of the centre's height.
            Fond f = fond(x + Mth.floor(Math.cos(a * Math.PI / 4) * RAYON_NID),
                    z + Mth.floor(Math.sin(a * Math.PI / 4) * RAYON_NID));
            if (!f.praticable() || f.lac || Math.abs(f.sol - c.sol) > 5) return null;
        }
        return new int[] { x, z, c.sol };
    }

    /** Tous les nids du plateau. */
    public List<int[]> nids() {
        List<int[]> l = new ArrayList<>();
        // ceil(3450 / 512) + 1 = 8, so cells -8 to 8 on each axis (289 cells) cover the plateau.
        int n = (int) Math.ceil(RAYON / CELLULE_NID) + 1;
        for (int i = -n; i <= n; i++) {
            for (int j = -n; j <= n; j++) {
                int[] e = nid(i, j);
                if (e != null) l.add(e);
            }
        }
        return l;
    }

    /** Le nid de la cellule qui contient ({@code x}, {@code z}), ou null. */
    @Nullable
    public int[] nidPres(int x, int z) {
        // floorDiv puts negative coordinates in the right cell; for example, x = -1 falls in cell
        // -1.
        return nid(Math.floorDiv(x, CELLULE_NID), Math.floorDiv(z, CELLULE_NID));
    }

    /**
     * For a uniform v, the shares are 30%, 22%, 14%, 11%, 11%, 6% and 6%.
     */
    static Sorte sorte(double v) {
        if (v < 0.3) return Sorte.OCRE;
        if (v < 0.52) return Sorte.LUISANT;
        if (v < 0.66) return Sorte.REBOND;
        if (v < 0.77) return Sorte.GLU;
        if (v < 0.88) return Sorte.VENENEUX;
        if (v < 0.94) return Sorte.SOUFFLEUR;
        return Sorte.DUVETEUX;
    }
}
