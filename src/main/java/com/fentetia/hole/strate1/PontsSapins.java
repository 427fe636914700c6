package com.fentetia.hole.strate1;

import com.fentetia.hole.butin.MousseLuisante;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.jetbrains.annotations.Nullable;

/**
 * Ponts entre sapins voisins.
 *
 * Chaque paire de colonnes voisines (deux directions droites et deux
 * diagonales vers +X) peut porter UN pont : une bille de bois irrégulière
 * tracée par une courbe de Bézier cubique. Tout est calculé à la demande,
 * sans rien stocker : les deux extrémités sont rejouées depuis
 * {@link SapinsRenverses} (positions, hauteurs de fixation), de sorte que
 * pose, collet et validité sont cohérents entre chunks.
 */
public final class PontsSapins {

    /** Portée maximale d'un pont (distance horizontale entre les deux sapins). */
    static final double LONGUEUR_MAX = 84.0;
    /** Pente max (dessus des bouts) : une bille plate, pas un pan de mur. */
    static final double PENTE_MAX = 0.28;
    /** Rayon du bois aux bouts. */
    static final double R_BOUT = 2.4;
    /** Rayon du bois au milieu. */
    static final double R_MILIEU = 1.8;
    /** Marge autour de la bille pour sa boîte englobante. */
    static final double MARGE = 11.0;

    /** Voisins liés : +X, +Z et les deux diagonales +X+Z, +X-Z. */
    private static final int[][] VOISINS = { {1, 0}, {0, 1}, {1, 1}, {1, -1} };
    /** Probabilité d'un pont par lien avant le duel de voisinage
     *  (liens droits, puis diagonales). */
    private static final double[] PROBA = { .78, .78, .32, .32 };
    /** Écart vertical minimal entre deux collets d'un même sapin. */
    static final int ECART_COLLETS = 9;

    private PontsSapins() {}

    /** Une bille posée entre deux colonnes d'une strate. */
    public static final class Pont {
        public final double[] px, py, pz;     // axe de la bille
        final double[] rayon;
        final double x0, x1, z0, z1, y0, y1;  // boîte englobante, marge comprise
        @Nullable final SapinsRenverses.Sapin a, b;
        final int dessusA, dessusB;           // hauteurs de collet
        /** Rameaux latéraux : {x, y, z, dirX, dirZ, longueur}. */
        final List<double[]> rameaux = new ArrayList<>();

        Pont(double[] px, double[] py, double[] pz, double[] rayon,
             @Nullable SapinsRenverses.Sapin a, int dessusA,
             @Nullable SapinsRenverses.Sapin b, int dessusB, long graine,
             boolean avecRameaux) {
            this.px = px; this.py = py; this.pz = pz; this.rayon = rayon;
            this.a = a; this.b = b; this.dessusA = dessusA; this.dessusB = dessusB;
            double xa = Double.MAX_VALUE, xb = -Double.MAX_VALUE, za = Double.MAX_VALUE, zb = -Double.MAX_VALUE;
            double ya = Double.MAX_VALUE, yb = -Double.MAX_VALUE, rm = 0;
            for (int i = 0; i < px.length; i++) {
                xa = Math.min(xa, px[i]); xb = Math.max(xb, px[i]);
                za = Math.min(za, pz[i]); zb = Math.max(zb, pz[i]);
                ya = Math.min(ya, py[i]); yb = Math.max(yb, py[i]); rm = Math.max(rm, rayon[i]);
            }
            // bois() sizes its grid from y0..y1 and touche() culls with this box, so the box must
            // enclose every sphere. The horizontal margin is at least 11 and exceeds the largest
            // radius by at least 1.
            double m = Math.max(MARGE, rm + 1);
            x0 = xa - m; x1 = xb + m; z0 = za - m; z1 = zb + m;
            y0 = ya - rm - 6; y1 = yb + rm + 6;

            // Rameaux tirés de la graine du pont : identiques quel que soit
            // le chunk qui le dessine.
            if (avecRameaux) {
                // Salted so this stream differs from the Random that produced graine.
                Random r = new Random(graine ^ 0x7A3E1L);
                int n = px.length;
                int q = 30 + r.nextInt(10);
                int cote = r.nextBoolean() ? 1 : -1;
                // Branches start 30 to 39 samples in and stop 30 samples before the end. With n ≈
                // 2.4·l, bridges under about 25 blocks get none.
                while (q < n - 30) {
                    int qa = Math.max(0, q - 2), qb = Math.min(n - 1, q + 2);
                    double tx = px[qb] - px[qa], tz = pz[qb] - pz[qa];
                    double tl = Math.hypot(tx, tz);
                    if (tl > 1e-6 && r.nextDouble() < 0.7) {
                        double nx = -tz / tl * cote, nz = tx / tl * cote;
                        // The branch points away from the bridge with a 0.45 lean along it, then
                        // is normalised into the stored direction.
                        double fx = nx + 0.45 * tx / tl, fz = nz + 0.45 * tz / tl;
                        double fl = Math.hypot(fx, fz);
                        rameaux.add(new double[] {
                                px[q] + nx * (rayon[q] - 0.3), Math.floor(py[q]),
                                pz[q] + nz * (rayon[q] - 0.3),
                                fx / fl, fz / fl, 3.0 + r.nextInt(4) });    // 3-6 blocs
                    }
                    // Sides alternate after every slot, whether or not a branch was drawn. The
                    // next slot is 16 to 37 samples on.
                    cote = -cote;
                    q += 16 + r.nextInt(22);
                }
            }
        }

