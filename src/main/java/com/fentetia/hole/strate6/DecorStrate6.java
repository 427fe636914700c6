/*
 * Builds the decoration list for stratum 6 and stamps it into chunks. Each shape is placed by
 * draws from u, keyed by a seed derived from the terrain seed and by the loop index. The terrain's
 * fond() gives floor, ceiling and column flags that decide where a shape goes or whether it is
 * dropped. dessiner then clips every shape of t.formes to one chunk's 16×16 columns and a height
 * window, letting each shape choose a block from what is already there. dessinerPontS5 stamps the
 * top band of the descent crystals lower down, shifted by a fixed offset.
 */
package com.fentetia.hole.strate6;

import static com.fentetia.hole.strate6.TerrainStrate6.u;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/** Décor de la strate 6 : gisements de minerai brut, nuages de gouttelettes, corniches de roche,
 *  grands cristaux, grappes de petits cristaux et cristaux de la descente. */
public final class DecorStrate6 {
    private DecorStrate6() {}

    /**
     * Number of attempts per kind. Corniches, large crystals and clusters skip rejected spots, so
     * they can end with fewer shapes than these counts.
     */
    public static final int GRANDS = 2600, GRAPPES = 1400, GISEMENTS = 70, NUAGES = 14, CORNICHES = 240;

