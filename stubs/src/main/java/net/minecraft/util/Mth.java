// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.util;

/** Small math helpers on floats, doubles and ints. */
public class Mth {
    public static final float PI = (float) Math.PI;
    public static final float HALF_PI = (float) (Math.PI / 2);
    public static final float TWO_PI = (float) (Math.PI * 2);
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
    public static final float RAD_TO_DEG = (float) (180.0 / Math.PI);
    public static final float SQRT_OF_TWO = (float) Math.sqrt(2.0);

    public static double lengthSquared(double x, double z) {
        return x * x + z * z;
    }

    /**
     * Exact through Math here; the game's Mth.sin and Mth.cos read a lookup table, so their
     * results differ slightly from these.
     */
    public static float sin(float a) { return (float) Math.sin(a); }
    public static float cos(float a) { return (float) Math.cos(a); }
    public static float sqrt(float a) { return (float) Math.sqrt(a); }
    /**
     * Exact through Math.atan2; the game's Mth.atan2 is a faster approximation whose results
     * differ slightly.
     */
    public static double atan2(double y, double x) { return Math.atan2(y, x); }
    public static int floor(float v) { return (int) Math.floor(v); }
    public static int floor(double v) { return (int) Math.floor(v); }
    public static int ceil(float v) { return (int) Math.ceil(v); }
    public static int ceil(double v) { return (int) Math.ceil(v); }
    public static float abs(float v) { return Math.abs(v); }
    public static int abs(int v) { return Math.abs(v); }
    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static long clamp(long v, long min, long max) { return Math.min(Math.max(v, min), max); }
    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static float lerp(float t, float a, float b) { return a + t * (b - a); }
    public static double lerp(double t, double a, double b) { return a + t * (b - a); }
    public static float frac(float v) { return v - floor(v); }
    public static double frac(double v) { return v - Math.floor(v); }
    public static float square(float v) { return v * v; }
    public static double square(double v) { return v * v; }
    public static int square(int v) { return v * v; }
    public static int positiveModulo(int a, int b) { return Math.floorMod(a, b); }
    public static float positiveModulo(float a, float b) { return (a % b + b) % b; }
    public static double positiveModulo(double a, double b) { return (a % b + b) % b; }
    public static int wrapDegrees(int a) {
        int r = a % 360;
        if (r >= 180) r -= 360;
        if (r < -180) r += 360;
        return r;
    }
    public static float wrapDegrees(float a) {
        float r = a % 360.0F;
        if (r >= 180.0F) r -= 360.0F;
        if (r < -180.0F) r += 360.0F;
        return r;
    }
    public static double wrapDegrees(double a) {
        double r = a % 360.0;
        if (r >= 180.0) r -= 360.0;
        if (r < -180.0) r += 360.0;
        return r;
    }
    public static float rotLerp(float t, float a, float b) { return a + t * wrapDegrees(b - a); }
    public static float approach(float from, float to, float step) {
        return from < to ? Math.min(from + step, to) : Math.max(from - step, to);
    }
    public static float approachDegrees(float from, float to, float step) {
        return approach(from, from + wrapDegrees(to - from), step);
    }
    public static int randomBetweenInclusive(RandomSource r, int min, int max) { return min + r.nextInt(max - min + 1); }
    /** A mixed hash of a block position, stable from run to run. */
    public static long getSeed(int x, int y, int z) {
        // Mixes the coordinates differently from the game's getSeed, so the same position gives a
        // different seed here than in the game.
        long h = x * 0x9E3779B97F4A7C15L + y * 0xC2B2AE3D27D4EB4FL + z * 0x165667B19E3779F9L;
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        return h ^ (h >>> 31);
    }
}
