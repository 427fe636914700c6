package com.fentetia.world;

import com.fentetia.worldgen.IslandField;
import com.fentetia.worldgen.IslandTier;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;

/**
 * Island lookups for the compass: the island the player is on, and a staged search
 * for the next target island whose minimum size tier grows with the search radius.
 */
public final class IslandNavigationHelper {
    /**
     * The rings grow fourfold: 7680, 30720, 122880 and 491520 blocks.
     */
    private static final int SEARCH_RADIUS_BLOCKS = 7680;

    /** Concentric rings of the staged search, paired with the smallest target size allowed in each. */
    private record SearchStep(int radius, IslandTier minTier) {
    }

    /**
     * Steps are tried in order and the first hit wins, so a qualifying small island in the inner
     * ring beats bigger islands farther out.
     */
    private static final SearchStep[] SEARCH_STEPS = {
        new SearchStep(SEARCH_RADIUS_BLOCKS, IslandTier.SMALL),
        new SearchStep(30720, IslandTier.MEDIUM),
        new SearchStep(122880, IslandTier.BIG),
        new SearchStep(491520, IslandTier.BIG)
    };
    // The player counts as at an island (arrival / "currently on") once within this multiple of its radius.
    private static final double ISLAND_EDGE_MARGIN = 1.85;

    private IslandNavigationHelper() {
    }

    public static boolean isPlayerOnIslandSurface(ServerLevel level, ServerPlayer player) {
        BlockPos pos = player.blockPosition();
        int x = pos.getX();
        int z = pos.getZ();

        // The player must stand horizontally on the island's land mask.
        if (!IslandField.isLand(x, z)) {
            return false;
        }

        // Lowest height that still counts as standing on the surface.
        int minSurfaceY = 60;
        // Standing below this height means the player is not on the surface.
        if (pos.getY() < minSurfaceY) {
            return false;
        }

        if (player.isInWater()) {
            return false;
        }

        var biome = level.getBiome(pos);
        if (biome.is(BiomeTags.IS_OCEAN) || biome.is(BiomeTags.IS_DEEP_OCEAN)) {
            return false;
        }

        return true;
    }

    public static boolean isWithinIslandLand(BlockPos pos) {
        return IslandField.isLand(pos.getX(), pos.getZ());
    }

    public static boolean isPositionOnIsland(BlockPos pos, int centerX, int centerZ) {
        return currentIsland(pos)
            .filter(island -> island.centerX() == centerX && island.centerZ() == centerZ)
            .isPresent();
    }

    public static BlockPos resolveSurface(ServerLevel level, int x, int z) {
        // The target height is never below 63, even where the surface lies lower.
        int y = Math.max(63, IslandField.surfaceY(x, z));
        return new BlockPos(x, y, z);
    }

    /**
     * The island the player is currently standing on, falling back to the island whose arrival
     * zone they are most deeply inside when {@link IslandField#islandAt} returns nothing.
     */
    public static Optional<IslandField.IslandLocation> currentIsland(BlockPos playerPos) {
        Optional<IslandField.IslandLocation> owner = IslandField.islandAt(playerPos.getX(), playerPos.getZ());
        // The arrival-zone fallback is used only when islandAt finds nothing.
        return owner.isPresent() ? owner : enclosingIsland(playerPos);
    }

    private static Optional<IslandField.IslandLocation> enclosingIsland(BlockPos playerPos) {
        IslandField.IslandLocation best = null;
        double bestDepth = 0.0;
        for (IslandField.IslandLocation island : IslandField.islandsNear(
            playerPos.getX(), playerPos.getZ(), IslandField.MAX_ISLAND_EXTENT)) {
            // Reach is 1.85 times the radius; for example, radius 100 gives a reach of 185 blocks.
            double reach = island.radius() * ISLAND_EDGE_MARGIN;
            // A zero radius would make the depth below divide by zero.
            if (reach <= 0.0) {
                continue;
            }
            double distance = Math.hypot(playerPos.getX() - island.centerX(), playerPos.getZ() - island.centerZ());
            // Depth is 1 at the centre and 0 at the edge of reach; 92.5 blocks from a radius-100
            // island gives 0.5.
            double depth = 1.0 - distance / reach;
            if (depth < 0.0) {
                continue;
            }
            // Pick the island the player is most deeply inside (nearest for nested zones).
            if (best == null || depth > bestDepth) {
                best = island;
                bestDepth = depth;
            }
        }
        return Optional.ofNullable(best);
    }

    /**
     * The first pass needs candidates strictly farther from the origin than minDistFromOrigin. The
     * second pass drops that limit, so a search comes up empty only when no island lies outside
     * the player's reach.
     */
    public static Optional<IslandField.IslandLocation> findNextTargetIsland(BlockPos playerPos, int originX, int originZ, double minDistFromOrigin) {
        for (SearchStep step : SEARCH_STEPS) {
            Optional<IslandField.IslandLocation> found = searchStep(playerPos, originX, originZ, minDistFromOrigin, step);
            if (found.isPresent()) {
                return found;
            }
        }
        // Nothing beyond the origin distance: surface any island again rather than leaving the compass without a target.
        for (SearchStep step : SEARCH_STEPS) {
            Optional<IslandField.IslandLocation> found = searchStep(playerPos, originX, originZ, 0.0D, step);
            if (found.isPresent()) {
                return found;
            }
        }
        return Optional.empty();
    }

    private static Optional<IslandField.IslandLocation> searchStep(
        BlockPos playerPos, int originX, int originZ, double minDistFromOrigin, SearchStep step
    ) {
        // Only islands big enough for this ring.
        List<IslandField.IslandLocation> nearby = IslandField.islandsNear(
            playerPos.getX(), playerPos.getZ(), step.radius(), step.minTier());
        // Returns the first qualifying candidate in the order islandsNear gives.
        for (IslandField.IslandLocation candidate : nearby) {
            double reach = candidate.radius() * ISLAND_EDGE_MARGIN;
            double distFromPlayer = Math.hypot(playerPos.getX() - candidate.centerX(), playerPos.getZ() - candidate.centerZ());
            // Skips every island whose arrival zone holds the player, including the current one.
            if (distFromPlayer <= reach) {
                continue; // already on / at this island
            }
            double distFromOrigin = Math.hypot(candidate.centerX() - originX, candidate.centerZ() - originZ);
            // Strict >: because progress is the rounded-up distance to the last target, that
            // target is never chosen again in the first pass.
            if (distFromOrigin > minDistFromOrigin) {
                return Optional.of(candidate);
            }
        }
        return Optional.empty();
    }

    public static int progressFrom(IslandField.IslandLocation island, int originX, int originZ) {
        // The distance is rounded up; for example, 1500.2 becomes 1501.
        return (int) Math.ceil(Math.hypot(island.centerX() - originX, island.centerZ() - originZ));
    }

}
