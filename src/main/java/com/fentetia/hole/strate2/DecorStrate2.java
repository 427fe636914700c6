/*
 * Generates the plant decoration of the second stratum, one chunk at a time. Tree spots are worked
 * out once for a whole terrain by arbres(TerrainStrate2). For each tunnel mouth it tries the
 * ESSAIS offsets, then the SECOURS ones, finds the shaft wall and keeps a spot only if libre and
 * the spacing check accept it. The resulting list is held in a shared volatile cache keyed to the
 * last terrain. dessiner then draws, inside one chunk, each nearby tree's branch and shape. If a
 * gallery mask is given, it also digs water basins and spreads moss, plants, vines and bells over
 * gallery floors and ceilings; the mask is indexed as (y - gb) << 8 | lz << 4 | lx.
 */
package com.fentetia.hole.strate2;

import com.fentetia.hole.strate2.flore.ArbreFaillier;
import com.fentetia.hole.strate2.flore.ClochetteGoutte;
import com.fentetia.hole.strate2.flore.FloreStrate2;
import com.fentetia.hole.strate2.flore.LianeFaille;
import com.fentetia.hole.strate2.flore.PlanteFaille;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Le décor végétal de la strate 2 : les arbres posés près des bouches de
 * tunnel, puis la mousse, les plantes, les lianes, les clochettes et les
 * sources des galeries.
 */
public final class DecorStrate2 {

    private DecorStrate2() {}

    /**
     * Holds the pair {terrain, tree list} and is replaced as a whole array, so a reader never sees
     * one terrain paired with another terrain's list; only the last terrain is kept.
     */
    private static volatile Object[] cache;

    /** Les arbres de tout le terrain, calculés une fois et gardés pour le dernier terrain demandé. */
    public static List<double[]> arbres(TerrainStrate2 t) {
        Object[] c = cache;
        // The comparison is by identity, so a different TerrainStrate2 instance triggers a
        // recompute; two threads may both compute, and the last write is kept.
        if (c != null && c[0] == t)
            return (List<double[]>) c[1];
        List<double[]> l = calculer(t);
        cache = new Object[] { t, l };
        return l;
    }

    /** Le nombre d'arbres voulus autour d'une bouche, selon son rayon. */
    public static int nombre(double rb) {
        // Example: radius 2.0 gives 1 tree, 2.5 gives 2 and 3.0 gives 4; tree i goes to place i,
        // where 0 and 1 are the two sides, 2 is above and 3 is below, hanging.
        return rb < 2.35 ? 1 : rb < 2.85 ? 2 : 4;
    }

