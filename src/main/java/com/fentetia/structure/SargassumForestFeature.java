/*
 * Grows columns of sargassum across one 16×16 chunk area during world generation. place first
 * gives up when SargassumForestField.allows rejects every column. Otherwise each allowed ocean
 * column goes through several steps: columns claimed by other ocean features are dropped, the
 * seabed is found, the depth of water above it is measured, and a stem of plant blocks topped by
 * one crown block is written. oceanFloorY, opens and replaceable are the block tests along that
 * path, and a single MutableBlockPos is reused and overwritten by each of them.
 */
package com.fentetia.structure;

import com.mojang.serialization.Codec;
import com.fentetia.ModRegistry;
import com.fentetia.block.SargassumBlock;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.Fluids;

public final class SargassumForestFeature extends Feature<NoneFeatureConfiguration> {
    public SargassumForestFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        // Every field and hash lookup below is keyed on this world seed plus block coordinates.
        long seed = level.getLevel().getSeed();

        int minX = origin.getX();
        int minZ = origin.getZ();

        // A cheap prefilter over all 256 columns, so a chunk with no allowed column skips the pool
        // lookup and block-state work entirely.
        if (!anyWeed(seed, minX, minZ)) {
            return false;
        }

        int sea = level.getSeaLevel();
        // Brine pools near this chunk are fetched once here and handed to forbidden for every
        // column instead of being looked up per column.
        List<BrinePoolField.Pool> pools = BrinePoolField.overlapping(seed, minX, minZ, 0.78F);

        BlockState body = ModRegistry.SARGASSUM_PLANT.get().defaultBlockState();
        BlockState crown = ModRegistry.SARGASSUM.get().defaultBlockState();

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int placed = 0;

        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int worldX = minX + x;
                int worldZ = minZ + z;
                if (!SargassumForestField.allows(seed, worldX, worldZ)) {
                    continue;
                }
                // The biome is sampled at sea level; the position is only a probe and is
                // overwritten before it is used again.
                if (!OceanRockPeakFeature.isOceanColumn(level.getBiome(pos.set(worldX, sea, worldZ)))) {
                    continue;
                }
                if (forbidden(level, seed, pools, worldX, worldZ, sea)) {
                    continue;
                }

                // Example: with sea level 63, a floor at 56 leaves 7 blocks of water and the
                // column is skipped; at least 8 are needed.
                int floor = oceanFloorY(level, pos, worldX, worldZ, sea);
                if (sea - floor < 8) {
                    continue;
                }

                pos.set(worldX, floor, worldZ);
                BlockState ground = level.getBlockState(pos);
                // The plant needs a full upward face to stand on, and magma is refused even when
                // it has one.
                if (!ground.isFaceSturdy(level, pos, Direction.UP) || ground.is(Blocks.MAGMA_BLOCK)) {
                    continue;
                }

                // Scan upward from just above the seabed. The first block that is not water or an
                // aquatic plant lowers top to the block beneath it, so air, ice and solid blocks
                // are never overwritten. If that block sits directly on the floor there is no room
                // and the column is skipped.
                int top = sea - 1;
                boolean room = true;
                for (int y = floor + 1; y <= top; y++) {
                    pos.set(worldX, y, worldZ);
                    if (!replaceable(level.getBlockState(pos))) {
                        top = y - 1;
                        room = top > floor;
                        break;
                    }
                }
                if (!room || top <= floor) {
                    continue;
                }

                // Canopy height is forced to at least two above the floor and at most top. split
                // is the midpoint of floor..cap rounded up and never below floor+1: floor 40, cap
                // 48 gives 9/2 = 4, so stems fill 41 to 43 and the crown sits at 44.
                int cap = Mth.clamp(SargassumForestField.canopyY(seed, worldX, worldZ, sea, floor), floor + 2, top);
                int split = floor + Math.max(1, (cap - floor + 1) / 2);
                // One variant from 0 to 3 per column, shared by stem and crown so a whole plant
                // matches.
                int variant = Math.floorMod(OceanRockMath.mix(seed, worldX, worldZ, 78), 4);

                BlockState stem = body.setValue(SargassumBlock.VARIANT, variant);
                BlockState frond = crown.setValue(SargassumBlock.VARIANT, variant);
                for (int y = floor + 1; y < split; y++) {
                    // Flag 2 sends the change to clients without triggering neighbour updates.
                    level.setBlock(pos.set(worldX, y, worldZ), stem, 2);
                }
                level.setBlock(pos.set(worldX, split, worldZ), frond, 2);
                placed++;
            }
        }

        // Reports success only when at least one crown block was written.
        return placed > 0;
    }

    private static boolean anyWeed(long seed, int minX, int minZ) {
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                if (SargassumForestField.allows(seed, minX + x, minZ + z)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the column belongs to another ocean feature. That means a basalt ridge, a
     * seamount, a blue hole, a trench trace whose zone is not NONE, or any nearby brine pool whose
     * cut reaches the column. A null trench trace counts as no trench, and the checks stop at the
     * first hit.
     */
    private static boolean forbidden(
            WorldGenLevel level, long seed, List<BrinePoolField.Pool> pools,
            int x, int z, int sea) {
        if (BasaltRidgeField.covers(seed, x, z, sea)) {
            return true;
        }
        if (SeamountField.covers(seed, x, z, sea)) {
            return true;
        }
        if (BlueHoleField.swallows(level, seed, x, z, sea)) {
            return true;
        }

        OceanTrenchField.Trace trench = OceanTrenchField.traceAt(seed, x, z);
        if (trench != null && trench.zone() != OceanTrenchField.Zone.NONE) {
            return true;
        }

        for (BrinePoolField.Pool pool : pools) {
            BrinePoolField.Cut brine = BrinePoolField.cut(pool, x, z);
            if (brine != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts at the ocean-floor heightmap, capped to sea level and the build floor, then walks
     * down through blocks that opens accepts for at most 48 steps. If the limit is hit the result
     * may still be an open block, which the sturdy-face check in place then rejects.
     */
    private static int oceanFloorY(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, int sea) {
        int y = level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z);
        int minY = level.getMinBuildHeight();
        if (y > sea) {
            y = sea;
        }
        if (y < minY) {
            y = minY;
        }
        pos.set(x, y, z);
        int steps = 0;
        while (pos.getY() > minY && opens(level.getBlockState(pos)) && steps++ < 48) {
            pos.move(Direction.DOWN);
        }
        return pos.getY();
    }

    /**
     * Existing sargassum counts as open, so the downward walk passes through earlier plants to the
     * seabed beneath them.
     */
    private static boolean opens(BlockState state) {
        return state.isAir()
                || state.getFluidState().is(Fluids.WATER)
                || state.is(Blocks.BUBBLE_COLUMN)
                || state.is(Blocks.ICE)
                || state.is(Blocks.KELP)
                || state.is(Blocks.KELP_PLANT)
                || state.is(Blocks.SEAGRASS)
                || state.is(Blocks.TALL_SEAGRASS)
                || state.is(Blocks.SEA_PICKLE)
                || SargassumBlock.is(state);
    }

    /**
     * Stricter than opens: air, bubble columns, ice and sargassum are not accepted here, so any of
     * them ends the upward room scan in place.
     */
    private static boolean replaceable(BlockState state) {
        return state.is(Blocks.WATER)
                || state.is(Blocks.KELP)
                || state.is(Blocks.KELP_PLANT)
                || state.is(Blocks.SEAGRASS)
                || state.is(Blocks.TALL_SEAGRASS)
                || state.is(Blocks.SEA_PICKLE);
    }
}
