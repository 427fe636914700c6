package com.fentetia.hole.strate5;

import com.fentetia.hole.ile.NuageAbyssal;
import com.fentetia.hole.strate2.flore.LianeFaille;
import com.fentetia.hole.strate4.TerrainStrate4;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Le décor de la strate 5, dessiné chunk par chunk.
 *
 * Deux familles :
 *
 *   - l'APPARENCE (arrivée, bord) autour de l'orifice, posée en mode 2 :
 *     elle peut entamer la pierre des strates 4 et 5 ;
 *
 *   - la STRUCTURE (lacis), posée en mode 0, dans l'air seulement. Les
 *     segments ne dépendent que de la graine et de la cellule de 64 blocs :
 *     chaque chunk pose les segments qui le touchent, et ses voisins font le
 *     même calcul — les morceaux s'accordent par construction.
 */
public final class DecorStrate5 {

    private DecorStrate5() {}

    /** Côté d'une cellule de lacis, en blocs. */
    static final int CELLULE = 64;
    /** Nombre de cellules consultées de chaque côté de celle du chunk. */
    static final int PORTEE = 3;

    /** Racines qui bordent l'orifice. */
    static final int BORD       = 7;
    /** Tiges pendantes sous le noeud d'arrivée. */
    static final int PENDANTES  = 3;
    /** Racines folles qui partent de l'arrivée. */
    static final int FOLLES     = 9;

    /** Un segment : ax,ay,az → bx,by,bz avec un rayon, et son emprise en x/z. */
    static final class Seg {
        static final int RACINE = 0, FILAMENT = 1, NOEUD = 2, BRIN = 3;
        final int sorte;
        final double ax, ay, az, bx, by, bz, r;
        final int x0, x1, z0, z1;
        int decal; // décalage vertical, retiré de y pour le hachage des blocs

        Seg(int sorte, double ax, double ay, double az, double bx, double by, double bz, double r) {
            this.sorte = sorte;
            this.ax = ax; this.ay = ay; this.az = az;
            this.bx = bx; this.by = by; this.bz = bz;
            this.r = r;
            // Padding by r + 1 keeps every block whose centre lies within r of the axis inside the
            // box. With ax = 10.2, bx = 14.7 and r = 2, x0 = 7 and x1 = 17.
            this.x0 = Mth.floor(Math.min(ax, bx) - r - 1);
            this.x1 = Mth.floor(Math.max(ax, bx) + r + 1);
            this.z0 = Mth.floor(Math.min(az, bz) - r - 1);
            this.z1 = Mth.floor(Math.max(az, bz) + r + 1);
        }

        /**
         * True when the padded x/z box overlaps the 16 × 16 columns cx0..cx0 + 15, cz0..cz0 + 15.
         */
        boolean touche(int cx0, int cz0) {
            return x1 >= cx0 && x0 <= cx0 + 15 && z1 >= cz0 && z0 <= cz0 + 15;
        }
    }

    private static final ConcurrentHashMap<Long, List<Seg>> CELLULES = new ConcurrentHashMap<>();
    private static volatile TerrainStrate5 cacheDe;
    static final int MERES_MIN = 3, MERES_MAX = 5;
    /** Longueur d'un pas de marche d'une racine. */
    static final double PAS = 3.5;
    static final int PAS_MAX = 60;

    /** Le décor du chunk : l'arrivée et le bord de l'orifice, puis les lacis
     *  des cellules voisines qui le touchent. */
    public static void dessiner(TerrainStrate5 t, ChunkAccess chunk) {
        int x0 = chunk.getPos().x << 4, z0 = chunk.getPos().z << 4;
        List<Seg> segs = new ArrayList<>();
        arrivee(t, segs);
        bord(t, segs, 356);
        for (Seg s : segs)
            if (s.touche(x0, z0)) poser(chunk, s, x0, z0, s.sorte == Seg.BRIN ? 0 : 2);
        // les lacis ne se posent que dans l'air (mode 0) ; les brins en
        // dernier, pour pendre sous les racines déjà posées
        List<Seg> lacis = autour(t, x0, z0);
        for (Seg s : lacis)             if (s.sorte != Seg.BRIN)    poser(chunk, s, x0, z0, 0);
        // Brins go last, so they can hang from roots of every consulted cell.
        for (Seg s : lacis)             if (s.sorte == Seg.BRIN)    poser(chunk, s, x0, z0, 0);
    }

