package com.fentetia.hole.strate6;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.ile.IleAbysse;
import com.fentetia.hole.strate4.TerrainStrate4;
import com.fentetia.hole.strate5.TerrainStrate5;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * Strate 6 : une cloche sous le trou de la strate 5, une descente de cristaux depuis le replat,
 * des piliers de cristal, le trou vers la strate 7 et des filons de minerai dans la roche.
 */
public final class TerrainStrate6 {

    public static final int MIN_Y = -64;
    public static final int MAX_Y = 335;

    // --- Pied et sommet de l'aiguille de cristal ---
    public static final double AIGUILLE_PIED = 300.0;
    public static final double AIGUILLE_HAUT = 352.0;

    // --- Au-dessus de BANDE, le terrain de la strate 5 decale de DECALAGE ---
    public static final int BANDE = 292;
    public static final int DECALAGE = BANDE + 64;

    // --- Les cavernes ---
    public static final int PLAFOND = 250;
    public static final int SOL = 18;
    public static final double RAYON = 400;                // blocs jusqu'a la paroi
    public static final double DIST_TROU = 300;            // distance du trou au centre de la cloche
    public static final int BOUCHON = 14;                  // blocs sous le plafond au-dessus du trou
    public static final double R_CORNICHE = 30;
    public static final double RAYON_TROU7 = 16;
    public static final int NUAGE_TROU7 = -36;             // nuage au fond du trou 7
    public static final double R_CHAINE = 2.6;

    private static volatile TerrainStrate6 cache;

    public static TerrainStrate6 actuel() {
        IleAbysse ile = IleAbysse.actuelle();
        return ile == null ? null : pour(ile);
    }

    public static TerrainStrate6 pour(IleAbysse ile) {
        TerrainStrate6 t = cache;
        // Only one terrain is kept, for the last island asked; another island rebuilds it. The
        // volatile field and the second check under the lock stop two threads from building
        // separate instances at once.
        if (t == null || t.ile != ile) {
            synchronized (TerrainStrate6.class) {
                t = cache;
                if (t == null || t.ile != ile) {
                    t = new TerrainStrate6(ile);
                    cache = t;
                }
            }
        }
        return t;
    }

    /** Disque : centre (x, z), hauteur y, rayon r. */
    public record Palier(double x, double z, int y, double r) {}

    public final IleAbysse ile;
    public final TerrainStrate5 t5;
    public final long graine;

    final SimplexNoise relief, detail, voute;

    public final int trouX, trouZ;        // sous le centre de la strate 5
    public final int centreX, centreZ;
    public final int noeudHaut;           // haut de la cheminee
    public final int corniche;            // Y du replat sous le trou
    public final int trou7X, trou7Z;

    public final List<Palier> paliers;    // [0] = replat du trou
    public final List<Cristal> descente;
    public final List<Palier> piliers;    // cristaux debout
    public final List<Forme> formes;      // decor de DecorStrate6

