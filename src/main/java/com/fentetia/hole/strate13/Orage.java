package com.fentetia.hole.strate13;

import com.fentetia.hole.strate10.Ossuaire;
import com.fentetia.hole.strate14.Fulgurite14;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;
import net.neoforged.neoforge.registries.DeferredBlock;

/**
 * Generation du soulevement de la strate 13 : relief en gradins creuse de
 * ravines, voute et nuee au-dessus, palier d'arrivee au bout de la faille et
 * pointes de fer disposees sur un quadrillage.
 */
public final class Orage {

    private final long graine;

    public static final int MIN_Y = -64;
    /** Altitude (exclue) du haut de la colonne. */
    public static final int BANDE = 292;

    /** Rayon moyen du soulevement autour de son centre. */
    public static final double RAYON = 400;
    /** Altitude moyenne de la voute. */
    public static final int VOUTE = 266;
    /** Hauteur d'un gradin. */
    public static final double GRADIN = 34;
    /** Altitude moyenne du fond des ravines. */
    public static final int FOND_RAVINE = -26;
    /** Rayon moyen du palier d'arrivee. */
    public static final double RAYON_PALIER = 24;
    public static final int FALAISE = 26;
    /** Cote d'une cellule du quadrillage des pointes. */
    public static final int CELLULE = 22;

    public final Faille13 faille;
    /** Centre du soulevement. */
    public final double cx, cz;
    /** Angle, vu du centre, de l'extremite de la faille. */
    public final double aSortie;
    /** Centre du palier d'arrivee. */
    public final double px, pz;
    /** Direction de la rampe qui part du palier. */
    public final double aRampe;

    private final SimplexNoise n1;
    private final SimplexNoise n2;
    private final SimplexNoise n3;
    private final SimplexNoise n4;
    private final SimplexNoise n5;
    private final SimplexNoise n6;
    private final SimplexNoise n7;
    private final SimplexNoise n8;
    private final SimplexNoise n9;
    private final SimplexNoise n10;
    private final SimplexNoise n11;
    private final SimplexNoise n12;

    public Orage(long graine, Faille13 f) {
        this.graine = graine;
        faille = f;
        // The centre lies RAYON times (dx, dz) beyond the faille end. Toward aSortie, secteur is
        // 0, so the wall there stays at exactly RAYON.
        cx = f.ex + f.dx * RAYON;
        cz = f.ez + f.dz * RAYON;
        aSortie = Math.atan2(f.ez - cz, f.ex - cx);
        px = f.ex + f.dx * 18.0;
        pz = f.ez + f.dz * 18.0;
        long g = graine ^ 0x4f52414745L;
        // The ramp points within ±1 radian of the faille direction, fixed by the seed.
        aRampe = Math.atan2(f.dz, f.dx) + (new Random(g).nextDouble() - 0.5) * 2.0;
        n1 = bruit(g + 1);
        n2 = bruit(g + 2);
        n3 = bruit(g + 3);
        n4 = bruit(g + 4);
        n5 = bruit(g + 5);
        n6 = bruit(g + 6);
        n7 = bruit(g + 7);
        n8 = bruit(g + 8);
        n9 = bruit(g + 9);
        n10 = bruit(g + 10);
        n11 = bruit(g + 11);
        n12 = bruit(g + 12);
    }

    private static SimplexNoise bruit(long g) {
        return new SimplexNoise(new LegacyRandomSource(g));
    }

    /** Rayon de base du soulevement dans une direction, deforme par le bruit
     * hors du secteur de la sortie. */
    public double rayonBase(double angle) {
        double x = Math.cos(angle), z = Math.sin(angle);
        return RAYON + secteur(angle)
                * (GRADIN * n1.getValue(x * 1.3 + 5, z * 1.3)
                        + 12 * n1.getValue(x * 4 + 9, z * 4));
    }

