/*
 * Places trees and then ground plants into one chunk of stratum 7. It reads each column's ground
 * record from TerrainStrate7 and classifies it with zone(). decorer builds one Ecrivain for the
 * chunk and runs arbres, which visits every tree cell whose trees could reach into this chunk,
 * then plantes, which puts at most one plant per column. Trees go first, so a plant only lands
 * where no trunk or leaf already fills the cell above the ground. A tree whose cell lies in a
 * neighbouring chunk is drawn again here from the same seeds, and only its blocks inside this
 * chunk are written.
 */
package com.fentetia.hole.strate7.flore;

import com.fentetia.hole.strate7.TerrainStrate7;

import java.util.Random;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Passe de décoration de la strate 7 : les arbres, puis les plantes au sol,
 * écrits directement dans les sections du chunk, sans mise à jour de lumière.
 *
 * Une plante ou un arbre ne pousse que sur un sol praticable, sans événement,
 * hors lave, sous un plafond assez haut et sous la borne 292.
 */
public final class DecorStrate7 {
    /** Taille d'une cellule de placement d'arbre. */
    public static final int CELLULE = 11;
    /** Portée latérale maximale d'un arbre autour de son pied. */
    public static final int PORTEE = 7;

    private DecorStrate7() {}

    /**
     * Ground classes chosen by zone(); RIEN means nothing grows there.
     */
    public enum Zone { RIEN, PLAINE, OASIS, CENDRE, BORD_LAVE }

    /**
     * Checks run in order and the first match wins, so every rejection comes before any positive
     * class, and a volcanic column above 70 is CENDRE even where bosquet exceeds 0.35.
     */
    public static Zone zone(TerrainStrate7 t, TerrainStrate7.Fond f) {
        if (!f.praticable() || f.event != 0 || f.cratere || f.levre || f.paroi) return Zone.RIEN;
        // jamais de végétation sur un fond noyé de lave
        if (f.lave > f.sol) return Zone.RIEN;
        // Needs more than 6 blocks between ground and ceiling: sol 100 with plafond 106 is
        // rejected, while plafond 107 passes.
        if (f.sol + 6 >= f.plafond) return Zone.RIEN;           // plafond trop bas
        // Rejects sol 290 and up, so the plant cell at sol+1 stays at 290 or lower.
        if (f.sol + 2 >= 292) return Zone.RIEN;
        // Where f.nuage is set, ground from 242 upward, within 4 blocks below 246, is rejected.
        if (f.nuage && f.sol + 4 >= 246) return Zone.RIEN; // montée de nuage
        if (f.r8 < 60.0) return Zone.RIEN;
        if (f.volcan && f.sol > 70) return Zone.CENDRE;
        if (t.bosquet(f.x, f.z) > 0.35) return Zone.OASIS;
        return Zone.PLAINE;
    }