    private TerrainStrate6(IleAbysse ile) {
        this.ile = ile;
        this.t5 = TerrainStrate5.pour(ile);
        // A fixed XOR mask gives this strate its own seed from the island seed. The three noises
        // take graine, graine + 1 and graine + 2 so that they differ.
        this.graine = ile.graine ^ 0x6ca157L;
        this.relief = new SimplexNoise(new LegacyRandomSource(graine));
        this.detail = new SimplexNoise(new LegacyRandomSource(graine + 1));
        this.voute = new SimplexNoise(new LegacyRandomSource(graine + 2));

        // Le trou de la strate 5 est a DIST_TROU du centre de la cloche, dans une direction tiree.
        this.trouX = t5.centreX;
        this.trouZ = t5.centreZ;
        // Example: a = 0 puts the centre DIST_TROU (300) blocks from the hole along +x.
        double a = u(graine ^ 0xce48L, 0) * Math.PI * 2;
        this.centreX = trouX + Mth.floor(Math.cos(a) * DIST_TROU);
        this.centreZ = trouZ + Mth.floor(Math.sin(a) * DIST_TROU);
        // plafondBrut reads centreX, centreZ and the relief noise, so both must be set before this
        // line.
        this.noeudHaut = plafondBrut(trouX, trouZ) - BOUCHON;
        this.corniche = noeudHaut - 8;

        List<Palier> p = new ArrayList<>();
        List<Cristal> d = new ArrayList<>();
        construireDescente(p, d);
        this.paliers = Collections.unmodifiableList(p);
        this.descente = Collections.unmodifiableList(d);

        // placerTrou7 reads paliers and descente, and placerPiliers reads trou7X and trou7Z, so
        // these calls must stay after construireDescente and in this order.
        int[] t7 = placerTrou7();
        this.trou7X = t7[0];
        this.trou7Z = t7[1];
        this.piliers = Collections.unmodifiableList(placerPiliers());
        this.formes = Collections.unmodifiableList(DecorStrate6.formes(this));
    }

    // ---------------------------------------------------------------------------------------
    // Outils
    // ---------------------------------------------------------------------------------------

    public static double u(long seed, long index) { return TerrainStrate4.u(seed, index); }
    public static double u(long seed, int x, int z) { return TerrainStrate4.u(seed, x, z); }

    static double lisse(double t) {
        t = Mth.clamp(t, 0, 1);
        return t * t * (3 - 2 * t);
    }

    /**
     * Dividing by the sum of amplitudes keeps the result in the range of a single sample; with 3
     * octaves, n = 1.75. octaves must be at least 1, or 0 / 0 gives NaN.
     */
    double fbm(SimplexNoise bruit, double x, double z, int octaves) {
        double s = 0, a = 1, n = 0;
        for (int i = 0; i < octaves; i++) {
            s += a * bruit.getValue(x, z);
            n += a;
            a *= 0.5;
            x *= 2.03;
            z *= 2.03;
        }
        return s / n;
    }

    /**
     * Both terms sample noise on circles (radius 1.6 and 6), so a and a + 2π give the same
     * radius. With noise in [-1, 1] the radius stays between 346 and 454.
     */
    public double rayon(double a) {
        return RAYON + 40 * relief.getValue(Math.cos(a) * 1.6, Math.sin(a) * 1.6 + 70)
                + 14 * relief.getValue(Math.cos(a) * 6, Math.sin(a) * 6 + 31);
    }

    // ---------------------------------------------------------------------------------------
    // Terrain
    // ---------------------------------------------------------------------------------------

    int plafondBrut(int x, int z) {
        double dc = Math.hypot(x - centreX, z - centreZ);
        double ra = rayon(Math.atan2(z - centreZ, x - centreX));
        double p = PLAFOND - 9 * fbm(voute, x / 120.0, z / 120.0, 3) - 3 * voute.getValue(x / 17.0, z / 17.0);
        // The drop is 0 at dc = ra - 200 and the full 70 blocks from the wall outward.
        p -= 70 * lisse(((dc - ra) + 200) / 200); // le plafond descend sur les 200 blocs avant le rayon
        return Mth.floor(p);
    }

    /** Marches de hauteur pas, la montee lissee sur les derniers 15 % de chaque marche. */
    static double marches(double h, double pas) {
        // Flat for the first 85 % of each step, then a smooth rise to the next. Example with pas =
        // 9: h = 10 gives 9, h = 17 gives about 10.5, and h = 18 gives 18.
        double k = Math.floor(h / pas), f = h / pas - k;
        return (k + lisse((f - 0.85) / 0.15)) * pas;
    }

