package com.fentetia.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;

/**
 * Les gouffres bleus : des puits circulaires du fond marin, aux sites que donne
 * {@link BlueHoleAnchors}. Rien d'autre n'y pousse ni ne s'y dresse.
 */
public final class BlueHoleField {

    /** Plus grand rayon de gouffre qu'une source donne. */
    static final int MAX_RADIUS = 32;

    private BlueHoleField() {
    }

    /** Vrai si cette colonne tombe dans un gouffre (en mer). */
    public static boolean swallows(WorldGenLevel level, long seed, int x, int z, int sea) {
        for (BlueHoleAnchors.Site site : BlueHoleAnchors.around(x, z, MAX_RADIUS)) {
            double dx = x - site.x();
            double dz = z - site.z();
            if (dx * dx + dz * dz <= (double) site.r() * site.r()
                    && OceanRockPeakFeature.isOceanColumn(level.getBiome(new BlockPos(site.x(), sea, site.z())))) {
                return true;
            }
        }
        return false;
    }
}
