// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.npc;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** A villager's biome type, registered under its minecraft: id. */
public final class VillagerType {
    public static final VillagerType PLAINS = register("plains");

    private final String name;

    private VillagerType(String name) { this.name = name; }

    private static VillagerType register(String name) {
        return Registry.register(BuiltInRegistries.VILLAGER_TYPE, ResourceLocation.withDefaultNamespace(name), new VillagerType(name));
    }

    @Override
    public String toString() { return name; }
}