    /** Sol brut : relief, gradins, remontee vers le bord de la cloche. */
    public double solBrut(int x, int z) {
        double dc = Math.hypot(x - centreX, z - centreZ);
        double ra = rayon(Math.atan2(z - centreZ, x - centreX));
        double h = SOL + 9 * fbm(relief, x / 130.0, z / 130.0, 3) + 2 * detail.getValue(x / 17.0, z / 17.0);
        // Les gradins du cirque.
        double n = fbm(relief, x / 85.0 + 50, z / 85.0, 2);
        // Subtracting the threshold makes the terraces start at 0, so the ground stays continuous
        // where n crosses 0.18.
        if (n > 0.18) {
            h += marches((n - 0.18) * 150, 9);
        }
        // Remontee en marches a l'approche du bord.
        double bord = dc - ra;
        // Over the last 45 blocks before the wall, the ground climbs by up to 40 ± 30 blocks in
        // steps of 7.
        if (bord > -45) {
            double g = lisse((bord + 45) / 45) * (40 + 30 * detail.getValue(x / 60.0, z / 60.0));
            h += marches(g, 7);
        }
        if (bord > 0) {
            h += Math.pow(bord / 22.0, 2) * 70; // au-dela du bord : la paroi
        }
        return h;
    }

    // ---------------------------------------------------------------------------------------
    // La descente de cristaux
    // ---------------------------------------------------------------------------------------

    private void construireDescente(List<Palier> p, List<Cristal> d) {
        // Le replat sous le trou de la strate 5.
        p.add(new Palier(trouX, trouZ, corniche, 30));
        double dirC = Math.atan2(centreZ - trouZ, centreX - trouX);
        // Runs for k = 0 only, so the offset is 3 blocks, s is 0.68 and az is dirC + 1.0, give or
        // take 0.2.
        for (int k = 0; k < 1; k++) {
            double az = dirC + (k == 0 ? 1.0 : -1.15) + (u(graine ^ 0xe47L, k) - 0.5) * 0.4;
            double ox = trouX + Math.cos(az + Math.PI) * (3 + k * 6);
            double oz = trouZ + Math.sin(az + Math.PI) * (3 + k * 6);
            double s = 0.68 + 0.06 * k;
            double rr = 3.2;
            // At l = 22, where the ramp loop starts, the axis is at ay - s * 22 = corniche + 1 -
            // rr. The ramp's top is then flush one block above the replat.
            double ay = corniche + 1 - rr + s * 22;
            double cx = Math.cos(az), cz = Math.sin(az);
            // 1) Spirale montante autour du trou, du replat jusqu'a la strate 5.
            double th = az + Math.PI, px = ox, py = ay, pz = oz;
            // Climbs until py reaches BANDE + 49 (341), or for at most 200 segments. The radius
            // goes 4.9, 6.8, and so on, capped at 12.5 from i = 5.
            for (int i = 1; py < BANDE + 49 && i <= 200; i++) {
                th += 0.42;
                double rh = Math.min(12.5, 3.0 + 1.9 * i);
                if (py > BANDE + 37) {
                    // BANDE + 37 equals MAX_Y - 6 (329), so the widening starts from zero. It then
                    // adds 4/3 block of radius per block of height, up to 26.
                    rh = Math.min(26.0, rh + 4.0 * (py - MAX_Y + 6) / 3);
                }
                double nx = trouX + Math.cos(th) * rh, nz = trouZ + Math.sin(th) * rh;
                // Rises 0.85 block per block of horizontal travel, so py grows on every step.
                double ny = py + 0.85 * Math.hypot(nx - px, nz - pz);
                // Chaque segment deborde un peu aux deux bouts pour se raccorder au suivant.
                double ex = nx - px, ey = ny - py, ez = nz - pz;
                double el = Math.sqrt(ex * ex + ey * ey + ez * ez);
                double kx = ex / el * 1.2, ky = ey / el * 1.2, kz = ez / el * 1.2;
                d.add(new Cristal(nx + kx, ny + ky, nz + kz, px - kx, py - ky, pz - kz, rr, 1, true, false));
                // Au passage du pied de l'aiguille, une pointe vers son sommet.
                if (py < AIGUILLE_PIED && ny >= AIGUILLE_PIED) {
                    double tx = trouX + (nx - trouX) * 0.25, tz = trouZ + (nz - trouZ) * 0.25;
                    d.add(new Cristal(nx, ny - 2, nz, tx, AIGUILLE_HAUT, tz, rr + 0.8, 1, true, true));
                }
                px = nx;
                py = ny;
                pz = nz;
            }
            // 2) La rampe qui descend du replat jusqu'au sol.
            double l = 22;
            double lMax = 70 + 25 * u(graine ^ 0xe48L, k);
            // Walks the ramp in 2-block steps until its top is within a block of the ground, or
            // until lMax (70 to 95). The 5 added after the loop sinks the end into the ground.
            for (; l < lMax; l += 2) {
                double y = ay - s * l;
                if (y + rr <= solBrut(Mth.floor(ox + cx * l), Mth.floor(oz + cz * l)) + 1) {
                    break;
                }
            }
            l += 5;
            // La rampe, placee en tete de liste.
            d.add(0, new Cristal(ox, ay, oz, ox + cx * l, ay - s * l, oz + cz * l, rr, 1, true, true));
        }
    }

