// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.levelgen.feature.configurations;

/** The settings of a feature. */
public interface FeatureConfiguration {
}
