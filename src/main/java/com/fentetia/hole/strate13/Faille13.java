package com.fentetia.hole.strate13;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.strate12.Cuves;
import com.fentetia.hole.strate12.Strate12;

import java.util.Random;

import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * La faille de la strate 12 vers l'Orage (strate 13) : un couloir oblique
 * taillé depuis une bouche sur le sol des Cuves, qui descend à pente
 * régulière sous la bande, traverse un bouchon de nuage garni d'éperons de
 * fer, et débouche sur le plateau d'arrivée de l'Orage (S13 y 236).
 * <p>
 * Toutes les hauteurs sont en y unifié : celui de la strate 12, prolongé vers
 * le bas ; la strate 13 est 356 blocs plus haut (y unifié −120 = S13 y 236).
 */
public final class Faille13 {

    /** Pente du couloir : blocs de descente par bloc parcouru. */
    public static final double PENTE = 1.15;
    /** Sol du couloir au débouché (S13 y 236, le plateau d'arrivée). */
    public static final int SOL_FIN = -120;
    /** Haut et bas du bouchon de nuage (S12 y −40, S13 y 285). */
    public static final int NUAGE_HAUT = -40, NUAGE_BAS = -71;
    /** Demi-largeur du couloir. */
    public static final double LARGEUR = 3.5;
    /** Hauteur libre au-dessus du sol du couloir. */
    public static final int HAUTEUR = 7;
    /** Palier plat au bout du couloir, avant le débouché. */
    static final double PLAT = 3;
    /** Sous ce sol, le couloir mène à la strate 13 (passage à y −56). */
    static final int DESCENTE = -57;

    /** Diagnostic du dernier placement : note retenue, centres secs, essais notés. */
    public static double NOTE;
    public static int CENTRES, CONFORMES;
    /** Rejets par motif : sol, paroi, abords, piliers, chutes, verroses, toit, flaque, bord de cuve. */
    public static final int[] REJETS = new int[9];

    public final boolean ok;
    public final long graine;
    /** Direction unitaire du couloir. */
    public final double dx, dz;
    /** La bouche, sur le sol des Cuves, et l'extrémité, au débouché dans l'Orage. */
    public final double mx, mz, ex, ez;
    /** Sol des Cuves à la bouche. */
    public final int u0;
    /** Longueur du couloir, de la bouche au débouché. */
    public final double sFin;
    /** Passe de recherche qui a trouvé la bouche (1 stricte, 2 relâchée), et nombre d'essais. */
    public final int passe, essais;

    private final double sEperon0;
    private final int[] hautEperons;

    private Faille13(long graine, boolean ok, double mx, double mz, double dx, double dz, int u0,
            int passe, int essais) {
        this.graine = graine;
        this.ok = ok;
        this.mx = mx;
        this.mz = mz;
        this.dx = dx;
        this.dz = dz;
        this.u0 = u0;
        this.passe = passe;
        this.essais = essais;
        // The slope reaches SOL_FIN at (u0 - SOL_FIN) / PENTE; a short flat follows.
        this.sFin = (u0 - SOL_FIN) / PENTE + PLAT;
        this.ex = mx + dx * sFin;
        this.ez = mz + dz * sFin;
        // The first spur sits where the slope enters the cloud plug, then one every 2 blocks down
        // to its bottom, so each spur is 2 or 3 blocks below the previous one.
        this.sEperon0 = Math.max(0, (u0 - NUAGE_HAUT) / PENTE);
        int n = 0;
        while (pente(sEperon0 + 2.0 * n) >= NUAGE_BAS + 1) n++;
        hautEperons = new int[n];
        for (int i = 0; i < n; i++) hautEperons[i] = pente(sEperon0 + 2.0 * i);
    }

