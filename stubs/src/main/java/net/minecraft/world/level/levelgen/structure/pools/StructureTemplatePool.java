// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.levelgen.structure.pools;

/** A pool of template pieces for jigsaw structures. */
public class StructureTemplatePool {
    /** How pieces follow the ground. */
    public enum Projection { TERRAIN_MATCHING, RIGID }
}