    /** Le bord de l'orifice vers la strate 5, posé sans décalage dans les
     *  chunks de la strate 4 proches de cet orifice. */
    public static void bordStrate4(TerrainStrate4 t4, ChunkAccess chunk) {
        int x0 = chunk.getPos().x << 4, z0 = chunk.getPos().z << 4;
        // Only chunks whose centre is within 60 blocks of the hole on each axis. The farthest rim
        // piece, the outer leg end, sits at 32.4 blocks plus its radius and padding.
        if (Math.abs(x0 + 8 - t4.trou5X) > 60 || Math.abs(z0 + 8 - t4.trou5Z) > 60) return;
        List<Seg> segs = new ArrayList<>();
        bord(TerrainStrate5.pour(t4.ile), segs, 0);
        for (Seg s : segs)
            if (s.touche(x0, z0)) poser(chunk, s, x0, z0, s.sorte == Seg.BRIN ? 0 : 2);
    }

    // ────────────────────────────────────────── l'APPARENCE : bord et arrivée

    /** Les racines du bord de l'orifice, décalées en hauteur de
     *  {@code decalage} ; chaque segment ajouté garde ce décalage. */
    static void bord(TerrainStrate5 t, List<Seg> segs, int decalage) {
        int debut = segs.size();
        bordSansDecal(t, segs, decalage);
        // Decal is set only after the segments are built, on exactly the ones this call added, so
        // the segments already in the list keep their own offset.
        for (int i = debut; i < segs.size(); i++) segs.get(i).decal = decalage;
    }

    private static void bordSansDecal(TerrainStrate5 t, List<Seg> segs, int decalage) {
        TerrainStrate4 t4 = t.t4;
        double cx = t4.trou5X + 0.5, cz = t4.trou5Z + 0.5;
        // With decalage 356 the descent ends at bas + 356 = noeudHaut - 3, the height of the
        // arrival ring (h - 3 in arrivee), so the rim roots of strate 5 come down onto that ring.
        int bas = t.noeudHaut - 356 - 3;
        // des racines réparties autour de l'orifice, posées au sol de la
        // strate 4, qui tombent droit dans le puits
        for (int i = 0; i < BORD; i++) {
            double a = (i + 0.6 * TerrainStrate5.u(t.graine ^ 0xB0D0L, i)) * Math.PI * 2 / BORD;
            double r0 = 1.8 + 0.9 * TerrainStrate5.u(t.graine ^ 0xB0D1L, i);
            double rr = 23.4;
            double ca = Math.cos(a), sa = Math.sin(a);
            double px = cx + ca * rr, pz = cz + sa * rr;
            // The ground is sampled 7 blocks beyond the rim (30.4 from the axis), where the lying
            // leg comes in.
            int haut = t4.fond(Mth.floor(cx + ca * (rr + 7)), Mth.floor(cz + sa * (rr + 7))).sol + 1;
            // la jambe couchée qui vient de l'extérieur jusqu'au bord
            segs.add(new Seg(Seg.RACINE, cx + ca * (rr + 9), haut - 1.5 + decalage, cz + sa * (rr + 9),
                             px, haut + decalage, pz, r0 + 0.3));
            // puis la descente verticale, par tronçons de 6 blocs
            for (double y = haut; y > bas;) {
                double ny = Math.max(bas, y - 6);
                double r = r0 + 0.5 * Math.sin(ny / 7.0 + i * 1.7);
                segs.add(new Seg(Seg.RACINE, px, y + decalage, pz, px, ny + decalage, pz, r));
                y = ny;
            }

            // un noeud au sol, côté orifice de la racine
            double sr = rr - r0 - 1.6;
            // Centring on the block makes the node and its brin share one column.
            double sx = Math.floor(cx + ca * sr) + 0.5;
            double sz = Math.floor(cz + sa * sr) + 0.5;
            segs.add(new Seg(Seg.NOEUD, sx, haut + decalage + 0.5, sz, sx, haut + decalage + 0.5, sz, 1.6));
            // et un brin qui pend depuis ce noeud
            segs.add(new Seg(Seg.BRIN, sx, haut - 1 + decalage, sz, sx, bas + decalage, sz, 0));
        }
    }

