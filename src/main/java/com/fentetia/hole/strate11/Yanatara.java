package com.fentetia.hole.strate11;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.strate10.Ossuaire;
import com.fentetia.hole.strate12.Cuves;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * Yanatara, le monde d'ambre de la strate 11 : une caverne fermée de 600 blocs
 * de rayon sous une voûte d'ambre sombre. La gorge descend de la fosse de
 * l'Ossuaire par un chemin de pics d'ambre jusqu'au palier (y 204), au sommet
 * de terrasses ; plus loin, le lac de résine et ses rivières, la forêt
 * pétrifiée, la géode, les piliers d'ambre où dorment les bêtes figées et les
 * prisonniers, et la bouche qui descend aux Cuves de la strate 12.
 */
public final class Yanatara {

    public static final int MIN_Y = -64;
    /** Le haut du monde propre ; au-dessus, la bande (strate 10). */
    public static final int BANDE = 292;
    /** Le palier d'arrivée sous la gorge. */
    public static final int PALIER = 204;
    public static final double RAYON_PALIER = 16;
    /** Rayon de la gorge, entre la voûte et la bande. */
    public static final double RAYON_GORGE = 9;
    /** Rayon moyen de la caverne autour de son origine. */
    public static final double RAYON_CAVE = 600;
    /** Surface du lac de résine. */
    public static final int NIVEAU_LAC = 16;
    /** Rayon de la bouche vers les Cuves : celui du puits de l'entonnoir sous la bande. */
    public static final double RAYON_BOUCHE = Cuves.RAYON_PUITS;
    /** Sous ce y, la bouche est bouchée de nuage (comme les autres puits). */
    static final int NUAGE_BOUCHE = -36;
    /** Côté des seaux de l'index spatial. */
    static final int SEAU = 32;

    public final long graine;
    /** La gorge : l'axe de la fosse de l'Ossuaire. */
    public final double cx, cz;
    /** L'origine de la caverne. */
    public final double ox, oz;
    /** Le centre du lac. */
    public final double lx, lz;
    /** La bouche vers la strate 12, et le sol autour d'elle. */
    public final double bx, bz;
    public final int bsol;

    /** Arbres pétrifiés : {x, y du pied, z, hauteur}. */
    public final List<double[]> arbres = new ArrayList<>();
    /** Bêtes figées dans les piliers : {x, y, z, genre} ; genre 2 = l'aventurier. */
    public final List<double[]> betes = new ArrayList<>();
    /** Chutes de résine, là où une rivière descend d'un cran : {x, y, z}. */
    public final List<int[]> chutes = new ArrayList<>();
    /** Piliers d'ambre du sol à la voûte : {x, rayon, z}. */
    public final List<int[]> piliersInfo = new ArrayList<>();
    /** Les rivières, de la source au lac : points {x, niveau, z}. */
    public final List<List<int[]>> rivieres = new ArrayList<>();

    private final List<double[]> pics = new ArrayList<>();
    private final Map<Long, int[]> picsParColonne = new HashMap<>();
    private final Map<Long, Integer> niveauxRiviere = new HashMap<>();
    private final Map<Long, List<int[]>> seauxPiliers = new HashMap<>();
    private final Map<Long, List<double[]>> seauxArbres = new HashMap<>();
    /** Prisonniers : {x, y, z, espèce (FauneS11.AMBRES), lacet}. */
    private final List<int[]> prisonniers = new ArrayList<>();
    /** La géode : {x, y, z, rayon}. */
    private final double[] geode;

    private final SimplexNoise mur, sol1, sol2, sol3, voute1, voute2, veine, lac;
    private volatile Cuves cuves;