        /**
         * Inclusive test against the blocks [ax, bx] × [az, bz]; the +1 covers the far edge of the
         * last block.
         */
        boolean touche(int ax, int az, int bx, int bz) {
            return x1 >= ax && x0 <= bx + 1 && z1 >= az && z0 <= bz + 1;
        }

        /** Hauteur de collet du pont sur ce sapin ({@code Integer.MIN_VALUE} = ce sapin ne porte pas le pont). */
        public int dessus(SapinsRenverses.Sapin s) {
            // Trees are matched by position only.
            if (a != null && a.x == s.x && a.z == s.z) return dessusA;
            if (b != null && b.x == s.x && b.z == s.z) return dessusB;
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Allowed collet heights {low, high} on a tree. The range may be empty (low > high), and
     * tirage() refuses it.
     */
    static int[] plage(SapinsRenverses.Sapin s) {
        return new int[] {
                Math.max(s.racine - (int) (s.longueur * 0.66), s.brancheBas + 3),
                Math.min(s.racine - 18, s.brancheHaut) };
    }

    static Pont pont(TerrainStrate1 t, int i, int j, int k) {
        return pont(t, i, j, k, true);
    }

    /** Tirage d'un pont (i, j, k) avant le duel de voisinage. */
    private record Tirage(SapinsRenverses.Sapin a, SapinsRenverses.Sapin b,
                          int dessusA, int dessusB, Random r) {}

    @Nullable
    private static Tirage tirage(TerrainStrate1 t, int i, int j, int k) {
        // Seeded only by the island seed, k and the cell, so any chunk replays the same draw. The
        // probability test must stay the first call on r.
        Random r = new Random(SapinsRenverses.hash(t.ile.graine ^ (36983L + k), i, j));
        if (r.nextDouble() > PROBA[k]) return null;
        SapinsRenverses.Sapin a = SapinsRenverses.sapin(t, i, j);
        if (a == null) return null;
        SapinsRenverses.Sapin b = SapinsRenverses.sapin(t, i + VOISINS[k][0], j + VOISINS[k][1]);
        if (b == null) return null;
        double l = Math.hypot(b.x - a.x, b.z - a.z);
        // Spans under 14 blocks are refused as well, which keeps l well above zero in courbe().
        if (l > LONGUEUR_MAX || l < 14) return null;
        int[] pa = plage(a), pb = plage(b);
        // An empty range on either tree means no bridge.
        if (pa[0] > pa[1] || pb[0] > pb[1]) return null;
        // dessusA is uniform in plage(a). The far end aims within ±4 of it, then is clamped into
        // plage(b).
        int dessusA = pa[0] + r.nextInt(pa[1] - pa[0] + 1);
        int vise = dessusA + r.nextInt(9) - 4;
        int dessusB = Mth.clamp(vise, pb[0], pb[1]);
        // Slope limit: for l = 30 the two collets may differ by at most 8.4, so a gap of 9 is
        // refused.
        if (Math.abs(dessusA - dessusB) > l * PENTE_MAX) return null;
        return new Tirage(a, b, dessusA, dessusB, r);
    }

    /**
     * Un autre lien prioritaire du sapin (ci, cj) a-t-il un collet à moins de
     * {@link #ECART_COLLETS} de {@code dessus} ?
     */
    private static boolean gene(TerrainStrate1 t, int i, int j, int k,
                                int ci, int cj, int dessus) {
        // Priority is a hash of the island seed, the cell and the link index, so every chunk ranks
        // links the same way. Only links whose hash is at least this one's are considered. When
        // two hashes are equal, both links give way.
        long moi = SapinsRenverses.hash(t.ile.graine ^ 0xC0115L, i * 4 + k, j);
        // Scans the eight links that can touch tree (ci, cj). Cote 0 covers links where it is the
        // start a; cote 1 covers links where it is the far end b, reached from (ci - dx, cj - dz).
        for (int kk = 0; kk < VOISINS.length; kk++) {
            for (int cote = 0; cote < 2; cote++) {
                int oi = cote == 0 ? ci : ci - VOISINS[kk][0];
                int oj = cote == 0 ? cj : cj - VOISINS[kk][1];
                if (oi == i && oj == j && kk == k) continue;
                long lui = SapinsRenverses.hash(t.ile.graine ^ 0xC0115L, oi * 4 + kk, oj);
                if (lui < moi) continue;     // l'autre cède, pas celui-ci
                // Only the draw is replayed, not gene() or valide(). A higher-priority link
                // therefore blocks this one even if that link is later dropped itself, and the
                // check never recurses.
                Tirage o = tirage(t, oi, oj, kk);
                if (o == null) continue;
                int cx = cote == 0 ? o.dessusA : o.dessusB;
                if (Math.abs(cx - dessus) < ECART_COLLETS) return true;
            }
        }
        return false;
    }

    static Pont pont(TerrainStrate1 t, int i, int j, int k, boolean avecLien) {
        Tirage ti = tirage(t, i, j, k);
        if (ti == null) return null;

        // Le lien dont un collet est trop proche de celui d'un lien
        // prioritaire est abandonné.
        if (gene(t, i, j, k, i, j, ti.dessusA)
                || gene(t, i, j, k, i + VOISINS[k][0], j + VOISINS[k][1], ti.dessusB)) {
            return null;
        }

        SapinsRenverses.Sapin a = ti.a, b = ti.b;
        int dessusA = ti.dessusA, dessusB = ti.dessusB;
        // The same Random carries on after the draw. Changing the order or number of calls here or
        // in tirage() moves every bridge.
        Random r = ti.r;
        double cote1 = (r.nextDouble() * 2 - 1) * 0.22;
        double cote2 = (r.nextDouble() * 2 - 1) * 0.22;
        double flech = 0.06 + 0.06 * r.nextDouble();
        double rMilieu = R_MILIEU + 0.4 * r.nextDouble();
        long graine = r.nextLong();

        // Extrémités : l'axe du tronc deux blocs sous le collet.
        double[] ca = a.centre(dessusA - 2);
        double[] cb = b.centre(dessusB - 2);
        Pont p = courbe(ca[0], dessusA - 2, ca[1], R_BOUT, a,
                cb[0], dessusB - 2, cb[1], R_BOUT, b,
                rMilieu, cote1, cote2, flech, graine, true);
        return valide(t, p, avecLien) ? p : null;
    }

    /**
     * Une bille entre deux points : courbe de Bézier cubique déviée
     * latéralement, flèche verticale, rayon qui passe de celui du milieu à
     * celui des bouts, et une ondulation légère. Les bouts sont raccordés
     * aux troncs par {@link #aplatir}.
     */
    static Pont courbe(double ax, int ya, double az, double rA, @Nullable SapinsRenverses.Sapin sa,
                       double bx, int yb, double bz, double rB, @Nullable SapinsRenverses.Sapin sb,
                       double rMilieu,
                       double cote1, double cote2, double flech, long graine, boolean rameaux) {
        double l = Math.hypot(bx - ax, bz - az);
        double dx = (bx - ax) / l, dz = (bz - az) / l;
        double nx = -dz, nz = dx;                      // perpendiculaire horizontale

        // Lateral offsets reach ±0.22·l and the sag is 6 to 12 % of l. For l = 50 the sag is 3 to
        // 6 blocks and the controls shift up to 11 blocks sideways.
        double c1 = cote1 * l, c2 = cote2 * l, f = flech * l;
        double[] p0 = { ax, ya + 0.5, az }, p3 = { bx, yb + 0.5, bz };
        double[] p1 = { ax + (bx - ax) / 3 + nx * c1, ya + 0.5 - f, az + (bz - az) / 3 + nz * c1 };
        double[] p2 = { ax + 2 * (bx - ax) / 3 + nx * c2, yb + 0.5 - f, az + 2 * (bz - az) / 3 + nz * c2 };

        // For l = 50, n = 120, giving 121 samples including both ends.
        int n = (int) Math.ceil(l * 2.4);              // ~2,4 échantillons par bloc
        double[] px = new double[n + 1], py = new double[n + 1], pz = new double[n + 1], rr = new double[n + 1];
        // Ripple phase comes from the seed's low 10 bits: 0 to 10.23.
        double ph = (graine & 0x3FF) / 100.0;
        for (int q = 0; q <= n; q++) {
            double u = q / (double) n, v = 1 - u;
            double w0 = v * v * v, w1 = 3 * v * v * u, w2 = 3 * v * u * u, w3 = u * u * u;
            px[q] = w0 * p0[0] + w1 * p1[0] + w2 * p2[0] + w3 * p3[0];
            py[q] = w0 * p0[1] + w1 * p1[1] + w2 * p2[1] + w3 * p3[1];
            pz[q] = w0 * p0[2] + w1 * p1[2] + w2 * p2[2] + w3 * p3[2];
            // bout is 0 at the midpoint, 1 at both ends and only 0.0625 at u = 0.25.
            double bout = Math.pow(Math.abs(u - 0.5) * 2, 4.0);    // rayon du milieu sur l'essentiel, des bouts aux extrémités
            // The ±0.25 ripple is scaled by 1 - bout, so it vanishes at the ends where aplatir()
            // joins the trunk.
            rr[q] = Mth.lerp(bout, rMilieu, u < 0.5 ? rA : rB)
                    + 0.25 * (1 - bout) * Math.sin(u * l * 0.21 + ph);
        }
        aplatir(px, py, pz, rr, ax, ya, az, sa);
        aplatir(px, py, pz, rr, bx, yb, bz, sb);
        // ya + 2 and yb + 2 undo the -2 that pont() applies to the ends.
        return new Pont(px, py, pz, rr, sa, ya + 2, sb, yb + 2, graine, rameaux);
    }

    /**
     * Près du tronc, la bille est ramenée à l'horizontale à la hauteur du
     * collet et élargie.
     */
    private static void aplatir(double[] px, double[] py, double[] pz, double[] rr,
                                double cx, int y, double cz, @Nullable SapinsRenverses.Sapin s) {
        if (s == null) return;
        for (int q = 0; q < px.length; q++) {
            double dx = px[q] - cx, dz = pz[q] - cz;
            double h = Math.sqrt(dx * dx + dz * dz);
            // Inside trunk radius + 5 the bridge is fully flattened (w = 1). w falls to 0 seven
            // blocks further out.
            double zone = s.rayonTronc(s.racine - y - 2, Math.atan2(dz, dx)) + 5.0;
            // Fondu en smoothstep sur 7 blocs au-delà de la zone du tronc.
            double w = Mth.clamp(1.0 - (h - zone) / 7.0, 0, 1);
            if (w <= 0) continue;
            // For example, w = 0.5 stays 0.5 and w = 0.25 becomes about 0.16.
            w = w * w * (3 - 2 * w);
            py[q] = Mth.lerp(w, py[q], y + 0.5);
            // The radius is only raised, to at most 2.1, never reduced.
            rr[q] = Math.max(rr[q], 2.1 * w);
        }
    }

    /** Refuse un pont qui passe dans un puits ouvert ou, avec {@code avecLien}, qui gêne le lien. */
    static boolean valide(TerrainStrate1 t, Pont p, boolean avecLien) {
        // Only every sixth sample, about 2.5 blocks apart, is tested.
        for (int q = 0; q < p.px.length; q += 6) {
            TerrainStrate1.Colonne c = t.colonne(Mth.floor(p.px[q]), Mth.floor(p.pz[q]));
            // Refused when the column has a puits, its tube is empty at plafond + 3, and the
            // sample is no lower than plafond - 12.
            if (c.puits != null && c.tubeVide(c.plafond + 3) && p.py[q] + 4 >= c.plafond - 8) return false;
            if (avecLien && t.lien().gene(c, Mth.floor(p.px[q]), Mth.floor(p.py[q]), Mth.floor(p.pz[q]))) return false;
        }
        return true;
    }

    /** Les ponts qui s'appuient sur ce sapin (sans le test du lien). */
    static List<Pont> depuis(TerrainStrate1 t, SapinsRenverses.Sapin s) {
        List<Pont> l = new ArrayList<>();
        // The link test is skipped here. Only bridges that have this tree as an end are kept.
        for (Pont p : autour(t, s.x - 4, s.z - 4, s.x + 4, s.z + 4, false)) {
            if (p.dessus(s) != Integer.MIN_VALUE) l.add(p);
        }
        return l;
    }

    /**
     * Un pont s'appuie-t-il sur ce sapin à cette hauteur de collet et
     * passe-t-il {@code collision} ?
     */
    static boolean aUnPont(TerrainStrate1 t, SapinsRenverses.Sapin s, int dessus,
                           Predicate<Pont> collision) {
        for (Pont p : depuis(t, s)) {
            // The collet height must match exactly.
            if (p.dessus(s) == dessus && collision.test(p)) return true;
        }
        return false;
    }

    /** Les ponts valides qui touchent la zone [x0, x1] × [z0, z1]. */
    public static List<Pont> autour(TerrainStrate1 t, int x0, int z0, int x1, int z1) {
        return autour(t, x0, z0, x1, z1, true);
    }

    /** Idem, le test du lien n'étant fait que si {@code avecLien}. */
    static List<Pont> autour(TerrainStrate1 t, int x0, int z0, int x1, int z1,
                             boolean avecLien) {
        List<Pont> l = new ArrayList<>();
        int c = 52;
        int marge = 102 + c / 2;
        // Les liens ne partent que vers +X : moins de marge de ce côté.
        int i0 = Math.floorDiv(x0 - marge, c), i1 = Math.floorDiv(x1 + 18 + c / 2 + 11, c);
        int j0 = Math.floorDiv(z0 - marge, c), j1 = Math.floorDiv(z1 + marge, c);
        for (int i = i0; i <= i1; i++) {
            for (int j = j0; j <= j1; j++) {
                for (int k = 0; k < VOISINS.length; k++) {
                    int cx0 = Math.min(i, i + VOISINS[k][0]) * c - 18 - 4 - 11;
                    int cx1 = (Math.max(i, i + VOISINS[k][0]) + 1) * c + 18 + 4 + 11;
                    int cz0 = Math.min(j, j + VOISINS[k][1]) * c - 18 - 24 - 11;
                    int cz1 = (Math.max(j, j + VOISINS[k][1]) + 1) * c + 18 + 24 + 11;
                    // Cheap box test before pont(), which replays tirage() and gene().
                    if (cx1 + 24 < x0 || cx0 - 24 > x1 || cz1 < z0 || cz0 > z1) continue;
                    Pont p = pont(t, i, j, k, avecLien);
                    if (p != null && p.touche(x0, z0, x1, z1)) l.add(p);
                }
            }
        }
        return l;
    }

    // --- Dessin d'un chunk -------------------------------------------------

    static boolean remplacable(BlockState b) {
        return b.isAir() || b.is(Blocks.HANGING_ROOTS) || b.is(Blocks.GLOW_LICHEN)
                || b.is(MousseLuisante.MOUSSE.get()) || b.is(Strate1.AIGUILLES.get())
                || b.is(Strate1.CONE.get()) || b.is(Blocks.MOSS_CARPET);
    }

    public static void dessiner(TerrainStrate1 t, ChunkAccess chunk) {
        int x0 = chunk.getPos().getMinBlockX(), z0 = chunk.getPos().getMinBlockZ();
        // Les branches du centre se dessinent comme les ponts.
        List<PontsSapins.Pont> ponts = new ArrayList<>(autour(t, x0, z0, x0 + 15, z0 + 15));
        // Centre branches are added as they are, without valide().
        for (PontsSapins.Pont p : t.centre().branches) {
            if (p.touche(x0, z0, x0 + 15, z0 + 15)) ponts.add(p);
        }
        if (ponts.isEmpty()) return;
        // Order matters. All clearing runs first, because it removes BUCHE and would cut into wood
        // already drawn. The bulges come after the wood. Branches come last, so no clearing pass
        // in bois() erases their needles.
        for (Pont p : ponts) {
            if (p.a != null) collet(chunk, x0, z0, p.a, p.dessusA, true);
            if (p.b != null) collet(chunk, x0, z0, p.b, p.dessusB, true);
        }
        for (Pont p : ponts) bois(p, chunk, x0, z0);
        for (Pont p : ponts) {
            if (p.a != null) collet(chunk, x0, z0, p.a, p.dessusA, false);
            if (p.b != null) collet(chunk, x0, z0, p.b, p.dessusB, false);
        }
        for (Pont p : ponts) {
            for (double[] r : p.rameaux) rameau(chunk, x0, z0, r);
        }
    }

    private static BlockState buche(Direction.Axis axe) {
        return Strate1.BUCHE.get().defaultBlockState().setValue(RotatedPillarBlock.AXIS, axe);
    }

    /**
     * Le bois d'un pont dans ce chunk : les sphères le long de la courbe sont
     * voxelisées, puis posées avec mousse dessus, racines ou mousse luisante
     * dessous.
     */
    private static void bois(Pont p, ChunkAccess chunk, int x0, int z0) {
        // The grid covers floor(y0) to ceil(y1) inclusive, over all 16 × 16 columns of the chunk.
        int ya = Mth.floor(p.y0), h = Mth.ceil(p.y1) - ya + 1;
        byte[] vox = new byte[16 * 16 * h];
        boolean rien = true;
        for (int q = 0; q < p.px.length; q++) {
            double r = p.rayon[q];
            if (p.px[q] + r < x0 || p.px[q] - r > x0 + 16
                    || p.pz[q] + r < z0 || p.pz[q] - r > z0 + 16) continue;
            int qa = Math.max(0, q - 1), qb = Math.min(p.px.length - 1, q + 1);
            double tx = Math.abs(p.px[qb] - p.px[qa]), ty = Math.abs(p.py[qb] - p.py[qa]),
                    tz = Math.abs(p.pz[qb] - p.pz[qa]);
            // Axis comes from the dominant component of the local tangent: 1 = X, 2 = Y, 3 = Z,
            // and 0 marks an empty voxel. Later samples overwrite earlier ones.
            byte axe = (byte) (ty > Math.max(tx, tz) ? 2 : (tx >= tz ? 1 : 3));
            int bx0 = Math.max(x0, Mth.floor(p.px[q] - r)), bx1 = Math.min(x0 + 15, Mth.floor(p.px[q] + r));
            int bz0 = Math.max(z0, Mth.floor(p.pz[q] - r)), bz1 = Math.min(z0 + 15, Mth.floor(p.pz[q] + r));
            int by0 = Math.max(ya, Mth.floor(p.py[q] - r)), by1 = Math.min(ya + h - 1, Mth.floor(p.py[q] + r));
            for (int x = bx0; x <= bx1; x++) for (int z = bz0; z <= bz1; z++) for (int y = by0; y <= by1; y++) {
                double ddx = x + 0.5 - p.px[q], ddy = y + 0.5 - p.py[q], ddz = z + 0.5 - p.pz[q];
                if (ddx * ddx + ddy * ddy + ddz * ddz <= r * r) {
                    // Index layout is ((y·16)+z)·16+x, the same as in the read pass.
                    vox[((y - ya) * 16 + (z - z0)) * 16 + (x - x0)] = axe;
                    rien = false;
                }
            }
        }
        if (rien) return;
        // Each column is walked top-down. dessus and dessous mean no wood voxel of this bridge
        // directly above or below, with the grid edges counting as empty.
        for (int lx = 0; lx < 16; lx++) for (int lz = 0; lz < 16; lz++) for (int dy = h - 1; dy >= 0; dy--) {
            byte a = vox[(dy * 16 + lz) * 16 + lx];
            if (a == 0) continue;
            int y = ya + dy;
            boolean dessus = dy == h - 1 || vox[((dy + 1) * 16 + lz) * 16 + lx] == 0;
            boolean dessous = dy == 0 || vox[((dy - 1) * 16 + lz) * 16 + lx] == 0;
            long h2 = Mth.getSeed(x0 + lx, y, z0 + lz);
            BlockState e;
            // Separate hash bits pick moss (3/16), carpet (2/16) and roots (3/16) independently.
            if (dessus && (h2 >>> 20 & 0xF) < 3) {
                e = Blocks.MOSS_BLOCK.defaultBlockState();
            } else {
                e = buche(a == 1 ? Direction.Axis.X : (a == 2 ? Direction.Axis.Y : Direction.Axis.Z));
            }
            // Two blocks above each top face are cleared, except within trunk radius + 1 of either
            // tree, so the trunk is not cut.
            if (dessus && !dansTronc(p.a, x0 + lx, y, z0 + lz) && !dansTronc(p.b, x0 + lx, y, z0 + lz)) {
                for (int dh = 1; dh <= 2; dh++) degage(chunk, lx, y + dh, lz);   // deux blocs libres au-dessus
            }
            // Carpet goes on only if the block was placed or was already BUCHE.
            if (poser(chunk, lx, y, lz, e) && dessus && (h2 >>> 26 & 0xF) < 2) {
                poser(chunk, lx, y + 1, lz, Blocks.MOSS_CARPET.defaultBlockState());
            }
            if (dessous && (h2 >>> 32 & 0xF) < 3) {
                // Roots take precedence; glow moss goes only where roots were not rolled.
                poserSiAir(chunk, lx, y - 1, lz, Blocks.HANGING_ROOTS.defaultBlockState());
            } else if (dessous && MousseLuisante.tache(x0 + lx, y, z0 + lz)) {
                poserSiAir(chunk, lx, y - 1, lz, MousseLuisante.sur(Direction.UP));
            }
        }
    }

    private static boolean dansTronc(@Nullable SapinsRenverses.Sapin s, int x, int y, int z) {
        if (s == null) return false;
        double[] c = s.centre(y + 2);
        double dx = x + 0.5 - c[0], dz = z + 0.5 - c[1];
        // True within trunk radius + 1 of the axis.
        return Math.sqrt(dx * dx + dz * dz) <= s.rayonTronc(s.racine - y - 2, Math.atan2(dz, dx)) + 1;
    }

    private static void degage(ChunkAccess chunk, int lx, int y, int lz) {
        int index = chunk.getSectionIndex(y);
        // Skips writes outside the chunk's sections or at y ≥ 262, as poser() does.
        if (index < 0 || index >= chunk.getSectionsCount() || y >= 256 + 6) return;
        LevelChunkSection sec = chunk.getSection(index);
        BlockState v = sec.getBlockState(lx, y & 15, lz);
        if (leger(v) || v.is(Strate1.BUCHE.get())) sec.setBlockState(lx, y & 15, lz, Blocks.AIR.defaultBlockState(), false);
    }

    /** Blocs légers que le bois d'un pont dégage. */
    private static boolean leger(BlockState b) {
        return b.is(Strate1.AIGUILLES.get()) || b.is(Strate1.CONE.get()) || b.is(Blocks.HANGING_ROOTS)
                || b.is(Blocks.GLOW_LICHEN) || b.is(MousseLuisante.MOUSSE.get()) || b.is(Blocks.MOSS_CARPET);
    }

    /** Largeur du collet selon l'angle ; la graine ne dépend que du sapin et
     *  de la hauteur, donc elle est la même pour tous les chunks. */
    private static double largeurCollet(SapinsRenverses.Sapin s, int dessus, double phi) {
        long g = SapinsRenverses.hash(s.graine, dessus, 12587495);
        // Two phases come from separate 16-bit slices of the hash. The width stays within 3 ± 0.8,
        // i.e. 2.2 to 3.8 blocks, identically in every chunk.
        double g1 = (g & 0xFFFF) / 65536.0 * (float) (Math.PI * 2);
        double g2 = ((g >>> 16) & 0xFFFF) / 65536.0 * (float) (Math.PI * 2);
        return 3.0 + 0.5 * Math.sin(3 * phi + g1) + 0.3 * Math.sin(5 * phi + g2);
    }

    /** Collet du pont autour du tronc : avec {@code degager}, vide les trois
     *  couches au-dessus du collet ; sinon pose un bourrelet de bois sur
     *  quatre couches qui s'amincit vers le bas. */
    static void collet(ChunkAccess chunk, int x0, int z0, SapinsRenverses.Sapin s, int dessus, boolean degager) {
        double[] c0 = s.centre(dessus);
        // 11 matches the rho cut below: nothing further out is touched.
        if (c0[0] + 11.0 < x0 || c0[0] - 11.0 > x0 + 16 || c0[1] + 11.0 < z0 || c0[1] - 11.0 > z0 + 16) return;
        BlockState air = Blocks.AIR.defaultBlockState();
        // Clearing covers dessus + 1 to + 3 and the bulge covers dessus - 3 to dessus, both walked
        // top-down.
        int j0 = degager ? 1 : -3, j1 = degager ? 3 : 0;
        for (int j = j1; j >= j0; j--) {
            int y = dessus + j;
            int index = chunk.getSectionIndex(y);
            if (index < 0 || index >= chunk.getSectionsCount() || y >= 256 + 6) continue;
            LevelChunkSection sec = chunk.getSection(index);
            double[] c = s.centre(y);
            int d = s.racine - y;

            for (int lx = 0; lx < 16; lx++) for (int lz = 0; lz < 16; lz++) {
                double dx = x0 + lx + 0.5 - c[0], dz = z0 + lz + 0.5 - c[1];
                double rho = Math.sqrt(dx * dx + dz * dz);
                if (rho > 11.0) continue;
                double phi = Math.atan2(dz, dx);
                double rt = s.rayonTronc(d, phi);
                if (rho <= rt) continue;                            // le tronc lui-même n'est pas touché
                double w = largeurCollet(s, dessus, phi);

                if (degager) {
                    // Dégage blocs légers et bûches autour du tronc.
                    BlockState v = sec.getBlockState(lx, y & 15, lz);
                    if (rho <= rt + w + 0.3 && (leger(v) || v.is(Strate1.BUCHE.get()))) {
                        sec.setBlockState(lx, y & 15, lz, air, false);
                    }
                } else {
                    // Bourrelet de largeur w·(1 - k/4) sous le collet, mousse
                    // sur la couche du haut, racines sous les bords.
                    int k = -j;
                    // k runs 0 to 3 from the top. With w = 3 the bulge reaches 3, 2.25, 1.5 and
                    // 0.75 blocks past the trunk.
                    if (rho > rt + w * (1.0 - k / 4.0)) continue;
                    long h = Mth.getSeed(x0 + lx, y, z0 + lz);
                    Direction.Axis axe = Math.abs(dx) > Math.abs(dz) ? Direction.Axis.X : Direction.Axis.Z;
                    BlockState e = (k == 0 && (h >>> 20 & 0xF) < 3)
                            ? Blocks.MOSS_BLOCK.defaultBlockState() : buche(axe);
                    boolean pose = poser(chunk, lx, y, lz, e);
                    if (pose && k == 0 && (h >>> 26 & 0xF) < 2) poser(chunk, lx, y + 1, lz, Blocks.MOSS_CARPET.defaultBlockState());
                    // A cell is a bottom edge on the last layer, or where the next layer down is
                    // narrower and leaves it uncovered.
                    boolean bas = k == 3 || rho > rt + w * (1.0 - (k + 1) / 4.0);
                    if (pose && bas && (h >>> 32 & 0xF) < 3) {
                        poserSiAir(chunk, lx, y - 1, lz, Blocks.HANGING_ROOTS.defaultBlockState());
                    } else if (pose && bas && MousseLuisante.tache(x0 + lx, y, z0 + lz)) {
                        poserSiAir(chunk, lx, y - 1, lz, MousseLuisante.sur(Direction.UP));
                    }
                }
            }
        }
    }

    /** Un rameau part du flanc du pont et finit en touffe d'aiguilles, parfois avec un cône. */
    private static void rameau(ChunkAccess chunk, int x0, int z0, double[] r) {
        double x = r[0], z = r[2], fx = r[3], fz = r[4], l = r[5];
        int y = (int) r[1];
        if (x + l + 3 < x0 || x - l - 3 > x0 + 16 || z + l + 3 < z0 || z - l - 3 > z0 + 16) return;
        Direction.Axis axe = Math.abs(fx) > Math.abs(fz) ? Direction.Axis.X : Direction.Axis.Z;
        BlockState e = buche(axe);
        for (double u = 0; u <= l; u += 0.5) {              // pas 0,5 : rameau continu
            int bx = Mth.floor(x + fx * u), bz = Mth.floor(z + fz * u);
            // The last 30 % of the branch climbs one block.
            int by = y + (u > l * 0.7 ? 1 : 0);
            if (bx < x0 || bx >= x0 + 16 || bz < z0 || bz >= z0 + 16) continue;
            poser(chunk, bx - x0, by, bz - z0, e);
        }
        // The tuft is centred one block past the tip and one block up, with a radius of 1.4 to
        // 2.1.
        double tx = x + fx * (l + 1), tz = z + fz * (l + 1);
        int ty = y + 1;
        long h = Mth.getSeed(Mth.floor(tx), ty, Mth.floor(tz));
        double rt = 1.4 + ((h >>> 8) & 7) / 10.0;
        BlockState aiguilles = Strate1.AIGUILLES.get().defaultBlockState();
        for (int bx = Mth.floor(tx - rt); bx <= Mth.floor(tx + rt); bx++) {
            for (int bz = Mth.floor(tz - rt); bz <= Mth.floor(tz + rt); bz++) {
                if (bx < x0 || bx >= x0 + 16 || bz < z0 || bz >= z0 + 16) continue;
                for (int by = ty - 2; by <= ty + 1; by++) {
                    // Vertical distance is stretched by 1.3, which flattens the tuft.
                    double ddx = bx + 0.5 - tx, ddy = (by + 0.5 - ty) * 1.3, ddz = bz + 0.5 - tz;
                    if (ddx * ddx + ddy * ddy + ddz * ddz <= rt * rt) poser(chunk, bx - x0, by, bz - z0, aiguilles);
                }
            }
        }
        int cx = Mth.floor(tx), cz = Mth.floor(tz);
        // One tip in four gets a cone under the tuft, placed only into air.
        if ((h >>> 16) % 4 == 0 && cx >= x0 && cx < x0 + 16 && cz >= z0 && cz < z0 + 16) {
            poserSiAir(chunk, cx - x0, ty - 2, cz - z0, Strate1.CONE.get().defaultBlockState());
        }
    }

    private static boolean poser(ChunkAccess chunk, int lx, int y, int lz, BlockState e) {
        int index = chunk.getSectionIndex(y);
        if (index < 0 || index >= chunk.getSectionsCount() || y >= 256 + 6) return false;
        LevelChunkSection s = chunk.getSection(index);
        BlockState actuel = s.getBlockState(lx, y & 15, lz);
        // An existing BUCHE counts as placed but is kept. Where bridges overlap, the first wood
        // stays and its moss carpet and roots still go on.
        if (actuel.is(Strate1.BUCHE.get())) return true;
        // Returns false for blocks outside the replaceable set or out of range; callers then skip
        // carpet and roots.
        if (!remplacable(actuel)) return false;
        s.setBlockState(lx, y & 15, lz, e, false);
        return true;
    }

    private static void poserSiAir(ChunkAccess chunk, int lx, int y, int lz, BlockState e) {
        int index = chunk.getSectionIndex(y);
        if (index < 0 || index >= chunk.getSectionsCount()) return;
        LevelChunkSection s = chunk.getSection(index);
        if (s.getBlockState(lx, y & 15, lz).isAir()) s.setBlockState(lx, y & 15, lz, e, false);
    }
}