    /** 0 dans l'axe de la sortie, 1 des qu'on s'en ecarte assez : la paroi
     * reste reguliere autour de la sortie. */
    double secteur(double angle) {
        // Angular distance from the exit direction, 0..π after wrapping.
        double d = Math.abs(net.minecraft.util.Mth.wrapDegrees(
                (angle - aSortie) * Mth.RAD_TO_DEG)) * Mth.DEG_TO_RAD;
        // 0 up to 0.07 rad from the exit, then rising linearly to 1 at 0.17 rad.
        return net.minecraft.util.Mth.clamp((d - 0.07) / 0.1, 0, 1);
    }

    /** Rayon de la paroi a une altitude donnee. */
    public double rayon(double angle, double rb, int y) {
        return rb + secteur(angle) * 4 * n2.getValue(angle * 3 + 40, y / 40.0);
    }

    /** Tout ce qui definit une colonne. */
    public static final class Col {
        public final double r, a, rb, ravine;
        /** sol : haut du terrain plein. voute : premier bloc plein au-dessus
         * du vide. nuee : bas de la nuee. */
        public final int sol, voute, nuee;
        /** Vrai sur le palier d'arrivee. */
        public final boolean arrivee;

        Col(double r, double a, double rb, int sol, int voute, int nuee, double ravine, boolean arrivee) {
            this.r = r;
            this.a = a;
            this.rb = rb;
            this.sol = sol;
            this.voute = voute;
            this.nuee = nuee;
            this.ravine = ravine;
            this.arrivee = arrivee;
        }
    }

    static double lisse(double t) {
        t = net.minecraft.util.Mth.clamp(t, 0, 1);
        return t * t * (3 - 2 * t);
    }

    /** Altitude du relief en gradins de GRADIN blocs. */
    public double gradins(int x, int z) {
        double b1 = n3.getValue(x / 300.0, z / 300.0);
        double b2 = n4.getValue(x / 110.0, z / 110.0);
        double b3 = n5.getValue(x / 37.0, z / 37.0);
        double h = 92 + 72 * b1 + 30 * b2 + 5 * b3;
        // Example: h = 100 gives t = 92 / 34 ≈ 2.71, so i = 2 and f ≈ 0.71. With larg = 0.16 the
        // column is on the flat tread at 8 + 2 × 34 = 76.
        double t = (h - 8) / GRADIN, i = Math.floor(t), f = t - i;
        /* Part de chaque gradin occupee par la pente vers le suivant. */
        double apl = lisse((n6.getValue(x / 150.0, z / 150.0) - 0.3) / 0.25);
        double larg = 0.16 + 0.7 * apl;
        // Only the last larg fraction of a step slopes. It climbs smoothly to the next tread.
        double g = f < 1 - larg ? 0 : lisse((f - (1 - larg)) / larg);
        // The ceiling of 210 keeps the terrain below the flat arrival palier at 236.
        return net.minecraft.util.Mth.clamp(
                8 + (i + g) * GRADIN + 1.2 * b3, -20, 210);
    }

    /** Creux 0..1 des ravines : deux reseaux de chenaux deformes, ponderes
     * par une profondeur variable. */
    public double ravine(int x, int z) {
        double dx = 25 * n7.getValue(x / 90.0, z / 90.0);
        double dz = 25 * n7.getValue(x / 90.0 + 40, z / 90.0);
        double c1 = Math.abs(n8.getValue((x + dx) / 210.0, (z + dz) / 210.0));
        double c2 = Math.abs(n9.getValue((x + dx) / 120.0 + 70, (z + dz) / 120.0));
        double creux = Math.max(profil(c1, 0.040), 0.75 * profil(c2, 0.028));
        double brut = net.minecraft.util.Mth.clamp(
                0.25 + 0.9 * (0.5 + 0.5 * n10.getValue(x / 230.0, z / 230.0)), 0.25, 1.0);
        return creux * brut;
    }

