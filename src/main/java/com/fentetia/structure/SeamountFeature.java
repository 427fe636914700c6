/*
 * Builds seamounts, rock cones rising from the seabed, across one 16×16 chunk area. place asks
 * SeamountField for the mounts overlapping the chunk and, in each ocean column, takes the mount
 * whose cut reaches highest. It skips columns under basalt ridges, columns that are too shallow,
 * and columns without natural seabed and open water, then stacks rock from the floor up to the cut
 * top. Magma cuts get a magma crown and a drag-down bubble column above it. rock picks each block
 * from the mount's salt, while oceanFloorY, canReplace and isSeabed are the block tests shared by
 * these steps.
 */
package com.fentetia.structure;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BubbleColumnBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.material.Fluids;

public final class SeamountFeature extends Feature<SeamountConfiguration> {

    private static final BlockState BASALT = Blocks.BASALT.defaultBlockState();
    private static final BlockState DEEPSLATE = Blocks.DEEPSLATE.defaultBlockState();
    private static final BlockState TUFF = Blocks.TUFF.defaultBlockState();
    private static final BlockState OBSIDIAN = Blocks.OBSIDIAN.defaultBlockState();
    private static final BlockState MAGMA = Blocks.MAGMA_BLOCK.defaultBlockState();
    /**
     * DRAG_DOWN set to true gives the downward-pulling bubble column that vanilla forms above
     * magma.
     */
    private static final BlockState BUBBLE_DOWN =
            Blocks.BUBBLE_COLUMN.defaultBlockState().setValue(BubbleColumnBlock.DRAG_DOWN, true);

