// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.storage;

import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.levelgen.WorldOptions;

/** What is saved of a world: its generation options and enabled features. */
public interface WorldData {
    WorldOptions worldGenOptions();

    FeatureFlagSet enabledFeatures();
}
