// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.ticks;

import net.minecraft.core.BlockPos;

/** A block or fluid tick due at a game time. */
public record ScheduledTick<T>(T type, BlockPos pos, long triggerTick, long subTickOrder) {
}
