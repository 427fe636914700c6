// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;

/** The light engine (no light is computed in the stand-in). */
public class ThreadedLevelLightEngine {
    public void checkBlock(BlockPos pos) {
    }

    public void updateSectionStatus(BlockPos pos, boolean empty) {
    }
}
