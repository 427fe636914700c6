// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

/** The vanilla entity type tags that the mod uses; the contents given here stand when no data file gives the tag. */
public final class EntityTypeTags {
    private EntityTypeTags() {}

    public static final TagKey<EntityType<?>> AQUATIC = Registry.builtInTag(bind("aquatic"),
            "minecraft:turtle", "minecraft:axolotl", "minecraft:guardian", "minecraft:elder_guardian",
            "minecraft:cod", "minecraft:pufferfish", "minecraft:salmon", "minecraft:squid", "minecraft:glow_squid",
            "minecraft:tropical_fish", "minecraft:dolphin", "minecraft:tadpole");
    public static final TagKey<EntityType<?>> RAIDERS = Registry.builtInTag(bind("raiders"),
            "minecraft:evoker", "minecraft:pillager", "minecraft:ravager", "minecraft:vindicator",
            "minecraft:illusioner", "minecraft:witch");
    public static final TagKey<EntityType<?>> UNDEAD = Registry.builtInTag(bind("undead"),
            "minecraft:zombie", "minecraft:skeleton", "minecraft:stray", "minecraft:husk", "minecraft:drowned",
            "minecraft:wither_skeleton", "minecraft:zombie_villager", "minecraft:zombified_piglin",
            "minecraft:phantom", "minecraft:wither", "minecraft:zoglin", "minecraft:skeleton_horse",
            "minecraft:zombie_horse", "minecraft:bogged");

    private static TagKey<EntityType<?>> bind(String path) {
        return TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(path));
    }
}
