// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** A block getter that also answers light questions (no lighting here: sky is open above, lit blocks give their own). */
public interface BlockAndTintGetter extends BlockGetter {
    default int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.BLOCK) return getBlockState(pos).getLightEmission();
        return canSeeSky(pos) ? 15 : 0;
    }

    default int getRawBrightness(BlockPos pos, int skyDarken) {
        return Math.max(getBrightness(LightLayer.SKY, pos) - skyDarken, getBrightness(LightLayer.BLOCK, pos));
    }

    /** True when no block that stops light stands above the position. */
    default boolean canSeeSky(BlockPos pos) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(pos.getX(), pos.getY() + 1, pos.getZ());
        for (int y = pos.getY() + 1; y < getMaxBuildHeight(); y++) {
            p.set(pos.getX(), y, pos.getZ());
            if (getBlockState(p).canOcclude() && !getBlockState(p).isAir()) return false;
        }
        return true;
    }
}
