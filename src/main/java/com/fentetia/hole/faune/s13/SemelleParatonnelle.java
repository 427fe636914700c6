/*
 * Fits the crab's foot to the terrain as seven rows spaced from back to front, each probed at five
 * points across its width, and derives a height, a pitch and a mean height offset from the result.
 * A probe looks downward through collision shapes for the highest top inside a window around the
 * body's y, then climbs out of any solid shape that top lands in. Rows that find no ground are
 * filled in from their measured neighbours and sink slightly. The first call to maj goes through
 * poser, which snaps every value at once. Each later call first copies the current values into the
 * O fields, then eases them toward the new targets.
 */
package com.fentetia.hole.faune.s13;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Semelle paratonnerre du crabeparapluie. Pose de segments collés au relief,
 * avec orientation continue.
 */
public final class SemelleParatonnelle {

    /**
     * DZ, DEMI and the per-row arrays below are indexed by row, 0 to N-1, from back to front.
     */
    public static final int N = 7;
    /** Avant <-> arrière. */
    public static final double[] DZ = {-0.48, -0.33, -0.18, -0.03, 0.12, 0.27, 0.42};
    /** Demi-largeur par rangée. */
    public static final double[] DEMI = {0.13, 0.18, 0.21, 0.22, 0.21, 0.18, 0.14};
    /** Clous mesurés à ce coefficient de la demi-largeur. */
    public static final double[] LARGES = {-1.0, -0.5, 0.0, 0.5, 1.0};
    /** Hauteur explorée au-dessus et au-dessous de la base. */
    public static final double MONTEE = 1.05;
    /**
     * The search window runs from MONTEE above pos.y to CHUTE below it; CHUTE also sets the lowest
     * height a free row can reach.
     */
    public static final double CHUTE = 1.10;
    /** Tangage maximal, en radians. */
    public static final double TANGAGE_MAX = 0.80;
    /** Inertie de pose. */
    public static final double SUIVI = 0.45;

    /**
     * Height of each row's surface, in world y; yO holds the values from the previous call.
     */
    public final double[] y = new double[N];
    public final double[] yO = new double[N];
    /**
     * World x and z of each row's centre probe, refreshed on every calculer call.
     */
    public final double[] x = new double[N];
    public final double[] z = new double[N];
    /**
     * True for a row whose five probes all found nothing; poses counts the false ones.
     */
    public final boolean[] libre = new boolean[N];
    /**
     * Pitch in radians, clamped to plus or minus TANGAGE_MAX; tangageO is the previous call's
     * value.
     */
    public double tangage;
    public double tangageO;
    /**
     * Mean row height minus pos.y, so it is negative when the foot sits below the body origin.
     */
    public double hauteur;
    public double hauteurO;
    /**
     * False until the first poser, so maj knows whether it must snap instead of ease.
     */
    public boolean pose;

    /**
     * Turns a yaw in degrees into a horizontal unit vector: yaw 0 gives (0, 0, 1) and yaw 90 gives
     * (-1, 0, 0).
     */
    static Vec3 avant(double lacet) {
        double a = Math.toRadians(lacet);
        return new Vec3(-Math.sin(a), 0, Math.cos(a));
    }

    /**
     * Unit vector perpendicular to avant on the horizontal plane: yaw 0 gives (1, 0, 0).
     */
    static Vec3 gauche(double lacet) {
        double a = Math.toRadians(lacet);
        return new Vec3(Math.cos(a), 0, Math.sin(a));
    }

