// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block.entity;

import net.minecraft.resources.ResourceLocation;

/** A banner pattern: its texture id and its name key. */
public record BannerPattern(ResourceLocation assetId, String translationKey) {
}
