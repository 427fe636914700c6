// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The keys of the vanilla banner patterns that the mod names. */
public class BannerPatterns {
    public static final ResourceKey<BannerPattern> STRIPE_TOP = ResourceKey.create(Registries.BANNER_PATTERN, ResourceLocation.withDefaultNamespace("stripe_top"));
}