    /** La faille des Cuves {@code c}, tirée de la graine ; {@code ok} faux si aucune bouche ne convient. */
    public static Faille13 placer(long graine, Cuves c) {
        java.util.Arrays.fill(REJETS, 0);
        CENTRES = 0;
        CONFORMES = 0;
        NOTE = 0;
        int essais = 0;
        for (int passe = 1; passe <= 2; passe++) {
            double bord = passe == 1 ? 16 : 6;
            Random r = new Random(graine ^ 0x4641494cL ^ (passe * 0x9E3779B97F4A7C15L));
            double[] meilleur = null; // {x, z, dx, dz, sol, note}
            int conformes = 0;
            // Stops at 3000 draws, or once 12 mouths pass every test; the flattest wins.
            for (int i = 0; i < 3000 && conformes < 12; i++) {
                essais++;
                double a = r.nextDouble() * Math.PI * 2;
                double d = (0.15 + 0.6 * Math.sqrt(r.nextDouble())) * c.rayonBase(a);
                double x = Mth.floor(c.ox + Math.cos(a) * d) + 0.5;
                double z = Mth.floor(c.oz + Math.sin(a) * d) + 0.5;
                // Huit directions depuis la même bouche : la première qui passe est notée.
                double b0 = r.nextDouble() * Math.PI * 2;
                for (int k = 0; k < 8; k++) {
                    double b = b0 + k * Math.PI / 4;
                    double[] n = noter(c, x, z, Math.cos(b), Math.sin(b), bord, k == 0);
                    if (n == null) continue;
                    conformes++;
                    CONFORMES++;
                    if (meilleur == null || n[1] < meilleur[5])
                        meilleur = new double[]{x, z, Math.cos(b), Math.sin(b), n[0], n[1]};
                    break;
                }
            }
            if (meilleur != null) {
                NOTE = meilleur[5];
                return new Faille13(graine, true, meilleur[0], meilleur[1], meilleur[2], meilleur[3],
                        (int) meilleur[4], passe, essais);
            }
        }
        // Sans bouche : une faille inerte au centre de la salle, que rien ne creuse.
        int u = c.col(Mth.floor(c.ox), Mth.floor(c.oz)).sol;
        return new Faille13(graine, false, c.ox, c.oz, 1, 0, u, 0, essais);
    }