    static void arrivee(TerrainStrate5 t, List<Seg> segs) {
        TerrainStrate4 t4 = t.t4;
        double cx = t4.trou5X + 0.5, cz = t4.trou5Z + 0.5;
        int h = t.noeudHaut;
        // un amas de noeuds sous le haut de l'arrivée
        for (int i = 0; i < 26; i++) {
            double a = TerrainStrate5.u(t.graine ^ 0xA401L, i) * Math.PI * 2;
            // The square root pushes draws outward, spreading nodes over the area of the 26-block
            // disc.
            double d = Math.sqrt(TerrainStrate5.u(t.graine ^ 0xA402L, i)) * 26;
            double r = 4 + 3 * TerrainStrate5.u(t.graine ^ 0xA403L, i);
            // The node's top is at y + r = h + 1, whatever its radius.
            double y = h - r + 1;
            segs.add(new Seg(Seg.NOEUD, cx + Math.cos(a) * d, y, cz + Math.sin(a) * d,
                                         cx + Math.cos(a) * d, y, cz + Math.sin(a) * d, r));
        }
        // un anneau de racines qui ceinture l'amas
        int n = 12;
        for (int i = 0; i < n; i++) {
            double a = i * Math.PI * 2 / n, b = (i + 1) * Math.PI * 2 / n;
            double rr = 25.0;
            segs.add(new Seg(Seg.RACINE, cx + Math.cos(a) * rr, h - 3, cz + Math.sin(a) * rr,
                                         cx + Math.cos(b) * rr, h - 3, cz + Math.sin(b) * rr, 3.2));
        }

        // les tiges pendantes : elles descendent vers le sol en s'écartant de
        // l'axe et s'arrêtent à une fraction de la hauteur
        for (int j = 0; j < PENDANTES; j++) {
            // Spacing divides the circle by 3 (120° apart), not by PENDANTES.
            double a = (j + 0.4 * TerrainStrate5.u(t.graine ^ 0xA410L, j)) * Math.PI * 2 / 3;
            double rr = 19.0;
            double px = cx + Math.cos(a) * rr, pz = cz + Math.sin(a) * rr;
            int sol = t.fond(Mth.floor(px), Mth.floor(pz)).sol;
            // The end is 35 to 55 % of the way down. With h = 200, sol = 100 and a factor of 0.45,
            // fin = 155.
            double fin = h - (h - sol) * (0.35 + 0.2 * TerrainStrate5.u(t.graine ^ 0xA411L, j));
            double r0 = 2.4, qx = px, qz = pz;
            for (double y = h - 3; y > fin;) {
                double ny = y - 5;
                // p runs from near 0 at the top to about 1 at fin. The floor of 1 avoids a zero
                // divisor.
                double p = (h - ny) / Math.max(1, h - fin);
                // The drift grows as p², reaching 14 blocks outward at the bottom, plus a
                // 3.5-block wobble.
                double nx = px + Math.cos(a) * 14 * p * p + 3.5 * Math.sin(ny / 9.0 + j);
                double nz = pz + Math.sin(a) * 14 * p * p + 3.5 * Math.cos(ny / 10.0 + 2 * j);
                segs.add(new Seg(Seg.RACINE, qx, y, qz, nx, ny, nz, Math.max(1, r0 * (1 - 0.6 * p))));
                qx = nx; qz = nz;
                y = ny;
            }
        }

        // les racines folles qui partent de l'arrivée, tirées vers l'extérieur
        long g = t.graine ^ 0xA420L;
        // The counter sits in an array so that filer and its recursive branches all advance one
        // shared sequence of draws. Every draw shifts all later ones, so adding, removing or
        // reordering a draw changes every later segment of the cell or the arrival.
        int[] k = {0};
        List<double[]> pts = new ArrayList<>();
        for (int j = 0; j < FOLLES; j++) {
            double a = TerrainStrate5.u(g, k[0]++) * Math.PI * 2;
            double rr = 24.0 + 3 * TerrainStrate5.u(g, k[0]++);
            double[] d = direction(TerrainStrate5.u(g, k[0]++), 0.15 + 0.7 * TerrainStrate5.u(g, k[0]++));
            d[0] += Math.cos(a) * 0.8; d[2] += Math.sin(a) * 0.8; // penche vers l'extérieur
            double[] o = {cx + Math.cos(a) * rr, h - 4 - 6 * TerrainStrate5.u(g, k[0]++), cz + Math.sin(a) * rr};
            // un brin qui part exactement à h - 4 commence un bloc plus bas
            List<Seg> folle = new ArrayList<>();
            // The cell centre given is the hole axis, so the soft pull keeps these roots around
            // the arrival.
            filer(t, folle, pts, g, k, o, d, 1.6 + 2.6 * TerrainStrate5.u(g, k[0]++), 2, cx, cz);
            for (Seg s : folle)
                segs.add(s.sorte == Seg.BRIN && s.ay == h - 4
                    ? new Seg(Seg.BRIN, s.ax, s.ay - 1, s.az, s.bx, s.by, s.bz, 0) : s);
        }
    }

    // ───────────────────────────────────────────────── la STRUCTURE : les lacis