    /**
     * Returns the shapes in the fixed order deposits, clouds, ledges, large crystals, clusters,
     * descent. dessiner stamps them in this order, so a later shape's poser sees blocks left by
     * earlier ones.
     */
    static List<TerrainStrate6.Forme> formes(TerrainStrate6 t) {
        List<TerrainStrate6.Forme> l = new ArrayList<>();
        long g = t.graine ^ 0xDEC06L;
        BlockState[] minerais = {Blocks.RAW_IRON_BLOCK.defaultBlockState(),
                Blocks.RAW_COPPER_BLOCK.defaultBlockState(), Blocks.RAW_GOLD_BLOCK.defaultBlockState()};

        // 1) Gisements de minerai brut, près de la paroi ou sous le plafond.
        for (int i = 0; i < GISEMENTS; i++) {
            double a = u(g, i * 11L) * Math.PI * 2;
            // Every fifth deposit (i = 4, 9, …), so 14 of the 70, sits under the ceiling anywhere
            // within 300 blocks of the centre. The others sit 6 blocks inside the wall radius.
            boolean plafond = i % 5 == 4;
            double dd = plafond ? u(g, i * 11L + 1) * 300 : t.rayon(a) - 6;
            int x = t.centreX + Mth.floor(Math.cos(a) * dd), z = t.centreZ + Mth.floor(Math.sin(a) * dd);
            TerrainStrate6.Fond f = t.fond(x, z);
            // Wall deposits rise from sol+4 over at least 4 blocks. With sol 10 and plafond 60
            // they fall between y 14 and 56. Ceiling deposits are centred 3 above plafond.
            double y = plafond ? f.plafond + 3 : f.sol + 4 + u(g, i * 11L + 2) * Math.max(4, f.plafond - f.sol - 8);
            double r = 5 + u(g, i * 11L + 3) * 7;
            l.add(new TerrainStrate6.Boule(x, y, z, r * (0.8 + 0.5 * u(g, i * 11L + 4)), r * 0.75,
                    r * (0.8 + 0.5 * u(g, i * 11L + 5)), minerais[i % 3], false));
        }
        // 2) Nuages de gouttelettes suspendus sous le plafond, autour du trou.
        BlockState goutte = Strate6.GOUTTELETTES.get().defaultBlockState();
        for (int i = 0; i < NUAGES; i++) {
            // Cloud centres lie 14 to 64 blocks from the hole, each with 3 to 5 puffs.
            double a = u(g ^ 0x6077L, i) * Math.PI * 2, dd = 14 + u(g ^ 0x6078L, i) * 50;
            double x = t.trouX + Math.cos(a) * dd, z = t.trouZ + Math.sin(a) * dd;
            int pl = t.fond(Mth.floor(x), Mth.floor(z)).plafond;
            int n = 3 + (int) (u(g ^ 0x6079L, i) * 3);
            for (int j = 0; j < n; j++) {
                double r = 2.5 + u(g ^ 0x607aL, i * 8 + j) * 2.5;
                // Keys i*8+j stay distinct because j never reaches 8. Each puff is offset up to ±5
                // blocks and flattened to a height radius of 0.55r.
                double bx = x + (u(g ^ 0x607bL, i * 8 + j) - 0.5) * 10, bz = z + (u(g ^ 0x607cL, i * 8 + j) - 0.5) * 10;
                l.add(new TerrainStrate6.Boule(bx, pl - 1 - r * 0.4, bz, r, r * 0.55, r, goutte, true));
            }
        }

        // 3) Corniches : dalles de roche accrochées aux ancrages, contre un pilier ou la paroi.
        BlockState roche = Strate6.ROCHE.get().defaultBlockState();
        for (int i = 0; i < CORNICHES; i++) {
            long k = i * 7L;
            double[] o = ancrage(t, g ^ 0x5E11L, k);
            if (o == null) continue;
            double r = 5 + u(g ^ 0x5E12L, k) * 9;
            // Pushes the slab half its radius out from the anchor into open space. The vertical
            // radius of 1.6 to 3.2 keeps it thin.
            l.add(new TerrainStrate6.Boule(o[0] + o[3] * r * 0.5, o[1], o[2] + o[4] * r * 0.5, r,
                    1.6 + u(g ^ 0x5E13L, k) * 1.6, r * (0.6 + 0.6 * u(g ^ 0x5E14L, k)), roche, true));
        }

        // 4) Grands cristaux : depuis un ancrage, ou plantés dans le sol ou le plafond.
        for (int i = 0; i < GRANDS; i++) {
            long k = i * 13L;
            // The factor 5.999 keeps the colour index between 0 and 5.
            int c = (int) (u(g ^ 0xC20L, k) * 5.999);
            double sorte = u(g ^ 0xC21L, k), taille = u(g ^ 0xC24L, k);
            // Squaring taille makes long crystals rare: length runs from 8 to 98, and radius grows
            // with the same draw.
            double lg = 8 + taille * taille * 90, r = 0.9 + taille * 3.2 * (0.6 + 0.4 * u(g ^ 0xC25L, k));
            double ax, ay, az, h, e;
            // 45% start from an anchor, 30% hang from the ceiling (sorte < 0.75), and the rest
            // stand on the floor.
            if (sorte < 0.45) {
                // depuis un ancrage, orienté autour de sa direction vers l'espace libre.
                double[] o = ancrage(t, g ^ 0xC26L, k);
                if (o == null) continue;
                ax = o[0]; ay = o[1]; az = o[2];
                // Heading follows the anchor's free-space direction, spread by ±0.9 rad. Elevation
                // runs from -40° to 35°.
                h = Math.atan2(o[4], o[3]) + (u(g ^ 0xC28L, k) - 0.5) * 1.8;
                e = Math.toRadians(-40 + 75 * u(g ^ 0xC27L, k));
                // Pulls the base 3 blocks back into the pillar or wall, so the crystal looks
                // embedded.
                ax -= o[3] * 3; az -= o[4] * 3;
            } else {
                double a = u(g ^ 0xC22L, k) * Math.PI * 2;
                // The square root spreads points evenly over the disc's area instead of crowding
                // them near the centre.
                double dd = Math.sqrt(u(g ^ 0xC29L, k)) * (t.rayon(a) - 10);
                ax = t.centreX + Math.cos(a) * dd;
                az = t.centreZ + Math.sin(a) * dd;
                TerrainStrate6.Fond f = t.fond(Mth.floor(ax), Mth.floor(az));
                // Rejects chimney, hole-7 and wall columns, and anything within 28 blocks of hole
                // 7.
                if (f.cheminee || f.trou7 || f.paroi || Math.hypot(ax - t.trou7X, az - t.trou7Z) < 28) continue;
                boolean haut = sorte < 0.75;
                h = u(g ^ 0xC23L, k) * Math.PI * 2;
                e = Math.toRadians(10 + 40 * u(g ^ 0xC2AL, k)) * (haut ? -1 : 1);
                ay = haut ? f.plafond + 2.0 : f.sol - 2.0;
                // Floor crystals are capped so their rise stays within plafond−sol−6. With sol 0,
                // plafond 46 and e = 30°, the cap is 40/0.5 = 80. sin is floored at 0.2, and the
                // length never drops below 8.
                if (!haut) lg = Math.min(lg, Math.max(8, (f.plafond - f.sol - 6) / Math.max(0.2, Math.sin(e))));
            }
            // Unit direction from heading h and elevation e; a negative e points ceiling crystals
            // downward.
            double dx = Math.cos(h) * Math.cos(e), dz = Math.sin(h) * Math.cos(e), dy = Math.sin(e);
            l.add(new TerrainStrate6.Cristal(ax, ay, az, ax + dx * lg, ay + dy * lg, az + dz * lg, r, c, false, true));
        }

        // 5) Grappes de petits cristaux, au sol ou au plafond, aux couleurs alternées.
        for (int i = 0; i < GRAPPES; i++) {
            long k = i * 17L;
            double a = u(g ^ 0xA41L, k) * Math.PI * 2;
            double dd = Math.sqrt(u(g ^ 0xA42L, k)) * (t.rayon(a) - 8);
            double ax = t.centreX + Math.cos(a) * dd, az = t.centreZ + Math.sin(a) * dd;
            TerrainStrate6.Fond f = t.fond(Mth.floor(ax), Mth.floor(az));
            if (f.cheminee || f.trou7 || f.paroi) continue;
            boolean haut = u(g ^ 0xA43L, k) < 0.35;
            int c = (int) (u(g ^ 0xA44L, k) * 5.99);
            int n = 3 + (int) (u(g ^ 0xA45L, k) * 3);
            for (int j = 0; j < n; j++) {
                // q runs from k+1 to k+13, staying below the next cluster's k+17, so keys never
                // collide.
                long q = k + j * 3L + 1;
                double ox = ax + (u(g ^ 0xA46L, q) - 0.5) * 4, oz = az + (u(g ^ 0xA47L, q) - 0.5) * 4;
                double oy = haut ? f.plafond + 1 : f.sol;
                // th is measured from the vertical: 10° to 60° on the floor, 30° to 80° on the
                // ceiling. sy flips the vertical part downward for ceiling crystals.
                double th = Math.toRadians((haut ? 30 : 10) + 50 * u(g ^ 0xA48L, q));
                double h = u(g ^ 0xA49L, q) * Math.PI * 2;
                double lg = 3 + u(g ^ 0xA4AL, q) * 6, r = 0.6 + u(g ^ 0xA4BL, q) * 0.7;
                double sy = haut ? -1 : 1;
                // Even members take colour c; odd ones take (c+1+j)%6. For c = 5, j = 1 gives 1
                // and j = 3 gives 3.
                l.add(new TerrainStrate6.Cristal(ox, oy, oz, ox + Math.cos(h) * Math.sin(th) * lg,
                        oy + sy * Math.cos(th) * lg, oz + Math.sin(h) * Math.sin(th) * lg, r,
                        (j % 2 == 0) ? c : (c + 1 + j) % 6, false, true));
            }
        }
        // 6) les cristaux de la descente.
        l.addAll(t.descente);
        return l;
    }