    /**
     * Note d'une bouche dans une direction (sol, écart de sol des abords), ou null si un test
     * échoue ; chaque échec compte dans {@link #REJETS}.
     */
    private static double[] noter(Cuves c, double x, double z, double ux, double uz, double bord,
            boolean premiere) {
        Cuves.Col c0 = c.col(Mth.floor(x), Mth.floor(z));
        int u0 = c0.sol;
        // The checks on the mouth itself are counted once, for its first direction.
        if (u0 <= Cuves.ACIDE + 2 || u0 > 120) { if (premiere) REJETS[0]++; return null; }
        if (premiere) CENTRES++;
        if (c0.r > c.rayon(c0.a, c0.rb, u0 + 10) - 40) { if (premiere) REJETS[1]++; return null; }
        if (c0.voute - u0 < 16) { if (premiere) REJETS[6]++; return null; }
        // Les abords : la tranchée ouverte et sa margelle, sol sec et presque plat.
        double sOuvert = (u0 + HAUTEUR) / PENTE;
        double portee = Math.min(sOuvert, 40) + 8;
        // Only the basins and stalks that can reach the mouth area are tested column by column.
        java.util.List<Cuves.Cuve> proches = new java.util.ArrayList<>();
        for (Cuves.Cuve k : c.cuves)
            if (Math.hypot(x - k.x(), z - k.z()) < k.r() + bord + portee + 10) proches.add(k);
        java.util.List<Cuves.Tige> tiges = new java.util.ArrayList<>();
        for (Cuves.Tige g : c.tiges)
            if (Math.hypot(x - g.x(), z - g.z()) < portee + 10) tiges.add(g);
        int solMin = u0, solMax = u0;
        java.util.Set<Long> vues = new java.util.HashSet<>();
        for (double s0 = -3; s0 <= Math.min(sOuvert, 40) + 2; s0 += 0.5) {
            for (double w0 = -LARGEUR - 2.5; w0 <= LARGEUR + 2.5; w0 += 0.5) {
                int px = Mth.floor(x + ux * s0 - uz * w0), pz = Mth.floor(z + uz * s0 + ux * w0);
                if (!vues.add(((long) px << 32) ^ (pz & 0xFFFFFFFFL))) continue;
                // (s, w) du centre de la colonne, comme pour la faille une fois placée.
                double s = (px + 0.5 - x) * ux + (pz + 0.5 - z) * uz;
                double w = -(px + 0.5 - x) * uz + (pz + 0.5 - z) * ux;
                Cuves.Col q = c.col(px, pz);
                int f = pente(u0, Math.max(0, s));
                boolean abord = s <= 0 || f + HAUTEUR >= q.sol - 1;
                if (!abord) continue;
                if (q.sol <= Cuves.ACIDE + 1) { REJETS[7]++; return null; }
                // La bouche même : la tranchée ouverte et sa margelle.
                boolean bouche = s >= -1.5 && Math.abs(w) < LARGEUR + 1.5 && f < q.sol && f + HAUTEUR >= q.sol;
                if (!bouche) continue;
                solMin = Math.min(solMin, q.sol);
                solMax = Math.max(solMax, q.sol);
                if (c.bordFlaque(px, pz) < 6) { REJETS[7]++; return null; }
                if (q.r > c.rayon(q.a, q.rb, q.sol + 4) - 12) { REJETS[1]++; return null; }
                if (q.voute - q.sol < 12) { REJETS[6]++; return null; }
                for (Cuves.Cuve k : proches) {
                    double e = Math.hypot(px + 0.5 - k.x(), pz + 0.5 - k.z());
                    if (k.pr() > 0 && e - k.pr() < 9) { REJETS[3]++; return null; }
                    if (e - k.r() < bord && k.fond() - 6 < q.sol + HAUTEUR) { REJETS[8]++; return null; }
                    for (int i = 0; i < k.becs().length; i++)
                        if (Math.hypot(px + 0.5 - k.bx(i), pz + 0.5 - k.bz(i)) < 7) { REJETS[4]++; return null; }
                }
                if (Math.hypot(px + 0.5 - c.hx, pz + 0.5 - c.hz) < Cuves.RAYON_SPINE + 12) { REJETS[3]++; return null; }
                for (Cuves.Tige g : tiges)
                    if (Math.hypot(px - g.x(), pz - g.z()) < 4) { REJETS[5]++; return null; }
            }
        }
        if (solMax - solMin > 6) { REJETS[2]++; return null; }
        // Le couloir sous le sol : jamais à moins de trois blocs de l'acide, d'une flaque ou
        // d'une chute, jusqu'à ce qu'il quitte la strate 12.
        double sSortie = (u0 + 66) / PENTE;
        for (double s = 0; s <= sSortie; s += 1) {
            int haut = pente(u0, s) + HAUTEUR + 1;
            for (double w = -LARGEUR - 1; w <= LARGEUR + 1; w += 1) {
                int px = Mth.floor(x + ux * s - uz * w), pz = Mth.floor(z + uz * s + ux * w);
                Cuves.Col q = c.col(px, pz);
                if (haut < q.sol - 3) continue;
                if (q.sol <= Cuves.ACIDE + 1 || c.bordFlaque(px, pz) < 3) { REJETS[7]++; return null; }
                for (Cuves.Cuve k : c.cuvesPres(px, pz)) {
                    for (int i = 0; i < k.becs().length; i++)
                        if (Math.hypot(px + 0.5 - k.bx(i), pz + 0.5 - k.bz(i)) < 4) { REJETS[4]++; return null; }
                    if (k.pr() > 0 && Math.hypot(px + 0.5 - k.x(), pz + 0.5 - k.z()) < k.pr() + 4) {
                        REJETS[3]++;
                        return null;
                    }
                }
            }
        }
        return new double[]{u0, (solMax - solMin) * 4.0 + Math.abs(c0.r / c0.rb - 0.5) * 10};
    }

    /** Brique de la margelle autour de la bouche. */
    public static BlockState briques() {
        return Strate12.BRIQUES.get().defaultBlockState();
    }

    // --- géométrie ---

    private static int pente(int u0, double s) {
        return Math.max(SOL_FIN, u0 - (int) Math.round(PENTE * s));
    }

    private int pente(double s) {
        return pente(u0, s);
    }

    /** Position (s le long de l'axe, w en travers) du centre de la colonne. */
    private double s(int x, int z) {
        return (x + 0.5 - mx) * dx + (z + 0.5 - mz) * dz;
    }

    private double w(int x, int z) {
        return -(x + 0.5 - mx) * dz + (z + 0.5 - mz) * dx;
    }

    /** Colonne voisine de la faille : seule une telle colonne peut changer. */
    public boolean pres(int x, int z) {
        if (!ok) return false;
        double s = s(x, z);
        return s > -4 && s < sFin + 2 && Math.abs(w(x, z)) < LARGEUR + 3;
    }

