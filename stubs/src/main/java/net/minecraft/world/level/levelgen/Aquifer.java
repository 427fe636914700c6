// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.levelgen;

/** Decides where underground water and lava go (no aquifer runs in the stand-in). */
public interface Aquifer {
    /** The fluid level of an aquifer cell. */
    final class FluidStatus {
    }

    /** The noise-driven aquifer of the vanilla generator. */
    class NoiseBasedAquifer implements Aquifer {
    }
}
