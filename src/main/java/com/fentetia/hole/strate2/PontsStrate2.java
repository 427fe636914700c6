package com.fentetia.hole.strate2;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.strate1.TerrainStrate1;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Les ponts de pierre qui relient le bord de la fosse de la strate 1 à la
 * paroi du puits, sous une bouche de galerie.
 */
public final class PontsStrate2 {

    public static final int NOMBRE = 5;
    /** Longueur minimale de plantation côté fosse. */
    public static final double RACINE = 14.0;
    /** Longueur minimale de plantation côté puits. */
    public static final double PLANTE = 10.0;

    /**
     * Chaque entrée : départ (bord de la fosse), arrivée (paroi du puits), et
     * les deux extrémités plantées dans la matière, à au moins
     * {@link #RACINE} / {@link #PLANTE} le long de l'axe.
     */
    public final List<double[]> extremites = new ArrayList<>();
    /** Plus grand écart entre deux sphères successives d'une barre. */
    public double sautMax;

    final Tubes volume = new Tubes();
    private final TerrainStrate2 t;

    /** Distance au-delà de la longueur minimale où l'on cherche à planter une extrémité. */
    static final double ALLONGE = 48.0;

    PontsStrate2(TerrainStrate2 t) {
        this.t = t;
        // Bridges are fixed by the terrain seed. Every draw from alea, in the order a0 then barre,
        // shifts all later bridges if changed.
        Random alea = new Random(t.graine ^ 0x90475L);
        TunnelsStrate2 g = t.tunnels();
        for (int i = 0; i < g.pontsIdx.length; i++) {
            int k = g.pontsIdx[i];
            double[] q = g.bouches.get(k);
            double a = Math.atan2(q[2], q[0]);
            // The arrival sits 1.5 blocks outside the well wall, 3 blocks below the bottom of the
            // mouth.
            double r1 = t.rayonPuits(a) + 1.5;
            double[] p1 = {Math.cos(a) * r1, q[1] - g.rayonBouche[k] - 3.0, Math.sin(a) * r1};
            // Les ponts partent alternativement d'un côté et de l'autre de la bouche.
            int sens = (i & 1) == 0 ? 1 : -1;
            // The start angle is offset by 2.0 to 2.5 radians from the mouth.
            double a0 = a + sens * (2.0 + 0.5 * alea.nextDouble());
            // The start is on the pit edge where the stratum 1 ground drops to -3 or lower.
            double[] p0 = bord(t.t1, a0, -3.0);
            double[] d = unite(p0, p1);
            // pb extends back past the start, and pe forward past the arrival, so the bar runs
            // from anchor to anchor.
            double[] pb = planter(p0, d, -1.0, RACINE);
            double[] pe = planter(p1, d, 1.0, PLANTE);
            extremites.add(
                    new double[]{p0[0], p0[1], p0[2], p1[0], p1[1], p1[2],
                            pb[0], pb[1], pb[2], pe[0], pe[1], pe[2]});
            barre(pb, pe, alea);
        }
        volume.indexer();
    }

    /**
     * Première distance, à partir de {@code l}, où quatre points successifs le
     * long de {@code d} sont dans la matière ; à défaut, la distance {@code l}.
     */
    private double[] planter(double[] p, double[] d, double sens, double l) {
        // Up to 49 distances, l to l + 48, are tried. Each needs the points at e, e + 1, e + 2 and
        // e + 3 to be solid.
        for (double e = l; e <= l + ALLONGE; e += 1.0) {
            boolean ok = true;
            for (int k = 0; k <= 3 && ok; k++) {
                double f = sens * (e + k);
                ok = plein(t, p[0] + d[0] * f, p[1] + d[1] * f, p[2] + d[2] * f);
            }
            if (ok) {
                return new double[]{p[0] + d[0] * sens * e,
                        p[1] + d[1] * sens * e, p[2] + d[2] * sens * e};
            }
        }
        double f = sens * l;
        return new double[]{p[0] + d[0] * f, p[1] + d[1] * f, p[2] + d[2] * f};
    }

