/*
 * Builds a mangrove-style tree as a list of block offsets that depends only on a seed, then places
 * it in a server level. forme fills a sparse Plan in a fixed order: a leaning trunk, bent stilt
 * roots, side branches, an optional short sprout, leaf clusters, then hanging aerial roots. A
 * breadth-first pass then scores each leaf by its distance to wood and drops unreached leaves,
 * after which lianas and fruits are hung under free leaf cells. etat turns each Bloc into a block
 * state, and pousser checks the whole above-ground footprint before it places anything.
 */
package com.fentetia.hole.strate14;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.MangroveRootsBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Palétuvier de la strate 14, déterministe en sa graine : tronc incliné,
 * racines-échasses coudées, branches latérales portant des touffes, un
 * gourmand éventuel, puis lianes et fruits pendus sous la couronne.
 *
 * Le plan (tronc, racines, branches) est pavé en voxels ; les feuilles trop
 * éloignées du bois sont retirées avant d'accrocher lianes et fruits.
 */
public final class ArbrePaletuvier {

    /**
     * One planned block: offset from the ground block under the sapling, a type constant, leaf
     * distance to wood (0 for wood, 7 if none was computed), and age, which holds the liana tip
     * flag or the fruit age.
     */
    public static record Bloc(int dx, int dy, int dz, int type, int distance, int age) {}

    /** Types : bois par axe, bois plein, racines, feuilles, lianes, fruit. */
    public static final int LOG_Y = 0, LOG_X = 1, LOG_Z = 2, BOIS = 3, RACINES = 4,
            FEUILLE = 5, LIANE = 6, FRUIT = 7;

    /** Rayon de l'arbre. */
    public static final int RAYON = 8;
    /** Hauteur de l'arbre. */
    public static final int HAUTEUR = 18;

    private ArbrePaletuvier() {}

    /**
     * Scrambles every bit of the input with xor-shift and multiply steps, so that nearby inputs
     * such as seed+1 give unrelated outputs.
     */
    static long melange(long valeur) {
        valeur = (valeur ^ (valeur >>> 30)) * 0xBF58476D1CE4E5B9L;
        valeur = (valeur ^ (valeur >>> 27)) * 0x94D049BB133111EBL;
        return valeur ^ (valeur >>> 31);
    }

    /**
     * Returns a value in [0, 1): the top 53 bits of the mixed hash times 2^-53. Each distinct sel
     * gives its own independent draw from the same tree hash.
     */
    private static double alea(long hash, long sel) {
        return (melange(hash + sel * 0x9E3779B97F4A7C15L) >>> 11) * (1.0 / (1L << 53));
    }

    /**
     * Packs a position into one long with 20 bits per field. The +512 shift makes small negative
     * offsets positive, so -1 is stored as 511.
     */
    private static long cle(int x, int y, int z) {
        return (((long) (x + 512)) << 40) | (((long) (y + 512)) << 20) | (z + 512);
    }

    /** Plan accumulé : emplacement -> (x, y, z, type, distance). La priorité du
     *  type (bois > racines > feuille > liane/fruit) gère les recouvrements. */
    private static final class Plan {
        /**
         * Maps a packed position to {x, y, z, type, unused}; a HashMap, so iteration order is not
         * by coordinate.
         */
        final Map<Long, int[]> cellules = new HashMap<>();

        /**
         * A cell is written if it is empty, if force is set, or if the new type has a strictly
         * higher priority. On a tie the existing cell is kept, so a later leaf never replaces an
         * earlier leaf.
         */
        void put(int x, int y, int z, int type, boolean force) {
            long k = cle(x, y, z);
            var existant = cellules.get(k);
            if (existant == null || force || prio(type) > prio(existant[3])) {
                cellules.put(k, new int[] {x, y, z, type, 0});
            }
        }

        static int prio(int t) {
            return switch (t) {
                case LOG_Y, LOG_X, LOG_Z, BOIS -> 4;
                case RACINES -> 3;
                case FEUILLE -> 2;
                default -> 1; // liane/fruit cèdent le pas au feuillage
            };
        }

