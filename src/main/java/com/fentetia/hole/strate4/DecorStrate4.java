/*
 * Decorates one chunk of the fourth stratum once its terrain exists: dessiner runs the stair
 * steps, mushrooms, nest, floor and ceiling passes in that order, then hands the chunk to
 * DecorStrate5 for the border. Each pass gets the chunk's world origin by shifting its chunk
 * coordinates left by 4, walks local columns 0..15, and reads each column's bottom data from
 * colonnes at index lz << 4 | lx. Most writes only fill air or other free cells, so whatever an
 * earlier pass placed blocks a later one. Random choices come from TerrainStrate4.u, keyed by a
 * seed and the coordinates, with a separate seed for each pass.
 */
package com.fentetia.hole.strate4;

import com.fentetia.hole.ile.NuageAbyssal;
import com.fentetia.hole.oeuf.OeufsDesir;
import com.fentetia.hole.strate2.flore.LianeFaille;
import com.fentetia.hole.strate4.bloc.Chapeaux;
import com.fentetia.hole.strate4.bloc.ToilePoisseuse;
import com.fentetia.hole.strate5.DecorStrate5;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Décor procédural de la strate 4 : escalier, champignons, nid, sol et plafond.
 */
public final class DecorStrate4 {

    /**
     * Private constructor: the class only holds static methods and is never instantiated.
     */
    private DecorStrate4() {
    }

    /**
     * Passe de décor de la strate 4 sur un chunk ({@code colonnes} décrit le fond de chaque colonne).
     */
    public static void dessiner(TerrainStrate4 t, ChunkAccess chunk, TerrainStrate4.Colonne[] colonnes) {
        // Steps go first: trunks only replace air or water and caps only air, lamellae or
        // filaments, so amadou steps are never overwritten by mushrooms.
        escalier(t, chunk, 0);              // marches d'amadou autour du trou
        // Trunks placed here fill the cell above the floor, which makes the floor pass skip those
        // columns later.
        champignons(t, chunk, colonnes);   // pieds + consoles + chapeaux + lamelles
        nid(t, chunk, colonnes);            // nid et œuf
        sol(t, chunk, colonnes);            // toiles, cocons, mousserons/lanternelles/clavaires
        // Unlike the other passes, the ceiling writes its lamellae without checking what is
        // already there.
        plafond(t, chunk, colonnes);        // lamelles et filaments pendants
        DecorStrate5.bordStrate4(t, chunk); // bordure vers la strate 5
    }

    /** Case libre : air ou bloc nuage. */
    private static boolean libre(BlockState b) {
        // Cloud blocks count as free, so steps and nest hyphae may replace them.
        return b.isAir() || b.getBlock() instanceof NuageAbyssal;
    }

    /**
     * Marches d'amadou autour du trou ({@link TerrainStrate4#marches()}), posées sur les cases
     * libres ; {@code decalage} décale les marches en hauteur.
     */
    public static void escalier(TerrainStrate4 t, ChunkAccess chunk, int decalage) {
        // World origin of the chunk, for example chunk x = 3 gives x0 = 48.
        int x0 = chunk.getPos().x << 4;
        int z0 = chunk.getPos().z << 4;
        // Cheap axis-aligned rejection: if the chunk centre is more than 60 blocks from the hole
        // on either axis, no step can reach it (trouX = 0, x0 = 64 gives 72 > 60).
        if (Math.abs(x0 + 8 - t.trouX) > 60 || Math.abs(z0 + 8 - t.trouZ) > 60) {
            return;
        }
        int bas = chunk.getMinBuildHeight();
        int haut = chunk.getMaxBuildHeight() - 1;
        BlockState amadou = Strate4.AMADOU.get().defaultBlockState();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Base step radius; the sine wobble below adds or removes up to 0.5.
        double r = 4.6;
        // Each step holds x centre, z centre, height and a phase, in that order.
        for (double[] m : t.marches()) {
            // The height is truncated toward zero before the shift is added.
            int y = (int) m[2] + decalage;
            // A step is kept if its top or its under-layer falls in the build range: y = haut + 1
            // passes here and only writes the under-layer at haut.
            if (y < bas || y - 1 > haut || m[0] + r < x0 || m[0] - r > x0 + 16
                    || m[1] + r < z0 || m[1] - r > z0 + 16) {
                continue;
            }
            for (int lx = 0; lx < 16; lx++) {
                for (int lz = 0; lz < 16; lz++) {
                    // Distance from the column centre (offset 0.5) to the step centre.
                    double d = Math.hypot(x0 + lx + 0.5 - m[0], z0 + lz + 0.5 - m[1]);
                    // Rayon ondulé à 5 lobes, déphasé par marche.
                    double rr = r + 0.5 * Math.sin(Math.atan2(z0 + lz - m[1], x0 + lx - m[0]) * 5.0 + m[3] * 7.0);
                    if (d > rr) {
                        continue;
                    }
                    p.set(x0 + lx, y, z0 + lz);
                    // The top block is written only inside the build height and only over a free
                    // cell.
                    if (y <= haut && libre(chunk.getBlockState(p))) {
                        chunk.setBlockState(p, amadou, false);
                    }
                    // sous-couche au cœur de la marche
                    if (d < rr - 1.8 && y - 1 >= bas) {
                        p.set(x0 + lx, y - 1, z0 + lz);
                        if (libre(chunk.getBlockState(p))) {
                            chunk.setBlockState(p, amadou, false);
                        }
                    }
                }
            }
        }
    }

