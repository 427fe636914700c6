// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import net.minecraft.world.entity.MobCategory;

/** Natural mob spawning (no spawn pass runs in the stand-in). */
public class NaturalSpawner {
    /** The counts of the last spawn pass. */
    public static class SpawnState {
        private final int spawnableChunkCount;
        private final Object2IntMap<MobCategory> mobCategoryCounts;

        public SpawnState(int spawnableChunkCount, Object2IntMap<MobCategory> counts) {
            this.spawnableChunkCount = spawnableChunkCount;
            this.mobCategoryCounts = new Object2IntOpenHashMap<>(counts);
        }

        public int getSpawnableChunkCount() { return spawnableChunkCount; }

        public Object2IntMap<MobCategory> getMobCategoryCounts() { return mobCategoryCounts; }
    }
}
