// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

/** A loaded advancement with its id. */
public record AdvancementHolder(ResourceLocation id, Advancement value) {
}