    public SeamountFeature(Codec<SeamountConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<SeamountConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        long seed = level.getLevel().getSeed();
        SeamountConfiguration config = context.config();

        int minX = origin.getX();
        int minZ = origin.getZ();

        // passThreshold from the configuration goes straight to SeamountField; an empty list ends
        // placement before any block is read.
        List<SeamountField.Mount> mounts = SeamountField.overlapping(
                seed, minX, minZ, config.passThreshold());
        if (mounts.isEmpty()) {
            return false;
        }

        int sea = level.getSeaLevel();
        // A column whose best cut rises above this is skipped rather than trimmed, so peaks near
        // the surface leave the column as open water.
        int maxTop = sea - 2;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int placed = 0;

        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int worldX = minX + x;
                int worldZ = minZ + z;
                if (!OceanRockPeakFeature.isOceanColumn(level.getBiome(pos.set(worldX, sea, worldZ)))) {
                    continue;
                }

                SeamountField.Mount mount = null;
                SeamountField.Cut cut = null;
                // Where mounts overlap, the cut with the highest top wins; on a tie the mount
                // earlier in the list is kept.
                for (SeamountField.Mount candidate : mounts) {
                    SeamountField.Cut column = SeamountField.cut(candidate, worldX, worldZ, sea);
                    if (column == null) {
                        continue;
                    }
                    if (cut == null || column.top() > cut.top()) {
                        mount = candidate;
                        cut = column;
                    }
                }
                if (mount == null || cut.top() > maxTop) {
                    continue;
                }

                // Базальтовый хребет имеет приоритет — вулкан поверх него не рисуем.
                if (BasaltRidgeField.covers(seed, worldX, worldZ, sea)) {
                    continue;
                }

                // The floor must leave at least minWaterDepth blocks of water and lie below the
                // cut top, otherwise there is nothing to build.
                int floor = oceanFloorY(level, pos, worldX, worldZ, sea);
                if (sea - floor < config.minWaterDepth()) {
                    continue;
                }
                if (floor >= cut.top()) {
                    continue;
                }

                pos.set(worldX, floor, worldZ);
                // Only natural seabed with water, a bubble column or kelp directly above it is
                // built on, so columns under overhangs or dry pockets stay untouched.
                if (!isSeabed(level.getBlockState(pos))) {
                    continue;
                }
                if (!openWaterAbove(level, pos, worldX, floor, worldZ)) {
                    continue;
                }

                int top = Math.min(cut.top(), maxTop);
                // The floor block is replaced only if it is seabed, higher blocks only if
                // canReplace allows. Any other block is stepped over rather than ending the
                // column. Example: floor 30, top 45 writes up to 16 blocks, the last one magma
                // when the cut is a magma cut.
                for (int y = floor; y <= top && y < sea - 1; y++) {
                    pos.set(worldX, y, worldZ);
                    BlockState current = level.getBlockState(pos);
                    boolean base = y == floor;
                    if (base && !isSeabed(current)) {
                        continue;
                    }
                    if (!base && !canReplace(current)) {
                        continue;
                    }
                    boolean crown = y == top;
                    // Blocks below the crown of a magma cut still draw from the magma palette in
                    // rock.
                    BlockState block = (crown && cut.magma())
                            ? MAGMA
                            : rock(mount.salt(), worldX, y, worldZ, cut.magma());
                    level.setBlock(pos, block, 2);
                    placed++;
                }

                // Bubbles start above top; the check skips them when top is already at maxTop.
                if (cut.magma() && top < maxTop) {
                    placed += bubbles(level, pos, worldX, worldZ, top, sea);
                }
            }
        }

        return placed > 0;
    }

    /**
     * Fills water above the magma up to sea-1 with drag-down bubble blocks, stopping at the first
     * block canReplace rejects, and returns how many blocks it changed.
     */
    private static int bubbles(
            WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, int magmaY, int sea) {
        int placed = 0;
        for (int y = magmaY + 1; y <= sea - 1; y++) {
            pos.set(x, y, z);
            BlockState current = level.getBlockState(pos);
            if (!canReplace(current)) {
                break;
            }
            // Block states are shared instances, so this identity test skips cells already holding
            // the exact drag-down state, and those are not counted.
            if (current != BUBBLE_DOWN) {
                level.setBlock(pos, BUBBLE_DOWN, 2);
                placed++;
            }
        }
        return placed;
    }

    /**
     * Hashes salt, x, and y xored with z shifted left by 4 (the shift binds before the xor) into a
     * pick. Magma cuts use 8 residues: 3 obsidian, 2 basalt, 1 tuff and 2 deepslate. Other cuts
     * use 12 residues: 2 obsidian, 3 tuff, 3 basalt and 4 deepslate.
     */
    private static BlockState rock(long salt, int x, int y, int z, boolean magma) {
        int pick = Math.floorMod(
                OceanRockMath.mix(salt, x, y ^ z << 4, magma ? 9 : 3),
                magma ? 8 : 12);
        if (magma) {
            return switch (pick) {
                case 0, 1, 2 -> OBSIDIAN;
                case 3, 4 -> BASALT;
                case 5 -> TUFF;
                default -> DEEPSLATE;
            };
        }
        return switch (pick) {
            case 0, 1 -> OBSIDIAN;
            case 2, 3, 4 -> TUFF;
            case 5, 6, 7 -> BASALT;
            default -> DEEPSLATE;
        };
    }

    /**
     * Unlike the sargassum floor search, the start may sit up to four blocks above sea level,
     * capped to the build height. The walk goes down through canReplace blocks for at most 64
     * steps and stops at the first blocking block, the build floor, or wherever the step limit
     * runs out.
     */
    private static int oceanFloorY(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, int sea) {
        int y = level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z);
        int minY = level.getMinBuildHeight();
        int maxY = Math.min(level.getMaxBuildHeight() - 1, sea + 4);
        if (y > maxY) {
            y = maxY;
        }
        if (y < minY) {
            y = minY;
        }
        pos.set(x, y, z);
        int steps = 0;
        while (pos.getY() > minY && canReplace(level.getBlockState(pos)) && steps++ < 64) {
            pos.move(Direction.DOWN);
        }
        return pos.getY();
    }

    private static boolean openWaterAbove(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int floor, int z) {
        BlockState above = level.getBlockState(pos.set(x, floor + 1, z));
        return above.getFluidState().is(Fluids.WATER)
                || above.is(Blocks.BUBBLE_COLUMN)
                || above.is(Blocks.KELP)
                || above.is(Blocks.KELP_PLANT);
    }

    /**
     * Accepts air, water, waterlogged blocks, bubble columns, ice and aquatic plants; it is used
     * both to find the floor and to decide what the mount and its bubbles may overwrite.
     */
    private static boolean canReplace(BlockState state) {
        if (state.isAir() || state.is(Blocks.WATER) || state.is(Blocks.BUBBLE_COLUMN)) {
            return true;
        }
        if (state.getFluidState().is(Fluids.WATER)) {
            return true;
        }
        return state.is(Blocks.ICE)
                || state.is(Blocks.FROSTED_ICE)
                || state.is(Blocks.KELP)
                || state.is(Blocks.KELP_PLANT)
                || state.is(Blocks.SEAGRASS)
                || state.is(Blocks.TALL_SEAGRASS)
                || state.is(Blocks.SEA_PICKLE);
    }

    /**
     * Natural floor materials, including the sand, dirt and overworld base-stone tags and the
     * rocks seamounts themselves place, so existing volcanic rock also counts as seabed.
     */
    private static boolean isSeabed(BlockState state) {
        return state.is(BlockTags.SAND)
                || state.is(BlockTags.DIRT)
                || state.is(BlockTags.BASE_STONE_OVERWORLD)
                || state.is(Blocks.GRAVEL)
                || state.is(Blocks.CLAY)
                || state.is(Blocks.MUD)
                || state.is(Blocks.DEEPSLATE)
                || state.is(Blocks.TUFF)
                || state.is(Blocks.BASALT)
                || state.is(Blocks.SMOOTH_BASALT)
                || state.is(Blocks.OBSIDIAN)
                || state.is(Blocks.MAGMA_BLOCK)
                || state.is(Blocks.STONE)
                || state.is(Blocks.ANDESITE)
                || state.is(Blocks.DIORITE)
                || state.is(Blocks.GRANITE);
    }
}