    /**
     * Plus haut dessus de collision sous yMax en (px, pz) ; NaN si rien
     * n'est trouvé au-dessus de yMin.
     */
    public static double dessus(BlockGetter level, double px, double pz,
            double yMax, double yMin) {
        // The loop variable holds a block y, not an x. The scan goes one block below floor(yMin),
        // so a shape that rises above its own cell can still reach into the window.
        for (int x = Mth.floor(yMax); x >= Mth.floor(yMin) - 1; x--) {
            BlockPos pos = BlockPos.containing(px, x, pz);
            VoxelShape forme = level.getBlockState(pos).getCollisionShape(level,
                    pos);
            // Probe position inside the block, compared directly against the box bounds, which run
            // from 0 to 1 for a full block.
            double lx = px - pos.getX();
            double lz = pz - pos.getZ();
            double trouve = Double.NaN;
            for (AABB boite : forme.toAabbs()) {
                double tout = pos.getY() + boite.maxY;
                // The 1.0E-9 margin keeps a top that lies exactly at yMax from being lost to
                // rounding.
                if (lx >= boite.minX && lx <= boite.maxX
                        && lz >= boite.minZ && lz <= boite.maxZ
                        && tout <= yMax + 1.0E-9) {
                    trouve = Double.isNaN(trouve) ? tout : Math.max(trouve,
                            tout);
                }
            }
            // The first block downward that has a matching box decides the result, even when that
            // top lies below yMin, in which case the answer is NaN.
            if (!Double.isNaN(trouve)) {
                return trouve >= yMin - 1.0E-9 ? sortir(level, px, pz, trouve)
                        : Double.NaN;
            }
        }
        return Double.NaN;
    }

    /** Sort d'un éventuel bloc plein continu tout en restant sur sa face. */
    static double sortir(BlockGetter level, double px, double pz, double y) {
        // At most four lifts; if the point is still inside a shape after that, the last height is
        // returned as it stands.
        for (int i = 0; i < 4; i++) {
            // Probing 0.001 above y means a point resting on a face reads the block above that
            // face, not the block beneath it.
            BlockPos pos = BlockPos.containing(px, y + 0.001, pz);
            VoxelShape forme = level.getBlockState(pos).getCollisionShape(level,
                    pos);
            double lx = px - pos.getX();
            double ly = y + 0.001 - pos.getY();
            double lz = pz - pos.getZ();
            double plus = Double.NaN;
            for (AABB boite : forme.toAabbs()) {
                // The strict bounds on y keep a point that only touches a box's bottom or top from
                // counting as inside it.
                if (lx >= boite.minX && lx <= boite.maxX
                        && ly > boite.minY && ly < boite.maxY
                        && lz >= boite.minZ && lz <= boite.maxZ) {
                    plus = Double.isNaN(plus) ? pos.getY() + boite.maxY
                            : Math.max(plus, pos.getY() + boite.maxY);
                }
            }
            if (Double.isNaN(plus)) {
                return y;
            }
            // Lift to the top of the enclosing box and test again from there, which handles
            // stacked shapes.
            y = plus;
        }
        return y;
    }

    /** Position horizontale d'un clou dans le repère local du crabe. */
    public static Vec3 point(int i, int col, Vec3 pos, float lacetDeg) {
        // Row i lies DZ[i] along the forward vector and DEMI[i] times LARGES[col] along the left
        // vector.
        Vec3 f = avant(lacetDeg);
        Vec3 g = gauche(lacetDeg);
        // Example: row 3 with col 0 gives 0.22 times -1, so -0.22 along gauche; col 2 always gives
        // 0, the centre line.
        double t = DEMI[i] * LARGES[col];
        return new Vec3(pos.x + f.x * DZ[i] + g.x * t, 0,
                pos.z + f.z * DZ[i] + g.z * t);
    }

    /**
     * Highest ground found by the row's five probes, or NaN only if every probe came back NaN.
     */
    public static double cible(BlockGetter level, int i, Vec3 pos,
            float lacet) {
        double haut = Double.NaN;
        for (int col = 0; col < LARGES.length; col++) {
            Vec3 c = point(i, col, pos, lacet);
            double d = dessus(level, c.x, c.z, pos.y + MONTEE, pos.y - CHUTE);
            if (!Double.isNaN(d)) {
                haut = Double.isNaN(haut) ? d : Math.max(haut, d);
            }
        }
        return haut;
    }

    /**
     * Targets are applied with no easing, and the O fields get the same values, so current and
     * previous match after the first placement.
     */
    public void poser(BlockGetter level, Vec3 pos, float lacet) {
        calculer(level, pos, lacet, 1.0);
        System.arraycopy(y, 0, yO, 0, N);
        tangageO = tangage;
        hauteurO = hauteur;
        pose = true;
    }