    public Yanatara(long graine, double axeX, double axeZ) {
        this.graine = graine;
        long g = graine ^ 0x59414e41L;
        mur = bruit(g + 1);
        sol1 = bruit(g + 2);
        sol2 = bruit(g + 3);
        sol3 = bruit(g + 4);
        voute1 = bruit(g + 5);
        voute2 = bruit(g + 6);
        veine = bruit(g + 7);
        lac = bruit(g + 8);
        Random r = new Random(g);
        cx = axeX;
        cz = axeZ;
        // The cave origin lies 150 blocks from the gorge; the lake sits beyond the origin, on the
        // far side from the gorge, so it is never under the hole.
        double a0 = r.nextDouble() * Math.PI * 2;
        ox = cx + Math.cos(a0) * 150;
        oz = cz + Math.sin(a0) * 150;
        double a1 = a0 + (r.nextDouble() - 0.5) * 0.8;
        lx = ox + Math.cos(a1) * 200;
        lz = oz + Math.sin(a1) * 200;

        // La bouche : loin de la gorge et du lac, bien dans la caverne.
        double px = ox + Math.cos(a0 + Math.PI / 2) * 320, pz = oz + Math.sin(a0 + Math.PI / 2) * 320;
        for (int i = 0; i < 200; i++) {
            double a = r.nextDouble() * Math.PI * 2, d = 260 + r.nextDouble() * 120;
            double qx = ox + Math.cos(a) * d, qz = oz + Math.sin(a) * d;
            if (Math.hypot(qx - cx, qz - cz) > 240 && Math.hypot(qx - lx, qz - lz) > 230
                    && d < 0.72 * rayonCave(a)) {
                px = qx;
                pz = qz;
                break;
            }
        }
        bx = Mth.floor(px) + 0.5;
        bz = Mth.floor(pz) + 0.5;
        bsol = solBase(Mth.floor(bx), Mth.floor(bz));

        placerPics(r);
        placerRivieres(r);
        placerPiliers(r);
        placerArbres(r);
        geode = placerGeode(r);
    }

    private static SimplexNoise bruit(long g) {
        return new SimplexNoise(new LegacyRandomSource(g));
    }