        boolean libre(int x, int y, int z) {
            return !cellules.containsKey(cle(x, y, z));
        }

        int[] get(int x, int y, int z) {
            return cellules.get(cle(x, y, z));
        }
    }

    /**
     * Samples the segment in about 1.5 steps per block along its longest axis so that no voxel is
     * skipped. For example, (0.5,4,0.5) to (3,3.8,2) has a largest delta of 2.5, which gives n =
     * ceil(3.75)+1 = 5 and six samples.
     */
    private static void trait(Plan plan, double x0, double y0, double z0, double x1, double y1, double z1, int type) {
        int n = (int) Math.ceil(Math.max(Math.abs(x1 - x0),
                Math.max(Math.abs(y1 - y0), Math.abs(z1 - z0))) * 1.5) + 1;
        for (int i = 0; i <= n; i++) {
            double t = i / (double) n;
            plan.put(Mth.floor(x0 + (x1 - x0) * t), Mth.floor(y0 + (y1 - y0) * t),
                    Mth.floor(z0 + (z1 - z0) * t), type, false);
        }
    }

    /**
     * Fills a flattened ellipsoid of leaves, only five layers high (y -2..2). Each voxel gets its
     * own noisy edge threshold between 0.78 and 1.08, which roughens the outline in a reproducible
     * way.
     */
    private static void nappe(Plan plan, long hash, double cx, double cy, double cz, double rayon, double epaisseur, long sel) {
        int ri = (int) Math.ceil(rayon);
        for (int x = -ri; x <= ri; x++) {
            for (int z = -ri; z <= ri; z++) {
                for (int y = -2; y <= 2; y++) {
                    double dx = x / rayon, dz = z / rayon, dy = y / epaisseur;
                    double dist = dx * dx + dz * dz + dy * dy;
                    double bord = 0.78 + 0.30 * alea(hash, sel + x * 31L + z * 17L + y * 7L);
                    if (dist < bord) {
                        plan.put(Mth.floor(cx) + x, Mth.floor(cy) + y, Mth.floor(cz) + z, FEUILLE, false);
                    }
                }
            }
        }
    }

