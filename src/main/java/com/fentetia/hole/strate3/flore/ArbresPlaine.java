package com.fentetia.hole.strate3.flore;

import com.fentetia.hole.strate3.Strate3;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Les 6 espèces d'arbres de la plaine, modélisées « à la Minecraft » :
 * troncs verticaux, branches horizontales, balle de feuilles aplatie,
 * tout à base de blocs entiers — pas de diagonales volantes.
 *
 * La forme est un plan pur (liste de blocs) calculé à partir d'une graine.
 *
 * Espèces :
 *   OMBRELIER   : tronc décalé de deux pas latéraux, couronne « balle ».
 *   PLEURNACRE  : branches coudées, touffe d'où pendent des cordons de feuilles.
 *   COLOSSIER   : tronc 2x2 + branches en étoile + boule finale.
 *   FUSELIER    : tronc droit étroit, couronne en étages de disques.
 *   TORDELIER   : tronc qui dérive, branchettes en grappes.
 *   CIERGIER    : tronc + bourgeons latéraux + grosse touffe au sommet.
 */
public final class ArbresPlaine {

    public static final int OMBRELIER = 0;
    public static final int PLEURNACRE = 1;
    public static final int COLOSSIER = 2;
    public static final int FUSELIER = 3;
    public static final int TORDELIER = 4;
    public static final int CIERGIER = 5;
    public static final int ESPECES = 6;

    /** Axe de tronc : 0 = vertical, 1 = X, 2 = Z. Noté dans `type`. */
    static final int LOG_Y = 0;
    static final int LOG_X = 1;
    static final int LOG_Z = 2;
    /** Feuille normale / feuille fruitée. Le champ `distance` porte la valeur
     *  de distance pour les feuilles (calculée après le placement). */
    static final int FEUILLE = 3;
    /**
     * Wood types must stay 0..2 with leaf types above them. Wood is tested everywhere as `type <=
     * LOG_Z` and leaves as `>= FEUILLE`.
     */
    static final int FRUIT = 4;

    /** Rayon maximal d'étalement des arbres ; le Colossier a le sien. */
    public static final int RAYON = 12;
    public static final int RAYON_COLOSSE = 15;

    private ArbresPlaine() {
    }

    // ------------------------------------------------------------ données

    /** Bloc de l'arbre : position relative au pied, type, et distance BFS
     *  (0 pour le bois ; 7 si hors de portée du bois → feuille persistante). */
    public record Bloc(int dx, int dy, int dz, int type, int distance) {
    }

    /** Placement dédoublonné. Priorité : tronc > feuille fruitée > feuille. */
    private static final class Plan {
        final Map<Long, int[]> m = new HashMap<>();

        void log(int x, int y, int z, int axe) {
            m.put(cle(x, y, z), new int[]{x, y, z, axe});
        }

        void feuille(int x, int y, int z, boolean fruit) {
            long k = cle(x, y, z);
            int[] e = m.get(k);
            // A leaf never overwrites wood and never demotes a fruit, but a plain leaf can become
            // fruit. log() overwrites anything, so wood placed after leaves wins.
            if (e == null || e[3] == FEUILLE) {
                m.put(k, new int[]{x, y, z, fruit ? FRUIT : FEUILLE});
            }
        }

        boolean vide(int x, int y, int z) {
            return !m.containsKey(cle(x, y, z));
        }
    }

    // -------------------------------------------------------------- forme

