package com.fentetia.structure;

import java.util.ArrayList;
import java.util.List;

/**
 * Les monts sous-marins : au plus un par cellule de la grille, tiré de la graine du monde. Un
 * mont est un cône de roche dont le sommet reste sous la surface ; un sur quatre est volcanique
 * (couronne de magma).
 */
public final class SeamountField {

    static final int CELL = 384;
    private static final int MIN_RADIUS = 22;
    private static final int MAX_RADIUS = 56;

    private SeamountField() {
    }

    /** Un mont : centre, rayon à la base, sommet et nature. */
    public record Mount(int x, int z, int radius, int depthBelowSea, boolean magma, long salt) {
    }

    /** Ce qu'un mont dresse dans une colonne : son sommet, et si la colonne est dans sa cheminée. */
    public record Cut(int top, boolean magma) {
    }

    /** Monts dont le cône atteint le chunk de coin {@code (minX, minZ)}. */
    public static List<Mount> overlapping(long seed, int minX, int minZ, float passThreshold) {
        return within(seed, minX - MAX_RADIUS, minZ - MAX_RADIUS, minX + 15 + MAX_RADIUS, minZ + 15 + MAX_RADIUS, passThreshold);
    }

    /** Monts dont le centre tombe dans le rectangle donné. */
    static List<Mount> within(long seed, int minX, int minZ, int maxX, int maxZ, float passThreshold) {
        List<Mount> mounts = new ArrayList<>();
        for (int cx = Math.floorDiv(minX, CELL); cx <= Math.floorDiv(maxX, CELL); cx++) {
            for (int cz = Math.floorDiv(minZ, CELL); cz <= Math.floorDiv(maxZ, CELL); cz++) {
                Mount mount = mountIn(seed, cx, cz, passThreshold);
                if (mount != null && mount.x() + mount.radius() >= minX && mount.x() - mount.radius() <= maxX
                        && mount.z() + mount.radius() >= minZ && mount.z() - mount.radius() <= maxZ) {
                    mounts.add(mount);
                }
            }
        }
        return mounts;
    }

    /** Le sommet du mont dans cette colonne, ou {@code null} hors de son cône. */
    public static Cut cut(Mount mount, int x, int z, int sea) {
        double distance = Math.hypot(x - mount.x(), z - mount.z());
        if (distance > mount.radius()) {
            return null;
        }
        double t = distance / mount.radius();
        int peak = sea - mount.depthBelowSea();
        // The flanks fall 40 blocks over the radius, steeper near the crown.
        int top = peak - (int) Math.round(40.0 * Math.pow(t, 1.4));
        // Rocky bumps keep the cone from looking turned.
        top += Math.floorMod(OceanRockMath.mix(mount.salt(), x, z, 5), 3) - 1;
        return new Cut(Math.min(top, peak), mount.magma() && t < 0.25);
    }

    /** Vrai si un mont (réglages par défaut) dresse de la roche dans cette colonne. */
    public static boolean covers(long seed, int x, int z, int sea) {
        for (Mount mount : within(seed, x - MAX_RADIUS, z - MAX_RADIUS, x + MAX_RADIUS, z + MAX_RADIUS,
                SeamountConfiguration.DEFAULT.passThreshold())) {
            Cut cut = cut(mount, x, z, sea);
            if (cut != null && cut.top() <= sea - 2) {
                return true;
            }
        }
        return false;
    }

    private static Mount mountIn(long seed, int cx, int cz, float passThreshold) {
        if (OceanRockMath.unit(seed, cx, cz, 0x5EA0) < passThreshold) {
            return null;
        }
        long salt = seed ^ OceanRockMath.mix(seed, cx, cz, 0x5EA1) * 0x9E3779B97F4A7C15L;
        int x = cx * CELL + MAX_RADIUS + (int) (OceanRockMath.unit(seed, cx, cz, 0x5EA2) * (CELL - 2 * MAX_RADIUS));
        int z = cz * CELL + MAX_RADIUS + (int) (OceanRockMath.unit(seed, cx, cz, 0x5EA3) * (CELL - 2 * MAX_RADIUS));
        int radius = MIN_RADIUS + (int) (OceanRockMath.unit(seed, cx, cz, 0x5EA4) * (MAX_RADIUS - MIN_RADIUS));
        int depth = 3 + (int) (OceanRockMath.unit(seed, cx, cz, 0x5EA5) * 16.0);
        boolean magma = OceanRockMath.unit(seed, cx, cz, 0x5EA6) < 0.25;
        return new Mount(x, z, radius, depth, magma, salt);
    }
}
