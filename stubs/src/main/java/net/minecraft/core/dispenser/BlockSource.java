// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.core.dispenser;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/** The dispenser that fires: its level, position and state. */
public record BlockSource(ServerLevel level, BlockPos pos, BlockState state) {
}
