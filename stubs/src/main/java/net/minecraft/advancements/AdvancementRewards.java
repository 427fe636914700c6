// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.advancements;

import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

/** What completing an advancement gives: loot tables. */
public record AdvancementRewards(List<ResourceKey<LootTable>> loot) {
    public static final AdvancementRewards EMPTY = new AdvancementRewards(List.of());
}