    private static long cle(int x, int z) {
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    private static long seau(double x, double z) {
        return cle(Math.floorDiv(Mth.floor(x), SEAU), Math.floorDiv(Mth.floor(z), SEAU));
    }

    // --- le relief ---

    /** Rayon de la caverne dans une direction vue de l'origine. */
    private double rayonCave(double a) {
        double c = Math.cos(a), s = Math.sin(a);
        return RAYON_CAVE + 40 * mur.getValue(c * 1.4, s * 1.4) + 12 * mur.getValue(c * 5 + 9, s * 5);
    }

    /** Rayon de la caverne dans la direction de la colonne (x, z). */
    public double rayonCave(int x, int z) {
        return rayonCave(Math.atan2(z + 0.5 - oz, x + 0.5 - ox));
    }

    /** Rayon du lac dans une direction. */
    private double rayonLac(double a) {
        return 85 + 10 * lac.getValue(Math.cos(a) * 1.5, Math.sin(a) * 1.5);
    }

    /** Le sol sans la bouche ni les rivières : plaine ondulée, cuvette du lac, terrasses de la gorge. */
    private int solBase(int x, int z) {
        double s = 50 + 20 * sol1.getValue(x / 160.0, z / 160.0) + 8 * sol2.getValue(x / 40.0, z / 40.0)
                + 2.5 * sol3.getValue(x / 11.0, z / 11.0);
        // Le lac : une cuvette dont le fond est à 3 au centre ; la berge remonte sur 80 blocs.
        double dl = Math.hypot(x + 0.5 - lx, z + 0.5 - lz);
        double rl = rayonLac(Math.atan2(z + 0.5 - lz, x + 0.5 - lx));
        if (dl < rl) {
            double k = dl / rl;
            s = NIVEAU_LAC - 1 - 12 * Math.sqrt(Math.max(0, 1 - k * k));
        } else if (dl < rl + 80) {
            double t = lisse((dl - rl) / 80);
            s = NIVEAU_LAC + 1 + (Math.max(s, NIVEAU_LAC + 1) - NIVEAU_LAC - 1) * t;
        }
        // Les terrasses : des gradins de 6 qui montent jusqu'au palier sous la gorge.
        double dg = Math.hypot(x + 0.5 - cx, z + 0.5 - cz);
        if (dg < RAYON_PALIER) {
            s = PALIER;
        } else {
            double h = PALIER - 6 * Math.ceil((dg - RAYON_PALIER) * 0.9 / 6);
            s = Math.max(s, h);
        }
        // Au bord de la caverne, le sol remonte vers la voûte.
        double k = Math.hypot(x + 0.5 - ox, z + 0.5 - oz) / rayonCave(x, z);
        if (k > 0.9) s += 90 * Math.pow((k - 0.9) / 0.1, 2);
        return Mth.floor(s);
    }

    static double lisse(double t) {
        t = Mth.clamp(t, 0, 1);
        return t * t * (3 - 2 * t);
    }

    /** Tout ce qui définit une colonne. */
    public static final class Col {
        /** Distance à l'origine de la caverne. */
        public final double r;
        /** sol : le dessus du sol plein ; voute : le premier bloc plein au-dessus du vide. */
        public final int sol, voute;
        /** Niveau de la rivière dans la colonne, ou {@link Integer#MIN_VALUE}. */
        public final int riv;
        public final boolean lac, plein;

        Col(double r, int sol, int voute, int riv, boolean lac, boolean plein) {
            this.r = r;
            this.sol = sol;
            this.voute = voute;
            this.riv = riv;
            this.lac = lac;
            this.plein = plein;
        }
    }

    public Col col(int x, int z) {
        double r = Math.hypot(x + 0.5 - ox, z + 0.5 - oz);
        double rc = rayonCave(x, z);
        int sol = solBase(x, z);
        if (Math.hypot(x + 0.5 - bx, z + 0.5 - bz) < RAYON_BOUCHE + 8) sol = bsol;
        int riv = riviere(x, z);
        if (riv != Integer.MIN_VALUE) sol = riv - 1;
        double dl = Math.hypot(x + 0.5 - lx, z + 0.5 - lz);
        boolean estLac = dl < rayonLac(Math.atan2(z + 0.5 - lz, x + 0.5 - lx));
        double v = 240 + 12 * voute1.getValue(x / 120.0, z / 120.0) + 4 * voute2.getValue(x / 30.0, z / 30.0);
        double k = r / rc;
        // Past 0.95 of the radius the vault comes down to meet the rising floor.
        if (k > 0.95) v -= 160 * Math.pow((k - 0.95) / 0.05, 2);
        int voute = Mth.floor(v);
        boolean plein = r >= rc || voute <= sol + 1;
        return new Col(r, sol, voute, riv, estLac, plein);
    }

    // --- la gorge et ses pics ---

    /**
     * Le chemin de pics : du bouchon de la fosse (S10 y −32) au palier, chaque pic 2 ou 3
     * blocs sous le précédent et à moins de 4,5 blocs de lui, tournant autour de l'axe
     * tantôt dans un sens, tantôt dans l'autre.
     */
    private void placerPics(Random r) {
        double a = r.nextDouble() * Math.PI * 2;
        double rho = 3.5;
        double sens = r.nextBoolean() ? 1 : -1;
        int h = 324;
        double x = cx + Math.cos(a) * rho, z = cz + Math.sin(a) * rho;
        ajouterPic(x, z, h);
        while (h > 208) {
            h -= 2 + r.nextInt(2);
            if (h < 206) h = 206;
            if (r.nextInt(4) == 0) sens = -sens;
            // Dans la bande, le chemin reste dans la fosse de l'Ossuaire (rayon 6,5).
            double rMin = h >= BANDE ? 2.5 : 3.0, rMax = h >= BANDE ? 5.0 : 8.0;
            double nx = x, nz = z;
            for (int essai = 0; essai < 20; essai++) {
                double na = a + sens * (0.35 + r.nextDouble() * 0.9);
                double nr = Mth.clamp(rho + (r.nextDouble() - 0.5) * 2.5, rMin, rMax);
                double qx = cx + Math.cos(na) * nr, qz = cz + Math.sin(na) * nr;
                double d = Math.hypot(qx - x, qz - z);
                if (d >= 1.6 && d <= 4.4) {
                    a = na;
                    rho = nr;
                    nx = qx;
                    nz = qz;
                    break;
                }
            }
            if (nx == x && nz == z) {
                // Aucun tirage ne convient : un pas court le long du cercle.
                a += sens * 2.0 / Math.max(rho, 2.5);
                nx = cx + Math.cos(a) * rho;
                nz = cz + Math.sin(a) * rho;
            }
            x = nx;
            z = nz;
            ajouterPic(x, z, h);
        }
    }

    private void ajouterPic(double x, double z, int h) {
        pics.add(new double[]{x, z, h});
        long k = cle(Mth.floor(x), Mth.floor(z));
        int[] hs = picsParColonne.get(k);
        int[] n = hs == null ? new int[]{h} : java.util.Arrays.copyOf(hs, hs.length + 1);
        n[n.length - 1] = h;
        picsParColonne.put(k, n);
    }

    /** Les pics du chemin, du haut vers le bas : {x, z, y du dessus}. */
    public List<double[]> pics() {
        return pics;
    }

    /** Vrai si (x, y, z), en y de la strate 11, est l'ambre d'un pic (son dessus et le bloc dessous). */
    public boolean pic(int x, int y, int z) {
        int[] hs = picsParColonne.get(cle(x, z));
        if (hs == null) return false;
        for (int h : hs) if (y == h || y == h - 1) return true;
        return false;
    }

    // --- le lac et les rivières ---

    private void placerRivieres(Random r) {
        for (int essai = 0; essai < 300 && rivieres.size() < 14; essai++) {
            double a = r.nextDouble() * Math.PI * 2, d = 170 + r.nextDouble() * 160;
            double sx = lx + Math.cos(a) * d, sz = lz + Math.sin(a) * d;
            double ro = Math.hypot(sx - ox, sz - oz);
            if (ro > 0.8 * rayonCave(Math.atan2(sz - oz, sx - ox))) continue;
            if (Math.hypot(sx - cx, sz - cz) < 210) continue;
            if (distanceSegment(bx, bz, sx, sz, lx, lz) < 45) continue;
            int niveau = solBase(Mth.floor(sx), Mth.floor(sz));
            if (niveau < NIVEAU_LAC + 22) continue;
            List<int[]> pts = new ArrayList<>();
            double x = sx, z = sz;
            double phase = r.nextDouble() * 100;
            int prec = Integer.MIN_VALUE, px = Integer.MIN_VALUE;
            List<int[]> drops = new ArrayList<>();
            for (int pas = 0; pas < 800; pas++) {
                double dl = Math.hypot(x - lx, z - lz);
                if (dl < rayonLac(Math.atan2(z - lz, x - lx)) - 2) break;
                int ix = Mth.floor(x), iz = Mth.floor(z);
                if (ix != px || iz != prec) {
                    niveau = Math.min(niveau, Math.max(NIVEAU_LAC, solBase(ix, iz)));
                    if (!pts.isEmpty() && pts.get(pts.size() - 1)[1] > niveau)
                        drops.add(new int[]{ix, niveau, iz});
                    pts.add(new int[]{ix, niveau, iz});
                    px = ix;
                    prec = iz;
                }
                // Vers le lac, en méandres.
                double b = Math.atan2(lz - z, lx - x) + 0.6 * sol3.getValue(pas / 40.0 + phase, 7);
                x += Math.cos(b);
                z += Math.sin(b);
            }
            if (pts.size() < 10 || pts.get(0)[1] - pts.get(pts.size() - 1)[1] < 15) continue;
            rivieres.add(pts);
            chutes.addAll(drops);
            for (int[] p : pts) {
                // A channel about three blocks wide; where two rivers meet, the lower level wins.
                for (int ddx = -1; ddx <= 1; ddx++) for (int ddz = -1; ddz <= 1; ddz++) {
                    if (ddx != 0 && ddz != 0) continue;
                    niveauxRiviere.merge(cle(p[0] + ddx, p[2] + ddz), p[1], Math::min);
                }
            }
        }
    }

    private static double distanceSegment(double px, double pz, double ax, double az, double bx, double bz) {
        double vx = bx - ax, vz = bz - az;
        double t = Mth.clamp(((px - ax) * vx + (pz - az) * vz) / (vx * vx + vz * vz), 0, 1);
        return Math.hypot(px - ax - vx * t, pz - az - vz * t);
    }

    /** Niveau de la résine d'une rivière dans la colonne, ou {@link Integer#MIN_VALUE}. */
    public int riviere(int x, int z) {
        Integer n = niveauxRiviere.get(cle(x, z));
        return n == null ? Integer.MIN_VALUE : n;
    }

    // --- piliers, bêtes figées et prisonniers ---

    private boolean libre(double x, double z, double marge) {
        if (Math.hypot(x - cx, z - cz) < RAYON_PALIER + 14 + marge) return false;
        if (Math.hypot(x - bx, z - bz) < RAYON_BOUCHE + 14 + marge) return false;
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++)
            if (riviere(Mth.floor(x + dx * (marge + 1) / 2), Mth.floor(z + dz * (marge + 1) / 2)) != Integer.MIN_VALUE)
                return false;
        return true;
    }