    static boolean plein(TerrainStrate2 t, double x, double y, double z) {
        int bx = Mth.floor(x);
        int by = Mth.floor(y);
        int bz = Mth.floor(z);
        BlockState b = t.bloc(t.colonne(bx, bz), by);
        // Tunnels only hollow out matter below 292.
        return !b.isAir() && !b.is(FentetiaHole.NUAGE.get()) && !b.canBeReplaced()
                && !(by < 292 && t.tunnels().contient(bx, by, bz));
    }

    private static double[] unite(double[] a, double[] b) {
        double dx = b[0] - a[0];
        double dy = b[1] - a[1];
        double dz = b[2] - a[2];
        double l = Math.sqrt(dx * dx + dy * dy + dz * dz);
        return new double[]{dx / l, dy / l, dz / l};
    }

    /**
     * Premier point du bord de la fosse, en venant de l'extérieur, dont le sol
     * descend sous {@code niveau}, en coordonnées de la strate 2.
     */
    private static double[] bord(TerrainStrate1 t1, double a, double niveau) {
        double rf = t1.rayonFosse(a);
        // The scan runs inward from rf + 30 down to rf - 59, one block at a time.
        for (double r = rf + 30.0; r > rf - 60.0; r -= 1.0) {
            int x = Mth.floor(Math.cos(a) * r);
            int z = Mth.floor(Math.sin(a) * r);
            int sol = t1.colonne(x, z).sol;
            if (sol <= niveau) {
                // Adding 356 converts stratum 1 heights to stratum 2, and 1.5 sinks the start into
                // the ground. For example, sol -3 gives 351.5.
                return new double[]{Math.cos(a) * r, sol + 356 - 1.5, Math.sin(a) * r};
            }
        }
        double r = rf - 20.0;
        return new double[]{Math.cos(a) * r, niveau + 356, Math.sin(a) * r};
    }

    private void barre(double[] a, double[] b, Random alea) {
        double[] d = unite(a, b);
        double len = Math.sqrt((b[0] - a[0]) * (b[0] - a[0]) + (b[1] - a[1]) * (b[1] - a[1])
                + (b[2] - a[2]) * (b[2] - a[2]));
        // Repère transverse : cote horizontal, n orienté vers le bas.
        double sh = Math.hypot(d[0], d[2]);
        double[] cote = {-d[2] / sh, 0.0, d[0] / sh};   // d x Y
        double[] n = {
                d[1] * cote[2] - d[2] * cote[1],
                d[2] * cote[0] - d[0] * cote[2],
                d[0] * cote[1] - d[1] * cote[0]
        };
        // n is flipped to point down, so the bumps around it lean below the bar.
        if (n[1] > 0) {
            n = new double[]{-n[0], -n[1], -n[2]};
        }
        // Une sphère tous les demi-blocs le long de la barre.
        int pas = (int) Math.ceil(len / 0.5);
        double ph = alea.nextDouble() * 6.283;
        double[] avant = null;
        double prochaine = 1.0;
        for (int s = 0; s <= pas; s++) {
            double u = (double) s / pas;
            double x = a[0] + (b[0] - a[0]) * u;
            double y = a[1] + (b[1] - a[1]) * u;
            double z = a[2] + (b[2] - a[2]) * u;
            // Le rayon s'amincit vers l'arrivée, avec une légère ondulation.
            double r = 4.6 - 1.2 * u + 0.35 * Math.sin(u * len / 7.0 + ph);
            volume.ajouter(x, y, z, r, 1.0);
            if (avant != null) {
                sautMax = Math.max(sautMax, Math.sqrt(
                        (x - avant[0]) * (x - avant[0]) + (y - avant[1]) * (y - avant[1])
                        + (z - avant[2]) * (z - avant[2])));
            }
            avant = new double[]{x, y, z};
            if (u * len >= prochaine) {
                // Excroissance sur le pourtour, espacée de 1,5 à 4 blocs de la précédente.
                prochaine = u * len + 1.5 + 2.5 * alea.nextDouble();
                // ang stays within ±0.7π of n. Bumps cover the underside and flanks but never the
                // 0.3π on either side of straight up.
                double ang = (alea.nextDouble() - 0.5) * Math.PI * 1.4;
                double ox = Math.sin(ang) * cote[0] + Math.cos(ang) * n[0];
                double oy = Math.sin(ang) * cote[1] + Math.cos(ang) * n[1];
                double oz = Math.sin(ang) * cote[2] + Math.cos(ang) * n[2];
                // Bumps are 35 to 60 percent of r, centred 0.85 r from the axis.
                double rb = r * (0.35 + 0.25 * alea.nextDouble());
                double e = r * 0.85;
                volume.ajouter(x + ox * e, y + oy * e, z + oz * e, rb, 1.0);
            }
        }
    }

