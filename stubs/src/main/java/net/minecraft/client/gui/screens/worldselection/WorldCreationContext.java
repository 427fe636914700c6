// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.core.RegistryAccess;

/** The registries a world is created with. */
public record WorldCreationContext(RegistryAccess.Frozen worldgenLoadContext) {
}
