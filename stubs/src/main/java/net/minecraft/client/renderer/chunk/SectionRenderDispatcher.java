// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.renderer.chunk;

import net.minecraft.core.BlockPos;

/** Compiles the sections of the level for drawing. */
public class SectionRenderDispatcher {
    /** One 16-block section. */
    public class RenderSection {
        private final BlockPos origin;

        public RenderSection(BlockPos origin) {
            this.origin = origin;
        }

        public BlockPos getOrigin() {
            return origin;
        }
    }
}