    // ---------------- champignons ----------------

    /** Bloc de chapeau selon la sorte. */
    static BlockState chapeau(TerrainStrate4.Sorte s) {
        // A switch expression over the enum must cover every constant, so adding a Sorte without a
        // case stops compilation.
        return switch (s) {
            case OCRE -> Strate4.CHAPEAU_OCRE.get().defaultBlockState();
            case LUISANT -> Strate4.CHAPEAU_LUISANT.get().defaultBlockState();
            case REBOND -> Strate4.CHAPEAU_REBOND.get().defaultBlockState();
            case GLU -> Strate4.CHAPEAU_GLU.get().defaultBlockState();
            case VENENEUX -> Strate4.CHAPEAU_VENENEUX.get().defaultBlockState();
            case SOUFFLEUR -> Strate4.CHAPEAU_SOUFFLEUR.get().defaultBlockState();
            case DUVETEUX -> Strate4.CHAPEAU_DUVETEUX.get().defaultBlockState();
        };
    }

    /** Les champignons dont l'emprise touche ce chunk. */
    public static List<TerrainStrate4.Champi> autour(TerrainStrate4 t, int x0, int z0) {
        // Bounds are inclusive, so x0..x0+15 covers exactly the chunk's 16 columns.
        return t.champis(x0, z0, x0 + 15, z0 + 15);
    }

    /** Pose chaque champignon qui touche ce chunk. */
    static void champignons(TerrainStrate4 t, ChunkAccess chunk, TerrainStrate4.Colonne[] colonnes) {
        int x0 = chunk.getPos().x << 4;
        int z0 = chunk.getPos().z << 4;
        // Each mushroom listed is rechecked by poser with the same box before drawing.
        for (TerrainStrate4.Champi m : autour(t, x0, z0)) {
            poser(chunk, m, x0, z0);
        }
    }

    /** Le pied ne remplace que l'air ou l'eau. */
    private static boolean creux(BlockState b) {
        // Water is accepted so trunks can stand in water, while any other block stops them.
        return b.isAir() || b.is(Blocks.WATER);
    }

    /** Distance du point p au segment ab. */
    static double segment(double px, double pz, double ax, double az, double bx, double bz) {
        // Projects p onto ab, clamps the parameter to [0, 1] and measures to that point; a
        // degenerate segment uses a. Example: a = (0,0), b = (4,0), p = (6,3) gives s =
        // clamp(24/16) = 1 and distance hypot(2,3) ≈ 3.61.
        double vx = bx - ax, vz = bz - az;
        double l = vx * vx + vz * vz;
        double s = l < 1e-9 ? 0 : Math.max(0, Math.min(1, ((px - ax) * vx + (pz - az) * vz) / l));
        return Math.hypot(px - ax - vx * s, pz - az - vz * s);
    }

