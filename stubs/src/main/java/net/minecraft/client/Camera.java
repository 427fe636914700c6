// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** Where the client looks from. Stays at the origin until the client places it. */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private boolean initialized;

    public Vec3 getPosition() {
        return position;
    }

    public BlockPos getBlockPosition() {
        return BlockPos.containing(position);
    }

    public boolean isInitialized() {
        return initialized;
    }
}
