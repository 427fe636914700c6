// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Something blocks can be read from. */
public interface BlockGetter extends LevelHeightAccessor {
    BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    FluidState getFluidState(BlockPos pos);

    default int getLightEmission(BlockPos pos) { return getBlockState(pos).getLightEmission(); }

    /** Walks the ray cell by cell and returns the first block (or fluid) shape it meets. */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        Direction missFace = Direction.getNearest(-dx, -dy, -dz);
        if (len < 1.0E-7) return BlockHitResult.miss(to, missFace, BlockPos.containing(to.x, to.y, to.z));
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int ex = (int) Math.floor(to.x), ey = (int) Math.floor(to.y), ez = (int) Math.floor(to.z);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double tmx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? (x + 1 - from.x) : (from.x - x));
        double tmy = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? (y + 1 - from.y) : (from.y - y));
        double tmz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? (z + 1 - from.z) : (from.z - z));
        // The walk gives up after 4096 cells and returns a miss, so a very long segment can miss
        // blocks near its far end; Minecraft's traversal walks the whole segment with no such cap.
        for (int guard = 0; guard < 4096; guard++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockHitResult hit = ClipContext.hitCell(this, context, pos, from, to);
            if (hit != null) return hit;
            if (x == ex && y == ey && z == ez) break;
            double entered;
            if (tmx < tmy && tmx < tmz) { entered = tmx; x += sx; tmx += tdx; }
            else if (tmy < tmz) { entered = tmy; y += sy; tmy += tdy; }
            else { entered = tmz; z += sz; tmz += tdz; }
            if (entered > 1.0) break;
        }
        return BlockHitResult.miss(to, missFace, BlockPos.containing(to.x, to.y, to.z));
    }

    /** The first point where the segment from..to enters the shape placed at pos, with its face. */
    static BlockHitResult clipShape(VoxelShape shape, BlockPos pos, Vec3 from, Vec3 to) {
        double best = Double.MAX_VALUE;
        Direction face = null;
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        for (AABB b : shape.toAabbs()) {
            double[] min = {b.minX + pos.getX(), b.minY + pos.getY(), b.minZ + pos.getZ()};
            double[] max = {b.maxX + pos.getX(), b.maxY + pos.getY(), b.maxZ + pos.getZ()};
            double[] o = {from.x, from.y, from.z};
            double[] d = {dx, dy, dz};
            double tmin = 0.0, tmax = 1.0;
            int axis = -1;
            boolean ok = true;
            for (int i = 0; i < 3 && ok; i++) {
                if (Math.abs(d[i]) < 1.0E-12) {
                    if (o[i] < min[i] || o[i] > max[i]) ok = false;
                } else {
                    double t1 = (min[i] - o[i]) / d[i], t2 = (max[i] - o[i]) / d[i];
                    double lo = Math.min(t1, t2), hi = Math.max(t1, t2);
                    if (lo > tmin) { tmin = lo; axis = i; }
                    tmax = Math.min(tmax, hi);
                    if (tmin > tmax) ok = false;
                }
            }
            if (ok && tmin < best) {
                best = tmin;
                face = switch (axis) {
                    case 0 -> dx > 0 ? Direction.WEST : Direction.EAST;
                    case 1 -> dy > 0 ? Direction.DOWN : Direction.UP;
                    case 2 -> dz > 0 ? Direction.NORTH : Direction.SOUTH;
                    default -> Direction.getNearest(-dx, -dy, -dz);
                };
            }
        }
        if (face == null) return null;
        return new BlockHitResult(new Vec3(from.x + dx * best, from.y + dy * best, from.z + dz * best), face, pos, best == 0.0);
    }
}