    // ---------------------------------------------------------------------------------------
    // Les cristaux debout
    // ---------------------------------------------------------------------------------------

    private List<Palier> placerPiliers() {
        List<Palier> l = new ArrayList<>();
        // Up to 60 draws for at most 16 pillars. A draw too close to the replat, to the trou 7 or
        // to an earlier pillar is dropped, so fewer than 16 can result.
        for (int k = 0; k < 60 && l.size() < 16; k++) {
            double a = u(graine ^ 0x9111L, k) * Math.PI * 2;
            // Distance from the centre runs from 40 to 330. The square root pushes draws outward.
            double dd = 40 + Math.sqrt(u(graine ^ 0x9112L, k)) * 290;
            double x = centreX + Math.cos(a) * dd, z = centreZ + Math.sin(a) * dd;
            double r = 6 + 9 * u(graine ^ 0x9113L, k);
            // Keeps 25 blocks between a pillar and the edge of the replat or of the trou 7, and 45
            // blocks between two pillars.
            boolean libre = (Math.hypot(x - trouX, z - trouZ) > R_CORNICHE + r + 25)
                    && (Math.hypot(x - trou7X, z - trou7Z) > RAYON_TROU7 + r + 25);
            for (Palier q : l) {
                libre &= Math.hypot(x - q.x(), z - q.z()) > q.r() + r + 45;
            }
            if (libre) {
                l.add(new Palier(x, z, 0, r));
            }
        }
        return l;
    }

    // ---------------------------------------------------------------------------------------
    // Le trou vers la strate 7
    // ---------------------------------------------------------------------------------------

    private int[] placerTrou7() {
        // 40 draws at 90 to 290 blocks from the centre. The first one wins if it is 90 beyond the
        // replat's radius, 40 beyond every palier and 30 from every descent crystal horizontally.
        for (int k = 0; k < 40; k++) {
            double a = u(graine ^ 0x7a07L, k) * Math.PI * 2;
            double dd = 90 + u(graine ^ 0x7a08L, k) * 200;
            int x = centreX + Mth.floor(Math.cos(a) * dd), z = centreZ + Mth.floor(Math.sin(a) * dd);
            boolean libre = Math.hypot(x - trouX, z - trouZ) > R_CORNICHE + 90;
            for (Palier p : paliers) {
                libre &= Math.hypot(x - p.x(), z - p.z()) > p.r() + 40;
            }
            for (Cristal c : descente) {
                libre &= c.distanceSol(x, z) > 30; // jamais dans le parcours
            }
            if (libre) {
                return new int[] {x, z};
            }
        }
        // Used when all 40 draws fail, with none of the clearance checks.
        return new int[] {centreX + 150, centreZ - 150};
    }

    // ---------------------------------------------------------------------------------------

