// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

/** A block shape, kept as the list of its boxes (block-local coordinates). */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }

    public List<AABB> toAabbs() { return boxes; }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB b = boxes.get(0);
        for (AABB o : boxes) b = b.minmax(o);
        return b;
    }

    public double max(net.minecraft.core.Direction.Axis axis) {
        double m = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes) m = Math.max(m, top(axis, b));
        return m;
    }

    /** The highest extent along the axis among the boxes that cover the given point of the other two axes. */
    public double max(net.minecraft.core.Direction.Axis axis, double u, double v) {
        double m = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes) {
            boolean in = switch (axis) {
                case X -> u >= b.minY && u <= b.maxY && v >= b.minZ && v <= b.maxZ;
                case Y -> u >= b.minX && u <= b.maxX && v >= b.minZ && v <= b.maxZ;
                case Z -> u >= b.minX && u <= b.maxX && v >= b.minY && v <= b.maxY;
            };
            if (in) m = Math.max(m, top(axis, b));
        }
        return m;
    }

    private static double top(net.minecraft.core.Direction.Axis axis, AABB b) {
        return switch (axis) {
            case X -> b.maxX;
            case Y -> b.maxY;
            case Z -> b.maxZ;
        };
    }

    public VoxelShape optimize() { return this; }

    public VoxelShape move(double dx, double dy, double dz) {
        List<AABB> moved = new ArrayList<>();
        for (AABB b : boxes) moved.add(b.move(dx, dy, dz));
        return new VoxelShape(moved);
    }
}
