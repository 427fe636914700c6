// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.lighting;

import net.minecraft.world.level.BlockGetter;

/** Where sky light enters a chunk (no lighting is computed in the stand-in). */
public class ChunkSkyLightSources {
    public boolean update(BlockGetter level, int x, int y, int z) { return false; }
}