    /**
     * The fixed sel numbers passed to alea keep every draw tied to one feature, so the same seed
     * always gives the same tree.
     */
    public static List<Bloc> forme(long graine) {
        Plan plan = new Plan();
        long hash = melange(graine ^ 0x5041L);

        // alea is below 1, so multiplying by 2 and truncating gives 0 or 1; stilt height is 3 or
        // 4.
        int echasses = 3 + (int) (alea(hash, 1) * 2); // 3..4
        int fut = 4 + (int) (alea(hash, 2) * 4);      // 4..7 au-dessus
        double incl = (alea(hash, 3) - 0.5) * 0.5;    // inclinaison du tronc
        double inclA = alea(hash, 4) * Math.PI * 2;
        double tx = 0, tz = 0;
        // The lean grows linearly with height. With fut=6, incl=0.2 and inclA=0, the top layer has
        // k=5/6 and tx = 0.2·5/6·6·0.5 = 0.5, which is placed at x = floor(1.0) = 1. After the
        // loop, tx and tz keep that top offset for branches and crown.
        for (int y = echasses; y < echasses + fut; y++) {
            double k = (y - echasses) / (double) fut;
            tx = Math.cos(inclA) * incl * k * fut * 0.5;
            tz = Math.sin(inclA) * incl * k * fut * 0.5;
            plan.put(Mth.floor(tx + 0.5), y, Mth.floor(tz + 0.5), LOG_Y, true);
        }
        // Y of the highest trunk block.
        int sommet = echasses + fut - 1;

        // Racines-échasses : de la base du tronc jusque sous le sol.
        int nr = 5 + (int) (alea(hash, 5) * 4); // 5..8
        double a0 = alea(hash, 6) * Math.PI * 2;
        for (int i = 0; i < nr; i++) {
            double angle = a0 + i * Math.PI * 2 / nr + (alea(hash, 10 + i) - 0.5) * 0.6;
            double rayon = 2.2 + alea(hash, 20 + i) * 1.9; // 2.2..4.1
            double y0 = echasses + 0.4 + alea(hash, 30 + i) * 1.2;
            // Coude au milieu de la racine.
            double mx = Math.cos(angle) * rayon * 0.55, mz = Math.sin(angle) * rayon * 0.55;
            double my = y0 - 0.2;
            double ex = Math.cos(angle) * rayon, ez = Math.sin(angle) * rayon;
            // The first segment runs from the trunk centre out to 55% of the radius while dropping
            // 0.2. The second runs to the full radius at y -0.6, which floors to -1, one block
            // below the ground level.
            trait(plan, 0.5, y0, 0.5, mx + 0.5, my, mz + 0.5, RACINES);
            trait(plan, mx + 0.5, my, mz + 0.5, ex + 0.5, -0.6, ez + 0.5, RACINES);
        }

        // Branches latérales sous le sommet, attachées au tronc par un trait.
        int nb = 3 + (int) (alea(hash, 7) * 3); // 3..5
        List<double[]> bouts = new ArrayList<>();
        for (int i = 0; i < nb; i++) {
            // The 0.7 offset from a0 turns the branches away from the root angles.
            double angle = a0 + 0.7 + i * Math.PI * 2 / nb + (alea(hash, 40 + i) - 0.5) * 0.7;
            double y0 = sommet - 2 - alea(hash, 50 + i) * 2.0; // 2..4 sous le sommet
            double l = 2.4 + alea(hash, 60 + i) * 2.2;         // portée 2.4..4.6
            double bx = tx + Math.cos(angle) * l, bz = tz + Math.sin(angle) * l;
            double by = y0 + 1.0 + alea(hash, 70 + i) * 1.5;   // bout qui remonte
            // Logs take the axis of the larger horizontal component of the direction, so a branch
            // at 30° from +x uses LOG_X.
            int axe = Math.abs(Math.cos(angle)) > Math.abs(Math.sin(angle)) ? LOG_X : LOG_Z;
            trait(plan, tx + 0.5, y0, tz + 0.5, bx + 0.5, by, bz + 0.5, axe);
            bouts.add(new double[] {bx, by, bz, angle});
        }

        // Gourmand horizontal de 1 à 2 blocs qui perce du tronc sous la fourche.
        if (alea(hash, 111) < 0.66 && fut >= 4) {
            // The sprout starts between echasses+1 and echasses+fut-3. With fut=4 the factor is 1,
            // so ys is always echasses+1.
            int ys = echasses + 1 + (int) (alea(hash, 112) * (fut - 3));
            double k = (ys - echasses) / (double) fut;
            // Uses the same lean formula as the trunk loop so the sprout starts at the trunk
            // column of layer ys.
            int cx = Mth.floor(Math.cos(inclA) * incl * k * fut * 0.5 + 0.5);
            int cz = Mth.floor(Math.sin(inclA) * incl * k * fut * 0.5 + 0.5);
            int q = (int) (alea(hash, 113) * 4);
            // q from 0 to 3 picks +x, -x, +z or -z.
            int dx = q == 0 ? 1 : q == 1 ? -1 : 0, dz = q == 2 ? 1 : q == 3 ? -1 : 0;
            int l = 1 + (alea(hash, 114) < 0.5 ? 1 : 0);
            for (int i = 1; i <= l; i++) {
                // Not forced, so an existing wood cell at the same spot is kept, because ties keep
                // the earlier cell.
                plan.put(cx + dx * i, ys, cz + dz * i, dx != 0 ? LOG_X : LOG_Z, false);
            }
        }

        // Touffes : une sur le sommet, une à chaque bout de branche.
        nappe(plan, hash, tx + 0.5, sommet + 1.0, tz + 0.5, 3.4 + alea(hash, 80) * 1.2, 1.6, 100);
        int bi = 0;
        for (double[] bout : bouts) {
            // Each tuft gets its own sel block (200, 250, 300…) so tufts do not share edge noise.
            nappe(plan, hash, bout[0] + 0.5, bout[1] + 0.6, bout[2] + 0.5, 2.4 + alea(hash, 90 + bi) * 1.2, 1.3, 200 + bi * 50L);
            bi++;
        }
        // Racines aériennes tombant des premiers bouts de branche.
        int na = (int) (alea(hash, 8) * 2.6); // 0..2
        for (int i = 0; i < na && i < bouts.size(); i++) {
            double[] bout = bouts.get(i);
            int x = Mth.floor(bout[0] + 0.5), z = Mth.floor(bout[2] + 0.5);
            // Roots go down to y=-1, one block under the ground level. RACINES outranks leaves, so
            // the column cuts through any leaves in its way.
            for (int y = Mth.floor(bout[1]) - 1; y >= -1; y--) { // descend jusque sous le sol
                plan.put(x, y, z, RACINES, false);
            }
        }

        // Distances des feuilles au bois le plus proche ; les feuilles hors de
        // portée sont retirées.
        Map<Long, Integer> distance = new HashMap<>();
        ArrayDeque<int[]> file = new ArrayDeque<>();
        for (var cell : plan.cellules.values()) {
            // Wood types are 0 to 3, so this keeps the four wood types and no other.
            if (cell[3] <= BOIS) { // bois (Y, X, Z, plein)
                distance.put(cle(cell[0], cell[1], cell[2]), 0);
                file.add(cell);
            }
        }
        int[][] dirs = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
        while (!file.isEmpty()) {
            var cell = file.poll();
            int dist = distance.get(cle(cell[0], cell[1], cell[2]));
            // Cells at distance 6 do not spread further, so leaves get distances 1 to 6 and leaves
            // more than six steps from wood, counted through leaves, stay unscored.
            if (dist >= 6) continue;
            for (int[] dir : dirs) {
                long k = cle(cell[0] + dir[0], cell[1] + dir[1], cell[2] + dir[2]);
                var voisin = plan.cellules.get(k);
                if (voisin != null && voisin[3] == FEUILLE && !distance.containsKey(k)) {
                    distance.put(k, dist + 1);
                    file.add(voisin);
                }
            }
        }
        // Removes leaves that the search did not reach, before choosing where things hang, so no
        // liana hangs from a removed leaf.
        plan.cellules.values().removeIf(c -> c[3] == FEUILLE
                && !distance.containsKey(cle(c[0], c[1], c[2])));

        // Lianes et fruits pendus sous une partie de la couronne.
        List<int[]> dessous = new ArrayList<>();
        for (var cell : plan.cellules.values()) {
            if (cell[3] == FEUILLE && plan.libre(cell[0], cell[1] - 1, cell[2])) dessous.add(cell);
        }
        // Sorting by y, then by x·64+z, ties each cell's draw index ki to its position rather than
        // to the order of the map.
        dessous.sort((a, b) -> a[1] != b[1] ? Integer.compare(a[1], b[1])
                : Integer.compare(a[0] * 64 + a[2], b[0] * 64 + b[2]));
        List<int[]> ajout = new ArrayList<>();
        int ki = 0;
        for (var cell : dessous) {
            double v = alea(hash, 300 + ki++);
            // About 13% of free undersides get a liana and the next 8% (0.13 to 0.21) get a fruit.
            if (v < 0.13) {
                int l = 2 + (int) (alea(hash, 900 + ki) * 4); // liane de 2 à 5 blocs
                int[] der = null;
                // The liana stops at its length, at an occupied cell, or when the next block would
                // be at y ≤ 0 relative to the ground. der then marks the lowest placed block.
                for (int y = 1; y <= l && cell[1] - y > 0 && plan.libre(cell[0], cell[1] - y, cell[2]); y++) {
                    der = new int[] {cell[0], cell[1] - y, cell[2], LIANE, 0};
                    ajout.add(der);
                }
                if (der != null) der[4] = 1; // pointe
            } else if (v < 0.21) {
                ajout.add(new int[] {cell[0], cell[1] - 1, cell[2], FRUIT, (int) (alea(hash, 1700 + ki) * 3)});
            }
        }

        List<Bloc> blocs = new ArrayList<>();
        for (var cell : plan.cellules.values()) {
            Integer dist = distance.get(cle(cell[0], cell[1], cell[2]));
            // Wood and roots have no entry in distance except wood at 0, so roots get 7.
            blocs.add(new Bloc(cell[0], cell[1], cell[2], cell[3], dist == null ? 7 : dist, 0));
        }
        for (var cell : ajout) {
            blocs.add(new Bloc(cell[0], cell[1], cell[2], cell[3], 0, cell[4]));
        }
        // Sorted bottom-up so lower blocks come first in the list.
        blocs.sort((a, b) -> a.dy() != b.dy() ? Integer.compare(a.dy(), b.dy())
                : Integer.compare(a.dx() * 64 + a.dz(), b.dx() * 64 + b.dz()));
        return blocs;
    }