    public boolean contient(int x, int y, int z) {
        return volume.contient(x, y, z);
    }

    /**
     * Matière du pont : des bandes de tuf, sinon surtout du bloc de
     * spéléothème, puis de la deepslate pavée et de la deepslate.
     */
    static BlockState matiere(int x, int yu, int z) {
        long h = Mth.getSeed(x, yu, z);
        // v is in 0..1023. Outside the bands, about 21 percent is dripstone (v < 220), 8 percent
        // cobbled deepslate, and the rest deepslate.
        int v = (int) ((h >>> 16) & 0x3FF);
        // 3 of the 23 values give tuff. Since bande uses yu, the layers match in both strata.
        int bande = Math.floorMod(yu * 3 + (int) ((h >>> 40) & 3), 23);
        if (bande < 3) {
            return Blocks.TUFF.defaultBlockState();
        }
        if (v < 220) {
            return Blocks.DRIPSTONE_BLOCK.defaultBlockState();
        }
        if (v < 300) {
            return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        }
        return Blocks.DEEPSLATE.defaultBlockState();
    }

    /**
     * Pose les ponts dans le chunk d'après leur masque, seulement dans l'air,
     * le nuage ou ce qui se remplace.
     *
     * Avec {@code strate1}, seule la partie à partir de 292 est posée, dans un
     * chunk de la strate 1, décalée de 356 blocs vers le bas.
     */
    public void dessiner(ChunkAccess chunk, boolean strate1) {
        int cx = chunk.getPos().x;
        int cz = chunk.getPos().z;
        if (!volume.touche(cx, cz)) {
            return;
        }
        int decal = strate1 ? 356 : 0;
        // Bounds are in stratum 2 heights, clipped to both the volume's extent and the chunk's
        // shifted height.
        int bas = Math.max(strate1 ? 292 : chunk.getMinBuildHeight(),
                (int) Math.floor(volume.minY));
        int haut = Math.min(chunk.getMaxBuildHeight() - 1 + decal, (int) Math.ceil(volume.maxY));
        if (bas > haut) {
            return;
        }
        boolean[] masque = new boolean[256 * (haut - bas + 1)];
        volume.remplir(cx, cz, bas, haut, masque);
        int x0 = cx << 4;
        int z0 = cz << 4;
        // Dans la strate 2, les ponts ne bouchent pas les galeries.
        TunnelsStrate2 galeries = strate1 ? null : t.tunnels();
        for (int yu = bas; yu <= haut; yu++) {
            int y = yu - decal;
            int base = (yu - bas) * 256;
            LevelChunkSection section = null;
            for (int i = 0; i < 256; i++) {
                if (!masque[base + i]) {
                    continue;
                }
                // The section is fetched once per level, and only when that level has a masked
                // cell.
                if (section == null) {
                    section = chunk.getSection(chunk.getSectionIndex(y));
                }
                int lx = i & 15;
                // Cells use the same lz * 16 + lx layout as the volume mask.
                int lz = i >> 4;
                BlockState ici = section.getBlockState(lx, y & 15, lz);
                if ((strate1 || !galeries.contient(x0 + lx, yu, z0 + lz))
                        && (ici.isAir() || ici.is(FentetiaHole.NUAGE.get()) || ici.canBeReplaced())) {
                    section.setBlockState(lx, y & 15, lz,
                            matiere(x0 + lx, yu, z0 + lz), false);
                }
            }
        }
    }
}