    /** Colonne du couloir, de la bouche au débouché. */
    public boolean dansCouloir(int x, int z) {
        if (!ok) return false;
        double s = s(x, z);
        return s >= 0 && s <= sFin && Math.abs(w(x, z)) < LARGEUR;
    }

    /** Colonne du couloir assez basse pour mener à la strate 13. */
    public boolean dansDescente(int x, int z) {
        return dansCouloir(x, z) && sol(x, z) <= DESCENTE;
    }

    /** Sol du couloir (y unifié) dans l'axe de la colonne : pente, marches des éperons, palier final. */
    public int sol(int x, int z) {
        double s = Mth.clamp(s(x, z), 0, sFin);
        int e = indiceEperon(s);
        return e >= 0 ? hautEperons[e] : pente(s);
    }

    /** Colonne du couloir ouverte sur la salle des Cuves (sol {@code sol}). */
    public boolean ouverture(int x, int z, int sol) {
        if (!dansCouloir(x, z)) return false;
        int f = sol(x, z);
        return f < sol && f + HAUTEUR >= sol;
    }

    /** Colonne de la margelle : au bord de la tranchée ouverte, hors du couloir. */
    public boolean margelle(Cuves c, int x, int z, int sol) {
        if (!ok || dansCouloir(x, z)) return false;
        double s = s(x, z), w = Math.abs(w(x, z));
        if (s < -1.5 || s > sFin || w >= LARGEUR + 1.5) return false;
        int f = pente(Math.max(0, s));
        return f < sol && f + HAUTEUR >= sol;
    }

    // --- les éperons : marches de fer dans le bouchon de nuage ---

    public int eperons() {
        return hautEperons.length;
    }

    /** Hauteur (y unifié) du dessus de l'éperon {@code i}, du plus haut au plus bas. */
    public int hautEperon(int i) {
        return hautEperons[i];
    }

    public double sEperon0() {
        return sEperon0;
    }

    private int indiceEperon(double s) {
        // Each spur is a 2-block tread centred on sEperon0 + 2i.
        int i = (int) Math.floor((s - sEperon0 + 1) / 2.0);
        return i >= 0 && i < hautEperons.length ? i : -1;
    }

    /** Indice de l'éperon sous la colonne, ou −1. */
    public int eperon(int x, int z) {
        return dansCouloir(x, z) ? indiceEperon(s(x, z)) : -1;
    }

    /** Centre de la bande miroir traversée par la faille (le sol y passe y −42). */
    public double[] centreRaccord() {
        double s = Mth.clamp((u0 + 42) / PENTE, 0, sFin);
        return new double[]{mx + dx * s, mz + dz * s};
    }

    /**
     * Creuse la colonne {@code t}, dont la case 0 est au y {@code minY} de sa strate ;
     * {@code n} est le décalage vers le y unifié (0 en S12, 356 en S13), rien n'est creusé
     * sous {@code yBas} (y unifié), et {@code sol} est le sol de la salle des Cuves (sous la
     * colonne en S13) : au-dessus de lui, la tranchée ne touche plus rien.
     */
    public void creuser(BlockState[] t, int minY, int x, int z, int n, int yBas, int sol) {
        if (!dansCouloir(x, z)) return;
        int f = sol(x, z);
        int e = eperon(x, z);
        int haut = f + HAUTEUR;
        // The open trench stops at the room floor, so nothing standing on it is cut.
        if (sol >= f) haut = Math.min(haut, sol);
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState nuage = FentetiaHole.NUAGE.get().defaultBlockState();
        for (int u = Math.max(f, yBas); u <= haut; u++) {
            int i = u - minY + n;
            if (i < 0 || i >= t.length) continue;
            if (u == f) {
                // Le dessus d'un éperon est en fer ; ailleurs le sol reste tel quel.
                if (e >= 0) t[i] = Strate13.FER.get().defaultBlockState();
                else if (t[i].isAir() || t[i].is(Blocks.BEDROCK)) t[i] = Strate12.BRIQUES.get().defaultBlockState();
                continue;
            }
            t[i] = u <= NUAGE_HAUT && u >= NUAGE_BAS ? nuage : air;
        }
    }
}
