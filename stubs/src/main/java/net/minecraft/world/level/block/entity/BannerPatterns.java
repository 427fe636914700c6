// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The vanilla banner patterns that the mod names, registered in minecraft:banner_pattern. */
public class BannerPatterns {
    public static final ResourceKey<BannerPattern> STRIPE_TOP = register("stripe_top");

    private static ResourceKey<BannerPattern> register(String id) {
        ResourceKey<BannerPattern> key = ResourceKey.create(Registries.BANNER_PATTERN, ResourceLocation.withDefaultNamespace(id));
        Registry.register(Registry.ofKey(Registries.BANNER_PATTERN), key,
                new BannerPattern(key.location(), "block.minecraft.banner." + id));
        return key;
    }
}
