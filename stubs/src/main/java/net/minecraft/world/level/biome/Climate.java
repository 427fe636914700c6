// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.biome;

/** Climate noise parameters (the stand-in samples none). */
public class Climate {
    /** Gives the climate at a point; here every point has the same (zero) climate. */
    public static class Sampler {
        public static final Sampler EMPTY = new Sampler();
    }
}
