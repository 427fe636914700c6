/*
 * Raises rock needles in the open sea, with at most one per 256-block grid cell. within draws each
 * cell's peak from the world seed through OceanRockMath, so the locate command and chunk placement
 * see the same peaks. place asks for the peaks whose base can reach the current chunk and skips
 * those outside an ocean biome or over a seamount. It then fills air and water from the ocean
 * floor up to a cone-shaped top with stone, andesite and tuff.
 */
package com.fentetia.structure;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Pitons rocheux du large : des aiguilles de roche qui montent du fond et percent la surface,
 * au plus une par cellule de la grille.
 */
public final class OceanRockPeakFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Side of a grid cell in blocks; each cell yields at most one peak.
     */
    static final int CELL = 256;
    /**
     * Largest base radius: within keeps centres this far from the cell edges, and place widens its
     * chunk query by it.
     */
    private static final int MAX_RADIUS = 7;

    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    private static final BlockState ANDESITE = Blocks.ANDESITE.defaultBlockState();
    private static final BlockState TUFF = Blocks.TUFF.defaultBlockState();

    /** Un piton : centre, rayon à la base et hauteur au-dessus de la mer. */
    record Peak(int x, int z, int radius, int above, long salt) {
    }

    public OceanRockPeakFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    /** Vrai pour une colonne de biome océanique, profond ou non. */
    public static boolean isOceanColumn(Holder<Biome> biome) {
        // Accepts both the ocean and the deep-ocean tags; the command searches and the blue-hole
        // field use the same test.
        return biome.is(BiomeTags.IS_OCEAN) || biome.is(BiomeTags.IS_DEEP_OCEAN);
    }

    /** Pitons dont le centre tombe dans le rectangle donné. */
    static List<Peak> within(long seed, int minX, int minZ, int maxX, int maxZ) {
        List<Peak> peaks = new ArrayList<>();
        for (int cx = Math.floorDiv(minX, CELL); cx <= Math.floorDiv(maxX, CELL); cx++) {
            for (int cz = Math.floorDiv(minZ, CELL); cz <= Math.floorDiv(maxZ, CELL); cz++) {
                // A cell gets a peak only when its draw is below 0.22, so about 22% of cells have
                // one.
                if (OceanRockMath.unit(seed, cx, cz, 0x9EA0) >= 0.22) {
                    continue;
                }
                // The offset inside the cell runs from 7 to 248, so a base of radius up to 7 never
                // crosses into the next cell.
                int x = cx * CELL + MAX_RADIUS + (int) (OceanRockMath.unit(seed, cx, cz, 0x9EA1) * (CELL - 2 * MAX_RADIUS));
                int z = cz * CELL + MAX_RADIUS + (int) (OceanRockMath.unit(seed, cx, cz, 0x9EA2) * (CELL - 2 * MAX_RADIUS));
                // Centres outside the queried rectangle are dropped, so a peak is listed only by
                // queries that contain its centre.
                if (x < minX || x > maxX || z < minZ || z > maxZ) {
                    continue;
                }
                // The radius spans 3 to 7 blocks, and the next line gives a height of 4 to 18
                // blocks above the sea.
                int radius = 3 + (int) (OceanRockMath.unit(seed, cx, cz, 0x9EA3) * (MAX_RADIUS - 2));
                int above = 4 + (int) (OceanRockMath.unit(seed, cx, cz, 0x9EA4) * 15.0);
                // The salt seeds the block choice in place, so regenerating a chunk picks the same
                // blocks.
                peaks.add(new Peak(x, z, radius, above, seed ^ OceanRockMath.mix(seed, cx, cz, 0x9EA5)));
            }
        }
        return peaks;
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        long seed = level.getLevel().getSeed();
        int minX = context.origin().getX();
        int minZ = context.origin().getZ();
        // The chunk spans minX to minX + 15, and widening by MAX_RADIUS catches peaks centred in a
        // neighbouring chunk whose base still reaches this one.
        List<Peak> peaks = within(seed, minX - MAX_RADIUS, minZ - MAX_RADIUS, minX + 15 + MAX_RADIUS, minZ + 15 + MAX_RADIUS);
        if (peaks.isEmpty()) {
            return false;
        }
        int sea = level.getSeaLevel();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int placed = 0;
        for (Peak peak : peaks) {
            // A peak rises only from open sea, and never over a seamount.
            if (!isOceanColumn(level.getBiome(pos.set(peak.x(), sea, peak.z())))
                    || SeamountField.covers(seed, peak.x(), peak.z(), sea)) {
                continue;
            }
            for (int x = minX; x < minX + 16; x++) {
                for (int z = minZ; z < minZ + 16; z++) {
                    // t is the distance from the axis over the radius: 0 on the axis, 1 at the
                    // rim. For example, 3 blocks out on a radius-6 peak gives t = 0.5.
                    double t = Math.hypot(x - peak.x(), z - peak.z()) / peak.radius();
                    if (t > 1.0) {
                        continue;
                    }
                    // A needle: full height at the axis, down to the sea at the rim.
                    int top = sea + (int) Math.round(peak.above() * (1.0 - t) * (1.0 - t));
                    // Blocks are stacked from the ocean-floor heightmap up to the top. With above
                    // = 12 and t = 0.5, the top is sea + round(12 × 0.25) = sea + 3.
                    int floor = level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z);
                    for (int y = floor; y <= top; y++) {
                        pos.set(x, y, z);
                        BlockState current = level.getBlockState(pos);
                        // Only air and water are replaced, so terrain already in the column is
                        // kept.
                        if (!current.isAir() && !current.is(Blocks.WATER)) {
                            continue;
                        }
                        // floorMod turns the possibly negative mix into 0..5: three values give
                        // stone, two give andesite and one gives tuff.
                        int pick = Math.floorMod(OceanRockMath.mix(peak.salt(), x, y ^ z << 4, 7), 6);
                        BlockState block = pick < 3 ? STONE : pick < 5 ? ANDESITE : TUFF;
                        // Flag 2 sends the change to clients without triggering neighbour block
                        // updates.
                        level.setBlock(pos, block, 2);
                        placed++;
                    }
                }
            }
        }
        // Reports success only if at least one block was set.
        return placed > 0;
    }
}
