package com.fentetia.structure;

/**
 * Bruits 2D lisses des champs marins : bruit de valeur interpolé, sommé sur plusieurs octaves.
 */
public final class OceanRockNoise {

    private static final int OCTAVES = 4;

    private OceanRockNoise() {
    }

    /** Bruit fractal dans [-1, 1], de période 1 à la première octave. */
    public static double fbm2(long seed, double x, double z) {
        double sum = 0.0D;
        double amplitude = 1.0D;
        double norm = 0.0D;
        double frequency = 1.0D;
        for (int octave = 0; octave < OCTAVES; octave++) {
            sum += value(seed + octave * 0x632BE5ABL, x * frequency, z * frequency) * amplitude;
            norm += amplitude;
            amplitude *= 0.5D;
            frequency *= 2.0D;
        }
        return sum / norm;
    }

    /** Bruit en crêtes dans [0, 1] : 1 sur les lignes où le bruit de base ({@link #fbm2}) passe par zéro. */
    public static double ridged2(long seed, double x, double z) {
        double n = 1.0D - Math.abs(fbm2(seed, x, z));
        return n * n;
    }

    /** Bruit de valeur dans [-1, 1], interpolé en smoothstep entre les nœuds entiers. */
    static double value(long seed, double x, double z) {
        int x0 = (int) Math.floor(x);
        int z0 = (int) Math.floor(z);
        double fx = smooth(x - x0);
        double fz = smooth(z - z0);
        double a = node(seed, x0, z0);
        double b = node(seed, x0 + 1, z0);
        double c = node(seed, x0, z0 + 1);
        double d = node(seed, x0 + 1, z0 + 1);
        double top = a + (b - a) * fx;
        double bottom = c + (d - c) * fx;
        return top + (bottom - top) * fz;
    }

    private static double node(long seed, int x, int z) {
        return OceanRockMath.unit(seed, x, z, 0x4E01) * 2.0D - 1.0D;
    }

    private static double smooth(double t) {
        return t * t * (3.0D - 2.0D * t);
    }
}