    /**
     * Forme de l'arbre, relative au pied (0,0,0). Le résultat connaît déjà
     * la distance des feuilles au bois.
     */
    public static List<Bloc> forme(int espece, long graine) {
        Plan p = new Plan();
        // The species is folded into the seed, so one seed gives unrelated shapes for different
        // species.
        long h = melange(graine ^ (espece * 0x51ED27L));
        switch (espece) {
            case OMBRELIER -> ombrelier(p, h);
            case PLEURNACRE -> pleurnacre(p, h);
            case COLOSSIER -> colossier(p, h);
            case FUSELIER -> fuselier(p, h);
            case TORDELIER -> tordelier(p, h);
            case CIERGIER -> ciergier(p, h);
            default -> pleurnacre(p, h);
        }
        // Distance au bois (BFS à travers les feuilles), comme la distance
        // naturelle des feuilles.
        Map<Long, Integer> d = new HashMap<>();
        ArrayDeque<int[]> file = new ArrayDeque<>();
        for (int[] e : p.m.values()) if (e[3] <= LOG_Z) {
            d.put(cle(e[0], e[1], e[2]), 0);
            file.add(e);
        }
        int[][] dirs = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
        while (!file.isEmpty()) {
            int[] e = file.poll();
            int de = d.get(cle(e[0], e[1], e[2]));
            // Cells at distance 6 are not expanded. Reached leaves get 1..6, and leaves farther
            // away or cut off from wood get no entry; they become 7 below, which etat turns into
            // persistent leaves.
            if (de >= 6) continue;
            for (int[] v : dirs) {
                long k = cle(e[0] + v[0], e[1] + v[1], e[2] + v[2]);
                int[] n = p.m.get(k);
                // Only leaves take a distance, and wood seeded at 0 is never revisited. The queue
                // runs in breadth order, so the first visit is the shortest.
                if (n != null && n[3] >= FEUILLE && !d.containsKey(k)) {
                    d.put(k, de + 1);
                    file.add(n);
                }
            }
        }
        List<Bloc> liste = new ArrayList<>();
        for (int[] e : p.m.values()) {
            Integer de = d.get(cle(e[0], e[1], e[2]));
            liste.add(new Bloc(e[0], e[1], e[2], e[3], de == null ? 7 : de));
        }
        // Bas en premier.
        liste.sort((a, b) -> a.dy != b.dy ? Integer.compare(a.dy, b.dy)
                : Integer.compare(a.dx * 64 + a.dz, b.dx * 64 + b.dz));
        return liste;
    }

    /**
     * L'Ombrelier : tronc vertical décalé de deux pas latéraux, au bout
     * une couronne en disque aplati au rayon variable, bordée en dessous
     * d'un lit de feuilles.
     */
    private static void ombrelier(Plan p, long h) {
        int hauteur = 10 + (int) (u(h, 1) * 5);            // 10 à 14
        double rayon = 5.0 + u(h, 2) * 2.2;                // demi-couronne 5 à 7.2
        // Tronc légèrement vivant : un pas latéral vers le tiers et un autre
        // vers les deux tiers ; chaque décalage pose un bloc horizontal.
        int x = 0, z = 0;
        int pas1 = hauteur / 3 + (int) (u(h, 3) * 2);
        int pas2 = 2 * hauteur / 3 + (int) (u(h, 4) * 2);
        int sx = u(h, 5) < 0.5 ? 1 : -1;
        int sz = u(h, 6) < 0.5 ? 1 : -1;
        for (int y = 0; y < hauteur; y++) {
            // On a step row the old column keeps a block and the trunk continues from the shifted
            // one. With hauteur of at least 10, pas1 and pas2 are at least 2 apart, and pas2 stays
            // below hauteur.
            if (y == pas1) { p.log(x, y, z, LOG_Y); x += sx; p.log(x, y, z, LOG_X); }
            else if (y == pas2) { p.log(x, y, z, LOG_Y); z += sz; p.log(x, y, z, LOG_Z); }
            else p.log(x, y, z, LOG_Y);
        }
        int top = hauteur;
        int r = (int) Math.ceil(rayon);
        // 4 ou 6 branches-support rayonnant sous la couronne.
        int nr = u(h, 7) < 0.5 ? 4 : 6;
        double a0 = u(h, 8) * Math.PI;
        for (int k = 0; k < nr; k++) {
            double a = a0 + k * Math.PI * 2 / nr;
            for (double s = 1.0; s < rayon - 1.2; s += 0.5) {
                int bx = x + (int) Math.round(Math.cos(a) * s);
                int bz = z + (int) Math.round(Math.sin(a) * s);
                // top - 1 is also the last trunk row; the emptiness check keeps branches from
                // replacing the vertical trunk top.
                if (p.vide(bx, top - 1, bz)) {
                    p.log(bx, top - 1, bz, Math.abs(Math.cos(a)) > Math.abs(Math.sin(a)) ? LOG_X : LOG_Z);
                }
            }
        }
        // La balle de feuilles : disque dont le bord s'effiloche, calotte au
        // sommet, lit de feuilles sous le bord.
        for (int dx = -r - 1; dx <= r + 1; dx++)
            for (int dz = -r - 1; dz <= r + 1; dz++) {
                // Keys of the form (dx + 20) * 41 + dz are unique per column while |dx| and |dz|
                // stay within 20. Each effect adds its own base (100, 1000, k + 7, k + 9). The
                // noise moves q by at most ±0.175, roughening the edge.
                double q = Math.sqrt(dx * dx + dz * dz) + 0.35 * (u(h, 100 + (dx + 20) * 41 + dz) - 0.5);
                long k = 1000 + (dx + 20) * 41L + dz;
                // Fruit only outside the central 1.5 blocks, on about 9% of disc cells.
                if (q < rayon - 0.6) p.feuille(x + dx, top, z + dz, q > 1.5 && u(h, k) < 0.09);
                if (q < 2.3) p.feuille(x + dx, top + 1, z + dz, false);
                // Le lit sous le bord de la couronne, avec une seconde
                // couche trouée encore plus bas.
                if (q >= rayon - 1.6 && q < rayon + 0.3) {
                    p.feuille(x + dx, top - 1, z + dz, false);
                    // The lower layer appears only under the outer edge, on about 55% of those
                    // cells, 22% of them fruit.
                    if (q >= rayon - 0.7 && u(h, k + 7) < 0.55)
                        p.feuille(x + dx, top - 2, z + dz, u(h, k + 9) < 0.22);
                }
            }
    }