    private static double profil(double c, double s) {
        if (c >= s)
            return 0;
        if (c <= 0.5 * s)
            return 1;
        // Full depth up to s/2, falling to 0 at s. With s = 0.04 and c = 0.03: (0.01 / 0.02)^2.2 ≈
        // 0.22.
        return Math.pow((s - c) / (0.5 * s), 2.2);
    }

    /** La coupe du soulevement pour la colonne (x, z). */
    public Col col(int x, int z) {
        double dx = x + 0.5 - cx, dz = z + 0.5 - cz;
        double r = Math.hypot(dx, dz), a = Math.atan2(dz, dx);
        double rb = rayonBase(a);
        double k = r / rb;
        double dp = Math.hypot(x + 0.5 - px, z + 0.5 - pz);
        double an = Math.atan2(z + 0.5 - pz, x + 0.5 - px);
        double bord = RAYON_PALIER + 3 * n11.getValue(an * 2, 3);

        double h0, creux = 0;
        boolean arrivee = dp < bord;
        if (arrivee) {
            /* Le palier d'arrivee est plat. */
            h0 = 236;
        } else {
            double g = gradins(x, z);
            creux = ravine(x, z);
            // Blends from the terraced height down to the ravine floor in proportion to creux.
            h0 = g - (g - (FOND_RAVINE + 8 * n5.getValue(x / 50.0, z / 50.0))) * creux;
            /* Falaise autour du palier. */
            if (dp < bord + 16) {
                // Falls 0.6 per block away from the palier edge, from 210 to about 200 sixteen
                // blocks out.
                h0 = Math.min(h0, 210 - 0.6 * (dp - bord)
                        - 3 * Math.abs(n12.getValue(x / 5.0, z / 5.0)));
            }
            /* Rampe qui descend du palier dans la direction aRampe. */
            double ul = (x + 0.5 - px) * Math.cos(aRampe) + (z + 0.5 - pz) * Math.sin(aRampe);
            // ul runs along the ramp, vl across it.
            double vl = -(x + 0.5 - px) * Math.sin(aRampe) + (z + 0.5 - pz) * Math.cos(aRampe);
            if (ul > 0) {
                double larg = 5 + 1.5 * n11.getValue(ul / 18.0, 7);
                // Level at 236.4 for the first 22 blocks of ul, then dropping 0.6 per block. Past
                // the half-width, the sides fall 1.1 per block.
                double entab = 236.4 - 0.6 * Math.max(0, ul - 24 + 2)
                        - 0.5 * Math.abs(n12.getValue(x / 7.0, z / 7.0));
                // max: the ramp only ever raises ground, never cuts it.
                h0 = Math.max(h0, entab - 1.1 * Math.max(0, Math.abs(vl) - larg));
            }
        }

        double v = VOUTE + 7 * n12.getValue(x / 80.0, z / 80.0)
                + 3 * n5.getValue(x / 20.0 + 50, z / 20.0);
        double sec = secteur(a);
        if (k > 0.93 && sec > 0) {
            /* La voute s'abaisse en approchant de la paroi. */
            double t = Math.min(2.0, (k - 0.93) / 0.07);
            // t is capped at 2, so the voute drops by at most 30 × 4 = 120 blocks.
            v -= sec * 30 * t * t;
        }
        /* Toujours au moins 24 blocs de vide au-dessus du sol. */
        v = Math.max(v, h0 + 24);

        // MAX_VALUE means no nuee in this column; nuee() can never be true.
        int nuee = Integer.MAX_VALUE;
        double l = v - 13 - 6 * n10.getValue(x / 60.0 + 11, z / 60.0);

        // A nuee only forms with more than 16 blocks between ground and its base, and away from
        // the wall.
        if (h0 + 16 < l && k < 0.97)
            nuee = net.minecraft.util.Mth.floor(l);

        return new Col(r, a, rb, net.minecraft.util.Mth.floor(h0),
                net.minecraft.util.Mth.floor(v), nuee, creux, arrivee);
    }