    /**
     * Pose un champignon dans la partie du chunk qu'il touche : le pied, les consoles, le chapeau
     * puis les lamelles (et, pour les luisants, quelques filaments pendants).
     */
    public static void poser(ChunkAccess chunk, TerrainStrate4.Champi m, int x0, int z0) {
        // Skip mushrooms whose footprint misses this chunk entirely.
        if (!TerrainStrate4.touche(m, x0, z0, x0 + 15, z0 + 15)) {
            return;
        }
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // The trunk block is a pillar set upright on the Y axis.
        BlockState pied = Strate4.PIED.get().defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
        BlockState chap = chapeau(m.sorte());
        BlockState lam = Strate4.LAMELLES.get().defaultBlockState();
        // Trunk height in layers; f below divides by it to get the fraction up the trunk.
        int h = m.haut() - m.base();
        // Emprise du pied dans le chunk.
        double ex0 = Math.min(m.x(), m.cx()) - m.rp() * 1.7 - 1, ex1 = Math.max(m.x(), m.cx()) + m.rp() * 1.7 + 1;
        double ez0 = Math.min(m.z(), m.cz()) - m.rp() * 1.7 - 1, ez1 = Math.max(m.z(), m.cz()) + m.rp() * 1.7 + 1;
        // Clamp the box to local 0..15; when it is empty the trunk is skipped but consoles and cap
        // are still drawn.
        int lx0 = Math.max(0, Mth.floor(ex0) - x0), lx1 = Math.min(15, Mth.floor(ex1) - x0);
        int lz0 = Math.max(0, Mth.floor(ez0) - z0), lz1 = Math.min(15, Mth.floor(ez1) - z0);
        if (lx0 <= lx1 && lz0 <= lz1) {
            // Each layer draws a segment from the axis point at fraction f to the one at the next
            // layer, so a leaning trunk stays joined between layers.
            for (int y = m.base(); y < m.haut(); y++) {
                double f = (double) (y - m.base()) / h;
                double f2 = (double) (y + 1 - m.base()) / h;
                double ax = m.x() + m.dx() * m.g(f), az = m.z() + m.dz() * m.g(f);
                double bx = m.x() + m.dx() * m.g(f2), bz = m.z() + m.dz() * m.g(f2);
                // A branch tapers to 70% of rp at the top; a trunk flares over its first five
                // layers, e.g. rp = 2 gives 3.4 at the base, 2.84 at layer 2 and 2 from layer 5
                // up.
                double rp = m.branche()
                        ? m.rp() * (1 - 0.3 * f)
                        : m.rp() * (1 + 0.7 * Math.max(0, 1 - (y - m.base()) / 5.0));
                // Skip a layer when the box swept by its segment and radius misses the clamped
                // local window.
                if (Math.min(ax, bx) - rp - 1 > x0 + lx1 + 1 || Math.max(ax, bx) + rp + 1 < x0 + lx0
                        || Math.min(az, bz) - rp - 1 > z0 + lz1 + 1 || Math.max(az, bz) + rp + 1 < z0 + lz0) {
                    continue;
                }
                for (int lx = lx0; lx <= lx1; lx++) {
                    for (int lz = lz0; lz <= lz1; lz++) {
                        // The 0.15 margin slightly widens the disk so thin trunks do not leave
                        // gaps.
                        if (segment(x0 + lx + 0.5, z0 + lz + 0.5, ax, az, bx, bz) <= rp + 0.15) {
                            p.set(x0 + lx, y, z0 + lz);
                            if (creux(chunk.getBlockState(p))) {
                                chunk.setBlockState(p, pied, false);
                            }
                        }
                    }
                }
            }
        }
        // Consoles come after the trunk and before the cap, reusing the same mutable position.
        consoles(chunk, m, x0, z0, p);
        boolean luisant = m.sorte() == TerrainStrate4.Sorte.LUISANT;
        // Emprise du chapeau dans le chunk.
        int cx0 = Math.max(0, Mth.floor(m.cx() - m.rc()) - x0);
        int cx1 = Math.min(15, Mth.floor(m.cx() + m.rc()) - x0);
        int cz0 = Math.max(0, Mth.floor(m.cz() - m.rc()) - z0);
        int cz1 = Math.min(15, Mth.floor(m.cz() + m.rc()) - z0);
        for (int lx = cx0; lx <= cx1; lx++) {
            for (int lz = cz0; lz <= cz1; lz++) {
                int x = x0 + lx, z = z0 + lz;
                double d = Math.hypot(x + 0.5 - m.cx(), z + 0.5 - m.cz());
                // Rayon ondulé à 7 lobes.
                double rc = m.rc() * (1.0
                        + 0.06 * Math.sin(Math.atan2(z + 0.5 - m.cz(), x + 0.5 - m.cx()) * 7.0 + (m.cle() & 0x3F)));
                if (d > rc) {
                    continue;
                }
                // Normalised radius: 0 at the centre, 1 on the wavy rim.
                double q = d / rc;
                int ys;
                int yl;
                // forme 1 and 2 select plateau and wings; any other value gives the domed cap.
                switch (m.forme()) {
                    case 1 -> { // PLATEAU : dessus plat, bord abaissé d'un cran, mince
                        // With bombe = 2: q < 0.55 gives haut + 2, up to 0.85 gives haut + 1, the
                        // rim stays at haut.
                        ys = m.haut() + (q < 0.55 ? m.bombe() : (q < 0.85 ? Math.max(0, m.bombe() - 1) : 0));
                        yl = ys - (q < 0.3 ? 2 : 1);
                    }
                    case 2 -> { // AILES : le bord plonge
                        ys = m.haut() + (int) Math.round(m.bombe() * Math.pow(1.0 - q, 1.25));
                        yl = ys - 1 - (q < 0.5 ? 1 : 0);
                        if (q > 0.88) {
                            ys--;
                            yl--;
                        }
                    }
                    default -> { // BOMBÉ
                        // With bombe = 3: q = 0 gives haut + 3; q = 0.95 gives round(3·0.31) = 1,
                        // lowered to haut by the rim step, and yl two or three below.
                        ys = m.haut() + (int) Math.round(m.bombe() * Math.sqrt(1.0 - q * q));
                        if (q > 0.9) {
                            ys--;
                        }
                        yl = ys - 1 - (q > 0.78 ? 1 : 0) - (q > 0.93 && m.rc() > 6.0 ? 1 : 0);
                    }
                }
                if (q < 0.45) {
                    yl = Math.min(yl, m.haut() - 1);  // le cœur du chapeau descend jusqu'au sommet du pied
                }
                for (int y = yl; y <= ys; y++) {
                    p.set(x, y, z);
                    BlockState b = chunk.getBlockState(p);
                    // The cap overwrites air and the lamellae or filaments left by other
                    // mushrooms, never terrain or trunks.
                    if (b.isAir() || b.is(Strate4.LAMELLES.get()) || b.is(Strate4.FILAMENT.get())) {
                        chunk.setBlockState(p, chap, false);
                    }
                }
                // One draw per column decides the lamellae: only in the ring 0.25 < q < 0.9,
                // outside the trunk, and below 0.45, or 0.85 for glowing caps.
                double hl = TerrainStrate4.u(m.cle(), x, z);
                if (q > 0.25 && q < 0.9 && d > m.rp() + 0.8 && hl < (luisant ? 0.85 : 0.45)) {
                    // Lamellae hang one block under the cap's lowest layer.
                    p.set(x, yl - 1, z);
                    if (chunk.getBlockState(p).isAir()) {
                        chunk.setBlockState(p, lam, false);
                        // Champignon luisant : filaments pendants sous quelques lamelles.
                        if (luisant && hl < 0.06) {
                            // Length is 2 plus seven times a second draw with key cle + 1,
                            // truncated.
                            int n = 2 + (int) (TerrainStrate4.u(m.cle() + 1, x, z) * 7);
                            // The filament starts just below the lamella placed at yl - 1.
                            pendre(chunk, p.getX(), yl - 2, p.getZ(), n);
                        }
                    }
                }
            }
        }
    }

