// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

/** Makes and combines shapes. */
public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = box(0, 0, 0, 1, 1, 1);

    private Shapes() {}

    public static VoxelShape empty() { return EMPTY; }

    public static VoxelShape block() { return BLOCK; }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return create(new AABB(x1, y1, z1, x2, y2, z2));
    }

    public static VoxelShape create(AABB box) { return new VoxelShape(List.of(box)); }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        List<AABB> all = new ArrayList<>(first.toAabbs());
        for (VoxelShape s : others) all.addAll(s.toAabbs());
        return new VoxelShape(all);
    }

    /** Plain combination on the box lists: ONLY_FIRST keeps the boxes of a that b does not wholly cover. */
    public static VoxelShape join(VoxelShape a, VoxelShape b, BooleanOp op) {
        List<AABB> kept = new ArrayList<>();
        for (AABB x : a.toAabbs()) {
            boolean covered = b.toAabbs().stream().anyMatch(y -> y.minX <= x.minX && y.minY <= x.minY && y.minZ <= x.minZ
                    && y.maxX >= x.maxX && y.maxY >= x.maxY && y.maxZ >= x.maxZ);
            if (!covered) kept.add(x);
        }
        return new VoxelShape(kept);
    }
}
