// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level;

/** The data packs and feature flags of a world (the stand-in has the default ones). */
public record WorldDataConfiguration(String dataPacks) {
    public static final WorldDataConfiguration DEFAULT = new WorldDataConfiguration("vanilla");
}