    /**
     * Consoles d'amadou (parfois luisantes) en saillie sur le pied, posées avant le chapeau et
     * seulement dans l'air.
     */
    static void consoles(ChunkAccess chunk, TerrainStrate4.Champi m, int x0, int z0,
                         BlockPos.MutableBlockPos p) {
        // A mushroom without consoles skips the whole method.
        if (m.consoles() <= 0) {
            return;
        }
        BlockState amadou = Strate4.AMADOU.get().defaultBlockState();
        BlockState luit = Strate4.CHAPEAU_LUISANT.get().defaultBlockState();
        int h = m.haut() - m.base();
        for (int k = 0; k < m.consoles(); k++) {
            // Height above the base is 6 plus a draw times max(1, h - 14), truncated; with h = 30
            // the draw is scaled by 16.
            int y = m.base() + 6 + (int) (TerrainStrate4.u(m.cle() ^ 0xC025L, k) * Math.max(1, h - 14));
            double f = (double) (y - m.base()) / h;
            double sx = m.x() + m.dx() * m.g(f), sz = m.z() + m.dz() * m.g(f);
            // Angle, radius and block each use their own key (0xC025 to 0xC028) with index k.
            double a = TerrainStrate4.u(m.cle() ^ 0xC026L, k) * Math.PI * 2;
            double r = 2.0 + TerrainStrate4.u(m.cle() ^ 0xC027L, k) * (1.5 + m.rp() * 0.6);
            double ux = Math.cos(a), uz = Math.sin(a);
            // The disk centre is pushed out from the trunk axis by rp + 0.35·r so most of it
            // sticks out.
            double ox = sx + ux * (m.rp() + r * 0.35), oz = sz + uz * (m.rp() + r * 0.35);
            // Skip consoles whose disk misses this chunk.
            if (ox + r < x0 || ox - r > x0 + 16 || oz + r < z0 || oz - r > z0 + 16) {
                continue;
            }
            // Below 0.2 the console uses the glowing cap block instead of amadou.
            BlockState b = TerrainStrate4.u(m.cle() ^ 0xC028L, k) < 0.2 ? luit : amadou;
            for (int lx = Math.max(0, Mth.floor(ox - r) - x0); lx <= Math.min(15, Mth.floor(ox + r) - x0); lx++) {
                for (int lz = Math.max(0, Mth.floor(oz - r) - z0); lz <= Math.min(15, Mth.floor(oz + r) - z0); lz++) {
                    double px = x0 + lx + 0.5, pz = z0 + lz + 0.5;
                    if (Math.hypot(px - ox, pz - oz) > r) {
                        continue;
                    }
                    // Half-plane test: the dot product with the outward direction must reach
                    // 0.6·rp, so only the outer part of the disk forms a shelf.
                    if ((px - sx) * ux + (pz - sz) * uz < m.rp() * 0.6) {
                        continue; // seulement du côté extérieur du pied
                    }
                    p.set(x0 + lx, y, z0 + lz);
                    if (chunk.getBlockState(p).isAir()) {
                        chunk.setBlockState(p, b, false);
                    }
                }
            }
        }
    }