    public final class Fond {
        public final int x, z;
        public final double dc;
        public final int sol, plafond;
        public final boolean paroi, cheminee, trou7, palier;

        Fond(int x, int z) {
            this.x = x;
            this.z = z;
            this.dc = Math.hypot(x - centreX, z - centreZ);
            int pl = plafondBrut(x, z);
            double h0, h = h0 = solBrut(x, z);

            // Le cone sous le trou de la strate 5, autour du replat.
            double dh = Math.hypot(x - trouX, z - trouZ);
            double ac = Math.atan2(z - trouZ, x - trouX);
            // The replat radius varies from 30 to 34; negative noise is clamped to 0, so it never
            // drops below R_CORNICHE.
            double rc = R_CORNICHE + 4 * Math.max(0, detail.getValue(ac * 2, 5));
            // Le cone se prolonge en couloir de 24 blocs du cote oppose au centre.
            double vx = trouX - centreX, vz = trouZ - centreZ, vl = Math.hypot(vx, vz);
            // (vx, vz) points from the centre to the hole, so proj > 0 is the side away from the
            // centre. There, perp (the distance to that axis) replaces the radial distance. vl is
            // about DIST_TROU, never zero.
            double proj = ((x - trouX) * vx + (z - trouZ) * vz) / vl;
            double perp = Math.abs((x - trouX) * vz - (z - trouZ) * vx) / vl;
            double dCap = proj > 0 ? perp : dh;
            double dCor = Math.min(dh - rc, dCap - 24);
            double bord = Math.min(1, Math.max(0, dCor) / 4);
            // Past the cone edge the ground falls 2.6 blocks per block. The noise dip of up to 3
            // blocks fades in over the first 4 blocks.
            h = Math.max(h, corniche - Math.max(0, dCor) * 2.6 - 3 * bord * Math.max(0, detail.getValue(x / 9.0, z / 9.0)));
            // Les autres paliers (index 1+ : [0] est le replat du trou 5) en talus.
            for (int i = 1; i < paliers.size(); i++) {
                Palier p = paliers.get(i);
                if (p.r() <= 0) {
                    continue;
                }
                double dp = Math.hypot(x - p.x(), z - p.z());
                double rp = p.r() + 1.5 * detail.getValue(Math.atan2(z - p.z(), x - p.x()) * 2, i * 7);
                h = Math.max(h, p.y() - Math.max(0, dp - rp) * 2.8);
            }
            // Set before the pillars, so their talus never marks a column as palier.
            palier = h > h0 + 0.5;
            // Les piliers : du sol au plafond, entoures d'un talus.
            for (Palier q : piliers) {
                double dq = Math.hypot(x - q.x(), z - q.z());
                double rq = q.r() + 2.5 * detail.getValue(Math.atan2(z - q.z(), x - q.x()) * 2, q.r() * 3);
                // A pillar column reaches the ceiling, which makes it paroi unless it lies in the
                // chimney.
                if (dq < rq) {
                    h = pl; // plein jusqu'au plafond
                } else {
                    // The talus is 18 blocks high at the pillar edge and drops 1.6 per block,
                    // ending 11.25 blocks out.
                    h = Math.max(h, h0 + Math.max(0, 18 - (dq - rq) * 1.6)); // talus jusqu'a 18 blocs
                }
            }

            // Le trou vers la strate 7.
            this.trou7 = Math.hypot(x - trou7X, z - trou7Z)
                    < RAYON_TROU7 + 1.5 * detail.getValue(Math.atan2(z - trou7Z, x - trou7X) * 3, 23);
            // La cheminee : le trou 6 de la strate 5, a moins de 34 blocs du trou.
            this.cheminee = (Math.abs(x - trouX) < 34) && (Math.abs(z - trouZ) < 34)
                    && t5.fond(x, z).trou6;
            int sl = Mth.floor(h);
            // Paroi quand le sol arrive a 2 blocs du plafond, sauf dans la cheminee.
            this.paroi = sl >= pl - 2 && !cheminee;
            this.plafond = pl;
            // Keeps sol at least one block below plafond.
            this.sol = Math.min(sl, pl - 1);
        }