    /** Un point d'ancrage contre un pilier ou la paroi : {x, y, z, dirX, dirZ}, la direction menant
     *  vers l'espace libre, ou null si l'endroit ne convient pas. */
    private static double[] ancrage(TerrainStrate6 t, long g, long k) {
        // Draws use keys k to k+3, which is why callers space k by 7 or 13.
        double a = u(g, k) * Math.PI * 2;
        boolean pilier = !t.piliers.isEmpty() && u(g, k + 1) < 0.4;
        double cx, cz, dd;
        if (pilier) {
            // The 0.9999 factor keeps the index below piliers.size(). Pillars are used 40% of the
            // time, and only when some exist.
            TerrainStrate6.Palier q = t.piliers.get((int) (u(g, k + 2) * t.piliers.size() * 0.9999));
            cx = q.x(); cz = q.z();
            dd = q.r();
        } else {
            cx = t.centreX; cz = t.centreZ;
            dd = t.rayon(a) - 2;
        }
        double nx = Math.cos(a), nz = Math.sin(a);
        // Around a pillar the walk goes outward; from the wall, 2 blocks inside the radius, it
        // goes toward the centre.
        if (!pilier) { nx = -nx; nz = -nz; }
        double x = cx + Math.cos(a) * dd, z = cz + Math.sin(a) * dd;
        // Steps at most 40 blocks while the column is still wall.
        for (int i = 0; i < 40 && t.fond(Mth.floor(x), Mth.floor(z)).paroi; i++) {
            x += nx; z += nz;
        }
        TerrainStrate6.Fond f = t.fond(Mth.floor(x), Mth.floor(z));
        if (f.paroi || f.cheminee || f.trou7 || f.plafond - f.sol < 16) return null;
        // Height lies between sol+6 and plafond−6. sol 20 and plafond 60 give 26 to 54. The
        // 16-block minimum keeps this range non-empty.
        double y = f.sol + 6 + u(g, k + 3) * (f.plafond - f.sol - 12);
        return new double[] {x, y, z, nx, nz};
    }