    /**
     * Place autour de chaque bouche le nombre d'arbres voulu, d'abord aux
     * places prévues, puis, si aucun n'a pu être posé, aux places de secours.
     */
    private static List<double[]> calculer(TerrainStrate2 t) {
        TunnelsStrate2 r = t.tunnels();
        PontsStrate2 p = t.ponts();
        List<double[]> l = new ArrayList<>();
        for (int k = 0; k < r.bouches.size(); k++) {
            double[] b = r.bouches.get(k);
            double rb = r.rayonBouche[k];
            int n = nombre(rb);
            // a is the mouth's angle around the vertical axis through the origin; rw0 is its
            // horizontal distance plus 3, the first guess for the shaft wall radius.
            double a = Math.atan2(b[2], b[0]);
            double rw0 = Math.hypot(b[0], b[2]) + 3.0;
            // A hash of the terrain seed and the mouth index; it picks the side for a lone tree
            // and seeds each tree's shape.
            long h = t.graine ^ k * -0x61C8864680B583EBL;
            // Marks where this mouth's trees start in l; placer checks spacing only against trees
            // from here on, and the fallback runs only if l has not grown past this index.
            int poses = l.size();
            for (int i = 0; i < n; i++) {
                // With a single tree, the low bit of h picks side 0 or 1; otherwise tree i takes
                // place i.
                int place = n == 1 ? (int) (h & 1) : i;
                // Les décalages sont essayés dans l'ordre jusqu'à ce qu'un
                // arbre soit posé.
                for (int essai = 0; essai < ESSAIS.length; essai++) {
                    double[] e = ESSAIS[essai];
                    double s;
                    int y0;
                    if (place < 2) {
                        // Places 0 and 1 sit at arc length rb + 3.5 plus the offset to either side
                        // of the mouth, with the base 2 blocks below the mouth centre's floor;
                        // e.g. rb 2.5 with offset {1.5, 0} gives s = ±7.5.
                        s = (place == 0 ? 1 : -1) * (rb + 3.5 + e[0]);
                        y0 = (int) Math.floor(b[1]) - 2 + (int) e[1];
                    } else {
                        // Places 2 and 3 swing left or right by the offset on alternate tries and
                        // sit above the mouth's top (+1) or below its bottom (-2), pushed further
                        // out by the absolute vertical offset.
                        s = (essai % 2 == 0 ? 1 : -1) * e[0];
                        y0 = place == 2
                                ? (int) Math.floor(b[1] + rb) + 1 + Math.abs((int) e[1])
                                : (int) Math.floor(b[1] - rb) - 2 - Math.abs((int) e[1]);
                    }
                    // Place 3 is stored as hanging, which makes the shape be drawn downward.
                    if (placer(t, r, p, l, poses, k, b, a, rw0, s, y0, h, i, place == 3))
                        break;
                }
            }
            // Aucun arbre posé pour cette bouche : on essaie les places de
            // secours jusqu'au premier qui tient.
            for (int place = 0; place < 4 && l.size() == poses; place++)
                for (int essai = 0; essai < SECOURS.length && l.size() == poses; essai++) {
                    double[] e = SECOURS[essai];
                    double s;
                    int y0;
                    if (place < 2) {
                        s = (place == 0 ? 1 : -1) * (rb + 3.5 + e[0]);
                        y0 = (int) Math.floor(b[1]) - 2 + (int) e[1];
                    } else {
                        s = (essai % 2 == 0 ? 1 : -1) * e[0];
                        y0 = place == 2
                                ? (int) Math.floor(b[1] + rb) + 1 + Math.abs((int) e[1])
                                : (int) Math.floor(b[1] - rb) - 2 - Math.abs((int) e[1]);
                    }
                    // Rank 0 is used for the shape seed; both loops stop once l grows past poses,
                    // so the fallback adds at most one tree per mouth.
                    placer(t, r, p, l, poses, k, b, a, rw0, s, y0, h, 0, place == 3);
                }
        }
        return l;
    }
    // Décalages essayés pour chaque arbre : le long de la paroi, puis en hauteur.
    private static final double[][] ESSAIS = {
            { 0, 0 }, { 1.5, 0 }, { 0, 1 }, { 0, -1 }, { 3, 0 }, { 1.5, 2 } };
    // Décalages de secours, plus larges, quand aucun arbre n'a pu être posé.
    private static final double[][] SECOURS = { { 0, 0 }, { 1.5, 0 }, { 0, 2 },
            { 0, -2 }, { 3, 0 }, { 4.5, 0 }, { 3, -2 }, { 3, 2 }, { 6, 0 },
            { 1.5, -3 } };
    static final int BRAS = 3;