    /**
     * Le Pleurnacre : tronc court, une branche coudée par direction
     * horizontale vers le haut du tronc, touffe ellipsoïde d'où pendent
     * des cordons de feuilles.
     */
    private static void pleurnacre(Plan p, long h) {
        int hauteur = 5 + (int) (u(h, 1) * 3);             // 5 à 7
        for (int y = 0; y < hauteur; y++) p.log(0, y, 0, LOG_Y);
        // Racines : un bloc au pied sur certains flancs.
        for (Direction d : Direction.Plane.HORIZONTAL)
            if (u(h, 10 + d.ordinal()) < 0.5) p.log(d.getStepX(), 0, d.getStepZ(), LOG_Y);
        // Une branche coudée par direction horizontale.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // Each branch sits at hauteur - 2 or hauteur - 1. It has one block out, then an elbow
            // two out: a horizontal block above a vertical one.
            int y = hauteur - 2 + (int) (u(h, 20 + d.ordinal()) * 2);
            int axe = d.getAxis() == Direction.Axis.X ? LOG_X : LOG_Z;
            p.log(d.getStepX(), y, d.getStepZ(), axe);
            p.log(2 * d.getStepX(), y + 1, 2 * d.getStepZ(), axe);
            p.log(2 * d.getStepX(), y, 2 * d.getStepZ(), LOG_Y);
        }