    /** Dessine dans le chunk la partie haute (y 292 à 358) des cristaux de la descente, décalée de
     *  356 blocs vers le bas. */
    public static void dessinerPontS5(ChunkAccess chunk) {
        TerrainStrate6 t = TerrainStrate6.actuel();
        if (t == null) return;
        int cx0 = chunk.getPos().x << 4, cz0 = chunk.getPos().z << 4;
        // Maps y 292 to 358 onto y -64 to 2. poser still gets the unshifted y, so the crystal's
        // shape is computed as if in place.
        final int d = 356;
        int bas = chunk.getMinBuildHeight();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (TerrainStrate6.Cristal f : t.descente) {
            if (f.x1 < cx0 || f.x0 > cx0 + 15 || f.z1 < cz0 || f.z0 > cz0 + 15) continue;
            int y0 = Math.max(f.y0, 292), y1 = Math.min(f.y1, 358);
            for (int x = Math.max(f.x0, cx0); x <= Math.min(f.x1, cx0 + 15); x++)
                for (int z = Math.max(f.z0, cz0); z <= Math.min(f.z1, cz0 + 15); z++)
                    for (int y = y0; y <= y1; y++) {
                        // Layers that would land below the chunk's minimum build height are
                        // skipped.
                        if (y - d < bas) continue;
                        p.set(x, y - d, z);
                        // poser returns null to leave a block untouched. setBlockState is called
                        // with its boolean flag false.
                        BlockState b = f.poser(x, y, z, chunk.getBlockState(p));
                        if (b != null) chunk.setBlockState(p, b, false);
                    }
        }
    }

    public static void dessiner(TerrainStrate6 t, ChunkAccess chunk) {
        int cx0 = chunk.getPos().x << 4, cz0 = chunk.getPos().z << 4;
        // The window stops at 291, where dessinerPontS5's band begins. Crystals with marche set
        // may reach 335 instead.
        int cx1 = cx0 + 15, cz1 = cz0 + 15, bas = -63, haut = 291;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (TerrainStrate6.Forme f : t.formes) {
            if (f.x1 < cx0 || f.x0 > cx1 || f.z1 < cz0 || f.z0 > cz1) continue;
            int x0 = Math.max(f.x0, cx0), x1 = Math.min(f.x1, cx1),
                z0 = Math.max(f.z0, cz0), z1 = Math.min(f.z1, cz1),
                y0 = Math.max(f.y0, bas), y1 = Math.min(f.y1, f instanceof TerrainStrate6.Cristal c && c.marche ? 335 : haut);
            for (int x = x0; x <= x1; x++)
                for (int z = z0; z <= z1; z++)
                    for (int y = y0; y <= y1; y++) {
                        p.set(x, y, z);
                        // poser receives the block already in place, so the result can depend on
                        // earlier shapes.
                        BlockState b = f.poser(x, y, z, chunk.getBlockState(p));
                        if (b != null) chunk.setBlockState(p, b, false);
                    }
        }
    }
}