    private void placerPiliers(Random r) {
        for (int essai = 0; essai < 4000 && piliersInfo.size() < 230; essai++) {
            double a = r.nextDouble() * Math.PI * 2;
            double d = Math.sqrt(r.nextDouble()) * 0.85 * rayonCave(a);
            int x = Mth.floor(ox + Math.cos(a) * d), z = Mth.floor(oz + Math.sin(a) * d);
            int rayon = 2 + r.nextInt(3);
            Col c = col(x, z);
            if (c.plein || c.lac || c.voute - c.sol < 22 || !libre(x, z, rayon + 2)) continue;
            boolean serre = false;
            // Every bucket within the largest gap (pillar radius at most 4, plus rayon + 12).
            for (int sx = Math.floorDiv(x - rayon - 16, SEAU); sx <= Math.floorDiv(x + rayon + 16, SEAU); sx++)
                for (int sz = Math.floorDiv(z - rayon - 16, SEAU); sz <= Math.floorDiv(z + rayon + 16, SEAU); sz++)
                    for (int[] p : seauxPiliers.getOrDefault(cle(sx, sz), List.of()))
                        serre |= Math.hypot(p[0] - x, p[2] - z) < p[1] + rayon + 12;
            if (serre) continue;
            int[] p = {x, rayon, z};
            piliersInfo.add(p);
            // Indexed in every bucket that the pillar touches.
            for (int sx = Math.floorDiv(x - rayon - 1, SEAU); sx <= Math.floorDiv(x + rayon + 1, SEAU); sx++)
                for (int sz = Math.floorDiv(z - rayon - 1, SEAU); sz <= Math.floorDiv(z + rayon + 1, SEAU); sz++)
                    seauxPiliers.computeIfAbsent(cle(sx, sz), k -> new ArrayList<>()).add(p);
        }
        // Dans les plus gros piliers : quinze prisonniers des cinq espèces, puis les bêtes figées.
        int espece = 0;
        for (int[] p : piliersInfo) {
            if (p[1] < 3) continue;
            Col c = col(p[0], p[2]);
            if (prisonniers.size() < 15) {
                prisonniers.add(new int[]{p[0], c.sol + 4, p[2], espece % 5, r.nextInt(360) - 180});
                espece++;
            } else if (betes.size() < 14) {
                // The first beast is the adventurer, caught standing.
                int genre = betes.isEmpty() ? 2 : r.nextInt(2);
                betes.add(new double[]{p[0], c.sol + 7, p[2], genre});
            }
        }
    }