    private static boolean placer(TerrainStrate2 t, TunnelsStrate2 r, PontsStrate2 p,
            List<double[]> l, int poses, int k, double[] b, double a,
            double rw0, double s, int y0, long h, int i, boolean pendant) {
        // Turns the arc offset s into an angle at radius rw0; e.g. s = 6 at rw0 = 12 turns by 0.5
        // radians.
        double ai = a + s / rw0;
        // Cherche la paroi du puits le long de la direction ai.
        double rw = -1;
        // Scans outward from rw0 - 9 to rw0 + 9 in half-block steps for the first column that is
        // not shaft; if the whole 18-block band is shaft, the spot is dropped.
        for (double q = rw0 - 9; q < rw0 + 9; q += 0.5)
            if (!t.colonne((int) Math.floor(Math.cos(ai) * q),
                    (int) Math.floor(Math.sin(ai) * q)).puits) {
                rw = q;
                break;
            }
        if (rw < 0) {
            return false;
        }
        // Le tronc, trois blocs en deçà de la paroi.
        double px = Math.cos(ai) * (rw - 3);
        // The trunk stands at rw - 3, three blocks back from the wall on the shaft side.
        double pz = Math.sin(ai) * (rw - 3);
        if (!libre(t, r, p, k, px, y0, pz)) {
            return false;
        }
        // Trees of the same mouth must be at least 5 blocks apart horizontally unless they are 9
        // or more apart vertically; trees of other mouths are not checked here.
        for (int j = poses; j < l.size(); j++) {
            double[] o = l.get(j);
            if (Math.hypot(o[0] - px, o[2] - pz) < 5 && Math.abs(o[1] - y0) < 9) {
                return false;
            }
        }
        // Record layout: 0–2 trunk block centre x, base y and z; 3 shape seed; 4–5 the x and z 1.5
        // blocks past the wall where the branch starts; 6 the hanging flag as 1 or 0.
        l.add(new double[] { Math.floor(px) + 0.5, y0, Math.floor(pz) + 0.5,
                graineArbre(h, i), Math.cos(ai) * (rw + 1.5),
                Math.sin(ai) * (rw + 1.5), pendant ? 1 : 0 });
        return true;
    }
    /** La graine de la forme d'un arbre, tirée de celle de sa bouche et de son rang. */
    private static double graineArbre(long h, int i) {
        // Parsed as (h * 31 + i) & mask, keeping the low 48 bits so the seed is exactly
        // representable as a double and survives the cast back to long when drawn.
        return h * 31L + i & 0xFFFFFFFFFFFFL;
    }

    private static boolean libre(TerrainStrate2 t, TunnelsStrate2 r, PontsStrate2 p,
            int k, double px, int y0, double pz) {
        // Loin des autres bouches,
        for (int j = 0; j < r.bouches.size(); j++)
            if (j != k) {
                double[] o = r.bouches.get(j);
                // Another mouth rejects the spot when the trunk is within that mouth's radius + 5
                // horizontally and y0 ± 7 overlaps the mouth's height ± (radius + 5).
                double m = r.rayonBouche[j] + 5;
                if (Math.hypot(o[0] - px, o[2] - pz) < m
                        && y0 - 7 < o[1] + m && y0 + 7 > o[1] - m) {
                    return false;
                }
            }
        // loin des ponts,
        int bx = (int) Math.floor(px);
        int bz = (int) Math.floor(pz);
        // No bridge block may lie in the 7×7×17 box around the trunk base; the final check then
        // keeps y0 ± 7 strictly between -38 and 290.
        for (int dx = -3; dx <= 3; dx++)
            for (int dz = -3; dz <= 3; dz++)
                for (int dy = -8; dy <= 8; dy++)
                    if (p.contient(bx + dx, y0 + dy, bz + dz)) {
                        return false;
                    }
        // et dans les limites de hauteur.
        return y0 + 7 < 290 && y0 - 7 > -38;
    }

    // ===================================================================
    // Le dessin, par chunk
    // ===================================================================

    /** Dessine les arbres puis, si une carte des galeries est fournie, leur décor. */
    public static void dessiner(TerrainStrate2 t, ChunkAccess chunk,
            boolean[] galerie, int gb, int gh) {
        // Trees are drawn first, so gallery decor, which needs air at its own cell, never lands on
        // a trunk or leaf.
        arbres(t, chunk);
        if (galerie != null) {
            galeries(t, chunk, galerie, gb, gh);
        }
    }

    private static BlockState lire(ChunkAccess c, int lx, int y, int lz) {
        // Heights outside the build range read as air, so lookups above or below the world never
        // ask for a missing section.
        if (y < c.getMinBuildHeight() || y >= c.getMaxBuildHeight()) {
            return Blocks.AIR.defaultBlockState();
        }
        // y & 15 is the height within the 16-block section; lx and lz must already be local, from
        // 0 to 15.
        return c.getSection(c.getSectionIndex(y)).getBlockState(lx, y & 15, lz);
    }

    /** La pierre de la strate, le tuf ou l'ardoise des abîmes. */
    private static boolean roche(BlockState b) {
        return b.is(Strate2.PIERRE.get()) || b.is(Blocks.TUFF) || b.is(Blocks.DEEPSLATE);
    }

    private static void poser(ChunkAccess c, int lx, int y, int lz, BlockState b) {
        LevelChunkSection s = c.getSection(c.getSectionIndex(y));
        // Writes into the section directly with locking off, bypassing chunk-level bookkeeping;
        // there is no range check, so y must be inside build height.
        s.setBlockState(lx, y & 15, lz, b, false);
    }

