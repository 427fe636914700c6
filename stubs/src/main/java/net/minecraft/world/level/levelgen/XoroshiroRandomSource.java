// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

/** A seeded random source of the xoroshiro128++ kind. */
public class XoroshiroRandomSource implements RandomSource {
    private long lo;
    private long hi;

    /**
     * Seeds differ from Minecraft, which upgrades the seed to 128 bits with its own mixing, so
     * sequences do not match.
     */
    public XoroshiroRandomSource(long seed) { this(seed ^ 0x6A09E667F3BCC909L, seed * 0x9E3779B97F4A7C15L + 1L); }

    public XoroshiroRandomSource(long lo, long hi) {
        this.lo = lo;
        this.hi = hi;
        if ((this.lo | this.hi) == 0L) {
            this.lo = 0x9E3779B97F4A7C15L;
            this.hi = 0x6A09E667F3BCC909L;
        }
    }

    @Override
    public void setSeed(long seed) {
        this.lo = seed ^ 0x6A09E667F3BCC909L;
        this.hi = seed * 0x9E3779B97F4A7C15L + 1L;
    }

    @Override
    public long nextLong() {
        long a = lo, b = hi;
        long r = Long.rotateLeft(a + b, 17) + a;
        b ^= a;
        lo = Long.rotateLeft(a, 49) ^ b ^ (b << 21);
        hi = Long.rotateLeft(b, 28);
        return r;
    }

    @Override public int nextInt() { return (int) nextLong(); }

    @Override
    public int nextInt(int bound) {
        if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
        // Unlike Minecraft, this has no rejection loop for low products.
        long r = Integer.toUnsignedLong(nextInt()) * bound;
        return (int) (r >>> 32);
    }

    @Override public boolean nextBoolean() { return (nextLong() & 1L) != 0L; }
    @Override public float nextFloat() { return (nextLong() >>> 40) * 5.9604645E-8F; }
    @Override public double nextDouble() { return (nextLong() >>> 11) * 1.110223E-16F; }

    @Override
    public double nextGaussian() {
        double u = Math.max(nextDouble(), 1.0E-300), v = nextDouble();
        return Math.sqrt(-2.0 * Math.log(u)) * Math.cos(2.0 * Math.PI * v);
    }
}
