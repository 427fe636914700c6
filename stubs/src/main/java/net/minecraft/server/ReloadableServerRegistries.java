// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

/** The registries reloaded with the data packs. */
public class ReloadableServerRegistries {
    /** The loot tables that the start loaded from the data packs; an unknown one is empty. */
    public static class Holder {
        private final Map<ResourceKey<LootTable>, LootTable> tables = new HashMap<>();

        public LootTable getLootTable(ResourceKey<LootTable> cle) {
            return tables.getOrDefault(cle, LootTable.EMPTY);
        }

        /** Adds a table read from the data packs (called by the start). */
        public void addLootTable(ResourceKey<LootTable> cle, LootTable table) {
            tables.put(cle, table);
        }
    }
}