    /**
     * Leaf distance is clamped to the property range 1..7, and leaves are marked persistent only
     * at 7. Fruit age is capped at 2.
     */
    public static BlockState etat(Bloc bloc) {
        return switch (bloc.type()) {
            case LOG_Y -> Strate14.BUCHE.get().defaultBlockState();
            case LOG_X -> Strate14.BUCHE.get().defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
            case LOG_Z -> Strate14.BUCHE.get().defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z);
            case BOIS -> Strate14.BOIS.get().defaultBlockState();
            case RACINES -> Strate14.RACINES.get().defaultBlockState();
            case FEUILLE -> Strate14.FEUILLES.get().defaultBlockState()
                            .setValue(LeavesBlock.DISTANCE, Math.max(1, Math.min(7, bloc.distance())))
                            .setValue(LeavesBlock.PERSISTENT, bloc.distance() >= 7);
            case LIANE -> Strate14.LIANE.get().defaultBlockState()
                            .setValue(LianePaletuvier.POINTE, bloc.age() == 1);
            default -> Strate14.FRUIT.get().defaultBlockState()
                            .setValue(FruitPaletuvier.AGE, Math.min(2, bloc.age()));
        };
    }

    /** Fait pousser l'arbre au pied donné. Faux si un bloc solide gêne
     *  l'emprise hors sol. */
    public static boolean pousser(ServerLevel niveau, BlockPos pied, long graine) {
        // Offsets are relative to sol, the block under the sapling, so dy=0 maps onto pied itself.
        List<Bloc> plan = forme(graine);
        BlockPos sol = pied.below();
        for (Bloc bloc : plan) {
            // The first pass checks only dy ≥ 0. It returns false before any change to the world,
            // so a failed attempt leaves the sapling and its surroundings as they were.
            if (bloc.dy() < 0) continue; // les racines s'enfoncent dans le terrain
            BlockPos pos = sol.offset(bloc.dx(), bloc.dy() + 1, bloc.dz());
            // The sapling's own cell does not count as an obstacle because it is removed just
            // before placing.
            if (pos.equals(pied)) continue;
            BlockState st = niveau.getBlockState(pos);
            if (!st.isAir() && !st.canBeReplaced() && !(st.getBlock() instanceof net.minecraft.world.level.block.LeavesBlock)) {
                return false;
            }
        }
        niveau.removeBlock(pied, false);
        for (Bloc bloc : plan) {
            BlockPos pos = sol.offset(bloc.dx(), bloc.dy() + 1, bloc.dz());
            BlockState st = niveau.getBlockState(pos);
            // Underground cells are written only where Strate14.sol accepts the state or where
            // there is air. Above ground, air, replaceable blocks and leaves are overwritten, and
            // anything else is silently skipped.
            boolean libre = (bloc.dy() < 0 && (Strate14.sol(st) || st.isAir()))
                    || (bloc.dy() >= 0 && (st.isAir() || st.canBeReplaced() || st.getBlock() instanceof net.minecraft.world.level.block.LeavesBlock));
            // Flag 2 sends the change to clients without neighbour updates.
            if (libre) niveau.setBlock(pos, etat(bloc), 2);
        }
        return true;
    }
}