    /**
     * Les lacis du chunk : les segments des cellules voisines qui le touchent.
     * Une cellule ne dépend que du terrain et de sa coordonnée — deux chunks
     * qui la consultent obtiennent les mêmes segments.
     */
    static List<Seg> autour(TerrainStrate5 t, int x0, int z0) {
        List<Seg> l = new ArrayList<>();
        int ci = Math.floorDiv(x0, CELLULE), cj = Math.floorDiv(z0, CELLULE);
        for (int i = ci - PORTEE; i <= ci + PORTEE; i++)
            for (int j = cj - PORTEE; j <= cj + PORTEE; j++)
                for (Seg s : cellule(t, i, j)) if (s.touche(x0, z0)) l.add(s);
        return l;
    }

    static synchronized List<Seg> cellule(TerrainStrate5 t, int i, int j) {
        // The cache holds cells for one terrain only. Switching terrain empties it, because cell
        // contents depend on the seed and the ground.
        if (cacheDe != t) { CELLULES.clear(); cacheDe = t; }
        // Packs i into the high 32 bits and j into the low 32, so distinct cells give distinct
        // keys; i = 1, j = -1 gives 0x00000001FFFFFFFF.
        long cle = ((long) i << 32) ^ (j & 0xFFFFFFFFL);
        List<Seg> deja = CELLULES.get(cle);
        if (deja != null) return deja;
        List<Seg> l = genererCellule(t, i, j);
        // Clearing loses nothing but time: a cell depends only on the terrain and (i, j), so it is
        // rebuilt identically when asked for again.
        if (CELLULES.size() > 6000) CELLULES.clear(); // borne la mémoire
        CELLULES.put(cle, l);
        return l;
    }

    private static long cleCellule(int i, int j) {
        // Odd multipliers mix the two coordinates, so neighbouring cells get unrelated seeds.
        // Overflow wraps, as long arithmetic does.
        return (long) i * 0x9E3779B1L + (long) j * 0x85EBCA77L;
    }

    /** Courbe de Bézier cubique échantillonnée en n + 1 points, de a à b. */
    private static double[][] bezier(double[] a, double[] c1, double[] c2, double[] b, int n) {
        double[][] p = new double[n + 1][3];
        for (int k = 0; k <= n; k++) {
            double s = (double) k / n, m = 1 - s;
            for (int d = 0; d < 3; d++)
                p[k][d] = m * m * m * a[d] + 3 * m * m * s * c1[d]
                        + 3 * m * s * s * c2[d] + s * s * s * b[d];
        }
        return p;
    }

    /** Une place où une racine peut naître : loin des deux trous et de la paroi. */
    private static boolean libre(TerrainStrate5 t, double x, double z) {
        double dc = Math.hypot(x - t.centreX, z - t.centreZ);
        double d5 = Math.hypot(x - t.t4.trou5X, z - t.t4.trou5Z);
        return d5 > 30 && dc > 34 && dc < t.rayon(Math.atan2(z - t.centreZ, x - t.centreX)) - 12;
    }

    private static double cxmOf(int ci) { return ci * CELLULE + CELLULE / 2.0; }
    private static double czmOf(int cj) { return cj * CELLULE + CELLULE / 2.0; }

    private static double[] direction(double a, double b) {
        double ph = a * Math.PI * 2;
        double cz = (b * 2 - 1) * 0.92; // on reste ~23° au large des pôles
        double sz = Math.sqrt(1 - cz * cz);
        return new double[]{ Math.cos(ph) * sz, cz, Math.sin(ph) * sz };
    }

    /** Le point est dans la paroi, sous le sol, au-dessus du plafond ou dans
     *  le trou vers la strate 6. */
    private static boolean plein(TerrainStrate5 t, double x, double y, double z) {
        TerrainStrate5.Fond f = t.fond(Mth.floor(x), Mth.floor(z));
        return f.paroi || y <= f.sol || y >= f.plafond || f.trou6;
    }

