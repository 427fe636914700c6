// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.levelgen;

/** The settings of the vanilla noise generator (none are read in the stand-in). */
public record NoiseGeneratorSettings(int seaLevel) {
}
