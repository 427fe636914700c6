package com.fentetia.structure;

import java.util.ArrayList;
import java.util.List;

/**
 * Les lacs de saumure du fond marin : des cuvettes ovales, au plus une par cellule, remplies de
 * saumure sous un rebord.
 */
public final class BrinePoolField {

    static final int CELL = 512;
    private static final int MAX_RADIUS = 20;

    private BrinePoolField() {
    }

    /** Un lac : centre, demi-axes, profondeur et sel. */
    public record Pool(int x, int z, int radiusX, int radiusZ, int depth, long salt) {
    }

    /** Ce qu'un lac creuse dans une colonne : la profondeur de saumure, et si c'est le rebord. */
    public record Cut(int depth, boolean rim) {
    }

    /** Lacs qui atteignent le chunk de coin {@code (minX, minZ)}, pour ce seuil de tirage. */
    public static List<Pool> overlapping(long seed, int minX, int minZ, float threshold) {
        return within(seed, minX - MAX_RADIUS - 1, minZ - MAX_RADIUS - 1, minX + 16 + MAX_RADIUS, minZ + 16 + MAX_RADIUS, threshold);
    }

    static List<Pool> within(long seed, int minX, int minZ, int maxX, int maxZ, float threshold) {
        List<Pool> pools = new ArrayList<>();
        for (int cx = Math.floorDiv(minX, CELL); cx <= Math.floorDiv(maxX, CELL); cx++) {
            for (int cz = Math.floorDiv(minZ, CELL); cz <= Math.floorDiv(maxZ, CELL); cz++) {
                if (OceanRockMath.unit(seed, cx, cz, 0xB81) < threshold) {
                    continue;
                }
                int x = cx * CELL + MAX_RADIUS + 1 + (int) (OceanRockMath.unit(seed, cx, cz, 0xB82) * (CELL - 2 * MAX_RADIUS - 2));
                int z = cz * CELL + MAX_RADIUS + 1 + (int) (OceanRockMath.unit(seed, cx, cz, 0xB83) * (CELL - 2 * MAX_RADIUS - 2));
                if (x < minX || x > maxX || z < minZ || z > maxZ) {
                    continue;
                }
                int rx = 8 + (int) (OceanRockMath.unit(seed, cx, cz, 0xB84) * (MAX_RADIUS - 8));
                int rz = 8 + (int) (OceanRockMath.unit(seed, cx, cz, 0xB85) * (MAX_RADIUS - 8));
                int depth = 2 + (int) (OceanRockMath.unit(seed, cx, cz, 0xB86) * 3.0);
                pools.add(new Pool(x, z, rx, rz, depth, seed ^ OceanRockMath.mix(seed, cx, cz, 0xB87)));
            }
        }
        return pools;
    }

    /** La cuvette dans cette colonne, ou {@code null} hors du lac et de son rebord. */
    public static Cut cut(Pool pool, int x, int z) {
        double dx = (x - pool.x()) / (double) (pool.radiusX() + 1);
        double dz = (z - pool.z()) / (double) (pool.radiusZ() + 1);
        double d = Math.sqrt(dx * dx + dz * dz);
        if (d > 1.0) {
            return null;
        }
        boolean rim = d > 0.85;
        int depth = rim ? 0 : Math.max(1, (int) Math.round(pool.depth() * (1.0 - d * d)));
        return new Cut(depth, rim);
    }
}