    /** Marche une racine depuis o, direction d0. Son rayon s'affine, elle
     *  s'arrête en butant sur la roche et se ramifie jusqu'à {@code prof}
     *  niveaux. {@code points} reçoit le centre et le rayon de chaque pas. */
    private static void filer(TerrainStrate5 t, List<Seg> l, List<double[]> points,
                              long g, int[] k, double[] o, double[] d0, double r0,
                              int prof, double cxm, double czm) {
        double x = o[0], y = o[1], z = o[2];
        double dx = d0[0], dy = d0[1], dz = d0[2];
        double r = r0;
        // The walk never thins below 0.6, nor below 35 % of its start. For r0 = 3 the floor is
        // 1.05.
        double fin = Math.max(0.6, r0 * 0.35); // rayon minimal
        double torsion = 0.35 + 0.45 * TerrainStrate5.u(g, k[0]++);
        for (int s = 0; s < PAS_MAX; s++) {
            dx += (TerrainStrate5.u(g, k[0]++) - 0.5) * torsion;
            dy += (TerrainStrate5.u(g, k[0]++) - 0.5) * torsion - (r < 1.2 ? 0.04 : 0); // les fines retombent
            dz += (TerrainStrate5.u(g, k[0]++) - 0.5) * torsion;
            // s'écarte du trou vers la strate 5
            double ex = x - t.t4.trou5X, ez = z - t.t4.trou5Z, e5 = Math.hypot(ex, ez);
            if (e5 < 30) { dx += ex / e5 * 0.6; dz += ez / e5 * 0.6; }
            // s'écarte du trou central
            double cx = x - t.centreX, cz = z - t.centreZ, e6 = Math.hypot(cx, cz);
            if (e6 < 42) { dx += cx / e6 * 0.6; dz += cz / e6 * 0.6; }
            // reste autour de SA cellule
            double mx = x - cxm, mz = z - czm, em = Math.hypot(mx, mz);
            // Soft pull back once the walk is more than 1.6 cells (102.4 blocks) from its cell
            // centre. A chunk only looks PORTEE cells away, so a segment that reaches past them is
            // never drawn there.
            if (em > CELLULE * 1.6) { dx -= mx / em * 0.5; dz -= mz / em * 0.5; }
            double nd = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // The direction is made unit length, so each step moves exactly PAS = 3.5 blocks.
            dx /= nd; dy /= nd; dz /= nd;

            double nx = x + dx * PAS, ny = y + dy * PAS, nz = z + dz * PAS;
            double nr = Math.max(fin, r * (0.985 + 0.02 * TerrainStrate5.u(g, k[0]++)));
            boolean bute = plein(t, nx, ny, nz);
            if (bute) {
                // le dernier segment s'enfonce un peu plus loin dans la roche,
                // plus épais
                l.add(new Seg(Seg.RACINE, x, y, z, nx + dx * 3, ny + dy * 3, nz + dz * 3, nr + 1.2));
                break;
            }
            l.add(new Seg(Seg.RACINE, x, y, z, nx, ny, nz, (r + nr) / 2));
            // Only steps that end in air are recorded, so filaments and nodes attach in the open.
            points.add(new double[]{ nx, ny, nz, nr });

            // sous un pas presque horizontal, parfois un brin qui pend
            if (Math.abs(dy) < 0.5 && TerrainStrate5.u(g, k[0]++) < 0.3) {
                double bx = Math.floor(nx) + 0.5, bz = Math.floor(nz) + 0.5,
                        by = Math.floor(ny - nr + 0.2);
                l.add(new Seg(Seg.BRIN, bx, by, bz, bx, by - 2 - (int) (TerrainStrate5.u(g, k[0]++) * 7), bz, 0));
            }
            // ramification
            if (prof > 0 && r > 0.9 && TerrainStrate5.u(g, k[0]++) < 0.07) {
                double[] b = direction(TerrainStrate5.u(g, k[0]++), TerrainStrate5.u(g, k[0]++));
                double mlg = 0.45;
                double[] db = {b[0] + dx * mlg, b[1] + dy * mlg, b[2] + dz * mlg};
                // The branch starts at this step and shares the counter and the points list, so
                // its draws come in the middle of the parent's sequence.
                filer(t, l, points, g, k, new double[]{nx, ny, nz}, db,
                      Math.max(0.7, nr * (0.4 + 0.35 * TerrainStrate5.u(g, k[0]++))), prof - 1, cxm, czm);
            }
            x = nx; y = ny; z = nz; r = nr;
        }
    }

