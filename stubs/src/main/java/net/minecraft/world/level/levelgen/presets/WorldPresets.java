// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.levelgen.presets;

import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.levelgen.WorldDimensions;

/** The world presets; the stand-in's normal world has the dimensions the server makes itself. */
public class WorldPresets {
    public static WorldDimensions createNormalWorldDimensions(RegistryAccess registries) { return new WorldDimensions(Map.of()); }
}
