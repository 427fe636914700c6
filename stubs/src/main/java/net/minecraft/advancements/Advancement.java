// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.advancements;

import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

/** An advancement: its parent, how it shows, its rewards and its criteria by name. */
public record Advancement(Optional<ResourceLocation> parent, Optional<DisplayInfo> display, AdvancementRewards rewards,
        Map<String, Criterion<?>> criteria) {
}
