// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** The square border of a level (the stand-in keeps the vanilla size). */
public class WorldBorder {
    private double size = 5.9999968E7;
    private double centerX;
    private double centerZ;

    public boolean isWithinBounds(BlockPos pos) { return isWithinBounds(pos.getX(), pos.getZ()); }

    public boolean isWithinBounds(net.minecraft.world.phys.AABB box) {
        return isWithinBounds(box.minX, box.minZ) && isWithinBounds(box.maxX - 1.0E-7, box.maxZ - 1.0E-7);
    }

    public boolean isWithinBounds(double x, double z) {
        double h = size / 2.0;
        return x >= centerX - h && x < centerX + h && z >= centerZ - h && z < centerZ + h;
    }
}