    /**
     * Les racines, filaments et noeuds de la cellule (ci, cj).
     */
    static List<Seg> genererCellule(TerrainStrate5 t, int ci, int cj) {
        List<Seg> l = new ArrayList<>();
        double cxm = ci * CELLULE + CELLULE / 2.0, czm = cj * CELLULE + CELLULE / 2.0;
        // rien au-delà de 640 blocs du centre
        if (Math.hypot(cxm - t.centreX, czm - t.centreZ) > 640) return l;
        // The cell seed mixes the terrain seed with the cell key; nothing else enters.
        long g = t.graine ^ 0x1AC15L ^ cleCellule(ci, cj);
        // les centres des pas des racines — filaments et noeuds s'y accrochent
        List<double[]> points = new ArrayList<>();

        // ── les racines ──
        int[] k = {1};
        // The root count comes from draw 0; the counter starts at 1 for everything after it.
        int n = MERES_MIN + (int) (TerrainStrate5.u(g, 0) * (MERES_MAX - MERES_MIN + 1));
        for (int r = 0; r < n; r++) {
            double x = ci * CELLULE + TerrainStrate5.u(g, k[0]++) * CELLULE;
            double z = cj * CELLULE + TerrainStrate5.u(g, k[0]++) * CELLULE;
            // On rejection the counter still moves on, so the next root does not reuse this root's
            // draws.
            if (!libre(t, x, z)) { k[0] += 6; continue; }
            TerrainStrate5.Fond f = t.fond(Mth.floor(x), Mth.floor(z));
            if (f.paroi || f.plafond - f.sol < 12) { k[0] += 6; continue; }
            double y = f.sol + 4 + TerrainStrate5.u(g, k[0]++) * (f.plafond - f.sol - 8);
            double[] d = direction(TerrainStrate5.u(g, k[0]++), TerrainStrate5.u(g, k[0]++));
            double u = TerrainStrate5.u(g, k[0]++);
            double r0 = 1.0 + 3.4 * u * u; // beaucoup de fines, peu d'épaisses
            double[] o = {x, y, z};
            filer(t, l, points, g, k, o, d, r0, 2, cxmOf(ci), czmOf(cj));
            // une racine marche dans les deux sens depuis son origine
            filer(t, l, points, g, k, o, new double[]{-d[0], -d[1], -d[2]}, r0, 2, cxmOf(ci), czmOf(cj));
        }

        // ── les filaments : des courbes pendantes entre deux centres, ou d'un
        // centre vers le plafond ──
        int nf = points.size() < 2 ? 0 : 4 + (int) (TerrainStrate5.u(g, k[0]++) * 6); // 4–9 filaments
        for (int f = 0; f < nf; f++) {
            double[] a = points.get((int) (TerrainStrate5.u(g, k[0]++) * points.size()));
            double[] b;
            if (TerrainStrate5.u(g, k[0]++) < 0.3) {
                double bx = a[0] + (TerrainStrate5.u(g, k[0]++) - 0.5) * 40;
                double bz = a[2] + (TerrainStrate5.u(g, k[0]++) - 0.5) * 40;
                if (!libre(t, bx, bz)) continue;
                // The end sits one block above the ceiling, so the filament runs into it. Its
                // fourth value is never read for filaments.
                b = new double[]{bx, t.fond(Mth.floor(bx), Mth.floor(bz)).plafond + 1, bz, 0};
            } else {
                b = points.get((int) (TerrainStrate5.u(g, k[0]++) * points.size()));
            }
            double lg = Math.sqrt((a[0] - b[0]) * (a[0] - b[0]) + (a[1] - b[1]) * (a[1] - b[1])
                                + (a[2] - b[2]) * (a[2] - b[2]));
            // Rejected filaments have already consumed their draws, so the sequence stays the same
            // for every chunk.
            if (lg < 8 || lg > 110) continue;
            double fleche = lg * (0.08 + 0.12 * TerrainStrate5.u(g, k[0]++)); // le filament pend
            double rf = 0.55 + 0.45 * TerrainStrate5.u(g, k[0]++);
            // Both control points are lowered by fleche, which makes the middle of the curve sag
            // 0.75 × fleche below the chord. With lg = 50 and a factor of 0.1, fleche = 5 and the
            // sag is 3.75.
            double[] m1 = {a[0] + (b[0] - a[0]) / 3, a[1] + (b[1] - a[1]) / 3 - fleche, a[2] + (b[2] - a[2]) / 3};
            double[] m2 = {a[0] + (b[0] - a[0]) * 2 / 3, a[1] + (b[1] - a[1]) * 2 / 3 - fleche, a[2] + (b[2] - a[2]) * 2 / 3};
            double[][] p = bezier(a, m1, m2, b, 8);
            for (int s = 0; s < 8; s++)
                l.add(new Seg(Seg.FILAMENT, p[s][0], p[s][1], p[s][2], p[s + 1][0], p[s + 1][1], p[s + 1][2], rf));
        }

        // ── parfois un noeud posé sur un centre, entouré d'un anneau ──
        if (!points.isEmpty() && TerrainStrate5.u(g, k[0]++) < 0.45) {
            double[] c = points.get((int) (TerrainStrate5.u(g, k[0]++) * points.size()));
            double rn = c[3] + 2.0 + 4.0 * TerrainStrate5.u(g, k[0]++);
            // quatre boules autour du centre
            for (int b = 0; b < 4; b++) {
                double ox = (TerrainStrate5.u(g, k[0]++) - 0.5) * rn;
                double oy = (TerrainStrate5.u(g, k[0]++) - 0.5) * rn;
                double oz = (TerrainStrate5.u(g, k[0]++) - 0.5) * rn;
                double rb = rn * (0.55 + 0.35 * TerrainStrate5.u(g, k[0]++));
                l.add(new Seg(Seg.NOEUD, c[0] + ox, c[1] + oy, c[2] + oz,
                                         c[0] + ox, c[1] + oy, c[2] + oz, rb));
            }
            // l'anneau de racines, dans un plan incliné au hasard
            double ra = rn + 3.0 + 6.0 * TerrainStrate5.u(g, k[0]++);
            double th = TerrainStrate5.u(g, k[0]++) * Math.PI, ph = TerrainStrate5.u(g, k[0]++) * Math.PI * 2;
            // e1 is horizontal and e2 is a unit vector orthogonal to it, tilted by th, so the ring
            // is a true circle of radius ra.
            double[] e1 = {Math.cos(ph), 0, Math.sin(ph)};
            double[] e2 = {-Math.sin(ph) * Math.cos(th), Math.sin(th), Math.cos(ph) * Math.cos(th)};
            double rr = 1.4 + 1.2 * TerrainStrate5.u(g, k[0]++);
            for (int s = 0; s < 14; s++) {
                double a0 = s * Math.PI * 2 / 14, a1 = (s + 1) * Math.PI * 2 / 14;
                l.add(new Seg(Seg.RACINE,
                    c[0] + ra * (Math.cos(a0) * e1[0] + Math.sin(a0) * e2[0]),
                    c[1] + ra * (Math.cos(a0) * e1[1] + Math.sin(a0) * e2[1]),
                    c[2] + ra * (Math.cos(a0) * e1[2] + Math.sin(a0) * e2[2]),
                    c[0] + ra * (Math.cos(a1) * e1[0] + Math.sin(a1) * e2[0]),
                    c[1] + ra * (Math.cos(a1) * e1[1] + Math.sin(a1) * e2[1]),
                    c[2] + ra * (Math.cos(a1) * e1[2] + Math.sin(a1) * e2[2]), rr));
            }
        }
        return l;
    }

