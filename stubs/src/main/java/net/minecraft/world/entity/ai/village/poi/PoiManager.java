// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.village.poi;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

/** The points of interest of a level, by position. */
public class PoiManager {
    private final Map<BlockPos, Holder<PoiType>> records = new HashMap<>();

    public void add(BlockPos pos, Holder<PoiType> type) { records.put(pos.immutable(), type); }

    public void remove(BlockPos pos) { records.remove(pos); }

    /** The nearest point of a matching type within the radius (a square, as it is searched by sections). */
    public Optional<BlockPos> findClosest(Predicate<Holder<PoiType>> type, BlockPos center, int radius, Occupancy occupancy) {
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        for (Map.Entry<BlockPos, Holder<PoiType>> e : records.entrySet()) {
            BlockPos p = e.getKey();
            if (Math.abs(p.getX() - center.getX()) > radius || Math.abs(p.getY() - center.getY()) > radius
                    || Math.abs(p.getZ() - center.getZ()) > radius || !type.test(e.getValue())) continue;
            double d = p.distSqr(center);
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return Optional.ofNullable(best);
    }

    /** Which points to count by their tickets. */
    public enum Occupancy { HAS_SPACE, IS_OCCUPIED, ANY }
}