        /** Ni paroi ni trou 7. */
        public boolean praticable() {
            return !paroi && !trou7;
        }
    }

    public Fond fond(int x, int z) {
        return new Fond(x, z);
    }

    public final class Colonne {
        public final Fond f;
        private TerrainStrate5.Colonne k5;

        Colonne(int x, int z) {
            f = new Fond(x, z);
        }

        TerrainStrate5.Colonne k5() {
            // The strate 5 column is built on first use, since bloc reads it only from BANDE up.
            if (k5 == null) {
                k5 = t5.colonne(f.x, f.z);
            }
            return k5;
        }
    }

    public Colonne colonne(int x, int z) {
        return new Colonne(x, z);
    }

    /** Vrai si le bloc genere a cette position est du nuage. */
    public boolean estNuage(int x, int y, int z) {
        // Builds a full column, with all its noise samples, on every call.
        return bloc(colonne(x, z), y).is(FentetiaHole.NUAGE.get());
    }

    public static BlockState roche() {
        return Strate6.ROCHE.get().defaultBlockState();
    }

    /** Roche, ou minerai dans les grappes. */
    public BlockState roche(int x, int y, int z) {
        return minerai(x, y, z)
                ? EquipementS6.MINERAI.get().defaultBlockState()
                : roche();
    }

    static final int CELLULE_MINERAI = 12;
    static final double PART_MINERAI = 0.09;

    /** Une part des cellules de 12 blocs porte une grappe autour d'un centre tire dans la cellule. */
    public boolean minerai(int x, int y, int z) {
        int n = CELLULE_MINERAI;
        int cx = Math.floorDiv(x, n), cy = Math.floorDiv(y, n), cz = Math.floorDiv(z, n);
        // floorDiv puts negative coordinates in the right cell: for example, x = -1 is in cell -1,
        // not 0.
        long k = cx * 73856093L ^ cy * 19349663L ^ cz * 83492791L;
        // About 9 % of cells hold a cluster; the rest return here.
        if (u(graine ^ 0x6b1530eL, k) > PART_MINERAI) {
            return false;
        }
        // The centre stays 2 blocks inside the cell walls (offset 2 to 10).
        double ox = cx * n + 2 + u(graine ^ 0x6b1531L, k) * (n - 4);
        double oy = cy * n + 2 + u(graine ^ 0x6b1532L, k) * (n - 4);
        double oz = cz * n + 2 + u(graine ^ 0x6b1533L, k) * (n - 4);
        double dx = x + 0.5 - ox, dy = y + 0.5 - oy, dz = z + 0.5 - oz;
        // Diamond-shaped distance with y weighted 0.7, so clusters reach further vertically than
        // horizontally.
        double d = Math.abs(dx) + Math.abs(dy) * 0.7 + Math.abs(dz);
        // The threshold is drawn per block, between 1.6 and 3.0.
        return d < 1.6 + 1.4 * u(graine ^ 0x6b1534L, (x * 31L + y) * 31L + z);
    }

    public static BlockState nuage() {
        return FentetiaHole.NUAGE.get().defaultBlockState();
    }

