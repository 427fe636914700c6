// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

/** The vanilla fluid tags that the mod uses; the contents given here stand when no data file gives the tag. */
public final class FluidTags {
    private FluidTags() {}

    public static final TagKey<Fluid> LAVA = Registry.builtInTag(bind("lava"), "minecraft:lava", "minecraft:flowing_lava");
    public static final TagKey<Fluid> WATER = Registry.builtInTag(bind("water"), "minecraft:water", "minecraft:flowing_water");

    private static TagKey<Fluid> bind(String path) {
        return TagKey.create(Registries.FLUID, ResourceLocation.withDefaultNamespace(path));
    }
}