    public boolean vide(Col c, int y) {
        // Same test as "dedans" in colonne.
        return y > c.sol && y < c.voute && c.r < rayon(c.a, c.rb, y);
    }

    public boolean nuee(Col c, int x, int y, int z) {
        return y >= c.nuee && y < c.voute && n11.getValue(x / 45.0, y / 30.0, z / 45.0) > -0.55;
    }

    /** Pointe de fer : position, altitude du pied et hauteur. */
    public record Pointe(double x, double z, int base, int haut) {
        public int sommet() {
            return base + haut;
        }

        public double rayon(int y) {
            // t is 0 at the base and 1 at the top. The radius narrows from 1.9 at the foot to 0.55
            // at the tip.
            double t = (double) (y - base) / haut;
            return 0.55 + 1.35 * Math.pow(Math.max(0, 1 - t), 1.2);
        }
    }

    /**
     * Stands for "no pointe" in the cache. ConcurrentHashMap cannot hold null values, and a null
     * result from computeIfAbsent would be recomputed on every call.
     */
    private static final Pointe AUCUNE = new Pointe(0, 0, Integer.MIN_VALUE, 0);

    private final ConcurrentHashMap<Long, Pointe> pointes = new ConcurrentHashMap<>();
    private volatile Fulgurite14 fulgurite;

    /** Pointe de la cellule (i, j) du quadrillage, ou null ; mise en cache. */
    public Pointe pointe(int i, int j) {
        // Packs i into the high 32 bits and j into the low 32. The mask stops a negative j from
        // sign-extending over i.
        Pointe p = pointes.computeIfAbsent(((long) i << 32) ^ (j & 0xFFFFFFFFL), k -> calculer(i, j));
        return p == AUCUNE ? null : p;
    }

    private Pointe calculer(int i, int j) {
        int h = Ossuaire.hache(i * 7 + 13, 4021, j * 11 - 5) ^ (int) graine;
        // Clears the sign bit so that % and >> give non-negative values: h % 100 is 0..99, and
        // each (>> n) % 16 is 0..15.
        h &= 0x7fffffff;
        if (h % 100 >= 46)
            return AUCUNE;
        // Puts the pointe 3..18 blocks into its 22-block cell, never on a cell edge.
        int x = i * CELLULE + 3 + ((h >> 7) % 16);
        int z = j * CELLULE + 3 + ((h >> 12) % 16);
        Col c = col(x, z);
        /* Pas de pointe sur le palier, dans une ravine, pres de la paroi ou
         * pres du palier ; le sol autour doit etre plat. */
        if (c.arrivee || c.ravine > 0 || c.r > c.rb - 14
                || Math.hypot(x + 0.5 - px, z + 0.5 - pz) < 34)
            return AUCUNE;
        // Checks the four neighbours two blocks away along each axis. Each must be within 1 block
        // of this ground height and outside any ravine.
        for (int d = 0; d < 4; d++) {
            int oi = d == 0 ? 2 : d == 1 ? -2 : 0, oj = d == 2 ? 2 : d == 3 ? -2 : 0;
            Col v = col(x + oi, z + oj);
            if (Math.abs(v.sol - c.sol) > 1 || v.ravine > 0) {
                return AUCUNE;
            }
        }
        // Height is 7..14. It is never 0, so Pointe.rayon never divides by zero.
        int haut = 7 + ((h >> 17) % 8);
        // Keeps at least 10 blocks under the nuee and 12 under the voute above the tip.
        if (c.sol + haut + 10 > c.nuee || c.sol + haut + 12 > c.voute) {
            return AUCUNE;
        }
        return new Pointe(x + 0.5, z + 0.5, c.sol, haut);
    }

    /** Vrai si une pointe se trouve a moins de 10 blocs. */
    public boolean presPointe(int x, int z) {
        for (Pointe p : pointesPres(x, z, 10)) {
            if (Math.hypot(x + 0.5 - p.x(), z + 0.5 - p.z()) < 10)
                return true;
        }
        return false;
    }