    private List<int[]> piliersPres(int x, int z) {
        List<int[]> l = seauxPiliers.get(cle(Math.floorDiv(x, SEAU), Math.floorDiv(z, SEAU)));
        return l == null ? List.of() : l;
    }

    /** Les prisonniers dont la colonne est dans le chunk (cx, cz). */
    public Iterable<int[]> prisonniers(int cx, int cz) {
        List<int[]> l = new ArrayList<>();
        for (int[] p : prisonniers) if (p[0] >> 4 == cx && p[2] >> 4 == cz) l.add(p);
        return l;
    }

    public List<int[]> tousPrisonniers() {
        return prisonniers;
    }

    // --- la forêt pétrifiée ---

    private void placerArbres(Random r) {
        for (int essai = 0; essai < 6000 && arbres.size() < 700; essai++) {
            double a = r.nextDouble() * Math.PI * 2;
            double d = Math.sqrt(r.nextDouble()) * 0.88 * rayonCave(a);
            int x = Mth.floor(ox + Math.cos(a) * d), z = Mth.floor(oz + Math.sin(a) * d);
            Col c = col(x, z);
            if (c.plein || c.lac || c.riv != Integer.MIN_VALUE || c.voute - c.sol < 18) continue;
            if (Math.hypot(x + 0.5 - cx, z + 0.5 - cz) < RAYON_PALIER + 2) continue;
            if (Math.hypot(x + 0.5 - bx, z + 0.5 - bz) < RAYON_BOUCHE + 10) continue;
            // Ni au bord d'une rivière : les terrasses et la plaine seulement.
            boolean berge = false;
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++)
                berge |= riviere(x + dx, z + dz) != Integer.MIN_VALUE;
            if (berge) continue;
            boolean pris = false;
            for (int[] p : piliersPres(x, z)) pris |= Math.hypot(p[0] - x, p[2] - z) < p[1] + 4;
            if (pris) continue;
            double[] t = {x, c.sol + 1, z, 5 + r.nextInt(5)};
            arbres.add(t);
            seauxArbres.computeIfAbsent(seau(x, z), k -> new ArrayList<>()).add(t);
        }
    }

    // --- la géode ---

    private double[] placerGeode(Random r) {
        for (int essai = 0; essai < 400; essai++) {
            double a = r.nextDouble() * Math.PI * 2, d = 120 + r.nextDouble() * 300;
            int x = Mth.floor(ox + Math.cos(a) * d), z = Mth.floor(oz + Math.sin(a) * d);
            Col c = col(x, z);
            if (c.plein || c.lac || c.voute - c.sol < 30 || !libre(x, z, 12)) continue;
            if (Math.hypot(x - lx, z - lz) < 130) continue;
            boolean pris = false;
            for (int[] p : piliersInfo) pris |= Math.hypot(p[0] - x, p[2] - z) < p[1] + 14;
            if (pris) continue;
            // Half buried in the floor.
            return new double[]{x + 0.5, c.sol + 2.5, z + 0.5, 9};
        }
        return new double[]{ox, -1000, oz, 0};
    }

    private BlockState geode(int x, int y, int z) {
        double d = Math.sqrt(Math.pow(x + 0.5 - geode[0], 2) + Math.pow((y + 0.5 - geode[1]) * 1.15, 2)
                + Math.pow(z + 0.5 - geode[2], 2));
        double rg = geode[3];
        if (d >= rg) return null;
        if (d >= rg - 1.2) return b(Strate11.COQUE);
        if (d >= rg - 2.2) return b(Strate11.ANNEAU);
        if (d < 1.8) return b(Strate11.COEUR);
        // Des aiguilles d'ambre sur le fond de la géode.
        double dd = Math.sqrt(Math.pow(x + 0.5 - geode[0], 2) + Math.pow((y - 0.5 - geode[1]) * 1.15, 2)
                + Math.pow(z + 0.5 - geode[2], 2));
        if (dd >= rg - 2.2 && y < geode[1] && Ossuaire.hache(x, y, z) % 3 == 0) return b(Strate11.AIGUILLE);
        return Blocks.AIR.defaultBlockState();
    }

    // --- la bouche vers la strate 12 ---

    /** Les Cuves de la strate 12, sous la bouche ; construites une fois, à la demande. */
    public Cuves cuves() {
        Cuves c = cuves;
        if (c == null) {
            synchronized (this) {
                c = cuves;
                if (c == null) {
                    // The funnel's first half-sphere sits on the S11 floor at the mouth (S12 y
                    // bsol + 356), so its steps lead down the mouth into S12.
                    cuves = c = new Cuves(graine, bx, bz, bsol + 356);
                }
            }
        }
        return c;
    }

    /** Colonne dans la bouche : en dessous de y −56, on passe en strate 12. */
    public boolean dansBouche(int x, int z) {
        return Math.hypot(x + 0.5 - bx, z + 0.5 - bz) < RAYON_BOUCHE;
    }

    // --- les blocs ---

    /** Le minerai de succinite : les druses d'une cellule sur deux de {@link EquipementS11#minerai}. */
    public static boolean succinite(int x, int y, int z) {
        int n = EquipementS11.CELLULE;
        return EquipementS11.minerai(x, y, z) && (EquipementS11
                .hache(Math.floorDiv(x, n) - 57, Math.floorDiv(y, n) + 11, Math.floorDiv(z, n) + 73) & 1) == 0;
    }

    private static BlockState b(net.neoforged.neoforge.registries.DeferredBlock<?> d) {
        return d.get().defaultBlockState();
    }

    /** La roche sombre, ses veines lumineuses près des surfaces et la succinite. */
    BlockState roche(int x, int y, int z, boolean surface) {
        if (succinite(x, y, z)) return b(EquipementS11.MINERAI);
        if (surface && Math.abs(veine.getValue(x / 14.0, y / 10.0, z / 14.0)) < 0.07) return b(Strate11.VEINE);
        int h = Ossuaire.hache(x, y, z);
        return h % 29 == 0 ? b(Strate11.POLI) : b(Strate11.SOMBRE);
    }

    /** Les piliers et les pics d'une zone, préparés une fois pour toutes ses colonnes. */
    public final class Lot {
        final List<int[]> piliers = new ArrayList<>();
        final boolean geode;
        final boolean bouche;

        Lot(int x0, int z0, int x1, int z1) {
            for (int sx = Math.floorDiv(x0, SEAU); sx <= Math.floorDiv(x1, SEAU); sx++)
                for (int sz = Math.floorDiv(z0, SEAU); sz <= Math.floorDiv(z1, SEAU); sz++) {
                    List<int[]> l = seauxPiliers.get(cle(sx, sz));
                    if (l != null) for (int[] p : l) if (!piliers.contains(p)) piliers.add(p);
                }
            double m = Yanatara.this.geode[3] + 1;
            geode = Yanatara.this.geode[0] + m > x0 && Yanatara.this.geode[0] - m < x1 + 1
                    && Yanatara.this.geode[2] + m > z0 && Yanatara.this.geode[2] - m < z1 + 1;
            double mb = RAYON_BOUCHE + 4;
            bouche = bx + mb > x0 && bx - mb < x1 + 1 && bz + mb > z0 && bz - mb < z1 + 1;
        }
    }

    public Lot lot(int x0, int z0, int x1, int z1) {
        return new Lot(x0, z0, x1, z1);
    }

    /** Le bloc en (x, y, z), y de la strate 11 sous la bande, depuis un lot et la colonne. */
    public BlockState bloc(Lot l, Col c, int x, int y, int z) {
        if (c == null) c = col(x, z);
        if (y < MIN_Y) return Blocks.AIR.defaultBlockState();
        // La bouche : les demi-cuves de l'entonnoir des Cuves, le puits ouvert, son bouchon.
        if (l.bouche && y <= bsol + 4) {
            double db = Math.hypot(x + 0.5 - bx, z + 0.5 - bz);
            if (db < RAYON_BOUCHE + 3) {
                BlockState d = cuves().demiHaute(x, y + 356, z);
                if (d != null && !(d.isAir() && y <= NUAGE_BOUCHE)) return d;
                if (db < RAYON_BOUCHE && y <= bsol)
                    return y <= NUAGE_BOUCHE ? FentetiaHole.NUAGE.get().defaultBlockState()
                            : Blocks.AIR.defaultBlockState();
            }
        }
        if (y == MIN_Y || (y == MIN_Y + 1 && (Ossuaire.hache(x, y, z) & 1) == 0))
            return Blocks.BEDROCK.defaultBlockState();
        if (pic(x, y, z)) return b(Strate11.AMBRE);
        // La gorge, de la voûte jusqu'à la bande.
        if (y > c.sol && y < BANDE && Math.hypot(x + 0.5 - cx, z + 0.5 - cz) < RAYON_GORGE)
            return Blocks.AIR.defaultBlockState();
        if (c.plein) return roche(x, y, z, false);
        if (l.geode) {
            BlockState g = geode(x, y, z);
            if (g != null) return g;
        }
        if (y < c.sol) return roche(x, y, z, y >= c.sol - 2);
        if (y == c.sol) {
            if (c.riv == Integer.MIN_VALUE && !c.lac && Math.hypot(x + 0.5 - lx, z + 0.5 - lz)
                    < rayonLac(Math.atan2(z + 0.5 - lz, x + 0.5 - lx)) + 6)
                return b(Strate11.RESINE_COLLANTE); // la berge collante
            return roche(x, y, z, true);
        }
        if (y >= c.voute) return roche(x, y, z, y <= c.voute + 2);
        if (c.lac && y <= NIVEAU_LAC) return Resine.BLOC.get().defaultBlockState();
        if (y == c.riv) return Resine.BLOC.get().defaultBlockState();
        for (int[] p : l.piliers) {
            // Le pilier s'évase au pied et sous la voûte.
            double e = 1.5 * Math.exp(-(y - c.sol) / 3.0) + 1.5 * Math.exp(-(c.voute - y) / 3.0);
            if (Math.hypot(x - p[0], z - p[2]) < p[1] + 0.5 + e) return b(Strate11.AMBRE);
        }
        // Des aiguilles d'ambre sur le sol sec.
        if (y == c.sol + 1 && c.riv == Integer.MIN_VALUE && !c.lac && Ossuaire.hache(x, 11, z) % 89 == 0)
            return b(Strate11.AIGUILLE);
        return Blocks.AIR.defaultBlockState();
    }

    /** Un bloc posé après la passe de terre : n'écrase que l'air, sauf s'il est forcé. */
    public record Tampon(int x, int y, int z, BlockState etat, boolean force) {}

    /** Les tampons du chunk (cx, cz) : arbres pétrifiés, prisons d'ambre et bêtes figées. */
    public Iterable<Tampon> tampons(int cx, int cz) {
        List<Tampon> l = new ArrayList<>();
        int x0 = cx << 4, z0 = cz << 4;
        for (int sx = Math.floorDiv(x0 - 4, SEAU); sx <= Math.floorDiv(x0 + 19, SEAU); sx++)
            for (int sz = Math.floorDiv(z0 - 4, SEAU); sz <= Math.floorDiv(z0 + 19, SEAU); sz++) {
                List<double[]> a = seauxArbres.get(cle(sx, sz));
                if (a != null) for (double[] t : a) arbre(l, t, x0, z0);
            }
        BlockState prison = b(Strate11.PRISON);
        for (int[] p : prisonniers)
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) for (int dy = -1; dy <= 2; dy++)
                poser(l, x0, z0, p[0] + dx, p[1] + dy, p[2] + dz, prison, true);
        BlockState ombre = b(Strate11.SILHOUETTE);
        for (double[] q : betes) {
            int x = (int) q[0], y = (int) q[1], z = (int) q[2];
            poser(l, x0, z0, x, y, z, ombre, true);
            poser(l, x0, z0, x, y + 1, z, ombre, true);
            // Une bête figée s'allonge ; l'aventurier est debout, bras écartés.
            if (q[3] == 2) {
                poser(l, x0, z0, x + 1, y + 1, z, ombre, true);
                poser(l, x0, z0, x - 1, y + 1, z, ombre, true);
                poser(l, x0, z0, x, y + 2, z, ombre, true);
            } else {
                poser(l, x0, z0, x + 1, y, z, ombre, true);
                if (q[3] == 1) poser(l, x0, z0, x - 1, y, z, ombre, true);
            }
        }
        return l;
    }

    private static void poser(List<Tampon> l, int x0, int z0, int x, int y, int z, BlockState b, boolean force) {
        if (x >= x0 && x < x0 + 16 && z >= z0 && z < z0 + 16) l.add(new Tampon(x, y, z, b, force));
    }

    /** Un arbre pétrifié : tronc droit, quelques branches, houppier de feuillage de pierre. */
    private void arbre(List<Tampon> l, double[] t, int x0, int z0) {
        int x = (int) t[0], y = (int) t[1], z = (int) t[2], h = (int) t[3];
        BlockState tronc = b(Strate11.TRONC).setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
        for (int k = 0; k < h; k++) poser(l, x0, z0, x, y + k, z, tronc, false);
        int hh = Ossuaire.hache(x, y, z);
        int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (int i = 0; i < 4; i++) {
            if (((hh >> i) & 1) == 0) continue;
            int[] d = dirs[i];
            BlockState bois = b(Strate11.BOIS).setValue(RotatedPillarBlock.AXIS,
                    d[0] != 0 ? Direction.Axis.X : Direction.Axis.Z);
            poser(l, x0, z0, x + d[0], y + h - 2, z + d[1], bois, false);
        }
        BlockState feuille = b(Strate11.FEUILLAGE);
        int rc = 2 + (hh >> 5) % 2;
        for (int dx = -rc; dx <= rc; dx++) for (int dz = -rc; dz <= rc; dz++) for (int dy = -1; dy <= rc; dy++) {
            if (dx * dx + dz * dz + dy * dy * 2 > rc * rc + 1) continue;
            if (Ossuaire.hache(x + dx, y + h + dy, z + dz) % 7 == 0) continue;
            poser(l, x0, z0, x + dx, y + h + dy, z + dz, feuille, false);
        }
    }
}
