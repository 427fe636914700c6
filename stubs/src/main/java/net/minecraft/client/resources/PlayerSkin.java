// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

/** A player's skin: its texture and its arm model. */
public record PlayerSkin(ResourceLocation texture, Model model) {
    public enum Model {
        SLIM,
        WIDE
    }
}