    /** Vrai si le bloc donne est du minerai de keraunite. */
    public boolean keraunite(int x, int y, int z) {
        return EquipementS13.minerai(x, y, z, presPointe(x, z));
    }

    public List<Pointe> pointesPres(int x, int z, double r) {
        List<Pointe> l = new ArrayList<>();
        int i0 = Math.floorDiv(Mth.floor(x - r), CELLULE), i1 = Math.floorDiv(Mth.floor(x + r), CELLULE);
        int j0 = Math.floorDiv(Mth.floor(z - r), CELLULE), j1 = Math.floorDiv(Mth.floor(z + r), CELLULE);
        for (int i = i0; i <= i1; i++) {
            for (int j = j0; j <= j1; j++) {
                Pointe p = pointe(i, j);
                if (p != null && Math.hypot(x + 0.5 - p.x(), z + 0.5 - p.z()) <= r)
                    l.add(p);
            }
        }
        return l;
    }

    private static BlockState b(DeferredBlock<?> d) {
        return d.get().defaultBlockState();
    }

    BlockState roche(int x, int y, int z, boolean dessus) {
        if (dessus)
            return Ossuaire.hache(x, y, z) % 7 == 0 ? b(Strate13.ROCHE) : b(Strate13.ROUILLEE);
        // Rusted bands repeat every 13 blocks and are about 1.2 blocks thick, warped by noise.
        double v = (y + 3 * n4.getValue(x / 25.0, z / 25.0)) / 13;
        return v - Math.floor(v) < 0.09 ? b(Strate13.ROUILLEE) : b(Strate13.ROCHE);
    }

    /** Flore du sol : fulgurine sur la roche vitrifiee, ferrugine en plaques
     * sur la roche rouillee, chardons dans les ravines. */
    void flore(BlockState[] t, Col c, int x, int z) {
        // i is the ground block and j the block just above it. The bounds checks guard both
        // indices.
        int i = c.sol - MIN_Y, j = i + 1;
        if (c.arrivee
            || c.r >= c.rb - 2 || c.sol + 1 >= c.voute || c.sol + 1 >= c.nuee
            || j >= t.length || i < 0 || !t[j].isAir()) {
            return;
        }
        BlockState sol = t[i];
        int h = Ossuaire.hache(x, 1313, z);
        if (sol.is(Strate13.VITRIFIEE.get())) {
            if (h % 3 == 0)
                t[j] = b(Strate13.FULGURINE);
            return;
        }
        if (sol.is(Strate13.ROUILLEE.get())) {
            if (n6.getValue(x / 9.0 + 300, z / 9.0) > 0.45 && (h % 3) != 0) {
                t[j] = b(Strate13.FERRUGINE);
            } else if (h % 211 == 0) {
                t[j] = b(Strate13.FULGURINE);
            }
            return;
        }
        if (sol.is(Strate13.ROCHE.get()) && c.ravine > 0.12 && c.ravine < 0.85
                && h % 23 == 0) {
            t[j] = b(Strate13.CHARDON).setValue(ChardonOrage.AGE, (h >> 8) % 4);
        }
    }