    /**
     * The previous values are saved before calculer overwrites them, so the O fields always hold
     * the state from one call earlier.
     */
    public void maj(BlockGetter level, Vec3 pos, float lacet) {
        if (!pose) {
            poser(level, pos, lacet);
            return;
        }
        System.arraycopy(y, 0, yO, 0, N);
        tangageO = tangage;
        hauteurO = hauteur;
        calculer(level, pos, lacet, SUIVI);
    }

    /**
     * suivi is the fraction of the gap to the target covered in one call: 1.0 snaps and SUIVI
     * covers 45 percent.
     */
    void calculer(BlockGetter level, Vec3 pos, float lacet, double suivi) {
        double[] cher = new double[N];
        for (int i = 0; i < N; i++) {
            // Column 2 has a lateral factor of 0, so x and z follow the row's centre line.
            Vec3 c = point(i, 2, pos, lacet);
            x[i] = c.x;
            z[i] = c.z;
            cher[i] = cible(level, i, pos, lacet);
        }
        /*
         * Un clou sans mesure est interpolé entre ses voisins mesurés, puis
         * abaissé de 0.04 bloc par rang d'écart, sans descendre sous la
         * chute maximale.
         */
        for (int i = 0; i < N; i++) {
            libre[i] = Double.isNaN(cher[i]);
            double but;
            if (!libre[i]) {
                but = cher[i];
            } else {
                // Walks outward to the nearest measured row on each side; an index of -1 or N
                // means that side has none.
                int gauche = i - 1;
                int droite = i + 1;
                while (gauche >= 0 && Double.isNaN(cher[gauche])) {
                    gauche--;
                }
                while (droite < N && Double.isNaN(cher[droite])) {
                    droite++;
                }
                // A side with no measured row falls back to pos.y, and r is then fixed at 0.5
                // instead of following the distance.
                double yg = gauche >= 0 ? cher[gauche] : pos.y;
                double yd = droite < N ? cher[droite] : pos.y;
                double r = gauche >= 0 && droite < N
                        ? (i - gauche) / (double) (droite - gauche)
                        : .5;
                double pose = yg + (yd - yg) * r;
                double plafond = pos.y - CHUTE + .02;
                // Example: rows 2 and 4 measured at 64.0 and 65.0, row 3 free, pos.y 64.5. Then r
                // is 0.5, pose is 64.5, terme is 64.5 minus 0.04 times 1, which is 64.46, and the
                // floor is 63.42, so the target is 64.46.
                double terme = Math.min(pos.y, pose) - .04 * Math.min(i - gauche,
                        droite - i);
                but = Math.max(plafond, terme);
            }
            // Eases from the previous height: with a previous value of 64.0, a target of 63.0 and
            // SUIVI, v becomes 63.55.
            double v = suivi >= 1.0 || i >= y.length ? but
                    : y[i] + (but - y[i]) * suivi;
            if (!libre[i]) {
                // A measured row jumps straight up to a higher target and settles once it is
                // within 0.02, so it never sinks below real ground; only downward moves are eased.
                v = v < but || Math.abs(v - but) < .02 ? but : v;
            }
            y[i] = v;
        }
        double delta = y[N - 1] - y[0];
        // The run is 0.90 from the back row to the front row; a rise of 0.5 gives atan2(0.5, 0.9),
        // about 0.51 rad, inside the clamp.
        tangage = Mth.clamp(Math.atan2(delta, DZ[N - 1] - DZ[0]),
                -TANGAGE_MAX, TANGAGE_MAX);
        double somme = 0;
        for (double v : y) {
            somme += v;
        }
        hauteur = somme / N - pos.y;
    }

    /**
     * Number of rows that found ground in the last calculer call, from 0 to N.
     */
    public int poses() {
        int n = 0;
        for (boolean b : libre) {
            n += b ? 0 : 1;
        }
        return n;
    }
}
