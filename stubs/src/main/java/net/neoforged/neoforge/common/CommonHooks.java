// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The host's hooks around crops and farmland (no event of these kinds is used by the mod). */
public class CommonHooks {
    /** Whether the crop may grow this time: the vanilla chance decides. */
    public static boolean canCropGrow(Level level, BlockPos pos, BlockState state, boolean def) {
        return def;
    }

    /** After a crop grew. */
    public static void fireCropGrowPost(Level level, BlockPos pos, BlockState state) {
    }

    /** Whether the falling entity tramples the farmland: the vanilla chance decides. */
    public static boolean onFarmlandTrample(Level level, BlockPos pos, BlockState state, float fallDistance, Entity entity) {
        return true;
    }
}