    /** La colonne complete, de MIN_Y a BANDE exclu. */
    public BlockState[] colonne(int x, int z) {
        int n = BANDE - MIN_Y;
        BlockState[] t = new BlockState[n];
        Col c = col(x, z);
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState nuee = b(Strate13.NUEE);
        for (int y = MIN_Y; y < BANDE; y++) {
            int i = y - MIN_Y;
            // Bedrock always at MIN_Y, and at MIN_Y + 1 for about half the columns.
            if (y == MIN_Y || (y == MIN_Y + 1 && (Ossuaire.hache(x, y, z) & 1) == 0)) {
                t[i] = Blocks.BEDROCK.defaultBlockState();
                continue;
            }
            double rm = rayon(c.a, c.rb, y);
            boolean dedans = c.r < rm && y > c.sol && y < c.voute;
            if (dedans) {
                t[i] = nuee(c, x, y, z) ? nuee : air;
            } else {
                // Surface rock only inside the wall and outside deep ravine floors.
                boolean dessus = y == c.sol && c.r < rm && c.ravine < 0.30;
                t[i] = roche(x, y, z, dessus);
            }
        }
        /* Pointes de fer, entourees a leur pied d'un anneau de roche
         * vitrifiee. */
        if (c.r < c.rb) {
            // 4.6 reaches past the widest iron (1.9) and the widest ring (3.4 + 0.8 = 4.2).
            for (Pointe p : pointesPres(x, z, 4.6)) {
                double d = Math.hypot(x + 0.5 - p.x(), z + 0.5 - p.z());
                for (int y = p.base(); y <= p.sommet(); y++) {
                    if (d < p.rayon(y))
                        t[y - MIN_Y] = b(Strate13.FER);
                }
                double anneau = 3.4 + 0.8 * n9.getValue(x / 2.0, z / 2.0);
                // Only replaces rusted rock at the foot, and only for 3 of the 5 hash residues.
                if (d >= p.rayon(p.base())
                        && d < anneau
                        && t[p.base() - MIN_Y].is(Strate13.ROUILLEE.get())
                        && Ossuaire.hache(x, 99, z) % 5 < 3) {
                    t[p.base() - MIN_Y] = b(Strate13.VITRIFIEE);
                }
            }
        }
        /* Minerai de keraunite dans la roche. */
        boolean pointe = presPointe(x,z);
        BlockState roche = b(Strate13.ROCHE);
        BlockState ker = EquipementS13.MINERAI.get().defaultBlockState();
        // defaultBlockState returns the same instance on every call, so == matches the rock set by
        // roche. Iron and vitrified blocks placed just before are skipped.
        for (int i = 0; i < n; i++)
            if (t[i] == roche && EquipementS13.minerai(x, MIN_Y + i, z, pointe))
                t[i] = ker;

        // Runs after the pointes so the vitrified ring can take fulgurine. It runs before the
        // carving, which may remove what it places.
        flore(t, c, x, z);
        faille.creuser(t, MIN_Y, x, z, n, -420, -65);
        /* La fulgurite est ignoree pendant un calcul sansFulgurite. */
        Fulgurite14 fu = fulgurite();
        // The fulgurite is carved last, over everything else.
        if (fu.pres(x, z) && sansFulgurite.get() == null)
            fu.creuser(t, x, z, c);
        return t;
    }

    /* Creee a la demande, une seule fois. */
    public Fulgurite14 fulgurite() {
        // Double-checked creation. The field is volatile, so a thread that sees it non-null sees a
        // fully built instance.
        Fulgurite14 f = fulgurite;
        if (f == null) {
            synchronized (this) {
                f = fulgurite;
                if (f == null) {
                    fulgurite = f = new Fulgurite14(graine, this);
                }
            }
        }
        return f;
    }

    /** La colonne calculee sans la fulgurite. */
    public BlockState[] colonneSansFulgurite(int x, int z) {
        // Builds the instance before the flag is set, so its construction runs with the flag
        // unset.
        fulgurite();
        sansFulgurite.set(Boolean.TRUE);
        try {
            return colonne(x, z);
        } finally {
            // remove(), not a restore. A nested call clears the flag for the rest of the outer
            // call too.
            sansFulgurite.remove();
        }
    }

    public static <T> T sansFulgurite(Supplier<T> calcul) {
        sansFulgurite.set(Boolean.TRUE);
        try {
            return calcul.get();
        } finally {
            sansFulgurite.remove();
        }
    }

    private static final ThreadLocal<Boolean> sansFulgurite = new ThreadLocal<>();
}