    /** De l'air, ou le nuage abyssal. */
    private static boolean vide(BlockState b) {
        // The abyssal cloud counts as empty, so roots and brins pass through it.
        return b.isAir() || b.getBlock() instanceof NuageAbyssal;
    }

    /**
     * Pose un segment dans le chunk. Un brin pend comme une liane sous le
     * premier bloc plein. Les autres sortes remplissent le tube autour du
     * segment : dans l'air et la chevelure toujours, et en mode 2 aussi dans le
     * nuage, la pierre des strates 4 et 5 et le minerai. Jamais la bedrock.
     */
    static void poser(ChunkAccess chunk, Seg s, int x0, int z0, int mode) {
        int bas = chunk.getMinBuildHeight(), haut = chunk.getMaxBuildHeight() - 1;
        if (s.sorte == Seg.BRIN) {
            // on descend depuis ay jusqu'à by
            int x = Mth.floor(s.ax), z = Mth.floor(s.az);
            if (x < x0 || x > x0 + 15 || z < z0 || z > z0 + 15) return;
            int y1 = Math.max(Mth.floor(s.by), bas), y = Math.min(Mth.floor(s.ay), haut);
            // il faut un appui : le départ ou le bloc au-dessus doit être plein
            if (y < y1 || vide(lire(chunk, x, y, z)) && y + 1 <= haut && vide(lire(chunk, x, y + 1, z))) return;
            // on passe les blocs pleins jusqu'au premier vide
            for (; y >= y1 && !vide(lire(chunk, x, y, z)); y--) {}
            // puis on pend dans le vide ; le dernier bloc porte le bout
            BlockState c = Strate5.CHEVELU.get().defaultBlockState();
            for (; y >= y1 && vide(lire(chunk, x, y, z)); y--) {
                // The tip goes on the last placed block: the lowest allowed y, the bottom of the
                // build height, or a block resting on something solid.
                boolean bout = y == y1 || y - 1 < bas || !vide(lire(chunk, x, y - 1, z));
                ecrire(chunk, x, y, z, c.setValue(LianeFaille.BOUT, bout));
            }
            return;
        }

        int xa = Math.max(s.x0, x0), xb = Math.min(s.x1, x0 + 15);
        int za = Math.max(s.z0, z0), zb = Math.min(s.z1, z0 + 15);
        if (xa > xb || za > zb) return;
        int ya = Math.max(Mth.floor(Math.min(s.ay, s.by) - s.r - 1), bas);
        int yb = Math.min(Mth.floor(Math.max(s.ay, s.by) + s.r + 1), haut);
        if (ya > yb) return;

        double dx = s.bx - s.ax, dy = s.by - s.ay, dz = s.bz - s.az;
        double l2 = dx * dx + dy * dy + dz * dz;
        // l'axe du pilier suit la composante dominante du segment
        Direction.Axis axe = Math.abs(dy) >= Math.abs(dx) && Math.abs(dy) >= Math.abs(dz)
            ? Direction.Axis.Y : (Math.abs(dx) >= Math.abs(dz) ? Direction.Axis.X : Direction.Axis.Z);
        double r2 = s.r * s.r;

        for (int x = xa; x <= xb; x++)
            for (int z = za; z <= zb; z++)
                for (int y = ya; y <= yb; y++) {
                    // distance au SEGMENT, pas aux extrémités
                    double px = x + 0.5 - s.ax, py = y + 0.5 - s.ay, pz = z + 0.5 - s.az;
                    // The projection is clamped to the segment. A zero-length segment (a node)
                    // uses the distance to its point, which fills a sphere.
                    double u = l2 < 1e-9 ? 0 : Mth.clamp((px * dx + py * dy + pz * dz) / l2, 0, 1);
                    double qx = px - u * dx, qy = py - u * dy, qz = pz - u * dz;
                    double d2 = qx * qx + qy * qy + qz * qz;
                    // hachage du bloc, sans le décalage vertical du segment ;
                    // il rend les noeuds irréguliers
                    long h = Mth.getSeed(x, y - s.decal, z);
                    // Three hash bits scale a node's radius from 0.82r to r. For r = 4, the radius
                    // ranges from 3.28 to 4.
                    double rr = s.sorte == Seg.NOEUD
                        ? s.r * (0.82 + 0.18 * ((h >>> 20) & 7) / 7.0)
                        : s.r;
                    // A filament keeps every block within √0.3 ≈ 0.55 of its axis, whatever its
                    // radius.
                    if (d2 > rr * rr && !(s.sorte == Seg.FILAMENT && d2 <= Math.max(r2, 0.3))) continue;

                    BlockState b = lire(chunk, x, y, z);
                    if (b.isAir()) {
                        if (!vide(b)) continue;
                    } else if (b.is(Blocks.BEDROCK)) {
                        continue;
                    } else if (!b.is(Strate5.CHEVELU.get())) {
                        // en mode 2 seulement : nuage, pierre des strates 4 et 5
                        // et minerai
                        if (mode != 2
                                || !vide(b)
                                && !b.is(TerrainStrate5.pierre().getBlock())
                                && !b.is(EquipementS5.MINERAI.get())
                                && !b.is(TerrainStrate4.pierre().getBlock()))
                            continue;
                    }
                    ecrire(chunk, x, y, z, etat(s, axe, h));
                }
    }

