// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.storage;

import java.util.HashSet;
import java.util.Set;

/** The saved worlds, by name. The stand-in keeps only the names of the worlds made in this run. */
public class LevelStorageSource {
    private final Set<String> levels = new HashSet<>();

    public boolean levelExists(String levelId) {
        return levels.contains(levelId);
    }

    public void add(String levelId) {
        levels.add(levelId);
    }
}
