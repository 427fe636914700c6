/*
 * Turns a box given in sixteenths for a north-facing block into the same box for another
 * horizontal facing, by rotating it about the block's vertical centre line.
 */
package com.fentetia.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Les formes de collision sont écrites face au nord, puis tournées selon la direction. */
public final class BlockShapes {
    private BlockShapes() {}

    public static VoxelShape orient(Direction facing,
                                    double x1, double y1, double z1,
                                    double x2, double y2, double z2) {
        // EAST maps (x, z) to (16-z, x), so the north box (0,0,0,16,8,4) becomes (12,0,0,16,8,16).
        // UP and DOWN fall to the default and keep the north box.
        return switch (facing) {
            case SOUTH -> Block.box(16 - x2, y1, 16 - z2, 16 - x1, y2, 16 - z1);
            case EAST -> Block.box(16 - z2, y1, x1, 16 - z1, y2, x2);
            case WEST -> Block.box(z1, y1, 16 - x2, z2, y2, 16 - x1);
            default -> Block.box(x1, y1, z1, x2, y2, z2);
        };
    }
}