        double rx = 3.6 + u(h, 2) * 0.8;
        double ry = 2.6;
        int cy = hauteur + 1;
        int r = (int) Math.ceil(rx) + 1;
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++)
                for (int dy = -3; dy <= 3; dy++) {
                    // dy + 3 is 0..6, below the factor 13, so keys stay unique per cell.
                    long k = 5000 + ((dx + 20) * 41L + dz) * 13L + dy + 3;
                    double q = (dx * dx + dz * dz) / (rx * rx) + (dy * dy) / (ry * ry);
                    // Noise shrinks the ellipsoid threshold by up to 18%.
                    if (q < 1.0 - 0.18 * u(h, k)) p.feuille(dx, cy + dy, dz, false);
                }
        // Les pampilles : des cordons de feuilles pendent sous la touffe,
        // hors du centre.
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++) {
                double rr = Math.sqrt(dx * dx + dz * dz);
                if (rr < 1.8) continue;
                long k = 9000 + (dx + 20) * 41L + dz;
                if (u(h, k) > 0.5) continue;
                int bas = Integer.MAX_VALUE;
                // Scanning upward from dy = -3 finds the lowest occupied cell in the column,
                // possibly a branch log. A column with nothing in range gets no cord.
                for (int dy = -3; dy <= 3; dy++) if (!p.vide(dx, cy + dy, dz)) { bas = cy + dy; break; }
                if (bas == Integer.MAX_VALUE) continue;
                int lg = 2 + (int) (u(h, k + 1) * 4) + (rr > 3.0 ? 1 : 0);
                // Cords stop above y = 0, so they never reach the foot layer. Length is 2 to 5,
                // plus 1 beyond 3 blocks from the axis.
                for (int i = 1; i <= lg && bas - i > 0; i++) p.feuille(dx, bas - i, dz, false);
            }
    }

    /** Une boule de feuilles au bord bruité.
     *  `fy` aplatit/étire sur l'axe vertical (1.0 = sphère). Les fruits ne
     *  viennent que dans la moitié basse, avec la probabilité `fruits`. */
    private static void boule(Plan p, long h, int cx, int cy, int cz,
                              double r, double fy, long sel, double fruits) {
        int n = (int) Math.ceil(r);
        for (int dx = -n; dx <= n; dx++)
            for (int dz = -n; dz <= n; dz++)
                for (int dy = -n; dy <= n; dy++) {
                    long k = sel + ((dx + 20) * 41L + dz) * 43L + dy + 20;
                    // The vertical radius is r * fy, but dy only spans -ceil(r)..ceil(r), so fy >
                    // 1 cuts the ball flat. The Ciergier flame with r = 2.3 and fy = 1.7 would
                    // reach 3.9 but stops at dy = ±3.
                    double q = (dx * dx + dz * dz + (dy * dy) / (fy * fy)) / (r * r);
                    if (q < 1.0 - 0.25 * u(h, k))
                        p.feuille(cx + dx, cy + dy, cz + dz, dy < 0 && u(h, k + 3) < fruits);
                }
    }

    /** Une branche droite de (x0,y0,z0) à (x1,y1,z1), tous ses blocs
     *  orientés selon l'axe dominant. */
    private static void branche(Plan p, double x0, double y0, double z0,
                                double x1, double y1, double z1) {
        double dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
        // Using twice the longest span steps half a block at a time, so the rounded points leave
        // no gap. A zero-length branch places one block at the start.
        int n = (int) Math.ceil(Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz)))) * 2;
        // Ties go to vertical first, then to Z when |dx| equals |dz|.
        int axe = Math.abs(dy) >= Math.max(Math.abs(dx), Math.abs(dz)) ? LOG_Y
                : Math.abs(dx) > Math.abs(dz) ? LOG_X : LOG_Z;
        for (int i = 0; i <= n; i++) {
            double t = n == 0 ? 0 : (double) i / n;
            p.log((int) Math.round(x0 + dx * t), (int) Math.round(y0 + dy * t),
                    (int) Math.round(z0 + dz * t), axe);
        }
    }

    /**
     * Le Colossier : tronc massif 2x2, contreforts et racines au pied,
     * 5 à 7 maîtresses en étoile portant chacune une boule de feuilles,
     * et un dôme de feuilles au sommet.
     */
    private static void colossier(Plan p, long h) {
        int hauteur = 22 + (int) (u(h, 1) * 7);            // 22 à 28
        for (int y = 0; y < hauteur; y++)
            for (int dx = 0; dx <= 1; dx++)
                for (int dz = 0; dz <= 1; dz++) p.log(dx, y, dz, LOG_Y);
        // Contreforts autour du tronc (coins et flancs), de hauteurs variées.
        int[][] coins = {{-1, -1}, {2, -1}, {-1, 2}, {2, 2},
                         {-1, 0}, {2, 1}, {0, 2}, {1, -1}};
        for (int i = 0; i < coins.length; i++) {
            // hr is 0 to 3; at 0 that spot gets no buttress.
            int hr = (int) (u(h, 30 + i) * 4);
            for (int y = 0; y < hr; y++) p.log(coins[i][0], y, coins[i][1], LOG_Y);
            // Racines au pied des quatre coins, vers l'extérieur.
            if (i < 4 && u(h, 40 + i) < 0.7) {
                int sx = coins[i][0] < 0 ? -1 : 1, sz = coins[i][1] < 0 ? -1 : 1;
                p.log(coins[i][0] + sx, 0, coins[i][1], LOG_X);
                p.log(coins[i][0], 0, coins[i][1] + sz, LOG_Z);
            }
        }

        int nb = 5 + (int) (u(h, 2) * 3);                  // 5 à 7 maîtresses
        double a0 = u(h, 3) * Math.PI * 2;
        for (int i = 0; i < nb; i++) {
            double a = a0 + i * Math.PI * 2 / nb + (u(h, 50 + i) - 0.5) * 0.6;
            double y0 = hauteur * (0.55 + 0.3 * u(h, 60 + i));
            double lg = 6.0 + u(h, 70 + i) * 4.0;
            // Les maîtresses montent en s'éloignant. Le centre du tronc est
            // à (0.5, 0.5), pas à l'angle du premier bloc.
            double x1 = 0.5 + Math.cos(a) * lg;
            double z1 = 0.5 + Math.sin(a) * lg;
            double y1 = y0 + 3.0 + u(h, 80 + i) * 4.0;
            // Branches start one block out from the 2x2 trunk's centre at (0.5, 0.5), between 55%
            // and 85% of its height. They rise 3 to 7 blocks over 6 to 10 horizontally.
            branche(p, 0.5 + Math.cos(a), y0, 0.5 + Math.sin(a), x1, y1, z1);
            boule(p, h, (int) Math.round(x1), (int) Math.round(y1) + 1, (int) Math.round(z1),
                    3.4 + u(h, 90 + i) * 0.9, 0.7, 10000 + i * 7919L, 0);
        }
        // La cime : un dôme de feuilles.
        boule(p, h, 0, hauteur + 1, 0, 5.2, 0.6, 30000, 0);
    }

    /**
     * Le Fuselier : tronc droit et long, couronne en étages de disques
     * au profil fuselé, au bord bruité.
     */
    private static void fuselier(Plan p, long h) {
        int hauteur = 9 + (int) (u(h, 1) * 6);             // 9 à 14
        for (int y = 0; y < hauteur; y++) p.log(0, y, 0, LOG_Y);

        int bas = 2 + (int) (u(h, 2) * 2);
        int haut = hauteur + 2;
        for (int y = bas; y <= haut; y++) {
            // haut - bas is at least 8 (9 + 2 - 3), so t runs from 0 to 1 with no division by
            // zero.
            double t = (double) (y - bas) / (haut - bas);
            // Profil fuselé en sinus, interrompu par des ruptures : un étage
            // sur trois se réduit, et le rayon baisse légèrement avec la hauteur.
            double r = 0.6 + 2.6 * Math.sin(Math.PI * Math.min(1.0, t * 1.15)) * (1.0 - 0.4 * t);
            if ((y - bas) % 3 == 2) r *= 0.7;
            int n = (int) Math.ceil(r);
            for (int dx = -n; dx <= n; dx++)
                for (int dz = -n; dz <= n; dz++) {
                    double q = Math.sqrt(dx * dx + dz * dz) + 0.4 * (u(h, 200 + (y * 41L + dx + 20) * 41 + dz) - 0.5);
                    if (q <= r) p.feuille(dx, y, dz, false);
                }
        }
        // haut + 1 is three blocks above the last trunk block; leaves there reach wood only
        // through the crown.
        p.feuille(0, haut + 1, 0, false);                  // la pointe
    }

    /**
     * Le Tordelier : tronc court qui dérive d'un cap fixe, puis 2 ou 3
     * branches vers des disques de feuilles portant quelques fruits dessous.
     */
    private static void tordelier(Plan p, long h) {
        int hauteur = 4 + (int) (u(h, 1) * 3);             // 4 à 6
        double ax = (u(h, 2) - 0.5) * 1.6, az = (u(h, 3) - 0.5) * 1.6;
        double x = 0, z = 0;
        for (int y = 0; y < hauteur; y++) {
            int ix = (int) Math.round(x), iz = (int) Math.round(z);
            p.log(ix, y, iz, LOG_Y);
            // Drift is at most 0.4 blocks per row, so the rounded column moves at most one cell
            // per axis. When it moves, a horizontal log at the same height bridges to the new
            // column.
            x += ax * 0.5;
            z += az * 0.5;
            int nx = (int) Math.round(x), nz = (int) Math.round(z);
            if (nx != ix || nz != iz) p.log(nx, y, nz, nx != ix ? LOG_X : LOG_Z);
        }
        // Branches vers les bouquets.
        int nb = 2 + (int) (u(h, 4) * 2);                  // 2 à 3 bouquets
        double a0 = u(h, 5) * Math.PI * 2;
        for (int i = 0; i < nb; i++) {
            double a = a0 + i * Math.PI * 2 / nb;
            double lg = 2.5 + u(h, 10 + i) * 2.5;
            double x1 = x + Math.cos(a) * lg, z1 = z + Math.sin(a) * lg;
            double y1 = hauteur + 1.0 + u(h, 20 + i) * 2.0;
            // Branches start from the final drifted position on the top trunk row.
            branche(p, x, hauteur - 1, z, x1, y1, z1);
            int cx = (int) Math.round(x1), cy = (int) Math.round(y1) + 1, cz = (int) Math.round(z1);
            double r = 2.6 + u(h, 30 + i) * 1.2;
            int n = (int) Math.ceil(r);
            for (int dx = -n; dx <= n; dx++)
                for (int dz = -n; dz <= n; dz++) {
                    long k = 500 + i * 3000L + (dx + 20) * 41L + dz;
                    double q = Math.sqrt(dx * dx + dz * dz) + 0.5 * (u(h, k) - 0.5);
                    if (q < r) {
                        p.feuille(cx + dx, cy, cz + dz, false);
                        if (q < r - 1.2) p.feuille(cx + dx, cy + 1, cz + dz, false);
                        // Grappes de fruits : en dessous, hors du centre.
                        if (q > 1.0 && u(h, k + 11) < 0.12) p.feuille(cx + dx, cy - 1, cz + dz, true);
                    }
                }
        }
    }

    /**
     * Le Ciergier : tronc droit, touffe allongée au sommet et 1 ou 2
     * bourgeons latéraux.
     */
    private static void ciergier(Plan p, long h) {
        int hauteur = 7 + (int) (u(h, 1) * 4);             // 7 à 10
        for (int y = 0; y < hauteur; y++) p.log(0, y, 0, LOG_Y);

        // Touffe sommitale (la flamme).
        boule(p, h, 0, hauteur, 0, 2.3 + u(h, 2) * 0.5, 1.7, 700, 0);

        // Bourgeons latéraux orientés.
        int nt = 1 + (int) (u(h, 3) * 2);                  // 1 à 2
        for (int i = 0; i < nt; i++) {
            double a = u(h, 10 + i) * Math.PI * 2;
            int y = hauteur / 2 + 1 + (int) (u(h, 20 + i) * 2);
            // cos and sin cannot both be under 1/3 in size, so at least one offset is non-zero and
            // the bud log never lands on the trunk. Math.round rounds halves up, so offsets lie in
            // -1..2.
            int dx = (int) Math.round(Math.cos(a) * 1.5);
            int dz = (int) Math.round(Math.sin(a) * 1.5);
            p.log(dx, y, dz, Math.abs(dx) >= Math.abs(dz) ? LOG_X : LOG_Z);
            boule(p, h, dx, y + 1, dz, 1.4, 0.8, 900 + i * 97L, 0);
        }
    }

    // ----------------------------------------------------------- placement

    /** État du bloc dans l'espèce. Les feuilles hors de portée du bois
     *  (distance 7) sont persistantes. */
    public static BlockState etat(int espece, Bloc b) {
        if (b.type <= LOG_Z) {
            Direction.Axis a = b.type == LOG_X ? Direction.Axis.X
                    : b.type == LOG_Z ? Direction.Axis.Z : Direction.Axis.Y;
            return buche(espece).defaultBlockState().setValue(RotatedPillarBlock.AXIS, a);
        }
        BlockState s = feuilles(espece).defaultBlockState().setValue(FeuillesPlaine.FRUIT, b.type == FRUIT);
        // Distance 7 gives a persistent leaf that keeps the default distance; others get 1..6 from
        // the search. Wood never reaches this line.
        return b.distance >= 7 ? s.setValue(LeavesBlock.PERSISTENT, true)
                : s.setValue(LeavesBlock.DISTANCE, b.distance);
    }

    public static RotatedPillarBlock buche(int espece) {
        return switch (espece) {
            case OMBRELIER -> Strate3.BUCHE_OMBRELIER.get();
            case PLEURNACRE -> Strate3.BUCHE_PLEURNACRE.get();
            case COLOSSIER -> Strate3.BUCHE_COLOSSIER.get();
            case FUSELIER -> Strate3.BUCHE_FUSELIER.get();
            case TORDELIER -> Strate3.BUCHE_TORDELIER.get();
            case CIERGIER -> Strate3.BUCHE_CIERGIER.get();
            // Unknown species fall back to Pleurnacre, matching the default in forme.
            default -> Strate3.BUCHE_PLEURNACRE.get();
        };
    }

    public static FeuillesPlaine feuilles(int espece) {
        return switch (espece) {
            case OMBRELIER -> Strate3.FEUILLES_OMBRELIER.get();
            case PLEURNACRE -> Strate3.FEUILLES_PLEURNACRE.get();
            case COLOSSIER -> Strate3.FEUILLES_COLOSSIER.get();
            case FUSELIER -> Strate3.FEUILLES_FUSELIER.get();
            case TORDELIER -> Strate3.FEUILLES_TORDELIER.get();
            case CIERGIER -> Strate3.FEUILLES_CIERGIER.get();
            default -> Strate3.FEUILLES_PLEURNACRE.get();
        };
    }

    /**
     * Pousse l'arbre d'un coup, ou ne pousse pas du tout. Le bois exige des
     * places libres (le pied excepté) ; les feuilles ne remplacent que ce
     * qui est remplaçable et laissent le reste en place.
     */
    static boolean pousser(ServerLevel niveau, BlockPos pos, int espece, long graine) {
        List<Bloc> f = forme(espece, graine);
        for (Bloc b : f) {
            BlockPos p = pos.offset(b.dx, b.dy, b.dz);
            // This pass only reads the world and returns before any block is set, so a refused
            // tree leaves nothing behind. The foot is exempt, and leaves never block growth.
            if (b.type <= LOG_Z && (b.dx != 0 || b.dy != 0 || b.dz != 0)
                    && !libre(niveau.getBlockState(p))) return false;
        }
        for (Bloc b : f) {
            BlockPos p = pos.offset(b.dx, b.dy, b.dz);
            boolean tronc = b.type <= LOG_Z;
            boolean pousse = b.dx == 0 && b.dy == 0 && b.dz == 0;
            BlockState ici = niveau.getBlockState(p);
            // Le pied est toujours posé ; ailleurs le bois prend les places
            // libres et les feuilles seulement les places remplaçables.
            if (pousse || (tronc ? libre(ici) : ici.canBeReplaced())) {
                // UPDATE_CLIENTS sends the change to clients without neighbour updates, so leaf
                // distance and persistence come only from the plan.
                niveau.setBlock(p, etat(espece, b), Block.UPDATE_CLIENTS);
            }
        }
        return true;
    }

    /** Place libre pour le bois : bloc remplaçable ou feuillage. */
    static boolean libre(BlockState e) {
        // Counting leaves as free lets wood grow through existing foliage.
        return e.canBeReplaced() || e.is(BlockTags.LEAVES);
    }

    // ---------------------------------------------------------- auto-test

    /** Auto-test : fait pousser un Ombrelier sur un terrain dégagé où un
     *  coffre et un mur occupent deux places de feuilles, vérifie qu'ils
     *  restent en place, puis nettoie. */
    public static String testPousse(ServerLevel niveau, BlockPos centre) {
        // Clears ±14 blocks around the centre, enough for an Ombrelier, whose leaves stay within
        // about 9 blocks of the foot. Dirt goes one row below and air 40 rows above.
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-14, -1, -14), centre.offset(14, 40, 14))) {
            niveau.setBlock(p, p.getY() < centre.getY() ? Blocks.DIRT.defaultBlockState()
                    : Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        // Un coffre et un mur sur deux places de feuilles distinctes.
        List<Bloc> f = forme(OMBRELIER, 42);
        BlockPos coffre = null, mur = null;
        // Takes the first two leaf cells in bottom-first order.
        for (Bloc b : f) if (b.type > LOG_Z) {
            if (coffre == null) coffre = centre.offset(b.dx, b.dy, b.dz);
            else if (mur == null && !centre.offset(b.dx, b.dy, b.dz).equals(coffre))
                mur = centre.offset(b.dx, b.dy, b.dz);
        }
        if (coffre == null || mur == null) return "arbre S3 : pas de feuillage ECHEC";
        niveau.setBlock(coffre, Blocks.CHEST.defaultBlockState(), Block.UPDATE_CLIENTS);
        niveau.setBlock(mur, Blocks.COBBLESTONE_WALL.defaultBlockState(), Block.UPDATE_CLIENTS);

        boolean pousse = pousser(niveau, centre, OMBRELIER, 42);
        // Leaves never replace the chest or wall. Growth must succeed with both intact and wood at
        // the foot.
        boolean ok = pousse && niveau.getBlockState(coffre).is(Blocks.CHEST)
                && niveau.getBlockState(mur).is(Blocks.COBBLESTONE_WALL)
                && niveau.getBlockState(centre).is(BlockTags.LOGS);

        // Cleanup starts at the centre's height and leaves the dirt floor.
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-14, 0, -14), centre.offset(14, 40, 14))) {
            niveau.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        return "arbre S3 pres d'un coffre et d'un mur : pousse=" + pousse + (ok ? " OK" : " ECHEC");
    }

    // ----------------------------------------------------------- commune

    static long melange(long h) {
        // Every input bit affects every output bit, so nearby seeds give unrelated trees.
        h ^= h >>> 33;
        h *= 0xff51afd7ed558ccdL;
        h ^= h >>> 33;
        h *= 0xc4ceb9fe1a85ec53L;
        return h ^ (h >>> 33);
    }

    private static double u(long h, long k) {
        // Keeps the top 53 bits, giving a double in [0, 1). Multiplying k by the odd constant
        // spreads consecutive keys before mixing, so each key acts as a separate draw.
        return (melange(h + k * 0x9E3779B97F4A7C15L) >>> 11) * 0x1.0p-53;
    }

    private static long cle(int x, int y, int z) {
        // Each coordinate is shifted by 512 into its own 20-bit field, so keys stay unique while
        // every value lies in -512..524287. z is OR'ed in as an int, so a z below -512 would
        // sign-extend into the other fields. The origin packs to (512<<40)|(512<<20)|512.
        return ((long) (x + 512) << 40) | ((long) (y + 512) << 20) | (z + 512);
    }
}
