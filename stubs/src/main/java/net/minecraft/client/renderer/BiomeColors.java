// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.FoliageColor;

/** Biome tints; the stand-in has no biome colour maps, so the default foliage colour is given. */
public class BiomeColors {
    public static int getAverageFoliageColor(BlockAndTintGetter level, BlockPos pos) {
        return FoliageColor.getDefaultColor();
    }
}