    public BlockState bloc(Colonne col, int y) {
        Fond f = col.f;
        // Rows from BANDE up come from strate 5 shifted down by DECALAGE (356). Here y = 292 reads
        // strate 5 at -64, and y = 335 reads it at -21.
        if (y >= BANDE) {
            return t5.bloc(col.k5(), y - DECALAGE);
        }
        // The cloud plug is BOUCHON blocks thick under the ceiling, at most a third of the open
        // height, and only above noeudHaut.
        if (f.cheminee && y > noeudHaut && y >= f.plafond - Math.min(BOUCHON, (f.plafond - f.sol) / 3)) {
            return nuage(); // jusqu'a 14 blocs, au plus un tiers de la hauteur
        }
        // Checked before the bedrock rows, so a trou 7 column is cloud from NUAGE_TROU7 down to
        // MIN_Y, air above that, and plain rock from the ceiling up.
        if (f.trou7) {
            return y <= NUAGE_TROU7 ? nuage() : (y >= f.plafond ? roche() : Blocks.AIR.defaultBlockState());
        }
        if (y == MIN_Y) {
            return Blocks.BEDROCK.defaultBlockState();
        }
        if (y >= f.plafond) {
            return roche(f.x, y, f.z);
        }
        if (y > f.sol) {
            return Blocks.AIR.defaultBlockState();
        }
        // The second bedrock row covers the columns whose position hash is even.
        if (y == MIN_Y + 1 && (Mth.getSeed(f.x, y, f.z) & 1) == 0) {
            return Blocks.BEDROCK.defaultBlockState();
        }
        // Only the top two ground layers qualify. y enters the noise together with z, so the
        // pattern changes with height.
        if (y >= f.sol - 1 && detail.getValue(f.x / 7.0, y / 5.0 + f.z / 7.0) > 0.45) {
            return Blocks.COBBLED_DEEPSLATE.defaultBlockState(); // rocailles en surface
        }
        return roche(f.x, y, f.z);
    }

    // ---------------------------------------------------------------------------------------
    // Les formes : volumes bornes, poses bloc par bloc.
    // ---------------------------------------------------------------------------------------

    public static abstract class Forme {
        public int x0, y0, z0, x1, y1, z1;
        abstract BlockState poser(int x, int y, int z, BlockState actuel);
    }

    /** Un cristal = un segment A -> B de rayon r. Section ronde si marche, hexagonale sinon ;
     *  avec pointe, il s'effile au-dela de 72 % de sa longueur. */
    public static final class Cristal extends Forme {
        public final double ax, ay, az, bx, by, bz, r;
        public final int couleur;
        public final boolean marche;
        final boolean pointe;

        final double lx, ly, lz, lg, ux, uy, uz, vx, vy, vz;

        public Cristal(double ax, double ay, double az, double bx, double by, double bz,
                       double r, int couleur, boolean marche, boolean pointe) {
            this.ax = ax;
            this.ay = ay;
            this.az = az;
            this.bx = bx;
            this.by = by;
            this.bz = bz;
            this.r = r;
            this.couleur = couleur;
            this.marche = marche;
            this.pointe = pointe;
            double dx = bx - ax, dy = by - ay, dz = bz - az;
            this.lg = Math.sqrt(dx * dx + dy * dy + dz * dz);
            this.lx = dx / lg;
            this.ly = dy / lg;
            this.lz = dz / lg;
            // Repere local : u perpendiculaire a l, v = l x u.
            double qx = Math.abs(ly) < 0.9 ? 0 : 1, qy = Math.abs(ly) < 0.9 ? 1 : 0, qz = 0;
            double cx = ly * qz - lz * qy, cy = lz * qx - lx * qz, cz = lx * qy - ly * qx;
            double cl = Math.sqrt(cx * cx + cy * cy + cz * cz);
            this.ux = cx / cl;
            this.uy = cy / cl;
            this.uz = cz / cl;
            this.vx = ly * uz - lz * uy;
            this.vy = lz * ux - lx * uz;
            this.vz = lx * uy - ly * ux;
            // The bounding box is padded by ceil(r) + 1 beyond both segment ends.
            int m = (int) Math.ceil(r) + 1;
            this.x0 = Mth.floor(Math.min(ax, bx)) - m;
            this.y0 = Mth.floor(Math.min(ay, by)) - m;
            this.z0 = Mth.floor(Math.min(az, bz)) - m;
            this.x1 = Mth.floor(Math.max(ax, bx)) + m;
            this.y1 = Mth.floor(Math.max(ay, by)) + m;
            this.z1 = Mth.floor(Math.max(az, bz)) + m;
        }