    /**
     * Filament pendant d'au plus {@code n} blocs depuis (x, y, z), arrêté dès que la case ou celle
     * du dessous n'est pas de l'air ; le dernier bloc porte {@code BOUT}.
     */
    static void pendre(ChunkAccess chunk, int x, int y, int z, int n) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        Block fil = Strate4.FILAMENT.get();
        // k counts usable cells; the cell below must also be air, so the tip always keeps air
        // beneath it. Example: n = 5 with solid at y - 3 stops at k = 2, filling y and y - 1.
        int k;
        for (k = 0; k < n; k++) {
            p.set(x, y - k, z);
            if (!chunk.getBlockState(p).isAir() || !chunk.getBlockState(p.below()).isAir()) {
                break;
            }
        }
        // Blocks are written only after measuring, so BOUT lands on the real last block.
        for (int i = 0; i < k; i++) {
            p.set(x, y - i, z);
            chunk.setBlockState(p, fil.defaultBlockState().setValue(LianeFaille.BOUT, i == k - 1), false);
        }
    }

    // ---------------- nid ----------------

    /**
     * Nid donné par {@link TerrainStrate4#nidPres} (ou celui d'un chunk voisin qui déborde ici) :
     * hyphes au cœur avec l'œuf au centre, cocons et toiles autour.
     */
    static void nid(TerrainStrate4 t, ChunkAccess chunk, TerrainStrate4.Colonne[] colonnes) {
        int x0 = chunk.getPos().x << 4;
        int z0 = chunk.getPos().z << 4;
        // Nest radius in blocks.
        int r = 9;
        // The result holds the nest's x, z and height, or null when there is none.
        int[] n = t.nidPres(x0 + 8, z0 + 8);
        // When the nearest nest misses this chunk, the 3×3 neighbouring centres are scanned and
        // the first match in dx, dz order is kept, so at most one nest is drawn per chunk.
        if (n == null || n[0] + r < x0 || n[0] - r > x0 + 15 || n[1] + r < z0 || n[1] - r > z0 + 15) {
            // Sinon un nid d'un chunk voisin (3×3) qui déborde sur ce chunk.
            n = null;
            for (int dx = -1; dx <= 1 && n == null; dx++) {
                for (int dz = -1; dz <= 1 && n == null; dz++) {
                    int[] m = t.nidPres(x0 + 8 + dx * 16, z0 + 8 + dz * 16);
                    if (m != null && m[0] + r >= x0 && m[0] - r <= x0 + 15
                            && m[1] + r >= z0 && m[1] - r <= z0 + 15) {
                        n = m;
                    }
                }
            }
            if (n == null) {
                return;
            }
        }
        // Pass seed for the nest draws.
        long g = t.graine ^ 0x41DEL;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        BlockState toile = Strate4.TOILE.get().defaultBlockState();
        BlockState cocon = Strate4.COCON.get().defaultBlockState();
        BlockState hyphes = Strate4.HYPHES.get().defaultBlockState();
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int x = x0 + lx, z = z0 + lz;
                // Measured from the column corner, without the 0.5 offset.
                double d = Math.hypot(x - n[0], z - n[1]);
                if (d > r + 0.5) {
                    continue;
                }
                TerrainStrate4.Fond f = colonnes[lz << 4 | lx].f;
                // Columns without a walkable bottom get nothing.
                if (!f.praticable()) {
                    continue;
                }
                int s = f.sol;
                // Core: hyphae from the floor up to the nest height, one higher within 1.5;
                // nothing is stacked when the nest is not above the floor.
                if (d < 2.6) {
                    // Cœur : colonne d'hyphes jusqu'à la hauteur du nid.
                    for (int y = s + 1; y <= n[2] + (d < 1.5 ? 1 : 0); y++) {
                        p.set(x, y, z);
                        if (libre(chunk.getBlockState(p))) {
                            chunk.setBlockState(p, hyphes, false);
                        }
                    }
                    // The top of the core is turned to hyphae if occupied, including the floor
                    // block itself when the nest lies at or below it.
                    int relief = Math.max(s, n[2] + (d < 1.5 ? 1 : 0));
                    p.set(x, relief, z);
                    if (!chunk.getBlockState(p).isAir()) {
                        chunk.setBlockState(p, hyphes, false);
                    }
                    // Œuf au centre du nid.
                    if (x == n[0] && z == n[1]) {
                        p.set(x, relief + 1, z);
                        chunk.setBlockState(p, OeufsDesir.BLOC_4.get().defaultBlockState(), false);
                    }
                } else {
                    double h = TerrainStrate4.u(g, x, z);
                    double a = Math.atan2(z - n[1], x - n[0]);
                    int haut = 0;
                    BlockState b = toile;
                    // Bands: cocoons with draw below 0.55 inside 3.6; near d = 6.5, |sin(2a +
                    // n[0])| > 0.96 holds at four spots, giving four piles of 4 cocoons; elsewhere
                    // a web fringe whose threshold falls from 0.62 at d = 4 to 0.47 at d = 9.
                    if (d < 3.6) {                      // ceinture du cœur : cocons
                        if (h < 0.55) {
                            b = cocon;
                            haut = h < 0.2 ? 2 : 1;
                        }
                    } else if (Math.abs(d - 6.5) < 0.8 && Math.abs(Math.sin(a * 2 + n[0])) > 0.96) {
                        b = cocon;                      // piles de cocons sur l'anneau extérieur
                        haut = 4;
                    } else if (h < 0.62 - 0.03 * (d - 4.0)) {
                        haut = h < 0.18 ? 2 : 1;        // frange de toiles, plus rare vers l'extérieur
                    }
                    // haut = 0 places nothing.
                    for (int y = s + 1; y <= s + haut; y++) {
                        p.set(x, y, z);
                        if (chunk.getBlockState(p).isAir()) {
                            chunk.setBlockState(p, b, false);
                        }
                    }
                }
            }
        }
    }

    // ---------------- sol : toiles, mousserons, vie ----------------

    /**
     * Sol : toiles et cocons dans les bandes du bruit {@code toiles}, ailleurs mousserons,
     * lanternelles ou clavaires.
     */
    static void sol(TerrainStrate4 t, ChunkAccess chunk, TerrainStrate4.Colonne[] colonnes) {
        int x0 = chunk.getPos().x << 4;
        int z0 = chunk.getPos().z << 4;
        // Pass seed for the floor draws.
        long g = t.graine ^ 0x501DL;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                TerrainStrate4.Colonne k = colonnes[lz << 4 | lx];
                TerrainStrate4.Fond f = k.f;
                if (!f.praticable()) {
                    continue;
                }
                int x = x0 + lx, z = z0 + lz;
                p.set(x, f.sol + 1, z);
                // Skip columns whose cell above the floor is already taken, e.g. by a trunk or the
                // nest.
                if (!chunk.getBlockState(p).isAir()) {
                    continue;
                }
                double h = TerrainStrate4.u(g, x, z);
                // Classe des toiles = bande bruitée.
                double tn = t.fbm(t.toiles, x / 38.0, z / 38.0, 2) + 0.15 * t.toiles.getValue(x / 7.0, z / 7.0);
                if (tn > 0.22) {
                    // Density rises from tn = 0.22 and its argument reaches 1 at tn = 0.47; tn =
                    // 0.345 gives 0.5.
                    double dens = TerrainStrate4.lisse((tn - 0.22) / 0.25);
                    // Cocoons take the lowest draws (0.01 to 0.022), webs the band above, up to
                    // 0.25 + 0.5·density.
                    if (h < 0.01 + 0.012 * dens) {   // cocons
                        chunk.setBlockState(p, Strate4.COCON.get().defaultBlockState(), false);
                        if (TerrainStrate4.u(g + 1, x, z) < 0.5) {
                            p.set(x, f.sol + 2, z);
                            if (chunk.getBlockState(p).isAir()) {
                                chunk.setBlockState(p, Strate4.COCON.get().defaultBlockState(), false);
                            }
                        }
                    } else if (h < 0.25 + 0.5 * dens) {
                        chunk.setBlockState(p, Strate4.TOILE.get().defaultBlockState(), false);
                        if (TerrainStrate4.u(g + 2, x, z) < 0.25 * dens) {
                            p.set(x, f.sol + 2, z);      // toiles épaisses : deux hauteurs
                            if (chunk.getBlockState(p).isAir()) {
                                chunk.setBlockState(p, Strate4.TOILE.get().defaultBlockState(), false);
                            }
                        }
                    }
                    // Webbed columns never get plants, even when no web was placed.
                    continue;
                }
                // Ailleurs : mousserons, lanternelles ou clavaires, plus denses en forêt et sur les hyphes.
                double pf = 0.03 + 0.07 * f.foret + (f.hyphes ? 0.04 : 0.0);
                if (h < pf) {
                    double e = TerrainStrate4.u(g + 3, x, z);
                    // The second draw splits plants 45% mousserons, 30% lanternelles, 25%
                    // clavaires by its bounds.
                    Block b = e < 0.45 ? Strate4.MOUSSERONS.get()
                            : (e < 0.75 ? Strate4.LANTERNELLES.get() : Strate4.CLAVAIRE.get());
                    chunk.setBlockState(p, b.defaultBlockState(), false);
                }
            }
        }
    }

    // ---------------- plafond : lamelles, filaments ----------------

    /** Plafond : lamelles éparses, certaines avec un filament pendant. */
    static void plafond(TerrainStrate4 t, ChunkAccess chunk, TerrainStrate4.Colonne[] colonnes) {
        int x0 = chunk.getPos().x << 4;
        int z0 = chunk.getPos().z << 4;
        // Pass seed for the ceiling draws.
        long g = t.graine ^ 0x9AF0L;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                TerrainStrate4.Colonne k = colonnes[lz << 4 | lx];
                TerrainStrate4.Fond f = k.f;
                if (k.entree || k.cheminee || f.paroi) {
                    continue;   // ni entrée, ni cheminée, ni paroi
                }
                int x = x0 + lx, z = z0 + lz;
                double h = TerrainStrate4.u(g, x, z);
                // Lamellae on draws below 0.012; those below 0.004 also get a filament, always a
                // subset.
                if (h < 0.012) {
                    p.set(x, f.plafond, z);
                    chunk.setBlockState(p, Strate4.LAMELLES.get().defaultBlockState(), false);
                    if (h < 0.004) {   // filament pendant
                        // Filament length 2 to 10 from floor(draw·9), shortened by pendre where
                        // air runs out.
                        pendre(chunk, x, f.plafond - 1, z, 2 + Mth.floor(TerrainStrate4.u(g + 1, x, z) * 9));
                    }
                }
            }
        }
    }

}
