// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.advancements;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

/** How an advancement shows in the advancement screen. */
public class DisplayInfo {
    private final Optional<ResourceLocation> background;

    public DisplayInfo(Optional<ResourceLocation> background) { this.background = background; }

    public Optional<ResourceLocation> getBackground() { return background; }

    /** The icon shown on the advancement's frame and tab (none is kept by the stand-in). */
    public net.minecraft.world.item.ItemStack getIcon() { return net.minecraft.world.item.ItemStack.EMPTY; }
}