        public boolean dedans(double px, double py, double pz) {
            double dx = px - ax, dy = py - ay, dz = pz - az;
            double t = dx * lx + dy * ly + dz * lz;
            if (t < 0 || t > lg) {
                return false;
            }
            double rr = r;
            if (pointe) {
                double f = t / lg;
                // Past 72 % of the length, the radius narrows linearly to 5 % of r at B; at f =
                // 0.86 it is r / 2.
                if (f > 0.72) {
                    rr = r * Math.max(0.05, (1 - f) / 0.28);
                }
            }
            double pu = dx * ux + dy * uy + dz * uz, pv = dx * vx + dy * vy + dz * vz;
            if (marche) {
                return pu * pu + pv * pv <= rr * rr;
            }
            // Taking the largest of three projections 60 degrees apart gives a hexagonal section
            // with inner radius rr.
            double h = Math.max(Math.abs(pu), Math.max(Math.abs(pu * 0.5 + pv * 0.866), Math.abs(pu * 0.5 - pv * 0.866)));
            return h <= rr;
        }

        /** Distance horizontale de (x, z) au segment. */
        double distanceSol(double x, double z) {
            double dx = bx - ax, dz = bz - az, l2 = dx * dx + dz * dz;
            // A vertical segment has no horizontal length, so the distance is taken to A.
            double t = l2 < 1e-6 ? 0 : Mth.clamp(((x - ax) * dx + (z - az) * dz) / l2, 0, 1);
            return Math.hypot(x - (ax + dx * t), z - (az + dz * t));
        }

        BlockState poser(int x, int y, int z, BlockState actuel) {
            return dedans(x + 0.5, y + 0.5, z + 0.5) ? Strate6.CRISTAUX[couleur].get().defaultBlockState() : null;
        }

        /** Angle avec la verticale, en degres. */
        public double inclinaison() {
            // min(1, ...) keeps acos defined if rounding pushes |ly| just above 1. A result of 0
            // means vertical, 90 means horizontal.
            return Math.toDegrees(Math.acos(Math.min(1, Math.abs(ly))));
        }
    }

    /** Ellipsoide plein. */
    public static final class Boule extends Forme {
        final double cx, cy, cz, rx, ry, rz;
        final BlockState etat;
        final boolean dansAir;

        Boule(double cx, double cy, double cz, double rx, double ry, double rz,
              BlockState etat, boolean dansAir) {
            this.cx = cx;
            this.cy = cy;
            this.cz = cz;
            this.rx = rx;
            this.ry = ry;
            this.rz = rz;
            this.etat = etat;
            this.dansAir = dansAir;
            this.x0 = Mth.floor(cx - rx) - 1;
            this.y0 = Mth.floor(cy - ry) - 1;
            this.z0 = Mth.floor(cz - rz) - 1;
            this.x1 = Mth.floor(cx + rx) + 1;
            this.y1 = Mth.floor(cy + ry) + 1;
            this.z1 = Mth.floor(cz + rz) + 1;
        }

        BlockState poser(int x, int y, int z, BlockState actuel) {
            double dx = (x + 0.5 - cx) / rx, dy = (y + 0.5 - cy) / ry, dz = (z + 0.5 - cz) / rz;
            // With dansAir, only air is replaced. Without it, air is kept as well as the blocks
            // listed below. Outside the ellipsoid, null is returned.
            if (dx * dx + dy * dy + dz * dz > 1 || (dansAir
                    ? !actuel.isAir()
                    : actuel.isAir() || actuel.is(FentetiaHole.NUAGE.get())
                    // ni le nuage ni le bedrock ne sont remplaces
                    || actuel.is(net.minecraft.world.level.block.Blocks.BEDROCK))) {
                return null;
            }
            return etat;
        }
    }
}
