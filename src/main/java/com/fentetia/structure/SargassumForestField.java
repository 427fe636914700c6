/*
 * Decides, from the world seed and block coordinates alone, where sargassum may grow and how tall
 * its canopy is.
 */
package com.fentetia.structure;

import net.minecraft.util.Mth;

public final class SargassumForestField {
    private static final double ZONE = 0.20D;
    private static final double SPREAD = 14.0D;
    private static final double TRIES = 0.20D;
    private static final double TRAIL = 0.46D;

    private SargassumForestField() {
    }

    /**
     * lift is (1 - (n+1)/2) * 12 rounded, so lower noise means a lower target; jitter adds -1, 0
     * or 1. Example: sea 63, floor 40, n 0, jitter 0 gives lift 6, y 56, result 48. The result is
     * never below floor+2.
     */
    public static int canopyY(long seed, int x, int z, int sea, int floor) {
        double n = OceanRockNoise.fbm2(seed ^ 0x5A6C0L, x * 0.065D, z * 0.065D);
        int lift = (int) Math.round((1.0D - (n + 1.0D) * 0.5D) * 12.0D);
        int jitter = Math.floorMod(OceanRockMath.mix(seed, x, z, 79), 3) - 1;
        int y = sea - 1 - Mth.clamp(lift + jitter, 0, 16);
        y = Mth.clamp(y, floor + 2, sea - 1);
        return floor + Math.max(2, (y - floor) / 2);
    }

    /**
     * Passes only when grove, ridged drift and patch noise all clear their thresholds and a
     * per-column hash value falls below TRIES, which thins the survivors.
     */
    public static boolean allows(long seed, int x, int z) {
        double groves = OceanRockNoise.fbm2(seed ^ 0x51A6L, x * 0.008D, z * 0.008D);
        if (groves < ZONE) {
            return false;
        }
        double drift = OceanRockNoise.ridged2(seed ^ 0x77C1L, x * 0.032D, z * 0.032D);
        if (drift < TRAIL) {
            return false;
        }
        double patches = OceanRockNoise.fbm2(seed ^ 0xC0A1L, x / SPREAD, z / SPREAD);
        if (patches < 0.02D) {
            return false;
        }
        double draw = OceanRockMath.unit(seed, x, z, 15);
        return draw < TRIES;
    }
}
