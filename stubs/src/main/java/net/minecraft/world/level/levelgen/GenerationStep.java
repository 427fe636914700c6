// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.levelgen;

/** The steps of generation. */
public class GenerationStep {
    /** The carving passes. */
    public enum Carving { AIR, LIQUID }
}