    /** true si un fond "lave" (à l'air libre) est dans le cercle. */
    private static boolean laveProche(TerrainStrate7 t, int x, int z, int d) {
        // Samples only 8 points on the circle of radius d at 45° steps, not the disc inside it;
        // with d 4 the diagonal offset 2.83 rounds to 3, giving (x+3, z+3).
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4;
            TerrainStrate7.Fond g = t.fond(x + (int) Math.round(Math.cos(a) * d),
                                           z + (int) Math.round(Math.sin(a) * d));
            // Lava above the ground counts only outside a crater.
            if (g.lave > g.sol && !g.cratere) return true;
        }
        return false;
    }

    // =======================================================================
    // POINT D'ENTRÉE
    // =======================================================================

    public static void decorer(ChunkAccess chunk, TerrainStrate7 t,
                               TerrainStrate7.Colonne[] colonnes) {
        // Chunk origin in block coordinates: chunk x 3 gives x0 48.
        int x0 = chunk.getPos().x << 4, z0 = chunk.getPos().z << 4;
        Ecrivain e = new Ecrivain(chunk, x0, z0);
        // Trees before plants, so the plant pass sees trunks and leaves as occupied cells and
        // skips them.
        arbres(t, e, x0, z0);
        plantes(t, e, colonnes, x0, z0);
    }

    // =======================================================================
    // PLANTES AU SOL
    // =======================================================================

    private static void plantes(TerrainStrate7 t, Ecrivain e,
                                TerrainStrate7.Colonne[] colonnes, int x0, int z0) {
        // présence de lave, calculée une fois par colonne : sert à repérer
        // les bords de lave
        boolean[] lave = new boolean[256];
        // The index (lz << 4) | lx matches how colonnes is read below.
        for (int i = 0; i < 256; i++) {
            TerrainStrate7.Fond f = colonnes[i].f;
            lave[i] = f.lave > f.sol;
        }
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                TerrainStrate7.Fond f = colonnes[(lz << 4) | lx].f;
                Zone zone = zone(t, f);
                if (zone == Zone.RIEN) continue;
                // bord = lave dans un rayon de 2 à l'intérieur du chunk
                boolean bord = false;
                // Scans the 5×5 square around the column. Neighbours outside this chunk are
                // skipped, so a column at lx 0 ignores lava just across the chunk edge. The outer
                // loop stops once bord is set, and the inner break leaves the row.
                for (int dx = -2; dx <= 2 && !bord; dx++)
                    for (int dz = -2; dz <= 2; dz++) {
                        int ax = lx + dx, az = lz + dz;
                        if (ax >= 0 && ax < 16 && az >= 0 && az < 16
                                && lave[(az << 4) | ax]) { bord = true; break; }
                    }
                // The plant cell must be air, which a trunk or leaf placed earlier rules out, and
                // the ground under it must not be magma.
                int y = f.sol + 1;
                // la case doit être libre et le sol pas en magma
                if (!e.air(lx, y, lz) || e.get(lx, f.sol, lz).is(Blocks.MAGMA_BLOCK)) continue;

                // The draw is keyed on the column's world coordinates and a seed from t.graine
                // that differs from the tree seed.
                double u = TerrainStrate7.u(t.graine ^ 0x5eed7, (long) f.x * 734_287 + (long) f.z * 912_931);
                // A null result means u fell past the last threshold, and the column stays bare.
                BlockState p = choisir(zone, bord, u);
                if (p != null) e.set(lx, y, lz, p);
            }
        }
    }

    /**
     * Maps u to a plant by cumulative thresholds: each plant takes the band between the previous
     * threshold and its own. For OASIS, u 0.2 is past 0.060 and under 0.38, giving HERBE_LUISANTE;
     * u 0.5 is past 0.455 and returns null.
     */
    private static BlockState choisir(Zone z, boolean bord, double u) {
        // seuils cumulés selon la zone
        double[] s;
        switch (z) {
            case OASIS -> s = new double[]{0.060, 0.38, 0.400, 0.415, 0.435, 0.455};
            case CENDRE -> s = new double[]{0.004, 0.012, 0.045, 0.050, 0.052, 0.054};
            // PLAINE uses the lava-edge table when bord is set, which widens the total band from
            // 0.057 to 0.165.
            default -> s = bord
                ? new double[]{0.050, 0.130, 0.150, 0.155, 0.160, 0.165}
                : new double[]{0.008, 0.035, 0.050, 0.052, 0.0545, 0.057};
        }
        if (u < s[0]) return FloreS7.FLEUR_BRAISE.get().defaultBlockState();
        if (u < s[1]) return FloreS7.HERBE_LUISANTE.get().defaultBlockState();
        if (u < s[2]) return FloreS7.BUISSON_CENDRE.get().defaultBlockState();
        if (u < s[3]) return FloreS7.HERBE_BAUME.get().defaultBlockState();
        if (u < s[4]) return FloreS7.FLEUR_LUMIERE.get().defaultBlockState();
        // Bushes are placed at age 3, which by the light formula in FloreS7 gives light 8.
        if (u < s[5]) return FloreS7.BUISSON_IGNIFUGE.get().defaultBlockState()
            .setValue(BuissonIgnifuge.AGE, 3);
        return null;
    }

    // =======================================================================
    // ARBRES
    // =======================================================================

    private static void arbres(TerrainStrate7 t, Ecrivain e, int x0, int z0) {
        // Cell range covering every tree whose foot lies within PORTEE of this chunk. For x0 0,
        // floorDiv(-7, 11) is -1 and floorDiv(22, 11) is 2, so cells -1 to 2 are visited. floorDiv
        // rounds toward negative infinity, which plain division does not do for negative
        // coordinates.
        int c0x = Math.floorDiv(x0 - PORTEE, CELLULE), c1x = Math.floorDiv(x0 + 15 + PORTEE, CELLULE);
        int c0z = Math.floorDiv(z0 - PORTEE, CELLULE), c1z = Math.floorDiv(z0 + 15 + PORTEE, CELLULE);

        for (int cx = c0x; cx <= c1x; cx++)
            for (int cz = c0z; cz <= c1z; cz++) {
                // The cell id with id, id+1 and id+2 gives three separate draws, for x, z and
                // tirage.
                long id = cx * 341_873_128_712L + cz * 132_897_987_541L;
                long g = t.graine ^ 0x7aee5;
                // The foot lies at offset 2 plus (int)(u·7) inside the cell; u 0.5 gives offset 5.
                int x = cx * CELLULE + 2 + (int) (TerrainStrate7.u(g, id) * (CELLULE - 4));
                int z = cz * CELLULE + 2 + (int) (TerrainStrate7.u(g, id + 1) * (CELLULE - 4));
                double tirage = TerrainStrate7.u(g, id + 2);
                // Draws above 0.75 give no tree. The same tirage then picks the species below, so
                // every species threshold is at or under 0.70.
                if (tirage > 0.75) continue; // pousse pas

                TerrainStrate7.Fond f = t.fond(x, z);
                Zone zone = zone(t, f);
                if (zone == Zone.RIEN) continue;
                // Java Random with the same seed repeats its sequence, so a cell drawn from two
                // neighbouring chunks gets the same random shape in each.
                Random r = new Random(g * 31 + id);

                // Species by zone: OASIS gives braisier for tirage under 0.70, and CENDRE gives
                // only cendrier. Elsewhere buvelave takes tirage under 0.55 when lava lies on the
                // radius-4 circle; otherwise cendrier is under 0.06 and braisier from 0.06 to
                // 0.09. Example: tirage 0.07 with no lava near gives braisier.
                BoisS7 b = null;
                if (zone == Zone.OASIS) {
                    b = tirage < 0.70 ? FloreS7.BRAISIER : null;
                } else if (zone == Zone.CENDRE) {
                    // Ash trees also need f.r above 44.5.
                    b = tirage < 0.22 && f.r > 44.5
                        ? FloreS7.CENDRIER : null;
                } else if (tirage < 0.55 && laveProche(t, x, z, 4)) {
                    // la buvelave pousse près de la lave : ses racines y plongent
                    b = FloreS7.BUVELAVE;
                } else if (tirage < 0.06) b = FloreS7.CENDRIER;
                else if (tirage < 0.09) b = FloreS7.BRAISIER;

                if (b == null) continue;
                // Required ground-to-ceiling gap: 18 for cendrier, 14 for the other two.
                int haut = b == FloreS7.CENDRIER ? 18 : 14;
                if (f.plafond - f.sol < haut) continue;

                // Every tree starts one block above the ground.
                if (b == FloreS7.CENDRIER) cendrier(e, r, x, f.sol + 1, z);
                else if (b == FloreS7.BRAISIER) braisier(e, r, x, f.sol + 1, z);
                else buvelave(t, e, r, x, f.sol + 1, z);
            }
    }

    // =======================================================================
    // FORMES - toutes écrivent via poser() (bornes 16×16 + plafond 292)
    // =======================================================================

    private static BlockState buche(BoisS7 b, Direction.Axis a) {
        return b.buche.get().defaultBlockState()
            .setValue(RotatedPillarBlock.AXIS, a);
    }

    /**
     * PERSISTENT true keeps these leaves from decaying, whatever their distance from a log.
     */
    private static BlockState feuille(BoisS7 b) {
        return b.feuilles.get().defaultBlockState()
            .setValue(LeavesBlock.PERSISTENT, true);
    }

    /** Boule de feuillage mordillée au bord (elliptique). */
    private static void boule(Ecrivain e, Random r, BlockState f,
                              int x, int y, int z, double rh, double rv, double plein) {
        // Integer bounds of the ellipsoid: rh 2.2 gives a 3, so dx runs from -3 to 3.
        int a = (int) Math.ceil(rh), v = (int) Math.ceil(rv);
        for (int dx = -a; dx <= a; dx++)
            for (int dy = -v; dy <= v; dy++)
                for (int dz = -a; dz <= a; dz++) {
                    // le bord (>0.55) est mordillé, le cœur toujours plein
                    double q = (dx * dx + dz * dz) / (rh * rh) + (dy * dy) / (rv * rv);
                    // q is the ellipsoid's normalized distance, at most 1 inside it.
                    if (q > 1.0) continue;
                    // Cells with q from 0.55 to 1 are kept only with probability plein. With rh
                    // 2.2, dx 2 gives q of about 0.83 and may be dropped, while dx 1 gives 0.21
                    // and is always written. nextDouble is drawn only on the rim.
                    if (q >= 0.55 && r.nextDouble() >= plein) continue;
                    // Leaves pass bois false, so they fill only air.
                    e.poser(x + dx, y + dy, z + dz, f, false);
                }
    }

    // ---- CENDRIER : haut, fin, voûté, branches puis cime grise ----
    static void cendrier(Ecrivain e, Random r, int x, int y, int z) {
        BoisS7 b = FloreS7.CENDRIER;
        BlockState f = feuille(b);
        // Trunk of 8 to 12 blocks.
        int h = 8 + r.nextInt(5);
        int px = x, pz = z;
        for (int i = 0; i < h; i++) {
            // From i 4 on, every fourth layer has a one-in-three chance to shift the trunk one
            // block along x or z. Later layers stack on the new position, which bends the trunk.
            if (i > 3 && i % 4 == 0 && r.nextInt(3) == 0) {
                int d = r.nextInt(4);
                px += d == 0 ? 1 : d == 1 ? -1 : 0;
                pz += d == 2 ? 1 : d == 3 ? -1 : 0;
            }
            e.poser(px, y + i, pz, buche(b, Direction.Axis.Y), true);
            // branche dans la moitié haute du tronc
            if (i >= h / 2 && i < h - 1 && r.nextInt(3) == 0) {
                // Branches grow in the upper half and skip the top layer: for h 10, layers 5 to 8.
                int d = r.nextInt(4);
                int sx = d == 0 ? 1 : d == 1 ? -1 : 0, sz = d == 2 ? 1 : d == 3 ? -1 : 0;
                // Each branch has 2 or 3 logs and rises by k/2 (0, 1, 1), then ends in a small
                // leaf ball one block above its tip.
                int l = 2 + r.nextInt(2);
                for (int k = 1; k <= l; k++)
                    e.poser(px + sx * k, y + i + k / 2, pz + sz * k,
                        buche(b, sx != 0 ? Direction.Axis.X : Direction.Axis.Z), true);
                boule(e, r, f, px + sx * l, y + i + l / 2 + 1, pz + sz * l, 1.6, 1.1, 0.45);
            }
        }
        // The crown is centred just above the last trunk layer, at the drifted position.
        boule(e, r, f, px, y + h, pz, 2.2, 1.6, 0.50); // cime grise voûtée
    }

    // ---- BRAISIER : trapu, tronc droit, bras écartés, grand halo brûlant ----
    static void braisier(Ecrivain e, Random r, int x, int y, int z) {
        BoisS7 b = FloreS7.BRAISIER;
        BlockState f = feuille(b);
        // Trunk of 4 to 6 blocks.
        int h = 4 + r.nextInt(3);
        for (int i = 0; i < h; i++) e.poser(x, y + i, z, buche(b, Direction.Axis.Y), true);
        int top = y + h;
        // 3 to 5 arms, spaced evenly from a random start angle.
        int bras = 3 + r.nextInt(3);
        double a0 = r.nextDouble() * Math.PI * 2;
        for (int k = 0; k < bras; k++) {
            double a = a0 + k * Math.PI * 2 / bras;
            int l = 2 + r.nextInt(2);
            // Each arm of 2 or 3 steps rises with s/2: s 1 sits at top-1, and s 2 and 3 sit at
            // top. Logs lie along X when the arm is within about 45° of the x axis (|cos| > 0.7),
            // and along Z otherwise.
            for (int s = 1; s <= l; s++) {
                int bx = x + (int) Math.round(Math.cos(a) * s);
                int bz = z + (int) Math.round(Math.sin(a) * s);
                e.poser(bx, top - 1 + s / 2, bz,
                    buche(b, Math.abs(Math.cos(a)) > 0.7 ? Direction.Axis.X : Direction.Axis.Z), true);
            }
        }
        // Extends the trunk one block up to top, level with the upper arm steps.
        e.poser(x, top, z, buche(b, Direction.Axis.Y), true);
        // Canopy radius from 3.3 to 4.5.
        double rr = 3.3 + r.nextDouble() * 1.2;
        int a = (int) Math.ceil(rr);
        for (int dx = -a; dx <= a; dx++)
            for (int dz = -a; dz <= a; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d > rr) continue;
                // Full leaf disc at top+1.
                e.poser(x + dx, top + 1, z + dz, f, false);
                // Second layer only within rr-1.3: with rr 4.0 that is distance 2.7 or less.
                if (d <= rr - 1.3) e.poser(x + dx, top + 2, z + dz, f, false);
                // The outer ring, beyond rr-1.2, also drops a leaf to top level one time in three,
                // giving a ragged fringe.
                if (d > rr - 1.2 && r.nextInt(3) == 0) e.poser(x + dx, top, z + dz, f, false);
            }
    }

    // ---- BUVELAVE : pied élargi, jusqu'à 8 racines vers la lave, cœur dans la canopée ----
    static void buvelave(TerrainStrate7 t, Ecrivain e, Random r, int x, int y, int z) {
        BoisS7 b = FloreS7.BUVELAVE;
        BlockState f = feuille(b);
        // Trunk of 6 to 8 blocks.
        int h = 6 + r.nextInt(3);
        for (int i = 0; i < h; i++) {
            e.poser(x, y + i, z, buche(b, Direction.Axis.Y), true);
            // The two lowest layers get four side logs, widening the foot into a cross.
            if (i < 2) {
                // pied palissade
                e.poser(x + 1, y + i, z, buche(b, Direction.Axis.Y), true);
                e.poser(x - 1, y + i, z, buche(b, Direction.Axis.Y), true);
                e.poser(x, y + i, z + 1, buche(b, Direction.Axis.Y), true);
                e.poser(x, y + i, z - 1, buche(b, Direction.Axis.Y), true);
            }
        }
        // 8 RACINES : longent le sol jusqu'à la lave, s'y descendent d'un bloc
        for (int k = 0; k < 8; k++) {
            // Eight directions at 45° steps.
            double a = k * Math.PI / 4;
            // distance au premier fond "lave" dans cette direction
            int s = 2;
            // Probes distances 2 to 6 outward and stops at the first lava column outside a crater;
            // with no lava within 6, that direction gets no root.
            while (s <= 6) {
                int rx = x + (int) Math.round(Math.cos(a) * s);
                int rz = z + (int) Math.round(Math.sin(a) * s);
                TerrainStrate7.Fond g = t.fond(rx, rz);
                if (g.lave > g.sol && !g.cratere) {
                    // The root runs from q 1 to s at y-1, the foot's ground level, with the last
                    // block one lower. For s 3 at angle 0: logs at x+1 and x+2 on y-1 and at x+3
                    // on y-2. poser keeps only cells that are air, lava, plants, leaves, basalt or
                    // magma.
                    for (int q = 1; q <= s; q++) {
                        int qx = x + (int) Math.round(Math.cos(a) * q);
                        int qz = z + (int) Math.round(Math.sin(a) * q);
                        int qy = y - 1 + (q < s ? 0 : -1);
                        e.poser(qx, qy, qz, buche(b, Math.abs(Math.cos(a)) > 0.7 ? Direction.Axis.X : Direction.Axis.Z), true);
                    }
                    // l'extrémité plonge dans la lave : colonne de bûches du fond à la surface
                    int ex = x + (int) Math.round(Math.cos(a) * s);
                    int ez = z + (int) Math.round(Math.sin(a) * s);
                    // Fills the target column from its ground g.sol up to the lava level g.lave
                    // inclusive, so the lava there becomes logs.
                    for (int q = g.sol; q <= g.lave; q++)
                        e.poser(ex, q, ez, buche(b, Direction.Axis.Y), true);
                    break;
                }
                s++;
            }
        }
        int top = y + h;
        // Canopy ball centred at top with radii 3.2 and 2.4, its rim kept more often (plein 0.7)
        // than the cendrier crown's.
        boule(e, r, f, x, top, z, 3.2, 2.4, 0.7);
        // cœur lumineux au sommet du tronc, dans la canopée
        e.poser(x, top - 1, z, buche(b, Direction.Axis.Y), true);
        // The heart is written after the ball; bois true lets it replace the leaf at top if that
        // leaf is a FeuillesS7.
        e.poser(x, top, z, FloreS7.COEUR_BUVELAVE.get().defaultBlockState(), true);
    }

    // =======================================================================
    // ÉCRITURE SANS LUMIÈRE ni remontée
    // =======================================================================

    static final class Ecrivain {
        /**
         * Target chunk and the block coordinates of its origin, used to turn world x and z into
         * local 0..15.
         */
        final ChunkAccess c; final int x0, z0;

        Ecrivain(ChunkAccess c, int x0, int z0) { this.c = c; this.x0 = x0; this.z0 = z0; }

        BlockState get(int lx, int y, int lz) {
            // Outside the build range the read gives air, so air() is true there.
            if (y < c.getMinBuildHeight() || y >= c.getMaxBuildHeight()) return Blocks.AIR.defaultBlockState();
            // y & 15 gives the position inside the section, also for negative y: -1 & 15 is 15.
            return c.getSection(c.getSectionIndex(y)).getBlockState(lx, y & 15, lz);
        }

        boolean air(int lx, int y, int lz) { return get(lx, y, lz).isAir(); }

        /**
         * Callers pass local lx and lz in 0..15 and a y within the chunk's sections. The write
         * goes straight into the section, with no light or heightmap update.
         */
        void set(int lx, int y, int lz, BlockState b) {
            LevelChunkSection s = c.getSection(c.getSectionIndex(y));
            s.setBlockState(lx, y & 15, lz, b, false);
        }

        /** Pose dans l'air ; le bois remplace aussi lave, plantes, feuilles, basalte et magma. */
        void poser(int x, int y, int z, BlockState b, boolean bois) {
            // Converts world coordinates to local ones and drops anything outside this chunk, at
            // or below the minimum build height, or at 292 and above; this clips trees from
            // neighbouring cells.
            int lx = x - x0, lz = z - z0;
            if (lx < 0 || lx > 15 || lz < 0 || lz > 15
                    || y <= c.getMinBuildHeight() || y >= 292) return;
            BlockState o = get(lx, y, lz);
            // Leaves (bois false) fill only air. Logs also overwrite lava, PlanteS7 plants,
            // FeuillesS7 leaves, basalt and magma, so a trunk cuts through an earlier canopy.
            boolean libre = o.isAir()
                || (bois && (o.is(Blocks.LAVA) || o.getBlock() instanceof PlanteS7
                    || o.getBlock() instanceof FeuillesS7
                    || o.is(Blocks.BASALT)
                    || o.is(Blocks.MAGMA_BLOCK)));
            if (libre) set(lx, y, lz, b);
        }
    }
}
