// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.network.protocol.game;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** What a respawn or login tells of the level the player enters. */
public record CommonPlayerSpawnInfo(ResourceKey<Level> dimension) {
}