    // ===================================================================
    // Les arbres
    // ===================================================================

    private static void arbres(TerrainStrate2 t, ChunkAccess chunk) {
        int x0 = chunk.getPos().x << 4;
        int z0 = chunk.getPos().z << 4;
        TunnelsStrate2 g = t.tunnels();
        for (double[] a : arbres(t)) {
            int ax = (int) Math.floor(a[0]);
            int az = (int) Math.floor(a[2]);
            // Skips trees whose trunk lies more than 6 blocks outside this chunk in x or z.
            if (ax + 6 < x0 || ax - 6 > x0 + 15 || az + 6 < z0 || az - 6 > z0 + 15) {
                continue;
            }
            int y0 = (int) a[1];
            boolean pendant = a[6] > 0.5;
            // Le bras, une bûche couchée qui relie la paroi au tronc.
            double vx = a[0] - a[4];
            double vz = a[2] - a[5];
            // Two samples per block of branch length keep the stepped line free of gaps; e.g.
            // length 4.5 gives 9 steps and 10 points.
            int pasBras = (int) Math.ceil(Math.hypot(vx, vz) * 2);
            // The log axis follows the branch's larger horizontal component, so a diagonal branch
            // still uses one axis.
            BlockState bras = FloreStrate2.BUCHE.get().defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS,
                            Math.abs(vx) > Math.abs(vz) ? Direction.Axis.X : Direction.Axis.Z);
            for (int q = 0; q <= pasBras; q++) {
                int x = (int) Math.floor(a[4] + vx * q / pasBras);
                int z = (int) Math.floor(a[5] + vz * q / pasBras);
                // Only cells inside this chunk are written, and the trunk's own column is left to
                // the tree shape.
                if (x < x0 || x > x0 + 15 || z < z0 || z > z0 + 15
                        || x == ax && z == az) {
                    continue;
                }
                BlockState ici = lire(chunk, x - x0, y0, z - z0);
                // The branch may replace rock as well as air, so it can bury itself in the wall,
                // but it is never placed in tunnel space.
                if ((ici.isAir() || roche(ici)) && !g.contient(x, y0, z)) {
                    poser(chunk, x - x0, y0, z - z0, bras);
                }
            }
            for (int[] f : ArbreFaillier.forme((long) a[3])) {
                int x = ax + f[0];
                // For a hanging tree, the shape's vertical offsets are mirrored downward from the
                // base.
                int y = pendant ? y0 - f[1] : y0 + f[1];
                int z = az + f[2];
                if (x < x0 || x > x0 + 15 || z < z0 || z > z0 + 15) {
                    continue;
                }
                BlockState ici = lire(chunk, x - x0, y, z - z0);
                // Shape blocks only fill air outside tunnels, so they keep the rock and the branch
                // placed just before.
                if (ici.isAir() && !g.contient(x, y, z)) {
                    poser(chunk, x - x0, y, z - z0, ArbreFaillier.etat(f[3]));
                }
            }
        }
    }

    // ===================================================================
    // Les galeries
    // ===================================================================

    private static double distanceSegment(double x, double z,
            double ax, double az, double bx, double bz) {
        double vx = bx - ax;
        double vz = bz - az;
        double l2 = vx * vx + vz * vz;
        // u is the point's projection on segment a–b, clamped to [0, 1], and is 0 for a near-zero
        // segment; e.g. a=(0,0), b=(4,0), point (6,3): u = 1.5 clamps to 1, giving hypot(2,3) ≈
        // 3.6.
        double u = l2 < 1e-6 ? 0
                : Math.max(0, Math.min(1, ((x - ax) * vx + (z - az) * vz) / l2));
        return Math.hypot(x - ax - u * vx, z - az - u * vz);
    }

    /** Un hachage rapide et juste assez aléatoire, pour les fioritures. */
    static long hash(int x, int y, int z) {
        long h = x * 3129871L ^ z * 116129781L ^ (long) y * 25214903917L;
        h = h * h * 42317861L + h * 11L;
        // The unsigned shift keeps the result non-negative, so callers can use % on it directly.
        return h >>> 16;
    }

    /** Un bruit de valeur lissé, qui décide où pousse la mousse. */
    private static double bruit(long g, int x, int y, int z) {
        // Lattice cells are 10 blocks wide in x and z and 7 blocks high, so moss patches spread
        // wider than they are tall.
        double fx = x / 10.0, fy = y / 7.0, fz = z / 10.0;
        int ix = (int) Math.floor(fx), iy = (int) Math.floor(fy), iz = (int) Math.floor(fz);
        // Smoothstep weights give the blend a zero slope at lattice points, which avoids visible
        // creases.
        double ux = lisse(fx - ix), uy = lisse(fy - iy), uz = lisse(fz - iz);
        double s = 0;
        // Blends the 8 corners of the cell; the weights sum to 1, so the result stays within [0,
        // 1].
        for (int c = 0; c < 8; c++) {
            int dx = c & 1, dy = (c >> 1) & 1, dz = (c >> 2) & 1;
            double w = (dx == 1 ? ux : 1 - ux) * (dy == 1 ? uy : 1 - uy) * (dz == 1 ? uz : 1 - uz);
            // The seed only shifts the x lattice coordinate, truncated to int.
            s += w * ((hash(ix + dx + (int) g, iy + dy, iz + dz) & 1023) / 1023.0);
        }
        return s;
    }

    private static double lisse(double u) {
        return u * u * (3 - 2 * u);
    }

    /** Le décor des sols et plafonds des galeries : mousse, plantes, lianes,
     *  clochettes et sources. */
    private static void galeries(TerrainStrate2 t, ChunkAccess chunk,
            boolean[] galerie, int gb, int gh) {
        TunnelsStrate2 r = t.tunnels();
        int cx = chunk.getPos().x, cz = chunk.getPos().z;
        int x0 = cx << 4, z0 = cz << 4;
        // Les nids de ce chunk, que le décor laisse nus.
        boolean[] nid = null;
        // The nest mask is built only when a nest touches this chunk; otherwise nid stays null and
        // every nest test below is skipped.
        if (r.nidDans(cx, cz)) {
            nid = new boolean[galerie.length];
            r.remplirNids(cx, cz, gb, gh, nid);
        }
        long g = t.graine;
        // Les sources d'eau creusées dans ce chunk ; la verdure se densifie
        // autour d'elles.
        List<int[]> sources = new ArrayList<>();
        // An entry inside the chunk's inner 10×10 area gets a basin with a 30% chance fixed by its
        // index and the seed; the 3-block margin keeps the basin (±2) and its neighbours (±3)
        // inside local 0..15.
        for (int i = 0; i < r.nx.length; i++) {
            int sx = (int) Math.floor(r.nx[i]);
            int sz = (int) Math.floor(r.nz[i]);
            if (sx < x0 + 3 || sx > x0 + 12 || sz < z0 + 3 || sz > z0 + 12
                    || hash(i, 7, (int) g) % 100 >= 30) {
                continue;
            }
            // Entries with nr above 4.6 get the wider basin.
            int[] s = source(chunk, galerie, nid, gb, gh, sx - x0,
                    (int) Math.floor(r.ny[i]), sz - z0, r.nr[i] > 4.6);
            if (s != null) {
                // Stores world x, water height and world z, used for the greenery boost below.
                sources.add(new int[] { sx, s[0], sz });
            }
        }
        BlockState mousse = Blocks.MOSS_BLOCK.defaultBlockState();
        BlockState tapisMousse = Blocks.MOSS_CARPET.defaultBlockState();
        BlockState fougere = FloreStrate2.FOUGERE.get().defaultBlockState();
        BlockState herbe = FloreStrate2.HERBE.get().defaultBlockState();
        BlockState lichen = FloreStrate2.TAPIS.get().defaultBlockState();
        BlockState clochette = FloreStrate2.CLOCHETTE.get().defaultBlockState();
        BlockState liane = FloreStrate2.LIANE.get().defaultBlockState()
                .setValue(LianeFaille.BOUT, false);
        BlockState lianeBout = FloreStrate2.LIANE.get().defaultBlockState()
                .setValue(LianeFaille.BOUT, true);
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int x = x0 + lx;
                int z = z0 + lz;
                TerrainStrate2.Colonne k = t.colonne(x, z);
                if (k.puits) {
                    // Rien dans les colonnes de puits.
                    continue;
                }
                // Column index within one 256-entry layer of the gallery mask; each step in y adds
                // 256.
                int i = lz << 4 | lx;
                // Decor goes from just above gb up to 2 blocks below the column's ground, capped
                // at gh.
                int top = Math.min(gh, k.sol - 2);
                for (int y = gb + 1; y <= top; y++) {
                    // Starting at gb + 1 means m - 256 never falls below the mask.
                    int m = (y - gb) << 8 | i;
                    if (!galerie[m] || nid != null && nid[m]) {
                        continue;
                    }
                    // A floor is a gallery cell with no gallery below; a ceiling has none above or
                    // is at the top of the range, where m + 256 is then not read.
                    boolean sol = !galerie[m - 256];
                    boolean plafond = y + 1 > top || !galerie[m + 256];
                    if (!sol && !plafond) {
                        continue;
                    }
                    long h = hash(x, y, z) ^ g;
                    // The unsigned remainder gives a roll from 0 to 999 even when h is negative
                    // after the xor with the seed.
                    int de = (int) Long.remainderUnsigned(h, 1000L);
                    // Les sources proches favorisent la verdure.
                    double p = bruit(g, x, y, z);
                    for (int[] s : sources) {
                        int dx = s[0] - x, dz = s[2] - z;
                        // Each basin within squared distance 30 horizontally (about 5.5 blocks)
                        // and 3 blocks vertically adds 0.45, so a cell with noise above 0.07 turns
                        // green next to one basin.
                        if (dx * dx + dz * dz < 30 && Math.abs(s[1] - y) < 4) {
                            p += 0.45;
                        }
                    }
                    boolean vert = p > 0.52;
                    if (sol) {
                        BlockState dessous = lire(chunk, lx, y - 1, lz);
                        BlockState ici = lire(chunk, lx, y, lz);
                        // Floor decor needs air here, rock or moss below, and no nest block.
                        if (!ici.isAir()
                                || !(roche(dessous) || dessous.is(Blocks.MOSS_BLOCK))
                                || nid != null && r.estNid(x, y, z)) {
                            continue;
                        }
                        // Green floors turn the rock below to moss, then roll 23% carpet, 10%
                        // grass, 5.5% fern and 3.5% lichen, leaving the rest bare.
                        if (vert) {
                            poser(chunk, lx, y - 1, lz, mousse);
                            if (de < 230) {
                                poser(chunk, lx, y, lz, tapisMousse);
                            } else if (de < 330) {
                                poser(chunk, lx, y, lz, herbe);
                            } else if (de < 385) {
                                poser(chunk, lx, y, lz, fougere);
                            } else if (de < 420) {
                                poser(chunk, lx, y, lz, lichen);
                            }
                        } else if (p > 0.40) {
                            // Between 0.40 and 0.52 the rolls are 12% lichen and 2% grass; below
                            // 0.40 only a 1.2% fern.
                            if (de < 120) {
                                poser(chunk, lx, y, lz, lichen);
                            } else if (de < 140) {
                                poser(chunk, lx, y, lz, herbe);
                            }
                        } else if (de < 12) {
                            poser(chunk, lx, y, lz, fougere);
                        }
                    } else {
                        // Au plafond : une liane qui descend de quelques
                        // blocs, terminée par son bout, ou une clochette.
                        if (!plafond || !lire(chunk, lx, y, lz).isAir()
                                || !roche(lire(chunk, lx, y + 1, lz))
                                || nid != null && r.estNid(x, y, z)) {
                            continue;
                        }
                        // Ceiling cells must be air hanging from rock; the odds are 7% vine and
                        // 2.2% bell when green, and 1.8% and 0.8% otherwise.
                        int seuilLiane = vert ? 70 : 18;
                        int seuilCloche = seuilLiane + (vert ? 22 : 8);
                        if (de < seuilLiane) {
                            // Vine length 1 to 4, taken from bits 20–21 of h.
                            int n = 1 + (int) ((h >>> 20) & 3L);
                            int y1 = y;
                            // Extends down one block at a time while the next block is air, not a
                            // nest, and three gallery cells lie below the current tip, so the tip
                            // keeps clearance above the floor.
                            while (y - y1 < n - 1 && y1 - 3 > gb
                                    && galerie[(y1 - 1 - gb) << 8 | i]
                                    && galerie[(y1 - 2 - gb) << 8 | i]
                                    && galerie[(y1 - 3 - gb) << 8 | i]
                                    && lire(chunk, lx, y1 - 1, lz).isAir()
                                    && (nid == null || !nid[((y1 - 1 - gb)) << 8 | i])
                                    && (nid == null || !r.estNid(x, y1 - 1, z))) {
                                y1--;
                            }
                            // A vine whose tip would not have two gallery cells below it is
                            // dropped whole.
                            if (y1 - 2 < gb || !galerie[(y1 - 1 - gb) << 8 | i]
                                    || !galerie[(y1 - 2 - gb) << 8 | i]) {
                                continue;
                            }
                            for (int yy = y; yy >= y1; yy--) {
                                // Fills from the ceiling cell down to the tip, and only the tip
                                // gets BOUT set.
                                poser(chunk, lx, yy, lz, yy == y1 ? lianeBout : liane);
                            }
                        } else if (de < seuilCloche) {
                            poser(chunk, lx, y, lz, clochette);
                        }
                    }
                }
            }
        }
    }

    /**
     * Creuse une petite vasque d'eau dans le sol, au fond de la galerie, si
     * toute sa place est de la roche sous de l'air et que son pourtour est de
     * la roche pleine.
     *
     * @return la hauteur de l'eau, ou null
     */
    private static int[] source(ChunkAccess c, boolean[] galerie, boolean[] nid,
            int gb, int gh, int lx, int y, int lz, boolean grand) {
        // Clamps the start into [gb + 3, gh] so the later reads stay inside the mask.
        y = Math.min(Math.max(y, gb + 3), gh);
        int i = lz << 4 | lx;
        if (!galerie[(y - gb) << 8 | i]) {
            return null;
        }
        // Descend jusqu'au fond de la galerie.
        while (y - 1 > gb + 2 && galerie[(y - 1 - gb) << 8 | i]) {
            y--;
        }
        // The scan stops at the lowest gallery cell but no lower than gb + 3, so ye is at least gb
        // + 2 and m - 256 stays valid.
        int ye = y - 1;
        // Une vasque plus large pour les grandes salles.
        int r2 = grand ? 5 : 2;
        // r2 is a squared radius: 2 gives a 3×3 square of 9 cells, and 5 gives a 21-cell disc
        // reaching 2 blocks out.
        List<int[]> cases = new ArrayList<>();
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                if (dx * dx + dz * dz <= r2) {
                    cases.add(new int[] { lx + dx, lz + dz });
                }
            }
        }
        // Tout est vérifié avant qu'un seul bloc bouge.
        for (int[] q : cases) {
            int j = q[1] << 4 | q[0];
            int m = (ye - gb) << 8 | j;
            // Each basin cell must have gallery above, no gallery at water level or below, and no
            // nest above.
            if (!galerie[m + 256] || galerie[m] || galerie[m - 256]
                    || nid != null && nid[m + 256]) {
                return null;
            }
            // The block itself must be rock with air on top.
            if (!roche(lire(c, q[0], ye, q[1]))
                    || !lire(c, q[0], ye + 1, q[1]).isAir()) {
                return null;
            }
            // Les voisins hors de la vasque doivent être de la roche pleine.
            int[][] v = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
            for (int[] d : v) {
                int ax = q[0] + d[0], az = q[1] + d[1];
                boolean dedans = false;
                for (int[] o : cases) {
                    dedans |= o[0] == ax && o[1] == az;
                }
                // Neighbours outside the basin must be non-gallery rock, which walls the water in
                // on all four sides.
                if (!dedans && (galerie[ye - gb << 8 | az << 4 | ax]
                        || !roche(lire(c, ax, ye, az)))) {
                    return null;
                }
            }
        }
        BlockState eau = Blocks.WATER.defaultBlockState();
        for (int[] q : cases) {
            poser(c, q[0], ye, q[1], eau);
        }
        // The water height is wrapped in an array so that null can mean no basin.
        return new int[] { ye };
    }
}