    private static BlockState etat(Seg s, Direction.Axis axe, long h) {
        // There are 1024 hash values. 99 of them give p < 9, the glowing share for nodes, and 44
        // give p < 4, the glowing share for roots.
        int p = (int) ((h >>> 8) & 0x3FF) % 100;
        if (s.sorte == Seg.FILAMENT)
            return Strate5.FILAMENT.get().defaultBlockState().setValue(RotatedPillarBlock.AXIS, axe);
        if (s.sorte == Seg.NOEUD)
            return p < 9 ? Strate5.RACINE_LUISANTE.get().defaultBlockState()
                         : Strate5.NOEUD.get().defaultBlockState();
        return (p < 4 ? Strate5.RACINE_LUISANTE : Strate5.RACINE).get()
            .defaultBlockState().setValue(RotatedPillarBlock.AXIS, axe);
    }

    private static BlockState lire(ChunkAccess chunk, int x, int y, int z) {
        // Callers keep y within the build height; poser clamps before reading or writing.
        LevelChunkSection sec = chunk.getSection(chunk.getSectionIndex(y));
        return sec.getBlockState(x & 15, y & 15, z & 15);
    }

    private static void ecrire(ChunkAccess chunk, int x, int y, int z, BlockState b) {
        LevelChunkSection sec = chunk.getSection(chunk.getSectionIndex(y));
        sec.setBlockState(x & 15, y & 15, z & 15, b, false);
    }
}
