// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** Light propagation (none is computed in the stand-in). */
public abstract class LightEngine {
    /** True when the two states let light through or give light differently. */
    public static boolean hasDifferentLightProperties(BlockGetter level, BlockPos pos, BlockState a, BlockState b) {
        if (a == b) return false;
        return a.getLightBlock(level, pos) != b.getLightBlock(level, pos) || a.getLightEmission() != b.getLightEmission()
                || a.propagatesSkylightDown(level, pos) != b.propagatesSkylightDown(level, pos);
    }
}
